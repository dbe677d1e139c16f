/*
 * Shows one row per category, made up of the category name, a top spacer and a horizontal list of
 * that category's images driven by a nested ImageAdapter. setCategories refills the two parallel
 * lists and redraws. Every nested adapter receives the same categoryImages object and chooses its
 * own category by index, so refilling that object in place updates what they read. setUserInfo
 * replaces the user record and sets a flag. From then on, each row bind pushes the record into
 * that row's nested adapter.
 */
package com.lormetor.unicorn.paintbynumber.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.widget.Space;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormetor.unicorn.paintbynumber.R;
import com.lormetor.unicorn.paintbynumber.database.ImgInfo;
import com.lormetor.unicorn.paintbynumber.database.PainByNumberInfoBean;
import com.lormetor.unicorn.paintbynumber.listener.ImgInfoListener;
import com.lormetor.unicorn.paintbynumber.util.DeviceUtils;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter {
    /**
     * The outer index is the category; this same list object is handed to each nested
     * ImageAdapter.
     */
    private ArrayList<ArrayList<ImgInfo>> categoryImages = new ArrayList<>();
    /**
     * Matched to categoryImages by index; when it is empty, row names are not set.
     */
    private ArrayList<String> categoryNames = new ArrayList<>();
    private ImgInfoListener listener;
    private PainByNumberInfoBean userInfo;
    private Context context;
    /**
     * Never reset once set, so every later row bind calls the nested setUserInfo, which redraws
     * that row.
     */
    private boolean userInfoChanged;

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        RecyclerView imageList;
        TextView categoryName;
        Space spacer;

        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            imageList = itemView.findViewById(R.id.list_view);
            // Declares that content changes don't alter the nested list's own size, so
            // RecyclerView can skip re-measuring it.
            imageList.setHasFixedSize(true);
            categoryName = itemView.findViewById(R.id.id_type_name);
            spacer = itemView.findViewById(R.id.id_space);
        }
    }

    public CategoryAdapter(Context context, PainByNumberInfoBean userInfo) {
        this.userInfo = userInfo;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates CategoryViewHolder.
        bindCategory((CategoryViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createCategoryViewHolder(parent, viewType);
    }

    public void bindCategory(CategoryViewHolder holder, int position) {
        populateCategory(holder, position);
    }

    @NonNull
    public CategoryViewHolder createCategoryViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateCategoryViewHolder(parent, viewType);
    }

    public void setListener(ImgInfoListener listener){
        this.listener = listener;
    }

    public void setCategories(ArrayList<ArrayList<ImgInfo>> categories, ArrayList<String> cateNames){
        categoryImages.clear();
        // Cleared and refilled instead of reassigned, so nested adapters holding this list see the
        // new contents.
        categoryImages.addAll(categories);
        categoryNames.clear();
        categoryNames.addAll(cateNames);
        notifyDataSetChanged();
    }

    public void setUserInfo(PainByNumberInfoBean userInfo){
        this.userInfo = userInfo;
        userInfoChanged = true;
        notifyDataSetChanged();
    }

    @NonNull
    public CategoryViewHolder inflateCategoryViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(this.context)
                .inflate(R.layout.hori_view, parent, false));
    }

    public void populateCategory(@NonNull CategoryViewHolder holder, final int position) {
        // Returns before any binding when there is no data or this row's category has no images.
        if (categoryImages.size() <= 0 || categoryImages.get(position).size() <= 0) {
            return;
        }
        if (categoryNames.size() > 0) {
            holder.categoryName.setText(categoryNames.get(position));
        }
        // Only the first row shows the spacer: 15dp when the user has a subscription or bought ad
        // removal, otherwise 60dp, which also applies when userInfo is null.
        if(position ==0 ){
            if(userInfo!= null){
                if(userInfo.isUserSubscription()|| userInfo.getIsPurchaseNoAd()){
                    holder.spacer.getLayoutParams().height= DeviceUtils.dp2px(this.context, 15.0F);
                }else{
                    holder.spacer.getLayoutParams().height= DeviceUtils.dp2px(this.context, 60.0F);
                }
            }else{
                holder.spacer.getLayoutParams().height= DeviceUtils.dp2px(this.context, 60.0F);
            }
            holder.spacer.setVisibility(View.VISIBLE);
        }else{
            holder.spacer.setVisibility(View.GONE);
        }
        // A recycled row keeps its layout manager and adapter, so each is created only once per
        // view holder.
        if (holder.imageList.getLayoutManager() == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this.context,
                    LinearLayoutManager.HORIZONTAL, false);
            layoutManager.setItemPrefetchEnabled(true);
            // Lets the outer list prefetch five images of this row while it scrolls the row into
            // view.
            layoutManager.setInitialPrefetchItemCount(5);
            holder.imageList.setLayoutManager(layoutManager);
        }
        // A reused nested adapter is pointed at this row's category, and setCategoryIndex also
        // redraws it.
        if (holder.imageList.getAdapter() == null) {
            ImageAdapter imageAdapter = new ImageAdapter(this.context, userInfo, categoryImages, position);
            holder.imageList.setAdapter(imageAdapter);

        } else {
            ((ImageAdapter) holder.imageList.getAdapter()).setCategoryIndex(position);
        }
        if(userInfoChanged){
            ((ImageAdapter) holder.imageList.getAdapter()).setUserInfo(userInfo);
        }
    }

    /**
     * Does nothing when no listener is set.
     */
    public void notifyImageClicked(ImgInfo info) {
        if (listener != null) {
            listener.onImgInfoSelected(info);
        }
    }

    @Override
    public int getItemCount() {
        return categoryImages.size();
    }
}
