/*
 * Lists palette colors as circle views, marks as selected the item whose id equals selectedId, and
 * plays a selection animation once on the item whose id was set as pending. Selection and pending
 * state are both kept by item id, not position. The setters don't rebind, so callers set the value
 * and then trigger a bind. onItemClicked passes an id to the IndexListener if one is set, and
 * animation progress goes to the ProgressListener.
 */
package com.lormetor.unicorn.paintbynumber.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormetor.unicorn.paintbynumber.R;
import com.lormetor.unicorn.paintbynumber.listener.IndexListener;
import com.lormetor.unicorn.paintbynumber.listener.ProgressListener;
import com.lormetor.unicorn.paintbynumber.svg.model.ColorItem;
import com.lormetor.unicorn.paintbynumber.view.CircleImageView;

import java.util.ArrayList;

public class ColorAdapter extends RecyclerView.Adapter {
    private IndexListener listener;
    private ArrayList<ColorItem> items;
    /**
     * Compared with ColorItem.getId; it starts at 0, so an item with id 0 shows as selected until
     * this is set.
     */
    private int selectedId;
    /**
     * An item id, not a position. -1 means no animation is pending.
     */
    private int pendingId = -1;

    private ProgressListener progressListener;

    public int getSelectedId() {
        return selectedId;
    }

    /**
     * Views change only at the next bind; the caller must notify the adapter.
     */
    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }

    public ColorAdapter(ArrayList<ColorItem> items) {
        this.items = items;
    }

    /**
     * Takes effect when that item is next bound, which the caller must trigger.
     */
    public void setPendingId(int id) {
        this.pendingId = id;
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView colorView;

        public ColorViewHolder(@NonNull View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.color_iv);
            colorView.setISvgColorClick(new ProgressCallbackForwarder(this));
        }

        public void onItemClicked(int id) {
            // A click is ignored when no listener is set.
            if (listener != null) {
                listener.onIndexSelected(id);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindColorItem((ColorViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createColorViewHolder(parent, viewType);
    }

    public void bindColorItem(ColorViewHolder holder, int position) {
        populateColorItem(holder, position);
    }

    @NonNull
    public ColorViewHolder createColorViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateColorViewHolder(parent, viewType);
    }

    @NonNull
    public ColorViewHolder inflateColorViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ColorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_color, parent, false));
    }

    public void populateColorItem(@NonNull final ColorViewHolder holder, final int position) {
        holder.colorView.setCircleColor(items.get(position).getColor());
        holder.colorView.setCircleId(items.get(position).getId());
        // Redraws with this item's color and id, since a recycled view may still hold another
        // item's values.
        holder.colorView.invalidate();
        if (this.selectedId == items.get(position).getId()) {
            holder.colorView.setSelected(true);
        } else {
            holder.colorView.setSelected(false);
        }
        // Unless this row's animation is pending, alpha and translation are reset so a view recycled
        // mid-animation shows its static state.
        if (pendingId != items.get(position).getId()) {
            holder.colorView.setAlpha(1);
            holder.colorView.setTranslationY(0);
            if (holder.colorView.isSelected()) {
                holder.colorView.showSelected();
            } else {
                holder.colorView.showUnselected();
            }
        } else {
            // E.g. with pendingId 7 and the item with id 7 bound at position 2, the view animates
            // with 2 and pendingId becomes -1, so a later rebind shows the static state.
            holder.colorView.animateSelection(position, progressListener);
            pendingId = -1;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(IndexListener listener) {
        this.listener = listener;
    }

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }
}
