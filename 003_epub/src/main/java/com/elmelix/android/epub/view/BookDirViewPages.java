/*
 * Builds a three-tab panel over a ViewPager whose pages list a book's table of contents, its
 * bookmarks and its highlights. The constructor first collects the three tab headers from pagecon
 * and gives each a click listener that moves the pager to that tab's index. It then attaches the
 * adapter and page-change listener, styles tab 0 as selected and moves to the requested start
 * page. On each page change the listener restyles the headers so that only the selected one has
 * the green text and the "_dj" icon. The adapter fills a page's ListView with a new adapter built
 * from the Book each time that page is created.
 */
package com.elmelix.android.epub.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elmelix.android.epub.R;
import com.elmelix.android.epub.adapter.DirectoryAdapter;
import com.elmelix.android.epub.adapter.MarkAdapter;
import com.elmelix.android.epub.adapter.NoteAdapter;
import com.elmelix.android.epub.bean.Book;
import com.elmelix.android.epub.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class BookDirViewPages {
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	private ViewPager mPager;
	private ImageView imageView1;
	private ImageView imageView2;
	private ImageView imageView3;
	/**
	 * Page views in pager order; the adapter expects index 0 to hold the directory list, 1 the
	 * bookmark list and 2 the highlights list.
	 */
	private List<View> mListViews;
	/**
	 * Page the pager shows once setup ends.
	 */
	private int currentItem;
	private Activity activity;
	private View pagecon;
	private Book myBook;
	/**
	 * The three tab header layouts, added in pager order so a header's index equals its page
	 * position.
	 */
	private List<LinearLayout> titleViews;

	/**
	 * Per-tab distance used for the indicator translation in onPageSelected; for example, 100
	 * moving from tab 0 to tab 2 gives a translation from 0 to 200.
	 */
	private int moveSize = 0;

	/**
	 * InitTextView must run before InitViewPager, because InitViewPager reads titleViews.get(0).
	 */
	public BookDirViewPages(Activity activity, View pagecon, List<View> list,
			int i, Book myBook) {
		this.myBook = myBook;
		titleViews = new ArrayList<LinearLayout>();
		this.activity = activity;
		this.pagecon = pagecon;
		this.mListViews = list;
		this.currentItem = i;
		InitTextView();
		InitViewPager();
	}

	private void InitTextView() {
		LinearLayout titleLayout = (LinearLayout) pagecon
				.findViewById(R.id.epub_title_LinearLayout);
		LinearLayout layout1 = (LinearLayout) titleLayout
				.findViewById(R.id.epub_toc_layout1);
		LinearLayout layout2 = (LinearLayout) titleLayout
				.findViewById(R.id.epub_toc_layout2);
		LinearLayout layout3 = (LinearLayout) titleLayout
				.findViewById(R.id.epub_toc_layout3);
		// Each listener holds the pager index its header selects.
		layout1.setOnClickListener(new MyOnClickListener(0));
		layout2.setOnClickListener(new MyOnClickListener(1));
		layout3.setOnClickListener(new MyOnClickListener(2));
		titleViews.add(layout1);
		titleViews.add(layout2);
		titleViews.add(layout3);
	}

	/**
	 * Moving to a different page fires MyOnPageChangeListener, which restyles the headers.
	 */
	public void setCurrentItem(int currentItem) {
		mPager.setCurrentItem(currentItem);
	}

	/**
	 * Previously selected page, used as the start point of the next indicator translation.
	 */
	private int currIndex = 0;

	/**
	 * Tab 0 is styled here directly as the default. setCurrentItem comes after the listener is
	 * attached, so a start page other than 0 restyles the headers through onPageSelected.
	 */
	private void InitViewPager() {
		mPager = (ViewPager) pagecon.findViewById(R.id.epub_vPager);
		mPager.setAdapter(new MyPagerAdapter(mListViews));
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Each header layout must hold its ImageView at child 0 and its TextView at child 1.
		textView1 = (TextView) titleViews.get(0).getChildAt(1);
		textView1.setTextColor(Color.rgb(21, 159, 97));
		imageView1 = (ImageView) titleViews.get(0)
				.getChildAt(0);
		imageView1.setBackgroundResource(R.drawable.epub_ml_dj);
		mPager.setCurrentItem(currentItem);
	}

	/**
	 * Only onPageSelected does any work; the scroll callbacks are empty.
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {

			Animation animation = null;
			// The header views are read again from titleViews on every selection, so these fields
			// always refer to the current headers.
			textView1 = (TextView) titleViews.get(0)
					.getChildAt(1);

			imageView1 = (ImageView) titleViews.get(0)
					.getChildAt(0);
			textView2 = (TextView) titleViews.get(1)
					.getChildAt(1);

			imageView2 = (ImageView) titleViews.get(1)
					.getChildAt(0);
			textView3 = (TextView) titleViews.get(2)
					.getChildAt(1);

			imageView3 = (ImageView) titleViews.get(2)
					.getChildAt(0);
			// The selected tab gets text color 21,159,97 and its "_dj" icon, and the other two get
			// 47,47,47 and their plain icons. Any position other than 0 or 1 selects the third
			// tab.
			if (position == 0) {
				textView1.setTextColor(Color.rgb(21, 159, 97));
				imageView1.setBackgroundResource(R.drawable.epub_ml_dj);
				textView2.setTextColor(Color.rgb(47, 47, 47));
				imageView2.setBackgroundResource(R.drawable.epub_sq);
				textView3.setTextColor(Color.rgb(47, 47, 47));
				imageView3.setBackgroundResource(R.drawable.epub_bj);
			} else if (position == 1) {
				textView1.setTextColor(Color.rgb(47, 47, 47));
				imageView1.setBackgroundResource(R.drawable.epub_ml);
				textView2.setTextColor(Color.rgb(21, 159, 97));
				imageView2.setBackgroundResource(R.drawable.epub_sq_dj);
				textView3.setTextColor(Color.rgb(47, 47, 47));
				imageView3.setBackgroundResource(R.drawable.epub_bj);
			} else {
				textView1.setTextColor(Color.rgb(47, 47, 47));
				imageView1.setBackgroundResource(R.drawable.epub_ml);
				textView2.setTextColor(Color.rgb(47, 47, 47));
				imageView2.setBackgroundResource(R.drawable.epub_sq);
				textView3.setTextColor(Color.rgb(21, 159, 97));
				imageView3.setBackgroundResource(R.drawable.epub_bj_dj);
			}
			// The translation runs from moveSize*currIndex to moveSize*position. currIndex is
			// updated after this, so the next animation starts where this one ends.
			animation = new TranslateAnimation(moveSize * currIndex, moveSize
					* position, 0, 0);
			currIndex = position;
			// fillAfter keeps the end position once the 300 ms run finishes.
			animation.setFillAfter(true);
			animation.setDuration(300);

		}
	}

	public class MyOnClickListener implements View.OnClickListener {
		/**
		 * Pager position this header selects, fixed at construction.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	};

	/**
	 * 定义适配器
	 */
	public class MyPagerAdapter extends PagerAdapter {
		/**
		 * Shared list of page views; a position's view is reused every time that page is
		 * instantiated.
		 */
		public List<View> mListViews;
		ListView listView;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			// Page count is the list size. Positions past 2 are added to the pager without a list
			// adapter.
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			if (position == 0) {
				View mView = mListViews.get(position);
				listView = (ListView) mView
						.findViewById(R.id.epub_book_directory);
				DirectoryAdapter baseAdapter = new DirectoryAdapter(activity,
						myBook);
				listView.setAdapter(baseAdapter);
			} else if (position == 1) {
				View mView = mListViews.get(position);
				listView = (ListView) mView.findViewById(R.id.epub_book_mark);
				MarkAdapter baseAdapter = new MarkAdapter(activity, myBook);
				listView.setAdapter(baseAdapter);
			} else if (position == 2) {
				DebugLog.i("BookDirViewPages", "书摘功能");
				View mView = mListViews.get(position);
				listView = (ListView) mView
						.findViewById(R.id.epub_book_highlights);
				NoteAdapter baseAdapter = new NoteAdapter(activity, myBook);
				listView.setAdapter(baseAdapter);
			}
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The key returned by instantiateItem is the page view itself, so identity comparison
			// is enough.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, and restoreState ignores what it receives.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
}
