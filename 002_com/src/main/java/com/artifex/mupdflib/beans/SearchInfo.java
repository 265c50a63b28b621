/*
 * Carries one search hit: the zero-based page it was found on, the hit rectangle, the chapter name
 * and the line text shown in the result list. It has plain getters and setters with no checks.
 */
package com.artifex.mupdflib.beans;

import android.graphics.RectF;

/**
 * 根据搜索的内容记录 对应的 信息 
 *
 */
public class SearchInfo {

	private String chapterName;
	private String lineContent;
	private int page;
	private RectF rectF;
	
	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public String getLineContent() {
		return lineContent;
	}

	public void setLineContent(String lineContent) {
		this.lineContent = lineContent;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public RectF getRectF() {
		return rectF;
	}

	public void setRectF(RectF rectF) {
		this.rectF = rectF;
	}
	
}
