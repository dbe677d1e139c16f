/*
 * Draws one palette colour as a filled circle with its id as text. showSelected and showUnselected
 * change the scale and the ring flag and then redraw. A click reports circleId to the
 * IndexListener set with setISvgColorClick. animateSelection reports its position to a
 * ProgressListener when the animation ends.
 */
package com.lormetor.unicorn.paintbynumber.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lormetor.unicorn.paintbynumber.listener.IndexListener;
import com.lormetor.unicorn.paintbynumber.listener.ProgressListener;

/**
 * A palette circle in its colour with its number on it. Selected, it gets a ring; a tap reports
 * its id.
 */
public class CircleImageView extends View implements View.OnClickListener {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Gray until setCircleColor is called.
     */
    private int circleColor = Color.GRAY;
    private int circleId;
    private boolean showRing;
    private IndexListener colorClick;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setOnClickListener(this);
    }

    public void setISvgColorClick(IndexListener colorClick) {
        this.colorClick = colorClick;
    }

    /**
     * Neither setter invalidates, so a new colour or id appears on the next draw.
     */
    public void setCircleColor(int color) {
        circleColor = color;
    }

    public void setCircleId(int id) {
        circleId = id;
    }

    public void showSelected() {
        showRing = true;
        // The scale enlarges the circle around its pivot, the view centre by default, without a
        // new layout pass.
        setScaleX(1.15f);
        setScaleY(1.15f);
        invalidate();
    }

    public void showUnselected() {
        showRing = false;
        setScaleX(1f);
        setScaleY(1f);
        invalidate();
    }

    /**
     * The completed colour's circle bounces and fades; the listener hears when it has ended.
     */
    public void animateSelection(final int position, final ProgressListener listener) {
        // The view rises by a third of its height and fades to 0.3 over 300 ms.
        animate().translationY(-getHeight() / 3f).alpha(0.3f).setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The listener is cleared so that later animations on this view do not
                        // fire it again. Translation and alpha are reset so the view is drawn in
                        // place afterwards.
                        animate().setListener(null);
                        setTranslationY(0);
                        setAlpha(1);
                        if (listener != null) {
                            listener.onProgressEnd(position);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (colorClick != null) {
            colorClick.onIndexSelected(circleId);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The ring width is a twelfth of the view width. A 120 px square gives ring 10 and radius
        // 50, and the ring stroke, centred at radius 55, spans 50 to 60 without clipping.
        float ringWidth = getWidth() / 12f;
        float radius = Math.min(cx, cy) - ringWidth;
        fillPaint.setColor(circleColor);
        canvas.drawCircle(cx, cy, radius, fillPaint);
        if (showRing) {
            ringPaint.setStrokeWidth(ringWidth);
            canvas.drawCircle(cx, cy, radius + ringWidth / 2f, ringPaint);
        }
        // Dark numbers on light colours and light numbers on dark ones, so they stay readable.
        double luminance = (0.299 * Color.red(circleColor) + 0.587 * Color.green(circleColor)
                + 0.114 * Color.blue(circleColor)) / 255;
        // For example, yellow (255, 255, 0) gives about 0.89 and black text, while pure blue gives
        // about 0.11 and white text.
        textPaint.setColor(luminance > 0.6 ? Color.BLACK : Color.WHITE);
        textPaint.setTextSize(radius);
        // Text size equals the radius. Since ascent is negative, subtracting half of descent plus
        // ascent lowers the baseline so the digits are centred vertically on cy.
        canvas.drawText(String.valueOf(circleId), cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
