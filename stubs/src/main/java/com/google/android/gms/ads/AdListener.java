package com.google.android.gms.ads;

/**
 * Stand-in for the Mobile Ads SDK's ad listener: an ad service is not rebuilt here. The callbacks
 * that the app overrides are plain no-ops until an ad calls them.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }
}
