/*
 * Builds a full-screen order popup from a tablet or phone layout and forwards clicks on its close,
 * restore and confirm views to an OrderPopupListener. The constructor inflates the view and
 * creates the PopupWindow, and show, isShowing and dismiss then act on that same window. Close
 * passes the window to the listener, so the listener decides whether to dismiss it, while restore
 * and confirm pass nothing.
 */
package com.lormetor.unicorn.paintbynumber.view;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lormetor.unicorn.paintbynumber.R;
import com.lormetor.unicorn.paintbynumber.util.DeviceUtils;

public class OrderPopup {

    private Activity activity;
    private OrderPopupListener listener;
    private PopupWindow popupWindow;

    private View contentView;

    /**
     * The listener may be null, since each click handler checks for it first, and then clicks do
     * nothing.
     */
    public OrderPopup(Activity act, OrderPopupListener l) {
        activity = act;
        listener = l;
        setupViews();
    }

    private void setupViews() {
        // The null checks mean a repeat call reuses the inflated view and window, but the click
        // listeners are attached again each time.
        if (contentView == null) {

            // Tablets get their own layout
            if (DeviceUtils.isTablet(activity)) {
                contentView = LayoutInflater.from(activity).inflate(R.layout.order_pop_ipad,
                        null);
            } else {
                contentView = LayoutInflater.from(activity).inflate(R.layout.order_pop,
                        null);
            }
        }

        if (popupWindow == null) {
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            popupWindow.setBackgroundDrawable(new BitmapDrawable());

            // With clipping off, the MATCH_PARENT window is allowed to extend past the screen
            // bounds.
            popupWindow.setClippingEnabled(false);

            popupWindow.setAnimationStyle(R.style.anim_popupWindow);
        }

        ImageView closeImageView = contentView.findViewById(R.id.id_order_x);

        TextView restoreTextView = contentView.findViewById(R.id.id_order_restore);

        TextView confirmTextView = contentView.findViewById(R.id.id_order_btn);

        restoreTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClick(v);
            }
        });

        restoreTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRestoreClick(v);
            }
        });

        confirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClick(v);
            }
        });
    }

    private void onCloseClick(View v) {
        if (listener != null) {
            // The popup is handed over rather than dismissed here, so it stays open unless the
            // listener closes it.
            listener.onClose(popupWindow);
        }
    }

    private void onRestoreClick(View v) {
        if (listener != null) {
            listener.onRestore();
        }
    }

    private void onConfirmClick(View v) {
        if (listener != null) {
            listener.onConfirm();
        }
    }

    /**
     * Returns false both when no window exists and when it is hidden.
     */
    public boolean isShowing() {
        return (popupWindow != null && popupWindow.isShowing());
    }

    public void dismiss() {
        // The guard makes calling dismiss on a hidden popup a no-op.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void show(View v) {
        if (popupWindow != null) {
            // With NO_GRAVITY and offset 0,0 the popup is placed at the top-left of the window
            // that the anchor view belongs to.
            popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    public interface OrderPopupListener {

        void onClose(PopupWindow pw);

        void onRestore();

        void onConfirm();
    }
}
