/*
 * Holds one note's highlight as a list of rectangles together with its annotation text; getRectF
 * returns the whole list, not a single rectangle.
 */
package com.artifex.mupdflib.beans;

import android.graphics.RectF;

import java.util.ArrayList;

/**
 * 具体的参数 信息的一个 标注bean
 * 
 */
public class TempNoteInfo {

	private ArrayList<RectF> rectFs;

	private String annotations;

	public ArrayList<RectF> getRectF() {
		return rectFs;
	}

	public void setRectF(ArrayList<RectF> rectFs) {
		this.rectFs = rectFs;
	}

	public String getAnnotations() {
		return annotations;
	}

	public void setAnnotations(String annotations) {
		this.annotations = annotations;
	}

}
