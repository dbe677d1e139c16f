package com.lormetor.unicorn.paintbynumber.util;

import android.util.Log;

public class Logger {

    /**
     * msg may be null, e.g. an exception's message, so it is turned into text first.
     */
    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
