/*
 * Shows the template library as a two-column staggered grid and decides, when a template is
 * chosen, whether it opens at once or behind a popup offering a rewarded video. onViewCreated
 * calls loadTemplates, which parses localTemplate.json from assets, writes every template into the
 * database through DBDaoUtils, reads each type back as a section and puts type_0 in front. The
 * adapter was built over the same sections list, so loadTemplates refills that list in place and
 * notifies. The popup's buttons land in onClick, and the reward path reaches openPath through a
 * Runnable handed to PaintByNumberApplication.
 */
package com.lormetor.unicorn.paintbynumber.works;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lormetor.unicorn.paintbynumber.PaintByNumberApplication;
import com.lormetor.unicorn.paintbynumber.R;
import com.lormetor.unicorn.paintbynumber.activity.PathActivity;
import com.lormetor.unicorn.paintbynumber.adapter.AdapterClickListener;
import com.lormetor.unicorn.paintbynumber.adapter.ImageAdapter;
import com.lormetor.unicorn.paintbynumber.common.SaleType;
import com.lormetor.unicorn.paintbynumber.database.DBDaoUtils;
import com.lormetor.unicorn.paintbynumber.database.FirebaseControlUtils;
import com.lormetor.unicorn.paintbynumber.database.ImgInfo;
import com.lormetor.unicorn.paintbynumber.database.PainByNumberInfoBean;
import com.lormetor.unicorn.paintbynumber.database.TimeTable;
import com.lormetor.unicorn.paintbynumber.download.SvgImg;
import com.lormetor.unicorn.paintbynumber.util.DeviceUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class LibraryFragment extends Fragment implements View.OnClickListener  {
    ImageAdapter adapter;
    /**
     * Shared with the adapter by reference, so it has to be cleared and refilled rather than
     * reassigned for the grid to see changes.
     */
    public ArrayList<ArrayList<ImgInfo>> sections = new ArrayList<>();
    /**
     * Scratch list that mergeTypeSections fills with the reordered sections before copying them
     * back into sections.
     */
    public ArrayList<ArrayList<ImgInfo>> sectionsCopy = new ArrayList<>();
    private DBDaoUtils dbUtils;
    /**
     * After loadTemplates this holds the type display names in section order.
     */
    private ArrayList<String> sectionNames = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * Subclass that captures List<SvgImg> so Gson keeps the element type when parsing the template
     * JSON.
     */
    class SvgListTypeToken extends TypeToken<List<SvgImg>> {
    }



    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Set when the user taps the video option; while true, closing the popup is not counted as a
     * skipped video.
     */
    private boolean rewardWatched = false;

    private PainByNumberInfoBean userInfo;
    private boolean firstVisible = true;
    private Activity hostActivity;
    private PopupWindow popupWindow;
    private RelativeLayout videoLayout;
    private ImageView dismissButton;
    private ImageView coverImage;
    private ProgressBar loadingBar;
    private ImgInfo selectedInfo;
    private TextView videoButton;
    private LinearLayout videoLayoutLl;
    private ImageView freeIcon;
    private View rootView;
    /**
     * Limits setUserVisibleHint's body to one run until openPath clears it.
     */
    private boolean hintShown;
    /**
     * Read from the "position" argument only when the view is first created, then passed to the
     * adapter.
     */
    private int position = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Held as a plain Activity, so MainActivity and TemplateActivity can both host it.
        hostActivity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is cached across calls; on reuse, every child of its old parent is removed so
        // the cached view has no parent when it is returned again.
        if (rootView == null) {
            if (getArguments() != null) {
                position = getArguments().getInt("position");
            }
            rootView = inflater.inflate(R.layout.fragment_library, container, false);
            setupRecyclerView();
        }
        else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeAllViewsInLayout();
            }
        }
        return rootView;


    }
    public void refresh() {
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, including reuse of the cached view, so the templates are
        // reparsed and re-added to the database each time.
        loadTemplates();

    }

    /**
     * Needs hostActivity from onAttach and rootView already inflated; it also creates dbUtils,
     * which loadTemplates and updateWatchCount rely on.
     */
    private void setupRecyclerView() {
        dbUtils = new DBDaoUtils(hostActivity);
        userInfo = dbUtils.getPaintByNumberInfoBean();
        recyclerView = rootView.findViewById(R.id.list_view);
        recyclerView.setHasFixedSize(true);

        adapter = new ImageAdapter(hostActivity, userInfo, sections, position);
        adapter.setItemListener(new ImgInfoForwarder(this));
        adapter.setClickListener(new AdapterClickListener(adapter));
        recyclerView.setAdapter(adapter);
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);

    }

    /**
     * Does nothing until setupRecyclerView has created dbUtils.
     */
    public void reloadUserInfo() {
        if (dbUtils != null) {
            userInfo = dbUtils.getPaintByNumberInfoBean();
        }
    }

    /**
     * Rejects null, and offline templates whose svg is not done. Subscribers, userType 100 and
     * templates with isSubscriptionUsed 1 then open directly; userType 200 sees the popup only for
     * SALE_PREMIUM; anyone else sees it for SALE_VIDEO or SALE_PREMIUM and opens the rest
     * directly. Example: a userType 200 user choosing a SALE_VIDEO item opens it with no popup.
     */
    public void onTemplateClick(ImgInfo info) {
        if (info == null) {
            return;
        }
        if (info.isOffline == 1 && info.isSvgDone != 1) {
            return;
        }
        selectedInfo = info;
        boolean enterWithReward = false;
        // Reset so that a video tap on an earlier popup does not stop this popup's dismissal from
        // being counted.
        rewardWatched = false;
        if ((userInfo != null && userInfo.isUserSubscription())
                || (userInfo != null && userInfo.getUserType() == 100)
                || info.isSubscriptionUsed == 1) {
            openPath(info, enterWithReward); //直接进入
        } else if (userInfo != null && userInfo.getUserType() == 200) {
            if (info.saleType == SaleType.SALE_PREMIUM) {
                showSharePopup(info);
            } else {
                openPath(info, enterWithReward); //直接进入
            }
        } else if (info.saleType == SaleType.SALE_VIDEO) {
            showSharePopup(info);
        } else if (info.saleType == SaleType.SALE_PREMIUM) {
            showSharePopup(info);
        } else {
            openPath(info, enterWithReward); //直接进入
        }
    }

    /**
     * Starts PathActivity with the template, the reward flag and a false "from" extra, asks the
     * Application to show an interstitial, then finishes the hosting activity, so every opening
     * leaves this screen.
     */
    private void openPath(ImgInfo info, boolean enterWithReward) {
        if (hostActivity != null) {
            // Lets setUserVisibleHint's body run again the next time the fragment becomes visible.
            hintShown = false;
        }
        Intent intent = new Intent(getActivity(), PathActivity.class);


        intent.putExtra("svg_path", info);
        intent.putExtra("enter_with_reward", enterWithReward);
        intent.putExtra("from", false);
        hostActivity.startActivity(intent);
        PaintByNumberApplication.showInterstitialAd();

        getActivity().finish();


    }

    /**
     * All four lists are cleared first so repeated loads do not stack duplicate sections.
     */
    private void loadTemplates() {
        sections.clear();
        sectionsCopy.clear();
        sectionNames.clear();
        typeNames.clear();
        Gson gson = new Gson();
        Type type = new SvgListTypeToken().getType();
        String json = readLocalTemplate().toString();
        // If reading the asset failed, the string is empty, fromJson yields null, and the method
        // returns with every list cleared and the adapter not notified.
        List<SvgImg> svgs = gson.fromJson(json, type);
        if (svgs == null || svgs.size() == 0) {
            return;
        }
        // Replaces each type's name with a localized string for type_0 through type_8; other ids
        // keep the name from the JSON. typeId must be non-null or equals throws.
        for (int i = 0; i < svgs.size(); i++) {
            if (svgs.get(i).typeId.equals("type_0")) {
                svgs.get(i).name = getResources().getString(R.string.type_0);
            } else if (svgs.get(i).typeId.equals("type_1")) {
                svgs.get(i).name = getResources().getString(R.string.type_1);
            } else if (svgs.get(i).typeId.equals("type_2")) {
                svgs.get(i).name = getResources().getString(R.string.type_2);
            } else if (svgs.get(i).typeId.equals("type_3")) {
                svgs.get(i).name = getResources().getString(R.string.type_3);
            } else if (svgs.get(i).typeId.equals("type_4")) {
                svgs.get(i).name = getResources().getString(R.string.type_4);
            } else if (svgs.get(i).typeId.equals("type_5")) {
                svgs.get(i).name = getResources().getString(R.string.type_5);
            } else if (svgs.get(i).typeId.equals("type_6")) {
                svgs.get(i).name = getResources().getString(R.string.type_6);
            } else if (svgs.get(i).typeId.equals("type_7")) {
                svgs.get(i).name = getResources().getString(R.string.type_7);
            } else if (svgs.get(i).typeId.equals("type_8")) {
                svgs.get(i).name = getResources().getString(R.string.type_8);
            }
        }

        // The typeNames local shadows the field of the same name; the fields are filled only in
        // the loop below.
        ArrayList<String> typeIds = new ArrayList<>();
        ArrayList<String> typeNames = new ArrayList<>();
        for (int i = 0; i < svgs.size(); i++) {
            for (ImgInfo info : svgs.get(i).template) {
                ImgInfo imgInfo = new ImgInfo();
                imgInfo.typeName = svgs.get(i).name;
                imgInfo.typeId = svgs.get(i).typeId;
                // Each template name must be a numeric string: it becomes the database id, and
                // parseLong throws NumberFormatException otherwise.
                imgInfo.id = Long.parseLong(info.name);
                imgInfo.name = info.name;
                imgInfo.saleType = info.saleType;
                imgInfo.isOffline = 0;
                dbUtils.add(imgInfo);
            }
            typeIds.add(svgs.get(i).typeId);
            typeNames.add(svgs.get(i).name);
        }
        // Sections follow the JSON's type order, but each holds what the database returns for that
        // type rather than only the entries just parsed.
        for (int i = 0; i < typeIds.size(); i++) {
            sections.add(i, new ArrayList<>(dbUtils.queryByTypeId(typeIds.get(i))));
            sectionNames.add(i, typeNames.get(i));
        }


        mergeTypeSections();
        // The adapter reads sections directly, so one notify covers the whole refill.
        adapter.notifyDataSetChanged();

    }


    private void onVideoStart() {
        // The Application hears the reward and hands it on here: the popup closes (rewardWatched
        // keeps that from counting) and the picture opens unlocked.
        PaintByNumberApplication.rewardListener = new Runnable() {
            @Override
            public void run() {
                // Opens the picture only if the popup was still showing, so a reward arriving
                // after the popup closed opens nothing from here.
                if (dismissPopupIfShowing()) {
                    openPath(selectedInfo, true);
                }
            }
        };
        PaintByNumberApplication.showRewardedVideoAd();
    }

    // Puts the type_0 entries, newest first, in front of the other sections.
    private void mergeTypeSections() {

        // With no type_0 rows in the database the method returns early, leaving sections in JSON
        // order and typeNames empty.
        Collection<ImgInfo> collection = dbUtils.queryByTypeId("type_0");
        if (collection == null || collection.size() <= 0) {
            return;
        }
        ArrayList<ImgInfo> dayCollection = new ArrayList<>(collection);
        Collections.reverse(dayCollection);

        // Loops sections.size()+1 times: slot 0 gets the reversed type_0 list and slot i gets
        // sections[i-1]. Example: sections [A, B] becomes [type_0 reversed, A, B], and typeNames
        // gets the matching names.
        for (int i = 0; i < sections.size() + 1; i++) {
            if (i == 0) {
                sectionsCopy.add(0, dayCollection);
                typeNames.add(0, getString(R.string.type_0));
            } else {
                sectionsCopy.add(i, sections.get(i - 1));
                typeNames.add(i, sectionNames.get(i - 1));
            }
        }
        // Copies the merged order back into the same list object the adapter holds.
        sections.clear();
        sections.addAll(sectionsCopy);
    }

    /**
     * Filled only by mergeTypeSections, with display names in the merged section order;
     * loadTemplates clears it.
     */
    private ArrayList<String> typeNames = new ArrayList<>();

    /**
     * Keeps a single TimeTable row with id 1, creating it with tname "time" when getLasteTime
     * returns null, then storing the new time.
     */
    private void saveLastTime(String time) {
        TimeTable queryTime = dbUtils.getLasteTime();
        if (queryTime == null) {
            queryTime = new TimeTable();
            queryTime.id = 1L;
            queryTime.time = time;
            queryTime.tname = "time";
        } else {
            queryTime.time = time;
        }
        dbUtils.updateTime(queryTime);
    }

    /**
     * Joins lines with no separator, so line breaks are dropped. On an IOException it prints the
     * stack trace and returns whatever was read, possibly nothing.
     */
    private StringBuilder readLocalTemplate() {
        StringBuilder json = new StringBuilder();
        String line = "";
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(getActivity().getAssets().open("localTemplate.json")))) {
            while ((line = reader.readLine()) != null) {
                json.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return json;
    }

    private void showSharePopup(ImgInfo info) {
        // The popup and its views are built once and reused; later calls only reset visibility,
        // the badge and the cover image.
        if (popupWindow == null) {
            View dialog = null;
            int cardSize = 0;
            int globalSize = 0;
            // The card is square. On tablets its side equals the screen width minus 464 dp; on
            // phones it is the screen width minus 92 dp. Example: a 1080 px phone where dp2px(92)
            // returns 276 gets an 804 px card.
            if (DeviceUtils.isTablet(getActivity())) {
                globalSize = DeviceUtils.getScreenWidth(hostActivity) - DeviceUtils.dp2px(hostActivity,  464);
                dialog = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_share_pad, null);
                cardSize = globalSize;
            } else {
                dialog = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_share, null);
                globalSize = DeviceUtils.getScreenWidth(hostActivity);
                cardSize = globalSize  - DeviceUtils.dp2px(hostActivity, 92);
            }
            popupWindow = new PopupWindow(dialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setClippingEnabled(false);
            popupWindow.setAnimationStyle(R.style.anim_popupWindow);
            dialog.findViewById(R.id.id_card).getLayoutParams().width = cardSize;
            dialog.findViewById(R.id.id_card).getLayoutParams().height = cardSize;

            videoLayout = dialog.findViewById(R.id.id_video_layout);
            dismissButton = dialog.findViewById(R.id.id_pop_dismiss);
            freeIcon = dialog.findViewById(R.id.id_is_free);
            coverImage = dialog.findViewById(R.id.id_img);
            loadingBar = dialog.findViewById(R.id.id_template_video_loading_pb);
            videoButton = dialog.findViewById(R.id.id_video_bt);
            dismissButton.setOnClickListener(this);
            videoLayout.setOnClickListener(this);
            videoLayoutLl = dialog.findViewById(R.id.id_video_layout_ll);
        }
        // Undoes showVideoLoading's swap from an earlier showing, restoring the button and hiding
        // the spinner.
        videoButton.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
        videoLayoutLl.setVisibility(View.VISIBLE);
        dismissButton.setVisibility(View.VISIBLE);
        // The badge follows onTemplateClick's popup conditions: for userType 200 it shows only on
        // SALE_PREMIUM, otherwise on SALE_VIDEO and SALE_PREMIUM.
        if (userInfo != null && userInfo.getUserType() == 200) {
            if (info.saleType == SaleType.SALE_PREMIUM) {
                freeIcon.setVisibility(View.VISIBLE);
            } else {
                freeIcon.setVisibility(View.GONE);
            }

        } else if (info.saleType == SaleType.SALE_VIDEO) {
            freeIcon.setVisibility(View.VISIBLE);
        } else if (info.saleType == SaleType.SALE_PREMIUM) {
            freeIcon.setVisibility(View.VISIBLE);
        } else {
            freeIcon.setVisibility(View.GONE);
        }
        if (hostActivity != null) {
            String offlineAddress = hostActivity.getFilesDir().getAbsolutePath();
            // Both files point to the same path under the app's files directory; the image loads
            // only when that file exists, and Glide's memory and disk caches are skipped.
            File svgFile = new File(offlineAddress + "/" + info.name);
            File thumbFile = new File(offlineAddress  + "/" + info.name);
            if (info.isOffline == 0) {
                if (thumbFile.exists()) {
                    Glide.with(getActivity()).load(thumbFile).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(coverImage);
                }
            } else if (info.isOffline == 1) {
                if (svgFile.exists()) {
                    Glide.with(getActivity()).load(svgFile).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(coverImage);
                }
            }
            // Shown only when hostActivity is set; otherwise the views are reset but no popup
            // appears.
            popupWindow.showAtLocation(hostActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closing with the dismiss button counts as a skipped video unless the video option
            // was tapped first.
            case R.id.id_pop_dismiss:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    updateWatchCount();
                }
                break;
            case R.id.id_video_layout:
                // Set before starting the video, so any later dismissal is not counted as skipped.
                rewardWatched = true;
                onVideoStart();
                showVideoLoading();
                break;
            default:
                break;
        }
    }


    private void showVideoLoading() {
        videoButton.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
    }

    /**
     * True only while the popup is showing and the spinner from showVideoLoading is visible.
     */
    private boolean isVideoLoading() {
        return popupWindow != null && popupWindow.isShowing() && loadingBar != null && loadingBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns whether it closed a showing popup; onVideoStart's reward Runnable relies on that to
     * decide whether to open the picture.
     */
    public boolean dismissPopupIfShowing() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            updateWatchCount();
            return true;
        }
        return false;
    }

    /**
     * Rereads the user from the database so the increment builds on stored values. Only userType
     * 200 users who left without tapping the video are counted; reaching the limit from
     * FirebaseControlUtils.getAndroidRewardCheck switches them to type 100, whom onTemplateClick
     * lets into any template. Example: limit 3 and stored count 2 gives 3, so the user becomes
     * type 100.
     */
    private void updateWatchCount() {
        if (dbUtils != null) {
            userInfo = dbUtils.getPaintByNumberInfoBean();
        }
        if (userInfo != null && userInfo.getUserType() == 200 && !rewardWatched) { //自然退出
            int count = userInfo.getNotWatchVideoCount();
            count = count + 1;
            userInfo.setNotWatchVideoCount(count);
            int limit = FirebaseControlUtils.getAndroidRewardCheck(hostActivity);
            if (userInfo.getNotWatchVideoCount() == limit || userInfo.getNotWatchVideoCount() > limit) {
                userInfo.setUserType(100);
                if (dbUtils != null) {
                    dbUtils.updatePain(userInfo);
                }
                // Reloads userInfo so later choices in this fragment see the new user type.
                reloadUserInfo();
            } else if (dbUtils != null) {
                // Below the limit only the raised count is saved and the user type stays 200.
                dbUtils.updatePain(userInfo);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Acts only when visible and added, and once per hintShown cycle; apart from setting
        // hintShown it only clears firstVisible.
        if (isVisibleToUser) {
            if (!hintShown) {
                if (isAdded()) {
                    hintShown = true;
                    if (hostActivity != null) {
                        if (firstVisible) {
                            firstVisible = false;
                        }
                    }
                }
            }

        }
    }
    /**
     * Unlike reloadUserInfo, it creates dbUtils when missing, so it works before setupRecyclerView
     * has run, provided hostActivity is already set by onAttach.
     */
    public void refreshUserData() {
        if (dbUtils == null) {
            dbUtils = new DBDaoUtils(hostActivity);
        }
        userInfo = dbUtils.getPaintByNumberInfoBean();
    }
}
