/*
 * Clicks reach the optional OnScaleClickListener because the view registers itself as its own
 * OnClickListener, and a press shrinks it to 95% on both axes until it is released.
 */
package com.lormetor.unicorn.paintbynumber.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A library card that shrinks a little while pressed and reports a tap to its listener.
 */
public class ScaleCardView extends FrameLayout implements View.OnClickListener {
    private OnScaleClickListener clickListener;

    public interface OnScaleClickListener {
        void onScaleClick();
    }

    public ScaleCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calling setOnClickListener again from outside would replace this listener and stop
        // clicks from reaching the OnScaleClickListener.
        setOnClickListener(this);
    }

    public void setClickListener(OnScaleClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        setScaleX(pressed ? 0.95f : 1f);
        setScaleY(pressed ? 0.95f : 1f);
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onScaleClick();
        }
    }
}
