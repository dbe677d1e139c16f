/*
 * Lazily created singleton that owns the ad objects and forwards show, readiness and load calls to
 * them. setActivity stores the host Activity, and initAds builds the ads from that stored value,
 * so setActivity has to run first or the share and interstitial ads receive a null Activity. Each
 * public call checks its ad for null, so calls made before initAds do nothing or return false.
 */
package com.lormetor.unicorn.paintbynumber.ads;

import android.app.Activity;

import com.lormetor.unicorn.paintbynumber.util.Logger;

public class AdManager {
    private static AdManager instance;

    private ShareAd shareAd;
    private InterstitialAd2 interstitialAd;
    private BannerAd bannerAd;
    private VideoAd videoAd;

    private String tag = "Mopub";
    private boolean initialized;
    private Activity activity;

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Stores the Activity even when it is null; setupAds is reached only for a non-null Activity
     * while initialized is still false, and initialized is set only by initAds.
     */
    public void setActivity(Activity activity, boolean isFB) {
        this.activity = activity;
        if (this.activity != null) {
            if(!initialized) {
                setupAds(isFB);
            }
        }
    }
    private void setupAds(boolean isFB) {}
    /**
     * Sets initialized before creating anything. With isFB true only the video ad is built,
     * leaving share, interstitial and banner null so their show and ready methods become no-ops or
     * false.
     */
    public void initAds(boolean isFB) {
        Logger.log(tag, "初始化mobpub完成:");
        initialized = true;
        if (!isFB) {
            shareAd = new ShareAd(activity);
            shareAd.load();
            interstitialAd = new InterstitialAd2(activity);
            interstitialAd.load();
            bannerAd = new BannerAd();
        }
        videoAd = new VideoAd();
        videoAd.init();
    }

    public void showShareAd() {
        if (shareAd != null) {
            shareAd.show();
        }
    }

    public boolean isShareAdReady() {
        return shareAd != null && shareAd.isReady();
    }

    public void showInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.show();
        }
    }

    public boolean isInterstitialReady() {
        return interstitialAd != null && interstitialAd.isReady();
    }

    public boolean isVideoReady() {
        return videoAd != null && videoAd.isReady();
    }

    public boolean isVideoPlaying() {
        return videoAd != null && videoAd.isPlaying();
    }

    public void loadVideoAd() {
        if (videoAd != null) {
            videoAd.load();
        }
    }

    /**
     * Only attaches the listener to the video ad; nothing is played by this call.
     */
    public void showVideoAd(AdListener2 listener) {
        if (videoAd != null) {
            videoAd.setListener(listener);
        }
    }

    /**
     * Clears the listener set by showVideoAd.
     */
    public void playVideoAd() {
        if (videoAd != null) {
            videoAd.setListener(null);
        }
    }

    public void showBannerAd() {
        if (bannerAd != null) {
            bannerAd.load();
        }
    }
}
