/*
 * Sets up process-wide state at startup: it loads or creates the single stored user record and
 * reconciles its user type with DEFAULT_USER_TYPE. It then builds one interstitial ad and one
 * rewarded video ad, both held in static fields. Screens call the static show methods, which rely
 * on onCreate having built the ads. Each ad is loaded again after it closes. Each reward raises
 * the stored hint count and then runs the one-shot rewardListener. getInstance returns the object
 * stored in onCreate, so it is null before onCreate runs.
 */
package com.lormetor.unicorn.paintbynumber;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.lormetor.unicorn.paintbynumber.database.DBDaoUtils;
import com.lormetor.unicorn.paintbynumber.database.PainByNumberInfoBean;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class PaintByNumberApplication extends Application implements RewardedVideoAdListener {

    private PainByNumberInfoBean userInfo;
    /**
     * Accepted values are 100, 200 and 300; validateDefaultUserType resets any other value to 300
     * at startup.
     */
    public static int DEFAULT_USER_TYPE = 300;
    /**
     * Only seeds notWatchCountFromNet on a newly created user record.
     */
    public static int DEFAULT_NOT_WATCH_COUNT = 5;
    private long timestamp;

    public static InterstitialAd interstitialAd;
    public static AdRequest adRequest;
    public static boolean adsEnabled = false;
    private static PaintByNumberApplication instance;

    private static RewardedVideoAd rewardedVideoAd;
    /**
     * Set by whoever plays the rewarded video for a reward of its own (LibraryFragment's unlock
     * popup); onRewarded runs it once, after the hint reward.
     */
    public static Runnable rewardListener;

    private DBDaoUtils dbDao;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first, so getInstance returns this object for the rest of startup.
        instance = this;
        prepareLaunch();
        // Must run before the record is created or reconciled below, because both of those steps
        // read DEFAULT_USER_TYPE.
        validateDefaultUserType();
        dbDao = new DBDaoUtils(this.getApplicationContext());
        userInfo = dbDao.getPain();
        // No stored record yet: create id 1 with the default type in both type fields and a
        // starting hint count of 3.
        if (userInfo == null) {
            userInfo = new PainByNumberInfoBean();
            userInfo.setId(1L);
            userInfo.setUserType(DEFAULT_USER_TYPE);
            userInfo.setUserTypeFromNet(DEFAULT_USER_TYPE);
            userInfo.setEditHintCount(3);
            userInfo.setNotWatchCountFromNet(DEFAULT_NOT_WATCH_COUNT);
            dbDao.updatePain(userInfo);
        } else {
            // Take over a changed default user type, unless the stored user type was changed locally
            if (DEFAULT_USER_TYPE != userInfo.getUserTypeFromNet()) {
                // E.g. stored 300/300 with the default now 200 becomes 200/200, but a stored user
                // type of 100 with a net type of 300 is left as it is.
                if (userInfo.getUserTypeFromNet() == userInfo.getUserType()) {
                    userInfo.setUserTypeFromNet(DEFAULT_USER_TYPE);
                    userInfo.setUserType(DEFAULT_USER_TYPE);
                }
            }
            // The record is written back on every start, even when nothing changed.
            dbDao.updatePain(userInfo);

        }
        runPostInit();

        adRequest = new AdRequest.Builder().build();
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.inter));
        interstitialAd.loadAd(adRequest);
        // The listener is attached after the first load; onAdClosed requests a fresh ad for the
        // next showInterstitialAd.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitialAd();
            }
        });

        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();

    }

    /**
     * interstitialAd is null until onCreate has run, so this must not be called before then.
     */
    public static void showInterstitialAd() {
        interstitialAd.show();
    }

    public static void showRewardedVideoAd() {
        rewardedVideoAd.show();
    }

    private void loadRewardedVideoAd() {
        rewardedVideoAd.loadAd(getResources().getString(R.string.reward),
                new AdRequest.Builder().build());
    }

    private void loadInterstitialAd() {
        // Each load builds its own request rather than reusing the static adRequest.
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    private void validateDefaultUserType() {
        int type = DEFAULT_USER_TYPE;
        if (type != 100
                && type != 200
                && type != 300) {
            DEFAULT_USER_TYPE = 300;
        }
    }

    private void runPostInit() {
        noopInit();
    }

    private void noopInit() {
    }

    public static PaintByNumberApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the extra dex files here, ahead of onCreate, so that classes stored in them can
        // be loaded during startup.
        MultiDex.install(this);
    }

    private void prepareLaunch() {
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }


    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // A played video is loaded again, so the next show() has one ready.
        loadRewardedVideoAd();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Each reward adds one hint, then persists the record, read afresh so that what the screens
        // stored since the start is kept.
        userInfo = dbDao.getPain();
        userInfo.setEditHintCount(userInfo.getEditHintCount() + 1);
        dbDao.updatePain(userInfo);
        // The runnable is cleared after it runs; if no reward is granted, it stays set until a
        // later reward.
        if (rewardListener != null) {
            rewardListener.run();
            rewardListener = null;
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }
}
