/*
 * Checks the ad module end to end. Each test triggers shows through the Cocos bridge and plays the
 * user's part (click, close, finishing a video) on the ad network instance. It then reads back
 * which callbacks reached the script and with what payloads. initAds runs before every test: it
 * takes the instance, drops any banner left over and initialises the bridge, so the tests do not
 * depend on each other's order.
 */
package com.peldafen.simplenativead;

import static org.junit.Assert.*;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.JsonObject;
import com.peldafen.simplenativeadnetwork.SimpleNativeAdNetwork;
import com.peldafen.simplenativeandroidsdk.SimpleNativeAndroidSDK;
import com.peldafen.simplenativecocosbridge.SimpleNativeCocosBridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.javascript.AppRun;
import org.junit.Before;
import org.junit.Test;

public class AdTest extends AppRun {
    private SimpleNativeAdNetwork ad;

    /** The names of the ad callbacks the script received, in order. */
    private static List<String> events() {
        List<String> names = new ArrayList<>();
        for (String script : scripts()) {
            // The prefix "get_simple_callback()." is 22 characters long, so searching for '(' from
            // index 22 skips the prefix's own parentheses. For example,
            // "get_simple_callback().onAdClick({...})" yields "onAdClick". If no later '(' exists,
            // indexOf returns -1 and substring throws.
            String name = script.substring("get_simple_callback().".length(), script.indexOf('(', 22));
            // Keeps only names starting with "on", so other calls through the callback object drop
            // out of the trail.
            if (name.startsWith("on")) {
                names.add(name);
            }
        }
        return names;
    }

    /**
     * Builds the exact JSON text the bridge should return. The test compares strings, so the key
     * order and the absence of spaces must match.
     */
    private static String summary(String interstitial, String reward, String banner) {
        return "{\"interstitial_unit\":\"" + interstitial + "\",\"rewarded_unit\":\"" + reward
                + "\",\"banner_unit\":\"" + banner + "\"}";
    }

    @Before
    public void initAds() {
        ad = (SimpleNativeAdNetwork) SimpleNativeAndroidSDK.getAdInstance();
        ad.removeBanner(); // the module outlives a test, as a new process would not
        SimpleNativeCocosBridge.init("{\"gameName\":\"fish\"}");
    }

    @Test
    public void interstitialShowsIsClickedClosesAndTheNextLoads() throws Exception {
        waitFor(SimpleNativeCocosBridge::hasInterstitial);
        SimpleNativeCocosBridge.showInterstitial("level_end");
        ad.clickInterstitial();
        ad.closeInterstitial();
        assertEquals(Arrays.asList("onInterstitialAdShow", "onInterstitialAdClick", "onInterstitialAdClose"), events());
        JsonObject show = callbacks("onInterstitialAdShow").get(0).getAsJsonObject();
        assertEquals("interstitial_unit", show.get("unitId").getAsString());
        assertEquals("level_end", show.getAsJsonObject("callbackInfo").get("placement").getAsString());
        // The close payload must equal the show payload, placement included.
        assertEquals(show, callbacks("onInterstitialAdClose").get(0));
        // Closing uses up the loaded interstitial. The next wait passes only once a fresh one has
        // loaded by itself.
        assertFalse(SimpleNativeCocosBridge.hasInterstitial());
        waitFor(SimpleNativeCocosBridge::hasInterstitial);
    }

    @Test
    public void rewardPlaysIsClickedRewardsAndCloses() throws Exception {
        waitFor(SimpleNativeCocosBridge::hasReward);
        SimpleNativeCocosBridge.showReward("double_coins");
        ad.clickReward();
        ad.finishVideo();
        ad.closeReward();
        assertEquals(Arrays.asList("onRewardedVideoAdPlayStart", "onRewardedVideoAdPlayClicked", "onReward",
                "onRewardedVideoAdPlayClosed"), events());
        assertEquals("double_coins", callbacks("onReward").get(0).getAsJsonObject()
                .getAsJsonObject("callbackInfo").get("placement").getAsString());
    }

    @Test
    public void nothingShowsBeforeAnAdHasLoaded() {
        SimpleNativeCocosBridge.showInterstitial("level_end");
        SimpleNativeCocosBridge.showReward("double_coins");
        // Showing an interstitial before it loads sends nothing, while the rewarded show sends
        // exactly one failure.
        assertEquals(Arrays.asList("onRewardedVideoAdPlayFail"), events());
        JsonObject fail = callbacks("onRewardedVideoAdPlayFail").get(0).getAsJsonObject();
        assertEquals("rewarded_unit", fail.get("unitId").getAsString());
        assertEquals("ad_not_ready", fail.get("code").getAsString());
        assertTrue(fail.has("message"));
    }

    @Test
    public void bannerShowsAtThePositionHidesShowsAgainAndIsRemoved() throws Exception {
        SimpleNativeCocosBridge.showOrReShowBanner(1);
        waitFor(() -> ad.getBannerView() != null);
        View banner = ad.getBannerView();
        assertTrue(banner.isShown());
        // The mask drops the horizontal gravity bits, so position 1 is checked only as top.
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK);
        ad.clickBanner();
        SimpleNativeCocosBridge.hideBanner();
        assertFalse(banner.isShown());
        SimpleNativeCocosBridge.showOrReShowBanner(2);
        assertTrue(banner.isShown());
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK);
        SimpleNativeCocosBridge.removeBanner();
        assertNull(banner.getParent());
        SimpleNativeCocosBridge.showOrReShowBanner(1);
        waitFor(() -> ad.getBannerView() != null && ad.getBannerView().isShown());
        // Each show gives one impression: the first show, the re-show after hiding and the show
        // after removal. Hide and remove give no callback.
        assertEquals(Arrays.asList("onAdImpress", "onAdClick", "onAdImpress", "onAdImpress"), events());
        assertEquals("banner_unit", callbacks("onAdClick").get(0).getAsJsonObject().get("unitId").getAsString());
    }

    @Test
    public void statusSummaryFollowsLoadsAndShows() throws Exception {
        assertEquals(summary("loading", "loading", "loading"), SimpleNativeCocosBridge.getLoadingStatusSummary());
        waitFor(SimpleNativeCocosBridge::hasReward);
        SimpleNativeCocosBridge.showReward("double_coins");
        // Only the shown reward reports showing. The banner reports loaded although this test
        // never shows it.
        assertEquals(summary("loaded", "showing", "loaded"), SimpleNativeCocosBridge.getLoadingStatusSummary());
    }
}
