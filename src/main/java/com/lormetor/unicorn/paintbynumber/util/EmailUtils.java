/*
 * Hands a prepared mail to an app that accepts ACTION_SEND for this type. When no app takes it,
 * the failure is logged, not thrown.
 */
package com.lormetor.unicorn.paintbynumber.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class EmailUtils {

    /**
     * Opens the mail app with a prepared mail; attachment may be null.
     */
    public static void sendEmail(Activity activity, String subject, String content, String address, File attachment) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // This MIME type asks for apps that handle mail messages, not any sharing target.
        intent.setType("message/rfc822");
        // EXTRA_EMAIL takes an array of recipients, so the single address is wrapped.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        if (attachment != null) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(attachment));
        }
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Logger.log("EmailUtils", e.getMessage());
        }
    }
}
