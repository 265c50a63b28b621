/*
 * Thin wrappers that pass a tag and a message to Android's debug and error logs.
 */
package com.artifex.mupdflib.common;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtils {

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }
}
