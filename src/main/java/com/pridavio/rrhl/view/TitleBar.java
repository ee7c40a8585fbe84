/*
 * A title bar that inflates titlebar_layout into itself and exposes a title, left and right image
 * buttons, and a separate right text button. Each setter makes its button VISIBLE, sets its look
 * and attaches an OnSingleClickListener, while the hide methods set GONE. setLeftBack wires the
 * left image button to finish a given Activity.
 */
package com.pridavio.rrhl.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridavio.rrhl.R;

public class TitleBar extends FrameLayout {
	private FrameLayout mBaseLayout;
	private Button mRightButton;
	private ImageView mLeftBtn;
	private ImageView mRightBtn;
	private TextView mTitleText;
	
	public TitleBar(Context context) {
		super(context);
		initViews();
	}
	
	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	public TitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	/**
	 * All three constructors call this, so the cached child views exist before any setter runs;
	 * mBaseLayout is this view, as inflate returns the root it attached to.
	 */
	private void initViews() {
		mBaseLayout = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.titlebar_layout, this);
		mLeftBtn = (ImageView) mBaseLayout.findViewById(R.id.title_left_btn);
		mRightBtn = (ImageView) mBaseLayout.findViewById(R.id.title_right_btn);
		mTitleText = (TextView) mBaseLayout.findViewById(R.id.title_text);
		mRightButton = (Button) mBaseLayout.findViewById(R.id.title_right_button);
	}
	
	public void setTitleText(String str) {
		mTitleText.setText(str);
	}
	
	public void hideLeft() {
		mLeftBtn.setVisibility(View.GONE);
	}
	
	public void hideRight() {
		mRightBtn.setVisibility(View.GONE);
	}
	
	public void setTitleText(int resID) {
		mTitleText.setText(resID);
	}
	
	/**
	 * Making the button VISIBLE here means a later setter call undoes an earlier hideLeft.
	 */
	public void setLeftButton(int resID, OnSingleClickListener listener) {
		mLeftBtn.setVisibility(View.VISIBLE);
		mLeftBtn.setBackgroundResource(resID);
		mLeftBtn.setOnClickListener(listener);
	}
	
	public void setRightButton(int resID, OnSingleClickListener listener) {
		mRightBtn.setVisibility(View.VISIBLE);
		mRightBtn.setBackgroundResource(resID);
		mRightBtn.setOnClickListener(listener);
	}
	
	/**
	 * The String overloads use the Button mRightButton, which is separate from the image view
	 * mRightBtn; hideRight hides only the image view.
	 */
	public void setRightButton(String text, OnSingleClickListener listener) {
		mRightButton.setVisibility(View.VISIBLE);
		mRightButton.setText(text);
		mRightButton.setOnClickListener(listener);
	}
	
	public void setRightButton(String text, OnSingleClickListener listener, int cor_id) {
		mRightButton.setVisibility(View.VISIBLE);
		mRightButton.setText(text);
		// setTextSize(float) takes sp units; cor_id must be a color resource ID, which getColor
		// resolves to an actual color.
		mRightButton.setTextSize(16);
		mRightButton.setTextColor(getResources().getColor(cor_id));
		mRightButton.setOnClickListener(listener);
	}
	
	/**
	 * The click listener keeps a reference to the passed Activity and calls finish on it.
	 */
	public void setLeftBack(final Activity context) {
		mLeftBtn.setVisibility(View.VISIBLE);
		mLeftBtn.setBackgroundResource(R.drawable.title_back);
		mLeftBtn.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				context.finish();
			}
		});
	}
}
