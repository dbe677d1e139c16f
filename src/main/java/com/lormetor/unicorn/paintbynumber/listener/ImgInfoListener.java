package com.lormetor.unicorn.paintbynumber.listener;

import com.lormetor.unicorn.paintbynumber.database.ImgInfo;

/**
 * Reports the picture that was tapped in the library.
 */
public interface ImgInfoListener {
    void onImgInfoSelected(ImgInfo imgInfo);
}
