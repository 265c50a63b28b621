/*
 * Lists outline entries in a list view, indenting each title by its level and showing its page
 * counted from 1; each id is the position.
 */
package com.artifex.mupdflib;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 目录 适配器
 */
public class OutlineAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final OutlineItem[] items;

	public OutlineAdapter(LayoutInflater inflater, OutlineItem[] items) {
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
			// Inflated only when no recycled row is offered; both text fields are set on every
			// call.
			convertView = inflater.inflate(R.layout.outline_entry, null);
		}
		StringBuilder title = new StringBuilder();
		// Each level is indented by two spaces.
		for (int i = 0; i < items[position].level; i++) {
			title.append("  ");
		}
		((TextView) convertView.findViewById(R.id.title)).setText(title.append(items[position].title));
		((TextView) convertView.findViewById(R.id.page)).setText(items[position].page + 1 + "");
		return convertView;
	}
}
