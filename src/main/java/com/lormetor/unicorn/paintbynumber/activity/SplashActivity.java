/*
 * Splash screen that initializes the Mobile Ads SDK. When the stored last-sync day is earlier than
 * today, it fetches the image list from the server and saves it as offline entries along with a
 * new sync day. Days are compared as yyyy-MM-dd values in GMT-8. A delayed handler message opens
 * MainActivity after 3.5 s whether or not the fetch has finished, and onDestroy clears that
 * message.
 */
package com.lormetor.unicorn.paintbynumber.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.lormetor.unicorn.paintbynumber.R;
import com.lormetor.unicorn.paintbynumber.database.DBDaoUtils;
import com.lormetor.unicorn.paintbynumber.database.ImgInfo;
import com.lormetor.unicorn.paintbynumber.database.TimeTable;
import com.lormetor.unicorn.paintbynumber.download.Api;
import com.lormetor.unicorn.paintbynumber.download.BaseInfo;
import com.google.android.gms.ads.MobileAds;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class SplashActivity extends FragmentActivity{
    private DBDaoUtils database;
    private Handler splashHandler = new SplashHandler();
    /**
     * Day precision only. Its time zone is set to GMT-8 in onCreate before any parse or format.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    protected void setFullscreen() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobileAds.initialize(this,
                getString(R.string.appid));
        database = new DBDaoUtils(this);
        setFullscreen();
        setContentView(R.layout.activity_splash);

        // Null when no sync-time row exists yet. In that case a default start day is synced, and
        // the lasteTime.time read below throws into the catch, so no second sync starts.
        TimeTable lasteTime = database.getLasteTime();
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT-8"));
        if(lasteTime==null){
            syncSvgList("2018-12-12");
        }
        try {
            Date saveDate = dateFormat.parse(lasteTime.time);
            long lastTime = saveDate.getTime();
            // Formatting and then parsing now drops the time of day, giving today's midnight in
            // GMT-8. A stored earlier day compares smaller and starts a sync; the same day
            // compares equal and does not.
            Date nowDate = dateFormat.parse(dateFormat.format(new Date()));
            long nowTime = nowDate.getTime();
            if(lastTime<nowTime){
                syncSvgList(lasteTime.time);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // SplashHandler turns message 1000 into starting MainActivity. The delay of 3500 ms is how
        // long the splash shows.
        splashHandler.sendEmptyMessageDelayed(1000, 3500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash left early opens no main screen afterwards.
        splashHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Created as a field on the main thread, so its messages are handled there.
     */
    class SplashHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    finish();
                    break;
            }
        }
    }

    private void syncSvgList(final String time){
        final String nowTime = dateFormat.format(System.currentTimeMillis());
        // Saved as the new sync day. It is the date 4 s from now: today, unless the call runs
        // within 4 s of midnight GMT-8, in which case it is tomorrow.
        final String nextTime = dateFormat.format(System.currentTimeMillis()+4000);
        // The request runs on an IO thread and results arrive on the main thread, where saveInfo
        // writes to the database. onError does nothing, so a failed fetch leaves the sync day
        // unchanged and the next launch tries again.
        Api.getApiService().getSvgList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseInfo>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull BaseInfo info) {
                        handleInfo(info);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    public void handleInfo(BaseInfo info){
                        saveInfo(info);
                    }

                    public void saveInfo(BaseInfo info){
                        // A null or empty list returns before the time row is touched, so the next
                        // launch retries.
                        if(info==null || info.data==null || info.data.size()<=0  ){
                            return ;
                        }
                        ArrayList<ImgInfo> images = new ArrayList<>();
                        // Every fetched image is filed under category type_0 with saleType 0 and
                        // is marked offline before saving.
                        for(ImgInfo img:info.data){
                            img.saleType = 0;
                            img.typeName = getString(R.string.type_0);
                            img.typeId = "type_0";
                            img.isOffline = 1;
                            images.add(img);
                        }

                        TimeTable lasteTime = database.getLasteTime();
                        String lastTimeName = "time";
                        long timeId = 1L;
                        // The single time row uses id 1 and name "time". It is created when
                        // absent; otherwise only its day moves forward.
                        if(lasteTime==null){
                            lasteTime = new TimeTable();
                            lasteTime.id = timeId;
                            lasteTime.time = nextTime;
                            lasteTime.tname = lastTimeName;
                        }else{
                            lasteTime.time = nextTime;
                        }
                        database.updateTime(lasteTime);
                        database.addAll(images);
                    }

                });
    }

    private void requestStoragePermissions() {
        // Request code 101 ties the answer to onRequestPermissionsResult, which then schedules the
        // main screen.
        ActivityCompat.requestPermissions(this,
                new String[]{
                        Manifest.permission.INTERNET,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS
                },101);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 101 matches the request code passed in requestStoragePermissions(). Whatever the result,
        // the main screen starts 1.5 s later, so the result never blocks it.
        if (requestCode == 101) {
            splashHandler.sendEmptyMessageDelayed(1000, 1500);
        }
    }

}
