/*
 * A ViewPager whose swiping is switched by one static flag. While isCanScroll is false the pager
 * neither intercepts nor handles touches, so they stay with the page view beneath.
 */
package com.elmelix.android.epub.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 阅读页的ViewPager：isCanScroll为false时不响应滑动，触摸交给页面（选择文字）
 */
public class ContainerViewPager extends ViewPager {

	/**
	 * Static, so one setting covers every instance; the test support sets it back to true between
	 * readers.
	 */
	public static boolean isCanScroll = true;

	public ContainerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The && skips super when the flag is false, so the pager does not even begin tracking the
		// gesture.
		return isCanScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return isCanScroll && super.onTouchEvent(ev);
	}
}
