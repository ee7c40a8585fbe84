/*
 * Lists restaurants for the category ("CX") or region ("SQ") passed in by the caller, loading
 * pages from the server through an encrypted JSON request in a RestaurantTask and showing them in
 * a pull-to-refresh list. Each task's results are appended to RestaurantList, which
 * RestaurantAdapter reads directly. mDataTask tracks the current task, and a new pull cancels the
 * previous one first. Tapping a row opens RestaurantDetailActivity with the chosen Restaurant, and
 * a RESULT_OK reply is handed back to the caller before this screen finishes.
 */
package com.pridavio.rrhl.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pridavio.rrhl.AppApplication;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.http.JSONStrAccessor;
import com.pridavio.rrhl.http.data.BaseRequst;
import com.pridavio.rrhl.http.data.RestaurantParam;
import com.pridavio.rrhl.http.data.RestaurantResult;
import com.pridavio.rrhl.http.data.RestaurantResult.Restaurant;
import com.pridavio.rrhl.listview.PullToRefreshBase;
import com.pridavio.rrhl.listview.PullToRefreshBase.Mode;
import com.pridavio.rrhl.listview.PullToRefreshBase.OnRefreshListener2;
import com.pridavio.rrhl.listview.PullToRefreshListView;
import com.pridavio.rrhl.util.CommonUtils;
import com.pridavio.rrhl.util.ImageLoader;
import com.pridavio.rrhl.util.ImageLoader.OnLoadListener;
import com.pridavio.rrhl.util.ToastUtil;
import com.pridavio.rrhl.view.TitleBar;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ChooseRestaurant extends BaseActivity {

	/**
	 * Set in onCreate and cleared in onDestroy only while it still refers to this object.
	 */
	public static ChooseRestaurant instance;

	private Context mContext;
	private TitleBar mTitleBar;

	private PullToRefreshListView mListView;

	/**
	 * Written only in onPostExecute and read by the adapter, both on the main thread; entries are
	 * only appended, never removed.
	 */
	private List<Restaurant> RestaurantList = new ArrayList<Restaurant>();
	private RestaurantAdapter mAdapter = new RestaurantAdapter();

	private ImageLoader mImageLoader;
	/**
	 * When opened from ChooseMerchant only one of Cx and Sq is put in the Intent, so the other is
	 * null when the request is built.
	 */
	private String Cx;
	private String Sq;

	/**
	 * Page number sent with each request; the pull-up path increments it before creating its task,
	 * so the task reads the new value, while the pull-down path leaves it as is.
	 */
	private int page = 0;
	private RestaurantTask mDataTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.choose_restaurant);
		instance = this;
		mContext = this;

		Intent intent = getIntent();
		Sq = intent.getStringExtra("SQ");
		Cx = intent.getStringExtra("CX");

		mImageLoader = new ImageLoader(mContext);
		findView();
		initViews();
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
		mTitleBar.setTitleText("选择餐厅");
		mTitleBar.setLeftBack(this);
		mListView = (PullToRefreshListView) findViewById(R.id.message_list);
	}

	private void initViews() {
		mListView.getRefreshableView().setAdapter(mAdapter);
		mListView.setMode(Mode.PULL_FROM_END);
		mListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(mContext,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Cancelling the running task first means only the newest task can append
						// results, because a cancelled AsyncTask does not call onPostExecute.
						if (mDataTask != null) {
							mDataTask.stop();
						}
						mDataTask = new RestaurantTask(true);
						mDataTask.execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(mContext,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						if (mDataTask != null) {
							mDataTask.stop();
						}
						// Incremented before the task starts, e.g. from 2 to 3, so this pull asks
						// for the next page rather than the one just shown.
						page++;
						mDataTask = new RestaurantTask(false);
						mDataTask.execute();
					}

				});

		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext,
						RestaurantDetailActivity.class);
				// 传递对象
				Bundle bundle = new Bundle();
				// The click position is one ahead of the RestaurantList index, hence the - 1.
				// Restaurant implements Serializable, so it goes into the bundle as it is.
				bundle.putSerializable("RESTAURANT",
						RestaurantList.get(position - 1));
				intent.putExtras(bundle);

				// Request code 1 is what onActivityResult checks before forwarding the detail
				// screen's reply.
				startActivityForResult(intent, 1);
			}
		});
		// Loading starts only from the refresh listener, so this call is what puts the list into
		// its refreshing state when the screen opens.
		mListView.setRefreshing();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			String address = data.getStringExtra("ADDRESS");
			// Only the empty string is rejected; a null "ADDRESS" still passes and the reply
			// Intent is forwarded whole.
			if (!"".equals(address)) {
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		}
	}

	/***
	 * 获取餐厅列表
	 * */
	class RestaurantTask extends AsyncTask<RestaurantParam, Void, RestaurantResult> {

		private boolean isPullDown;

		public RestaurantTask(boolean isPullDown) {
			this.isPullDown = isPullDown;
		}

		@Override
		protected RestaurantResult doInBackground(RestaurantParam... params) {
			RestaurantParam param = new RestaurantParam();
			// The city is the literal set here, not the user's current city that ChooseMerchant
			// sends.
			param.setCity("杭州市");
			param.setCategory(Cx);
			param.setRegion(Sq);
			param.setPage(page);
			// Coordinates are sent only when both are known; otherwise the request carries
			// neither.
			if (AppApplication.latitude != null
					&& AppApplication.longitude != null) {
				param.setLat(AppApplication.latitude);
				param.setLon(AppApplication.longitude);
			}
			param.setToken(AppApplication.mUserInfo.getToken());
			String str = new Gson().toJson(param);
			String dataStr = CommonUtils.appEncrypt(str);
			BaseRequst request = new BaseRequst();
			request.setData(dataStr);
			String responseStr = new JSONStrAccessor(mContext, 1).execute(
					"http://203.0.113.1:42802/App/Dianping/business_list",
					request);

			RestaurantResult result = null;
			if (responseStr != null) {
				String decryptStr = CommonUtils.appDecrypt(responseStr);
				result = new Gson().fromJson(decryptStr,
						RestaurantResult.class);
			}
			return result;
		}

		@Override
		protected void onPostExecute(RestaurantResult result) {
			super.onPostExecute(result);
			// Called before the result is examined, so the refresh indicator stops on success,
			// server error and network failure alike.
			mListView.onRefreshComplete();
			if (result != null && result.getRcode() != null) {
				if ("000000".equals(result.getRcode())) {
					if (result.getData() != null) {
						// New businesses are added after the existing ones, e.g. a page of 10
						// after 20 rows makes 30, and notifyDataSetChanged redraws the list.
						RestaurantList.addAll(result.getData().getBusinesses());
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

		/**
		 * Cancels the task, interrupting it if it is running, and clears mDataTask; callers assign
		 * the replacement right after.
		 */
		private void stop() {
			cancel(true);
			mDataTask = null;
		}

	}

	/*** 数据适配器 */
	class RestaurantAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return RestaurantList.size();
		}

		@Override
		public Object getItem(int position) {
			return RestaurantList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled: a fresh view gets a ViewHolder stored in its tag, and a reused view
		 * takes its holder back from the tag instead of looking the children up again.
		 */
		@Override
		public View getView(int position, View converView, ViewGroup parent) {
			ViewHolder holder = null;
			if (converView == null) {
				holder = new ViewHolder();
				converView = getLayoutInflater().inflate(
						R.layout.diningroom_item, null, false);
				holder.head = (ImageView) converView.findViewById(R.id.dg_head);
				holder.name = (TextView) converView.findViewById(R.id.dg_name);
				holder.rating = (ImageView) converView
						.findViewById(R.id.rating_img);
				holder.money = (TextView) converView.findViewById(R.id.dg_money);
				holder.distanc = (TextView) converView
						.findViewById(R.id.dg_addressandmsg);
				holder.distanc1 = (TextView) converView
						.findViewById(R.id.dgitem_distance);
				converView.setTag(holder);
			} else {
				holder = (ViewHolder) converView.getTag();
			}
			Restaurant data = RestaurantList.get(position);
			holder.name.setText(data.getName());
			String avg_price =data.getAvg_price();
			// The average price is shown between a currency sign and a per-person suffix, e.g.
			// "80" becomes "￥ 80/人".
			holder.money.setText("￥ "+avg_price+"/人");
			holder.distanc.setText(data.getCategory());
			holder.distanc1.setText(data.getDistance());
			// The rating image is hidden when there is no URL; setting GONE is needed because a
			// recycled row may still be visible from an earlier item that had a rating.
			if (data.getRating_img_url() != null) {
				holder.rating.setVisibility(View.VISIBLE);
				mImageLoader.loadOtherImage(data.getRating_img_url(),
						holder.rating, new OnLoadListener() {

							@Override
							public void onLoad(Bitmap bitmap, View targetView) {
								if (bitmap != null) {
									((ImageView) targetView)
											.setImageBitmap(bitmap);
								}
							}
						});
			} else {
				holder.rating.setVisibility(View.GONE);
			}
			// Picasso loads the restaurant photo from its URL into the head image view.
			Picasso.with(ChooseRestaurant.this)
					.load(data.getS_photo_url())// 网络地址
					.into(holder.head);// 将图片显示到该控件
			data.getS_photo_url();
			return converView;
		}

		class ViewHolder {
			ImageView head;
			TextView name;
			ImageView distanceicon;
			TextView distanc;
			ImageView rating;
			TextView money;
			TextView distanc1;
			TextView type;

		}
	}

}
