/*
 * Feeds a list view from a fixed array of bookmarks, one row per item showing its content, page
 * and save time; each item's id is its position.
 */
package com.artifex.mupdflib;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 书签 适配器
 */
public class BookmarkAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final BooKMarkItem[] items;

	public BookmarkAdapter(LayoutInflater inflater, BooKMarkItem[] items) {
		this.inflater = inflater;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated without a parent only when no recycled view is offered; all three
			// fields are set on every call, so a recycled row keeps no stale text.
			convertView = inflater.inflate(R.layout.bookmark_entry, null);
		}
		((TextView) convertView.findViewById(R.id.bookmark_entry_conten_tv)).setText(items[position].getContent());
		// Stored pages are zero-based; rows show them from 1.
		((TextView) convertView.findViewById(R.id.bookmark_entry_page_tv)).setText(items[position].getPage() + 1 + "");
		((TextView) convertView.findViewById(R.id.bookmark_entry_time_tv)).setText(items[position].getSavetime());
		return convertView;
	}
}
