/*
 * Exercises account login, binding and session handling through the Cocos bridge against the test
 * gateway. The Facebook and Google sign-in screens are answered by hand under Robolectric.
 * answer() is the common step: it calls the bridge, waits for the next Success or Fail callback of
 * an event and checks which of the two came. Logins that open an activity go through screen(),
 * which finds the started login activity, builds it and feeds back the result of the screen it
 * asks for. restart() rebuilds the SDK on the same saved data, so tests can check what survives a
 * new start.
 */
package com.peldafen.simplenativeuserpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.peldafen.simplenativeandroidsdk.SimpleNativeAndroidSDK;
import com.peldafen.simplenativecocosbridge.SimpleNativeCocosBridge;
import com.peldafen.simplenativefacebooklogin.PeldaFenFacebookLoginActivity;
import com.peldafen.simplenativegoogleplaylogin.PeldaFenGooglePlayLogin;

import java.lang.reflect.Field;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.AppRun;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class AccountTest extends AppRun {

    /** Sends the call and returns the payload of the next Success (or Fail) of that event. */
    private JsonObject answer(String event, boolean success, Runnable call) throws InterruptedException {
        // Counts both outcomes before the call, so earlier callbacks of the same event cannot
        // satisfy the wait.
        int ok = callbacks(event + "Success").size(), ko = callbacks(event + "Fail").size();
        call.run();
        // Waits for any new outcome, then asserts that exactly one more arrived of the kind asked
        // for. A Fail when Success was expected fails at the assertion instead of hanging.
        waitFor(() -> callbacks(event + "Success").size() + callbacks(event + "Fail").size() > ok + ko);
        List<JsonElement> got = callbacks(event + (success ? "Success" : "Fail"));
        assertEquals((success ? ok : ko) + 1, got.size());
        // The newest payload of that kind is the one this call produced.
        return got.get(got.size() - 1).getAsJsonObject();
    }

    private void init() throws InterruptedException {
        answer("sdkInit", true, () -> SimpleNativeCocosBridge.init("{\"gameName\":\"fish\"}"));
    }

    private JsonObject login(String type, boolean success) throws InterruptedException {
        return answer("loginWithTypeAsync", success, () -> SimpleNativeCocosBridge.loginWithTypeAsync(type));
    }

    /** The next activity started, past the permission requests of the app's start. */
    private static Intent started() {
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction()));
        return next;
    }

    /** Builds the started login activity and answers the screen it asks for (none when action is null). */
    private void screen(Class<? extends Activity> type, String action, int resultCode, Intent data) throws InterruptedException {
        // A one-element array, because the lambda can only assign into an effectively final
        // variable.
        Intent[] start = {null};
        waitFor(() -> (start[0] = started()) != null);
        assertEquals(type.getName(), start[0].getComponent().getClassName());
        ActivityController<? extends Activity> login = Robolectric.buildActivity(type, start[0]).setup();
        // The intent the login activity starts during setup is the screen it asks for, such as the
        // Facebook login or the Google sign-in.
        Intent asked = started();
        if (action == null) {
            assertNull(asked);
        } else {
            assertEquals(action, asked.getAction());
            // The screen covers the login activity, which starts again before it gets the result.
            login.pause().stop().restart();
            // Restarting must not launch the screen a second time.
            assertNull(started());
            // Delivers the result to the restarted activity, as the real screen would when it
            // closes.
            shadowOf(login.get()).receiveResult(asked, resultCode, data);
        }
    }

    /** No log line holds the secret. */
    private static void assertNotLogged(String secret) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // String.valueOf turns a null message into "null" instead of throwing, and the message
            // is shown if the assertion fails.
            assertFalse(item.msg, String.valueOf(item.msg).contains(secret));
        }
    }

    private void facebook(String token) throws InterruptedException {
        screen(PeldaFenFacebookLoginActivity.class, LoginManager.ACTION_LOGIN, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, token));
    }

    private void google(String id) throws InterruptedException {
        // The token and auth code are derived from the id, so a test can look for "idt-g1" and
        // "code-g1" in the gateway requests and in the logs.
        screen(PeldaFenGooglePlayLogin.class, GoogleSignIn.ACTION_SIGN_IN, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_ID, id).putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "idt-" + id)
                .putExtra(GoogleSignIn.EXTRA_SERVER_AUTH_CODE, "code-" + id).putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Ann"));
    }

    private void googleFails() throws InterruptedException {
        // A cancelled result carrying status 12501 and "cancelled"; the login failure message
        // later repeats both.
        screen(PeldaFenGooglePlayLogin.class, GoogleSignIn.ACTION_SIGN_IN, Activity.RESULT_CANCELED, new Intent()
                .putExtra(GoogleSignIn.EXTRA_STATUS_CODE, 12501).putExtra(GoogleSignIn.EXTRA_STATUS_MESSAGE, "cancelled"));
    }

    private void logout() {
        SimpleNativeCocosBridge.logout();
    }

    /** The app's next start: a new SDK on the same saved data. */
    private void restart() throws Exception {
        // A fresh context plus hasInited cleared by reflection lets init run again on the same SDK
        // object. Saved data is not touched, so it survives as it would across a real restart.
        UserPaymentSDKContext.instance = new UserPaymentSDKContext();
        Field hasInited = UserPaymentSDK.class.getDeclaredField("hasInited");
        hasInited.setAccessible(true);
        hasInited.setBoolean(SimpleNativeAndroidSDK.getUserPaymentInterface(), false);
        // A new AppActivity stands for the app being opened again.
        Robolectric.buildActivity(AppActivity.class).setup();
        init();
    }

    @Test
    public void deviceLoginKeepsTheDevicesAccount() throws Exception {
        init();
        JsonObject first = login("DEVICE", true);
        long id = first.get("gameAccountId").getAsLong();
        assertTrue(id > 0 && !first.get("sessionToken").getAsString().isEmpty());
        assertEquals("DEVICE", first.get("loginType").getAsString());
        // isNew is true on the first device login and false on the next login from the same
        // device.
        assertTrue(first.get("isNew").getAsBoolean());
        logout();
        JsonObject again = login("DEVICE", true);
        assertEquals(id, again.get("gameAccountId").getAsLong());
        assertEquals(false, again.get("isNew").getAsBoolean());
        assertTrue(SimpleNativeCocosBridge.isLogin());
        assertEquals(Long.toString(id), SimpleNativeCocosBridge.getGameAccountId());
    }

    @Test
    public void facebookLoginTakesTheTokenOfTheLoginScreen() throws Exception {
        init();
        SimpleNativeCocosBridge.loginWithTypeAsync("FACEBOOK");
        // The first attempt answers the login screen with a cancel and no data, which must give
        // code 11005 and a user-cancel message.
        screen(PeldaFenFacebookLoginActivity.class, LoginManager.ACTION_LOGIN, Activity.RESULT_CANCELED, null);
        waitFor(() -> !callbacks("loginWithTypeAsyncFail").isEmpty());
        JsonObject cancel = callbacks("loginWithTypeAsyncFail").get(0).getAsJsonObject();
        assertEquals(11005, cancel.get("code").getAsInt());
        assertTrue(cancel.get("msg").getAsString().endsWith(" facebook login with user cancel"));

        SimpleNativeCocosBridge.loginWithTypeAsync("FACEBOOK");
        facebook("fb-token");
        JsonObject first = awaitCallback("loginWithTypeAsyncSuccess").getAsJsonObject();
        assertEquals("FACEBOOK", first.get("loginType").getAsString());
        // Exactly one success so far, because the cancelled attempt did not count.
        assertEquals(1, callbacks("loginWithTypeAsyncSuccess").size());
        assertNotLogged("fb-token");
        logout();
        // The token is still current, so no login screen is shown and it names the same account.
        SimpleNativeCocosBridge.loginWithTypeAsync("FACEBOOK");
        // A null action asserts that the login activity asks for no screen this time.
        screen(PeldaFenFacebookLoginActivity.class, null, 0, null);
        waitFor(() -> callbacks("loginWithTypeAsyncSuccess").size() == 2);
        // The silent login names the same game account as the login through the screen.
        assertEquals(first.get("gameAccountId"), callbacks("loginWithTypeAsyncSuccess").get(1).getAsJsonObject().get("gameAccountId"));
    }

    @Test
    public void googlePlayLoginSignsInOnceThenUsesTheAccount() throws Exception {
        init();
        SimpleNativeCocosBridge.loginWithTypeAsync("GOOGLE_PLAY");
        googleFails();
        JsonObject fail = awaitCallback("loginWithTypeAsyncFail").getAsJsonObject();
        assertEquals(11005, fail.get("code").getAsInt());
        assertTrue(fail.get("msg").getAsString().endsWith(" google play login fail 12501 cancelled"));

        SimpleNativeCocosBridge.loginWithTypeAsync("GOOGLE_PLAY");
        google("g1");
        JsonObject first = awaitCallback("loginWithTypeAsyncSuccess").getAsJsonObject();
        assertEquals("GOOGLE_PLAY", first.get("loginType").getAsString());
        // Scans every request the gateway received for a /user/login body carrying all four
        // sign-in fields.
        boolean sent = false;
        for (String request : gateway.requests()) {
            sent |= request.startsWith("/user/login ") && request.contains("\"id\":\"g1\"") && request.contains("\"idToken\":\"idt-g1\"")
                    && request.contains("\"authCode\":\"code-g1\"") && request.contains("\"nickName\":\"Ann\"");
        }
        assertTrue(sent);
        assertNotLogged("idt-g1");
        assertNotLogged("code-g1");
        logout();
        // Signed in already: no sign-in screen.
        JsonObject again = login("GOOGLE_PLAY", true);
        assertEquals(first.get("gameAccountId"), again.get("gameAccountId"));
        // The second Google Play login started no activity at all.
        assertNull(started());
    }

    @Test
    public void logoutForgetsTheSession() throws Exception {
        init();
        login("DEVICE", true);
        logout();
        assertEquals(false, SimpleNativeCocosBridge.isLogin());
        // After logout the account id reads "-1" and checkLogin fails with 11003.
        assertEquals("-1", SimpleNativeCocosBridge.getGameAccountId());
        assertEquals(11003, answer("checkLogin", false, SimpleNativeCocosBridge::checkLoginAsync).get("code").getAsInt());
    }

    @Test
    public void checkLoginResumesTheSavedSessionAtTheNextStart() throws Exception {
        init();
        long id = login("DEVICE", true).get("gameAccountId").getAsLong();
        restart();
        // Restarting clears the in-memory login; only checkLogin restores it from the saved
        // session.
        assertEquals(false, SimpleNativeCocosBridge.isLogin());
        JsonObject check = answer("checkLogin", true, SimpleNativeCocosBridge::checkLoginAsync);
        assertEquals(id, check.get("gameAccountId").getAsLong());
        assertEquals("fish", check.get("gameId").getAsString());
        assertEquals(Long.toString(id), SimpleNativeCocosBridge.getGameAccountId());
    }

    @Test
    public void autoLoginTriesSavedTokenThenDevice() throws Exception {
        init();
        JsonObject device = answer("autoLogin", true, () -> SimpleNativeCocosBridge.autoLoginAsync(false));
        // With no saved session, the first autoLogin falls back to a new device account.
        assertEquals("fish", device.get("gameId").getAsString());
        assertEquals("DEVICE", device.get("loginType").getAsString());
        assertTrue(device.get("isNew").getAsBoolean());
        // A second autoLogin while already logged in fails with 11010 instead of logging in again.
        assertEquals(11010, answer("autoLogin", false, () -> SimpleNativeCocosBridge.autoLoginAsync(false)).get("code").getAsInt());
        restart();
        JsonObject saved = answer("autoLogin", true, () -> SimpleNativeCocosBridge.autoLoginAsync(false));
        assertEquals(device.get("gameAccountId"), saved.get("gameAccountId"));
        // After a restart the saved session is used, which the payload reports as loginType
        // "checkLogin".
        assertEquals("checkLogin", saved.get("loginType").getAsString());
    }

    @Test
    public void autoLoginWithGooglePlayBindsTheDeviceOrFallsBackToIt() throws Exception {
        init();
        SimpleNativeCocosBridge.autoLoginAsync(true);
        // autoLogin(true) opens the Google sign-in screen, which is answered here with success.
        google("g1");
        JsonObject auto = awaitCallback("autoLoginSuccess").getAsJsonObject();
        assertEquals("GOOGLE_PLAY", auto.get("loginType").getAsString());
        // Binding the device finishes after the success callback, so the test waits for its log
        // line.
        waitFor(() -> ShadowLog.getLogsForTag(UserPaymentSDK.LOG_TAG).stream().anyMatch(l -> l.msg.contains("bind with device success")));
        logout();
        // The device now names the Google Play account.
        assertEquals(auto.get("gameAccountId"), login("DEVICE", true).get("gameAccountId"));

        logout();
        // Signs Google out and stops the gateway, so every step of the next autoLogin fails.
        GoogleSignIn.getClient(null, null).signOut();
        gateway.stop();
        SimpleNativeCocosBridge.autoLoginAsync(true);
        googleFails();
        waitFor(() -> !callbacks("autoLoginFail").isEmpty());
        String msg = callbacks("autoLoginFail").get(0).getAsJsonObject().get("msg").getAsString();
        // The failure message chains each attempt's code in order: 11003, then 11005 with the
        // Google status and message, then 11001.
        assertTrue(msg, msg.matches("CLIENT_AUTO_LOGIN_FAIL 11003 .* 11005 .*12501 cancelled 11001 .*"));
    }

    @Test
    public void bindAndUnbindFacebook() throws Exception {
        init();
        long id = login("DEVICE", true).get("gameAccountId").getAsLong();
        SimpleNativeCocosBridge.bindWithTypeAsync("FACEBOOK");
        facebook("fb-token");
        JsonObject bound = awaitCallback("bindWithTypeAsyncSuccess").getAsJsonObject();
        assertEquals(id, bound.get("gameAccountId").getAsLong());
        // loginTypes is compared as JSON text, so the order DEVICE then FACEBOOK matters.
        assertEquals("[\"DEVICE\",\"FACEBOOK\"]", bound.get("loginTypes").toString());
        assertNotLogged("fb-token");
        JsonObject unbound = answer("unbindWithTypeAsync", true, () -> SimpleNativeCocosBridge.unbindWithTypeAsync("FACEBOOK"));
        assertEquals("[\"DEVICE\"]", unbound.get("loginTypes").toString());
    }

    @Test
    public void userInfoNeedsALogin() throws Exception {
        init();
        // Before any login the user info call must fail; its code is not checked.
        answer("getUserInfoAsync", false, SimpleNativeCocosBridge::getUserInfoAsync);
        long id = login("DEVICE", true).get("gameAccountId").getAsLong();
        JsonObject info = answer("getUserInfoAsync", true, SimpleNativeCocosBridge::getUserInfoAsync);
        assertEquals(id, info.get("gameAccountId").getAsLong());
        assertEquals("[\"DEVICE\"]", info.get("loginTypes").toString());
    }

    @Test
    public void loginNeedsInitAndNoSession() throws Exception {
        // Login before init fails with 11008, and a second login while a session exists fails with
        // 11010.
        assertEquals(11008, login("DEVICE", false).get("code").getAsInt());
        init();
        login("DEVICE", true);
        assertEquals(11010, login("GOOGLE_PLAY", false).get("code").getAsInt());
    }
}
