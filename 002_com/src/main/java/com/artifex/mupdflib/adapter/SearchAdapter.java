/*
 * Binds search results to rows that show the chapter name and the line text. It reads the list it
 * was given rather than a copy, so the owner's changes appear after notifyDataSetChanged.
 */
package com.artifex.mupdflib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.artifex.mupdflib.R;
import com.artifex.mupdflib.beans.SearchInfo;

import java.util.List;

/**
 * 配合 search activity 显示搜索结果
 *
 */
public class SearchAdapter extends BaseAdapter {

	private List<SearchInfo> searchInfos;
	private Context context;
	private LayoutInflater inflater;

	public SearchAdapter(List<SearchInfo> searchInfos, Context context) {
		this.searchInfos = searchInfos;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return searchInfos.size();
	}

	@Override
	public Object getItem(int i) {
		return searchInfos.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row caches its two text views in a ViewHolder stored as the view's tag; recycled
		// rows fetch that holder back instead of searching the view tree again.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.search_item, null);
			viewHolder.chapterName = (TextView) convertView
					.findViewById(R.id.search_item_chapter_tv);
			viewHolder.lineContent = (TextView) convertView
					.findViewById(R.id.search_item_content_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.chapterName.setText(searchInfos.get(i).getChapterName());
		viewHolder.lineContent.setText(searchInfos.get(i).getLineContent());
		return convertView;
	}

	/**
	 * Holds a row's views so they are found only once per inflated row.
	 */
	static class ViewHolder {
		TextView chapterName;
		TextView lineContent;
	}

}
