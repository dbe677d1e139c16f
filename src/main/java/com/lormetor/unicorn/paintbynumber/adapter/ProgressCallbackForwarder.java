/*
 * Adapts an IndexListener to one color row: each index passed to onIndexSelected goes unchanged to
 * the holder's onItemClicked.
 */
package com.lormetor.unicorn.paintbynumber.adapter;

import com.lormetor.unicorn.paintbynumber.listener.IndexListener;

// Forwards a selected index to the color view holder
public class ProgressCallbackForwarder implements IndexListener {
    private final ColorAdapter.ColorViewHolder holder;

    public ProgressCallbackForwarder(ColorAdapter.ColorViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onIndexSelected(int index) {
        holder.onItemClicked(index);
    }
}
