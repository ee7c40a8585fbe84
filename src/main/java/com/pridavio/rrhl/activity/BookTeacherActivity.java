/*
 * Lets the user book a consultation with the teacher whose id arrives as the "t_id" extra, 0 if
 * absent. onCreate wires the views, then MyGetDataAsny fetches that teacher's price options and
 * builds the adapter only when the list is non-empty. The title-bar submit button checks name and
 * phone, then builds a YuYueRequest, either from the selected price option or, when no adapter
 * exists, from the teacher id alone. MyYuYueAsyncTask posts that request, and the screen finishes
 * after every response, reporting the result as a toast.
 */
package com.pridavio.rrhl.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.pridavio.rrhl.AppApplication;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.adapter.YuYueMoneyAdapter;
import com.pridavio.rrhl.data.AppointmentParam;
import com.pridavio.rrhl.http.HttpConstants;
import com.pridavio.rrhl.http.JSONStrAccessor;
import com.pridavio.rrhl.http.data.BaseRequst;
import com.pridavio.rrhl.http.data.BaseResult;
import com.pridavio.rrhl.http.data.YuYueMoneyInfo;
import com.pridavio.rrhl.http.data.YuYueMoneyResult;
import com.pridavio.rrhl.http.data.YuYueRequest;
import com.pridavio.rrhl.util.CommonUtils;
import com.pridavio.rrhl.view.OnSingleClickListener;
import com.pridavio.rrhl.view.TitleBar;

import java.util.List;

public class BookTeacherActivity extends BaseActivity {

	private TitleBar mTitleBar;// 标题栏
	private ListView lv_bookmoney;// 金额列表
	private YuYueMoneyAdapter adapter;
	private EditText edt_u_name;// 预约人姓名
	private EditText edt_u_tel;// 联系电话
	private int t_id;

	private List<YuYueMoneyInfo> mResult;

	private YuYueMoneyInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ADJUST_RESIZE shrinks the window when the keyboard opens, so the name and phone fields
		// stay reachable above it.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.bookteacher_activity);
		t_id = getIntent().getIntExtra("t_id", 0);
		initView();

		// initView must run first, because the fetch's onPostExecute writes to lv_bookmoney, which
		// is assigned only there.
		getdata();
	}

	/**
	 * 初始化数据
	 */
	private void getdata() {
		// The id is turned into a string because the task is typed on String and passes params[0]
		// straight to setTeacher_id.
		new MyGetDataAsny().execute(t_id + "");
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		mTitleBar = (TitleBar) findViewById(R.id.bookteacher_title);
		mTitleBar.setTitleText("预约咨询");
		mTitleBar.setLeftBack(this);
		lv_bookmoney = (ListView) findViewById(R.id.lv_bookteacher);
		edt_u_name = (EditText) findViewById(R.id.u_name);
		edt_u_tel = (EditText) findViewById(R.id.u_tell);
		mTitleBar.setRightButton("提交",new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// 获取名字和电话
				YuYueRequest yueRequest = null;
				String u_name = edt_u_name.getText().toString();
				String u_tel = edt_u_tel.getText().toString();
				// 如果名字和电话有任何一个为空，则提醒用户
				if(TextUtils.isEmpty(u_name)){
					toast("用户名不合法");
				}else if(TextUtils.isEmpty(u_tel)){
					toast("联系电话不能为空");
				}else{
					// adapter exists only when the price list loaded with at least one item; if
					// the fetch failed or returned none, the request uses the teacher-only
					// constructor with no order number.
					if (adapter!=null) {
						mResult = adapter.getMoneyResult();
						if (mResult!=null&&mResult.size()>0) {		
							// The loop does not stop at the first match, so the last selected item
							// wins: with items A, B, C where B and C are selected, the request is
							// built from C.
							for (int i = 0; i < mResult.size(); i++) {
								if (mResult.get(i).isIsselect()) {
									info = mResult.get(i);
									yueRequest = new YuYueRequest(info.getTeacher_id(), info.getOrder_no(), u_name, u_tel,AppApplication.mUserInfo.getToken());
								}
							}
						}
					}else{
						yueRequest = new YuYueRequest(t_id, u_name, u_tel,AppApplication.mUserInfo.getToken());
					}
					// Null here only when an adapter existed but no item was selected.
					if (yueRequest == null) {
						toast("请选择咨询项目");
					} else {
						new MyYuYueAsyncTask().execute(yueRequest);
					}
				}			
			}
		}, R.color.black);
	}

	/*************************************   网络数据异步操作 *************************************/
	// 获取预约咨询的金额数据
	class MyGetDataAsny extends AsyncTask<String, Void, YuYueMoneyResult> {

		@Override
		protected YuYueMoneyResult doInBackground(String... params) {
			JSONStrAccessor jsonStrAccessor = new JSONStrAccessor(
					BookTeacherActivity.this, 1);
			AppointmentParam appointmentParam = new AppointmentParam();
			appointmentParam.setTeacher_id(params[0]);
			Gson gson = new Gson();
			String strData = CommonUtils.appEncrypt(gson
					.toJson(appointmentParam));
			BaseRequst request = new BaseRequst();
			request.setData(strData);
			// The encrypted round trip matches the submit task: Gson JSON, appEncrypt into
			// BaseRequst.data, then appDecrypt and Gson on the reply.
			String responseStr = jsonStrAccessor.execute(HttpConstants.PRICING_LIST_URL, request);
			if (responseStr != null) {
				responseStr = CommonUtils.appDecrypt(responseStr);
				return new Gson().fromJson(responseStr,
						YuYueMoneyResult.class);
			}
			return null;
		}

		@Override
		protected void onPostExecute(YuYueMoneyResult result) {
			super.onPostExecute(result);
			// A missing response hides the list without any message.
			if (result == null) {
				lv_bookmoney.setVisibility(View.GONE);
				return;
			}
			if (result.getData() == null || result.getData().size() <= 0) {
				lv_bookmoney.setVisibility(View.GONE);
			} else {
				lv_bookmoney.setVisibility(View.VISIBLE);
				adapter = new YuYueMoneyAdapter(BookTeacherActivity.this,
						result.getData());
				lv_bookmoney.setAdapter(adapter);

			}
			// Kept for reference, but the submit handler re-reads the list from the adapter, so
			// selection state always comes from the adapter.
			mResult = result.getData();
		}
	}

	// 提交预约
	class MyYuYueAsyncTask extends
			AsyncTask<YuYueRequest, Void, BaseResult> {

		@Override
		protected BaseResult doInBackground(YuYueRequest... params) {
			JSONStrAccessor jsonStrAccessor = new JSONStrAccessor(
					BookTeacherActivity.this, 1);
			Gson gson = new Gson();
			String strData = CommonUtils.appEncrypt(gson
					.toJson(params[0]));
			BaseRequst request = new BaseRequst();
			request.setData(strData);
			String responseStr = jsonStrAccessor.execute(HttpConstants.SIGN_UP_TEACHER, request);
			if (responseStr != null) {
				responseStr = CommonUtils.appDecrypt(responseStr);
				return new Gson().fromJson(responseStr, BaseResult.class);
			}
			return null;
		}

		@Override
		protected void onPostExecute(BaseResult result) {
			super.onPostExecute(result);
			// 如果有网络请求异常
			if (result == null || result.getRcode() == null) {
				toast(getString(R.string.err_net));
			} else if (result.getRcode().equals("000000")) {
				// Only rcode "000000" gets the fixed confirmation text; any other code shows the
				// server's rdesc.
				toast("您的预约已发送成功");
			}else {
				toast(result.getRdesc());
			}
			// Runs on every branch, so the screen closes even after a network error and the
			// entered name and phone are discarded.
			finish();
		}
	}

}
