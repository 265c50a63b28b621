/*
 * Finds the chapter holding a page number by scanning each chapter's page list in order, returning
 * the first chapter with a matching page, or null when nothing matches or the book has no
 * chapters.
 */
package com.elmelix.android.epub.utils;

import com.elmelix.android.epub.bean.Book;
import com.elmelix.android.epub.bean.Directory;

public class DirectoryUtil {
	/**
	 * 根据页数得到该页数所属的章节
	 * @param myBook
	 * @param eachPage
	 */
	public  static  Directory  getHtmlUrlByIndex(Book myBook,int  eachPage){
		Directory  directory =null;
		for(int i=0;i<myBook.getDirectoryList().size();i++){
			for(int j=0;j<myBook.getDirectoryList().get(i).getEachPageList().size();j++){
				if(myBook.getDirectoryList().get(i).getEachPageList().get(j).getPage()==eachPage){
					directory=myBook.getDirectoryList().get(i);
					return directory;
				}
			}
		}
		return directory;
	}
	
}
