package com.lormetor.unicorn.paintbynumber.listener;

import android.graphics.Bitmap;

/**
 * Hands on a loaded thumbnail together with the picture name it belongs to.
 */
public interface BitmapListener {
    void onBitmapReady(Bitmap bitmap, String name);
}
