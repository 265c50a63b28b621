package com.elmelix.android.epub.async;

import com.elmelix.android.epub.activity.EpubReaderActivity;
import com.elmelix.android.epub.bean.Book;
import com.elmelix.android.epub.reader.EpubKernel;
import com.elmelix.android.epub.reader.TextTypography;

// 后台加载epub并计算分页
public class ComputationalPages extends Thread
{
	// 定义内核引擎
	private EpubKernel epubKernel;
	// 定义书本类
	private Book book;
	// 定义文件地址
	private String fileURL;
	private String fileParsingURL;
	
	public ComputationalPages(EpubKernel epubKernel, Book book, String fileURL,
			String fileParsingURL) 
	{
		this.epubKernel = epubKernel;
		this.book = book;
		this.fileURL = fileURL;
		this.fileParsingURL = fileParsingURL;
	}

	@Override
	public void run() 
	{
		// Message 0 is sent after the file is opened and then paginated. On any exception the
		// trace is printed and message 0 is sent all the same, so the reader stops waiting.
		try 
		{
			Thread.sleep(0);
			// 加载epub文档
			epubKernel.openEpubFile(book, fileURL, fileParsingURL);
			// 加载TextTypography，算出每页的详细情况，页码，章节页码、目录以及加载图片信息等
			TextTypography tt = new TextTypography(EpubReaderActivity.activity, book);
			book = tt.getPagesTypography();
			// 通知主线程分页完成
			EpubReaderActivity.activity.handler.sendMessage(EpubReaderActivity.activity.handler.obtainMessage(0));
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			EpubReaderActivity.activity.handler.sendMessage(EpubReaderActivity.activity.handler.obtainMessage(0));
		}
		super.run();
	}
}
