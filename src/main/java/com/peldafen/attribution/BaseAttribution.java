/*
 * Base for attribution modules: a subclass runs its service through init and the lifecycle calls,
 * describes itself through the id, type and version getters, and hands each result to
 * callAttrCallbackFromThird, which forwards it to the single callback that was set.
 */
package com.peldafen.attribution;

import android.app.Activity;
import android.content.Context;

import com.peldafen.SimpleConfig;

/**
 * The SDK's attribution module. An implementation reports what its service says through
 * callAttrCallbackFromThird.
 */
public abstract class BaseAttribution {
    private SimpleAttributionCallback simpleAttributionCallback;

    public abstract void init(Activity activity, SimpleConfig sConfig);

    public abstract String getAttributionId();

    public abstract void onResume(Context context);

    public abstract void onPause(Context context);

    public abstract String getAttributionType();

    public abstract String getAttributionVersion();

    public void setSimpleAttributionCallback(SimpleAttributionCallback simpleAttributionCallback) {
        this.simpleAttributionCallback = simpleAttributionCallback;
    }

    /**
     * A result that arrives while no callback is set is dropped, not kept for later.
     */
    protected void callAttrCallbackFromThird(SimpleAttributionInfo info) {
        if (simpleAttributionCallback != null) {
            simpleAttributionCallback.getAttribution(info);
        }
    }
}
