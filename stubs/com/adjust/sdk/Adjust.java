// Stand-in for the Adjust SDK: starts with the config it is given and logs (tag "Adjust") its
// start and each session resumed or paused. Adjust's server is not reached: the attribution it
// would send is handed in by the run through attributionFromServer.
package com.adjust.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Adjust {
    private static final String LOG_TAG = "Adjust";
    private static AdjustConfig config;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.i(LOG_TAG, "started with app token " + config.appToken + ", environment " + config.environment
                + ", log level " + config.logLevel);
    }

    public static void onResume() {
        Log.i(LOG_TAG, config == null ? "not started, session not resumed" : "session resumed");
    }

    public static void onPause() {
        Log.i(LOG_TAG, config == null ? "not started, session not paused" : "session paused");
    }

    /**
     * Stand-in only: the attribution that Adjust's server sends, handed to the listener of the
     * started config on the main looper.
     */
    public static void attributionFromServer(AdjustAttribution attribution) {
        AdjustConfig started = config;
        if (started == null || started.attributionListener == null) {
            Log.i(LOG_TAG, "no attribution listener, dropped " + attribution);
            return;
        }
        Log.i(LOG_TAG, "attribution from server: " + attribution);
        new Handler(Looper.getMainLooper()).post(() -> started.attributionListener.onAttributionChanged(attribution));
    }
}
