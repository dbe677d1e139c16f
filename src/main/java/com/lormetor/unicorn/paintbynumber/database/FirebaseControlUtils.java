/*
 * Keeps three remote-config integers in a private SharedPreferences file reached through the
 * application context: a reward check and two interstitial intervals. setFireBaseConfig writes all
 * three, each in its own apply. Until it has run, the getters return their defaults of 5, 10 and
 * 5.
 */
package com.lormetor.unicorn.paintbynumber.database;

import android.content.Context;
import android.content.SharedPreferences;

public class FirebaseControlUtils {
    private static String FIREBASE_CONFIG_FILE = "fireBase_config";
    private static String REWARD_CHECK = "reward_check";

    private static String ANDROID_INTERSTITIAL_INTERVAL = "android_interstitial_interval";
    private static String ANDROID_INTERSTITIAL_INTERVAL_100 = "android_interstitial_interval_100";

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(FIREBASE_CONFIG_FILE, Context.MODE_PRIVATE);
    }

    public static int getAndroidRewardCheck(Context context) {
        return getSharedPreferences(context).getInt(REWARD_CHECK, 5);
    }

    public static void setFireBaseConfig(Context context, int reward_check, int Android_interstitial_interval, int Android_interstitial_interval_100) {
        getSharedPreferences(context).edit()
                .putInt(REWARD_CHECK, reward_check)
                .apply();
        getSharedPreferences(context).edit()
                .putInt(ANDROID_INTERSTITIAL_INTERVAL, Android_interstitial_interval)
                .apply();
        getSharedPreferences(context).edit()
                .putInt(ANDROID_INTERSTITIAL_INTERVAL_100, Android_interstitial_interval_100)
                .apply();
    }

    /**
     * The defaults 10 here and 5 below match the interstitialIntervalTime and
     * an_InterstitialActiveInterval_100 defaults in PainByNumberInfoBean.
     */
    public static int getAndroidInterstitialActiveInterval(Context context) {
        return getSharedPreferences(context).getInt(ANDROID_INTERSTITIAL_INTERVAL, 10);
    }

    public static int getAndroidInterstitialActiveInterval_100(Context context) {
        return getSharedPreferences(context).getInt(ANDROID_INTERSTITIAL_INTERVAL_100, 5);
    }
}
