/*
 * Shows the user's works as a grid of square thumbnails in a RecyclerView. Each bind loads the
 * painted preview file saved for the work, if one exists, and tags the row view with its UserWork.
 * The adapter is itself the click listener for every row and passes the tagged work to the
 * registered WorkClickListener.
 */
package com.lormetor.unicorn.paintbynumber.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lormetor.unicorn.paintbynumber.R;
import com.lormetor.unicorn.paintbynumber.database.UserWork;

import java.io.File;
import java.util.ArrayList;

public class WorkAdapter extends RecyclerView.Adapter<WorkAdapter.UserWorkHolder> implements View.OnClickListener {
    private Context context;
    /**
     * Side length in pixels given to each row's container, so every cell is itemSize by itemSize.
     */
    private int itemSize;
    private ArrayList<UserWork> works;
    private WorkClickListener clickListener;

    public WorkAdapter(Context context, ArrayList<UserWork> works, int itemSize) {
        this.context = context;
        this.works = works;
        this.itemSize = itemSize;
    }

    @NonNull
    @Override
    public UserWorkHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_user_work, parent, false);
        view.setOnClickListener(this);
        return new UserWorkHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UserWorkHolder holder, int position) {
        UserWork work = works.get(position);
        String filesDir = context.getFilesDir().getAbsolutePath();
        String key = work.getSvgFileName();
        // The painted preview is stored next to the SVG name with a "paint" suffix
        File file = new File(filesDir + "/" + key + "paint");
        // For an SVG name of "cat", the path checked is <filesDir>/catpaint.
        if (file.exists()) {
            // With memory and disk caching off, each bind decodes the file as it is on disk now,
            // so a repaint that rewrites the same path shows up.
            Glide.with(context)
                    .load(file)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(holder.thumbView);
        } else {
            // A recycled row drops the earlier work's thumbnail and its pending load.
            Glide.clear(holder.thumbView);
        }
        // onClick reads this tag back as the row's UserWork, so it has to be set on every bind.
        holder.itemView.setTag(work);
    }

    @Override
    public int getItemCount() {
        return works.size();
    }

    @Override
    public void onClick(View v) {
        // While no listener is registered, clicks are ignored.
        if(clickListener!=null){
            clickListener.onWorkClick((UserWork) v.getTag());
        }
    }

    public void setOnWorkClickListener(WorkClickListener listener){
        this.clickListener = listener;
    }

    class UserWorkHolder extends RecyclerView.ViewHolder {
        private ImageView thumbView;
        private LinearLayout container;

        public UserWorkHolder(@NonNull View itemView) {
            super(itemView);

            thumbView = itemView.findViewById(R.id.user_work_iv);
            container = itemView.findViewById(R.id.user_work_ll);

            ViewGroup.LayoutParams params = this.container.getLayoutParams();
            // Width and height both become itemSize on the container's existing params, which
            // makes every cell a square of that size.
            params.width = params.height = itemSize;
        }
    }

    public interface WorkClickListener{
        void onWorkClick(UserWork work);
    }
}
