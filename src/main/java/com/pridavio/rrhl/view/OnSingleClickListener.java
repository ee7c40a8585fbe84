/*
 * Debounces clicks by remembering the last accepted time on the elapsedRealtime clock and calling
 * doOnClick only outside the window; ignored clicks do not move that time.
 */
package com.pridavio.rrhl.view;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止重复点击的点击监听：两次点击间隔小于 500 毫秒时，后一次点击被忽略。
 */
public abstract class OnSingleClickListener implements View.OnClickListener {

	private static final long MIN_CLICK_INTERVAL = 500;

	private long mLastClickTime;

	@Override
	public void onClick(View v) {
		long now = SystemClock.elapsedRealtime();
		// A last time of zero marks the first click, which always passes.
		if (mLastClickTime != 0 && now - mLastClickTime < MIN_CLICK_INTERVAL) {
			return;
		}
		mLastClickTime = now;
		doOnClick(v);
	}

	public abstract void doOnClick(View v);
}
