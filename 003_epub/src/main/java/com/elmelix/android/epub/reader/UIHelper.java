/*
 * Reads the screen's width and height in pixels from the context's current display metrics on
 * every call; nothing is cached.
 */
package com.elmelix.android.epub.reader;

import android.content.Context;

/**
 * 描述：屏幕尺寸（像素）
 */
public class UIHelper {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
