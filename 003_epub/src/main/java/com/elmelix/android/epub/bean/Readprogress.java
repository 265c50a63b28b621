/*
 * Holds a reading position as strings: the chapter index (cid), a progress value, the time and the
 * first character index of the page.
 */
package com.elmelix.android.epub.bean;

public class Readprogress {
	
	// 阅读进度
	private String progress;
	
	// 时间
	private String adddate;
	
	// 开始阅读位置(当前页第一个字符的下标)
	private String positions;

	// 所在章节索引
	private String cid;
	
	
	
	public Readprogress() {
		super();
	}

	/**
	 * cid comes first here although it is declared last. UploadProgressThread passes the chapter
	 * index, the page index within that chapter, the time, then the character index.
	 */
	public Readprogress(String cid, String progress, String adddate,
			String positions) {
		super();
		this.cid = cid;
		this.progress = progress;
		this.adddate = adddate;
		this.positions = positions;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getProgress() {
		return progress;
	}

	public void setProgress(String progress) {
		this.progress = progress;
	}

	public String getAdddate() {
		return adddate;
	}

	public void setAdddate(String adddate) {
		this.adddate = adddate;
	}

	public String getPositions() {
		return positions;
	}

	public void setPositions(String positions) {
		this.positions = positions;
	}
	
	
	
}
