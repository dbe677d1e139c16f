package com.lormetor.unicorn.paintbynumber.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lormetor.unicorn.paintbynumber.database.DBDaoUtils;
import com.lormetor.unicorn.paintbynumber.database.PainByNumberInfoBean;
import com.lormetor.unicorn.paintbynumber.helper.PurchaseCallback;

/**
 * Base for full-screen activities. It loads the shared paint info on create, on new intents and on
 * resume, and writes it back on every pause.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected DBDaoUtils dbUtils;
    protected PainByNumberInfoBean paintInfo;
    protected String title;
    public Handler handler;
    public boolean running = false;
    private PurchaseCallback progressHelper;
    private boolean fullscreen = true;
    private WindowManager windowManager;
    private ImageView overlayView;
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclass hooks run after dbUtils and paintInfo are set, in the order layout, events, then
        // data, so that initData finds the views that the first two made.
        setSystemUi(false, false);
        dbUtils = new DBDaoUtils(this);
        paintInfo = dbUtils.getPaintByNumberInfoBean();
        initLayout();
        initEvents();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded, because the stored record may have changed while paused (a reward, say), and
        // the next pause writes paintInfo back.
        paintInfo = dbUtils.getPaintByNumberInfoBean();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance reloads paintInfo so the next pause does not write back values from
        // before the new intent.
        dbUtils = new DBDaoUtils(this);
        paintInfo = dbUtils.getPaintByNumberInfoBean();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on pause means changes are stored even if the process is later killed without
        // onStop or onDestroy.
        if (dbUtils != null && paintInfo != null) {
            dbUtils.updatePain(paintInfo);
        }
        // The attachment check matters because removing a view that the window manager does not
        // hold throws.
        if (overlayView != null && ViewCompat.isAttachedToWindow(overlayView) && windowManager != null) {
            windowManager.removeViewImmediate(overlayView);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    protected abstract void initLayout();

    public abstract void initData();

    public abstract void initEvents();

    public void startProgress() {
        // The helper is only created once a handler has been assigned.
        if (handler != null) {
            progressHelper = new PurchaseCallback();
        }
    }

    public void pauseProgress() {
        if (progressHelper != null) {
            progressHelper.onSuccess();
        }
    }

    public void releaseResources() {
        // The null token makes removeCallbacksAndMessages drop every pending message and runnable
        // on the handler, not just one kind.
        running = false;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (progressHelper != null) {
            progressHelper.onFailure();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // No screen on this base starts another for a result.
        throw new UnsupportedOperationException();
    }

    public void setSystemUi(boolean gone, boolean transNav) {
        int uiOptions;
        // The immersive flags exist only from KitKat on. Older versions get the layout flags
        // alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        // The parameters are inverted: false hides the bar, true leaves it visible. gone controls
        // the status bar and transNav the navigation bar.
        if (!gone) {
            uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (!transNav) {
            uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    @Override
    public void onWindowFocusChanged(boolean isFocus) {
        super.onWindowFocusChanged(isFocus);
        // Bars hidden earlier can reappear while another window holds focus, so the hidden state
        // is reapplied whenever focus returns.
        if (isFocus) {
            setSystemUi(false, false);
        }
    }

}
