/*
 * Starts the Adjust SDK as an attribution provider and relays attribution data to the shared
 * callback in BaseAttribution. init picks sandbox and verbose logging in debug builds and
 * production otherwise, registers a listener, starts the SDK and then replays the last saved
 * attribution from SharedPreferences. Each attribution change saves its JSON there and is passed
 * on, so the callback can fire twice: once from the saved copy and again from the SDK.
 */
package com.peldafen.simplenativeadjust;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.google.gson.Gson;
import com.peldafen.SimpleConfig;
import com.peldafen.attribution.BaseAttribution;
import com.peldafen.attribution.SimpleAttributionInfo;

public class SimpleNativeAdjust extends BaseAttribution {

    String LOG_TAG = "SimpleAdjust";
    /**
     * Holds the Adjust device id; it stays empty until the listener fires and is not restored from
     * the saved data.
     */
    String attrid = "";
    static String FILENAME = "peldafen_adjust";
    static String key = "ADJUST";
    static Gson gson = new Gson();
    private static SimpleAttributionInfo info;

    @Override
    public void init(Activity activity, SimpleConfig sConfig) {
        LogLevel logLevel = LogLevel.INFO;
        String envtype;
        if (sConfig.debug) {
            logLevel = LogLevel.VERBOSE;
            envtype = AdjustConfig.ENVIRONMENT_SANDBOX;
        } else {
            envtype = AdjustConfig.ENVIRONMENT_PRODUCTION;
        }
        Log.d(LOG_TAG, "ready to start with " + sConfig.androidAdjustAppkey);
        AdjustConfig config = new AdjustConfig(activity, sConfig.androidAdjustAppkey, envtype);
        config.setLogLevel(logLevel);

        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                attrid = attribution.adid;
                SimpleAttributionInfo adjustInfo = new SimpleAttributionInfo(attribution.network,
                        attribution.campaign, attribution.adgroup, attribution.creative, attribution.adid);

                Log.d(LOG_TAG, "get adjust callback:" + gson.toJson(adjustInfo));
                saveAttrData(activity, gson.toJson(adjustInfo));
                callAttrCallbackFromThird(adjustInfo);
            }
        });
        Adjust.onCreate(config);
        // Starts session tracking at once instead of waiting for the next onResume call.
        Adjust.onResume();

        readAttrData(activity);
    }

    @Override
    public String getAttributionId() {
        return attrid;
    }

    @Override
    public void onResume(Context context) {
        Adjust.onResume();
    }

    @Override
    public void onPause(Context context) {
        Adjust.onPause();
    }


    void saveAttrData(Activity activity, String json) {

        SharedPreferences.Editor editor = activity.getSharedPreferences(FILENAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, json);
        editor.apply();
        Log.i("peldafen", "save attr data");
    }

    void readAttrData(Activity activity) {
        SharedPreferences prefs =
                activity.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);

        String str = prefs.getString(key, "");
        // Skips an empty store and any text of two characters or fewer, such as "{}".
        if(str != null && str.length() > 2 ) {
            Log.i("peldafen", "read data from local Shared " + str);
            // Overwrites the shared static info field on every init.
            info = gson.fromJson(str, SimpleAttributionInfo.class);

            callAttrCallbackFromThird(info);
        }
    }
    @Override
    public String getAttributionType() {
        return "adjust";
    }

    @Override
    public String getAttributionVersion() {
        return "0.2.4";
    }
}
