/*
 * Interstitial ad wrapper that keeps the host Activity; load and show have empty bodies, and
 * isReady always returns true.
 */
package com.lormetor.unicorn.paintbynumber.ads;

import android.app.Activity;

public class InterstitialAd2 {
    private boolean loaded;
    private String tag = "Mopub==interstitial==in";
    private Activity activity;

    public InterstitialAd2(Activity activity) {
        this.activity = activity;
    }

    void load() {}

    public void show() {}

    public boolean isReady() {
        return true;
    }
}
