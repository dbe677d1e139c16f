/*
 * Robolectric tests of the library screen. They cover tab contents and badges, how the selected
 * tab is kept across pauses and restarts, the drawer and bottom bar links, and what tapping free,
 * video and premium cards does for different user types. showTab gives each test the laid-out grid
 * of one tab, and cardOf picks a card in it by the sale type on its ImgInfo tag. Each test starts
 * from a fresh database, which is dropped after it.
 */
package com.lormetor.unicorn.paintbynumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.lormetor.unicorn.paintbynumber.activity.FavoriteActivity;
import com.lormetor.unicorn.paintbynumber.activity.MainActivity;
import com.lormetor.unicorn.paintbynumber.activity.PathActivity;
import com.lormetor.unicorn.paintbynumber.activity.TitledFragmentAdapter;
import com.lormetor.unicorn.paintbynumber.common.SaleType;
import com.lormetor.unicorn.paintbynumber.database.DBDaoUtils;
import com.lormetor.unicorn.paintbynumber.database.ImgInfo;
import com.lormetor.unicorn.paintbynumber.database.PainByNumberInfoBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @After
    public void dropDatabase() throws Exception {
        FreshDatabase.drop();
    }

    private final DBDaoUtils db = new DBDaoUtils(RuntimeEnvironment.getApplication());

    private RecyclerView showTab(MainActivity main, int tab) {
        ViewPager pager = main.findViewById(R.id.library_view_pager);
        pager.setCurrentItem(tab);
        // Running the queued main-thread work lets the pager create the selected page's fragment
        // and view before its grid is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = (RecyclerView) ((TitledFragmentAdapter) pager.getAdapter()).getItem(tab).getView();
        // RecyclerView creates child views only during a layout pass, so the grid is measured and
        // laid out at 1080x1920 by hand.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    /**
     * Returns the first card whose tag has that sale type, and fails the test with the type when
     * no card has it.
     */
    private View cardOf(RecyclerView grid, int saleType) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((ImgInfo) grid.getChildAt(i).getTag()).saleType == saleType) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no picture of sale type " + saleType);
    }

    @Test
    public void libraryTabsShowPicturesWithBadgesAndRememberTheTab() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        TabLayout tabs = main.findViewById(R.id.main_tabs);
        assertEquals(5, tabs.getTabCount());
        int[] expected = {3, 2, 3, 3, 2};
        for (int tab = 0; tab < 5; tab++) {
            RecyclerView grid = showTab(main, tab);
            assertEquals(expected[tab], grid.getAdapter().getItemCount());
            // Equal counts mean every picture in each tab fits on the 1080x1920 grid at once.
            assertEquals(expected[tab], grid.getChildCount());
        }
        RecyclerView grid = showTab(main, 0);
        // The badge view is hidden only for the free picture.
        assertEquals(View.GONE, cardOf(grid, SaleType.SALE_FREE).findViewById(R.id.id_is_free).getVisibility());
        assertEquals(View.VISIBLE, cardOf(grid, SaleType.SALE_VIDEO).findViewById(R.id.id_is_free).getVisibility());
        assertEquals(View.VISIBLE, cardOf(grid, SaleType.SALE_PREMIUM).findViewById(R.id.id_is_free).getVisibility());
        File thumbnail = new File(main.getFilesDir(), "101");
        // The thumbnail of picture 101 is written in the background, so this waits up to 100 x 50
        // ms, five seconds in all, for the file.
        for (int i = 0; i < 100 && !thumbnail.exists(); i++) {
            Thread.sleep(50);
        }
        // A non-empty file shows the thumbnail was actually written.
        assertTrue(thumbnail.length() > 0);

        showTab(main, 3);
        controller.pause();
        // Pausing stores the index of the selected tab.
        assertEquals(3, db.getPain().getPosition());
        PainByNumberInfoBean user = db.getPain();
        user.setEditHintCount(7); // stored while the screen is paused
        db.updatePain(user);
        // The pause after resume must not overwrite the value written while paused with one read
        // earlier.
        controller.resume().pause();
        assertEquals(7, db.getPain().getEditHintCount());
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A new MainActivity opens on the stored tab.
        assertEquals(3, ((ViewPager) again.findViewById(R.id.library_view_pager)).getCurrentItem());
    }

    @Test
    public void drawerAndBottomBarNavigate() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = main.findViewById(R.id.activity_main_drawer);
        Toolbar toolbar = main.findViewById(R.id.main_toolbar);
        // A one-element array lets the anonymous listener record the latest drawer state.
        final int[] drawerState = {DrawerLayout.STATE_IDLE};
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                drawerState[0] = newState;
            }
        });
        // Clicks every ImageButton in the toolbar, and the toolbar's navigation button is one of
        // them.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // the drawer starts sliding open (the slide itself only runs while the screen draws)
        assertEquals(DrawerLayout.STATE_SETTLING, drawerState[0]);
        NavigationView nav = main.findViewById(R.id.menu_nav);
        // performIdentifierAction runs the menu item as if it had been chosen in the drawer.
        nav.getMenu().performIdentifierAction(R.id.nav_rate_us, 0);
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate us opens the app's store page with ACTION_VIEW.
        assertEquals("https://play.google.com/store/apps/details?id=com.lormetor.unicorn.paintbynumber", rate.getDataString());

        main.findViewById(R.id.artwork_ll).performClick();
        Intent works = shadowOf(main).getNextStartedActivity();
        assertEquals(FavoriteActivity.class.getName(), works.getComponent().getClassName());
        // Opening My Works finishes the library screen, so going back has to start MainActivity
        // again.
        assertTrue(main.isFinishing());

        // Built from the intent the library sent, the way the app itself would start it.
        FavoriteActivity favorite = Robolectric.buildActivity(FavoriteActivity.class, works).setup().get();
        favorite.findViewById(R.id.content_ll).performClick();
        // In My Works the content_ll button leads back to the library.
        assertEquals(MainActivity.class.getName(), shadowOf(favorite).getNextStartedActivity().getComponent().getClassName());
        FavoriteActivity back = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        // A back press in My Works also starts the library and finishes itself, rather than only
        // closing.
        back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), shadowOf(back).getNextStartedActivity().getComponent().getClassName());
        assertTrue(back.isFinishing());
    }

    @Test
    public void freePictureOpensAndLockedOneShowsThePopup() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = showTab(main, 0);
        cardOf(grid, SaleType.SALE_VIDEO).performClick();
        // A locked picture starts nothing and only shows its popup.
        assertNull(shadowOf(main).getNextStartedActivity());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(popup.isShowing()); // back closes the popup and stays
        assertFalse(main.isFinishing());

        cardOf(grid, SaleType.SALE_FREE).performClick();
        Intent path = shadowOf(main).getNextStartedActivity();
        assertEquals(PathActivity.class.getName(), path.getComponent().getClassName());
        assertEquals("101", ((ImgInfo) path.getSerializableExtra("svg_path")).name);
        // With a default of true, a missing extra fails this check, so the free picture has to
        // send false.
        assertFalse(path.getBooleanExtra("enter_with_reward", true));
        assertTrue(main.isFinishing());
    }

    @Test
    public void dismissalsWithoutWatchingTurnAType200UserInto100() {
        PainByNumberInfoBean user = db.getPain();
        user.setUserType(200);
        db.updatePain(user);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = showTab(main, 0);
        // a video picture is free for a type-200 user; the premium one asks
        cardOf(grid, SaleType.SALE_VIDEO).performClick();
        assertEquals(PathActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Each dismissal of the premium popup adds one to the unwatched count, and the fifth turns
        // the user from type 200 into type 100.
        for (int i = 1; i <= 5; i++) {
            cardOf(grid, SaleType.SALE_PREMIUM).performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            popup.getContentView().findViewById(R.id.id_pop_dismiss).performClick();
            assertEquals(i, db.getPain().getNotWatchVideoCount());
            assertEquals(i < 5 ? 200 : 100, db.getPain().getUserType());
        }
    }
}
