/*
 * Forwards the path loader's finish signal to the PathActivity given at construction, which then
 * handles the loaded path in onPathLoaded.
 */
package com.lormetor.unicorn.paintbynumber.activity;

import com.lormetor.unicorn.paintbynumber.util.PathLoader;

public final class PathActivityLoadCallback implements PathLoader.PathLoadCallback {

    private final PathActivity activity;

    public PathActivityLoadCallback(final PathActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLoadFinished() {
        activity.onPathLoaded();
    }

}
