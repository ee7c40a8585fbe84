/*
 * Draws 27 index letters in equal vertical cells and maps touches onto them. A press or drag picks
 * the letter under the finger, shows it in a centered hint view, and scrolls the list to the
 * position the indexer holds for that letter. A release or cancel clears the choice and hides the
 * hint. init(Activity) must run before touches for the hint to appear, and setListView and
 * setAlphaIndexer must run before the list can jump; any missing part is skipped.
 */
package com.pridavio.rrhl.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pridavio.rrhl.R;

import java.util.HashMap;

/**
 * 联系人列表右侧的字母索引条：按住某个字母时，列表跳到该字母的第一个联系人，
 * 屏幕中间显示当前字母。
 */
public class QuickAlphabeticBar extends View {

	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private TextView mDialogText;
	private ListView mList;
	/**
	 * Maps a letter to a list position; a letter without an entry leaves the list where it is.
	 */
	private HashMap<String, Integer> alphaIndexer;
	/**
	 * When positive, touch mapping uses this height instead of the view's own, while drawing
	 * always uses getHeight.
	 */
	private int mHight;
	/**
	 * Index of the highlighted letter, or -1 when none is pressed.
	 */
	private int mChoose = -1;
	private Paint mPaint = new Paint();

	public QuickAlphabeticBar(Context context) {
		super(context);
	}

	public QuickAlphabeticBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QuickAlphabeticBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 在界面中间加入显示当前字母的提示框 */
	public void init(Activity ctx) {
		// Prevents a second hint view from being added when init is called again; each call still
		// hides the hint.
		if (mDialogText == null) {
			mDialogText = new TextView(ctx);
			mDialogText.setGravity(Gravity.CENTER);
			mDialogText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
			mDialogText.setTextColor(getResources().getColor(R.color.white));
			mDialogText.setBackgroundColor(getResources().getColor(R.color.mask));
			// Makes an 80 dp square, converted with the display density.
			int size = (int) (80 * getResources().getDisplayMetrics().density);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.CENTER);
			((ViewGroup) ctx.findViewById(android.R.id.content)).addView(mDialogText, lp);
		}
		mDialogText.setVisibility(View.INVISIBLE);
	}

	public void setListView(ListView mList) {
		this.mList = mList;
	}

	public void setAlphaIndexer(HashMap<String, Integer> alphaIndexer) {
		this.alphaIndexer = alphaIndexer;
	}

	public void setHight(int mHight) {
		this.mHight = mHight;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int height = mHight > 0 ? mHight : getHeight();
		if (height <= 0) {
			return false;
		}
		// Scales the touch y to a cell: with a height of 540 and y of 100, 100 / 540 * 27 = 5,
		// which picks "E" (index 0 is "#").
		int idx = (int) (event.getY() / height * LETTERS.length);
		// Clamping keeps a drag above or below the bar on the first or last letter.
		if (idx < 0) {
			idx = 0;
		} else if (idx >= LETTERS.length) {
			idx = LETTERS.length - 1;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// A move that stays in the same cell does nothing more, so the list is not reset on
			// every move event.
			if (idx != mChoose) {
				mChoose = idx;
				String letter = LETTERS[idx];
				if (mDialogText != null) {
					mDialogText.setText(letter);
					mDialogText.setVisibility(View.VISIBLE);
				}
				if (mList != null && alphaIndexer != null && alphaIndexer.containsKey(letter)) {
					mList.setSelection(alphaIndexer.get(letter));
				}
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mChoose = -1;
			if (mDialogText != null) {
				mDialogText.setVisibility(View.INVISIBLE);
			}
			invalidate();
			return true;
		}
		// Other actions, such as extra pointers, go to the default View handling.
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		// Each letter gets one 27th of the drawn height; the text is 70% of a cell tall, and its
		// baseline sits 80% of the way down the cell.
		float singleHeight = (float) getHeight() / LETTERS.length;
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(singleHeight * 0.7f);
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(getResources().getColor(
					i == mChoose ? R.color.accent : R.color.text_grey));
			// Centres each letter horizontally by its measured width.
			float x = (width - mPaint.measureText(LETTERS[i])) / 2;
			float y = singleHeight * i + singleHeight * 0.8f;
			canvas.drawText(LETTERS[i], x, y, mPaint);
		}
	}
}
