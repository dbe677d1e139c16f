/*
 * Screen measurement helpers, plus interstitial pacing whose state is the Application's timestamp,
 * shared by every caller.
 */
package com.lormetor.unicorn.paintbynumber.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import com.lormetor.unicorn.paintbynumber.PaintByNumberApplication;
import com.lormetor.unicorn.paintbynumber.database.PainByNumberInfoBean;

public class DeviceUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 3 dp at density
        // 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isTablet(Context context) {
        // The mask keeps only the size bits, and the large and xlarge constants both compare at or
        // above LARGE.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Shows the Application's interstitial when the configured interval (the type-100 one for a
     * user of type 100) has passed since the last one, and stamps the time it was shown.
     */
    public static void showBackInterstitial(Activity activity, PainByNumberInfoBean userInfo, boolean isBack) {
        PaintByNumberApplication app = PaintByNumberApplication.getInstance();
        AppConfigManager config = AppConfigManager.getInstance();
        // A null userInfo falls back to the general interval.
        int seconds = userInfo != null && userInfo.getUserType() == 100
                ? config.getInterstitialInterval100() : config.getInterstitialInterval();
        long now = System.currentTimeMillis();
        // A zero timestamp means nothing has been shown yet, so that call shows the ad. With a 10
        // second interval, a call 9.5 s after the last one is skipped. The 1000L keeps the product
        // in long arithmetic.
        if (app.getTimestamp() == 0 || now - app.getTimestamp() >= seconds * 1000L) {
            app.setTimestamp(now);
            PaintByNumberApplication.showInterstitialAd();
        }
    }
}
