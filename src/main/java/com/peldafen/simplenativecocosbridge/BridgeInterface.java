package com.peldafen.simplenativecocosbridge;

import android.app.Activity;

import com.google.gson.JsonElement;

/**
 * How the bridge reaches the game engine: the activity it runs in, and the script's callbacks.
 */
public interface BridgeInterface {
    void setActivity(Activity activity);

    Activity getActivity();

    void callback(String methodName, JsonElement data);

    JsonElement change(JsonElement element);
}
