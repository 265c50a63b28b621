/*
 * Reads the display width in pixels from the context's resources.
 */
package com.artifex.mupdflib.common;

import android.content.Context;

/**
 * 屏幕尺寸（像素）
 */
public class UIHelper {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
