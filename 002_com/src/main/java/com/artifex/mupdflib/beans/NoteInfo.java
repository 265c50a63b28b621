/*
 * A plain mutable bean for one note row; every field has a getter and a setter, and none is
 * validated.
 */
package com.artifex.mupdflib.beans;

/**
 * 一条标注（书摘）：所在章节、页码、选中区域（页面坐标）、选中文字、批注与保存时间
 */
public class NoteInfo {
	/**
	 * The row id, which the reader uses to update or delete this note.
	 */
	private int id;
	private String chapter_name;
	private int page;
	/**
	 * startX/startY and endX/endY are the top-left and bottom-right corners of the selection box,
	 * which the reader rebuilds as a RectF and multiplies by its page scale.
	 */
	private float startX;
	private float startY;
	private float endX;
	private float endY;
	private String choice_text;
	/**
	 * Null for a plain highlight; the reader sets this to make the highlight a note and sets it
	 * back to null to clear the note.
	 */
	private String annotations;
	private String savetime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getChapter_name() {
		return chapter_name;
	}

	public void setChapter_name(String chapter_name) {
		this.chapter_name = chapter_name;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public float getStartX() {
		return startX;
	}

	public void setStartX(float startX) {
		this.startX = startX;
	}

	public float getStartY() {
		return startY;
	}

	public void setStartY(float startY) {
		this.startY = startY;
	}

	public float getEndX() {
		return endX;
	}

	public void setEndX(float endX) {
		this.endX = endX;
	}

	public float getEndY() {
		return endY;
	}

	public void setEndY(float endY) {
		this.endY = endY;
	}

	public String getChoice_text() {
		return choice_text;
	}

	public void setChoice_text(String choice_text) {
		this.choice_text = choice_text;
	}

	public String getAnnotations() {
		return annotations;
	}

	public void setAnnotations(String annotations) {
		this.annotations = annotations;
	}

	public String getSavetime() {
		return savetime;
	}

	public void setSavetime(String savetime) {
		this.savetime = savetime;
	}
}
