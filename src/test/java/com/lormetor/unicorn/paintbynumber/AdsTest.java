/*
 * Robolectric tests of the rewarded-video unlock and of the interstitial shown when the library
 * opens with the back extra. Both tests write the user's flags through DBDaoUtils before starting
 * MainActivity, then read the results back from the same database.
 */
package com.lormetor.unicorn.paintbynumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import com.google.android.gms.ads.AdListener;
import com.lormetor.unicorn.paintbynumber.activity.MainActivity;
import com.lormetor.unicorn.paintbynumber.activity.PathActivity;
import com.lormetor.unicorn.paintbynumber.activity.TitledFragmentAdapter;
import com.lormetor.unicorn.paintbynumber.common.SaleType;
import com.lormetor.unicorn.paintbynumber.database.DBDaoUtils;
import com.lormetor.unicorn.paintbynumber.database.FirebaseControlUtils;
import com.lormetor.unicorn.paintbynumber.database.ImgInfo;
import com.lormetor.unicorn.paintbynumber.database.PainByNumberInfoBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final DBDaoUtils db = new DBDaoUtils(app);
    /**
     * Counts interstitials that have closed; the listener set in the second test increments it.
     */
    private int interstitials = 0;

    @After
    public void dropDatabase() throws Exception {
        FreshDatabase.drop();
    }

    private void unlockVideoPicture() {
        // Each call starts a new MainActivity, so the second unlock in the first test goes through
        // a fresh screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.library_view_pager);
        RecyclerView grid = (RecyclerView) ((TitledFragmentAdapter) pager.getAdapter()).getItem(0).getView();
        View video = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            // The last card tagged with the video sale type wins; if the first tab has none, video
            // stays null and performClick fails.
            if (((ImgInfo) grid.getChildAt(i).getTag()).saleType == SaleType.SALE_VIDEO) {
                video = grid.getChildAt(i); // the ScaleCardView id_card
            }
        }
        video.performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The unlock popup hides the delete, share and cancel group that the My Works dialog
        // shows.
        assertEquals(View.GONE, popup.getContentView().findViewById(R.id.id_delete_share_cancel).getVisibility());
        popup.getContentView().findViewById(R.id.id_video_layout).performClick();

        assertFalse(popup.isShowing());
        Intent path = shadowOf(main).getNextStartedActivity();
        assertEquals(PathActivity.class.getName(), path.getComponent().getClassName());
        assertEquals("102", ((ImgInfo) path.getSerializableExtra("svg_path")).name);
        // With a default of false, a missing extra fails this check.
        assertTrue(path.getBooleanExtra("enter_with_reward", false));
        assertTrue(main.isFinishing());
    }

    @Test
    public void rewardedVideoUnlocksThePictureEveryTime() {
        PainByNumberInfoBean bought = db.getPain();
        bought.setIsPurchaseNoAd(true); // stored after the Application started
        db.updatePain(bought);
        unlockVideoPicture();
        PainByNumberInfoBean user = db.getPain();
        assertTrue(user.getIsPurchaseNoAd()); // the reward keeps it
        assertEquals(4, user.getEditHintCount()); // the Application heard the reward: one hint more
        assertEquals(300, user.getUserType());
        assertEquals(0, user.getNotWatchVideoCount());
        unlockVideoPicture(); // a new video was loaded when the first one closed
        assertEquals(5, db.getPain().getEditHintCount());
    }

    /**
     * Stores the three user fields before building MainActivity with the back extra, so they are
     * already in place when the screen starts.
     */
    private void openBack(boolean subscribed, boolean noAd, int type) {
        PainByNumberInfoBean user = db.getPain();
        user.setUserSubscription(subscribed);
        user.setIsPurchaseNoAd(noAd);
        user.setUserType(type);
        db.updatePain(user);
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra("show_back_interstitial_ad", true)).setup();
    }

    private void age(int seconds) { // the last interstitial was shown that much earlier
        PaintByNumberApplication app = PaintByNumberApplication.getInstance();
        // Timestamps are in milliseconds; the 1000L keeps the product a long.
        app.setTimestamp(app.getTimestamp() - seconds * 1000L);
    }

    @Test
    public void backInterstitialKeepsTheConfiguredIntervalAndSparesPayingUsers() {
        FirebaseControlUtils.setFireBaseConfig(app, 5, 60, 20);
        // Closing an ad counts it and loads another, so the next eligible opening has an ad to
        // show.
        PaintByNumberApplication.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitials++;
                PaintByNumberApplication.interstitialAd.loadAd(null);
            }
        });
        openBack(false, false, 300);
        assertEquals(1, interstitials);
        age(30);
        openBack(false, false, 300);
        // Thirty seconds after the last ad, a plain type-300 user gets none.
        assertEquals(1, interstitials);
        age(31);
        openBack(true, false, 300);
        openBack(false, true, 300);
        // After 61 seconds in all, neither a subscriber nor a no-ad buyer gets an ad.
        assertEquals(1, interstitials);
        openBack(false, false, 300);
        // After the same wait, a user with neither flag set gets the second ad.
        assertEquals(2, interstitials);
        age(25); // past the type-100 interval only
        openBack(false, false, 100);
        assertEquals(3, interstitials);
    }
}
