/*
 * Base activity that the app's screens extend, supplying shared navigation handlers and one
 * network action. Every instance is handed to AppApplication.addCurrentActivity in onCreate, so
 * subclasses must call super.onCreate. Most public methods take a single View, the shape an XML
 * android:onClick handler has, and open another screen. Some of them open it for a result under
 * distinct request codes (0 user field, 1 clause field, 2 label choice, 3 value field) so
 * returning results can be told apart. applyStar runs ApplyStarTask, which shows a progress
 * dialog, posts the encrypted token off the UI thread, then dismisses the dialog and reports the
 * outcome as a toast.
 */
package com.pridavio.rrhl.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pridavio.rrhl.AppApplication;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.common.Constants;
import com.pridavio.rrhl.data.ApplyStarParam;
import com.pridavio.rrhl.http.HttpConstants;
import com.pridavio.rrhl.http.JSONStrAccessor;
import com.pridavio.rrhl.http.data.BaseRequst;
import com.pridavio.rrhl.http.data.BaseResult;
import com.pridavio.rrhl.util.CommonUtils;
import com.pridavio.rrhl.util.ToastUtil;

/**
 * Activity的公共父类
 * 
 */
public class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs on every create, including re-creation after a configuration change, so the same
		// screen is passed in again as a new instance.
		AppApplication.addCurrentActivity(this);
	}

	/********************************* 通用跳转方法 *****************************************/

	// 到用户信息
	public void toUserDetail(Context mContext, int userId) {
		// Uses the passed context for both the intent and startActivity, not this, so the caller
		// decides which context launches the screen; the id travels under Constants.INTENT_USERID.
		Intent intent = new Intent(mContext, UserDetailActivity1.class);
		intent.putExtra(Constants.INTENT_USERID, userId);
		mContext.startActivity(intent);
	}

	// 到我的信息界面
	public void toModifyPersonalInfo(View view) {
		Intent intent = new Intent(this, ModifyPersonalInfoActivity.class);
		startActivity(intent);
	}

	// 修改我的信息字段
	public void toModifyPersonalField(View view) {
		// The clicked view supplies the column name through its tag, which must be non-null or
		// toString throws. It is also the container searched for TextViews tagged "fieldname" and
		// "fieldvalue"; findViewWithTag returns null when a tag is missing, and getText would then
		// throw. The value and clause variants below build the same extras and differ only in
		// table name and request code.
		Intent intent = new Intent(this, ModifyActivity.class);
		intent.putExtra(Constants.INTENT_TABLE_NAME, "user");
		intent.putExtra(Constants.INTENT_TABLE_FIELD, view.getTag().toString());
		TextView tv = ((TextView) view.findViewWithTag("fieldname"));
		String fieldName = tv.getText().toString();
		intent.putExtra(Constants.INTENT_FIELD_NAME, fieldName);
		tv = ((TextView) view.findViewWithTag("fieldvalue"));
		String fieldValue = tv.getText().toString();
		intent.putExtra(Constants.INTENT_FIELD_VALUE, fieldValue);
		startActivityForResult(intent, 0);
	}
	
	// 修改value表字段
	public void toModifyValueField(View view) {
		Intent intent = new Intent(this, ModifyActivity.class);
		intent.putExtra(Constants.INTENT_TABLE_NAME, "value");
		intent.putExtra(Constants.INTENT_TABLE_FIELD, view.getTag().toString());
		TextView tv = ((TextView) view.findViewWithTag("fieldname"));
		String fieldName = tv.getText().toString();
		intent.putExtra(Constants.INTENT_FIELD_NAME, fieldName);
		tv = ((TextView) view.findViewWithTag("fieldvalue"));
		String fieldValue = tv.getText().toString();
		intent.putExtra(Constants.INTENT_FIELD_VALUE, fieldValue);
		startActivityForResult(intent, 3);
	}

	// 打开修改条款界面
	public void toModifyClause(View view) {
		Intent intent = new Intent(this, ModifyClauseActivity.class);
		startActivity(intent);
	}

	// 修改clause表字段
	public void toModifyClauseField(View view) {
		Intent intent = new Intent(this, ModifyActivity.class);
		intent.putExtra(Constants.INTENT_TABLE_NAME, "clause");
		intent.putExtra(Constants.INTENT_TABLE_FIELD, view.getTag().toString());
		TextView tv = ((TextView) view.findViewWithTag("fieldname"));
		String fieldName = tv.getText().toString();
		intent.putExtra(Constants.INTENT_FIELD_NAME, fieldName);
		tv = ((TextView) view.findViewWithTag("fieldvalue"));
		String fieldValue = tv.getText().toString();
		intent.putExtra(Constants.INTENT_FIELD_VALUE, fieldValue);
		startActivityForResult(intent, 1);
	}

	// 选择标签
	public void toChooseLabe(View view) {
		Intent intent = new Intent(this, ChooseLabelActivity.class);
		startActivityForResult(intent, 2);
	}

	// 到我的钱包
	public void toWallet(View view) {
		Intent intent = new Intent(this, MyWalletActivity.class);
		startActivity(intent);
	}

	// 到我的经纪人
	public void toMyBroker(View view) {
		Intent intent = new Intent(this, MyBrokerActivity.class);
		startActivity(intent);
	}

	/**
	 * 申请成为红娘
	 * @param view
	 */
	public void toApplyBroker(View view) {
		Intent intent = new Intent(this, ApplyBrokerActivity.class);
		startActivity(intent);
	}

	// 到设置界面
	public void toSettings(View view) {
		Intent intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);
	}

	// 到消息界面
	public void toInteraction(View view) {
		Intent intent = new Intent(this, InteractionActivity.class);
		startActivity(intent);
	}

	/**
	 * 申请成为明日之星
	 * @param view
	 */
	public void applyStar(View view) {
		// A new task is built on each click because an AsyncTask instance can be executed only
		// once.
		new ApplyStarTask(this).execute();
	}

	private class ApplyStarTask extends AsyncTask<Void, Void, BaseResult> {
		private Context mContext;
		private ProgressDialog mProgressDialog;

		public ApplyStarTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created in onPreExecute, on the UI thread, because doInBackground must not touch
			// views; the dialog needs the activity context that applyStar passes as this.
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage("处理中...");
			mProgressDialog.show();
		}

		@Override
		protected BaseResult doInBackground(Void... params) {
			JSONStrAccessor jsonStrAccessor = new JSONStrAccessor(mContext, 1);
			ApplyStarParam applyStarParam = new ApplyStarParam();
			// Requires AppApplication.mUserInfo to be set; the token is the only field filled in
			// the parameter object.
			applyStarParam.setToken(AppApplication.mUserInfo.getToken());
			Gson gson = new Gson();
			// The JSON is encrypted with CommonUtils.appEncrypt and sent as the data field of a
			// BaseRequst; the reply is decrypted the same way before Gson parses it.
			String strData = CommonUtils.appEncrypt(gson.toJson(applyStarParam));
			BaseRequst request = new BaseRequst();
			request.setData(strData);
			String responseStr = jsonStrAccessor.execute(HttpConstants.USER_STAR_APPLY_URL, request);
			// A null reply from JSONStrAccessor becomes a null result, which onPostExecute reports
			// as a network error.
			if (responseStr != null) {
				responseStr = CommonUtils.appDecrypt(responseStr);
				return new Gson().fromJson(responseStr, BaseResult.class);
			}
			return null;
		}

		@Override
		protected void onPostExecute(BaseResult result) {
			super.onPostExecute(result);
			// Dismissed before any branch, so the dialog closes whatever the outcome.
			mProgressDialog.dismiss();
			if (result == null || result.getRcode() == null) {
				ToastUtil.show(mContext, R.string.err_net);
				return;
			}
			// Every non-null rcode is handled alike: the server's rdesc is shown if present,
			// otherwise nothing is shown.
			if (result.getRdesc() != null) {
				ToastUtil.show(mContext, result.getRdesc());
			}
		}

	}

	private class HandleHeartTask extends
			AsyncTask<Integer, Void, BaseResult> {
		@Override
		protected BaseResult doInBackground(Integer... paramss) {
			return null;
		}
		
	}
	
	private class ExchangeInfoTask extends
	AsyncTask<Integer, Void, BaseResult> {
		@Override
		protected BaseResult doInBackground(Integer... paramss) {
			return null;
		}
		
	}
	
	/**
	 * 心动信号
	 */
	public void handleHeart() {
		
	}
	
	/**
	 * 交换信息
	 * @param userid
	 * @param optype
	 */
	public void exchangeInfo(int userid, int optype) {
		
	}
	
	/**
	 * Builds the intent from the given context but launches it from this activity; the extras use
	 * the plain keys "avatar", "name", "gender" and "userid".
	 */
	public void sendMsg(Context mContext, int userid, String nickName,
			String headPath, String gender) {
		Intent intent = new Intent(mContext, MessageDetailActivity.class);
		intent.putExtra("avatar", headPath);
		intent.putExtra("name", nickName);
		intent.putExtra("gender", gender);
		intent.putExtra("userid", userid);
		startActivity(intent);
	}
	
	// aboutour
	public void aboutour(View view) {
		// Both aboutour and qa open AboutOurActivity; the "index" extra, 0 here and 1 in qa, is
		// the only difference between the two launches.
		Intent intent = new Intent(this, AboutOurActivity.class);
		intent.putExtra("index", 0);
		startActivity(intent);
	}
	
	// Q&A
	public void qa(View view) {
		Intent intent = new Intent(this, AboutOurActivity.class);
		intent.putExtra("index", 1);
		startActivity(intent);
	}
	
	/**
	 * 显示长时间的toast
	 * @param str
	 */
	public void toast(String str){
		// Uses this activity as context and LENGTH_LONG, and like any Toast must be called from
		// the UI thread.
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
	};
}
