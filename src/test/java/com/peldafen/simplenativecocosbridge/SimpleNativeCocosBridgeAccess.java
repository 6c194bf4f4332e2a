package com.peldafen.simplenativecocosbridge;

import android.app.Activity;

/**
 * Reads the bridge's activity, which only its package can reach.
 */
public class SimpleNativeCocosBridgeAccess {
    public static Activity activity() {
        return SimpleNativeCocosBridge.instance.getActivity();
    }
}
