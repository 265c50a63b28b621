/*
 * Carries one note as strings: reading progress, time, chapter index and name, summary, comment,
 * line colour, position sets and record id. UploadNoteThread sends these fields to the server.
 * When the server reports success, it replaces id with the id the server returns before saving
 * locally.
 */
package com.elmelix.android.epub.bean;

/**
 * equals is not overridden, so List.contains in UploadNoteThread finds a note only when it is the
 * same object.
 */
public class Note {
	
	// 进度
	private String process;
	
	// 时间
	private String adddate;
	
	// 所在章节索引
	private String catindex;
	
	// 所在章节名称
	private String catname;
	
	// 摘要
	private String summary;
	
	// 评论（摘要）
	private String digestnote;
	
	// 标线颜色
	private String linecolor;
	
	// 章节后标位置集合
	private String numbers;
	
	// 位置集合
	private String ranges;
	
	// 记录id
	private String id;

	public Note() {
		super();
	}

	/**
	 * Arguments follow the field order, ending with id; each one is stored unchanged.
	 */
	public Note(String process, String adddate, String catindex, String catname, String summary, String digestnote,
			String linecolor, String numbers, String ranges, String id) {
		super();
		this.process = process;
		this.adddate = adddate;
		this.catindex = catindex;
		this.catname = catname;
		this.summary = summary;
		this.digestnote = digestnote;
		this.linecolor = linecolor;
		this.numbers = numbers;
		this.ranges = ranges;
		this.id = id;
	}

	public String getProcess() {
		return process;
	}

	public void setProcess(String process) {
		this.process = process;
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

	public String getDigestnote() {
		return digestnote;
	}

	public void setDigestnote(String digestnote) {
		this.digestnote = digestnote;
	}

	public String getLinecolor() {
		return linecolor;
	}

	public void setLinecolor(String linecolor) {
		this.linecolor = linecolor;
	}

	public String getNumbers() {
		return numbers;
	}

	public void setNumbers(String numbers) {
		this.numbers = numbers;
	}

	public String getRanges() {
		return ranges;
	}

	public void setRanges(String ranges) {
		this.ranges = ranges;
	}

	public String getId() {
		return id;
	}

	/**
	 * UploadNoteThread sets the server's id here before the note goes into the database and the
	 * book's note list.
	 */
	public void setId(String id) {
		this.id = id;
	}
	
	
	
	
}
