/*
 * Shows a paged, pull-to-refresh list of messages loaded from the server, and opens detail or
 * search screens from it. Pulling down resets mPageIndex to 0 and starts a GetMessageTask that
 * replaces the list; pulling up starts one that appends the next page. Each task turns the page
 * and token into JSON with Gson, encrypts it with CommonUtils, posts it, then decrypts and parses
 * the reply. onPostExecute then changes mMessagetList, which MessageAdapter reads directly, and
 * advances mPageIndex only when a page brought rows. Only one task is tracked in mDataTask, and
 * starting a new one stops the previous one.
 */
package com.pridavio.rrhl.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pridavio.rrhl.AppApplication;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.activity.MenuActivity;
import com.pridavio.rrhl.activity.MessageDetailActivity;
import com.pridavio.rrhl.activity.MessageSearchActivity;
import com.pridavio.rrhl.data.ListMessage;
import com.pridavio.rrhl.http.HttpConstants;
import com.pridavio.rrhl.http.JSONStrAccessor;
import com.pridavio.rrhl.http.data.BaseRequst;
import com.pridavio.rrhl.http.data.ListMessageResult;
import com.pridavio.rrhl.http.data.MessageParam;
import com.pridavio.rrhl.listview.PullToRefreshBase;
import com.pridavio.rrhl.listview.PullToRefreshListView;
import com.pridavio.rrhl.util.CommonUtils;
import com.pridavio.rrhl.util.ToastUtil;
import com.pridavio.rrhl.view.AvatarImageView;
import com.pridavio.rrhl.view.OnSingleClickListener;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends BaseFragment {
	/**
	 * Host activity captured in onAttach; used as the Context for date labels, intents, toasts and
	 * the HTTP accessor.
	 */
	private MenuActivity mMenuActivity;

	private PullToRefreshListView mListView;

	private EditText mTextEdit;
	private ImageView mClearBtn;

	/**
	 * Backing list shared by reference with mAdapter, so changing it and calling
	 * notifyDataSetChanged is how the visible list updates.
	 */
	private List<ListMessage> mMessagetList = new ArrayList<ListMessage>();
	private MessageAdapter mAdapter = new MessageAdapter(mMessagetList);

	/**
	 * Task loading a page right now, or null after stop(); every refresh gesture stops it before
	 * starting another.
	 */
	private GetMessageTask mDataTask;

	/**
	 * Page number sent with the next request: reset to 0 on pull-down and incremented after each
	 * non-empty page. For example, after two non-empty loads it is 2, so a pull-up asks for page
	 * 2.
	 */
	private int mPageIndex = 0;

	@Override
	public void onAttach(Activity activity) {
		mMenuActivity = (MenuActivity) getActivity();
		super.onAttach(activity);
	}

	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.message_layout, container, false);

		findViews(view);
		initViews();
		return view;
	}

	private void findViews(View view) {
		mListView = (PullToRefreshListView) view.findViewById(R.id.message_list);
		mTextEdit = (EditText) view.findViewById(R.id.edit_text);
		mClearBtn = (ImageView) view.findViewById(R.id.clear_btn);
	}

	private void initViews() {
		mListView.getRefreshableView().setAdapter(mAdapter);
		// BOTH enables pull-down, which reloads from page 0, and pull-up, which loads the next
		// page.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.getRefreshableView().setDivider(null);
		mListView.getRefreshableView().setDividerHeight(1);

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Uses the current date and time, abbreviated, as the last-updated text of the
				// refresh header.
				String label = DateUtils.formatDateTime(mMenuActivity, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Reset before the task starts, because doInBackground reads mPageIndex when it
				// builds the request.
				mPageIndex = 0;
				// Cancelling the older task means its onPostExecute does not run, so a stale page
				// is not merged into the list.
				if (mDataTask != null) {
					mDataTask.stop();
				}
				mDataTask = new GetMessageTask(true);
				mDataTask.execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mMenuActivity, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// mPageIndex is left alone here, so the request asks for the page after the last
				// non-empty one.
				if (mDataTask != null) {
					mDataTask.stop();
				}
				mDataTask = new GetMessageTask(false);
				mDataTask.execute();
			}

		});
		mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// getItemAtPosition resolves the tapped position through the ListView's own
				// adapter, so the item matches the row that was tapped.
				ListMessage item = (ListMessage) adapterView.getItemAtPosition(position);
				// The detail screen receives the sender's avatar, nickname, sex and id as extras
				// under these keys.
				Intent intent = new Intent(mMenuActivity, MessageDetailActivity.class);
				intent.putExtra("avatar", item.getAvatar());
				intent.putExtra("name", item.getNick_name());
				intent.putExtra("gender", item.getSex());
				intent.putExtra("userid", item.getId());
				startActivity(intent);
			}
		});
		// Puts the list into its refreshing state as soon as the view is built; no other code here
		// starts the first GetMessageTask.
		mListView.setRefreshing();
		mTextEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action opens MessageSearchActivity with the typed
				// text; returning false leaves the editor's default handling in place.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					Intent intent = new Intent(mMenuActivity, MessageSearchActivity.class);
					intent.putExtra("keyword", mTextEdit.getText().toString());
					startActivity(intent);
				}
				return false;
			}
		});
		mClearBtn.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Only clears the field; it does not reload or filter the list.
				mTextEdit.setText("");
			}
		});
	}

	/**
	 * Loads one page of messages off the main thread; isPullDown decides whether the result
	 * replaces mMessagetList or extends it.
	 */
	private class GetMessageTask extends AsyncTask<Void, Void, ListMessageResult> {

		private boolean isPullDown;
		
		public GetMessageTask(boolean isPullDown) {
			this.isPullDown = isPullDown;
		}

		@Override
		protected ListMessageResult doInBackground(Void... params) {
			JSONStrAccessor jsonStrAccessor = new JSONStrAccessor(mMenuActivity, 1);
			MessageParam param = new MessageParam();
			// mPageIndex is read on the background thread at the moment the task runs, not when it
			// was created.
			param.setPage(mPageIndex);
			// AppApplication.mUserInfo is dereferenced, so it must be set before any load; its
			// token goes with every request.
			param.setToken(AppApplication.mUserInfo.getToken());
			Gson gson = new Gson();
			String data = gson.toJson(param);
			// The request body carries only the encrypted JSON of the param, placed in
			// BaseRequst's data field.
			String dataStr = CommonUtils.appEncrypt(data);
			BaseRequst request = new BaseRequst();
			request.setData(dataStr);

			// A null reply leaves result null, and onPostExecute reports that as a network error.
			String input = jsonStrAccessor.execute(HttpConstants.MESSAGE_LIST_URL,request);
			ListMessageResult result = null;
			if (input != null) {
				result = new Gson().fromJson(CommonUtils.appDecrypt(input), ListMessageResult.class);
				Log.e("tag", CommonUtils.appDecrypt(input));
			}
			return result;
		}

		@Override
		protected void onPostExecute(ListMessageResult result) {
			super.onPostExecute(result);
			// Stops the header or footer spinner first, whatever the outcome.
			mListView.onRefreshComplete();
			if (result == null || result.getRcode() == null) {
				ToastUtil.show(mMenuActivity, R.string.err_net);
			} else if ("000000".equals(result.getRcode())) {
				// The list is cleared only once the reply arrives, so the old rows stay on screen
				// until then.
				if (isPullDown) {
					mMessagetList.clear();
				}
				// An empty or missing data list leaves mPageIndex unchanged, so the next pull-up
				// asks for the same page again.
				if (result.getData() != null && result.getData().size() > 0) {
					mPageIndex ++;
					mMessagetList.addAll(result.getData());
				}
				// Called even when nothing was added, so a pull-down that returns no rows still
				// shows an empty list.
				mAdapter.notifyDataSetChanged();
			} else if (result.getRdesc() != null) {
				ToastUtil.show(mMenuActivity, result.getRdesc());
			}
		}

		/**
		 * Cancels with interruption and clears mDataTask; both callers assign the new task right
		 * after.
		 */
		private void stop() {
			this.cancel(true);
			mDataTask = null;
		}

	}

	/**
	 * Positions map straight to indices in the shared list, and getItemId returns the position
	 * itself.
	 */
	private class MessageAdapter extends BaseAdapter {
		private List<ListMessage> mDataList;

		/**
		 * Holds a row's child views in the row's tag, so recycled rows skip the findViewById
		 * lookups.
		 */
		private class ViewHolder {
			AvatarImageView avatar;
			TextView name;
			TextView message;
			TextView time;
			ImageView message_icon_manager;
			ImageView message_icon_certification;
			ImageView message_icon_vip;
		}

		public MessageAdapter(List<ListMessage> dataList) {
			mDataList = dataList;
		}

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public ListMessage getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and looks up children only for a new row; a recycled row reuses the holder
			// stored in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.message_item, parent, false);
				holder.avatar = (AvatarImageView) convertView.findViewById(R.id.avatar);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.message = (TextView) convertView.findViewById(R.id.message);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.message_icon_certification = (ImageView) convertView.findViewById(R.id.message_icon_certification);
				holder.message_icon_manager = (ImageView) convertView.findViewById(R.id.message_icon_manager);
				holder.message_icon_vip = (ImageView) convertView.findViewById(R.id.message_icon_vip);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ListMessage item = getItem(position);
			holder.avatar.setAvatarImage(item.getSex(), 9, item.getAvatar());
			holder.name.setText(item.getNick_name());
			holder.message.setText(item.getMtext());
			holder.time.setText(item.getMtime());
			// Each badge shows only when its flag string equals "1". Both branches are needed
			// because a recycled row keeps the previous row's visibility.
			if (item.getIsbroker().equals("1")) {
				holder.message_icon_manager.setVisibility(View.VISIBLE);
			}else {
				holder.message_icon_manager.setVisibility(View.GONE);
			}
			if (item.getIssecret().equals("1")) {
				holder.message_icon_certification.setVisibility(View.VISIBLE);
			}else {
				holder.message_icon_certification.setVisibility(View.GONE);
			}
			if (item.getIsvip().equals("1")) {
				holder.message_icon_vip.setVisibility(View.VISIBLE);
			}else {
				holder.message_icon_vip.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

}
