/*
 * Relays work-card clicks from WorkAdapter to onWorkSelected on the MyWorksFragment it holds,
 * which then opens the work dialog if attached.
 */
package com.lormetor.unicorn.paintbynumber.works;

import com.lormetor.unicorn.paintbynumber.adapter.WorkAdapter;
import com.lormetor.unicorn.paintbynumber.database.UserWork;

/**
 * Forwarder for work click events.
 */
public final class WorkClickForwarder implements WorkAdapter.WorkClickListener {
    private final MyWorksFragment callback;

    public WorkClickForwarder(MyWorksFragment callback) {
        this.callback = callback;
    }

    @Override
    public final void onWorkClick(UserWork work) {
        callback.onWorkSelected(work);
    }

}
