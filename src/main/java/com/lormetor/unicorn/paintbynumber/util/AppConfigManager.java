package com.lormetor.unicorn.paintbynumber.util;

import com.lormetor.unicorn.paintbynumber.PaintByNumberApplication;
import com.lormetor.unicorn.paintbynumber.database.FirebaseControlUtils;

/**
 * The remote-config values that FirebaseControlUtils keeps, as last read by refresh().
 */
public class AppConfigManager {
    private static AppConfigManager instance;
    private int interstitialInterval = 10;
    private int interstitialInterval100 = 5;

    public static synchronized AppConfigManager getInstance() {
        if (instance == null) {
            instance = new AppConfigManager();
        }
        return instance;
    }

    public void refresh() {
        PaintByNumberApplication app = PaintByNumberApplication.getInstance();
        interstitialInterval = FirebaseControlUtils.getAndroidInterstitialActiveInterval(app);
        interstitialInterval100 = FirebaseControlUtils.getAndroidInterstitialActiveInterval_100(app);
    }

    /**
     * Seconds between two interstitials.
     */
    public int getInterstitialInterval() {
        return interstitialInterval;
    }

    /**
     * Seconds between two interstitials for a user of type 100.
     */
    public int getInterstitialInterval100() {
        return interstitialInterval100;
    }
}
