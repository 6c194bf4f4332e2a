/*
 * Sends one event per call to the gateway's event path, with no session token, and stamps it with
 * the current uid, the SDK's static info and the time. The uid is static state that setUid
 * replaces. Each EventRead copies the uid when it is built, so an event carries the account set at
 * that moment. The answer's data passes through unchanged, and the callbacks only log the outcome.
 */
package com.peldafen.log;

import android.util.Log;

import com.google.gson.JsonElement;
import com.peldafen.simplenativeuserpayment.ServerCall;
import com.peldafen.simplenativeuserpayment.UrlPath;
import com.peldafen.simplenativeuserpayment.inter.ResponseParser;
import com.peldafen.base.SimpleStaticInfo;
import com.peldafen.simplenativeandroidsdk.SimpleNativeAndroidSDK;
import com.peldafen.userpayment.SDKCallback;
import com.peldafen.userpayment.State;

import java.util.Map;

/**
 * Uploads the game's events to the game gateway, with the uid of the account logged in (null
 * before any login) and the static info of this device.
 */
public class PeldaFenUploadService {
    static String LOG_TAG = "PeldaFenUpload";
    private static String uid = null;

    public static void setUid(String gameAccountId) {
        uid = gameAccountId;
    }

    public static void log(String eventName, Map<String, String> params) {
        Log.i(LOG_TAG, "upload event " + eventName + " " + params);
        new ServerCall<EventRead, Object>().postJsonAsync(false, UrlPath.EVENT_PATH,
                new EventRead(eventName, params),
                new SDKCallback<Object>() {
                    @Override
                    public void success(Object result) {
                        Log.i(LOG_TAG, "upload event " + eventName + " success");
                    }

                    @Override
                    public void fail(State state) {
                        Log.e(LOG_TAG, "upload event " + eventName + " fail " + state.toString());
                    }
                },
                new ResponseParser<Object>() {
                    @Override
                    public Object parse(JsonElement element) {
                        return element;
                    }
                });
    }

    static class EventRead {
        String eventName;
        Map<String, String> params;
        String uid;
        SimpleStaticInfo staticInfo;
        /**
         * Milliseconds since the epoch, taken on the calling thread before the request is queued.
         */
        long time;

        /**
         * staticInfo is null if sdkInitWithString has not run yet, and Gson then leaves it out of
         * the body.
         */
        EventRead(String eventName, Map<String, String> params) {
            this.eventName = eventName;
            this.params = params;
            this.uid = PeldaFenUploadService.uid;
            this.staticInfo = SimpleNativeAndroidSDK.simpleStaticInfo;
            this.time = System.currentTimeMillis();
        }
    }
}
