/*
 * Tests TemplateActivity, a screen with a two-tab pager, a library fragment and a works fragment,
 * and with purchase buttons served through StoreClient. `start` writes the user type and the no-ad
 * and subscription flags to the stored user and then builds the activity, so each test sets its
 * own starting state. The tests cover the tabs and which purchase button shows for each type; a
 * start with nothing owned, which clears stored flags and sets type 300; unpaid orders, whose
 * closing sets type 200; approved purchases being stored; and back closing open popups before it
 * finishes the screen.
 */
package com.lormetor.unicorn.paintbynumber.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lormetor.unicorn.paintbynumber.FreshDatabase;
import com.lormetor.unicorn.paintbynumber.R;
import com.lormetor.unicorn.paintbynumber.billing.BillingProducts;
import com.lormetor.unicorn.paintbynumber.database.DBDaoUtils;
import com.lormetor.unicorn.paintbynumber.database.PainByNumberInfoBean;
import com.lormetor.unicorn.paintbynumber.works.LibraryFragment;
import com.lormetor.unicorn.paintbynumber.works.MyWorksFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import billing.store.StoreClient;

@RunWith(RobolectricTestRunner.class)
public class TemplateActivityTest {

    @After
    public void dropDatabase() throws Exception {
        FreshDatabase.drop();
    }

    private final DBDaoUtils db = new DBDaoUtils(RuntimeEnvironment.getApplication());

    /**
     * Each call builds a new activity on the same stored user, so within a test later calls see
     * what earlier screens wrote.
     */
    private TemplateActivity start(int type, boolean noAd, boolean subscribed) {
        PainByNumberInfoBean user = db.getPain();
        user.setUserType(type);
        user.setIsPurchaseNoAd(noAd);
        user.setUserSubscription(subscribed);
        db.updatePain(user);
        TemplateActivity activity = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static int shown(TemplateActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private static PopupWindow popup() {
        // Runs posted work first, so that a popup shown by it is registered; the latest popup of
        // the whole application is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void back(TemplateActivity a) {
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void opensTwoTabsAndOrderViewsFollowUserType() {
        TemplateActivity a = start(300, false, false);
        TabLayout tabs = a.findViewById(R.id.main_tabs);
        assertEquals(2, tabs.getTabCount());
        assertTrue(tabs.getTabAt(0).getCustomView().findViewById(R.id.tab_title_tv).isSelected());
        assertFalse(tabs.getTabAt(1).getCustomView().findViewById(R.id.tab_title_tv).isSelected());
        ViewPager pager = a.findViewById(R.id.library_view_pager);
        assertEquals(0, pager.getCurrentItem());
        LibraryFragment library = (LibraryFragment) a.getSupportFragmentManager().getFragments().get(0);
        RecyclerView pictures = library.getView().findViewById(R.id.list_view);
        // The library fragment's grid lists 3 pictures.
        assertEquals(3, pictures.getAdapter().getItemCount());
        assertTrue(a.getSupportFragmentManager().getFragments().get(1) instanceof MyWorksFragment);
        // Type 300 shows the order button and hides remove-ad; type 100, below, shows the reverse.
        assertEquals(View.VISIBLE, shown(a, R.id.id_order));
        assertEquals(View.GONE, shown(a, R.id.id_remove_ad));

        a = start(100, false, false);
        assertEquals(View.GONE, shown(a, R.id.id_order));
        assertEquals(View.VISIBLE, shown(a, R.id.id_remove_ad));
    }

    @Test
    public void nothingOwnedClearsStoredPurchasesAndCapsType() {
        // Both flags are set and type 700 is stored, but StoreClient has no approved purchase, so
        // on starting, the flags are cleared and the type is set to 300.
        start(700, true, true);
        PainByNumberInfoBean user = db.getPain();
        assertFalse(user.getIsPurchaseNoAd());
        assertFalse(user.isUserSubscription());
        assertEquals(300, user.getUserType());
    }

    @Test
    public void unpaidOrderGrantsNothingAndClosingDowngrades() {
        // Pass 0 closes the order popup with its id_order_x button, and pass 1 closes it with the
        // back key; both must leave the screen running and store type 200.
        for (int byBack = 0; byBack < 2; byBack++) {
            TemplateActivity a = start(300, false, false);
            a.findViewById(R.id.id_order).performClick();
            PopupWindow order = popup();
            assertTrue(order.isShowing());
            // Order and restore without an approved purchase keep the popup open and grant no
            // subscription.
            order.getContentView().findViewById(R.id.id_order_btn).performClick();
            order.getContentView().findViewById(R.id.id_order_restore).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(order.isShowing());
            assertFalse(db.getPain().isUserSubscription());
            if (byBack == 1) {
                back(a);
            } else {
                order.getContentView().findViewById(R.id.id_order_x).performClick();
            }
            assertFalse(order.isShowing());
            assertFalse(a.isFinishing());
            assertEquals(200, db.getPain().getUserType());
        }
    }

    @Test
    public void paidPurchasesAreStored() {
        TemplateActivity a = start(100, false, false);
        // The approval covers the next purchase of the no-ads product, which the remove-ad click
        // then makes.
        StoreClient.approveNextPurchase(BillingProducts.NO_ADS_SKU);
        a.findViewById(R.id.id_remove_ad).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(db.getPain().getIsPurchaseNoAd());
        // Type 100 with the no-ad purchase now hides both purchase buttons.
        assertEquals(View.GONE, shown(a, R.id.id_order));
        assertEquals(View.GONE, shown(a, R.id.id_remove_ad));

        a = start(300, false, false);
        a.findViewById(R.id.id_order).performClick();
        PopupWindow order = popup();
        StoreClient.approveNextPurchase(BillingProducts.WEEKLY_SKU);
        order.getContentView().findViewById(R.id.id_order_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(order.isShowing());
        assertTrue(db.getPain().isUserSubscription());
        // The subscription raises the stored hint count from the seeded 3 to 10.
        assertEquals(10, db.getPain().getEditHintCount());
    }

    @Test
    public void backClosesFragmentPopupsFirst() {
        TemplateActivity a = start(300, false, false);
        LibraryFragment library = (LibraryFragment) a.getSupportFragmentManager().getFragments().get(0);
        RecyclerView pictures = library.getView().findViewById(R.id.list_view);
        // The card at position 1 must be laid out, and clicking it shows an unlock popup.
        pictures.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.id_card).performClick();
        PopupWindow unlock = popup();
        assertTrue(unlock.isShowing());
        back(a);
        assertFalse(unlock.isShowing());

        MyWorksFragment works = (MyWorksFragment) a.getSupportFragmentManager().getFragments().get(1);
        works.getView().findViewById(R.id.id_setting).performClick();
        PopupWindow settings = popup();
        assertTrue(settings.isShowing());
        back(a);
        assertFalse(settings.isShowing());
        assertFalse(a.isFinishing());
        // Both popups are closed, so the third back finishes the screen.
        back(a);
        assertTrue(a.isFinishing());
    }
}
