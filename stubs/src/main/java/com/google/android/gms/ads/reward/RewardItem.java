package com.google.android.gms.ads.reward;

/**
 * Stand-in for the Mobile Ads SDK's reward item; the app reads nothing from it.
 */
public interface RewardItem {
}
