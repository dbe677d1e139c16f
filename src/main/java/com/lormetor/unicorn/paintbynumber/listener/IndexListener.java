package com.lormetor.unicorn.paintbynumber.listener;

/**
 * Reports the id of a tapped palette colour.
 */
public interface IndexListener {
    void onIndexSelected(int index);
}
