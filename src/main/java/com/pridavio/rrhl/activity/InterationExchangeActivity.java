/*
 * Shows a list of member profiles fetched from the relation-user endpoint, with two image buttons
 * that switch the request between relation type 3 and type 7. initViews selects the first button
 * and starts a GetUserTask. Each press that changes the selection clears mUserList, refreshes
 * UserAdapter and starts a new task for its type. GetUserTask builds and encrypts the request off
 * the UI thread, then on the UI thread refills mUserList, which UserAdapter reads for every row.
 * Tapping a row opens that member's detail through toUserDetail.
 */
package com.pridavio.rrhl.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pridavio.rrhl.AppApplication;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.data.UserInfo;
import com.pridavio.rrhl.http.HttpConstants;
import com.pridavio.rrhl.http.JSONStrAccessor;
import com.pridavio.rrhl.http.data.BaseRequst;
import com.pridavio.rrhl.http.data.RelationParam;
import com.pridavio.rrhl.http.data.UserResult;
import com.pridavio.rrhl.util.CommonUtils;
import com.pridavio.rrhl.util.ToastUtil;
import com.pridavio.rrhl.view.AvatarImageView;
import com.pridavio.rrhl.view.OnSingleClickListener;
import com.pridavio.rrhl.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class InterationExchangeActivity extends BaseActivity {

	private TitleBar mTitleBar;
	private ListView mListView;
	/**
	 * The adapter reads mUserList directly, so the list is changed only on the UI thread (click
	 * handlers and onPostExecute), each change followed by notifyDataSetChanged.
	 */
	private UserAdapter mAdapter = new UserAdapter();
	private List<UserInfo> mUserList = new ArrayList<UserInfo>();
	private ImageView mFirstBtn;
	private ImageView mSecondBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interaction_exchange_layout);
		findViews();
		initViews();
	}

	private void findViews() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mListView = (ListView) findViewById(R.id.user_list);
		mFirstBtn = (ImageView) findViewById(R.id.first_btn);
		mSecondBtn = (ImageView) findViewById(R.id.second_btn);
	}

	private void initViews() {
		mTitleBar.setTitleText("会员列表");
		mTitleBar.setLeftBack(this);
		mListView.setAdapter(mAdapter);
		mListView.setDivider(null);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItemAtPosition goes through UserAdapter.getItem, so the position indexes
				// mUserList as currently shown.
				UserInfo info = (UserInfo) parent.getItemAtPosition(position);
				toUserDetail(InterationExchangeActivity.this, info.getId());
			}

		});
		mFirstBtn.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Pressing the button that is already selected does nothing, so repeated taps send
				// no duplicate request.
				if (!mFirstBtn.isSelected()) {
					mFirstBtn.setSelected(true);
					mSecondBtn.setSelected(false);
					// The list is emptied before the new request so rows of the previous type
					// don't stay on screen; if the reply fails or has no data, it stays empty.
					mUserList.clear();
					mAdapter.notifyDataSetChanged();
					new GetUserTask().execute(3);
				}
			}
		});
		mSecondBtn.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (!mSecondBtn.isSelected()) {
					mFirstBtn.setSelected(false);
					mSecondBtn.setSelected(true);
					mUserList.clear();
					mAdapter.notifyDataSetChanged();
					new GetUserTask().execute(7);
				}
			}
		});
		// The selection must be set before the first reply arrives, because onPostExecute compares
		// the task's type with it; with neither button selected it would expect 7 and drop this
		// type-3 reply.
		mFirstBtn.setSelected(true);
		mSecondBtn.setSelected(false);
		new GetUserTask().execute(3);
	}

	private class GetUserTask extends AsyncTask<Integer, Void, UserResult> {
		/**
		 * Type this task asked for, set in doInBackground and read in onPostExecute, which
		 * AsyncTask runs after the background step.
		 */
		private int mType;

		@Override
		protected UserResult doInBackground(Integer... params) {
			JSONStrAccessor accessor = new JSONStrAccessor(
					InterationExchangeActivity.this, 1);
			RelationParam param = new RelationParam();
			// Takes the token from AppApplication.mUserInfo, which must be set before this task
			// starts.
			param.setToken(AppApplication.mUserInfo.getToken());
			mType = params[0];
			param.setType(params[0]);
			// Parameters are serialized with Gson and passed through appEncrypt into the
			// BaseRequst data field; the reply is passed through appDecrypt before Gson parses it
			// into a UserResult.
			String reqJsonStr = CommonUtils.appEncrypt(new Gson().toJson(param));
			BaseRequst request = new BaseRequst();
			request.setData(reqJsonStr);
			String resultJsonStr = accessor
					.execute(
							HttpConstants.RELATION_USER_URL,
							request);
			UserResult result = null;
			// A null reply from the accessor leaves result null, which onPostExecute reports as a
			// network error.
			if (resultJsonStr != null) {
				result = new Gson().fromJson(CommonUtils.appDecrypt(resultJsonStr),
						UserResult.class);
			}
			return result;
		}

		@Override
		protected void onPostExecute(UserResult result) {
			super.onPostExecute(result);
			// A late reply for the button no longer selected is dropped.
			if (mType != (mFirstBtn.isSelected() ? 3 : 7)) {
				// Example: with a type-3 request pending, pressing the second button makes the
				// expected type 7, so the type-3 reply returns here without touching the list.
				return;
			}
			// A missing result and a missing rcode both show the network-error toast.
			if (result == null || result.getRcode() == null) {
				ToastUtil.show(InterationExchangeActivity.this, R.string.err_net);
			} else {
				// Only rcode "000000" counts as success; a null or empty data list leaves
				// mUserList unchanged.
				if ("000000".equals(result.getRcode())) {
					if (result.getData() != null
							&& result.getData().size() > 0) {
						mUserList.clear();
						mUserList.addAll(result.getData());
						mAdapter.notifyDataSetChanged();
					}
				} else {
					// Any other rcode shows the server's rdesc text, or nothing when rdesc is
					// null.
					if (result.getRdesc() != null) {
						ToastUtil.show(InterationExchangeActivity.this, result.getRdesc());
					}
				}
			}
		}
	}

	private class UserAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mUserList.size();
		}

		@Override
		public UserInfo getItem(int position) {
			return mUserList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are the positions themselves, so they change whenever the list is reloaded.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// New rows inflate message_item and cache their child views in a ViewHolder tag;
			// recycled rows reuse that tag instead of searching again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.message_item, parent,
						false);

				holder.avatar = (AvatarImageView) convertView
						.findViewById(R.id.avatar);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.message = (TextView) convertView
						.findViewById(R.id.message);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			UserInfo info = getItem(position);
			holder.avatar.setAvatarImage(info.getSex(), 9, info.getAvatar());
			holder.name.setText(info.getNick_name());
			// Subtitle is age and current city joined by "~"; if building it throws, the text is
			// set empty so a recycled row doesn't keep the previous member's subtitle.
			try {
				holder.message.setText(CommonUtils.getAge(info.getBirthday())
						+ "~" + info.getCity_curr());
			} catch (Exception e) {
				e.printStackTrace();
				holder.message.setText("");
			}

			// INVISIBLE hides the time field but keeps its space in the row layout.
			holder.time.setVisibility(View.INVISIBLE);
			return convertView;
		}

		private class ViewHolder {
			AvatarImageView avatar;
			TextView name;
			TextView message;
			TextView time;
		}
	}
}
