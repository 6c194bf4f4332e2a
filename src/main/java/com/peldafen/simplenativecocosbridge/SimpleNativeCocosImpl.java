/*
 * Delivers bridge events to a Cocos2d-x game by building a JavaScript call and evaluating it on
 * the activity's GL thread. It also rewrites id fields as strings for JavaScript.
 */
package com.peldafen.simplenativecocosbridge;

import android.app.Activity;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class SimpleNativeCocosImpl implements BridgeInterface {
    private Cocos2dxActivity activity;


    @Override
    public void setActivity(Activity activity) {
        // The activity must be a Cocos2dxActivity; any other Activity makes this cast throw
        // ClassCastException.
        this.activity = (Cocos2dxActivity) activity;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }


    @Override
    public void callback(final String methodName, final JsonElement data) {
        // Cocos2d-x JavaScript evaluation must happen on the GL thread, so the script is queued
        // there rather than run on the caller's thread.
        activity.runOnGLThread(
                new Runnable() {
                    @Override
                    public void run() {
                        String script =buildScript();
                        Log.d(SimpleNativeCocosBridge.LOG_TAG, "ready to run js: " + script);
                        Cocos2dxJavascriptJavaBridge.evalString(script);
                    }

                    public String buildScript() {
                        // escape the JSON so it stays intact inside a single-quoted JS string literal
                        String escaped = data.toString().replace("\\", "\\\\").replace("'", "\\'");
                        // Produces for example get_simple_callback().onReward('{"unitId":"u1"}'),
                        // so the JS handler receives the JSON as a string.
                        return "get_simple_callback()." + methodName + "('" + escaped + "');";
                    }
                });
    }

    //change number to string
    @Override
    public JsonElement change(JsonElement element) {
        // Only arrays are walked recursively; an object is handled by changeJo alone, and
        // primitives and null pass through unchanged.
        if (element.isJsonObject()) {
            return changeJo(element.getAsJsonObject());
        } else if (element.isJsonArray()) {
            return changeJa(element.getAsJsonArray());
        } else {
            return element;
        }
    }

    public JsonObject changeJo(JsonObject jo) {
        JsonObject res = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : jo.entrySet()) {
            // Only these two keys at this object's own level are rewritten, for example
            // 12345678901234567 becomes "12345678901234567"; nested objects are copied untouched,
            // and the values must be numeric for getAsLong.
            if (entry.getKey().equals("gameOrderId") || entry.getKey().equals("gameAccountId")) {
                res.addProperty(entry.getKey(), Long.toString(entry.getValue().getAsLong()));
            } else {
                res.add(entry.getKey(), entry.getValue());
            }
        }
        return res;
    }

    public JsonArray changeJa(JsonArray ja) {
        JsonArray res = new JsonArray();
        for (JsonElement jsonElement : ja) {
            res.add(change(jsonElement));
        }
        return res;
    }
}
