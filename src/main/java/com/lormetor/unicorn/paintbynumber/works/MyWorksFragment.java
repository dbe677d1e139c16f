package com.lormetor.unicorn.paintbynumber.works;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lormetor.unicorn.paintbynumber.PaintByNumberApplication;
import com.lormetor.unicorn.paintbynumber.R;
import com.lormetor.unicorn.paintbynumber.activity.PathActivity;
import com.lormetor.unicorn.paintbynumber.adapter.WorkAdapter;
import com.lormetor.unicorn.paintbynumber.database.DBDaoUtils;
import com.lormetor.unicorn.paintbynumber.database.ImgInfo;
import com.lormetor.unicorn.paintbynumber.database.UserWork;
import com.lormetor.unicorn.paintbynumber.util.DeviceUtils;
import com.lormetor.unicorn.paintbynumber.util.EmailUtils;
import com.lormetor.unicorn.paintbynumber.view.GridSpacingDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public class MyWorksFragment extends Fragment {

    /**
     * Kept across view recreation, so the inflated layout, list and adapter persist while the
     * fragment instance lives.
     */
    private View rootView;
    private RecyclerView recyclerView;
    private WorkAdapter adapter;
    /**
     * Shared by reference with the adapter, so refreshWorks edits it in place and then notifies
     * the adapter instead of passing a new list.
     */
    private ArrayList<UserWork> works;
    private Activity activity;
    private View shareView = null;
    private PopupWindow sharePopup = null;
    private View settingView = null;
    private PopupWindow settingPopup = null;
    private DBDaoUtils dao;
    private RelativeLayout noDataLayout;
    /**
     * Width and height in pixels of the work dialog's card. It is computed once, together with the
     * first inflation of shareView.
     */
    private int cardSize = 0;//work卡片的大小

    public MyWorksFragment getSelf() {
        return this;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates and wires views only on the first call. Later calls return the same rootView,
        // so initViews never runs twice.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.my_fragment, container, false);
            initViews();
        } else {
            // A view that still has a parent cannot be added to a new container. Clearing the
            // previous parent's children lets the retained rootView be attached again.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeAllViewsInLayout();
            }
        }
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Held as a plain Activity, so FavoriteActivity and TemplateActivity can both host it. Most
        // methods below do nothing while this field is null.
        activity = (Activity) context;
    }


    private void initViews() {
        dao = new DBDaoUtils(getActivity());
        // Two cards share the screen width minus 48dp of spacing. Example: a 1080px screen at
        // density 3 gives (1080 - 144) / 2 = 468px. The integer division truncates any odd pixel.
        int cardHeight = (DeviceUtils.getScreenWidth(activity) - DeviceUtils.dp2px(activity, 48)) / 2;//Gridview卡片的高度
        recyclerView = rootView.findViewById(R.id.list_view);
        ImageView settingIV = rootView.findViewById(R.id.id_setting);
        noDataLayout = rootView.findViewById(R.id.id_no_data);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));

        // The decoration uses 8dp spacing over 2 spans, which must match the span count of the
        // GridLayoutManager above.
        recyclerView.addItemDecoration(new GridSpacingDecoration(DeviceUtils.dp2px(activity, 8), 2));

        works = new ArrayList<>();

        adapter = new WorkAdapter(activity, works, cardHeight);
        //适配器,viewholder展示数据,
        recyclerView.setAdapter(adapter);
        // Routes adapter card clicks back to onWorkSelected on this fragment.
        adapter.setOnWorkClickListener(new WorkClickForwarder(this));
        settingIV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onSettingClick(v);
            }
        });
    }

    public void onWorkSelected(UserWork userWork) {
        if (activity != null) {
            showWorkDialog(userWork);
        }
    }

    public void onSettingClick(View v) {
        showSettingDialog();
    }

    /**
     * Reloads all user works from the database. On a null or empty result, works is left untouched
     * and only hidden behind the empty-state layout. It is called from onResume and after a
     * deletion.
     */
    public void refreshWorks() {
        if (activity != null) {
            Collection<UserWork> userWorks = dao.queryAllUserWork(activity);
            if (userWorks != null && userWorks.size() > 0) {
                works.clear();
                works.addAll(userWorks);
                adapter.notifyDataSetChanged();
                recyclerView.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);
            } else {
                noDataLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 显示click work的dialog
     */
    private void showWorkDialog(final UserWork work) {
        // The view is inflated once. Tablets get a different layout and a card of the screen width
        // minus 464dp; phones use minus 92dp. Example: 1080px at density 3 gives 1080 - 276 =
        // 804px.
        if (shareView == null) {
            if (DeviceUtils.isTablet(activity)) {
                cardSize = DeviceUtils.getScreenWidth(activity) - DeviceUtils.dp2px(activity, 464);
                shareView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_restart_pad, null);
            } else {
                shareView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_share, null);
                cardSize = DeviceUtils.getScreenWidth(activity) - DeviceUtils.dp2px(activity, 92);
            }
        }
        if (sharePopup == null) {
            // Full-screen popup. Clipping is disabled so it may extend past the screen bounds.
            sharePopup = new PopupWindow(shareView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            sharePopup.setBackgroundDrawable(new BitmapDrawable());
            sharePopup.setClippingEnabled(false);
            sharePopup.setAnimationStyle(R.style.anim_popupWindow);
        }
        //设置card大小
        shareView.findViewById(R.id.id_card).getLayoutParams().width = cardSize;
        shareView.findViewById(R.id.id_card).getLayoutParams().height = cardSize;
        shareView.findViewById(R.id.id_delete_share_cancel).setVisibility(View.VISIBLE);

        LinearLayout deleteLayout = shareView.findViewById(R.id.id_delete_layout);
        TextView reStartTv = shareView.findViewById(R.id.id_restart_tv);
        TextView shareBt = shareView.findViewById(R.id.id_share_bt);
        TextView cancelBt = shareView.findViewById(R.id.id_cancel_bt);
        ImageView dialogImg = shareView.findViewById(R.id.id_img);

        //根据作品是否完成来设置分享或者继续按钮
        if (work.getIsFinished() == 1) {
            shareBt.setText(R.string.dialog_share);
        } else if (work.getIsFinished() == 0) {
            shareBt.setText(R.string.dialog_continue);
        }
        // Listeners are reassigned on every show so they capture the currently tapped work, not
        // the one from an earlier opening.
        deleteLayout.setOnClickListener(new View.OnClickListener() {//删除作品
            public void onClick(View v) {
                deleteWork(work, v);
            }
        });
        shareBt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openWork(work, v);
            }
        });
        cancelBt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeWorkDialog(v);
            }
        });

        //根据userwork的svg名字获取并显示涂色图片
        String basedir = getActivity().getFilesDir().getAbsolutePath();
        String svgFileListName = work.getSvgFileName();
        File imgFile = new File(basedir + "/" + svgFileListName + "paint");
        if (imgFile.exists()) {
            // Memory and disk caching are both skipped so Glide reads the current file, not a
            // stale copy of an earlier painting state.
            Glide.with(getActivity()).load(imgFile).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(dialogImg);
        }
        sharePopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * 删除选中do work
     */
    private void deleteWork(UserWork work, View v) {
        if (activity != null) {
            // Deletes the work row first, then clears isSubscriptionUsed on the ImgInfo with the
            // same svg name. The grid is reloaded only after both database writes.
            dao.deleteUserWork(activity, work);
            ImgInfo info = dao.queryByName(work.getSvgFileName());
            if (info != null) {//重置图片的订阅使用标记
                info.isSubscriptionUsed = 0;
                dao.updateImgeInfo(info);
            }
            refreshWorks();
            sharePopup.dismiss();
        }
    }

    /**
     * PathActivity展示作品
     */
    private void openWork(UserWork work, View v) {
        // Builds an ImgInfo holding only name, type and id from the work. It is sent under
        // "svg_path" with "from" set to true, then the interstitial ad is shown and the host
        // activity is finished.
        sharePopup.dismiss();
        ImgInfo imgInfo = new ImgInfo();
        imgInfo.setName(work.getSvgFileName());
        imgInfo.setTypeId(work.getTypeId());
        imgInfo.setTypeName(work.getTypeName());
        imgInfo.setId(work.getImgInfoId());
        Intent pathIntent = new Intent(getActivity(), PathActivity.class);
        pathIntent.putExtra("svg_path", imgInfo);
        pathIntent.putExtra("from", true);
        startActivity(pathIntent);
        PaintByNumberApplication.showInterstitialAd();
        getActivity().finish();
    }

    /**
     * 取消选中do work显示dialog
     */
    private void closeWorkDialog(View v) {
        sharePopup.dismiss();
    }

    /**
     * Setting显示dialog
     */
    private void showSettingDialog() {
        // Lazily built once, like the work dialog, and reused on later opens.
        if (settingView == null) {
            settingView = LayoutInflater.from(getActivity()).inflate(R.layout.setting, null);
        }
        if (settingPopup == null) {
            settingPopup = new PopupWindow(settingView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            settingPopup.setBackgroundDrawable(new BitmapDrawable());
            settingPopup.setClippingEnabled(false);
            settingPopup.setAnimationStyle(R.style.anim_setting_pop);
        }
        LinearLayout facebookLayout = settingView.findViewById(R.id.id_facebook_layout);
        LinearLayout insLayout = settingView.findViewById(R.id.id_ins_layout);
        LinearLayout copyrightLayout = settingView.findViewById(R.id.id_copyright_layout);
        LinearLayout feedBackLayout = settingView.findViewById(R.id.id_feedback_layout);
        ImageView closeIv = settingView.findViewById(R.id.id_setting_x);

        // Listeners are reattached on every show. All of them route to the private handlers below.
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSettingDialog(v);
            }
        });
        facebookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFacebookClick(v);
            }
        });
        insLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInsClick(v);
            }
        });
        copyrightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCopyrightClick(v);
            }
        });
        feedBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFeedbackClick(v);
            }
        });
        settingPopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * 关闭设置dialog
     */
    private void closeSettingDialog(View v) {
        settingPopup.dismiss();
    }

    /**
     * 检查是否安装facebook app
     * 直接跳转到app或者浏览器打开facebook page链接
     */
    private void onFacebookClick(View v) {
        // Exceptions from starting the activity are caught and printed, for example when no app
        // can handle the intent. The popup stays open.
        try {
            openSocialLink("facebook", "https://www.facebook.com/example-app-page/settings/?tab=settings&edited=page_visibility");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查是否安装ins app
     * 直接跳转到app或者浏览器打开ins page链接
     */
    private void onInsClick(View v) {
        try {
            openSocialLink("ins", "https://www.instagram.com/example_app/");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转到浏览器打开Copyright
     */
    private void onCopyrightClick(View v) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://media.example/copyright_notice.html"));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转到email邮箱界面,发送预写邮件
     */
    private void onFeedbackClick(View v) {
        // Composes a support email from string resources plus the body built by
        // getFeedbackContent.
        EmailUtils.sendEmail(getActivity(), getString(R.string.supportemail_subject), getFeedbackContent(), getString(R.string.supportemail_address), null);
    }

    /**
     * feedback内容
     */
    private String getFeedbackContent() {
        // Fills the email_content template's placeholders in order: a fixed app version string,
        // the OS release and the device model.
        return getString(R.string.email_content, "1.1.7.3", Build.VERSION.RELEASE, Build.MODEL);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume makes works saved elsewhere, such as in PathActivity, appear on
        // return.
        refreshWorks();
    }

    /**
     * 跳转ins和facebook app或者网页
     *
     * @param url
     */
    private void openSocialLink(String app, String url) {
        // The app key is matched case-insensitively; keys other than "ins" and "facebook" do
        // nothing. If the matching app is installed, its launch intent is reused with the URL as
        // data, in a new or cleared task. Otherwise a plain ACTION_VIEW intent goes to any
        // handler, usually a browser.
        if (activity != null) {
            Uri uri = Uri.parse(url);
            if (app.equalsIgnoreCase("ins")) {
                Intent insIntent = activity.getPackageManager().getLaunchIntentForPackage("com.instagram.android");
                if (insIntent == null) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startActivity(intent);
                } else {
                    insIntent.setData(uri);
                    insIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    startActivity(insIntent);
                }
            } else if (app.equalsIgnoreCase("facebook")) {
                Intent facebookIntent = activity.getPackageManager().getLaunchIntentForPackage("com.facebook.katana");
                if (facebookIntent == null) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startActivity(intent);
                } else {
                    facebookIntent.setData(uri);
                    facebookIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    startActivity(facebookIntent);
                }
            }
        }
    }

    /**
     * Rebinds the current list without querying the database again. It is a no-op before initViews
     * has created the adapter.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The work dialog is checked before the settings popup. Returns true when a popup was
     * dismissed, so the host should consume the back press; returns false otherwise.
     */
    public boolean handleBackPress() {
        if (sharePopup != null && sharePopup.isShowing()) {
            sharePopup.dismiss();
            return true;
        } else if (settingPopup != null && settingPopup.isShowing()) {
            settingPopup.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Replaces dao with a new instance bound to the attached activity. No query or refresh happens
     * here.
     */
    public void checkSubscription() {
        if (activity != null) {
            dao = new DBDaoUtils(activity);
        }
    }
}
