/*
 * Shows an array of saved notes as list rows, one per element, each with save time, one-based
 * page, selected text and, when present, the annotation with its label. Rows are recycled through
 * convertView, and the five text views are looked up again on every call.
 */
package com.artifex.mupdflib.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.artifex.mupdflib.R;
import com.artifex.mupdflib.beans.NoteInfo;

/**
 * 标注 适配器
 *
 */
public class NoteInfoAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private NoteInfo[] items;

	public NoteInfoAdapter(LayoutInflater inflater, NoteInfo[] items) {
		this.items = items;
		this.inflater = inflater;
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
			convertView = inflater.inflate(R.layout.note_item, null);
		}
		TextView time = (TextView) convertView
				.findViewById(R.id.note_item_time_tv);
		TextView page = (TextView) convertView
				.findViewById(R.id.note_item_page_tv);
		TextView content = (TextView) convertView
				.findViewById(R.id.note_item_content_tv);
		TextView annotation = (TextView) convertView
				.findViewById(R.id.note_item_annotation_tv);
		TextView zhu = (TextView) convertView
				.findViewById(R.id.note_item_zhu_tv);
		time.setText(items[position].getSavetime().toString());
		// The page is stored zero-based: getPage() + 1 is summed as integers before being joined
		// to "", so a stored page 4 shows as "5".
		page.setText(items[position].getPage()+ 1 + "");
		content.setText(items[position].getChoice_text());
		// Both branches set visibility because a recycled row may still show the previous note's
		// annotation.
		if (!TextUtils.isEmpty(items[position].getAnnotations())) {
			zhu.setVisibility(View.VISIBLE);
			annotation.setVisibility(View.VISIBLE);
			annotation.setText(items[position].getAnnotations());
		} else {
			zhu.setVisibility(View.GONE);
			annotation.setVisibility(View.GONE);
		}
		return convertView;

	}

}
