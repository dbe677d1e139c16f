package com.lormetor.unicorn.paintbynumber.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

public class FileUtils {

    /**
     * Writes the bitmap as PNG to files/<name>; returns false when it could not be written.
     */
    public static boolean saveBitmap(Context context, String name, Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), name))) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Logger.log("FileUtils", e.getMessage());
            return false;
        }
    }
}
