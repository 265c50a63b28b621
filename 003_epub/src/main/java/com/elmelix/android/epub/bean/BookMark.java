/*
 * Holds one bookmark as plain strings: id, time added, chapter index and name, a summary and the
 * start and end reading positions. Values are stored and returned exactly as given, with no
 * parsing or checking.
 */
package com.elmelix.android.epub.bean;

public class BookMark {

	// 书签id
	private String bookmarkid;

	// 时间
	private String adddate;

	// 所在章节索引
	private String catindex;

	// 所在章节名称
	private String catname;

	// 摘要
	private String summary;

	// 开始结束阅读位置
	private String positions;
	
	/**
	 * Leaves every field null until the setters fill it.
	 */
	public BookMark() {
		super();
	}

	/**
	 * Arguments follow the field order, from the bookmark id first to positions last.
	 */
	public BookMark(String bookmarkid, String adddate, String catindex,
			String catname, String summary, String positions) {
		super();
		this.bookmarkid = bookmarkid;
		this.adddate = adddate;
		this.catindex = catindex;
		this.catname = catname;
		this.summary = summary;
		this.positions = positions;
	}

	public String getBookmarkid() {
		return bookmarkid;
	}

	public void setBookmarkid(String bookmarkid) {
		this.bookmarkid = bookmarkid;
	}

	public String getAdddate() {
		return adddate;
	}

	public void setAdddate(String adddate) {
		this.adddate = adddate;
	}

	public String getCatindex() {
		return catindex;
	}

	public void setCatindex(String catindex) {
		this.catindex = catindex;
	}

	public String getCatname() {
		return catname;
	}

	public void setCatname(String catname) {
		this.catname = catname;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getPositions() {
		return positions;
	}

	public void setPositions(String positions) {
		this.positions = positions;
	}
	
	
	
}
