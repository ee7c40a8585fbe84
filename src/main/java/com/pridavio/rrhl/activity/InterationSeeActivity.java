/*
 * Shows the users returned by the relation endpoint, with two image buttons acting as mutually
 * exclusive tabs that choose the type sent in the request: 1 for the first button, 5 for the
 * second. onCreate inflates the layout, findViews fills the view fields, and initViews wires the
 * listeners, selects the first tab and starts a GetUserTask. A tab click clears the shared
 * mUserList, refreshes UserAdapter so the list empties at once, and starts a new task. That task's
 * onPostExecute refills mUserList on the main thread. UserAdapter reads mUserList directly, so
 * every change to it must be followed by notifyDataSetChanged.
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

public class InterationSeeActivity extends BaseActivity {
	
	private TitleBar mTitleBar;
	
	private ListView mListView;
	
	private ImageView mFirstBtn;
	
	private ImageView mSecondBtn;
	
	private UserAdapter mAdapter = new UserAdapter();
	
	/**
	 * Backing list for UserAdapter, changed only on the main thread by the click handlers and
	 * onPostExecute, never from doInBackground.
	 */
	private List<UserInfo> mUserList = new ArrayList<UserInfo>();
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interaction_see_layout);
        // Must run before initViews, which dereferences every field set here.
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
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition delegates to UserAdapter.getItem, so this is the UserInfo
				// drawn in the tapped row.
				UserInfo user = (UserInfo) parent.getItemAtPosition(position);
				toUserDetail(InterationSeeActivity.this, user.getId());
			}
			
		});
		mFirstBtn.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Tapping the already selected tab does nothing, so the same type is never
				// reloaded twice in a row.
				if (!mFirstBtn.isSelected()) {
					mFirstBtn.setSelected(true);
					mSecondBtn.setSelected(false);
					// Clearing before the request empties the list at once; if the reply fails or
					// carries no users, it stays empty.
					mUserList.clear();
					mAdapter.notifyDataSetChanged();
					new GetUserTask().execute(1);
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
					new GetUserTask().execute(5);
				}
			}
			
		});
		// The first tab starts selected, matching the type 1 request below, so onPostExecute's
		// staleness check accepts the first reply.
		mFirstBtn.setSelected(true);
		mSecondBtn.setSelected(false);
		new GetUserTask().execute(1);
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
			// The row position is used as the id, so ids are not stable across reloads.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse their ViewHolder from the view tag, so findViewById runs only
			// once per inflated row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.message_item, parent, false);
				holder.avatar = (AvatarImageView) convertView.findViewById(R.id.avatar);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.message = (TextView) convertView.findViewById(R.id.message);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			UserInfo user = getItem(position);
			holder.avatar.setAvatarImage(user.getSex(), 9, user.getAvatar());
			holder.name.setText(user.getNick_name());
			// Any exception while building the "age~city" line leaves it blank instead of aborting
			// getView for the row.
			try {
				holder.message.setText(CommonUtils.getAge(user.getBirthday()) + "~" + user.getCity_curr());
			} catch (Exception e) {
				e.printStackTrace();
				holder.message.setText("");
			}
			// The shared message_item layout has a time field that this list leaves unused;
			// INVISIBLE keeps its space so rows stay aligned.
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

	private class GetUserTask extends AsyncTask<Integer, Void, UserResult> {
		private int mType;

		@Override
		protected UserResult doInBackground(Integer... params) {
			JSONStrAccessor accessor = new JSONStrAccessor(InterationSeeActivity.this, 1);
			RelationParam param = new RelationParam();
			param.setToken(AppApplication.mUserInfo.getToken());
			// Records which tab made the request; AsyncTask guarantees this background write is
			// visible to onPostExecute.
			mType = params[0];
			param.setType(params[0]);
			// The body is the Gson JSON of RelationParam passed through appEncrypt and wrapped in
			// BaseRequst; the reply is put through appDecrypt before parsing.
			String dataStr = CommonUtils.appEncrypt(new Gson().toJson(param));
			BaseRequst request = new BaseRequst();
			request.setData(dataStr);
			String responseStr = accessor.execute(HttpConstants.RELATION_USER_URL, request);
			UserResult result = null;
			if (responseStr != null) {
				responseStr = CommonUtils.appDecrypt(responseStr);
				result = new Gson().fromJson(responseStr, UserResult.class);
			}
			return result;
		}

		@Override
		protected void onPostExecute(UserResult result) {
			super.onPostExecute(result);
			// A late reply for the button no longer selected is dropped.
			if (mType != (mFirstBtn.isSelected() ? 1 : 5)) {
				return;
			}
			// A null result, when the accessor returned no response, and a reply without an rcode
			// both show the network error toast.
			if (result == null || result.getRcode() == null) {
				ToastUtil.show(InterationSeeActivity.this, R.string.err_net);
				return;
			}
			// Only "000000" counts as success; a null or empty data list leaves mUserList as
			// cleared by the click.
			if ("000000".equals(result.getRcode())) {
				if (result.getData() != null && result.getData().size() > 0) {
					mUserList.clear();
					mUserList.addAll(result.getData());
					mAdapter.notifyDataSetChanged();
				}
			} else {
				// On other codes a toast appears only when the server supplied a description.
				if (result.getRdesc() != null) {
					ToastUtil.show(InterationSeeActivity.this, result.getRdesc());
				}
			}
		}
		
	}
	
}
