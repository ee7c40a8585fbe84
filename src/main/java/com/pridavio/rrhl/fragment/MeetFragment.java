/*
 * Shows a pull-to-refresh list of users to meet, topped by a header row of featured users and
 * shortcut buttons, plus an overlay grid of recommended users the viewer can greet in one batch.
 * GetDataTask does the network work off the main thread: it fills mStarsList and mCommandList
 * while they are empty, then fetches one page of the meet list by mPageIndex, and onPostExecute
 * merges that page into mMeetList for MeetUserAdapter. Every request follows one path: a param
 * object becomes JSON with Gson, passes through CommonUtils.appEncrypt into a BaseRequst, is sent
 * by JSONStrAccessor, and the reply is run through appDecrypt and parsed back. On each start the
 * fragment also claims the daily gold gift at most once per calendar day and checks the account
 * status until one check succeeds, writing both results into the shared AppApplication.mUserInfo.
 */
package com.pridavio.rrhl.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pridavio.rrhl.AppApplication;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.activity.BrokersActivity;
import com.pridavio.rrhl.activity.InviteActivity;
import com.pridavio.rrhl.activity.LaunchActivity;
import com.pridavio.rrhl.activity.MenuActivity;
import com.pridavio.rrhl.data.CommandUser;
import com.pridavio.rrhl.data.UserInfo;
import com.pridavio.rrhl.http.HttpConstants;
import com.pridavio.rrhl.http.JSONStrAccessor;
import com.pridavio.rrhl.http.data.AdvisesMessageParam;
import com.pridavio.rrhl.http.data.BaseRequst;
import com.pridavio.rrhl.http.data.BaseResult;
import com.pridavio.rrhl.http.data.CommandUserResult;
import com.pridavio.rrhl.http.data.GetSysGiveResult;
import com.pridavio.rrhl.http.data.GetUserStatusResult;
import com.pridavio.rrhl.http.data.UserParam;
import com.pridavio.rrhl.http.data.UserResult;
import com.pridavio.rrhl.listview.PullToRefreshBase;
import com.pridavio.rrhl.listview.PullToRefreshListView;
import com.pridavio.rrhl.util.CommonUtils;
import com.pridavio.rrhl.util.DensityUtils;
import com.pridavio.rrhl.util.ImageLoader;
import com.pridavio.rrhl.util.ToastUtil;
import com.pridavio.rrhl.view.AvatarImageView;
import com.pridavio.rrhl.view.OnSingleClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeetFragment extends BaseFragment implements View.OnClickListener {
	private PullToRefreshListView mListView;
	HorizontalScrollView horizontalScrollView;
	private MenuActivity mMenuActivity;
	private ImageLoader mImageLoader;
	/**
	 * True while the recommend overlay is visible; onDestroyView reads it to hide the overlay
	 * before the view is torn down.
	 */
	private boolean isShow;
	private int y;
	/**
	 * Users of the main list in page order; MeetUserAdapter shows them after its header row, so
	 * list position p maps to index p - 1.
	 */
	private List<UserInfo> mMeetList = new ArrayList<UserInfo>();
	/**
	 * Featured users drawn in the header row; they are loaded only while this list is empty and
	 * never cleared here, so a pull-down does not refetch them.
	 */
	private List<UserInfo> mStarsList = new ArrayList<UserInfo>();
	private MeetUserAdapter mAdapter = new MeetUserAdapter();
	/**
	 * The one page load in flight, if any; a new pull stops it before starting another, so two
	 * pages never land at once.
	 */
	private GetDataTask mDataTask;
	/**
	 * Recommended users for the overlay grid; like mStarsList, it is fetched only while empty.
	 */
	private List<CommandUser> mCommandList = new ArrayList<CommandUser>();
	private FrameLayout mCommandLayout;
	/**
	 * Page number sent with the next list request. A pull-down resets it to 0 and each non-empty
	 * page adds one: the first load asks for page 0 and leaves 1, a pull-up then asks for page 1
	 * and leaves 2, and an empty page leaves it unchanged, so the same page is asked for again.
	 */
	private int mPageIndex = 0;
	/**
	 * Ids of recommended users currently checked in the overlay; showCommandView refills it with
	 * every id so all start checked, and advisesMSG sends whatever is left.
	 */
	private List<Integer> commendUsersId = new ArrayList<Integer>();
	private LinearLayout starsLayout;
	private int x = 0;
	private Context context;
	/**
	 * Set only after a successful status reply, so a failed check is retried on the next onStart,
	 * while a success is not repeated during this fragment instance.
	 */
	private boolean isLockedNoticed = false;

	@Override
	public void onAttach(Activity activity) {
		// The cast requires the host to be a MenuActivity; its toUserDetail, sendMsg and toast are
		// used throughout, and it is the Context for every request and toast.
		mMenuActivity = (MenuActivity) getActivity();
		context = activity;
		super.onAttach(activity);
	}

	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.meet_layout, container, false);
		mImageLoader = new ImageLoader(mMenuActivity);
		findViews(view);
		initViews();
		return view;
	}

	private void findViews(View view) {
		mListView = (PullToRefreshListView) view.findViewById(R.id.meet_user_list);
		mCommandLayout = (FrameLayout) view.findViewById(R.id.command_layout);
	}

	private void initViews() {
		mListView.getRefreshableView().setAdapter(mAdapter);
		// Both directions are enabled: pulling down reloads from page 0, and pulling up appends
		// the next page.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.getRefreshableView().setDivider(null);
		mListView.getRefreshableView().setDividerHeight(DensityUtils.dp2px(mMenuActivity, 10));
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mMenuActivity, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Reset before the task starts, because doInBackground reads mPageIndex to choose
				// the page.
				mPageIndex = 0;
				// Stopping cancels the old task, and AsyncTask does not run onPostExecute for a
				// cancelled task, so its stale page is never merged.
				if (mDataTask != null) {
					mDataTask.stop();
				}
				// true makes onPostExecute clear mMeetList and reopen the recommend overlay, but
				// only if the new page is non-empty.
				mDataTask = new GetDataTask(true);
				mDataTask.execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mMenuActivity, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				if (mDataTask != null) {
					mDataTask.stop();
				}
				// false keeps mMeetList and appends the page at the current mPageIndex.
				mDataTask = new GetDataTask(false);
				mDataTask.execute();
			}
		});
		mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getItemAtPosition(position);
				// The header row holds the stars list, not a single user
				if (!(item instanceof UserInfo)) {
					return;
				}
				UserInfo user = (UserInfo) item;
				mMenuActivity.toUserDetail(mMenuActivity, user.getId());
			}
		});
		// Called only after the adapter and refresh listener are in place.
		mListView.setRefreshing();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Today's date in the same yyyy-MM-dd form that getSysGiveGold stores, so a plain string
		// compare tells whether today's gift was already claimed; a null stored date never equals
		// it and so triggers a claim.
		String currDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		String givedDate = AppApplication.mUserInfo.getSysGiveDate();
		if (!currDate.equals(givedDate)) {
			getSysGiveGold();
		}
		// Runs on every start, but checkUserLockedStatus does nothing once a check has succeeded.
		checkUserLockedStatus();
	}

	private void showCommandView() {
		isShow = true;
		mCommandLayout.setVisibility(View.VISIBLE);
		// Cleared first because this runs on every successful pull-down and on every header tap;
		// otherwise the gallery would be stacked again.
		mCommandLayout.removeAllViews();
		// The selection is rebuilt from the current recommendations, so every recommended user
		// starts checked and earlier unchecks are dropped.
		commendUsersId.clear();
		for (int i = 0; i < mCommandList.size(); i++) {
			commendUsersId.add(mCommandList.get(i).getId());
		}
		// With attachToRoot true, inflate returns mCommandLayout itself, so the click listener
		// below covers the whole overlay: a tap outside the buttons and grid cells dismisses it.
		View view = getLayoutInflater().inflate(R.layout.command_gallery_item, mCommandLayout, true);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissCommandView();
			}
		});
		ImageView command_gallery_close = (ImageView) view.findViewById(R.id.command_gallery_close);
		Button da_zhao_hu = (Button) view.findViewById(R.id.da_zhao_hu);
		da_zhao_hu.setOnClickListener(this);
		command_gallery_close.setOnClickListener(this);
		GridView recommend_gallery_gridview = (GridView) view.findViewById(R.id.recommend_gallery_gridview);
		recommend_gallery_gridview.setAdapter(new GridViewAdapter());
	}

	/**
	 * Only hides the overlay; commendUsersId is kept, so advisesMSG can be started just before
	 * this and still read the selection.
	 */
	private void dismissCommandView() {
		isShow = false;
		mCommandLayout.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// advisesMSG starts its task before the overlay is hidden; the task reads commendUsersId,
		// which hiding does not clear.
		case R.id.da_zhao_hu:
			advisesMSG();
			dismissCommandView();
			break;
		case R.id.command_gallery_close:
			dismissCommandView();
			break;
		}
	}

	/**
	 * Binds mCommandList into the overlay grid; each cell's checkbox adds or removes that user's
	 * id in commendUsersId.
	 */
	private class GridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mCommandList.size();
		}

		@Override
		public Object getItem(int position) {
			return mCommandList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.head_check, null);
				holder = new ViewHolder();
				holder.recommend_dialog_avatar = (AvatarImageView) convertView.findViewById(R.id.recommend_dialog_avatar);
				holder.recommend_dialog_check = (CheckBox) convertView.findViewById(R.id.recommend_dialog_check);
				holder.recommend_dialog_age = (TextView) convertView.findViewById(R.id.recommend_dialog_age);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.recommend_dialog_avatar.setAvatarImage(mCommandList.get(position).getSex(), 6, mCommandList.get(position).getAvatar());
			holder.recommend_dialog_avatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// position is the one this cell was last bound with, because the listener is
					// replaced on every bind.
					mMenuActivity.toUserDetail(mMenuActivity, mCommandList.get(position).getId());
					dismissCommandView();
				}
			});
			// a reused cell shows whether its own member is chosen
			holder.recommend_dialog_check.setOnCheckedChangeListener(null);
			holder.recommend_dialog_check.setChecked(commendUsersId.contains(mCommandList.get(position).getId()));
			// Attached after setChecked so binding never fires it; only a user tap changes the
			// selection.
			holder.recommend_dialog_check.setOnCheckedChangeListener(new MyOnCheckedChangeListener(mCommandList.get(position).getId()));
			try {
				// getAge may throw on a bad birthday; the text is then blanked, so a reused cell
				// does not keep another user's age.
				holder.recommend_dialog_age.setText(CommonUtils.getAge(mCommandList.get(position).getBirthday()));
			} catch (Exception e) {
				e.printStackTrace();
				holder.recommend_dialog_age.setText("");
			}
			return convertView;
		}

		class ViewHolder {
			AvatarImageView recommend_dialog_avatar;
			CheckBox recommend_dialog_check;
			TextView recommend_dialog_age;
		}

		/**
		 * Keeps commendUsersId in step with one cell's checkbox for a fixed user id.
		 */
		class MyOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
			private int userid;

			public MyOnCheckedChangeListener(int userid) {
				this.userid = userid;
			}

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (!isChecked) {
					for (int i = 0; i < commendUsersId.size(); i++) {
						// The Integer from the list is unboxed to compare with the int, so ids
						// match by value; remove(i) then removes by index, and the method returns
						// at the first match.
						if (commendUsersId.get(i) == userid) {
							commendUsersId.remove(i);
							return;
						}
					}

				} else {
					commendUsersId.add(userid);
				}

			}

		}

	}

	/**
	 * Loads data for one pull: first the two side lists if they are still empty, then one page of
	 * the meet list; isPullDown decides whether that page replaces or extends mMeetList.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, UserResult> {
		private boolean isPullDown;

		public GetDataTask(boolean isPullDown) {
			this.isPullDown = isPullDown;
		}

		@Override
		protected UserResult doInBackground(Void... params) {
			JSONStrAccessor accessor = new JSONStrAccessor(mMenuActivity, 1);
			// Featured users are fetched only while the list is empty; a failure here is silent
			// and leaves it empty, so the next pull tries again.
			if (mStarsList.size() == 0) {
				UserParam param = new UserParam();
				param.setToken(AppApplication.mUserInfo.getToken());
				String dataStr = CommonUtils.appEncrypt(new Gson().toJson(param));
				BaseRequst request = new BaseRequst();
				request.setData(dataStr);
				String responseStr = accessor.execute(HttpConstants.MEET_STARS_URL, request);
				if (responseStr != null) {
					UserResult starsResult = new Gson().fromJson(CommonUtils.appDecrypt(responseStr), UserResult.class);
					if (starsResult != null && starsResult.getRcode() != null) {
						// Only rcode "000000" with non-empty data fills the list; any other reply
						// is ignored here with no toast.
						if ("000000".equals(starsResult.getRcode())) {
							if (starsResult.getData() != null && starsResult.getData().size() > 0) {
								mStarsList.addAll(starsResult.getData());
							}
						}
					}
				}
			}
			// Same once-only rule as the stars request, applied to the overlay's recommendations.
			if (mCommandList.size() == 0) {
				UserParam param = new UserParam();
				param.setToken(AppApplication.mUserInfo.getToken());
				String dataStr = CommonUtils.appEncrypt(new Gson().toJson(param));
				BaseRequst request = new BaseRequst();
				request.setData(dataStr);
				String responseStr = accessor.execute(HttpConstants.MEET_COMMAND_URL, request);
				if (responseStr != null) {
					CommandUserResult commandResult = new Gson().fromJson(CommonUtils.appDecrypt(responseStr), CommandUserResult.class);
					if (commandResult != null && commandResult.getRcode() != null) {
						if ("000000".equals(commandResult.getRcode())) {
							if (commandResult.getData() != null && commandResult.getData().size() > 0) {
								mCommandList.addAll(commandResult.getData());
							}
						}
					}
				}
			}
			UserParam param = new UserParam();
			// Read here on the background thread, after the pull handler has reset or kept it.
			param.setPage(mPageIndex);
			param.setToken(AppApplication.mUserInfo.getToken());
			String dataStr = CommonUtils.appEncrypt(new Gson().toJson(param));
			BaseRequst request = new BaseRequst();
			request.setData(dataStr);
			String responseStr = accessor.execute(HttpConstants.MEET_LIST_URL, request);
			// A null response gives a null result, which onPostExecute reports as a network error.
			return responseStr != null ? new Gson().fromJson(CommonUtils.appDecrypt(responseStr), UserResult.class) : null;
		}

		@Override
		protected void onPostExecute(UserResult result) {
			super.onPostExecute(result);
			// Ends the refresh animation first, whatever the outcome.
			mListView.onRefreshComplete();
			if (result != null && result.getRcode() != null) {
				if ("000000".equals(result.getRcode())) {
					// An empty page changes nothing: mMeetList is not cleared, mPageIndex stays
					// the same, and no toast is shown.
					if (result.getData() != null && result.getData().size() > 0) {
						if (isPullDown) {
							mMeetList.clear();
							// The overlay opens only on a pull-down that brought users, never
							// while paging.
							showCommandView();
						}
						mPageIndex++;
						mMeetList.addAll(result.getData());
						mAdapter.notifyDataSetChanged();
					}
				} else if (result.getRdesc() != null) {
					ToastUtil.show(mMenuActivity, result.getRdesc());
				}
			} else {
				ToastUtil.show(mMenuActivity, R.string.err_net);
			}
		}

		/**
		 * cancel(true) may interrupt the running request; clearing mDataTask is harmless because
		 * both callers assign the new task right after.
		 */
		private void stop() {
			cancel(true);
			mDataTask = null;
		}
	}

	/**
	 * Feeds the main list: position 0 is always the header built from mStarsList, and each later
	 * position p shows mMeetList.get(p - 1). With three users getCount is 4, and position 2 shows
	 * the second user.
	 */
	private class MeetUserAdapter extends BaseAdapter {
		private static final int VIEWTYPE_HEADER = 0;
		private static final int VIEWTYPE_MEET = 1;

		@Override
		public int getCount() {
			return mMeetList.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position == 0 ? mStarsList : mMeetList.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getItemViewType(int position) {
			// Two view types keep ListView from handing a header view to a user row or the
			// reverse, so the getTag casts below always match.
			return position == 0 ? VIEWTYPE_HEADER : VIEWTYPE_MEET;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			HeaderViewHolder headerHolder = null;
			MeetViewHolder meetHolder = null;
			int viewType = getItemViewType(position);
			LayoutInflater inflater = getLayoutInflater();
			if (convertView == null) {
				switch (viewType) {
				case VIEWTYPE_HEADER:
					headerHolder = new HeaderViewHolder();
					convertView = inflater.inflate(R.layout.meet_header_item, parent, false);
					headerHolder.starsLayout = (LinearLayout) convertView.findViewById(R.id.stars_layout);
					headerHolder.command = (LinearLayout) convertView.findViewById(R.id.command_layout);
					headerHolder.invite = (LinearLayout) convertView.findViewById(R.id.invite_layout);
					headerHolder.manager = (LinearLayout) convertView.findViewById(R.id.manager_layout);
					headerHolder.launch = (LinearLayout) convertView.findViewById(R.id.launch_layout);
					// Held in a fragment field; it is assigned only when a header view is first
					// inflated.
					horizontalScrollView = (HorizontalScrollView) convertView.findViewById(R.id.horizontalScrollView);
					convertView.setTag(headerHolder);
					break;
				case VIEWTYPE_MEET:
					meetHolder = new MeetViewHolder();
					convertView = inflater.inflate(R.layout.meet_item, parent, false);
					meetHolder.avatar = (AvatarImageView) convertView.findViewById(R.id.avatar);
					meetHolder.name = (TextView) convertView.findViewById(R.id.user_name);
					meetHolder.info = (TextView) convertView.findViewById(R.id.info);
					meetHolder.managerName = (TextView) convertView.findViewById(R.id.manager_name);
					meetHolder.comment = (TextView) convertView.findViewById(R.id.manager_comment);
					meetHolder.meet_item_icon_vip = (ImageView) convertView.findViewById(R.id.meet_item_icon_vip);
					meetHolder.meet_item_icon_manager = (ImageView) convertView.findViewById(R.id.meet_item_icon_manager);
					meetHolder.meet_item_icon_certification = (ImageView) convertView.findViewById(R.id.meet_item_icon_certification);
					convertView.setTag(meetHolder);
					break;
				}
			} else {
				switch (viewType) {
				case VIEWTYPE_HEADER:
					headerHolder = (HeaderViewHolder) convertView.getTag();
					break;
				case VIEWTYPE_MEET:
					meetHolder = (MeetViewHolder) convertView.getTag();
					break;
				}
			}
			switch (viewType) {
			case VIEWTYPE_HEADER:
				// OnSingleClickListener's doOnClick opens the same overlay that a successful
				// pull-down opens.
				headerHolder.command.setOnClickListener(new OnSingleClickListener() {

					@Override
					public void doOnClick(View v) {
						showCommandView();
					}
				});
				// The header's star rows are rebuilt from scratch on every bind, so the header
				// always matches mStarsList even when the view is recycled.
				headerHolder.starsLayout.removeAllViews();
				for (int i = 0; i < mStarsList.size(); i++) {
					final UserInfo user = mStarsList.get(i);
					View uerView = inflater.inflate(R.layout.meet_stars_item, parent, false);
					AvatarImageView avatar = (AvatarImageView) uerView.findViewById(R.id.avatar);
					TextView name = (TextView) uerView.findViewById(R.id.user_name);
					TextView info = (TextView) uerView.findViewById(R.id.info);
					TextView state = (TextView) uerView.findViewById(R.id.state);
					ImageView like = (ImageView) uerView.findViewById(R.id.like);
					ImageView change = (ImageView) uerView.findViewById(R.id.change);
					ImageView meet_icon_certification = (ImageView) uerView.findViewById(R.id.meet_icon_certification);
					ImageView meet_icon_vip = (ImageView) uerView.findViewById(R.id.meet_icon_vip);
					ImageView meet_icon_manager = (ImageView) uerView.findViewById(R.id.meet_icon_manager);
					change.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							// The change icon asks the host activity to message this featured
							// user, passing its id, nickname, avatar and sex.
							mMenuActivity.sendMsg(mMenuActivity, user.getId(), user.getNick_name(), user.getAvatar(), user.getSex());
						}
					});
					View divider = uerView.findViewById(R.id.divider_block);
					avatar.setAvatarImage(user.getSex(), 9, user.getAvatar());
					name.setText(user.getNick_name());
					// Each badge shows only when its flag is exactly 1; any other value hides it.
					if (user.getIsbroker() == 1) {
						meet_icon_manager.setVisibility(View.VISIBLE);
					} else {
						meet_icon_manager.setVisibility(View.GONE);
					}

					if (user.getIssecret() == 1) {
						meet_icon_certification.setVisibility(View.VISIBLE);
					} else {
						meet_icon_certification.setVisibility(View.GONE);
					}

					if (user.getIsvip() == 1) {
						meet_icon_vip.setVisibility(View.VISIBLE);
					} else {
						meet_icon_vip.setVisibility(View.GONE);
					}
					try {
						// Age and current city separated by a space; if getAge throws, the info
						// text stays as inflated.
						info.setText(CommonUtils.getAge(user.getBirthday()) + " " + user.getCity_curr());
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Only the last featured row hides its divider block; rows are freshly
					// inflated on every bind, so none needs to be made visible again.
					if (i == (mStarsList.size()-1)) {
						divider.setVisibility(View.GONE);
					}
					uerView.setOnClickListener(new OnSingleClickListener() {
						
						@Override
						public void doOnClick(View v) {
							mMenuActivity.toUserDetail(mMenuActivity, user.getId());
						}
					});
					headerHolder.starsLayout.addView(uerView);
				}
				headerHolder.invite.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(mMenuActivity, InviteActivity.class));
					}
				});
				headerHolder.manager.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(mMenuActivity, BrokersActivity.class));
					}
				});
				headerHolder.launch.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(mMenuActivity, LaunchActivity.class));
					}
				});
				break;
			case VIEWTYPE_MEET:
				// The cast holds because only position 0 returns the stars list, and position 0 is
				// always the header type.
				final UserInfo user = (UserInfo) getItem(position);
				meetHolder.avatar.setAvatarImage(user.getSex(), 6, user.getAvatar());
				meetHolder.name.setText(user.getNick_name());
				try {
					// Age, height, city, education and job code joined by "~"; a throw from getAge
					// blanks the whole line, so a reused row drops the previous user's text.
					meetHolder.info.setText(CommonUtils.getAge(user.getBirthday()) + "~" + user.getHeight() + "~" + user.getCity_curr() + "~" + user.getEducation() + "~" + user.getJob_code());
				} catch (Exception e) {
					e.printStackTrace();
					meetHolder.info.setText("");
				}
				// Badges are set both ways on every bind because this row may have shown a
				// different user before.
				if (user.getIsbroker() == 1) {
					meetHolder.meet_item_icon_manager.setVisibility(View.VISIBLE);
				} else {
					meetHolder.meet_item_icon_manager.setVisibility(View.GONE);
				}

				if (user.getIssecret() == 1) {
					meetHolder.meet_item_icon_certification.setVisibility(View.VISIBLE);
				} else {
					meetHolder.meet_item_icon_certification.setVisibility(View.GONE);
				}

				if (user.getIsvip() == 1) {
					meetHolder.meet_item_icon_vip.setVisibility(View.VISIBLE);
				} else {
					meetHolder.meet_item_icon_vip.setVisibility(View.GONE);
				}
				if (user.getBroker() != null) {
					UserInfo.Broker broker = user.getBroker();
					// The broker's nickname after "@" with a full-width colon, followed by the
					// broker's comment.
					meetHolder.managerName.setText("@" + broker.getNick_name() + "：");
					meetHolder.comment.setText(broker.getContent());
				} else {
					// A recycled row must not keep the previous user's broker comment
					meetHolder.managerName.setText("");
					meetHolder.comment.setText("");
				}
				break;
			}
			return convertView;
		}

		private class HeaderViewHolder {
			LinearLayout starsLayout;
			LinearLayout command;
			LinearLayout invite;
			LinearLayout manager;
			LinearLayout launch;
		}

		private class MeetViewHolder {
			AvatarImageView avatar;
			TextView name;
			TextView info;
			TextView managerName;
			TextView comment;
			ImageView meet_item_icon_vip;
			ImageView meet_item_icon_manager;
			ImageView meet_item_icon_certification;
		}

		/**
		 * 计算控件的高宽
		 */
		private void measureView(View view) {
			// Gives a view with no parent a size: match-parent width by wrap-content height params
			// are used when none are set, then the view is measured against the specs below.
			ViewGroup.LayoutParams p = view.getLayoutParams();
			if (p == null) {
				p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}

			// A parent spec of 0 is UNSPECIFIED, so a fixed width is measured exactly, while
			// MATCH_PARENT or WRAP_CONTENT leaves the width unconstrained.
			int width = ViewGroup.getChildMeasureSpec(0, 0, p.width);
			int height;
			int tempHeight = p.height;
			// Only a positive height is exact; MATCH_PARENT (-1) and WRAP_CONTENT (-2) are
			// negative and fall through to UNSPECIFIED, so the view reports its natural height.
			if (tempHeight > 0) {
				height = View.MeasureSpec.makeMeasureSpec(tempHeight, View.MeasureSpec.EXACTLY);
			} else {
				height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			}
			view.measure(width, height);
		}
	}

	/**
	 * Sends one greeting request for all ids still in commendUsersId, joined with commas: ids 12,
	 * 34 and 56 become "12,34,56", and an empty selection sends an empty string.
	 */
	private void advisesMSG() {
		new AsyncTask<Void, Void, BaseResult>() {

			@Override
			protected BaseResult doInBackground(Void... params) {
				JSONStrAccessor accessor = new JSONStrAccessor(mMenuActivity, 1);
				AdvisesMessageParam param = new AdvisesMessageParam();
				StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < commendUsersId.size(); i++) {
					buffer.append(commendUsersId.get(i));
					if (i < commendUsersId.size() - 1) {
						buffer.append(",");
					}
				}
				param.setToken(AppApplication.mUserInfo.getToken());
				param.setIdlist(buffer.toString());
				String dataStr = CommonUtils.appEncrypt(new Gson().toJson(param));
				BaseRequst request = new BaseRequst();
				request.setData(dataStr);
				String responseStr = accessor.execute(HttpConstants.MEET_ADVISES_MSG_URL, request);
				return responseStr != null ? new Gson().fromJson(CommonUtils.appDecrypt(responseStr), BaseResult.class) : null;
			}

			@Override
			protected void onPostExecute(BaseResult result) {
				if (result != null && result.getRcode() != null) {
					// Success shows the host's confirmation toast; other codes show rdesc when one
					// is present.
					if ("000000".equals(result.getRcode())) {
						mMenuActivity.toast("打招呼消息已发送");
					} else if (result.getRdesc() != null) {
						ToastUtil.show(mMenuActivity, result.getRdesc());
					}
				} else {
					ToastUtil.show(mMenuActivity, R.string.err_net);
				}
			}
		}.execute();
	}

	@Override
	public void onDestroyView() {
		// Hides the overlay before the view goes away, so isShow is false again if the view is
		// recreated.
		if (isShow) {
			dismissCommandView();
		}
		super.onDestroyView();
	}

	/**
	 * Claims the daily login gift. The date is saved only on success, so a failed or rejected
	 * claim is retried on the next onStart.
	 */
	private void getSysGiveGold() {
		new AsyncTask<Void, Void, GetSysGiveResult>() {

			@Override
			protected GetSysGiveResult doInBackground(Void... params) {
				JSONStrAccessor accessor = new JSONStrAccessor(mMenuActivity, 1);
				Map<String, String> param = new HashMap<String, String>();
				param.put("token", AppApplication.mUserInfo.getToken());
				String dataStr = CommonUtils.appEncrypt(new Gson().toJson(param));
				BaseRequst request = new BaseRequst();
				request.setData(dataStr);
				String responseStr = accessor.execute("http://203.0.113.10:42802/App/Wallet/sys_give", request);
				return responseStr != null ? new Gson().fromJson(CommonUtils.appDecrypt(responseStr), GetSysGiveResult.class) : null;
			}

			@Override
			protected void onPostExecute(GetSysGiveResult result) {
				if (result == null) {
					ToastUtil.show(mMenuActivity, R.string.err_net);
					return;
				}
				// On success, a positive give_num is announced in a toast; zero or less is silent,
				// but the date is still stored.
				if ("000000".equals(result.getRcode())) {
					int gold_num = result.getData().getGive_num();
					if (gold_num > 0) {
						ToastUtil.show(mMenuActivity, "每日登录赠送您" + gold_num + "个金币");
					}
					String currDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
					AppApplication.mUserInfo.setSysGiveDate(currDate);
					// The updated mUserInfo goes to AppApplication.encryptUserInfo, the same step
					// checkUserLockedStatus takes after changing the status.
					AppApplication.encryptUserInfo(AppApplication.mUserInfo);
				} else {
					ToastUtil.show(mMenuActivity, result.getRdesc());
				}
			}
		}.execute();
	}
	
	/**
	 * Fetches the account status at most until one check succeeds; isLockedNoticed is read on the
	 * main thread before the task starts and set in onPostExecute.
	 */
	private void checkUserLockedStatus() {
		if (!isLockedNoticed) {
			new AsyncTask<Void, Void, GetUserStatusResult>() {
	
				@Override
				protected GetUserStatusResult doInBackground(Void... params) {
					JSONStrAccessor accessor = new JSONStrAccessor(mMenuActivity, 1);
					Map<String, String> param = new HashMap<String, String>();
					param.put("token", AppApplication.mUserInfo.getToken());
					String dataStr = CommonUtils.appEncrypt(new Gson().toJson(param));
					BaseRequst request = new BaseRequst();
					request.setData(dataStr);
					String responseStr = accessor.execute(HttpConstants.URL_USER_STATUS, request);
					return responseStr != null ? new Gson().fromJson(CommonUtils.appDecrypt(responseStr), GetUserStatusResult.class) : null;
				}
				
				@Override
				protected void onPostExecute(GetUserStatusResult result) {
					if (result == null) {
						ToastUtil.show(mMenuActivity, R.string.err_net);
						return;
					}
					if ("000000".equals(result.getRcode())) {
						isLockedNoticed = true;
						int status = result.getData().getStatus();
						// Status 2 adds a toast; every status, including 2, is then written into
						// mUserInfo.
						if (status == 2) {
							ToastUtil.show(mMenuActivity, "您被投诉，已被平台关禁闭。" +
									"申诉或解禁请联系平台客服（TEL: 400-000-0000）");
						}
						AppApplication.mUserInfo.setStatus(status);
						AppApplication.encryptUserInfo(AppApplication.mUserInfo);
					} else {
						ToastUtil.show(mMenuActivity, result.getRdesc());
					}
				}
			}.execute();
		}
	}
}
