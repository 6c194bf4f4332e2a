package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.facebook.AccessToken;
import com.android.billingclient.api.BillingStandIn;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.melnevo.fish.wxapi.WXEntryActivity;
import com.peldafen.gateway.GameGateway;
import com.peldafen.log.PeldaFenUploadService;
import com.peldafen.simplenativeandroidsdk.SimpleNativeAndroidSDK;
import com.peldafen.simplenativeuserpayment.GatewayHost;
import com.peldafen.simplenativeuserpayment.ServerCall;
import com.peldafen.simplenativeuserpayment.UserPaymentSDKContext;
import com.peldafen.simplenativeuserpayment.impl.GooglePay;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as a device would: the game gateway stand-in on 127.0.0.1 with the SDK's host
 * pointed at it, then AppActivity created and resumed. The scripts that the game would run are read
 * back from the engine stand-in's log. Robolectric keeps static state between tests, so the
 * process-wide state a new process would not have is cleared first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
    protected GameGateway gateway;
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void startApp() throws Exception {
        SimpleNativeAndroidSDK.simpleStaticInfo = null;
        UserPaymentSDKContext.instance = new UserPaymentSDKContext();
        GooglePay.instance = new GooglePay();
        Field hasInited = SimpleNativeAndroidSDK.getUserPaymentInterface().getClass().getDeclaredField("hasInited");
        hasInited.setAccessible(true);
        hasInited.setBoolean(SimpleNativeAndroidSDK.getUserPaymentInterface(), false);
        PeldaFenUploadService.setUid(null);
        WXEntryActivity.mWXapi = null;
        BillingStandIn.reset();
        AccessToken.setCurrentAccessToken(null);
        GoogleSignIn.getClient(null, null).signOut();
        gateway = new GameGateway();
        GatewayHost.point(gateway.url());
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Answers still on their way belong to this test: they are handed on, with what they start,
     * before the gateway stops and the next test clears the state that they would land in.
     */
    @After
    public void stopGateway() throws Exception {
        Field field = ServerCall.class.getDeclaredField("executor");
        field.setAccessible(true);
        ExecutorService requests = (ExecutorService) field.get(null);
        requests.submit(() -> { }).get(20, TimeUnit.SECONDS);
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).idle();
            requests.submit(() -> { }).get(20, TimeUnit.SECONDS);
        }
        gateway.stop();
    }

    /**
     * Runs the main looper until the condition holds, for up to 20 s; the gateway answers on
     * another thread.
     */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Answers the pending permission request of that code as the system does, handing the result to
     * AppActivity; returns the permissions it asked for. The start leaves PhoneTool's request (code
     * 1) pending, and Android answers any later request at once while one is pending.
     */
    protected String[] answerPermissions(int code, int result) {
        assertEquals(code, shadowOf(activity).getLastRequestedPermission().requestCode);
        ShadowActivity.IntentForResult request;
        do {
            request = shadowOf(activity).getNextStartedActivityForResult();
        } while (!request.intent.getAction().endsWith("REQUEST_PERMISSIONS"));
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(activity.getApplication()).grantPermissions(names);
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        shadowOf(Looper.getMainLooper()).idle();
        return names;
    }

    /**
     * Every script the game has been given so far, oldest first.
     */
    protected static List<String> scripts() {
        List<String> scripts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge")) {
            scripts.add(item.msg);
        }
        return scripts;
    }

    /**
     * The payloads of get_simple_callback().name('...') the script received, oldest first.
     */
    protected static List<JsonElement> callbacks(String name) {
        String prefix = "get_simple_callback()." + name + "('";
        List<JsonElement> payloads = new ArrayList<>();
        for (String script : scripts()) {
            if (script.startsWith(prefix)) {
                String escaped = script.substring(prefix.length(), script.length() - "');".length());
                payloads.add(JsonParser.parseString(escaped.replace("\\'", "'").replace("\\\\", "\\")));
            }
        }
        return payloads;
    }

    /**
     * Waits for the first callback of that name and returns its payload.
     */
    protected JsonElement awaitCallback(String name) throws InterruptedException {
        waitFor(() -> !callbacks(name).isEmpty());
        return callbacks(name).get(0);
    }
}
