/*
 * Lists the book's notes, each row showing its add date, page, summary and optional note text, and
 * tapping a row moves the reader to that page. The constructor copies the notes reference and
 * computes pageList, one page per note, by finding the note's chapter by name and then the last
 * page that starts at or before the note's numbers offset. getView pairs noteList and pageList by
 * position. Any exception during the page computation is only logged, so the constructor still
 * returns. A click sets ReaderDocument.CURPAGE, refreshes EpubReaderActivity and finishes
 * NavigationActivity.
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
import com.elmelix.android.epub.bean.Directory;
import com.elmelix.android.epub.bean.EachPage;
import com.elmelix.android.epub.bean.Note;
import com.elmelix.android.epub.utils.DebugLog;
import com.elmelix.android.epub.utils.ReaderDocument;

import java.util.ArrayList;
import java.util.List;

public class NoteAdapter extends BaseAdapter
{
	// 定义上下文
	private Activity activity;
	// 定义笔记集合
	private List<Note> noteList;
	// 定义书里面所有页的页码
	private List<Integer> pageList;
	
	public NoteAdapter(Activity activity, Book book)
	{
		// 传递上下文
		this.activity = activity;
		try 
		{
			calculateHighlights(book);
		} 
		catch (Exception e) 
		{
			// getMessage can be null; adding "" turns that into the text "null" so the log call
			// gets a string.
			DebugLog.i("异常：", e.getMessage()+"");
		}
	}

	// 笔记页码计算
	private void calculateHighlights(Book book) throws Exception 
	{
		noteList = book.getNotelist();
		pageList = new ArrayList<Integer>();
		// Notes form the outer loop, so pageList follows the rows. A note is matched to the first
		// chapter with its name, as addNote takes that chapter's index.
		for (Note note : noteList) 
		{
			for (int i = 0; i < book.getDirectoryList().size(); i++)
			{
				// A null catname throws NullPointerException here, which ends the computation and
				// is caught in the constructor.
				if (note.getCatname().equals(book.getDirectoryList().get(i).getDirectoryName()))
				{
					for (int k = book.getDirectoryList().get(i).getEachPageList().size() - 1; k >= 0; k--)
					{
						// numbers is parsed as an int. The last page whose start index is at or
						// before it is taken.
						if (book.getDirectoryList().get(i).getEachPageList().get(k).getPageStartIndex() <= Integer
										.parseInt(note.getNumbers())) 
						{
							pageList.add(book.getDirectoryList().get(i).getEachPageList().get(k).getPage());
							break;
						}
					}
					// Leaves the chapter loop after the first chapter with a matching name,
					// whether or not one of its pages matched.
					break;
				}
			}
		}
	}

	@Override
	public int getCount() 
	{
		return noteList.size();
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public Object getItem(int position)
	{
		return noteList.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// 内部类，加快listview性能
		ViewHolder viewHolder = null;
		if (convertView == null) 
		{
			// 加载布局
			convertView = LayoutInflater.from(activity).inflate(R.layout.epub_book_highlights_listview_item, parent, false);
			
			// 实例化内部类
			viewHolder = new ViewHolder();
			// 初始化各项
			viewHolder.highlightsTime = (TextView) convertView.findViewById(R.id.epub_highlights_time);
			viewHolder.highlightsPage = (TextView) convertView.findViewById(R.id.epub_highlights_page);
			viewHolder.highlightsText = (TextView) convertView.findViewById(R.id.epub_highlights_text);
			viewHolder.notesText = (TextView) convertView.findViewById(R.id.epub_notes_text);
			
			// 设置标记
			convertView.setTag(viewHolder);
		}
		else
		{ 
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.highlightsTime.setText(noteList.get(position).getAdddate());
		viewHolder.highlightsPage.setText(pageList.get(position)+"");
		viewHolder.highlightsText.setText(noteList.get(position).getSummary());
		// getDigestnote is compared with equals, so a null value throws here; an empty string
		// hides the text view.
		if (!noteList.get(position).getDigestnote().equals(""))
		{
			viewHolder.notesText.setVisibility(View.VISIBLE);
			viewHolder.notesText.setText(noteList.get(position).getDigestnote());
		}
		else 
		{
			// Visibility is set in both branches because a recycled row may still show the
			// previous row's note text.
			viewHolder.notesText.setVisibility(View.GONE);
		}
		
		// 单击事件
		convertView.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Same jump as the other list screens: shared current page, reader refresh, then
				// the navigation screen closes.
				ReaderDocument.CURPAGE = pageList.get(position);
				EpubReaderActivity.activity.setChildViewValue();
				NavigationActivity.activity.finish();
			}
		});
		return convertView;
	}

	private class ViewHolder
	{
		TextView highlightsTime;
		TextView highlightsPage;
		TextView highlightsText;
		TextView notesText;
	}
}
