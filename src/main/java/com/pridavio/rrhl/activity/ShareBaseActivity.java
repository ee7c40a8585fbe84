/*
 * Gives subclasses doShare. It puts the title in the subject and the body "text url" into a
 * plain-text ACTION_SEND intent, then opens the system chooser with the same title.
 */
package com.pridavio.rrhl.activity;

import android.content.Intent;

/**
 * 带分享功能的Activity父类
 * 
 */
public class ShareBaseActivity extends BaseActivity {

	/**
	 * 通过系统分享面板分享标题、内容和链接
	 */
	public void doShare(String title, String text, String url, String imageUrl, Object extra) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text + " " + url);
		startActivity(Intent.createChooser(intent, title));
	}
}
