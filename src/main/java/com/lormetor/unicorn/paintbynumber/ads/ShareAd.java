/*
 * Share-screen ad wrapper built from an Activity; load and show have empty bodies and isReady
 * always returns true, so AdManager reports it ready once created.
 */
package com.lormetor.unicorn.paintbynumber.ads;

import android.app.Activity;

public class ShareAd {
    /**
     * Single-method callback for when the share ad finishes.
     */
    public interface ShareAdCallback {
        void onFinished();
    }

    private boolean loaded;
    private String tag = "Mopub==interstitial==share";
    private Activity activity;
    private ShareAdCallback listener;
    public ShareAd(Activity activity) {
        this.activity = activity;
    }

    void load() {}

    public void show() {
    }

    public boolean isReady() {
        return true;
    }
}
