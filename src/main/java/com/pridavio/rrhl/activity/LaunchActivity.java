/*
 * Shows a paged, pull-to-refresh list of launch entries fetched from the server, and opens a
 * detail or publish screen from it. A pull-down resets the page to 0 and replaces the list, while
 * a pull-up requests the next page and appends it. GetLaunchTask builds the request from the
 * shared mPageIndex and sends it. Its onPostExecute then updates mPageIndex and launchList and
 * notifies LaunchAdapter, which renders rows straight from launchList. Only the newest task is
 * kept in mDataTask, and each refresh stops the previous one before starting its own.
 */
package com.pridavio.rrhl.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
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
import com.pridavio.rrhl.data.ListLaunch;
import com.pridavio.rrhl.http.HttpConstants;
import com.pridavio.rrhl.http.JSONStrAccessor;
import com.pridavio.rrhl.http.data.BaseRequst;
import com.pridavio.rrhl.http.data.LaunchParam;
import com.pridavio.rrhl.http.data.LaunchResult;
import com.pridavio.rrhl.listview.PullToRefreshBase;
import com.pridavio.rrhl.listview.PullToRefreshListView;
import com.pridavio.rrhl.util.CommonUtils;
import com.pridavio.rrhl.util.ImageLoader;
import com.pridavio.rrhl.util.ToastUtil;
import com.pridavio.rrhl.view.AvatarImageView;
import com.pridavio.rrhl.view.TitleBar;
import com.tencent.map.geolocation.TencentLocationManager;

import java.util.ArrayList;
import java.util.List;

public class LaunchActivity extends BaseActivity {
	/**
	 * Request code shared by both child screens, so a RESULT_OK from either the publish screen or
	 * the detail screen reloads the list in onActivityResult.
	 */
	protected static final int DETAIL = 0x01;
	private PullToRefreshListView mListView;
	private TitleBar mTitleBar;
	private ImageLoader mImageLoader;
	private Context mContext;
	/**
	 * The task currently loading, or null; each refresh callback stops it before assigning a new
	 * one.
	 */
	private GetLaunchTask mDataTask;
	private ImageView mPublish;
	/**
	 * Next page to request: reset to 0 on pull-down and advanced only after a successful,
	 * non-empty response.
	 */
	private int mPageIndex = 0;
	private LaunchAdapter mAdapter = new LaunchAdapter();
	/**
	 * Backing data read by LaunchAdapter; it is changed only in onPostExecute, on the main thread.
	 */
	private List<ListLaunch> launchList = new ArrayList<ListLaunch>();
	private TencentLocationManager locationManager;
	private Double myLat = 0.0;
	private Double myLon = 0.0;
	int error;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launch_layout);
		findViews();
		mContext = this;
		initViews();
		// Created after initViews, but getView only runs once launchList has rows, which arrive
		// after onCreate returns.
		mImageLoader = new ImageLoader(mContext);
	}

	private void findViews() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setTitleText("宴遇");
		mTitleBar.setLeftBack(this);
		mListView = (PullToRefreshListView) findViewById(R.id.message_list);
		mPublish = (ImageView) findViewById(R.id.publish_up);
		mPublish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						LaunchInvitationActivity.class);
				startActivityForResult(intent, DETAIL);
			}
		});
	}

	private void initViews() {
		mListView.getRefreshableView().setAdapter(mAdapter);
		// BOTH enables both gestures, mapping pull-down to onPullDownToRefresh and pull-up to
		// onPullUpToRefresh below.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.getRefreshableView().setDivider(null);
		mListView.getRefreshableView().setDividerHeight(20);

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mContext,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				// Only the page index resets here; the list is cleared after a non-empty success,
				// so a failed reload keeps the old rows visible.
				mPageIndex = 0;
				if (mDataTask != null) {
					mDataTask.stop();
				}
				// true makes onPostExecute replace launchList instead of appending to it.
				mDataTask = new GetLaunchTask(true);
				mDataTask.execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mContext,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				if (mDataTask != null) {
					mDataTask.stop();
				}
				// mPageIndex is left as is, so this asks for the page after the last one loaded.
				mDataTask = new GetLaunchTask(false);
				mDataTask.execute();
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListLaunch listlaunch = (ListLaunch) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(mContext, LaunchDetailActivity.class);
				// The entry id is passed to the detail screen as a string extra under "DATINGID".
				intent.putExtra("DATINGID", String.valueOf(listlaunch.getId()));
				startActivityForResult(intent, DETAIL);
			}
		});
		// Enters the refreshing state on the list; onCreate starts no task of its own.
		mListView.setRefreshing();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == DETAIL) {
			// Re-running initViews sets the adapter again and triggers a fresh refresh, so the
			// list reflects changes made in the child screen.
			initViews();
			mImageLoader = new ImageLoader(mContext);
		}
	}

	class GetLaunchTask extends AsyncTask<LaunchParam, Void, LaunchResult> {
		private boolean isPullDown;

		public GetLaunchTask(boolean isPullDown) {
			this.isPullDown = isPullDown;
		}

		private void stop() {
			// A cancelled AsyncTask does not get onPostExecute, so a stopped request never touches
			// launchList or mPageIndex.
			cancel(true);
			mDataTask = null;
		}

		@Override
		protected LaunchResult doInBackground(LaunchParam... params) {
			// The varargs params are ignored; the request is built from mPageIndex as it stands
			// when the background thread runs.
			LaunchParam launchParam = new LaunchParam();
			launchParam.setPage(mPageIndex);
			launchParam.setToken(AppApplication.mUserInfo.getToken());
			launchParam.setSize(HttpConstants.PAGE_SIZE);
			// Coordinates are sent only when both are known; otherwise the request omits them.
			if (AppApplication.latitude != null
					&& AppApplication.longitude != null) {
				launchParam.setLat(AppApplication.latitude);
				launchParam.setLon(AppApplication.longitude);
			}
			// Request pipeline: parameters to JSON, encrypted, wrapped as the data of a
			// BaseRequst, then posted; the reply is decrypted before being parsed into
			// LaunchResult.
			String str = new Gson().toJson(launchParam);
			str = CommonUtils.appEncrypt(str);
			BaseRequst request = new BaseRequst();
			request.setData(str);
			JSONStrAccessor accessor = new JSONStrAccessor(mContext, 1);
			accessor.enableJsonLog(true);
			String str_result = accessor.execute(
					HttpConstants.MEET_LAUNCH_URL, request);

			if (str_result != null) {
				str_result = CommonUtils.appDecrypt(str_result);
				Gson gson = new Gson();
				return gson.fromJson(str_result,
						LaunchResult.class);
			} else {
				// A null reply becomes a null result, which onPostExecute reports as a network
				// error.
				return null;
			}
		}

		@Override
		protected void onPostExecute(LaunchResult result) {
			super.onPostExecute(result);
			// Ends the refresh indicator first, so it stops on every outcome, including errors.
			mListView.onRefreshComplete();
			if (result != null && result.getRcode() != null) {
				// Only this response code counts as success; any other code shows the server's
				// rdesc if one is present.
				if ("000000".equals(result.getRcode())) {
					// An empty page changes nothing. For example, if page 3 comes back empty,
					// mPageIndex stays 3 and the next pull-up asks for page 3 again.
					if (result.getData() != null && result.getData().size() > 0) {
						if (isPullDown) {
							launchList.clear();
						}
						// Example: a pull-down that succeeds with 10 entries clears the list,
						// loads those 10, and moves mPageIndex from 0 to 1, so the next pull-up
						// requests page 1.
						mPageIndex++;
						launchList.addAll(result.getData());
						mAdapter.notifyDataSetChanged();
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

	class LaunchAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return launchList.size();
		}

		@Override
		public Object getItem(int position) {
			return launchList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions serve as ids, so ids are not stable across reloads.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and their child views cached in a ViewHolder tag; recycled
			// rows reuse that holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.launch_layout_item, null, false);
				holder.head = (AvatarImageView) convertView
						.findViewById(R.id.avatar);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.age = (TextView) convertView.findViewById(R.id.age);
				holder.type = (TextView) convertView
						.findViewById(R.id.launch_type);
				holder.publishTime = (TextView) convertView
						.findViewById(R.id.publish_time);
				holder.registration = (TextView) convertView
						.findViewById(R.id.registration);
				holder.msg1 = (TextView) convertView
						.findViewById(R.id.more_msg01);
				holder.msg2 = (TextView) convertView
						.findViewById(R.id.more_msg02);
				holder.msg3 = (TextView) convertView
						.findViewById(R.id.more_msg03);
				holder.msg4 = (TextView) convertView
						.findViewById(R.id.more_msg04);
				holder.distance = (TextView) convertView
						.findViewById(R.id.distance);
				holder.sign1 = (ImageView) convertView.findViewById(R.id.sign1);
				holder.sign2 = (ImageView) convertView.findViewById(R.id.sign2);
				holder.img = (ImageView) convertView.findViewById(R.id.item_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ListLaunch listLaunch = launchList.get(position);
			holder.head.setAvatarImage(listLaunch.getSex(),
					9, listLaunch.getAvatar());
			holder.name.setText(listLaunch.getNick_name());
			holder.sign1
					.setVisibility(listLaunch.getIsbroker() == 1 ? View.VISIBLE
							: View.GONE);
			holder.sign2.setVisibility(listLaunch.getIsvip() == 1 ? View.VISIBLE
					: View.GONE);
			// The background is chosen by comparing the sex string to one fixed value: a match
			// gives the blue drawable, and anything else, including null, gives the red one.
			holder.age.setBackgroundResource("男".equals(listLaunch.getSex()) ? R.drawable.rounded_square_blue
					: R.drawable.rounded_square_red);
			// A signup status of 0 hides the registration label; any other value shows it.
			holder.registration
					.setVisibility(listLaunch.getSignup_status() == 0 ? View.GONE
							: View.VISIBLE);
			// If getAge throws on a birthday it cannot handle, the age text is cleared instead of
			// the row failing.
			try {
				holder.age.setText(CommonUtils.getAge(listLaunch.getBirthday()));
			} catch (Exception e) {
				e.printStackTrace();
				holder.age.setText("");
			}

			// Hidden first because a recycled row may still show the previous entry's image; it
			// becomes visible only when there are photos, using the first photo's dt_img.
			holder.img.setVisibility(View.GONE);
			if (listLaunch.getPhotos() != null
					&& listLaunch.getPhotos().size() > 0) {
				holder.img.setVisibility(View.VISIBLE);
				mImageLoader.loadImage(listLaunch.getPhotos().get(0)
						.getDt_img(), holder.img, new ImageLoader.OnLoadListener() {

					@Override
					public void onLoad(Bitmap bitmap, View targetView) {
						// A null bitmap leaves the view as it is, which may still be an earlier
						// image.
						if (bitmap != null) {
							((ImageView) targetView).setImageBitmap(bitmap);
						}
					}
				});
			}
			String dpBsCoor = listLaunch.getDp_bs_coor();
			// The distance text is derived from the entry's coordinate string by
			// AppApplication.getStrDistance.
			String distance = AppApplication.getStrDistance(dpBsCoor);
			holder.distance.setText(distance);
			holder.publishTime.setText(CommonUtils.getday(listLaunch
					.getUp_time()));
			holder.msg1.setText(toGetDtSexMsg(listLaunch.getDt_sex()));
			holder.msg2.setText(listLaunch.getDt_desc());
			holder.msg3.setText(listLaunch.getDt_date());
			holder.msg4.setText(listLaunch.getDt_loc());
			return convertView;
		}

		/**
		 * Maps 0, 1 and 2 to fixed restriction labels; any other value yields an empty string.
		 */
		private CharSequence toGetDtSexMsg(int dt_sex) {
			String str = "";
			switch (dt_sex) {
			case 0:
				str = "只限男生";
				break;
			case 1:
				str = "只限女生";
				break;
			case 2:
				str = "不限";
				break;
			default:
				break;
			}
			return str;
		}

		class ViewHolder {
			AvatarImageView head;
			TextView name;
			TextView age;
			TextView type;
			TextView registration;
			TextView publishTime;
			TextView distance;
			TextView msg1;
			TextView msg2;
			TextView msg3;
			TextView msg4;
			ImageView sign1;
			ImageView sign2;
			ImageView img;
		}
	}

}
