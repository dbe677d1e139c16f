/*
 * Hosts a two-tab pager holding a library page and a my-works page, and uses paintInfo's
 * subscription flag, no-ads purchase and user type to decide whether the order views and the
 * remove-ad button are shown. A StoreClient reports connection, purchase and owned-product results
 * as numeric messages to a main-looper handler. Case 4 applies whichever product pendingSku names,
 * and case 18 takes entitlements away when nothing is owned. initData and onNewIntent each rebuild
 * the handler before initPayment, because initPayment posts to it at once, and both rerun the
 * visibility rules. initData uses views found in initEvents, so initEvents must run first.
 */
package com.lormetor.unicorn.paintbynumber.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormetor.unicorn.paintbynumber.R;
import com.lormetor.unicorn.paintbynumber.adapter.TemplateFragmentAdapter;
import com.lormetor.unicorn.paintbynumber.billing.BillingProducts;
import com.lormetor.unicorn.paintbynumber.util.AppConfigManager;
import com.lormetor.unicorn.paintbynumber.util.DeviceUtils;
import com.lormetor.unicorn.paintbynumber.util.Logger;
import com.lormetor.unicorn.paintbynumber.view.OrderPopup;
import com.lormetor.unicorn.paintbynumber.works.LibraryFragment;
import com.lormetor.unicorn.paintbynumber.works.MyWorksFragment;

import java.util.ArrayList;
import java.util.List;

import billing.store.StoreClient;

public class TemplateActivity extends BaseActivity {
    private RelativeLayout templateLayout;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Filled by setupPager in tab order: the library page first, then my works.
     */
    private ArrayList<Fragment> fragments;
    /**
     * Holds one title per tab, and setupTabs reads titles.get(i) for every tab, so there must be
     * at least as many entries as tabs.
     */
    private ArrayList<String> titles;

    private ImageView orderBgImage;
    private TextView orderText;
    private TextView adPayText;
    private LinearLayout removeAdLayout;

    private MyWorksFragment myWorksFragment;
    private LibraryFragment libraryFragment;

    private OrderPopup subscribePopup;

    private boolean googlePayReady;
    /**
     * Names the product that handler case 4 applies. buy sets it before each purchase and onOwned
     * sets it for each owned product; case 4 does nothing while it is null or empty.
     */
    private String pendingSku;
    private StoreClient storeClient;

    /**
     * Connects to the store (created once, so its purchases survive a new intent) and turns its
     * answers into handler codes: 1 connecting, 2 ready or 3 failed, 4 paid, 5 failed or 7
     * cancelled, and on a query 4 for each owned product or 18 when none is owned.
     */
    private void initPayment() {
        // After the first call, later calls, such as those from onNewIntent or reloadTemplate,
        // reuse the same client and only reconnect it.
        if (storeClient == null) {
            storeClient = new StoreClient(new StoreClient.Listener() {
                @Override
                public void onConnected(int result) {
                    handler.sendEmptyMessage(result == StoreClient.OK ? 2 : 3);
                }

                @Override
                public void onBought(String sku, int result) {
                    // Any result other than OK or CANCELLED, for example an error code, becomes 5.
                    handler.sendEmptyMessage(result == StoreClient.OK ? 4 : result == StoreClient.CANCELLED ? 7 : 5);
                }

                @Override
                public void onOwned(List<String> skus) {
                    for (String sku : skus) {
                        pendingSku = sku;
                        // Calling handleMessage directly runs case 4 inside this call while
                        // pendingSku still holds this sku. A posted message would run later, after
                        // the loop had overwritten pendingSku with the last sku.
                        handler.handleMessage(handler.obtainMessage(4));
                    }
                    if (skus.isEmpty()) {
                        // Code 18 is sent only when the owned list is empty, and it resets the
                        // no-ads flag, the subscription and high user types.
                        handler.sendEmptyMessage(18);
                    }
                }
            });
        }
        // This needs a handler to exist, which is why callers run initHandler first.
        handler.sendEmptyMessage(1);
        storeClient.connect();
    }

    private void onPayInitialized() {
        // The answer arrives in onOwned. This runs after a successful connect (case 2) and from
        // the popup's restore action.
        storeClient.queryOwned();
    }

    private void buy(String sku) {
        // This is set before calling the store so that the code 4 produced by onBought is applied
        // to this product.
        pendingSku = sku;
        storeClient.buy(sku);
    }

    @Override
    public void initData() {
        AppConfigManager.getInstance().refresh();
        fragments = new ArrayList<>();
        titles = new ArrayList<>();
        // Two empty titles give the pager two tabs with blank text.
        titles.add("");
        titles.add("");
        // The adapter must exist before setupWithViewPager, which creates the tabs from the
        // adapter's pages, and setupTabs must come after so that it can style those tabs.
        setupPager();
        tabLayout.setupWithViewPager(viewPager);
        setupTabs(tabLayout);
        // 支付相关
        initHandler();
        initPayment();
        // A subscribed user or a no-ads purchaser hides the order views. Otherwise the user type
        // decides: 100 shows the remove-ad button and hides the order views, 700 hides them, and
        // 200, 300, 500 and any other type show them.
        if (paintInfo != null) {
            if (!paintInfo.isUserSubscription() && !paintInfo.getIsPurchaseNoAd()) {
                int userType = paintInfo.getUserType();
                if (userType == 100) {
                    if (!paintInfo.getIsPurchaseNoAd()) {
                        removeAdLayout.setVisibility(View.VISIBLE);
                    }
                    updateAdVisibility(false);
                } else if (userType == 200) {
                    updateAdVisibility(true);
                } else if (userType == 300) {
                    updateAdVisibility(true);
                } else if (userType == 500) {
                    updateAdVisibility(true);
                } else if (userType == 700) {
                    updateAdVisibility(false);
                } else if (userType != 400 && userType != 600) {
                    // user types 400 and 600 leave the order views unchanged
                    updateAdVisibility(true);
                }
            } else {
                updateAdVisibility(false);
            }
        }

        Intent intent = getIntent();
        if (intent != null) {
            boolean showBackInterstitialAd = intent.getBooleanExtra("show_back_interstitial_ad", false);
            // The interstitial is shown only when the intent asks for it and the user has neither
            // a subscription nor a no-ads purchase.
            if (showBackInterstitialAd && paintInfo != null && !paintInfo.isUserSubscription() && !paintInfo.getIsPurchaseNoAd()) {
                DeviceUtils.showBackInterstitial(this, paintInfo, true);
            }
        }
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_template);
    }

    @Override
    public void initEvents() {
        templateLayout = findViewById(R.id.template_rl);
        viewPager = findViewById(R.id.library_view_pager);
        tabLayout = findViewById(R.id.main_tabs);
        orderBgImage = findViewById(R.id.id_order_in_bg);
        orderText = findViewById(R.id.id_order);
        adPayText = findViewById(R.id.id_ad_pay);
        // initData later changes this layout's visibility, so this lookup must happen before
        // initData.
        removeAdLayout = findViewById(R.id.id_remove_ad);
        removeAdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRemoveAdClick(v);
            }
        });
        orderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOrderClick(v);
            }
        });
    }

    private void onRemoveAdClick(View view) {
        // Only user type 100 can start the no-ads purchase, and that is also the only type whose
        // branch shows this layout.
        if (paintInfo != null && paintInfo.getUserType() == 100) {
            buy(BillingProducts.NO_ADS_SKU);
        }
    }

    private void onOrderClick(View view) {
        showSubscribePopup();
    }

    public void setupTabs(TabLayout tabLayout) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab == null) continue;
            View customView = tab.getCustomView();
            // A custom view left over from an earlier setup is detached from its parent before a
            // fresh tablayout_tab view is inflated.
            if (customView != null) {
                ViewGroup parent = (ViewGroup) customView.getParent();
                if (parent != null) {
                    parent.removeView(customView);
                }
            }
            tab.setCustomView(R.layout.tablayout_tab);
            View tabView = tab.getCustomView();
            View tabRl;
            TextView titleTV = tabView.findViewById(R.id.tab_title_tv);
            // The first tab gets 60dp of left padding and starts selected, while the second gets
            // 60dp of right padding, so with two tabs both titles move toward the centre.
            if (i == 0) {
                tabRl = tabView.findViewById(R.id.tab_rl);
                int dp60 = DeviceUtils.dp2px(this, 60.0f);
                tabRl.setPadding(dp60, 0, 0, 0);
                titleTV.setSelected(true);
                titleTV.setBackgroundResource(R.drawable.bt_svg_bg);
            } else {
                tabRl = tabView.findViewById(R.id.tab_rl);
                int dp60 = DeviceUtils.dp2px(this, 60.0f);
                tabRl.setPadding(0, 0, dp60, 0);
                titleTV.setBackgroundResource(R.drawable.bt_mysvg_bg);
            }
            titleTV.setText(titles.get(i));
        }
    }

    private void setupPager() {
        // With one to four titles the tabs share a fixed width, and with none or five or more they
        // scroll. The two titles set by initData give fixed mode.
        if (titles.size() > 0 && titles.size() < 5) {
            if (tabLayout != null) {
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
            }
        } else if (tabLayout != null) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
        Bundle bundle = new Bundle();
        // Each fragment is created only once. When reloadTemplate reruns initData, new lists and a
        // new adapter are built around these same instances.
        if (libraryFragment == null) {
            libraryFragment = new LibraryFragment();
            libraryFragment.setArguments(bundle);
        }
        if (myWorksFragment == null) {
            myWorksFragment = new MyWorksFragment();
        }

        fragments.add(libraryFragment);
        fragments.add(myWorksFragment);

        viewPager.setAdapter(new TemplateFragmentAdapter(getSupportFragmentManager(), fragments));
    }

    public void refreshPaintFragment() {
        if (libraryFragment != null) {
            libraryFragment.refresh();
        }
    }

    /**
     * Dismisses any open order popup and stores the flag. The edit hint count is reset to 10 on
     * both subscribe and unsubscribe, and the change is persisted only when dbUtils is set.
     */
    public void setSubscribed(boolean userSubscription) {
        if (subscribePopup != null && subscribePopup.isShowing()) {
            subscribePopup.dismiss();
        }
        if (paintInfo != null) {
            paintInfo.setUserSubscription(userSubscription);
            paintInfo.setEditHintCount(10);
            if (dbUtils != null) {
                dbUtils.updatePain(paintInfo);
            }
        }
    }

    private void updateAdVisibility(boolean visible) {
        if (paintInfo != null) {
            // The no-ads purchase overrides the caller, so passing true cannot reveal the order
            // views for such a user. The remove-ad layout is not touched here.
            if (paintInfo.getIsPurchaseNoAd() || paintInfo.getIsPurchaseNoAd()) {
                visible = false;
            }
        }
        orderBgImage.setVisibility(visible ? View.VISIBLE : View.GONE);
        orderText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showSubscribePopup() {
        // The popup is built lazily, reused on later calls and anchored to the window's decor
        // view.
        if (subscribePopup == null) {
            subscribePopup = new OrderPopup(this, new PopupDismissListener(this));
        }
        subscribePopup.show(getWindow().getDecorView());
    }

    /**
     * Maps the order popup's buttons: close dismisses it and may downgrade the user, confirm buys
     * the weekly product, and restore asks the store again for owned products.
     */
    class PopupDismissListener implements OrderPopup.OrderPopupListener {
        final TemplateActivity activity;

        PopupDismissListener(TemplateActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClose(PopupWindow popupWindow) {
            // A null popup is ignored, and in that case the user type is not downgraded either.
            if (popupWindow != null) {
                popupWindow.dismiss();
                activity.downgradeUserType();
            }
        }

        @Override
        public void onConfirm() {
            activity.buy(BillingProducts.WEEKLY_SKU);
        }

        @Override
        public void onRestore() {
            activity.onPayInitialized();
        }
    }

    private void initHandler() {
        // Each call replaces the handler field. The store listener reads that field when it runs,
        // so its messages reach the newest handler.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Any exception thrown while handling a code is caught and its message logged, so
                // it never propagates to the main looper.
                try {
                    int what = msg.what;
                    switch (what) {
                        case 1:
                            Logger.log("XYZ==googlepay", "初始化正在进行");
                            break;
                        case 2:
                            googlePayReady = true;
                            // The owned-products query starts only after a successful connection,
                            // and its answer re-enters here as code 4 or 18.
                            onPayInitialized();
                            Logger.log("XYZ==googlepay", "初始化成功");
                            break;
                        case 3:
                            Logger.log("XYZ==googlepay", "初始化失败");
                            break;
                        case 4:
                            Logger.log("XYZ==googlepay", "支付成功");
                            if (pendingSku == null || TextUtils.isEmpty(pendingSku)) {
                                break;
                            }
                            if (pendingSku.equalsIgnoreCase(BillingProducts.NO_ADS_SKU)) {
                                if (paintInfo != null) {
                                    // The no-ads flag is persisted, then both the order views and
                                    // the remove-ad button are hidden. If paintInfo is null, none
                                    // of this happens.
                                    paintInfo.setIsPurchaseNoAd(true);
                                    if (dbUtils != null) {
                                        dbUtils.updatePain(paintInfo);
                                    }
                                    updateAdVisibility(false);
                                    removeAdLayout.setVisibility(View.GONE);
                                    refreshFragments();
                                }
                            } else if (pendingSku.equalsIgnoreCase(BillingProducts.WEEKLY_SKU)) {
                                Bundle bundle = new Bundle();
                                bundle.putString("Type", "Week");
                                updateAdVisibility(false);
                                // setSubscribed dismisses any open order popup and saves the
                                // subscription along with a reset hint count.
                                setSubscribed(true);
                                refreshFragments();
                            }
                            break;
                        case 5:
                            // This and the following cases only log their code.
                            Logger.log("XYZ==googlepay", "支付失败");
                            break;
                        case 6:
                            Logger.log("XYZ==googlepay", "支付确认中");
                            break;
                        case 7:
                            Logger.log("XYZ==googlepay", "支付取消");
                            break;
                        case 8:
                            Logger.log("XYZ==googlepay", "支付出错");
                            break;
                        case 9:
                            Logger.log("XYZ==googlepay", "退款");
                            break;
                        case 11:
                            Logger.log("XYZ==googlepay", "已购买此项");
                            break;
                        case 12:
                            Logger.log("XYZ==googlepay", "购买成功");
                            break;
                        case 13:
                            Logger.log("XYZ==googlepay", "消费成功");
                            break;
                        case 14:
                            Logger.log("XYZ==googlepay", "消费失败");
                            break;
                        case 15:
                            Logger.log("XYZ==googlepay", "检查购买项失败");
                            break;
                        case 16:
                            Logger.log("XYZ==googlepay", "支付信息解析失败");
                            break;
                        case 17:
                            Logger.log("XYZ==googlepay", "查询购买项失败");
                            break;
                        case 18:
                            Logger.log("XYZ==googlepay", "查询购买项目成功");
                            // Trace for user type 200 with the no-ads flag set: the show call
                            // below is still forced to hide because the flag is cleared only
                            // afterwards, and type 200 does not reach the second show call, so the
                            // views stay hidden. For type 700, the type is capped to 300 and the
                            // views are shown. These in-memory changes are saved only through
                            // setSubscribed's database write, which happens only for a subscribed
                            // user.
                            if (paintInfo != null) {
                                if (paintInfo.getUserType() != 100) {
                                    updateAdVisibility(true);
                                }
                                if (paintInfo.getIsPurchaseNoAd()) {
                                    paintInfo.setIsPurchaseNoAd(false);
                                }
                                int userType = paintInfo.getUserType();
                                if (userType > 300) {
                                    paintInfo.setUserType(300);
                                    updateAdVisibility(true);
                                }
                                if (paintInfo.isUserSubscription()) {
                                    setSubscribed(false);
                                    refreshFragments();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    Logger.log("xyz==", e.getMessage());
                }

            }
        };
    }

    /**
     * Library reloads the user's data and my works rebuilds its list, so both pages reflect a
     * changed purchase or subscription.
     */
    private void refreshFragments() {
        if (libraryFragment != null) {
            libraryFragment.refreshUserData();
        }
        if (myWorksFragment != null) {
            myWorksFragment.refreshAdapter();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the intent just delivered.
        setIntent(intent);
        AppConfigManager.getInstance().refresh();//刷新
        if (intent != null) {
            // A template change refreshes the fragments for a subscriber. For other users,
            // change_template_type triggers a full reload and anything else refreshes only the
            // library page. My works is refreshed in every case.
            boolean intentChangeTemplate = intent.getBooleanExtra("intent_change_template", false);
            if (intentChangeTemplate) {
                if (paintInfo != null && paintInfo.isUserSubscription()) {
                    refreshFragments();
                } else {
                    boolean changeTemplateType = intent.getBooleanExtra("change_template_type", false);
                    if (changeTemplateType) {
                        reloadTemplate();
                    } else {
                        if (libraryFragment != null) {
                            libraryFragment.refresh();
                        }

                    }
                }
                if (myWorksFragment != null) {
                    myWorksFragment.refreshWorks();
                }
            }
        }
        // These are the same rules as in initData, except that a non-subscribed no-ads purchaser
        // still passes through the user-type branch. updateAdVisibility then hides the order views
        // anyway, but a type-100 user's remove-ad button is shown only if the no-ads flag is
        // unset.
        if (paintInfo != null) {
            if (paintInfo.isUserSubscription()) {
                updateAdVisibility(false);
            } else {
                int userType = paintInfo.getUserType();
                if (userType == 100) {
                    if (!paintInfo.getIsPurchaseNoAd()) {
                        removeAdLayout.setVisibility(View.VISIBLE);
                    }
                    updateAdVisibility(false);
                } else if (userType == 200) {
                    updateAdVisibility(true);
                } else if (userType == 300) {
                    updateAdVisibility(true);
                } else if (userType == 500) {
                    updateAdVisibility(true);
                } else if (userType == 700) {
                    updateAdVisibility(false);
                } else if (userType != 400 && userType != 600) {
                    // user types 400 and 600 leave the order views unchanged
                    updateAdVisibility(true);
                }
            }
        }

        // 支付相关
        initHandler();
        // The existing client reconnects, which leads to a fresh owned-products query and
        // re-applies or resets entitlements.
        initPayment();

        if (intent != null) {
            boolean showBackInterstitialAd = intent.getBooleanExtra("show_back_interstitial_ad", false);
            if (showBackInterstitialAd && paintInfo != null && !paintInfo.isUserSubscription() && !paintInfo.getIsPurchaseNoAd()) {
                DeviceUtils.showBackInterstitial(this, paintInfo, true);
            }
        }
    }

    private void reloadTemplate() {
        // This reruns all of initData: the pager, the tabs, a new handler, a store reconnect, and
        // possibly the back interstitial for the current intent.
        initData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the order popup, downgrading the user, and then lets a fragment
        // consume it. Otherwise the activity finishes and the event still goes on to the
        // superclass. Keys other than back go straight to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (subscribePopup != null && subscribePopup.isShowing()) {
                subscribePopup.dismiss();
                downgradeUserType();
                return true;
            }
            if ((libraryFragment != null && libraryFragment.dismissPopupIfShowing()) ||
                    (myWorksFragment != null && myWorksFragment.handleBackPress())) {
                return true;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void downgradeUserType() {
        // Only user type 300 changes: it drops to 200, is persisted when dbUtils is set, and the
        // library page reloads the user info. Every other type is left unchanged.
        if (paintInfo == null || paintInfo.getUserType() != 300) {
            return;
        }
        paintInfo.setUserType(200);
        if (dbUtils != null) {
            dbUtils.updatePain(paintInfo);
        }
        if (libraryFragment != null) {
            libraryFragment.reloadUserInfo();
        }
    }

    public void onPurchaseInfoLoaded() {
        // The remove-ad button is shown whatever the user type. The visibility call runs on
        // paintInfo as it was before the reload from dbUtils below.
        removeAdLayout.setVisibility(View.VISIBLE);
        updateAdVisibility(false);
        if (dbUtils != null) {
            paintInfo = dbUtils.getPaintByNumberInfoBean();
        }
    }
}
