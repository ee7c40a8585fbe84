/*
 * Shows a pull-to-refresh list of users fetched from the broker-list endpoint and lets the user
 * tick any number of them, then sends the ticked ids with the userid extra to the recommend
 * endpoint. GetUserTask fills two lists: mUserList keeps the full result, and infos holds what the
 * adapter currently shows. The search box rebuilds infos from mUserList. Row clicks and getView
 * share user_id_list as the single record of which users are ticked, so ticks survive filtering,
 * reloading and row recycling. Both requests go out as an encrypted JSON payload, and their
 * encrypted replies are decrypted before Gson parses them.
 */
package com.pridavio.rrhl.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import com.pridavio.rrhl.http.data.BaseResult;
import com.pridavio.rrhl.http.data.RecommendParam;
import com.pridavio.rrhl.http.data.UserParam;
import com.pridavio.rrhl.http.data.UserResult;
import com.pridavio.rrhl.listview.PullToRefreshBase;
import com.pridavio.rrhl.listview.PullToRefreshListView;
import com.pridavio.rrhl.util.CommonUtils;
import com.pridavio.rrhl.util.ToastUtil;
import com.pridavio.rrhl.view.AvatarImageView;
import com.pridavio.rrhl.view.OnSingleClickListener;
import com.pridavio.rrhl.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 推荐
 * 
 */
public class RecommendActivity extends BaseActivity {
	private PullToRefreshListView recommend_list;
	private TitleBar recommend_title_bar;
	private EditText recommend_search;
	/**
	 * Full result of the last non-empty successful load; the search filter always rebuilds infos
	 * from this list and never changes it.
	 */
	private List<UserInfo> mUserList = new ArrayList<UserInfo>();
	private MyAdapter list_adapter;
	/**
	 * Ids of ticked users, held as decimal strings; a string is added on tick and removed on
	 * untick, and submit sends exactly this list.
	 */
	private List<String> user_id_list = new ArrayList<String>();
	/**
	 * Taken from the "userid" extra, with 0 if the extra is missing, and sent unchanged as the
	 * userId of the recommend request.
	 */
	private int userId;
	/**
	 * Rows currently shown, either a copy of mUserList or a search-filtered subset; the adapter
	 * and the click handler both index into it.
	 */
	private List<UserInfo> infos = new ArrayList<UserInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		userId = getIntent().getIntExtra("userid", 0);
		// initView must run first because initList uses recommend_list, which initView looks up.
		initView();
		initList();
	}

	private void initList() {
		list_adapter = new MyAdapter();
		recommend_list.getRefreshableView().setAdapter(list_adapter);
		recommend_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		recommend_list.getRefreshableView().setDivider(null);
		recommend_list.getRefreshableView().setDividerHeight(1);

		recommend_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								RecommendActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// 更新最后刷新的时间
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Every pull-down starts a fresh GetUserTask; an earlier task that is
						// still running is not cancelled.
						new GetUserTask().execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 更新时间
						String label = DateUtils.formatDateTime(
								RecommendActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
					}
				});
		recommend_list.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Whether the check image is visible is taken as the current tick state of
						// the clicked row.
						ImageView img = (ImageView) view
								.findViewById(R.id.recommend_list_check);
						if (img.getVisibility() == View.VISIBLE) {
							// The click position is shifted down by one before indexing infos, so
							// ListView position 3 maps to infos entry 2.
							user_id_list.remove(String.valueOf(infos.get(
									position - 1).getId()));
							img.setVisibility(View.GONE);
						} else {
							img.setVisibility(View.VISIBLE);
							user_id_list.add(String.valueOf(infos.get(
									position - 1).getId()));
						}
					}
				});

		// Puts the list into its refreshing state as the screen opens, so users load without a
		// manual pull.
		recommend_list.setRefreshing();
	}

	/**
	 * Binds infos to rows; the tick mark is derived from user_id_list, not kept in the row view.
	 */
	private class MyAdapter extends BaseAdapter {

		class ViewHolder {
			AvatarImageView recommend_list_avatar;
			TextView recommend_list_name;
			TextView recommend_list_age_city;
			ImageView recommend_icon_certification;
			ImageView recommend_icon_manager;
			ImageView recommend_icon_vip;
			ImageView recommend_list_check;
		}

		@Override
		public int getCount() {
			return infos.size();
		}

		@Override
		public Object getItem(int position) {
			return infos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row view is inflated only when there is none to recycle; its child views are
			// cached in a ViewHolder tag so findViewById runs once per row view.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.recommend_list_item, null);
				holder = new ViewHolder();
				holder.recommend_list_avatar = (AvatarImageView) convertView
						.findViewById(R.id.recommend_list_avatar);
				holder.recommend_list_name = (TextView) convertView
						.findViewById(R.id.recommend_list_name);
				holder.recommend_list_age_city = (TextView) convertView
						.findViewById(R.id.recommend_list_age_city);
				holder.recommend_icon_certification = (ImageView) convertView
						.findViewById(R.id.recommend_icon_certification);
				holder.recommend_icon_manager = (ImageView) convertView
						.findViewById(R.id.recommend_icon_manager);
				holder.recommend_icon_vip = (ImageView) convertView
						.findViewById(R.id.recommend_icon_vip);
				holder.recommend_list_check = (ImageView) convertView
						.findViewById(R.id.recommend_list_check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every field below is set on each call, in both branches, because a recycled row
			// still carries the previous user's text and icon visibility.
			UserInfo user = infos.get(position);
			holder.recommend_list_avatar.setAvatarImage(user.getSex(), 9,
					user.getAvatar());
			holder.recommend_list_name.setText(user.getNick_name());
			try {
				// Age from birthday and current city joined with "~"; if anything here throws, the
				// text is cleared so the row does not keep a recycled user's line.
				holder.recommend_list_age_city.setText(CommonUtils
						.getAge(user.getBirthday()) + "~" + user.getCity_curr());
			} catch (Exception e) {
				e.printStackTrace();
				holder.recommend_list_age_city.setText("");
			}
			// 是否认证
			if (user.getIsaudited() == 1) {
				holder.recommend_icon_certification.setVisibility(View.VISIBLE);
			} else {
				holder.recommend_icon_certification.setVisibility(View.GONE);
			}
			// 是否是经纪人
			if (user.getIsbroker() == 1) {
				holder.recommend_icon_manager.setVisibility(View.VISIBLE);
			} else {
				holder.recommend_icon_manager.setVisibility(View.GONE);
			}
			// 是否是VIP
			if (user.getIsvip() == 1) {
				holder.recommend_icon_vip.setVisibility(View.VISIBLE);
			} else {
				holder.recommend_icon_vip.setVisibility(View.GONE);
			}
			// 是否已选
			if (user_id_list.contains(String.valueOf(user.getId()))) {
				// Reading ticks from user_id_list instead of the view keeps a ticked user marked
				// after scrolling or a new search.
				holder.recommend_list_check.setVisibility(View.VISIBLE);
			} else {
				holder.recommend_list_check.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	private void initView() {
		recommend_title_bar = (TitleBar) findViewById(R.id.recommend_title_bar);
		recommend_search = (EditText) findViewById(R.id.recommend_search);
		recommend_list = (PullToRefreshListView) findViewById(R.id.recommend_list);
		recommend_title_bar.setTitleText("选择会员");
		recommend_title_bar.setLeftBack(this);
		// The right button sends the current selection; the screen stays open until the server
		// answers with the success code.
		recommend_title_bar.setRightButton("确定", new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				submit();
			}
		});
		recommend_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only exact matches count: typing "12" keeps users whose id is 12 or whose nick
				// name is exactly "12", while "1" matches neither.
				String val = s.toString();
				infos.clear();
				for (int i = 0; i < mUserList.size(); i++) {
					if (val.equals(String.valueOf(mUserList.get(i).getId()))
							|| val.equals(mUserList.get(i).getNick_name())) {
						infos.add(mUserList.get(i));
					}
				}
				// Empty text shows the whole list again, so clearing the box undoes the filter.
				if (val.equals("")) {
					infos.addAll(mUserList);
				}
				// The filter runs on every keystroke and refreshes the adapter each time; ticked
				// ids are kept even for users hidden by the filter.
				list_adapter.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Posts the ticked ids and userId on a background task and reports the result on the UI
	 * thread.
	 */
	protected void submit() {
		new AsyncTask<Void, Void, BaseResult>() {
			@Override
			protected BaseResult doInBackground(Void... params) {
				JSONStrAccessor jsonstrAccessor = new JSONStrAccessor(
						RecommendActivity.this, 1);
				RecommendParam param = new RecommendParam();
				param.setToken(AppApplication.mUserInfo.getToken());
				param.setUserId(userId);
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < user_id_list.size(); i++) {
					jsonArray.put(user_id_list.get(i));
				}
				// The id array is encrypted on its own, put into the param, and then the whole
				// param JSON is encrypted again, so the ids are wrapped twice.
				String idstr = CommonUtils.appEncrypt(jsonArray.toString());
				param.setId_list(idstr);
				String json = new Gson().toJson(param);
				String data = CommonUtils.appEncrypt(json);
				BaseRequst request = new BaseRequst();
				request.setData(data);
				String resultjson = jsonstrAccessor.execute(
						HttpConstants.SEND_RECOMMEND_URL, request);
				// A null reply yields a null result, which onPostExecute reports as a network
				// error.
				if (resultjson != null) {
					return new Gson().fromJson(
							CommonUtils.appDecrypt(resultjson),
							BaseResult.class);
				}
				return null;
			}

			@Override
			protected void onPostExecute(BaseResult result) {
				// A missing result or rcode means the request failed or could not be read, so the
				// generic network error string is shown.
				if (result == null || result.getRcode() == null) {
					ToastUtil.show(RecommendActivity.this, R.string.err_net);
					return;
				} else if ("000000".equals(result.getRcode())) {
					// Only the "000000" rcode closes the screen; any other code shows the server's
					// rdesc, if there is one, and keeps the selection for a retry.
					finish();
					toast("推荐成功！");
				} else if (result.getRdesc() != null) {
					ToastUtil.show(RecommendActivity.this, result.getRdesc());
				}
			}
		}.execute();
	}

	/**
	 * Loads the user list for the pull-down refresh, with the same encrypt, post, decrypt and
	 * parse steps as submit.
	 */
	private class GetUserTask extends AsyncTask<Void, Void, UserResult> {

		@Override
		protected UserResult doInBackground(Void... params) {
			JSONStrAccessor jsonstrAccessor = new JSONStrAccessor(
					RecommendActivity.this, 1);
			UserParam param = new UserParam();
			param.setToken(AppApplication.mUserInfo.getToken());
			String json = new Gson().toJson(param);
			String data = CommonUtils.appEncrypt(json);
			BaseRequst request = new BaseRequst();
			request.setData(data);
			String resultjson = jsonstrAccessor.execute(
					HttpConstants.USER_BROKER_LIST_URL, request);
			if (resultjson != null) {
				return new Gson().fromJson(CommonUtils.appDecrypt(resultjson),
						UserResult.class);
			}
			return null;
		}

		@Override
		protected void onPostExecute(UserResult result) {
			super.onPostExecute(result);
			// The refresh spinner is stopped before the result is checked, so it ends on failure
			// as well as success.
			recommend_list.onRefreshComplete();

			if (result == null || result.getRcode() == null) {
				ToastUtil.show(RecommendActivity.this, R.string.err_net);
				return;
			} else if ("000000".equals(result.getRcode())) {
				// An empty or missing data list leaves the current rows unchanged rather than
				// clearing them.
				if (result.getData() != null && result.getData().size() > 0) {
					mUserList.clear();
					infos.clear();
					mUserList.addAll(result.getData());
					// Both lists are reset to the new data, so any search filter is dropped from
					// the list even though the search text stays in the box.
					infos.addAll(result.getData());
					list_adapter.notifyDataSetChanged();
				}
			} else if (result.getRdesc() != null) {
				ToastUtil.show(RecommendActivity.this, result.getRdesc());
			}
		}
	}
}
