/*
 * Holds one book's state as plain data: id, page count, metadata, chapters, bookmarks, notes and
 * progress. The lists and the map have no setters; callers fill the live collections that the
 * getters return.
 */
package com.elmelix.android.epub.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An open book: its metadata from the OPF, its chapters from the NCX, the page total after
 * pagination, and the reader's bookmarks, notes and progress.
 */
public class Book {

	private String bookid;

	/**
	 * 0 until a count is set.
	 */
	private int pages;

	/**
	 * Keys and values are strings; a missing key reads as null.
	 */
	private Map<String, String> metadataMap = new HashMap<String, String>();

	private List<Directory> directoryList = new ArrayList<Directory>();

	private List<BookMark> bookmarkList = new ArrayList<BookMark>();

	private List<Note> notelist = new ArrayList<Note>();

	/**
	 * null until set.
	 */
	private Readprogress readprogress;

	public String getBookid() {
		return bookid;
	}

	public void setBookid(String bookid) {
		this.bookid = bookid;
	}

	public int getPages() {
		return pages;
	}

	public void setPages(int pages) {
		this.pages = pages;
	}

	public Map<String, String> getMetadataMap() {
		return metadataMap;
	}

	public List<Directory> getDirectoryList() {
		return directoryList;
	}

	public List<BookMark> getBookmarkList() {
		return bookmarkList;
	}

	public List<Note> getNotelist() {
		return notelist;
	}

	public Readprogress getReadprogress() {
		return readprogress;
	}

	public void setReadprogress(Readprogress readprogress) {
		this.readprogress = readprogress;
	}
}
