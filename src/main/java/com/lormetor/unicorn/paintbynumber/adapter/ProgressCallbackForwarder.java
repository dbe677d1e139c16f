package com.lormetor.unicorn.paintbynumber.adapter;

import com.lormetor.unicorn.paintbynumber.listener.IndexListener;

// Forwards a selected index to the color view holder
public class ProgressCallbackForwarder implements IndexListener {
    private final ColorAdapter.ColorViewHolder callback;

    /**
     * The index is passed unchanged to onItemClicked, with no range check here.
     */
    public ProgressCallbackForwarder(ColorAdapter.ColorViewHolder callback) {
        this.callback = callback;
    }

    @Override
    public final void onIndexSelected(int index) {
        callback.onItemClicked(index);
    }
}
