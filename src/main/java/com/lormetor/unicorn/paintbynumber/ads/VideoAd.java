/*
 * Keeps a video ad's listener and reports its loaded and playing flags through isReady and
 * isPlaying, while init and load have empty bodies.
 */
package com.lormetor.unicorn.paintbynumber.ads;

/**
 * Created by AdManager in initAds whatever isFB is.
 */
public class VideoAd {
    private boolean loaded;
    private boolean playing;
    private String tag = "Mopub==video";
    private AdListener2 listener;

    void init() {}

    void load() {}

    public boolean isReady() {
        return loaded;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setListener(AdListener2 listener) {
        this.listener = listener;
    }
}
