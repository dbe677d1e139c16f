/*
 * Main screen of the paint-by-number app. It has a toolbar with a left drawer, and a ViewPager of
 * five LibraryFragment pages, one per category, linked to a TabLayout. The page last selected is
 * kept in paintInfo, which comes from BaseActivity2. currentFragment follows the visible page so
 * that back presses and refresh requests reach it. Ad visibility is chosen from the subscription,
 * the no-ad purchase and a numeric user type, both in initView and again in onNewIntent.
 * onNewIntent also reloads or refreshes content when the intent asks for a template change. On
 * each focus gain a rate-us popup is offered until the "rate" flag is saved.
 */
package com.lormetor.unicorn.paintbynumber.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormetor.unicorn.paintbynumber.PaintByNumberApplication;
import com.lormetor.unicorn.paintbynumber.R;
import com.lormetor.unicorn.paintbynumber.util.AppConfigManager;
import com.lormetor.unicorn.paintbynumber.util.DeviceUtils;
import com.lormetor.unicorn.paintbynumber.view.OrderPopup;
import com.lormetor.unicorn.paintbynumber.works.LibraryFragment;
import com.lormetor.unicorn.paintbynumber.works.MyWorksFragment;

import java.util.ArrayList;
import java.util.prefs.Preferences;

/**
 * The three tab callbacks are empty, so tab changes act only through the pager the tabs are set up
 * with.
 */
public class MainActivity extends BaseActivity2 implements TabLayout.OnTabSelectedListener, View.OnClickListener {

    private MyWorksFragment myWorksFragment;
    /**
     * Library page now shown. It is set in initViewPager and on each page selection, and it
     * receives the refresh, back and user-data calls.
     */
    private LibraryFragment currentFragment;
    /**
     * Looked up in initView, so onNewIntent relies on initView having run before it makes this
     * visible for user type 100.
     */
    private LinearLayout removeAdLayout;
    private OrderPopup orderPopup;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ArrayList<String> titles;
    private ArrayList<Fragment> tabFragments;
    private RelativeLayout bottomLayout;


    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private Toolbar toolbar;
    private TabLayout mainTabs;
    private CustomViewPager libraryViewPager;
    private TitledFragmentAdapter pagerAdapter;
    private ArrayList<Fragment> fragments;
    private ArrayList<String> categoryNames;
    Preferences preferences;
    /**
     * Private "Sharepreference" file holding the "rate" flag. It is assigned in onCreate, before
     * the first focus gain reads it.
     */
    SharedPreferences sharedPrefs;
    /**
     * After initViewPager this refers to the last page created, the one at position 4.
     */
    private LibraryFragment libraryFragment;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView imageView;

    /**
     * Rate popup currently or last shown. It is checked to avoid stacking popups and is dismissed
     * in onDestroy.
     */
    PopupWindow rateUsPopup;
    View drawerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout comes first, because super.onCreate runs initView, which looks up
        // removeAdLayout.
        setContentView(R.layout.activity_new_main);
        super.onCreate(savedInstanceState);
        // main_bottom_rl is routed to onClick, where no case matches its id.
        findViewById(R.id.main_bottom_rl).setOnClickListener(this);
        setFullScreen();
        drawerView = findViewById(R.id.activity_main_drawer);
        // initViewPager, run from here, reads paintInfo.getPosition(), so paintInfo has to be
        // available by this point.
        initViews();
        sharedPrefs = getSharedPreferences("Sharepreference", Context.MODE_PRIVATE);
        bindClickListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the popup keeps it from staying attached to the window being destroyed.
        if (rateUsPopup != null) {
            rateUsPopup.dismiss();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so the getIntent() checks below read its extras rather than those
        // of the launching intent.
        setIntent(intent);
        AppConfigManager.getInstance().refresh();
        if (getIntent() != null) {
            // A template change refreshes content in one of three ways. Subscribers get their user
            // data and subscription rechecked. Otherwise, change_template_type true rebuilds
            // through initView and false refreshes the current library page. The works list, when
            // set, refreshes in each case.
            if (getIntent().getBooleanExtra("intent_change_template", false)) {
                if (paintInfo != null && paintInfo.isUserSubscription()) {
                    refreshForSubscriber();
                } else {
                    if (getIntent().getBooleanExtra("change_template_type", false)) {
                        reloadContent();
                    } else {
                        refreshLibrary();
                    }
                }
                if (myWorksFragment != null) {
                    myWorksFragment.refreshAdapter();
                }
            }
        }
        // Repeats the ad choice made in initView, with one difference: here a user who has the
        // no-ad purchase but no subscription still goes through the user-type switch.
        if (paintInfo != null) {
            if (paintInfo.isUserSubscription()) {
                setAdVisible(false);
            } else {
                // Type 100 reveals removeAdLayout unless the no-ad purchase was made. Types 400 and
                // 600 make no call.
                int userType = paintInfo.getUserType();
                switch (userType) {
                    case 100:
                        if (!paintInfo.getIsPurchaseNoAd()) {
                            removeAdLayout.setVisibility(View.VISIBLE);
                        }
                        setAdVisible(false);
                        break;
                    case 200:
                        setAdVisible(true);
                        break;
                    case 300:
                        setAdVisible(true);
                        break;
                    case 400:
                        break;
                    case 500:
                        setAdVisible(true);
                        break;
                    case 600:
                        break;
                    case 700:
                        setAdVisible(false);
                        break;
                    default:
                        setAdVisible(true);
                        break;
                }
            }
        }
        if (getIntent() != null) {
            // The back interstitial shows only for users with neither a subscription nor the no-ad
            // purchase.
            if (getIntent().getBooleanExtra("show_back_interstitial_ad", false)) {
                if (paintInfo != null && !paintInfo.isUserSubscription() && !paintInfo.getIsPurchaseNoAd()) {
                    DeviceUtils.showBackInterstitial(this, paintInfo, true);
                }
            }
        }
    }

    /**
     * Used for subscribers when a template change arrives: the visible page reloads user data and
     * the works list rechecks the subscription.
     */
    private void refreshForSubscriber() {
        if (currentFragment != null) {
            currentFragment.refreshUserData();
        }
        if (myWorksFragment != null) {
            myWorksFragment.checkSubscription();
        }
    }

    /**
     * Rebuilds through initView, which redoes the remove-ad lookup, the ad choice and the
     * interstitial check. The pager itself is not recreated.
     */
    private void reloadContent() {
        initView();
    }

    @Override
    protected void initView() {
        removeAdLayout = findViewById(R.id.id_remove_ad);
        AppConfigManager.getInstance().refresh();
        tabFragments = new ArrayList<>();
        titles = new ArrayList<>();
        titles.add("");
        titles.add("");
        if (paintInfo != null) {
            // Only users with neither a subscription nor the no-ad purchase reach the user-type
            // switch. Everyone else gets setAdVisible(false). With paintInfo null, no ad call is
            // made.
            if (!paintInfo.isUserSubscription() && !paintInfo.getIsPurchaseNoAd()) {
                int userType = paintInfo.getUserType();
                switch (userType) {
                    case 100:
                        if (!paintInfo.getIsPurchaseNoAd()) {
                            removeAdLayout.setVisibility(View.VISIBLE);
                        }
                        setAdVisible(false);
                        break;
                    case 200:
                        setAdVisible(true);
                        break;
                    case 300:
                        setAdVisible(true);
                        break;
                    case 400:
                        break;
                    case 500:
                        setAdVisible(true);
                        break;
                    case 600:
                        break;
                    case 700:
                        setAdVisible(false);
                        break;
                    default:
                        setAdVisible(true);
                        break;
                }
            } else {
                setAdVisible(false);
            }
        }
        // Runs on every initView, so each reloadContent also checks the interstitial extra of the
        // current intent.
        if (getIntent() != null) {
            if (getIntent().getBooleanExtra("show_back_interstitial_ad", false)) {
                if (paintInfo != null && !paintInfo.isUserSubscription() && !paintInfo.getIsPurchaseNoAd()) {
                    DeviceUtils.showBackInterstitial(this, paintInfo, true);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Starts true so that a back press consumed by the order popup or by a fragment is
        // reported as handled.
        boolean canGoBack = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (orderPopup != null && orderPopup.isShowing()) {
                orderPopup.dismiss();
                downgradeUserType();
            } else if ((currentFragment == null || !currentFragment.dismissPopupIfShowing()) && (myWorksFragment == null || !myWorksFragment.handleBackPress())) {
                finish();
                // finish() is requested first, then the result of the default key handling is
                // returned.
                canGoBack = super.onKeyDown(keyCode, event);
            }
        } else {
            canGoBack = super.onKeyDown(keyCode, event);
        }
        return canGoBack;
    }

    /**
     * Closing the order popup with back moves a type-300 user to type 200, stores the change
     * through dbUtils, and has the visible page reload user info. Other types are left unchanged.
     */
    private void downgradeUserType() {
        if (paintInfo != null && paintInfo.getUserType() == 300) {
            paintInfo.setUserType(200);
            if (dbUtils != null) {
                dbUtils.updatePain(paintInfo);
            }
            if (currentFragment != null) {
                currentFragment.reloadUserInfo();
            }
        }
    }

    private void setAdVisible(boolean visible) {
    }

    private void bindClickListeners() {
        findViewById(R.id.artwork_ll).setOnClickListener(this);
        findViewById(R.id.content_ll).setOnClickListener(this);
    }

    public void refreshLibrary() {
        if (currentFragment != null) {
            currentFragment.refresh();
        }
    }

    private void initViews() {
        toolbar = findViewById(R.id.main_toolbar);
        drawerLayout = findViewById(R.id.activity_main_drawer);
        navigationView = findViewById(R.id.menu_nav);
        libraryViewPager = findViewById(R.id.library_view_pager);
        // The adapter must be attached before setupWithViewPager, which builds the tabs from the
        // pager's adapter.
        initViewPager();
        mainTabs = findViewById(R.id.main_tabs);
        mainTabs.setOnTabSelectedListener(this);
        mainTabs.setupWithViewPager(libraryViewPager);
        setupDrawer(drawerLayout, navigationView);
        initToolbar();
    }

    private void initViewPager() {
        // Five pages, one per category name. Each LibraryFragment gets its name under "Category"
        // and its index under "position", so fragments.get(i) and categoryNames.get(i) share an
        // index.
        fragments = new ArrayList<>();
        categoryNames = new ArrayList<>();
        categoryNames.add(getString(R.string.type_0));
        categoryNames.add(getString(R.string.category_1));
        categoryNames.add(getString(R.string.category_2));
        categoryNames.add(getString(R.string.category_3));
        categoryNames.add(getString(R.string.category_4));
        for (int i = 0; i < categoryNames.size(); i++) {
            Bundle categoryBundle = new Bundle();
            categoryBundle.putString("Category", categoryNames.get(i));
            categoryBundle.putInt("position", i);
            libraryFragment = new LibraryFragment();
            libraryFragment.setArguments(categoryBundle);
            fragments.add(libraryFragment);
        }
        pagerAdapter = new TitledFragmentAdapter(getSupportFragmentManager(), fragments, categoryNames);
        libraryViewPager.setAdapter(pagerAdapter);
        // Restores the page last selected; PageChangeListener writes every new selection back.
        // paintInfo must be non-null here.
        libraryViewPager.setCurrentItem(paintInfo.getPosition());
        // Read back from the pager rather than from the saved value, because ViewPager clamps
        // setCurrentItem to the valid page range.
        currentFragment = (LibraryFragment) fragments.get(libraryViewPager.getCurrentItem());
        // Added after setCurrentItem, so restoring the saved page does not go through
        // onPageSelected.
        libraryViewPager.addOnPageChangeListener(new PageChangeListener());
    }

    private void initToolbar() {
        toolbar.setNavigationIcon(R.drawable.new_menu);
        toolbar.setNavigationOnClickListener(new NavigationClickListener());
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Only artwork_ll is handled: it opens FavoriteActivity with a fade and finishes this
        // screen. content_ll and main_bottom_rl match no case and do nothing.
        switch (v.getId()) {
            case R.id.artwork_ll:
                intent = new Intent(this, FavoriteActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                break;
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }


    /**
     * Cannot be cancelled by tapping outside or by back. RATE saves "rate" as true, which also
     * stops the focus-driven popup, and then opens the store page.
     */
    public void showRateDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("RATE APP");
        builder.setMessage(R.string.dialog_please_rate);
        builder.setCancelable(false);
        builder.setPositiveButton("RATE", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putBoolean("rate", true);
                editor.commit();
                String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Full-screen popup placed at (0,0) over drawerView, with clipping off so it is not confined
     * to the screen bounds.
     */
    private void showRatePopup() {
        // One rate popup at a time: a focus gain while it shows adds none.
        if (rateUsPopup != null && rateUsPopup.isShowing()) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.layout_popup_rateus, null);
        rateUsPopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rateUsPopup.setClippingEnabled(false);
        rateUsPopup.setAnimationStyle(R.style.anim_popupWindow);
        layout.findViewById(R.id.rate_us_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
                // Rating sets the flag so later focus gains skip the popup. Closing it with the
                // dismiss icon does not set the flag, so the popup returns on the next focus gain.
                rateUsPopup.dismiss();
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putBoolean("rate", true);
                editor.commit();
            }
        });
        layout.findViewById(R.id.rate_us_dismiss_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateUsPopup.dismiss();
            }
        });
        ImageView rateStar = layout.findViewById(R.id.imageView2);
        // The star's drawable must be an AnimationDrawable. A failed cast here ends before
        // showAtLocation and is caught in onWindowFocusChanged.
        AnimationDrawable starAnimation = (AnimationDrawable) rateStar.getDrawable();
        starAnimation.start();
        rateUsPopup.showAtLocation(drawerView, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Runs on every focus gain, so the rate popup returns each time the window regains focus
     * without it. It stops only once "rate" is true, and appears only while ads are enabled.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (!sharedPrefs.getBoolean("rate", false)) {
                if (PaintByNumberApplication.adsEnabled) {
                    // Any exception while building or showing the popup is only logged, so focus
                    // handling goes on.
                    try {
                        showRatePopup();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    class NavigationClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The toolbar's menu icon opens the drawer from the left edge.
            drawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Saving the position lets initViewPager restore this page later. currentFragment
            // follows so that back and refresh calls reach the visible page.
            paintInfo.setPosition(position);
            currentFragment = (LibraryFragment) fragments.get(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
