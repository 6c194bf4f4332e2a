// Stand-in for the ad network (an ad service): loads one ad of each kind, shows it and raises the
// listener events in a network's order; a user's click or close, or the end of a video, is
// reported by the run through the public methods below, as the ad's own view would report it.
package com.peldafen.simplenativeadnetwork;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.peldafen.SimpleConfig;
import com.peldafen.simplenativead.BaseAd;
import com.peldafen.simplenativead.SimpleAdCallbackInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Unit statuses: "none" (nothing loaded: before init, or a removed banner), "loading", "loaded",
 * "showing", "hidden" (banner only). Loading completes on the main looper. Banner position 1 is
 * the top of the screen, any other value the bottom.
 */
public class SimpleNativeAdNetwork extends BaseAd {
    static String LOG_TAG = "SimpleAdNetwork";
    public static final String INTERSTITIAL_UNIT = "interstitial_unit";
    public static final String REWARD_UNIT = "rewarded_unit";
    public static final String BANNER_UNIT = "banner_unit";
    static final String NETWORK_NAME = "SimpleNativeAdNetwork";
    static final String NONE = "none", LOADING = "loading", LOADED = "loaded", SHOWING = "showing", HIDDEN = "hidden";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> status = new LinkedHashMap<>();
    private Activity activity;
    private SimpleAdCallbackInfo interstitialInfo;
    private SimpleAdCallbackInfo rewardInfo;
    private final SimpleAdCallbackInfo bannerInfo = new SimpleAdCallbackInfo(NETWORK_NAME, null);
    private View bannerView;
    private boolean bannerWanted;
    private int bannerPosition;

    public SimpleNativeAdNetwork() {
        status.put(INTERSTITIAL_UNIT, NONE);
        status.put(REWARD_UNIT, NONE);
        status.put(BANNER_UNIT, NONE);
    }

    @Override
    public void init(Activity activity, SimpleConfig simpleConfig) {
        Log.i(LOG_TAG, "init for " + simpleConfig.gameName);
        this.activity = activity;
        load(INTERSTITIAL_UNIT);
        load(REWARD_UNIT);
        load(BANNER_UNIT);
    }

    private void load(String unitId) {
        Log.i(LOG_TAG, "loading " + unitId);
        status.put(unitId, LOADING);
        handler.post(() -> {
            if (!LOADING.equals(status.get(unitId))) {
                return;
            }
            status.put(unitId, LOADED);
            Log.i(LOG_TAG, "loaded " + unitId);
            if (BANNER_UNIT.equals(unitId) && bannerWanted) {
                showBanner();
            }
        });
    }

    private boolean showing(String unitId) {
        return SHOWING.equals(status.get(unitId));
    }

    @Override
    public boolean hasInterstitial() {
        return LOADED.equals(status.get(INTERSTITIAL_UNIT));
    }

    @Override
    public void showInterstitial(String scene) {
        if (!hasInterstitial()) {
            Log.i(LOG_TAG, "no interstitial to show for " + scene + ", status " + status.get(INTERSTITIAL_UNIT));
            return;
        }
        interstitialInfo = new SimpleAdCallbackInfo(NETWORK_NAME, scene);
        status.put(INTERSTITIAL_UNIT, SHOWING);
        interstitialAdListener.onInterstitialAdShow(INTERSTITIAL_UNIT, interstitialInfo);
    }

    public void clickInterstitial() {
        if (showing(INTERSTITIAL_UNIT)) {
            interstitialAdListener.onInterstitialAdClick(INTERSTITIAL_UNIT, interstitialInfo);
        }
    }

    /** The shown interstitial is used up: the next one loads. */
    public void closeInterstitial() {
        if (showing(INTERSTITIAL_UNIT)) {
            interstitialAdListener.onInterstitialAdClose(INTERSTITIAL_UNIT, interstitialInfo);
            load(INTERSTITIAL_UNIT);
        }
    }

    @Override
    public boolean hasReward() {
        return LOADED.equals(status.get(REWARD_UNIT));
    }

    @Override
    public void showReward(String scene) {
        if (!hasReward()) {
            Log.i(LOG_TAG, "no rewarded video to show for " + scene);
            rewardedVideoListener.onRewardedVideoAdPlayFail(REWARD_UNIT, "ad_not_ready",
                    "rewarded video not loaded, status " + status.get(REWARD_UNIT));
            return;
        }
        rewardInfo = new SimpleAdCallbackInfo(NETWORK_NAME, scene);
        status.put(REWARD_UNIT, SHOWING);
        rewardedVideoListener.onRewardedVideoAdPlayStart(REWARD_UNIT, rewardInfo);
    }

    /** The video played to its end: the user earns the reward. */
    public void finishVideo() {
        if (showing(REWARD_UNIT)) {
            rewardedVideoListener.onReward(REWARD_UNIT, rewardInfo);
        }
    }

    public void clickReward() {
        if (showing(REWARD_UNIT)) {
            rewardedVideoListener.onRewardedVideoAdPlayClicked(REWARD_UNIT, rewardInfo);
        }
    }

    /** The shown video is used up: the next one loads. */
    public void closeReward() {
        if (showing(REWARD_UNIT)) {
            rewardedVideoListener.onRewardedVideoAdPlayClosed(REWARD_UNIT, rewardInfo);
            load(REWARD_UNIT);
        }
    }

    /**
     * Shows the banner at the position; one still loading (or, after removeBanner, loading anew)
     * shows once it has loaded.
     */
    @Override
    public void showOrReShowBanner(int position) {
        bannerWanted = true;
        bannerPosition = position;
        String bannerStatus = status.get(BANNER_UNIT);
        if (NONE.equals(bannerStatus)) {
            load(BANNER_UNIT);
        } else if (!LOADING.equals(bannerStatus)) {
            showBanner();
        }
    }

    private void showBanner() {
        int height = (int) (50 * activity.getResources().getDisplayMetrics().density);
        int gravity = (bannerPosition == 1 ? Gravity.TOP : Gravity.BOTTOM) | Gravity.CENTER_HORIZONTAL;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, gravity);
        if (bannerView == null) {
            bannerView = new View(activity);
            bannerView.setOnClickListener(v -> clickBanner());
            activity.addContentView(bannerView, params);
        } else {
            bannerView.setLayoutParams(params);
            bannerView.setVisibility(View.VISIBLE);
        }
        status.put(BANNER_UNIT, SHOWING);
        Log.i(LOG_TAG, "banner shown at position " + bannerPosition);
        bannerAdListener.onAdImpress(BANNER_UNIT, bannerInfo);
    }

    public void clickBanner() {
        if (showing(BANNER_UNIT)) {
            bannerAdListener.onAdClick(BANNER_UNIT, bannerInfo);
        }
    }

    @Override
    public void hideBanner() {
        bannerWanted = false;
        if (showing(BANNER_UNIT)) {
            bannerView.setVisibility(View.GONE);
            status.put(BANNER_UNIT, HIDDEN);
        }
    }

    /** The banner is destroyed: showOrReShowBanner loads a new one. */
    @Override
    public void removeBanner() {
        bannerWanted = false;
        if (bannerView != null) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            bannerView = null;
        }
        status.put(BANNER_UNIT, NONE);
    }

    @Override
    public Map<String, String> getLoadingStatusSummary() {
        return new LinkedHashMap<>(status);
    }

    /** The banner's view while it is added to the activity, else null. */
    public View getBannerView() {
        return bannerView;
    }
}
