/*
 * Feeds a ListView of search hits. Each row shows one result string with its first queryLength
 * characters in red, and the page number at the same index in the parallel pages list.
 */
package com.elmelix.android.epub.adapter;

import android.content.Context;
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

import java.util.List;

/**
 * 搜索结果：每条结果以查询词开头，查询词着色，并显示所在页码
 */
public class SearchAdapter extends BaseAdapter {
	private Context context;
	private List<String> results;
	private int queryLength;
	private List<Integer> pages;

	public SearchAdapter(Context context, List<String> results, int queryLength, List<Integer> pages) {
		this.context = context;
		this.results = results;
		this.queryLength = queryLength;
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return results.size();
	}

	@Override
	public Object getItem(int position) {
		return results.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when one is given; only new rows are inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.epub_book_search_listview_item, parent, false);
		}
		String text = results.get(position);
		SpannableString sp = new SpannableString(text);
		// The span end is clamped to the text length: with queryLength 3, "fox jumps" colours
		// "fox", while a two-character result "fo" is coloured entirely.
		sp.setSpan(new ForegroundColorSpan(Color.RED), 0, Math.min(queryLength, text.length()),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		((TextView) convertView.findViewById(R.id.epub_search_item_text)).setText(sp);
		((TextView) convertView.findViewById(R.id.epub_search_item_page))
				.setText(position < pages.size() ? pages.get(position) + "" : "");
		return convertView;
	}
}
