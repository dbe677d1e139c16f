/*
 * Adapts the ImageClickListener callback for the adapter: each clicked ImgInfo goes unchanged to
 * notifyItemSelected on the adapter given at construction.
 */
package com.lormetor.unicorn.paintbynumber.adapter;

import com.lormetor.unicorn.paintbynumber.database.ImgInfo;

// Forwards an image click to the image adapter
public final class AdapterClickListener implements ImageAdapter.ImageClickListener {
    private final ImageAdapter adapter;

    public AdapterClickListener(ImageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onImageClicked(ImgInfo imgInfo) {
        this.adapter.notifyItemSelected(imgInfo);
    }
}
