/*
 * Receives show, close and click events of an interstitial ad unit from a BaseAd module.
 */
package com.peldafen.simplenativead;

public interface PeldaFenInterstitialAdListener {
    void onInterstitialAdShow(String unitId, SimpleAdCallbackInfo simpleAdCallbackInfo);

    void onInterstitialAdClose(String unitId, SimpleAdCallbackInfo simpleAdCallbackInfo);

    void onInterstitialAdClick(String unitId, SimpleAdCallbackInfo simpleAdCallbackInfo);
}
