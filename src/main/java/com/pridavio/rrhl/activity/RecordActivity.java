/*
 * Shows one of two paged wallet record lists, chosen by the record_type extra, which fixes both
 * the title and the endpoint. Pull-down reloads from page 0 and replaces the rows. Pull-up asks
 * for the next page and appends it. mPageIndex is the shared cursor: it is reset on pull-down and
 * advanced only when a page actually returns rows. Only one GetRecordTask is kept at a time, and
 * starting a new one cancels the last.
 */
package com.pridavio.rrhl.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pridavio.rrhl.AppApplication;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.http.HttpConstants;
import com.pridavio.rrhl.http.JSONStrAccessor;
import com.pridavio.rrhl.http.data.BaseRequst;
import com.pridavio.rrhl.http.data.RecordParam;
import com.pridavio.rrhl.http.data.RecordResult;
import com.pridavio.rrhl.listview.PullToRefreshBase;
import com.pridavio.rrhl.listview.PullToRefreshListView;
import com.pridavio.rrhl.util.CommonUtils;
import com.pridavio.rrhl.util.ToastUtil;
import com.pridavio.rrhl.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 财富记录
 * 
 * 1消费记录 2充值记录
 */
public class RecordActivity extends BaseActivity {
	/**
	 * 1 selects the out-list endpoint and its title; any other value, including -1 when the extra
	 * is missing, selects the in-list.
	 */
	private int mRecordType;

	private TitleBar mTitleBar;
	private PullToRefreshListView mListView;

	private List<RecordResult.Record> mDataList = new ArrayList<RecordResult.Record>();
	private RecordAdapter mAdapter = new RecordAdapter();

	/**
	 * The task now running; stop() clears it, and each refresh replaces it.
	 */
	private GetRecordTask mDataTask;
	/**
	 * Next page to request; after pages 0 and 1 have loaded it holds 2.
	 */
	private int mPageIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_layout);
		// The type must be read before initVews, because the title depends on it.
		getData();
		findViews();
		initVews();
	}

	private void getData() {
		mRecordType = getIntent().getIntExtra("record_type", -1);
	}

	private void findViews() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mListView = (PullToRefreshListView) findViewById(R.id.record_list);
	}

	private void initVews() {
		mTitleBar.setTitleText(mRecordType == 1 ? "消费记录" : "充值记录");
		mTitleBar.setLeftBack(this);

		mListView.getRefreshableView().setAdapter(mAdapter);
		// Both directions are on: pulling down reloads and pulling up loads the next page.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);

		mListView.getRefreshableView().setDivider(
				getResources().getDrawable(R.drawable.line));
		mListView.getRefreshableView().setDividerHeight(1);

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						RecordActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A reload always starts again from page 0; the old rows are cleared only when the
				// new page arrives with data.
				mPageIndex = 0;
				if (mDataTask != null) {
					// Cancelling the earlier task keeps its result from being merged late, because
					// a cancelled AsyncTask skips onPostExecute.
					mDataTask.stop();
				}
				mDataTask = new GetRecordTask(true);
				mDataTask.execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						RecordActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// mPageIndex is not reset here, so the task requests the page after the last one
				// loaded.
				if (mDataTask != null) {
					mDataTask.stop();
				}
				mDataTask = new GetRecordTask(false);
				mDataTask.execute();
			}
		});

		// Puts the list into its refreshing state as the screen opens, so the first page loads
		// without a manual pull.
		mListView.setRefreshing();
	}

	private class RecordAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public RecordResult.Record getItem(int position) {
			return mDataList.get(position);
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
				convertView = getLayoutInflater().inflate(R.layout.record_item,
						parent, false);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.record = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			RecordResult.Record data = getItem(position);
			holder.time.setText(data.getUp_date());
			holder.record.setText(data.getText());

			return convertView;
		}

		private class ViewHolder {
			TextView time, record;
		}
	}

	private class GetRecordTask extends AsyncTask<Void, Void, RecordResult> {
		/**
		 * Decides whether a successful page replaces the rows or is appended to them.
		 */
		private boolean isPullDown;

		public GetRecordTask(boolean isPullDown) {
			this.isPullDown = isPullDown;
		}

		@Override
		protected RecordResult doInBackground(Void... params) {
			JSONStrAccessor jsonstrAccessor = new JSONStrAccessor(
					RecordActivity.this, 1);
			RecordParam param = new RecordParam();
			// mPageIndex is read when the task runs on the background thread, not when it is
			// created.
			param.setPage(mPageIndex);
			param.setToken(AppApplication.mUserInfo.getToken());
			String json = new Gson().toJson(param);
			String data = CommonUtils.appEncrypt(json);
			BaseRequst request = new BaseRequst();
			request.setData(data);
			String resultjson = jsonstrAccessor.execute(mRecordType == 1
					? HttpConstants.WALLET_OUT_LIST_URL
					: HttpConstants.WALLET_IN_LIST_URL, request);
			if (resultjson != null) {
				return new Gson().fromJson(CommonUtils.appDecrypt(resultjson),
						RecordResult.class);
			}
			return null;
		}

		@Override
		protected void onPostExecute(RecordResult result) {
			super.onPostExecute(result);
			// The spinner stops before the result is checked, so a failed load does not leave it
			// spinning.
			mListView.onRefreshComplete();

			if (result == null || result.getRcode() == null) {
				ToastUtil.show(RecordActivity.this, R.string.err_net);
				return;
			} else if ("000000".equals(result.getRcode())) {
				if (result.getData() != null && result.getData().size() > 0) {
					if (isPullDown) {
						mDataList.clear();
					}
					// The index moves forward only when a page has rows; for example, after an
					// empty page 3 the next pull-up asks for page 3 again.
					mPageIndex++;
					mDataList.addAll(result.getData());
					mAdapter.notifyDataSetChanged();
				}
			} else if (result.getRdesc() != null) {
				ToastUtil.show(RecordActivity.this, result.getRdesc());
			}
		}

		/**
		 * Cancels with interruption and clears the shared field; callers then assign the new task
		 * to it.
		 */
		private void stop() {
			cancel(true);
			mDataTask = null;
		}
	}
}
