package com.lormetor.unicorn.paintbynumber.adapter;

import android.graphics.Bitmap;

import com.lormetor.unicorn.paintbynumber.database.ImgInfo;
import com.lormetor.unicorn.paintbynumber.listener.BitmapListener;

// Forwards a loaded bitmap together with its holder and image info to the image adapter
public final class BitmapCallbackForwarder implements BitmapListener {
    private final ImgInfo imgInfo;
    private final ImageAdapter owner;
    private final ImageAdapter.ImageViewHolder holder;

    /**
     * The holder and image info are captured when the load is requested. The adapter receives them
     * with the bitmap and can match it to the row that asked for it.
     */
    public BitmapCallbackForwarder(ImageAdapter owner, ImageAdapter.ImageViewHolder holder, ImgInfo imgInfo) {
        this.owner = owner;
        this.holder = holder;
        this.imgInfo = imgInfo;
    }

    @Override
    public final void onBitmapReady(Bitmap bitmap, String name) {
        // Bitmap and name are passed through unchanged.
        this.owner.onBitmapLoaded(this.holder, this.imgInfo, bitmap, name);
    }
}
