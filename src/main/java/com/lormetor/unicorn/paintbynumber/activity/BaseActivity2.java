/*
 * FragmentActivity base that keeps one paint-info record in memory for subclasses: it reads the
 * record through DBDaoUtils on create, on a new intent and on each resume, and writes it back on
 * each pause, so changes a subclass makes between resume and pause are stored. onCreate loads the
 * record before it calls the subclass hook initView, so the hook can already use paintInfo.
 * setFullScreen and setupDrawer are helpers that a subclass calls itself; setupDrawer wires the
 * navigation drawer's header and menu.
 */
package com.lormetor.unicorn.paintbynumber.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.lormetor.unicorn.paintbynumber.R;
import com.lormetor.unicorn.paintbynumber.database.DBDaoUtils;
import com.lormetor.unicorn.paintbynumber.database.PainByNumberInfoBean;
import com.lormetor.unicorn.paintbynumber.view.CircleImageView1;

/**
 * FragmentActivity base with the same paint-info handling as BaseActivity: load on create, on new
 * intents and on resume, save on pause. It does no system UI setup.
 */
public abstract class BaseActivity2 extends FragmentActivity {

    protected DBDaoUtils dbUtils;
    protected PainByNumberInfoBean paintInfo;
    protected String title;
    public Handler handler;
    public boolean running = false;

    int[] scrollOffsets = new int[2];
    private CircleImageView1 avatarView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbUtils = new DBDaoUtils(this);
        paintInfo = dbUtils.getPaintByNumberInfoBean();
        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The helper is rebuilt here as in onCreate, and the onResume that follows reads the
        // record once more.
        dbUtils = new DBDaoUtils(this);
        paintInfo = dbUtils.getPaintByNumberInfoBean();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded, because the stored record may have changed while paused, and the next pause
        // writes paintInfo back.
        paintInfo = dbUtils.getPaintByNumberInfoBean();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The write is skipped when no helper or no record is present.
        if (dbUtils != null && paintInfo != null) {
            dbUtils.updatePain(paintInfo);
        }
    }

    protected abstract void initView();

    protected void setFullScreen() {
        // The fullscreen flag is ORed into the window's current attributes, so flags already set
        // stay, and the attributes are applied again; the system UI visibility flags are not
        // touched here.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);
    }

    public void setupDrawer(final DrawerLayout drawer, NavigationView navigationView) {
        scrollOffsets[0] += 500;
        // Header 0 is the navigation view's first header, and a click on its profile area only
        // closes the drawer.
        LinearLayout userProfileLayout = navigationView.getHeaderView(0).findViewById(R.id.user_profile);
        userProfileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // closeDrawer throws when no drawer has that gravity, and that exception is
                    // swallowed here.
                    drawer.closeDrawer(Gravity.LEFT);
                } catch (Exception ignored) {
                }
            }
        });
        avatarView = navigationView.getHeaderView(0).findViewById(R.id.ivMenuUserProfilePhoto);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Every menu item closes the left drawer, and only the rate-us item also opens
                // this app's Play Store details page, built from the package name. Returning true
                // marks the item as handled.
                drawer.closeDrawer(Gravity.LEFT);
                if (item.getItemId() == R.id.nav_rate_us) {
                    String str = "https://play.google.com/store/apps/details?id=" + getPackageName();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
                    startActivity(intent);
                }
                return true;
            }
        });


    }
}
