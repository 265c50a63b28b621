/*
 * Shows a list screen with three tabs (document outline, bookmarks and notes) and returns the
 * chosen page to the caller. Outline items come from OutlineActivityData, while bookmarks and
 * notes are read from the database through DBOpenHelper on each tab click and cached in
 * BookMarkActivityData and NoteInfoActivityData. Each tab handler sets outlineMode and the
 * matching array, so onListItemClick can index the right array by the clicked row. The holders
 * also keep each tab's last scroll position, restored when that tab is shown again.
 */
package com.artifex.mupdflib;

import android.app.ListActivity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.artifex.mupdflib.adapter.NoteInfoAdapter;
import com.artifex.mupdflib.beans.NoteInfo;
import com.artifex.mupdflib.common.ConstantInfo;
import com.artifex.mupdflib.dbutils.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OutlineActivity extends ListActivity {

	/**
	 * Chooses which array onListItemClick reads; it must match the adapter currently on the list.
	 */
	enum OutlineMode{
		OUTLINE,
		MARK,
		NOTE
	}
	
	private OutlineItem mItems[];
	private BooKMarkItem[] booKMarkItems;
	private NoteInfo[] noteInfos;
	
	private RadioButton outlineButton;
	private RadioButton bookmarkButton;
	private RadioButton noteButton;
	
	/**
	 * Starts as OUTLINE because init shows the outline list first.
	 */
	private OutlineMode outlineMode = OutlineMode.OUTLINE;
	
	private DBOpenHelper helper;
	private Context context;
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		setContentView(R.layout.outline_main);
		
		context = this;
		init();
	}
	
	private void init(){
		// Uses the file name from the launching intent as the title, falling back to a fixed title
		// when the extra is missing or empty.
		if (!TextUtils.isEmpty(getIntent().getStringExtra(ConstantInfo.INTENT_FILENAME))) {
			((TextView) findViewById(R.id.outline_main_title_tv)).setText(getIntent().getStringExtra(ConstantInfo.INTENT_FILENAME));
		} else {
			((TextView) findViewById(R.id.outline_main_title_tv)).setText("解析");
		}
		outlineButton = (RadioButton) findViewById(R.id.outline_main_outline_bton);
		bookmarkButton = (RadioButton) findViewById(R.id.outline_main_mark_bton);
		noteButton = (RadioButton) findViewById(R.id.outline_main_note_bton);
		
		helper = DBOpenHelper.getInstance(context);
		
		// Only the outline button is highlighted at start, matching the initial mode; with no
		// outline items the list simply stays empty.
		outlineButton.setTextColor(context.getResources().getColor(R.color.outline_selected));
		//默认进入时,显示目录列表
		if (OutlineActivityData.get().items != null) {
			mItems = OutlineActivityData.get().items;
			setListAdapter(new OutlineAdapter(getLayoutInflater(), mItems));
			getListView().setSelection(OutlineActivityData.get().position);
		}
		// RESULT_OK (-1) is what the caller gets if the user leaves without picking a row; a pick
		// replaces it with a page number.
		setResult(RESULT_OK);
		
		// Each tab listener repeats the same steps: set the mode, recolor the three buttons, load
		// the array, show or hide the list, restore the saved scroll position, and uncheck the
		// other two buttons by hand.
		outlineButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				outlineMode = OutlineMode.OUTLINE;
				outlineButton.setTextColor(context.getResources().getColor(R.color.outline_selected));
				bookmarkButton.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
				noteButton.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
				
				mItems = OutlineActivityData.get().items;
				if (mItems != null) {
					if (getListView().getVisibility() == View.GONE) {
						getListView().setVisibility(View.VISIBLE);
					}
					setListAdapter(new OutlineAdapter(getLayoutInflater(), mItems));
					getListView().setSelection(OutlineActivityData.get().position);
					setResult(RESULT_OK);
				} else {
					// Hiding the list when there is no outline keeps rows left over from another
					// tab's adapter out of view.
					if (getListView().getVisibility() == View.VISIBLE) {
						getListView().setVisibility(View.GONE);
					}
				}
				
				bookmarkButton.setChecked(false);
				noteButton.setChecked(false);
			}
		});
		
		bookmarkButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				outlineMode = OutlineMode.MARK;
				outlineButton.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
				bookmarkButton.setTextColor(context.getResources().getColor(R.color.outline_selected));
				noteButton.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
				
				// Reloads from the database on every click so newly saved bookmarks appear; only
				// items is replaced, and the saved position is kept.
				BookMarkActivityData.get().items = getAllBookmark();
				
				if (BookMarkActivityData.get().items != null) {
					if (getListView().getVisibility() == View.GONE) {
						getListView().setVisibility(View.VISIBLE);
					}
					booKMarkItems = BookMarkActivityData.get().items;
					setListAdapter(new BookmarkAdapter(getLayoutInflater(), booKMarkItems));
					getListView().setSelection(BookMarkActivityData.get().position);
					setResult(RESULT_OK);
				} else {
					if (getListView().getVisibility() == View.VISIBLE) {
						getListView().setVisibility(View.GONE);
					}
				}
				
				outlineButton.setChecked(false);
				noteButton.setChecked(false);
			}
		});
		
		noteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				outlineMode = OutlineMode.NOTE;
				outlineButton.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
				bookmarkButton.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
				noteButton.setTextColor(context.getResources().getColor(R.color.outline_selected));
				
				// Notes are likewise reloaded on every click, replacing the cached array but not
				// the saved position.
				NoteInfoActivityData.get().items = getAllNoteinfo();
				
				if (NoteInfoActivityData.get().items != null) {
					if (getListView().getVisibility() == View.GONE) {
						getListView().setVisibility(View.VISIBLE);
					}
					noteInfos = NoteInfoActivityData.get().items;
					setListAdapter(new NoteInfoAdapter(getLayoutInflater(), noteInfos));
					getListView().setSelection(NoteInfoActivityData.get().position);
					setResult(RESULT_OK);
				} else {
					if (getListView().getVisibility() == View.VISIBLE) {
						getListView().setVisibility(View.GONE);
					}
				}
				
				bookmarkButton.setChecked(false);
				outlineButton.setChecked(false);
			}
		});
	}
	

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The clicked position indexes the array that the current tab's handler assigned along
		// with the mode.
		if (outlineMode.equals(OutlineMode.OUTLINE)) {
			//重置位置信息
			OutlineActivityData.get().position = getListView().getFirstVisiblePosition();
			// The page number becomes the result code; for example, picking an entry for page 12
			// finishes with result code 12.
			setResult(mItems[position].page);
		} else if (outlineMode.equals(OutlineMode.MARK)) {
			//重置位置信息
			BookMarkActivityData.get().position = getListView().getFirstVisiblePosition();
			setResult(booKMarkItems[position].getPage());
		} else if (outlineMode.equals(OutlineMode.NOTE)) {
			//重置位置信息
			NoteInfoActivityData.get().position = getListView().getFirstVisiblePosition();
			setResult(noteInfos[position].getPage());
		}
		finish();
	}
	
	/**
	 * Builds one item per row of the bookmark table in query order; three rows give levels 1, 2
	 * and 3, and an empty table yields a zero-length array, not null.
	 */
	private BooKMarkItem[] getAllBookmark() {
		BooKMarkItem[] booKMarkItems = null;
		BooKMarkItem item = null;
		List<Map<Object, Object>> bookmarkList = helper.query("select * from bookmark");
		booKMarkItems = new BooKMarkItem[bookmarkList.size()];
		for(int i = 0; i < bookmarkList.size(); i++ ){
			// page is converted to text and parsed, so the stored value's text must be a decimal
			// integer, or valueOf throws.
			item = new BooKMarkItem(i + 1, Integer.valueOf(bookmarkList.get(i).get("page").toString()),
					bookmarkList.get(i).get("savetime").toString(), bookmarkList.get(i).get("content").toString());
			booKMarkItems[i] = item;
			System.out.println(item.toString());
		}

		return booKMarkItems;
	}
	
	/**
	 * Copies every row of the note table into NoteInfo objects, looking each column up by name,
	 * then moves the list into an array; no rows gives an empty array.
	 */
	private NoteInfo[] getAllNoteinfo() {
		Cursor cursor = helper.queryRectF("select * from note");
		
		ArrayList<NoteInfo> infos = new ArrayList<NoteInfo>();
		NoteInfo info = null;
		// On an empty cursor isAfterLast is already true after this call, so the loop body never
		// runs.
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			info = new NoteInfo();
			info.setId(cursor.getInt(cursor.getColumnIndex("id")));
			info.setChapter_name(cursor.getString(cursor.getColumnIndex("chapter_name")));
			info.setPage(cursor.getInt(cursor.getColumnIndex("page")));
			info.setStartX(cursor.getFloat(cursor.getColumnIndex("startX")));
			info.setStartY(cursor.getFloat(cursor.getColumnIndex("startY")));
			info.setEndX(cursor.getFloat(cursor.getColumnIndex("endX")));
			info.setEndY(cursor.getFloat(cursor.getColumnIndex("endY")));
			info.setChoice_text(cursor.getString(cursor.getColumnIndex("choice_text")));
			info.setAnnotations(cursor.getString(cursor.getColumnIndex("annotations")));
			info.setSavetime(cursor.getString(cursor.getColumnIndex("savetime")));
			infos.add(info);
			cursor.moveToNext();
		}
		// Closing here is safe because every value has already been copied out of the cursor.
		cursor.close();
		NoteInfo[] infos2 = new NoteInfo[infos.size()];
		for(int i=0;i<infos.size();i++){
			infos2[i] = infos.get(i);
		}
		return infos2;
	}

}
