/*
 * Searches the whole book for a typed phrase and lists each hit with its page. On enter or send,
 * every chapter's XHTML is parsed from the unpacked folder and the own text of each <p> directly
 * under <body> is scanned. Each match adds a preview line to result and its page to pages, and
 * tapping a list item reads pages at that position. A tap sets the shared current page and reloads
 * the reader's pager before closing. The book must be supplied through the static setModel before
 * the activity starts.
 */
package com.elmelix.android.epub.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elmelix.android.epub.R;
import com.elmelix.android.epub.adapter.SearchAdapter;
import com.elmelix.android.epub.bean.Book;
import com.elmelix.android.epub.bean.Directory;
import com.elmelix.android.epub.reader.ParsingUtil;
import com.elmelix.android.epub.utils.DebugLog;
import com.elmelix.android.epub.utils.ReaderDocument;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;

public class SearchActivity extends Activity{
    private ListView bookSearchListview;
    private EditText searchEdit;
	private ImageButton bookSearchBack;
	private static Book myBook;
	private ParsingUtil parsingUtil;
	private TextView searchResult;
	/**
	 * Rebuilt by each search; an item tap reads the entry at the tapped position.
	 */
	private List<Integer> pages;

	public static void setModel(Book book){
		myBook = book;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.epub_book_search);
		try {
			initView();
			listener();
		} catch (Exception e) {
			e.getMessage();
		}
	}

	private void initView()throws Exception {
		parsingUtil = new ParsingUtil();
		searchEdit = (EditText)findViewById(R.id.epub_book_search_edit);
		searchEdit.setInputType(EditorInfo.TYPE_CLASS_TEXT);
		searchResult = (TextView) findViewById(R.id.epub_search_result);
		bookSearchListview = (ListView)findViewById(R.id.epub_book_search_listview);
		bookSearchBack = (ImageButton)findViewById(R.id.epub_booksearch_back);//返回
		}

	private void listener()throws Exception {
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {//软键盘发送键/回车键监听
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Accepts the keyboard's send action or an Enter key event; returning false leaves
				// the editor's default handling in place.
				if(actionId == EditorInfo.IME_ACTION_SEND
						|| event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
					try {
						bookSearch(searchEdit.getText().toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return false;
			}
		});
		bookSearchBack.setOnClickListener(new View.OnClickListener() {//返回键的监听
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        bookSearchListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
	    		Toast.makeText(EpubReaderActivity.activity, "搜索", Toast.LENGTH_LONG).show();
				// Sets the shared current page, then the reader reloads its three views around it.
				ReaderDocument.CURPAGE=pages.get(position);
				EpubReaderActivity.activity.setChildViewValue();
				finish();
			}
		});
	}

	/*
	 * 书籍查询算法
	 */
	private void bookSearch(String val) throws Exception {
		List<String> result = new ArrayList<String>();
		pages = new ArrayList<Integer>();
		int total = 0;
		for (int x = 0; x < myBook.getDirectoryList().size(); x++) {// 查询章节数量
			Directory directory = myBook.getDirectoryList().get(x);
			// Grows by each paragraph's text length, so offsets inside a paragraph can be turned
			// into chapter offsets.
			int paragraphStart = 0;// 段落第一个字符在本章中的位置
			// 解析章节xhtml
			Document document = parsingUtil
					.dom4jRead(ReaderDocument.FILEWORKPATH
							+ directory.getDirectoryPath());
			Element root = document.getRootElement();
			Element body = root.element("body");
			@SuppressWarnings("unchecked")
			Iterator<Element> p = body.elementIterator();
			while (p.hasNext()) {
				Element bodyNode = p.next();// body子节点
				// Only direct <p> children of body are searched, and getText gives their own text,
				// not the text of child tags such as span.
				if (bodyNode.getName().equals("p")) {
					// A paragraph whose text is a single space is not scanned but still counts
					// toward paragraphStart below.
					if(!bodyNode.getText().equals(" ")){
					String text = bodyNode.getText();
					String rest = text;
					// A miss drops one character and a hit drops the whole phrase, so hits never
					// overlap, e.g. "aa" in "aaaa" counts 2; an empty phrase skips the scan.
					while (rest != null && val.length() > 0 && rest.length() >= val.length()) {
						int index = rest.indexOf(val);//判断字串在字符串中的位置索引
						if(index==0){
							total++;
							// rest starts with val here, so the preview starts at the match. Text
							// longer than val plus 21 characters is cut to 20.
							// The match's place in the chapter: the paragraph's start plus the
							// characters dropped from rest before it.
							int position = paragraphStart + text.length() - rest.length();
							// For example, with paragraphStart 100, text "xyab" and val "ab", rest
							// is "ab" after two misses, so position is 100+4-2=102.
							if(rest.length()>20+val.length()+1){
								result.add(rest.substring(0, 20));
								// A page is added only for an entry whose range contains position;
								// a position before the first page start adds none.
								for(int j=0;j<directory.getEachPageList().size();j++){
									// The page that holds the match: it starts at or before the match,
									// and the next page starts after it.
									if(position>=directory.getEachPageList().get(j).getPageStartIndex()
											&& (j+1==directory.getEachPageList().size() || position<directory.getEachPageList().get(j+1).getPageStartIndex())){
										pages.add(directory.getEachPageList().get(j).getPage());
									}
								}
							}else{
								result.add(rest);
								for(int j=0;j<directory.getEachPageList().size();j++){
									if(position>=directory.getEachPageList().get(j).getPageStartIndex()
											&& (j+1==directory.getEachPageList().size() || position<directory.getEachPageList().get(j+1).getPageStartIndex())){
										pages.add(directory.getEachPageList().get(j).getPage());
									}
								}
							}
							// Skips past the whole match so the next check starts after it.
							rest = rest.substring(val.length());
						}else{
							rest = rest.substring(1);
						}
					}
					}
					// Advances by the same own-text length that position offsets are counted in.
					paragraphStart += bodyNode.getText().length();
					// Child elements are only logged; their text is neither searched nor counted.
					Iterator <Element>children = bodyNode.elementIterator();//子标签
					while(children.hasNext()){
						Element childNode = children.next();
						if(childNode.getName().equals("span")){
							DebugLog.i("span", childNode.getText()+"");
						}
					}
				}
			}
		}
	        // After the last chapter, with the totals of the whole book.
	        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        // Toggles the soft keyboard once the search is done; isActive is true when some view
	        // is active for the input method.
	        if(imm.isActive()){ 
	        	imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);//切换软键盘
	        }
			// The list is made visible only when there are hits; otherwise it keeps its previous
			// visibility.
			if(total>0){
		        bookSearchListview.setVisibility(View.VISIBLE);
			}
			String str = "本次搜索到" + total + "条结果";
			SpannableString sp = new SpannableString(str);
			// Colours only the count, from after 到 up to 条, e.g. the 12 in 本次搜索到12条结果.
			sp.setSpan(new ForegroundColorSpan(Color.RED), str.indexOf("到") + 1, str.indexOf("条"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			searchResult.setText(sp);
			// The adapter gets the previews, the phrase length taken from the field, and the page
			// list.
			SearchAdapter adapter = new SearchAdapter(this,result,searchEdit.getText().length(),pages);
	        adapter.notifyDataSetChanged();
	        bookSearchListview.setAdapter(adapter);
	}
}
