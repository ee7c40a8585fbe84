/*
 * A ViewPager whose swipe handling can be switched off. With noScroll set, both touch hooks return
 * false before the pager sees the event.
 */
package com.pridavio.rrhl.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁止左右滑动的 ViewPager：setNoScroll(true) 后不响应滑动，setCurrentItem 仍可切换页面。
 */
public class MyViewPager extends ViewPager {

	private boolean noScroll = false;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNoScroll(boolean noScroll) {
		this.noScroll = noScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Not intercepting lets child views keep their touches instead of the pager taking them
		// over for a drag.
		if (noScroll) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Not consuming the event means no drag starts; page changes made from code do not pass
		// through here.
		if (noScroll) {
			return false;
		}
		return super.onTouchEvent(ev);
	}
}
