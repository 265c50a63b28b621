/*
 * Formats the current time in the device's default locale, either as a full date-time stamp or as
 * an hour-and-minute clock.
 */
package com.elmelix.android.epub.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

	/**
	 * 记录用的日期时间，如 2014-05-06 13:45:10
	 */
	public static String getTime() {
		// Each call builds a new SimpleDateFormat, so no formatter is shared between threads.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
	}

	/**
	 * 页脚显示的时钟，如 13:45
	 */
	public static String getClockTime() {
		return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
	}
}
