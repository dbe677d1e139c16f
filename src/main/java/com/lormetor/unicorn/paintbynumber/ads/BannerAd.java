/*
 * Banner ad holder; its load method has an empty body.
 */
package com.lormetor.unicorn.paintbynumber.ads;

public class BannerAd {
    private boolean loaded;
    private String tag = "Mopub==banner";

    public void load() {}
}
