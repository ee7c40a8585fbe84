/*
 * Fills one page of the face (emoji) grid. list holds asset file names; getView decodes
 * face/<name> from assets into the ImageView and puts the bare name into the TextView, so each
 * cell carries its file name. Cells are recycled through ViewHolder, but the bitmap is decoded
 * again on every getView call.
 */
package com.pridavio.rrhl.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridavio.rrhl.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 一页表情的 GridView 适配器：每格显示 assets/face/ 下的一张表情图，
 * 第二个子 View（隐藏的 TextView）保存表情图的文件名。
 */
public class FaceGVAdapter extends BaseAdapter {

	private List<String> list;
	private Context mContext;

	public FaceGVAdapter(List<String> list, Context mContext) {
		this.list = list;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.face_image, parent, false);
			holder.iv = (ImageView) convertView.findViewById(R.id.face_img);
			holder.tv = (TextView) convertView.findViewById(R.id.face_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			// If the asset cannot be opened, the error is logged and the recycled ImageView keeps
			// its old image, while the text below is still updated.
			InputStream in = mContext.getAssets().open("face/" + list.get(position));
			holder.iv.setImageBitmap(BitmapFactory.decodeStream(in));
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		holder.tv.setText(list.get(position));
		return convertView;
	}

	class ViewHolder {
		ImageView iv;
		TextView tv;
	}
}
