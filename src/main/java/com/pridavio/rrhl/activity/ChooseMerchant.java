/*
 * Shows a screen for picking a merchant group. On creation it starts a background task that sends
 * the current user's city in an encrypted JSON request, decrypts the reply and fills two
 * LinearLayouts with rows of up to three tappable labels, one layout for the cx array and one for
 * the sq array. Tapping a label opens ChooseRestaurant with that label's text as the "CX" or "SQ"
 * extra. A RESULT_OK reply from it is then passed up unchanged as this activity's own result
 * before it finishes.
 */
package com.pridavio.rrhl.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pridavio.rrhl.AppApplication;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.http.JSONStrAccessor;
import com.pridavio.rrhl.http.data.BaseRequst;
import com.pridavio.rrhl.http.data.MerchanGoryParam;
import com.pridavio.rrhl.http.data.MerchanGoryResult;
import com.pridavio.rrhl.util.CommonUtils;
import com.pridavio.rrhl.util.ToastUtil;
import com.pridavio.rrhl.view.TitleBar;

public class ChooseMerchant extends BaseActivity {

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this object, so a
	 * newer instance created before an older one is destroyed keeps its reference.
	 */
	public static ChooseMerchant instance;

	private Context mContext;
	private TitleBar mTitleBar;

	private LinearLayout mCxlayout;
	private LinearLayout mSqlayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.choose_merchant);
		instance = this;
		mContext = this;

		// The task is started before findView, but onPostExecute runs on the main thread only
		// after onCreate returns, so mCxlayout and mSqlayout are already assigned when rows are
		// added.
		new categoryTask().execute();
		findView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

	private void findView() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setTitleText("选择商户");
		mTitleBar.setLeftBack(this);

		mCxlayout = (LinearLayout) findViewById(R.id.LinearLayout_01);
		mSqlayout = (LinearLayout) findViewById(R.id.LinearLayout_02);
	}

	/**
	 * Each inner array becomes one merchant_item row, with positions 0, 1 and 2 going to the three
	 * labels; a label is made visible only when its position exists, so an inner array of length 2
	 * shows tv1 and tv2 and leaves tv3 as the layout defines it. Rows are appended, so a second
	 * call would add them again after the first set.
	 */
	private void initSqdata(String[][] sq) {
		for (int i = 0; i < sq.length; i++) {
			View view = getLayoutInflater().inflate(R.layout.merchant_item,
					null);

			TextView tv1 = (TextView) view.findViewById(R.id.merchant_item_01);
			TextView tv2 = (TextView) view.findViewById(R.id.merchant_item_02);
			TextView tv3 = (TextView) view.findViewById(R.id.merchant_item_03);

			if (sq[i].length > 0)
				tv1.setText(sq[i][0]);
			if (sq[i].length > 0)
				tv1.setVisibility(View.VISIBLE);

			if (sq[i].length > 1)
				tv2.setText(sq[i][1]);
			if (sq[i].length > 1)
				tv2.setVisibility(View.VISIBLE);

			if (sq[i].length > 2)
				tv3.setText(sq[i][2]);
			if (sq[i].length > 2)
				tv3.setVisibility(View.VISIBLE);
			tv1.setOnClickListener(itemSqOnclick);
			tv2.setOnClickListener(itemSqOnclick);
			tv3.setOnClickListener(itemSqOnclick);
			mSqlayout.addView(view);
		}

	}

	/**
	 * Same row building as initSqdata, but the cx rows go into mCxlayout and use itemCxOnclick, so
	 * a tap sends its text under "CX" instead of "SQ".
	 */
	private void initCxdata(String[][] cx) {
		for (int i = 0; i < cx.length; i++) {
			View view = getLayoutInflater().inflate(R.layout.merchant_item,
					null);

			TextView tv1 = (TextView) view.findViewById(R.id.merchant_item_01);
			TextView tv2 = (TextView) view.findViewById(R.id.merchant_item_02);
			TextView tv3 = (TextView) view.findViewById(R.id.merchant_item_03);

			if (cx[i].length > 0)
				tv1.setText(cx[i][0]);
			if (cx[i].length > 0)
				tv1.setVisibility(View.VISIBLE);

			if (cx[i].length > 1)
				tv2.setText(cx[i][1]);
			if (cx[i].length > 1)
				tv2.setVisibility(View.VISIBLE);

			if (cx[i].length > 2)
				tv3.setText(cx[i][2]);
			if (cx[i].length > 2)
				tv3.setVisibility(View.VISIBLE);
			tv1.setOnClickListener(itemCxOnclick);
			tv2.setOnClickListener(itemCxOnclick);
			tv3.setOnClickListener(itemCxOnclick);
			mCxlayout.addView(view);
		}
	}

	OnClickListener itemSqOnclick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The label's displayed text is the only value passed on; ChooseRestaurant reads it
			// back from the "SQ" extra as the region filter.
			TextView tv = (TextView) v;
			Intent intent = new Intent(mContext, ChooseRestaurant.class);
			intent.putExtra("SQ", tv.getText().toString());
			// Request code 1 is the only one onActivityResult acts on.
			startActivityForResult(intent, 1);
		}
	};
	OnClickListener itemCxOnclick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			TextView tv = (TextView) v;
			Intent intent = new Intent(mContext, ChooseRestaurant.class);
			intent.putExtra("CX", tv.getText().toString());
			startActivityForResult(intent, 1);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			String address = data.getStringExtra("ADDRESS");
			// Only the empty string is rejected, so a RESULT_OK reply with no "ADDRESS" extra
			// (null) still finishes this screen; the reply Intent is forwarded as is, with all its
			// extras.
			if (!"".equals(address)) {
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		}
	}

	/***
	 * 获取地区 品类
	 * */
	class categoryTask extends AsyncTask<MerchanGoryParam, Void, MerchanGoryResult> {
		@Override
		protected MerchanGoryResult doInBackground(MerchanGoryParam... params) {
			// The varargs passed to execute are not read; the request is built here from the
			// application's user info, with col fixed to "3".
			MerchanGoryParam param = new MerchanGoryParam();
			param.setCity(AppApplication.mUserInfo.getCity_curr());
			param.setCol("3");
			String str = new Gson().toJson(param);
			String dataStr = CommonUtils.appEncrypt(str);
			BaseRequst request = new BaseRequst();
			request.setData(dataStr);
			// A null response leaves result null, which onPostExecute reports with the network
			// error toast.
			String responseStr = new JSONStrAccessor(mContext, 1).execute(
					"http://203.0.113.1:42802/App/Dianping/category_list",
					request);

			MerchanGoryResult result = null;
			if (responseStr != null) {
				String decryptStr = CommonUtils.appDecrypt(responseStr);
				result = new Gson().fromJson(decryptStr,
						MerchanGoryResult.class);
				if (result != null && result.getData() != null) {
					String[][] cx = result.getData().getCx();
					int length = cx.length;
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(MerchanGoryResult result) {
			super.onPostExecute(result);
			// Three outcomes: no result or no rcode gives the network error toast, rcode "000000"
			// fills the lists, and any other rcode shows the server's rdesc when one is present.
			if (result != null && result.getRcode() != null) {
				if ("000000".equals(result.getRcode())) {
					// Each group's heading text view is made visible only when its array has at
					// least one row, so an empty group shows neither heading nor rows.
					if (result.getData().getCx().length > 0) {
						initCxdata(result.getData().getCx());
						TextView cx = (TextView) findViewById(R.id.Text_cx);
						cx.setVisibility(View.VISIBLE);
					}
					if (result.getData().getSq().length > 0) {
						initSqdata(result.getData().getSq());
						TextView sq=(TextView) findViewById(R.id.text_sq);
						sq.setVisibility(View.VISIBLE);
					}
				} else {
					if (result.getRdesc() != null) {
						ToastUtil.show(mContext, result.getRdesc());
					}
				}
			} else {
				ToastUtil.show(mContext, R.string.err_net);
			}
		}
	}
	
}
