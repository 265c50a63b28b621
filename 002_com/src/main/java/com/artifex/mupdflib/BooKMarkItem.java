/*
 * Serializable value for one bookmark row: a level, a page number, a save-time string and content
 * text, with getters and a debug string form.
 */
package com.artifex.mupdflib;

import java.io.Serializable;

// 书签项目
public class BooKMarkItem implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * OutlineActivity sets this to the 1-based row order of the bookmark query.
	 */
	public int level;
	public int page;
	public String savetime;
	public String content;
	/**
	 * 构造器
	 */
	public BooKMarkItem(int level,int page,String savetime,String content) {
		this.level = level;
		this.page = page;
		this.savetime = savetime;
		this.content = content;
	}
	
	public int getLevel() {
		return level;
	}
	
	public int getPage() {
		return page;
	}
	
	public String getSavetime() {
		return savetime;
	}
	
	public String getContent() {
		return content;
	}
	
	@Override
	public String toString() {
		return "BooKMarkItem{" +
				"level=" + level +
				", page=" + page +
				", savetime='" + savetime + '\'' +
				", content='" + content + '\'' +
				'}';
	}
}
