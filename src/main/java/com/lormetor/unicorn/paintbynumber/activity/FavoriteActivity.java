/*
 * Screen that lists the user's works beside a left navigation drawer. The base onCreate runs
 * first, which loads paintInfo and calls the empty initView. Then it sets the layout, makes the
 * window fullscreen, adds a toolbar whose navigation icon opens the drawer, and puts a
 * MyWorksFragment in the fragment_userwork container. The content drawer row and the back key both
 * lead to MainActivity and finish this activity.
 */
package com.lormetor.unicorn.paintbynumber.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.lormetor.unicorn.paintbynumber.R;
import com.lormetor.unicorn.paintbynumber.works.MyWorksFragment;

public class FavoriteActivity extends BaseActivity2 implements View.OnClickListener {

    LinearLayout workContainer;
    private NavigationView navigationView;
    private DrawerLayout drawerLayout;//抽屉父布局
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        workContainer = findViewById(R.id.fragment_userwork);
        // Each view lookup here comes after setContentView, because findViewById returns null
        // before the layout is inflated.
        setFullScreen();
        setupToolbar();
        setupDrawerView();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace leaves the container with one works fragment, and onKeyDown later finds it by
        // this container id and casts it to MyWorksFragment.
        transaction.replace(R.id.fragment_userwork, new MyWorksFragment());
        transaction.commit();
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.favorite_tool_bar);
        toolbar.setNavigationIcon(R.drawable.new_menu);
        toolbar.setNavigationOnClickListener(new DrawerOpenListener());
    }

    @Override
    protected void initView() {

    }

    /**
     * Opens MainActivity and finishes with a left-in, right-out slide rather than the fade used by
     * the drawer row and the back key.
     */
    private void goToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    private void setupDrawerView() {
        navigationView = findViewById(R.id.favorite_menu_nav);
        drawerLayout = findViewById(R.id.activity_favorite_drawer);
        // Both drawer rows report to onClick below, which acts only on content_ll.
        findViewById(R.id.content_ll).setOnClickListener(this);
        findViewById(R.id.artwork_ll).setOnClickListener(this);
        // The base helper makes the header's profile area and each menu item close the drawer.
        setupDrawer(drawerLayout, navigationView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.content_ll:
                // content_ll opens MainActivity and finishes this screen with a fade, the same
                // exit as the back key.
                Intent intent = new Intent(FavoriteActivity.this, MainActivity.class);
                startActivity(intent);
                this.finish();
                overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK://屏蔽返回键
                // Returning true consumes back, so the default handling never runs. An open popup
                // of the works closes first; otherwise back opens MainActivity and finishes this one.
                handled = true;
                // The cast relies on the container holding the MyWorksFragment that onCreate put
                // there; handleBackPress returning true means the fragment used up the press.
                if (((MyWorksFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_userwork)).handleBackPress()) {
                    break;
                }
                Intent backIntent = new Intent(this, MainActivity.class);
                startActivity(backIntent);
                finish();
                overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    /**
     * Opens the left drawer when the toolbar's navigation icon is tapped.
     */
    class DrawerOpenListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                // openDrawer throws when no drawer has that gravity, and that exception is
                // swallowed.
                drawerLayout.openDrawer(Gravity.LEFT);
            } catch (Exception ignored) {
            }
        }
    }

}
