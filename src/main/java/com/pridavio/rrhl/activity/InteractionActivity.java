/*
 * Shows a menu screen for interaction records with a titled bar. It has four public methods, each
 * taking a View as a click handler does, and each starts one of four record activities with a
 * plain Intent, carrying no extras and waiting for no result.
 */
package com.pridavio.rrhl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pridavio.rrhl.R;
import com.pridavio.rrhl.view.TitleBar;

public class InteractionActivity extends BaseActivity {
	
	private TitleBar mTitleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.interaction_layout);
		// findViews must run first, because initViews uses the mTitleBar it assigns.
		findViews();
		initViews();
	}
	
	private void findViews() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		
	}
	
	private void initViews() {
		mTitleBar.setTitleText("互动记录");
		mTitleBar.setLeftBack(this);
		}

	/**
	 * 看见的记录
	 */
	public void toSeeRecord(View v){
		Intent intent = new Intent(this,InterationSeeActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 心跳的记录
	 */
	public void toHeartRecord(View v){
		Intent intent = new Intent(this,InterationHeartActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 交换记录
	 */
	public void toExchangeRecord(View v){
		Intent intent = new Intent(this,InterationExchangeActivity.class);
		startActivity(intent);
	}
	
	
	/**
	 * 打招呼的记录
	 */
	public void toHelloRecord(View v){
		Intent intent = new Intent(this,InterationHelloActivity.class);
		startActivity(intent);
	}
	
	
	 
}
