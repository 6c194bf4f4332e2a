/*
 * Robolectric tests of SimpleNativeCocosBridge start-up. init with the INFO config must answer
 * sdkInitSuccess, start Adjust in the environment the debug flag selects, load an interstitial and
 * fail an early login check. Other tests check getStaticInfo and a device id kept across restarts,
 * event upload through log with the logged-in uid, Adjust pause and resume, and attribution
 * reaching the script again after a restart.
 */
package com.peldafen;

import static org.junit.Assert.*;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.peldafen.simplenativecocosbridge.SimpleNativeCocosBridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.AppRun;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class SdkStartTest extends AppRun {
    /**
     * With debug true, Adjust starts in sandbox, and the production test drops the flag.
     */
    static final String INFO = "{\"gameName\":\"fish\",\"androidAdjustAppkey\":\"abc123\",\"debug\":true}";
    /**
     * The params hold a number and a boolean, which the gateway receives as strings.
     */
    static final String LEVEL_UP = "{\"eventName\":\"level_up\",\"params\":{\"level\":3,\"ok\":true}}";

    private static List<String> adjustLog() {
        List<String> lines = new ArrayList<>();
        // ShadowLog keeps Android log lines by tag, and only the Adjust tag's messages are
        // collected, in logging order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Adjust")) {
            lines.add(item.msg);
        }
        return lines;
    }

    private static JsonObject staticInfo() {
        return JsonParser.parseString(SimpleNativeCocosBridge.getStaticInfo()).getAsJsonObject();
    }

    private List<JsonObject> levelUps() {
        List<JsonObject> events = new ArrayList<>();
        // Keeps only level_up events from those the gateway recorded.
        for (JsonObject event : gateway.events()) {
            if (event.get("eventName").getAsString().equals("level_up")) {
                events.add(event);
            }
        }
        return events;
    }

    /** The app starts again: a new AppActivity, and the script's init. */
    private static void restart() {
        // setup() drives the new activity through its lifecycle to resumed before init runs again.
        Robolectric.buildActivity(AppActivity.class).setup();
        SimpleNativeCocosBridge.init(INFO);
    }

    @Test
    public void initStartsEachModuleWithTheConfigAndAnswersTheScript() throws Exception {
        SimpleNativeCocosBridge.init(INFO);
        assertEquals(new JsonObject(), awaitCallback("sdkInitSuccess"));
        assertTrue(adjustLog().get(0).startsWith("started with app token abc123, environment sandbox"));
        // The interstitial loads asynchronously, so the test waits for hasInterstitial before
        // showing it.
        waitFor(SimpleNativeCocosBridge::hasInterstitial);
        SimpleNativeCocosBridge.showInterstitial("start");
        assertEquals(1, callbacks("onInterstitialAdShow").size());
        SimpleNativeCocosBridge.checkLoginAsync();
        // checkLoginAsync straight after init is expected to fail with code 11003.
        assertEquals(11003, awaitCallback("checkLoginFail").getAsJsonObject().get("code").getAsInt());
    }

    @Test
    public void configWithoutDebugStartsAdjustInProduction() {
        SimpleNativeCocosBridge.init("{\"gameName\":\"fish\",\"androidAdjustAppkey\":\"abc123\"}");
        assertTrue(adjustLog().get(0).startsWith("started with app token abc123, environment production"));
    }

    @Test
    public void staticInfoAfterInitKeepsTheDeviceIdAcrossStarts() {
        // getStaticInfo is null until init.
        assertNull(SimpleNativeCocosBridge.getStaticInfo());
        SimpleNativeCocosBridge.init(INFO);
        JsonObject info = staticInfo();
        assertEquals("fish", info.get("gameName").getAsString());
        assertEquals("android", info.get("platform").getAsString());
        assertEquals("com.melnevo.fish", info.get("pn").getAsString());
        assertFalse(info.get("deviceid").getAsString().isEmpty());
        restart();
        // The device id after a restart equals the first one.
        assertEquals(info.get("deviceid"), staticInfo().get("deviceid"));
    }

    @Test
    public void logUploadsTheEventWithTheUidOfTheLogin() throws Exception {
        SimpleNativeCocosBridge.init(INFO);
        SimpleNativeCocosBridge.log(LEVEL_UP);
        waitFor(() -> levelUps().size() == 1);
        // Param values come back as strings: 3 as "3" and true as "true".
        assertEquals(JsonParser.parseString("{\"level\":\"3\",\"ok\":\"true\"}"), levelUps().get(0).get("params"));
        // An event logged before any login has no uid.
        assertFalse(levelUps().get(0).has("uid"));
        SimpleNativeCocosBridge.loginWithTypeAsync("DEVICE");
        JsonElement uid = awaitCallback("loginWithTypeAsyncSuccess").getAsJsonObject().get("gameAccountId");
        SimpleNativeCocosBridge.log(LEVEL_UP);
        waitFor(() -> levelUps().size() == 2);
        // After a DEVICE login, events carry the account id as uid, compared as strings.
        assertEquals(uid.getAsString(), levelUps().get(1).get("uid").getAsString());
        // An event without eventName makes log itself throw NullPointerException on the calling
        // thread.
        assertThrows(NullPointerException.class, () -> SimpleNativeCocosBridge.log("{\"params\":{}}"));
    }

    @Test
    public void resumeAndPauseReachAdjust() {
        SimpleNativeCocosBridge.init(INFO);
        // Clearing after init leaves only the pause and resume lines, in call order.
        ShadowLog.clear();
        SimpleNativeCocosBridge.onPause();
        SimpleNativeCocosBridge.onResume();
        assertEquals(Arrays.asList("session paused", "session resumed"), adjustLog());
    }

    @Test
    public void attributionReachesTheScriptAndIsReplayedAtTheNextStart() throws Exception {
        SimpleNativeCocosBridge.init(INFO);
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.network = "net";
        attribution.campaign = "camp";
        attribution.adgroup = "group";
        attribution.creative = "cre";
        attribution.adid = "id1";
        // Pushes the attribution as if Adjust's server had sent it, and the script must receive
        // all five fields.
        Adjust.attributionFromServer(attribution);
        assertEquals(JsonParser.parseString("{\"network\":\"net\",\"campaign\":\"camp\",\"adgroup\":\"group\","
                + "\"creative\":\"cre\",\"adid\":\"id1\"}"), awaitCallback("setAttributionInfo"));
        ShadowLog.clear();
        restart();
        // (?s) lets . match newlines across the joined scripts, so this checks that
        // setAttributionInfo comes before sdkInitSuccess.
        assertTrue(String.join("\n", scripts()).matches("(?s).*setAttributionInfo.*sdkInitSuccess.*"));
        // Exactly one setAttributionInfo callback is expected, with the same five fields.
        assertEquals(Arrays.asList(JsonParser.parseString("{\"network\":\"net\",\"campaign\":\"camp\",\"adgroup\":\"group\","
                + "\"creative\":\"cre\",\"adid\":\"id1\"}")), callbacks("setAttributionInfo"));
    }
}
