package com.peldafen.simplenativead;

import android.app.Activity;

import com.peldafen.SimpleConfig;

import java.util.Map;

/**
 * The SDK's ad module: an ad network implements it, SimpleNativeAndroidSDK.getAdInstance hands it
 * out, and the listeners set here receive the network's events.
 */
public abstract class BaseAd {
    protected PeldaFenRewardedVideoListener rewardedVideoListener;
    protected PeldaFenInterstitialAdListener interstitialAdListener;
    protected PeldaFenBannerAdListener bannerAdListener;

    public abstract void init(Activity activity, SimpleConfig simpleConfig);

    public abstract boolean hasInterstitial();

    public abstract void showInterstitial(String scene);

    public abstract boolean hasReward();

    public abstract void showReward(String scene);

    public abstract void showOrReShowBanner(int position);

    public abstract void hideBanner();

    public abstract void removeBanner();

    /**
     * Each unit id mapped to its status as the module reports it.
     */
    public abstract Map<String, String> getLoadingStatusSummary();

    public void setPeldaFenRewardedVideoListener(PeldaFenRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public void setPeldaFenInterstitialAdListener(PeldaFenInterstitialAdListener listener) {
        interstitialAdListener = listener;
    }

    public void setPeldaFenBannerAdListener(PeldaFenBannerAdListener listener) {
        bannerAdListener = listener;
    }
}
