/*
 * Receives WeChat login callbacks: the SDK's handleIntent parses the incoming intent and
 * dispatches it to handler. A successful auth response has its userInfo JSON parsed into
 * WXUserInfo, and SnsLoginTask posts it encrypted to the server off the UI thread. The task then
 * decrypts the reply, stores the user and opens either the personal-info registration screen or
 * MenuActivity. Every path ends by finishing this activity.
 */
package com.pridavio.rrhl.wxapi;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pridavio.rrhl.AppApplication;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.activity.MenuActivity;
import com.pridavio.rrhl.activity.RegisterPersonalInfoAvtivity;
import com.pridavio.rrhl.data.UserInfo;
import com.pridavio.rrhl.data.WXUserInfo;
import com.pridavio.rrhl.http.HttpConstants;
import com.pridavio.rrhl.http.JSONStrAccessor;
import com.pridavio.rrhl.http.data.BaseRequst;
import com.pridavio.rrhl.http.data.ModifyResult;
import com.pridavio.rrhl.util.CommonUtils;
import com.pridavio.rrhl.util.ToastUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{

	private IWXAPI api;
	private final IWXAPIEventHandler handler = new IWXAPIEventHandler() {
		@Override
		public void onReq(BaseReq req) {
		}

		// 1: 微信登录的结果
		@Override
		public void onResp(BaseResp resp) {
			// Any other response type, and every non-zero errCode including real errors, takes the
			// cancel path with the same message.
			if (resp.getType() == 1 && resp.errCode == 0) {
				new SnsLoginTask(new Gson().fromJson(((SendAuth.Resp) resp).userInfo, WXUserInfo.class)).execute();
			} else {
				ToastUtil.show(WXEntryActivity.this, "微信登录已取消");
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		// onCreate handles the launching intent; onNewIntent handles later ones delivered while
		// this instance is reused.
		api.handleIntent(getIntent(), handler);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the newest intent instead of the launching one.
		setIntent(intent);
		api.handleIntent(intent, handler);
	}

	private class SnsLoginTask extends AsyncTask<Void, Void, ModifyResult> {
		private final WXUserInfo info;

		SnsLoginTask(WXUserInfo info) {
			this.info = info;
		}

		@Override
		protected ModifyResult doInBackground(Void... params) {
			BaseRequst request = new BaseRequst();
			request.setData(CommonUtils.appEncrypt(new Gson().toJson(info)));
			String responseStr = new JSONStrAccessor(WXEntryActivity.this, 1).execute(HttpConstants.SNS_LOGIN_URL, request);
			// A null network reply becomes a null result, which onPostExecute reports as a network
			// error; a non-null reply is decrypted and then parsed.
			return responseStr == null ? null : new Gson().fromJson(CommonUtils.appDecrypt(responseStr), ModifyResult.class);
		}

		@Override
		protected void onPostExecute(ModifyResult result) {
			if (result == null || result.getRcode() == null) {
				ToastUtil.show(WXEntryActivity.this, R.string.err_net);
			} else if ("000000".equals(result.getRcode())) {
				UserInfo user = result.getData();
				// The user is stored before navigating, so the next screen can read it.
				AppApplication.encryptUserInfo(user);
				// 已填过基本资料的直接进入，新用户先完善基本资料
				if (TextUtils.isEmpty(user.getNick_name())) {
					Intent intent = new Intent(WXEntryActivity.this, RegisterPersonalInfoAvtivity.class);
					intent.putExtra("login_way", 1);
					// putExtra with an object requires WXUserInfo to be Serializable or
					// Parcelable; the registration screen receives the WeChat profile along with
					// login_way 1.
					intent.putExtra("info", info);
					startActivity(intent);
				} else {
					startActivity(new Intent(WXEntryActivity.this, MenuActivity.class));
				}
			} else if (result.getRdesc() != null) {
				ToastUtil.show(WXEntryActivity.this, result.getRdesc());
			}
			// Runs on every branch, including a non-success rcode with null rdesc, which finishes
			// without any message.
			finish();
		}
	}
}
