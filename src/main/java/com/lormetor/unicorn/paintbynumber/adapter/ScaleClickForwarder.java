/*
 * Binds one ImgInfo to a card's scale-click callback. The callback carries no arguments, so when
 * the card reports onScaleClick, the adapter's notifyImageClicked receives the image captured at
 * construction.
 */
package com.lormetor.unicorn.paintbynumber.adapter;

import com.lormetor.unicorn.paintbynumber.database.ImgInfo;
import com.lormetor.unicorn.paintbynumber.view.ScaleCardView;

// Forwards a card click to the image adapter
public final class ScaleClickForwarder implements ScaleCardView.OnScaleClickListener {
    private final ImgInfo imgInfo;
    private final ImageAdapter owner;

    public ScaleClickForwarder(ImageAdapter owner, ImgInfo imgInfo) {
        this.owner = owner;
        this.imgInfo = imgInfo;
    }

    @Override
    public final void onScaleClick() {
        this.owner.notifyImageClicked(this.imgInfo);
    }
}
