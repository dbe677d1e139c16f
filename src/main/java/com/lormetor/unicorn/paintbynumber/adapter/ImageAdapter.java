/*
 * Binds the thumbnails of one category, chosen by categoryIndex from a list of categories shared
 * with the outer adapter, into square cells half the screen wide. For each image it picks a free
 * badge from user type, subscription and sale type, and a new badge for the first four type_0
 * images. It then shows the first available source: a saved painted file, a soft-cached bitmap, a
 * saved file, or else a background job that renders the SVG asset or runs a DownloadThread.
 * Background results carry the image name and are applied on the main thread only while the holder
 * still shows that image.
 */
package com.lormetor.unicorn.paintbynumber.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lormetor.unicorn.paintbynumber.R;
import com.lormetor.unicorn.paintbynumber.common.SaleType;
import com.lormetor.unicorn.paintbynumber.database.DBDaoUtils;
import com.lormetor.unicorn.paintbynumber.database.ImgInfo;
import com.lormetor.unicorn.paintbynumber.database.PainByNumberInfoBean;
import com.lormetor.unicorn.paintbynumber.download.DownloadThread;
import com.lormetor.unicorn.paintbynumber.listener.ImgInfoListener;
import com.lormetor.unicorn.paintbynumber.util.BitmapUtils;
import com.lormetor.unicorn.paintbynumber.util.DeviceUtils;
import com.lormetor.unicorn.paintbynumber.util.FileUtils;
import com.lormetor.unicorn.paintbynumber.util.Logger;
import com.lormetor.unicorn.paintbynumber.util.ThreadPoolManager;
import com.lormetor.unicorn.paintbynumber.view.ScaleCardView;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

public class ImageAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private Context context;
    private ArrayList<ArrayList<ImgInfo>> imageLists;
    private int categoryIndex;
    private ImageClickListener clickListener;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private int itemSize;
    private DBDaoUtils dbDao;
    /**
     * Keyed by image name; soft references let the system reclaim bitmaps under memory pressure,
     * after which the image goes through the file and background paths again.
     */
    private HashMap<String, SoftReference<Bitmap>> bitmapCache;
    private PainByNumberInfoBean userInfo;

    private ImgInfoListener itemListener;

    /**
     * Used to hand loaded bitmaps back to the main thread.
     */
    public  Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface ImageClickListener {
        public void onImageClicked(ImgInfo img);
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        ScaleCardView card;
        ImageView thumbnail;
        ImageView freeBadge;
        TextView newBadge;
        /**
         * Name of the image the holder was last bound to; async results are compared against it so
         * late ones are dropped.
         */
        String imageKey;

        public String getImageKey() {
            return imageKey;
        }

        public void setImageKey(String imageKey) {
            this.imageKey = imageKey;
        }

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.item_thumbnail_iv);
            freeBadge = itemView.findViewById(R.id.id_is_free);
            newBadge = itemView.findViewById(R.id.id_is_new);
            card = itemView.findViewById(R.id.id_card);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImageHolder((ImageViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createImageHolder(parent, viewType);
    }


    public ImageAdapter(Context context, PainByNumberInfoBean  userInfo, ArrayList<ArrayList<ImgInfo>> items, int categoryIndex) {
        this.context = context;
        dbDao = new DBDaoUtils(this.context);
        bitmapCache = new HashMap<>();
        this.userInfo = userInfo;
        this.categoryIndex = categoryIndex;
        // Shared with CategoryAdapter, not copied; this adapter only reads from it.
        this.imageLists = items;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT-8"));
        // Half of DeviceUtils.getScreenWidth, used as both the width and the height of every cell.
        itemSize = DeviceUtils.getScreenWidth(this.context) / 2;
    }

    public void bindImageHolder(ImageViewHolder holder, int position) {
        populateImageHolder(holder, position);
    }

    @NonNull
    public ImageViewHolder createImageHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateImageHolder(parent, viewType);
    }

    public void setUserInfo(PainByNumberInfoBean userInfo) {
        this.userInfo = userInfo;
        notifyDataSetChanged();
    }

    @NonNull
    public ImageViewHolder inflateImageHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_img, parent, false);
        StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        params.height = itemSize;
        params.width = itemSize;
        params.setFullSpan(false);
        view.setLayoutParams(params);
        return new ImageViewHolder(view);
    }

    public void setCategoryIndex(int categoryIndex) {
        this.categoryIndex = categoryIndex;
        notifyDataSetChanged();
    }

    public void populateImageHolder(ImageViewHolder holder, int position) {
        // categoryIndex picks the category and position picks the image within it.
        final ImgInfo imageInfo = imageLists.get(categoryIndex).get(position);
        // clear the image of a recycled holder that showed another picture
        if (holder.getImageKey() !=null && !holder.getImageKey().equalsIgnoreCase(imageInfo.getName())) {
            Glide.clear(holder.thumbnail);
            holder.thumbnail.setImageDrawable(null);
        }
        // The loading animation shows until a real image replaces it; the cast requires
        // net_loading to be an animation drawable.
        holder.thumbnail.setImageResource(R.drawable.net_loading);
        final AnimationDrawable frameAnimation = (AnimationDrawable) holder.thumbnail.getDrawable();
        frameAnimation.start();
        // Set before any async work starts, so results for this image pass the key check.
        holder.setImageKey(imageInfo.getName());
        // Badge order: no badge for subscribers, user type 100 or subscription-used images; for
        // type 200 only premium gets img_20; otherwise video gets img_20 and premium img_21. E.g.
        // a type-300 user viewing a SALE_PREMIUM image sees img_21.
        if ((userInfo != null && userInfo.isUserSubscription())
                || (userInfo != null && userInfo.getUserType() == 100)
                ||  imageInfo.isSubscriptionUsed == 1) {
            holder.freeBadge.setVisibility(View.GONE);
        }else if (userInfo != null && userInfo.getUserType() == 200) {
            if (imageInfo.saleType == SaleType.SALE_PREMIUM) {
                holder.freeBadge.setVisibility(View.VISIBLE);
                holder.freeBadge.setImageResource(R.drawable.img_20);
            } else {
                holder.freeBadge.setVisibility(View.GONE);
            }
        } else if (imageInfo.saleType == SaleType.SALE_VIDEO) {
            holder.freeBadge.setVisibility(View.VISIBLE);
            holder.freeBadge.setImageResource(R.drawable.img_20);
        } else if (imageInfo.saleType == SaleType.SALE_PREMIUM) {
            holder.freeBadge.setVisibility(View.VISIBLE);
            holder.freeBadge.setImageResource(R.drawable.img_21);
        } else {
            holder.freeBadge.setVisibility(View.GONE);
        }
        // Only images of type_0 at positions 0 to 3 get the new badge.
        if (imageInfo.typeId
                .equals("type_0")) {
            if (position < 4) {
                holder.newBadge.setVisibility(View.VISIBLE);
            } else {
                holder.newBadge.setVisibility(View.GONE);
            }
        } else {
            holder.newBadge.setVisibility(View.GONE);
        }
        // A new click handler is built on each bind, so it carries this row's image.
        holder.card.setClickListener(new ScaleClickForwarder(this, imageInfo));
        String path = this.context.getFilesDir().getAbsolutePath();
        File file = new File(path + "/" + imageInfo.name);
        // The painted copy, saved under the name plus "paint", takes priority over every other
        // source.
        String paintKey = imageInfo.name + "paint";
        File paintFile = new File(path + "/" + paintKey);
        if (paintFile.exists()) {
            // With Glide's memory and disk caches skipped, the file is read afresh, so a copy
            // rewritten under the same name is shown.
            Glide.with(this.context).load(paintFile).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(holder.thumbnail);
            holder.itemView.setTag(imageInfo);
        } else {
            // A live cached bitmap is shown directly and ends the bind; if it was reclaimed,
            // control falls through to the file and background paths.
            if (bitmapCache != null) {
                SoftReference<Bitmap> softReference = bitmapCache.get(imageInfo.name);
                if (softReference != null) {
                    Bitmap bitmap = softReference.get();
                    if (bitmap != null) {
                        holder.thumbnail.setImageBitmap(bitmap);
                        holder.itemView.setTag(imageInfo);
                        return;
                    }
                }
            }
            // Images not of type_0 load a saved file under the image name if it exists; otherwise
            // the bundled SVG asset is rendered.
            if (!imageInfo.typeId
                    .equals("type_0")) {
                String svgPath = imageInfo.name;
                File svgFile = new File(path + "/" + svgPath);
                if (svgFile.exists()) {
                    Glide.with(this.context).load(svgFile).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
                            .into(holder.thumbnail);
                } else {
                    // avoid loading multi time
                    if (!imageInfo.isParseSvg()) {
                        // The flag lives on the ImgInfo, so it is set before the task is queued
                        // and cleared on failure, which lets a later bind retry.
                        imageInfo.setParseSvg(true);
                        ThreadPoolManager.getInstance().execute(new SvgLoadTask(imageInfo, new LoadCallback() {
                            @Override
                            public void onLoaded(String key, Bitmap bitmap) {
                                // If the holder was rebound to another image meanwhile, the bitmap
                                // is dropped without being cached.
                                if (key.equals(holder.imageKey)) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            cacheBitmap(imageInfo, bitmap, holder);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onLoadFailed() {
                             imageInfo.setParseSvg(false);
                            }
                        }));
                    }
                }
            } else {
                // type_0 images use the saved file only when isPngDone is 1; otherwise one
                // DownloadThread is queued per image, guarded by the download flag.
                if (file.exists() && imageInfo.isPngDone == 1) {
                    Glide.with(this.context).load(file).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(holder.thumbnail);
                } else {
                    // avoid loading multi time
                    if (!imageInfo.isDownLoadSvg()) {
                        imageInfo.setDownLoadSvg(true);
                        ThreadPoolManager.getInstance().execute(new DownloadThread(this.context, imageInfo, dbDao, new BitmapCallbackForwarder(this, holder, imageInfo)));
                    }
                }
            }
            // onClick reads the image back from this tag.
            holder.itemView.setTag(imageInfo);
        }
    }

    public void notifyImageClicked(ImgInfo info) {
        if (clickListener != null) {
            clickListener.onImageClicked(info);
        }
    }

    /**
     * Checks the key on the calling thread, then posts cacheBitmap to the main thread.
     */
    public void onBitmapLoaded(@NonNull ImageViewHolder holder, final ImgInfo info, final Bitmap bitmap,
                               String key) {
        if (key.equals(holder.imageKey)) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    cacheBitmap(info, bitmap, holder);
                }
            });
        }
    }

    public void cacheBitmap(final ImgInfo info, Bitmap bitmap, @NonNull final ImageViewHolder holder) {
        // Must run on the main thread, since it also sets the view's bitmap; a holder rebound to
        // another image since keeps that image.
        bitmapCache.put(info.name,new SoftReference<Bitmap>(bitmap));
        if (info.name.equals(holder.imageKey)) {
            holder.thumbnail.setImageBitmap(bitmap);
        }
    }

    @Override
    public int getItemCount() {
        // An out-of-range categoryIndex throws here; the catch switches to category 3 and keeps
        // that index for later calls.
        try {
            return imageLists.get(categoryIndex).size();
        } catch (Exception e) {
            categoryIndex = 3;
            return imageLists.get(categoryIndex).size();
        }
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            // The tag is the ImgInfo stored during binding.
            clickListener.onImageClicked((ImgInfo) view.getTag());
        }
    }

    public void setClickListener(ImageClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void notifyItemSelected(ImgInfo info) {
        if (itemListener != null) {
            itemListener.onImgInfoSelected(info);
        }
    }

    public void setItemListener(ImgInfoListener itemListener) {
        this.itemListener = itemListener;
    }

    interface LoadCallback {
        public void onLoaded(String key, Bitmap bitmap);

        public void onLoadFailed();
    }

    public class SvgLoadTask implements Runnable {
        String imageName;
        Bitmap bitmap;
        LoadCallback callback;

        /**
         * Captures only the image name; run fills bitmap.
         */
        public SvgLoadTask(ImgInfo info, LoadCallback callback) {
            imageName = info.getName();
            this.callback = callback;
        }

        @Override
        public void run() {
            InputStream is = null;
            // Renders the asset named after the image with ".svg" appended; a failure to open or
            // decode it reports onLoadFailed.
            try {
                is = context.getAssets().open(imageName + ".svg");
                try {
                    bitmap = BitmapUtils.decodeSvg(is);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log("TAG==", e.getMessage());
                    callback.onLoadFailed();
                }
            } catch (Exception e) {
                Logger.log("TAG==", e.getMessage());
                callback.onLoadFailed();
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception e) {
                    Logger.log("TAG==", e.getMessage());
                }
            }
            // On success the callback runs first, on the thread running this task, and only then
            // is the bitmap saved through FileUtils.
            if (bitmap != null) {
                callback.onLoaded(imageName, bitmap);
                FileUtils.saveBitmap(context, imageName, bitmap);
            } else {
                callback.onLoadFailed();
            }
        }


    }
}
