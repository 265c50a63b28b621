/*
 * Lists the book's bookmarks, each row showing its add date, summary and a page number worked out
 * from the chapter pages, and tapping a row moves the reader to that page. The constructor fills
 * markPageList once from the bookmark list and the chapter page lists, and getView reads it at the
 * same position as the bookmark. getCount and getItem read book.getBookmarkList() on every call,
 * while markPageList is fixed when the adapter is built. A click writes the shared
 * ReaderDocument.CURPAGE, asks EpubReaderActivity to refresh and finishes NavigationActivity.
 */
package com.elmelix.android.epub.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmelix.android.epub.R;
import com.elmelix.android.epub.activity.EpubReaderActivity;
import com.elmelix.android.epub.activity.NavigationActivity;
import com.elmelix.android.epub.bean.Book;
import com.elmelix.android.epub.bean.BookMark;
import com.elmelix.android.epub.bean.Directory;
import com.elmelix.android.epub.bean.EachPage;
import com.elmelix.android.epub.utils.ReaderDocument;

import java.util.ArrayList;
import java.util.List;

public class MarkAdapter extends BaseAdapter
{
	// 定义上下文
	private Activity activity;
	
	// 定义书本对象
	private Book book;
	
	// 定义书签所对应的页码
	private List<Integer> markPageList;
	
	public MarkAdapter(Activity activity, Book book)
	{
		this.activity = activity;
		this.book = book;
		// This must run in the constructor, before any getView, because getView reads markPageList
		// by position.
		calculateBookMarks();
	}

	@Override
	public int getCount() 
	{
		return book.getBookmarkList().size();
	}

	@Override
	public Object getItem(int position) 
	{
		return book.getBookmarkList().get(position);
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
			convertView = LayoutInflater.from(activity).inflate(R.layout.epub_book_mark_listview_item, parent, false);
			
			// 实例化内部类
			viewHolder = new ViewHolder();
			// 初始化各项
			viewHolder.BookMarkTime = (TextView) convertView.findViewById(R.id.epub_mark_time);
			viewHolder.BookMarkText = (TextView) convertView.findViewById(R.id.epub_mark_text);
			viewHolder.BookMarkPage = (TextView) convertView.findViewById(R.id.epub_mark_page);
			
			// 设置标记
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.BookMarkTime.setText(book.getBookmarkList().get(position).getAdddate());
		viewHolder.BookMarkText.setText(book.getBookmarkList().get(position).getSummary());
		// The page shown is the one computed for the bookmark at the same position, not a field of
		// the bookmark itself.
		viewHolder.BookMarkPage.setText(markPageList.get(position) + "");
		
		// The listener is set again on every bind, so a recycled view jumps to this row's page
		// rather than to the row it was first made for.
		convertView.setOnClickListener(new View.OnClickListener() 
		{
			@Override 
			public void onClick(View v)
			{
				ReaderDocument.CURPAGE = markPageList.get(position);
				EpubReaderActivity.activity.setChildViewValue();
				NavigationActivity.activity.finish();
			}
		});
		
		return convertView;
	}
	
	// 算出书签所对应的页码
	private void calculateBookMarks()
	{
		markPageList = new ArrayList<Integer>();
		for(int i=0; i<book.getBookmarkList().size(); i++)
		{
			BookMark bookMark=book.getBookmarkList().get(i);
			// catindex is parsed as an int and used directly as an index into the chapter list; a
			// non-numeric value throws NumberFormatException and an index past the end throws
			// IndexOutOfBoundsException, both out of the constructor.
			Directory directory=book.getDirectoryList().get(Integer.parseInt(bookMark.getCatindex()));
			// Picks the last page whose start index is at or before the bookmark position. With
			// pages starting at 0, 500 and 1000 and a position of 700, the page starting at 500
			// is chosen. If no page qualifies, no entry is added for that bookmark.
			for(int j=directory.getEachPageList().size()-1; j>=0; j--)
			{
				EachPage eachPage=directory.getEachPageList().get(j);
				if(eachPage.getPageStartIndex() <= Integer.parseInt(bookMark
						.getPositions())) 
				{
					// The stored value is the page's own number from getPage, not the loop index
					// j.
					markPageList.add(eachPage.getPage());
					break;
				}
			}
		}
	}

	private class ViewHolder
	{
		TextView BookMarkTime;
		TextView BookMarkText;
		TextView BookMarkPage;
	}
}
