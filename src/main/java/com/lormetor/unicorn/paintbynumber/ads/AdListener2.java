/*
 * Receives ad load, reward, close and failure events, each tagged with an ad type.
 */
package com.lormetor.unicorn.paintbynumber.ads;

public interface AdListener2 {
    void onAdLoaded(String adType);

    void onAdReward(String adType, String rewardType, String rewardAmount);

    void onAdClosed(String adType);

    void onAdFailed(String adType);
}
