/*
 * Relays each index reported through IndexListener directly to the PathActivity given at
 * construction, which performs the selection in selectIndex.
 */
package com.lormetor.unicorn.paintbynumber.activity;

import com.lormetor.unicorn.paintbynumber.listener.IndexListener;

public final class PathIndexListener implements IndexListener {

    private final PathActivity activity;

    public PathIndexListener(final PathActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onIndexSelected(final int index) {
        activity.selectIndex(index);
    }

}
