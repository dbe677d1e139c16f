package com.lormetor.unicorn.paintbynumber.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.lormetor.unicorn.paintbynumber.PaintByNumberApplication;
import com.lormetor.unicorn.paintbynumber.R;
import com.lormetor.unicorn.paintbynumber.adapter.ColorAdapter;
import com.lormetor.unicorn.paintbynumber.database.ImgInfo;
import com.lormetor.unicorn.paintbynumber.database.UserWork;
import com.lormetor.unicorn.paintbynumber.listener.IndexListener;
import com.lormetor.unicorn.paintbynumber.listener.ProgressListener;
import com.lormetor.unicorn.paintbynumber.svg.model.ColorItem;
import com.lormetor.unicorn.paintbynumber.util.FileUtils;
import com.lormetor.unicorn.paintbynumber.util.Logger;
import com.lormetor.unicorn.paintbynumber.util.PathLoader;
import com.lormetor.unicorn.paintbynumber.view.PaintView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The painting screen, started with the picture (svg_path), whether it came from My Works (from)
 * and whether a rewarded video unlocked it (enter_with_reward). The work is stored on every pause.
 */
public class PathActivity extends BaseActivity implements ProgressListener {
    private final PathLoader loader = new PathLoader();
    private final ArrayList<Integer> painted = new ArrayList<>();
    private final ArrayList<ColorItem> colors = new ArrayList<>();
    private ImgInfo imgInfo;
    private boolean fromWorks;
    private PaintView paintView;
    private RecyclerView colorList;
    private ColorAdapter colorAdapter;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_path);
    }

    @Override
    public void initEvents() {
        paintView = findViewById(R.id.paint_view);
        paintView.setRegionClick(new IndexListener() {
            @Override
            public void onIndexSelected(int region) {
                paintRegion(region);
            }
        });
        colorAdapter = new ColorAdapter(colors);
        colorAdapter.setListener(new PathIndexListener(this));
        colorAdapter.setProgressListener(this);
        colorList = findViewById(R.id.color_list);
        colorList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        colorList.setAdapter(colorAdapter);
        findViewById(R.id.hint_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHint();
            }
        });
        findViewById(R.id.back_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    @Override
    public void initData() {
        imgInfo = (ImgInfo) getIntent().getSerializableExtra("svg_path");
        fromWorks = getIntent().getBooleanExtra("from", false);
        try {
            // Synced pictures (type_0) are painted from their downloaded SVG, the others from assets.
            InputStream in = "type_0".equals(imgInfo.typeId)
                    ? new FileInputStream(new File(getFilesDir(), imgInfo.name + ".svg"))
                    : getAssets().open(imgInfo.name + ".svg");
            loader.load(in, new PathActivityLoadCallback(this));
        } catch (IOException e) {
            Logger.log("PathActivity", e.getMessage());
        }
    }

    /**
     * Shows the picture with the painted regions of its stored work, and selects the first
     * unfinished colour.
     */
    public void onPathLoaded() {
        UserWork work = dbUtils.queryUserWorkByName(this, imgInfo.name);
        if (work != null && !TextUtils.isEmpty(work.getPaintedRegions())) {
            for (String region : work.getPaintedRegions().split(",")) {
                painted.add(Integer.valueOf(region));
            }
        }
        paintView.setPicture(loader, painted);
        colors.addAll(loader.getColors());
        onProgressEnd(-1);
    }

    public void selectIndex(int index) {
        colorAdapter.setSelectedId(index);
        colorAdapter.notifyDataSetChanged();
    }

    /**
     * A completed colour's circle has finished its animation: the next unfinished colour after it
     * is selected, or none when the picture is finished.
     */
    @Override
    public void onProgressEnd(int position) {
        int count = colors.size();
        for (int i = 1; i <= count; i++) {
            int id = (position + i) % count + 1;
            if (unpaintedRegion(id) >= 0) {
                selectIndex(id);
                return;
            }
        }
        selectIndex(0);
    }

    private int unpaintedRegion(int colorId) {
        for (int i = 0; i < loader.getRegionColorIds().size(); i++) {
            if (loader.getRegionColorIds().get(i) == colorId && !painted.contains(i)) {
                return i;
            }
        }
        return -1;
    }

    private void paintRegion(int region) {
        int colorId = loader.getRegionColorIds().get(region);
        if (colorId != colorAdapter.getSelectedId() || painted.contains(region)) {
            return;
        }
        painted.add(region);
        paintView.invalidate();
        // The colour's last region: its circle animates, then onProgressEnd selects the next colour.
        if (unpaintedRegion(colorId) < 0) {
            colorAdapter.setPendingId(colorId);
            colorAdapter.notifyDataSetChanged();
            colorList.scrollToPosition(colorId - 1);
        }
    }

    /**
     * Spends a stored hint on a still unpainted region of the selected colour. With none left the
     * rewarded video plays, whose reward the Application stores in its own record, so the count
     * is read afresh each time, and again after the video so that the next pause keeps the reward.
     */
    private void showHint() {
        paintInfo = dbUtils.getPaintByNumberInfoBean();
        if (paintInfo.getEditHintCount() <= 0) {
            PaintByNumberApplication.showRewardedVideoAd();
            paintInfo = dbUtils.getPaintByNumberInfoBean();
            return;
        }
        int region = unpaintedRegion(colorAdapter.getSelectedId());
        if (region >= 0) {
            paintInfo.setEditHintCount(paintInfo.getEditHintCount() - 1);
            dbUtils.updatePain(paintInfo);
            paintView.showHint(region);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        saveWork();
    }

    /**
     * Stores the work, its painted picture as files/<name>paint, and marks the picture painted.
     */
    private void saveWork() {
        if (painted.isEmpty()) {
            return;
        }
        UserWork work = dbUtils.queryUserWorkByName(this, imgInfo.name);
        if (work == null) {
            work = new UserWork();
            work.setSvgFileName(imgInfo.name);
        }
        work.setTypeId(imgInfo.typeId);
        work.setTypeName(imgInfo.typeName);
        work.setImgInfoId(imgInfo.id);
        work.setPaintTime(System.currentTimeMillis());
        work.setIsFinished(painted.size() == loader.getPaths().size() ? 1 : 0);
        work.setPaintedRegions(TextUtils.join(",", painted));
        dbUtils.insertUserWorkToDb(this, work);
        FileUtils.saveBitmap(this, imgInfo.name + "paint", paintView.render(400));
        ImgInfo stored = dbUtils.queryByName(imgInfo.name);
        if (stored != null) {
            stored.isPainted = 1;
            // A picture unlocked by a video stays unlocked while its work is kept.
            if (getIntent().getBooleanExtra("enter_with_reward", false)) {
                stored.isSubscriptionUsed = 1;
            }
            dbUtils.updateImgeInfo(stored);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back to My Works when the work was opened there, else to the library with its back
     * interstitial; finishing pauses this screen, which stores the work.
     */
    private void goBack() {
        Intent intent = new Intent(this, fromWorks ? FavoriteActivity.class : MainActivity.class);
        intent.putExtra("show_back_interstitial_ad", !fromWorks);
        startActivity(intent);
        finish();
    }
}
