package com.lormetor.unicorn.paintbynumber.listener;

/**
 * Called when a palette circle's completion animation has ended.
 */
public interface ProgressListener {
    void onProgressEnd(int position);
}
