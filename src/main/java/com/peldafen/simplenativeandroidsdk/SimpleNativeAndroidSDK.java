/*
 * Looks up each module class by name when this class is first loaded and keeps the instance, or
 * null, in a static final field. sdkInitWithString then builds the device's static info and passes
 * the parsed settings to each module it found. The lifecycle and log methods forward to the
 * modules.
 */
package com.peldafen.simplenativeandroidsdk;

import android.app.Activity;
import android.util.Log;

import com.peldafen.SimpleConfig;
import com.peldafen.attribution.BaseAttribution;
import com.peldafen.base.SimpleStaticInfo;
import com.peldafen.log.PeldaFenUploadService;
import com.peldafen.simplenativead.BaseAd;
import com.peldafen.userpayment.UserPaymentInterface;

import java.util.Map;

/**
 * The SDK's core: it holds one instance of each module present in the app (ads, attribution,
 * account and payment), found by class name, and starts them with the game's settings. A module
 * that is not present is null.
 */
public class SimpleNativeAndroidSDK {
    /**
     * Must stay above the module fields: static fields are set in textual order, and newModule
     * logs with this tag while those fields are being set, so below them it would still be null.
     */
    static String LOG_TAG = "SimpleNativeSDK";

    /**
     * Null until sdkInitWithString has run.
     */
    public static SimpleStaticInfo simpleStaticInfo;

    private static final BaseAd adInstance = (BaseAd) newModule("com.peldafen.simplenativeadnetwork.SimpleNativeAdNetwork");
    private static final BaseAttribution attrInstance = (BaseAttribution) newModule("com.peldafen.simplenativeadjust.SimpleNativeAdjust");
    private static final UserPaymentInterface userPaymentInstance = (UserPaymentInterface) newModule("com.peldafen.simplenativeuserpayment.UserPaymentSDK");

    /**
     * Needs an accessible no-argument constructor; any ReflectiveOperationException, such as a
     * missing class or constructor, gives null instead of an error.
     */
    private static Object newModule(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            Log.i(LOG_TAG, "module not present " + className);
            return null;
        }
    }

    public static BaseAd getAdInstance() {
        return adInstance;
    }

    public static BaseAttribution getAttrInstance() {
        return attrInstance;
    }

    public static UserPaymentInterface getUserPaymentInterface() {
        return userPaymentInstance;
    }

    /**
     * Parses gameInfo, fills simpleStaticInfo, starts each module present, then calls back.
     */
    public static void sdkInitWithString(Activity activity, String gameInfo, SimpleCallback callback) {
        Log.i(LOG_TAG, "init with " + gameInfo);
        SimpleConfig simpleConfig = SimpleConfig.parse(gameInfo);
        // Built before the modules start, since the payment module's init takes it and uploaded
        // events read it.
        simpleStaticInfo = new SimpleStaticInfo(activity, simpleConfig.gameName);
        if (adInstance != null) {
            adInstance.init(activity, simpleConfig);
        }
        if (attrInstance != null) {
            attrInstance.init(activity, simpleConfig);
        }
        if (userPaymentInstance != null) {
            userPaymentInstance.init(activity, simpleStaticInfo, simpleConfig);
        }
        // Runs only after every present module's init has returned; an exception from parsing or
        // from an init escapes first, and then the callback is not called.
        callback.callback(true, "");
    }

    /**
     * Only the attribution and payment modules get lifecycle calls; the ad module gets none here.
     */
    public static void onResume(Activity activity) {
        if (attrInstance != null) {
            attrInstance.onResume(activity);
        }
        if (userPaymentInstance != null) {
            userPaymentInstance.onResume(activity);
        }
    }

    public static void onPause(Activity activity) {
        if (attrInstance != null) {
            attrInstance.onPause(activity);
        }
        if (userPaymentInstance != null) {
            userPaymentInstance.onPause(activity);
        }
    }

    public static void log(String eventName, Map<String, String> params) {
        PeldaFenUploadService.log(eventName, params);
    }
}
