// Stand-in for the Cocos2d-x engine's script bridge: there is no script engine here, so the
// script the game would run is written to the log (tag "Cocos2dxJavascriptJavaBridge").
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String LOG_TAG = "Cocos2dxJavascriptJavaBridge";

    public static void evalString(String value) {
        Log.i(LOG_TAG, value);
    }
}
