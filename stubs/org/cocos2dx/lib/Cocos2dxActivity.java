// Stand-in for the Cocos2d-x engine's activity: the engine's GL thread and renderer are not
// rebuilt; a runnable meant for the GL thread runs on the main thread.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
