/*
 * Adapts image-selection callbacks into calls to onTemplateClick on the library fragment it holds,
 * passing the selected ImgInfo through unchanged.
 */
package com.lormetor.unicorn.paintbynumber.works;

import com.lormetor.unicorn.paintbynumber.database.ImgInfo;
import com.lormetor.unicorn.paintbynumber.listener.ImgInfoListener;

/**
 * Forwards selected image info to the library fragment.
 */
public final class ImgInfoForwarder implements ImgInfoListener {
    private final LibraryFragment callback;

    public ImgInfoForwarder(LibraryFragment callback) {
        this.callback = callback;
    }

    @Override
    public final void onImgInfoSelected(ImgInfo imgInfo) {
        callback.onTemplateClick(imgInfo);
    }

}
