/*
 * Plain data for one drawn character; the text starts as null and the numbers as 0 until set.
 */
package com.elmelix.android.epub.bean;

/**
 * One character drawn on a page: its text, its right edge and baseline, and its number within
 * the chapter.
 */
public class TextWord {

	private String text;

	private int textX;

	private int textY;

	private int charNum;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getTextX() {
		return textX;
	}

	public void setTextX(int textX) {
		this.textX = textX;
	}

	public int getTextY() {
		return textY;
	}

	public void setTextY(int textY) {
		this.textY = textY;
	}

	public int getCharNum() {
		return charNum;
	}

	public void setCharNum(int charNum) {
		this.charNum = charNum;
	}
}
