package com.elmelix.android.epub.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmelix.android.epub.R;
import com.elmelix.android.epub.activity.EpubReaderActivity;
import com.elmelix.android.epub.activity.NavigationActivity;
import com.elmelix.android.epub.bean.Book;
import com.elmelix.android.epub.bean.Directory;
import com.elmelix.android.epub.reader.EpubKernel;
import com.elmelix.android.epub.utils.ReaderDocument;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the chapter list. Each row shows a chapter name and the page where that chapter
 * starts.
 */
public class DirectoryAdapter extends BaseAdapter
{
	// 定义上下文
	private Activity activity;
	// 书章节名集合
	private List<String> directoryItemName;
	// 书页码集合
	private List<Integer> directoryItemPage;
	
	private EpubKernel epubKernel;
	
	public DirectoryAdapter(Activity activity, Book book)
	{
		// 传递上下文
		this.activity = activity;
		// The kernel is read from the reader activity's static instance, so that activity must
		// exist before this adapter is built.
		this.epubKernel = EpubReaderActivity.activity.epubKernel;
		
		directoryItemName = new ArrayList<String>();
		
		// 获取章节名
		for (int i = 0; i < book.getDirectoryList().size(); i++)
		{
			directoryItemName.add(book.getDirectoryList().get(i).getDirectoryName());
		} 
		
		directoryItemPage = new ArrayList<Integer>();
		
		// 获取书页码（该章节的起始页）
		int page = 0; 
		// This loop uses the same chapter indexes as the name loop, so index i points to the same
		// chapter in both lists. Each row gets the pages of the chapters before it: chapters of 3,
		// 5 and 2 pages start at 0, 3 and 8.
		for (int i = 0; i < book.getDirectoryList().size(); i++) 
		{
			directoryItemPage.add(page); 
			page += book.getDirectoryList().get(i).getEachPageList().size(); 
		}
	}
	
	@Override
	public int getCount()
	{
		return directoryItemName.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return directoryItemName.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// 定义内部类，提高ListView的性能
		ViewHolder viewHolder = null;
		if (convertView == null)
		{
			// 加载布局
			convertView = LayoutInflater.from(activity).inflate(R.layout.epub_book_directory_listview_item, parent, false);
			
			// 实例化内部类
			viewHolder = new ViewHolder();
			// 找到并赋值章节名
			viewHolder.BookDirectoryName = (TextView) convertView.findViewById(R.id.epub_directory_name);
			// 找到并赋值章节页码
			viewHolder.BookDirectoryPage = (TextView) convertView.findViewById(R.id.epub_directory_page);
			// 设置标记
			convertView.setTag(viewHolder);
		}
		else 
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// 当前阅读所在章节高亮显示
		if (epubKernel.getHtmlUrlByIndex(directoryItemPage.get(position)) != null
				&& epubKernel.getHtmlUrlByIndex(directoryItemPage.get(position))
						.getDirectoryName()
						.equals(epubKernel.getHtmlUrlByIndex(ReaderDocument.CURPAGE).getDirectoryName())) 
		{
			// Reached only when the chapter found at this row's first page has the same name as the
			// chapter at ReaderDocument.CURPAGE. The whole name is coloured.
			SpannableString sp = new SpannableString(directoryItemName.get(position));
			sp.setSpan(new ForegroundColorSpan(Color.rgb(21, 159, 97)), 0,
					directoryItemName.get(position).length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			viewHolder.BookDirectoryName.setText(sp);
			viewHolder.BookDirectoryPage.setText(directoryItemPage.get(position) + "");
		}
		else 
		{
			// Plain text replaces any coloured span left on a recycled row.
			viewHolder.BookDirectoryName.setText(directoryItemName.get(position));
			viewHolder.BookDirectoryPage.setText(directoryItemPage.get(position) + "");
		}
		
		// The listener is set again on every bind, so a recycled view jumps to this row's page. A
		// click sets the shared current page to the chapter's first page, refreshes the reader and
		// closes the navigation screen.
		convertView.setOnClickListener(new View.OnClickListener() 
		{ 
			@Override 
			public void onClick(View v) 
			{
				ReaderDocument.CURPAGE = directoryItemPage.get(position); 
				EpubReaderActivity.activity.setChildViewValue(); 
				NavigationActivity.activity.finish(); 
			} 
		});
		
		return convertView;
	}

	private class ViewHolder
	{
		TextView BookDirectoryName;
		TextView BookDirectoryPage;
	}
}
