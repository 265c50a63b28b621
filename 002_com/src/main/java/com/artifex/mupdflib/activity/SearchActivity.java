/*
 * Searches every page of a document for a term and lists one row per hit, showing the chapter name
 * and the text on the hit's line. The core and the term arrive as intent extras. A task collects
 * the hits page by page and then refills the list the adapter also holds, so notifying the adapter
 * redraws it. Tapping a row finishes with that row's page as the result code.
 */
package com.artifex.mupdflib.activity;

import android.app.ListActivity;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.artifex.mupdflib.AsyncTask;
import com.artifex.mupdflib.MuPDFCore;
import com.artifex.mupdflib.R;
import com.artifex.mupdflib.TextWord;
import com.artifex.mupdflib.adapter.SearchAdapter;
import com.artifex.mupdflib.beans.SearchInfo;
import com.artifex.mupdflib.common.ConstantInfo;
import com.artifex.mupdflib.common.LogUtils;

import java.util.ArrayList;

/**
 * 搜索结果的 list 每一个 item  对应一个 search info bean
 */
public class SearchActivity extends ListActivity {

	private SearchAdapter adapter;
	private MuPDFCore core;
	private ArrayList<SearchInfo> searchInfos;
	private String searchContent;// 要搜索的字符
	private EditText searchContentEditText;
	
	private TextView totalNumTextView;// 总共的 搜索结果
	private AsyncTask<Void, Void, ArrayList<SearchInfo>> searchTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		// Default result if the user leaves without picking a row; a tap replaces it with a page.
		setResult(RESULT_OK);
		init();
	}

	private void init() {
		searchContentEditText = (EditText) findViewById(R.id.search_content_et);
		totalNumTextView = (TextView) findViewById(R.id.search_total_num_tv);
		if (getIntent().getStringExtra(ConstantInfo.INTENT_SEARCH_KEY) != null) {
			searchContent = getIntent().getStringExtra(ConstantInfo.INTENT_SEARCH_KEY);
			searchContentEditText.setText(searchContent);
		}
		searchInfos = new ArrayList<SearchInfo>();
		// The adapter keeps this same list object, so whatever later goes into searchInfos is what
		// the list shows.
		adapter = new SearchAdapter(searchInfos, this);
		setListAdapter(adapter);
		// No search runs unless a core is passed; the list then stays empty.
		if (getIntent().getSerializableExtra(ConstantInfo.INTENT_SEARCH_CORE_KEY) != null) {
			core = (MuPDFCore) getIntent().getSerializableExtra(ConstantInfo.INTENT_SEARCH_CORE_KEY);
			searchTask = new AsyncTask<Void, Void, ArrayList<SearchInfo>>() {

				@Override
				protected ArrayList<SearchInfo> doInBackground(Void... params) {
					ArrayList<SearchInfo> searchTaskResults = new ArrayList<SearchInfo>();
					// Each hit rectangle becomes its own row, so three hits on one page give three
					// rows with the same page and chapter.
					for (int i = 0; i < core.countPages(); i++) {// 逐页搜索
						RectF[] hits = core.searchPage(i, searchContent);
						if (hits == null || hits.length <= 0) {
						} else {
							for (RectF hit : hits) {
								StringBuilder sBuilder = new StringBuilder();
								SearchInfo searchInfo = new SearchInfo();
								searchInfo.setChapterName(core.getOutlineName(i));
								// 拼接与命中区域处于同一行的文字
								for (TextWord[] line : core.textLines(i)) {
									for (TextWord word : line) {
										// Only words whose top edge exactly equals the hit's top
										// are kept, from any line of the page. For example, a hit
										// at top 120.0 collects every word with top 120.0 in
										// reading order, while a word at 120.5 is left out.
										if (word.top == hit.top) {
											sBuilder.append(word.get());
										}
									}
								}
								searchInfo.setLineContent(sBuilder.toString());
								searchInfo.setPage(i);
								searchInfo.setRectF(hit);
								searchTaskResults.add(searchInfo);
							}
						}
					}
					return searchTaskResults;
				}

				@Override
				protected void onPostExecute(ArrayList<SearchInfo> result) {
					super.onPostExecute(result);
					// Old rows are cleared first so a new pass replaces rather than appends; an
					// empty or null result leaves the list empty.
					searchInfos.clear();
					if (result == null || result.size() == 0) {
					} else {
						LogUtils.logDebug("", " size " + result.size());
						searchInfos.addAll(result);
					}
					adapter.notifyDataSetChanged();
				}

			};
			searchTask.execute();
		}
	}

	private ArrayList<SearchInfo> getSearchInfos() {
		return null;
	}

	public void onCancel(View v) {
		finish();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The result code itself carries the hit's zero-based page index and overrides the
		// RESULT_OK set in onCreate.
		setResult(searchInfos.get(position).getPage());
		finish();
	}

}
