/*
 * Shows a list of YuYueMoneyInfo price options as rows, each with a price, a description and a
 * radio button. The adapter holds the caller's list and uses each item's isselect flag as the only
 * record of the selection. A radio click rewrites those flags and calls notifyDataSetChanged, and
 * each later getView sets its button from its item's flag. Callers read the choice back through
 * getMoneyResult, which returns the same list.
 */
package com.pridavio.rrhl.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pridavio.rrhl.R;
import com.pridavio.rrhl.http.data.YuYueMoneyInfo;

import java.util.List;

public class YuYueMoneyAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;

	/**
	 * The caller's list, kept by reference, so flags written by clicks land on the caller's own
	 * items.
	 */
	private List<YuYueMoneyInfo> moneyResult;

	public YuYueMoneyAdapter(Context mContext,
			List<YuYueMoneyInfo> moneyResult) {
		super();
		this.mContext = mContext;
		this.moneyResult = moneyResult;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view asks for no rows and getView never reaches
		// the null list.
		return this.moneyResult != null && this.moneyResult.size() > 0 ? this.moneyResult
				.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list; otherwise an out-of-range position throws from
		// List.get.
		return this.moneyResult != null && this.moneyResult.size() > 0 ? this.moneyResult
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Uses the item's own id, with -1 standing for no data.
		return this.moneyResult != null && this.moneyResult.size() > 0 ? this.moneyResult
				.get(position).getId() : -1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		YuYueMoneyViewHonder viewHonder;
		// A new row is inflated once and its child views are cached in a holder stored as the tag,
		// so findViewById runs only for new rows and recycled rows reuse the holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.yuyumoney_item, parent,
					false);
			viewHonder = new YuYueMoneyViewHonder();
			viewHonder.tv_money = (TextView) convertView
					.findViewById(R.id.zxf_money);
			viewHonder.tv_desc = (TextView) convertView.findViewById(R.id.desc);
			viewHonder.radioButton = (RadioButton) convertView
					.findViewById(R.id.money_select);
			viewHonder.m_line = convertView.findViewById(R.id.m_line);
			convertView.setTag(viewHonder);
		} else {
			viewHonder = (YuYueMoneyViewHonder) convertView.getTag();
		}
		// The listener is set again on every bind because it captures position, and a recycled row
		// may now stand for a different item.
		viewHonder.radioButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// single selection: clear all, then select the clicked item
				for (int i = 0; i < moneyResult.size(); i++) {
					moneyResult.get(i).setIsselect(false);
				}
				moneyResult.get(position).setIsselect(true);
				Log.e("", position + "");
				notifyDataSetChanged();
			}
		});
		YuYueMoneyInfo moneyInfo = moneyResult.get(position);
		// The price is shown with the yuan sign after it, e.g. a price of 50 reads 50元.
		viewHonder.tv_money.setText(moneyInfo.getPrice()+"元");
		viewHonder.tv_desc.setText("内容介绍："+moneyInfo.getDesc());
		// The divider is hidden only on the last row, e.g. with 3 items position 2 gets GONE and
		// positions 0 and 1 get VISIBLE; both branches are needed because a recycled row may carry
		// either state.
		if (position == moneyResult.size() - 1) {
			viewHonder.m_line.setVisibility(View.GONE);
		} else {
			viewHonder.m_line.setVisibility(View.VISIBLE);
		}
		// The check state always comes from the model flag, which also clears a stale check left
		// on a recycled row.
		viewHonder.radioButton.setChecked(moneyInfo.isIsselect());
		return convertView;
	}

	public List<YuYueMoneyInfo> getMoneyResult() {
		return moneyResult;
	}

	/**
	 * Caches the four child views of one row.
	 */
	class YuYueMoneyViewHonder {
		TextView tv_money, tv_desc;
		RadioButton radioButton;
		View m_line;
	}
}
