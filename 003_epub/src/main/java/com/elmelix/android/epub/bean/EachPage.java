/*
 * Pairs a page number with the index of the first character on that page. UploadProgressThread and
 * EpubKernel.getHtmlUrlByIndex search these pairs by page number.
 */
package com.elmelix.android.epub.bean;

public class EachPage {
	// 交互页数
	private int page;
	// 交互页对应第一个文字索引
	private int pageStartIndex;

	public EachPage() {
		super();
	}

	public EachPage(int page, int pageStartIndex) {
		super();
		this.page = page;
		this.pageStartIndex = pageStartIndex;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPageStartIndex() {
		return pageStartIndex;
	}

	public void setPageStartIndex(int pageStartIndex) {
		this.pageStartIndex = pageStartIndex;
	}

}
