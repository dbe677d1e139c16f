/*
 * Maps the app's settings and counters to the table PainByNumberInfoBean, which DBDaoUtils treats
 * as a single row. It reads the first row back and saves changes with createOrUpdate. When a row
 * is loaded, the stored values replace the field initializers. The initializers apply only to
 * objects created in code.
 */
package com.lormetor.unicorn.paintbynumber.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The table name equals the simple class name, so DBHelper's rename during an upgrade reaches this
 * table by that name.
 */
@DatabaseTable(tableName = "PainByNumberInfoBean")
public class PainByNumberInfoBean {
    /**
     * Generated on insert; the first row that DBDaoUtils.getPain reads back is the one in use.
     */
    @DatabaseField(generatedId = true)
    public long id;
    @DatabaseField
    private boolean isUserSubscription;            //  用户是否选择过广告
    @DatabaseField
    private int userType;                         //  用户是否已经支付过该订阅类型的apk
    /**
     * A new object starts at 1 here, not 0.
     */
    @DatabaseField
    private int position = 1;                     //  当前指示提示画面
    @DatabaseField
    private int editHintCount;                    //  编辑页面播放提示的次数
    @DatabaseField
    private long downLoadJsonTime;                //  下载json的时间间隔
    @DatabaseField
    private int initAppCount;                     //  第一次引导动画
    @DatabaseField
    private int displaySubscriptionCount;         //  右上角订阅弹窗显示的次数
    /**
     * The defaults 5 here and 10 below match what FirebaseControlUtils returns for its two
     * interstitial intervals before any config is saved.
     */
    @DatabaseField
    private int an_InterstitialActiveInterval_100 = 5;        //  默认为5 替换动物界面弹窗展示数量
    @DatabaseField
    private int interstitialIntervalTime = 10;            //   显示两次广告的间隔时间，默认10
    @DatabaseField
    private int userTypeFromNet;                  //  来自网络的用户类型
    @DatabaseField
    private int notWatchVideoCount;               //  因无连网而放弃的次数
    @DatabaseField
    private int notWatchCountFromNet;             //  从后台下载的不弹出视频的次数
    @DatabaseField
    private boolean isPurchaseNoAd;               //  用户是否订阅去广告


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isUserSubscription() {
        return isUserSubscription;
    }

    public void setUserSubscription(boolean userSubscription) {
        isUserSubscription = userSubscription;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getEditHintCount() {
        return editHintCount;
    }

    public void setEditHintCount(int editHintCount) {
        this.editHintCount = editHintCount;
    }

    public long getDownLoadJsonTime() {
        return downLoadJsonTime;
    }

    public void setDownLoadJsonTime(long downLoadJsonTime) {
        this.downLoadJsonTime = downLoadJsonTime;
    }

    public int getInitAppCount() {
        return initAppCount;
    }

    public void setInitAppCount(int initAppCount) {
        this.initAppCount = initAppCount;
    }

    public int getDisplaySubscriptionCount() {
        return displaySubscriptionCount;
    }

    public void setDisplaySubscriptionCount(int displaySubscriptionCount) {
        this.displaySubscriptionCount = displaySubscriptionCount;
    }

    public int getInterstitialIntervalTime() {
        return interstitialIntervalTime;
    }

    public void setInterstitialIntervalTime(int interstitialIntervalTime) {
        this.interstitialIntervalTime = interstitialIntervalTime;
    }

    public int getUserTypeFromNet() {
        return userTypeFromNet;
    }

    public void setUserTypeFromNet(int userTypeFromNet) {
        this.userTypeFromNet = userTypeFromNet;
    }

    public int getNotWatchVideoCount() {
        return notWatchVideoCount;
    }

    public void setNotWatchVideoCount(int notWatchVideoCount) {
        this.notWatchVideoCount = notWatchVideoCount;
    }

    public int getNotWatchCountFromNet() {
        return notWatchCountFromNet;
    }

    public void setNotWatchCountFromNet(int notWatchCountFromNet) {
        this.notWatchCountFromNet = notWatchCountFromNet;
    }

    public boolean getIsPurchaseNoAd() {
        return isPurchaseNoAd;
    }

    public void setIsPurchaseNoAd(boolean isPurchaseNoAd) {
        this.isPurchaseNoAd = isPurchaseNoAd;
    }

    public int getAn_InterstitialActiveInterval_100() {
        return an_InterstitialActiveInterval_100;
    }

    public void setAn_InterstitialActiveInterval_100(int an_InterstitialActiveInterval_100) {
        this.an_InterstitialActiveInterval_100 = an_InterstitialActiveInterval_100;
    }
}
