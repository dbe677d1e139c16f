/*
 * Renders a template SVG to a thumbnail on the calling thread. PathLoader parses it synchronously,
 * then each region is filled in its palette colour.
 */
package com.lormetor.unicorn.paintbynumber.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.InputStream;
import java.util.List;

public class BitmapUtils {
    private static final int THUMBNAIL_SIZE = 400;

    /**
     * Renders a template SVG in its own colours on white, THUMBNAIL_SIZE pixels wide.
     */
    public static Bitmap decodeSvg(InputStream is) throws Exception {
        PathLoader loader = new PathLoader();
        loader.parse(is);
        if (!loader.isLoaded()) {
            throw new IllegalArgumentException("no picture in svg");
        }
        // The scale maps picture coordinates to pixels. For example, a picture 800 by 600 gets
        // scale 0.5 and a bitmap 400 by 300. Math.max keeps the height at least 1 for very flat
        // pictures.
        float scale = THUMBNAIL_SIZE / loader.getWidth();
        Bitmap bitmap = Bitmap.createBitmap(THUMBNAIL_SIZE,
                Math.max(1, Math.round(loader.getHeight() * scale)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.scale(scale, scale);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        List<Integer> colorIds = loader.getRegionColorIds();
        for (int i = 0; i < loader.getPaths().size(); i++) {
            // Palette ids start at 1, so id minus 1 is the colour's index in getColors. Paths are
            // drawn in document order, so a later region covers an earlier one where they overlap.
            paint.setColor(loader.getColors().get(colorIds.get(i) - 1).getColor());
            canvas.drawPath(loader.getPaths().get(i), paint);
        }
        return bitmap;
    }
}
