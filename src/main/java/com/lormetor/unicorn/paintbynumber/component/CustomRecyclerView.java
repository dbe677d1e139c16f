/*
 * RecyclerView that stops intercepting a touch gesture once it has moved mostly sideways, letting
 * child views take horizontal drags. It sums absolute movement on each axis since the last
 * ACTION_DOWN and compares the totals against fixed thresholds.
 */
package com.lormetor.unicorn.paintbynumber.component;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomRecyclerView extends RecyclerView {
    /**
     * Position of the previous event, used to measure each move step.
     */
    private float lastX;
    private float lastY;
    private float totalDy;
    private float totalDx;
    public CustomRecyclerView(Context context) {
        this(context, null);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        float x, y;
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //重置
                totalDy = 0;
                totalDx = 0;
                lastX = motionEvent.getX();
                lastY = motionEvent.getY();

                break;
            case MotionEvent.ACTION_MOVE:
                x = motionEvent.getX();
                y = motionEvent.getY();
                // Steps are summed as absolute values, so back-and-forth motion accumulates: 20 px
                // right then 20 px left gives totalDx 40.
                totalDx = totalDx + Math.abs(x - lastX);
                totalDy = totalDy + Math.abs(y - lastY);

                lastX = x;
                lastY = y;
                float absDy = 80;
                float absDx = 30;


                // Example: totalDx 35 and totalDy 10 give 35 > 30 and 10 < 80, so false is
                // returned; once vertical travel reaches 80 the normal RecyclerView interception
                // applies again.
                if (totalDx > absDx && totalDy < absDy) {
                    // Mostly horizontal drag: leave it to the child views
                    return false;
                }

                break;
        }
        return super.onInterceptTouchEvent(motionEvent);
    }
}
