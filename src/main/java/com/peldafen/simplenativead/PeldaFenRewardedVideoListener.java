/*
 * Receives a rewarded video's events from a BaseAd module: start, failure with code and message,
 * close, click, and the reward.
 */
package com.peldafen.simplenativead;

public interface PeldaFenRewardedVideoListener {
    void onRewardedVideoAdPlayStart(String unitId, SimpleAdCallbackInfo simpleAdCallbackInfo);

    void onRewardedVideoAdPlayFail(String unitId, String code, String message);

    void onRewardedVideoAdPlayClosed(String unitId, SimpleAdCallbackInfo simpleAdCallbackInfo);

    void onRewardedVideoAdPlayClicked(String unitId, SimpleAdCallbackInfo simpleAdCallbackInfo);

    void onReward(String unitId, SimpleAdCallbackInfo simpleAdCallbackInfo);
}
