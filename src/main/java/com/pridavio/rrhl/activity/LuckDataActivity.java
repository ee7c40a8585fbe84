/*
 * Shows a fortune report in a WebView and lets the user open a teacher's detail page. onCreate
 * binds the views and starts one GetDataTask. The task's background step sends two encrypted
 * requests in sequence through one JSONStrAccessor. The first stores a Teacher in mTeacher, and
 * the second fetches the report, whose HTML the UI-thread callback loads. The teacher button reads
 * mTeacher, so it does nothing until the first request has succeeded, and onDestroy cancels the
 * task and closes its progress dialog.
 */
package com.pridavio.rrhl.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pridavio.rrhl.AppApplication;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.data.Teacher;
import com.pridavio.rrhl.http.HttpConstants;
import com.pridavio.rrhl.http.JSONStrAccessor;
import com.pridavio.rrhl.http.data.BaseParam;
import com.pridavio.rrhl.http.data.BaseRequst;
import com.pridavio.rrhl.http.data.DetailXiongResult;
import com.pridavio.rrhl.http.data.LuckyParam;
import com.pridavio.rrhl.http.data.LuckyResult;
import com.pridavio.rrhl.util.CommonUtils;
import com.pridavio.rrhl.util.ToastUtil;
import com.pridavio.rrhl.view.OnSingleClickListener;
import com.pridavio.rrhl.view.TitleBar;

/**
 * 
 * 幸运报告
 *
 */
public class LuckDataActivity extends BaseActivity {

	private TitleBar mTitleBar;

	private WebView mWebView;
	private TextView mTeacherBtn;

	private Teacher mTeacher;
	/**
	 * Kept so onDestroy can cancel the task and reach its dialog.
	 */
	private GetDataTask mDataTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lucky_layout);

		findViews();
		initViews();
		mDataTask = new GetDataTask();
		mDataTask.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// a task still running would answer into this screen's dead views and dialog
		mDataTask.cancel(true);
		mDataTask.mProgressDialog.dismiss();
	}

	private void findViews() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mWebView = (WebView) findViewById(R.id.webview);
		mTeacherBtn = (TextView) findViewById(R.id.teacher_btn);
	}

	private void initViews() {
		mTitleBar.setTitleText("五行运程");
		mTitleBar.setLeftBack(this);

		// Images referenced over the network are not fetched when the report HTML is rendered.
		mWebView.getSettings().setBlockNetworkImage(true);
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");

		mTeacherBtn.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// teacher data may be missing if its request failed
				if (null == mTeacher)
					return;
				toWebDetail(3, mTeacher.getId(), mTeacher.getDetail(), 0);
			}
		});
	}

	/**
	 * Packs the target page into extras for WebActivity. The teacher button passes type 3 and
	 * price 0, and the current mTeacher also travels as JSON under "data".
	 */
	private void toWebDetail(int type, int id, String url, int price) {
		Intent intent = new Intent(LuckDataActivity.this, WebActivity.class);

		intent.putExtra("web_type", type);
		intent.putExtra("web_id", id);
		intent.putExtra("web_url", url);
		intent.putExtra("web_price", price);
		intent.putExtra("data", new Gson().toJson(mTeacher));

		startActivity(intent);
	}

	private class GetDataTask extends AsyncTask<Void, Void, LuckyResult> {

		/**
		 * Created in onPreExecute and dismissed both in onPostExecute and directly by the
		 * activity's onDestroy.
		 */
		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgressDialog = new ProgressDialog(LuckDataActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage("处理中...");
			mProgressDialog.show();

		}

		@Override
		protected LuckyResult doInBackground(Void... params) {

			// One accessor serves both requests below.
			JSONStrAccessor accessor = new JSONStrAccessor(
					LuckDataActivity.this, 1);

			BaseParam baseParam = new BaseParam();

			// Every request body is a Gson-serialized parameter object passed through appEncrypt
			// and carried as the data field of a BaseRequst. Responses go through appDecrypt
			// before parsing.
			String baseDataStr = CommonUtils.appEncrypt(new Gson()
					.toJson(baseParam));

			BaseRequst baseRequest = new BaseRequst();

			baseRequest.setData(baseDataStr);

			String baseResponseStr = accessor.execute(
					HttpConstants.PARTY_DETAIL_XIONG_URL,
					baseRequest);

			// A missing or rejected teacher response leaves mTeacher unchanged and does not stop
			// the report request that follows.
			if (null != baseResponseStr) {
				DetailXiongResult detailResult = new Gson().fromJson(
						CommonUtils.appDecrypt(baseResponseStr),
						DetailXiongResult.class);
				// Only an rcode of "000000" stores the teacher.
				if (null != detailResult && null != detailResult.getRcode()
						&& "000000".equals(detailResult.getRcode())) {
					mTeacher = detailResult.getData();
				}
			}

			LuckyParam param = new LuckyParam();
			// Reads the token from the application-wide user info, which must already be set when
			// this runs.
			param.setToken(AppApplication.mUserInfo.getToken());

			String dataStr = CommonUtils
					.appEncrypt(new Gson().toJson(param));

			BaseRequst request = new BaseRequst();
			request.setData(dataStr);

			String responseStr = accessor.execute(
					HttpConstants.SYS_HORO_URL, request);
			if (null != responseStr) {

				return new Gson().fromJson(
						CommonUtils.appDecrypt(responseStr), LuckyResult.class);
			}

			// Null tells onPostExecute that no response came back.
			return null;
		}

		@Override
		protected void onPostExecute(LuckyResult result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();

			// There are three outcomes. An rcode of "000000" loads the returned data as an HTML
			// page; any other code shows rdesc when present; a null result or missing rcode shows
			// the network error message.
			if (null != result && null != result.getRcode()) {
				if ("000000".equals(result.getRcode())) {
					mWebView.loadDataWithBaseURL(null, result.getData(),
							"text/html", "utf-8", null);
				} else {
					if (null != result.getRdesc())
						ToastUtil.show(LuckDataActivity.this,
								result.getRdesc());
				}
			} else {
				ToastUtil.show(LuckDataActivity.this, R.string.err_net);
			}

		}
	}
}
