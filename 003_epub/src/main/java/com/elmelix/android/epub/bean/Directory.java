/*
 * Holds one chapter's name, path and pages as plain data.
 */
package com.elmelix.android.epub.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One chapter of the NCX: its name, its XHTML path, and the pages that pagination gave it.
 */
public class Directory {

	private String directoryName;

	private String directoryPath;

	/**
	 * There is no setter: pages are added to the list the getter returns.
	 */
	private List<EachPage> eachPageList = new ArrayList<EachPage>();

	public String getDirectoryName() {
		return directoryName;
	}

	public void setDirectoryName(String directoryName) {
		this.directoryName = directoryName;
	}

	public String getDirectoryPath() {
		return directoryPath;
	}

	public void setDirectoryPath(String directoryPath) {
		this.directoryPath = directoryPath;
	}

	public List<EachPage> getEachPageList() {
		return eachPageList;
	}
}
