/*
 * Joins a word's text to its box, so the word can be drawn, merged and hit-tested directly as a
 * RectF.
 */
package com.artifex.mupdflib;

import android.graphics.RectF;

/**
 * A word of a page's text and its box in page coordinates.
 */
public class TextWord extends RectF {
	private final String text;

	public TextWord(String text, float left, float top, float right, float bottom) {
		super(left, top, right, bottom);
		this.text = text;
	}

	public String get() {
		return text;
	}
}
