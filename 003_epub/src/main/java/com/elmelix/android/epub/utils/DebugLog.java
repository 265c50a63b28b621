/*
 * Thin wrappers over android.util.Log for info, debug and error output that skip blank input: a
 * null or empty tag or message logs nothing and returns -1; otherwise Log's own return value
 * passes through.
 */
package com.elmelix.android.epub.utils;

import android.text.TextUtils;
import android.util.Log;

public final class DebugLog {
    public static final boolean logIsOpen = true;
    private static final String TAG = DebugLog.class.getSimpleName();

    static {
        // Runs once, when the class is first loaded, recording the flag's value.
        Log.i(TAG, "logIsOpen=" + logIsOpen);
    }

    private DebugLog() {
    }

    public static int i(String tag, String msg) {
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(msg))
            return -1;
        return Log.i(tag, msg);
    }

    public static int d(String tag, String msg) {
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(msg))
            return -1;
        return Log.d(tag, msg);
    }

    public static int e(String tag, String msg) {
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(msg))
            return -1;
        return Log.e(tag, msg);
    }
    

    public static int e(String tag, String msg, Throwable e) {
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(msg))
            return -1;
        return Log.e(tag, msg, e);
    }
}
