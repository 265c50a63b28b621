/*
 * Keeps one process-wide instance, created lazily by get(), through which the reader hands outline
 * entries to the outline screen.
 */
package com.artifex.mupdflib;

// 目录数据类
public class OutlineActivityData {
	private static OutlineActivityData singleton;

	public static void set(OutlineActivityData aData)
	{
		singleton = aData;
	}

	public static OutlineActivityData get()
	{
		if (singleton == null)
			singleton = new OutlineActivityData();
		return singleton;
	}

	public int position;
	/**
	 * Set by the reader from its core before the outline screen starts; null when the PDF has none.
	 */
	public OutlineItem items[];
}
