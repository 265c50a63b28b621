/*
 * A single instance, created lazily on first use, that reports whether external storage is mounted
 * for reading and writing.
 */
package com.artifex.mupdflib.common;

import android.os.Environment;

/**
 * SD卡操作类
 */
public class SDCardUtils {

    private static SDCardUtils SDCARD_UTILS = null;

    public static SDCardUtils getInstance() {
        if (SDCARD_UTILS == null) {
            SDCARD_UTILS = new SDCardUtils();
        }
        return SDCARD_UTILS;
    }

    private SDCardUtils() {

    }

    /**
     * 判断SD卡是否存在
     */
    public boolean isSDCardExist() {
        // Any state other than mounted, including mounted read-only, gives false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }


}
