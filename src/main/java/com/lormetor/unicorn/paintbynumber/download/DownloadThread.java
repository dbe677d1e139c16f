/*
 * Each instance does its work inside run, on whatever thread executes it, so the listener is
 * called on that thread too. Both files are fetched in sequence, the SVG first. The thumbnail is
 * decoded as a check before the row is updated. The row is written and the listener called only
 * when every step before succeeds.
 */
package com.lormetor.unicorn.paintbynumber.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lormetor.unicorn.paintbynumber.database.DBDaoUtils;
import com.lormetor.unicorn.paintbynumber.database.ImgInfo;
import com.lormetor.unicorn.paintbynumber.listener.BitmapListener;
import com.lormetor.unicorn.paintbynumber.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a synced picture: its SVG to files/<name>.svg and its PNG thumbnail to files/<name>,
 * marks both done in the database and hands the thumbnail to the listener. On failure the
 * picture's download flag is cleared, so the next bind tries again.
 */
public class DownloadThread implements Runnable {
    /**
     * One client is shared by all downloads, so its connection pool is reused between pictures.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private final Context context;
    private final ImgInfo info;
    private final DBDaoUtils dbDao;
    private final BitmapListener listener;

    public DownloadThread(Context context, ImgInfo info, DBDaoUtils dbDao, BitmapListener listener) {
        this.context = context;
        this.info = info;
        this.dbDao = dbDao;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            File dir = context.getFilesDir();
            download(info.contentUrl, new File(dir, info.name + ".svg"));
            File png = new File(dir, info.name);
            download(info.thumbnailUrl, png);
            // A null result means the saved bytes are not an image, for example an error page
            // served with a success status. It is handled like a failed download.
            Bitmap bitmap = BitmapFactory.decodeFile(png.getAbsolutePath());
            if (bitmap == null) {
                throw new IOException("not an image: " + info.thumbnailUrl);
            }
            // Both flags are set together, only after both files are written and the thumbnail
            // decodes.
            info.isSvgDone = 1;
            info.isPngDone = 1;
            dbDao.updateImgeInfo(info);
            listener.onBitmapReady(bitmap, info.name);
        } catch (Exception e) {
            Logger.log("DownloadThread", e.getMessage());
            info.setDownLoadSvg(false);
        }
    }

    /**
     * A relative url is taken from the content server's address.
     */
    private void download(String url, File target) throws IOException {
        // resolve keeps an absolute url as it is and joins a relative path onto the base address's
        // directory. It returns null when the result is not a valid url, and an invalid base makes
        // HttpUrl.get throw.
        HttpUrl httpUrl = HttpUrl.get(Api.getBaseUrl()).resolve(url);
        if (httpUrl == null) {
            throw new IOException("bad url: " + url);
        }
        // try-with-resources closes the response even when the status check throws.
        try (Response response = client.newCall(new Request.Builder().url(httpUrl).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException(response.code() + " for " + httpUrl);
            }
            try (FileOutputStream out = new FileOutputStream(target)) {
                // The whole body is read into memory before it is written out.
                out.write(response.body().bytes());
            }
        }
    }
}
