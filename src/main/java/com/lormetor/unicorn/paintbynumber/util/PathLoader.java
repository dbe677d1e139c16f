/*
 * Turns an SVG into Android Paths and palette ids. parse walks the XML once and fills paths and
 * regionColorIds side by side, so index i in each describes the same region. colors grows as new
 * fills appear. load runs parse on the shared pool and posts the callback to the main looper.
 * Callers should read the getters only after that callback, because the lists are filled on a
 * worker thread and returned without copying. Nothing is cleared between parses, so parsing twice
 * with one loader appends to the same lists.
 */
package com.lormetor.unicorn.paintbynumber.util;

import android.graphics.Color;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.graphics.PathParser;
import android.util.Xml;

import com.lormetor.unicorn.paintbynumber.svg.model.ColorItem;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a template SVG into its regions (one per path element, in picture coordinates) and its
 * palette (one ColorItem per fill colour, numbered from 1 in order of first use).
 */
public class PathLoader {

    public interface PathLoadCallback {
        void onLoadFinished();
    }

    /**
     * Region outlines in document order, in picture coordinates. A region's number is its index
     * here, and painted-region lists store that number.
     */
    private final List<Path> paths = new ArrayList<>();
    private final List<Integer> regionColorIds = new ArrayList<>();
    private final List<ColorItem> colors = new ArrayList<>();
    private float width;
    private float height;
    /**
     * True only when at least one region and a positive width and height were read.
     */
    private boolean loaded;

    /**
     * Parses off the main thread, then calls back on the main thread, loaded or not. The stream
     * is closed either way.
     */
    public void load(final InputStream in, final PathLoadCallback callback) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Errors are logged, not thrown. The callback runs either way, and isLoaded or
                    // the lists show what was read before any failure.
                    parse(in);
                } catch (Exception e) {
                    Logger.log("PathLoader", e.getMessage());
                } finally {
                    try {
                        in.close();
                    } catch (Exception ignored) {
                    }
                }
                // Posting to the main looper lets the callback update views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoadFinished();
                    }
                });
            }
        });
    }

    /**
     * Runs on the calling thread. It throws on malformed XML, on a colour it cannot parse, or on a
     * missing size attribute, and it leaves the stream open for the caller.
     */
    public void parse(InputStream in) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        // Only start tags matter, so paths inside groups count the same as top-level ones.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            if ("svg".equals(parser.getName())) {
                readSize(parser);
            } else if ("path".equals(parser.getName())) {
                String d = parser.getAttributeValue(null, "d");
                String fill = parser.getAttributeValue(null, "fill");
                // A path with no outline, no fill or fill none gives neither a region nor a
                // palette entry.
                if (d == null || fill == null || fill.equals("none")) {
                    continue;
                }
                paths.add(PathParser.createPathFromPathData(d));
                // parseColor accepts #RRGGBB, #AARRGGBB or a colour name. Any other form throws
                // and ends the parse.
                regionColorIds.add(colorId(Color.parseColor(fill)));
            }
        }
        loaded = !paths.isEmpty() && width > 0 && height > 0;
    }

    /**
     * The viewBox gives the picture coordinates; without one, width and height do.
     */
    private void readSize(XmlPullParser parser) {
        String viewBox = parser.getAttributeValue(null, "viewBox");
        if (viewBox != null) {
            // viewBox holds min-x, min-y, width and height, separated by spaces or commas. For
            // example, "0 0 800 600" gives 800 by 600, and the two minimum values are ignored.
            String[] parts = viewBox.trim().split("[\\s,]+");
            width = Float.parseFloat(parts[2]);
            height = Float.parseFloat(parts[3]);
        } else {
            // Without a viewBox, both attributes must be present as plain numbers or with px, or
            // this line throws.
            width = Float.parseFloat(parser.getAttributeValue(null, "width").replace("px", ""));
            height = Float.parseFloat(parser.getAttributeValue(null, "height").replace("px", ""));
        }
    }

    /**
     * A linear search of the palette by exact ARGB value. For example, fills red, blue, red give
     * ids 1, 2, 1 and a palette of two.
     */
    private int colorId(int color) {
        for (ColorItem item : colors) {
            if (item.getColor() == color) {
                return item.getId();
            }
        }
        // The new id is the palette size after adding, so ids stay consecutive from 1.
        colors.add(new ColorItem(colors.size() + 1, color));
        return colors.size();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public List<Path> getPaths() {
        return paths;
    }

    /**
     * The palette id of each region, by region index.
     */
    public List<Integer> getRegionColorIds() {
        return regionColorIds;
    }

    public List<ColorItem> getColors() {
        return colors;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
