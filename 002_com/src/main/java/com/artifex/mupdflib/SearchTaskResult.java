/*
 * Holds one search hit's text, page number and two rectangle arrays, and keeps one shared result
 * reachable through the static get and set.
 */
package com.artifex.mupdflib;

import android.graphics.RectF;

public class SearchTaskResult {

	public final String  txt;
	public final int pageNumber;
	public final RectF[] searchBoxes;
    public final RectF[] searchBoxesPrim;

	/**
	 * Stays null until set is called; get returns whatever was last stored.
	 */
	private static SearchTaskResult singleton;

    public SearchTaskResult(String _txt, int _pageNumber, RectF[] _searchBoxes, RectF[] _searchBoxesPrim) {
		txt = _txt;
		pageNumber = _pageNumber;
		searchBoxes = _searchBoxes;
        searchBoxesPrim = _searchBoxesPrim;
    }
	
	public static SearchTaskResult get() {
		return singleton;
	}
	
	public static void set(SearchTaskResult r) {
		singleton = r;
	}
}
