/*
 * Draws a picture made of closed paths, one per region, fitted and centred in the view, and maps
 * taps back onto the same regions. setPicture builds one Region for each path, at the same index
 * as that path's colour id and painted entry. onDraw and render both go through drawPicture under
 * a scale. render and scale use the loader without a check, so setPicture has to come first;
 * before it, onDraw draws nothing and taps report nothing.
 */
package com.lormetor.unicorn.paintbynumber.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lormetor.unicorn.paintbynumber.listener.IndexListener;
import com.lormetor.unicorn.paintbynumber.util.PathLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture being painted, fitted and centred: painted regions in their colour, the others white
 * with an outline and their colour number, a hinted one grey. A tap reports the region under it.
 */
public class PaintView extends View {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Region> regions = new ArrayList<>();
    private PathLoader loader;
    private List<Integer> painted;
    /**
     * -1 matches no region index, so nothing is grey until showHint is called; any other
     * out-of-range value has the same effect.
     */
    private int hintRegion = -1;
    private IndexListener regionClick;

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.GRAY);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * painted is the caller's list of painted region indexes, read on every draw.
     */
    public void setPicture(PathLoader loader, List<Integer> painted) {
        this.loader = loader;
        this.painted = painted;
        // Region works in whole pixels, so the clip rounds the picture size up; any part of a path
        // outside the clip is dropped from its region.
        Region clip = new Region(0, 0, (int) Math.ceil(loader.getWidth()), (int) Math.ceil(loader.getHeight()));
        for (Path path : loader.getPaths()) {
            Region region = new Region();
            region.setPath(path, clip);
            regions.add(region);
        }
        invalidate();
    }

    public void setRegionClick(IndexListener regionClick) {
        this.regionClick = regionClick;
    }

    public void showHint(int region) {
        hintRegion = region;
        invalidate();
    }

    /**
     * Fits the picture inside the view and keeps its aspect ratio: a 1080x1920 view and a 540x600
     * picture give min(2.0, 3.2) = 2.0.
     */
    private float scale() {
        return Math.min(getWidth() / loader.getWidth(), getHeight() / loader.getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (loader != null && event.getAction() == MotionEvent.ACTION_UP) {
            float scale = scale();
            // Reverses onDraw by subtracting the centring offset and then dividing by the scale;
            // with the numbers above the offset is (0, 360), so a touch at (540, 960) maps to
            // (270, 300).
            int x = (int) ((event.getX() - (getWidth() - loader.getWidth() * scale) / 2) / scale);
            int y = (int) ((event.getY() - (getHeight() - loader.getHeight() * scale) / 2) / scale);
            // The last region drawn is the one on top.
            for (int i = regions.size() - 1; i >= 0; i--) {
                if (regions.get(i).contains(x, y)) {
                    regionClick.onIndexSelected(i);
                    break;
                }
            }
        }
        // Returning true for every event, ACTION_DOWN included, is what lets the view receive the
        // ACTION_UP that ends the gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (loader == null) {
            return;
        }
        float scale = scale();
        canvas.translate((getWidth() - loader.getWidth() * scale) / 2, (getHeight() - loader.getHeight() * scale) / 2);
        canvas.scale(scale, scale);
        drawPicture(canvas, true);
    }

    /**
     * The picture without numbers, width pixels wide on white: the file My Works and the library show.
     */
    public Bitmap render(int width) {
        float scale = width / loader.getWidth();
        // The height uses the same scale and is kept at least 1, because a bitmap cannot be zero
        // pixels high; width 270 for a 540x600 picture gives height 300.
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, Math.round(loader.getHeight() * scale)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.scale(scale, scale);
        drawPicture(canvas, false);
        return bitmap;
    }

    private void drawPicture(Canvas canvas, boolean numbers) {
        for (int i = 0; i < regions.size(); i++) {
            Path path = loader.getPaths().get(i);
            int colorId = loader.getRegionColorIds().get(i);
            // painted is read again on every draw, so changes the caller makes to it show only
            // after the view is invalidated.
            boolean done = painted.contains(i);
            // Colour ids start at 1, so id 1 takes getColors().get(0); a painted region shows its
            // colour even when it is also the hinted one.
            fillPaint.setColor(done ? loader.getColors().get(colorId - 1).getColor() : i == hintRegion ? Color.LTGRAY : Color.WHITE);
            canvas.drawPath(path, fillPaint);
            canvas.drawPath(path, linePaint);
            if (numbers && !done) {
                Rect bounds = regions.get(i).getBounds();
                // The text height is half the shorter side of the region's bounding box (40x24
                // gives 12), and the baseline shift puts the middle of the glyphs on the centre of
                // the box.
                textPaint.setTextSize(Math.min(bounds.width(), bounds.height()) / 2f);
                canvas.drawText(String.valueOf(colorId), bounds.exactCenterX(),
                        bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
            }
        }
    }
}
