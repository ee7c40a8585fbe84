/*
 * A Dialog whose content is a layout resource that is inflated lazily and only once.
 * getContentView and onCreate share contentView, so a caller can fetch and fill the view before
 * the dialog is shown, and onCreate then installs that same instance.
 */
package com.pridavio.rrhl.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

public class MyDialog extends Dialog
{
	private int contentId;
	private View contentView;

	public MyDialog(Context context, int theme, int contentId) {
		super(context, theme);
		this.contentId = contentId;
	}
	
	public MyDialog(Context context, int contentId) {
		super(context);
		this.contentId = contentId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This reuses a view already inflated by getContentView; inflating again would discard
		// whatever the caller set up on it.
		if (contentView == null) {
			LayoutInflater layoutInflater = getLayoutInflater();
			contentView = layoutInflater.inflate(contentId, null);
		}
		setContentView(contentView);
	}

	public View getContentView() {
		if (contentView == null) {
			LayoutInflater layoutInflater = getLayoutInflater();
			contentView = layoutInflater.inflate(contentId, null);
		}
		return contentView;
	}
}
