/*
 * Process-wide reader settings and session values kept in mutable static fields; SwitchPageDialog,
 * for one, reads both page counters and overwrites CURPAGE.
 */
package com.elmelix.android.epub.utils;

import android.graphics.Color;

import com.elmelix.android.epub.activity.EpubReaderActivity;
import com.elmelix.android.epub.reader.UIHelper;

public class ReaderDocument {
	public static  String  FILEWORKPATH;
	/**
	 * Evaluated once, on first use of the class, as screen width over 22 with integer division: a
	 * width of 720 gives 32.
	 */
	public static int TEXTSIZE = UIHelper.getScreenWidth(EpubReaderActivity.activity) / 22;// 字体大小

	public static int PAINTCOLOR = Color.BLACK;// 字体颜色

	public static int CANVASCOLOR = Color.WHITE;// 背景色

	public static int CURPAGE = 0;// 本地阅读页数
	
	public static int NETWORKPAGE = 0;//网络阅读页数
	
	public static  String USERID;
	public static  String AUTHTOKEN;
}
