/*
 * An immutable outline entry: its nesting level, which sets the indentation, its title and its
 * target page.
 */
package com.artifex.mupdflib;

// 目录项目
public class OutlineItem {
	public final int level;
	public final String title;
	/** Zero-based page the entry points to. */
	public final int page;

	public OutlineItem(int level, String title, int page) {
		this.level = level;
		this.title = title;
		this.page = page;
	}
}
