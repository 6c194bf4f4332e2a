/*
 * Receives banner impression and click events, per ad unit, from a BaseAd module.
 */
package com.peldafen.simplenativead;

public interface PeldaFenBannerAdListener {
    void onAdImpress(String unitId, SimpleAdCallbackInfo simpleAdCallbackInfo);

    void onAdClick(String unitId, SimpleAdCallbackInfo simpleAdCallbackInfo);
}
