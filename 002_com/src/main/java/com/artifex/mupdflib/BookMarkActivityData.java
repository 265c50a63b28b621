/*
 * Process-wide holder of the bookmark list and its last scroll position; get creates an empty
 * holder when none is set.
 */
package com.artifex.mupdflib;

// 书签目录数据类
public class BookMarkActivityData {
	private static BookMarkActivityData singleton;

	public static void set(BookMarkActivityData aData)
	{
		singleton = aData;
	}

	public static BookMarkActivityData get()
	{
		if (singleton == null)
			singleton = new BookMarkActivityData();
		return singleton;
	}

	public int position;
	public BooKMarkItem items[];
}
