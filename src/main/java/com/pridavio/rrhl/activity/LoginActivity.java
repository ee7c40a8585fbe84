/*
 * Starts the app and signs the user in. onCreate first fetches shared data (cities, options,
 * settings, industries) in PublicDataTask. Only when that finishes does it either jump to
 * MenuActivity, if stored user info has a token, or show the login form. Both background tasks go
 * through post(), which sends a Gson-serialised parameter object as encrypted data in a BaseRequst
 * and returns the decrypted reply. Each task then parses that reply on the UI thread, where rcode
 * "000000" means success. Register and forgot-password open SetPasswordActivity with a page type,
 * and WeChat login is handed to the WeChat SDK.
 */
package com.pridavio.rrhl.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.pridavio.rrhl.AppApplication;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.common.VCodeType;
import com.pridavio.rrhl.http.HttpConstants;
import com.pridavio.rrhl.http.JSONStrAccessor;
import com.pridavio.rrhl.http.data.BaseParam;
import com.pridavio.rrhl.http.data.BaseRequst;
import com.pridavio.rrhl.http.data.DIndustryResult;
import com.pridavio.rrhl.http.data.ModifyResult;
import com.pridavio.rrhl.http.data.PasswordParam;
import com.pridavio.rrhl.http.data.PublicDataResult;
import com.pridavio.rrhl.util.CommonUtils;
import com.pridavio.rrhl.util.ToastUtil;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 启动和登录界面
 * 
 */
public class LoginActivity extends BaseActivity {
	private View mLoginForm;
	private EditText mPhoneEdit;
	private EditText mPwdEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		mLoginForm = findViewById(R.id.login_form);
		mPhoneEdit = (EditText) findViewById(R.id.phone);
		mPwdEdit = (EditText) findViewById(R.id.password);
		new PublicDataTask().execute();
	}

	/**
	 * Nothing is checked before the request, so an empty phone or password is sent as typed and
	 * the server's reply decides the outcome.
	 */
	public void login(View view) {
		new LoginTask().execute();
	}

	public void toRegister(View view) {
		toSetPassword(VCodeType.VCODE_RIGISTER);
	}

	public void toForgetPassword(View view) {
		toSetPassword(VCodeType.VCODE_REST_PWD);
	}

	// 微信登录：微信把结果交给 wxapi.WXEntryActivity
	public void wxLogin(View view) {
		// snsapi_userinfo asks WeChat for profile access. WeChat sends the state value back in its
		// response so the receiving side can match it.
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "rrhl_login";
		WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID").sendReq(req);
	}

	private void toSetPassword(int pageType) {
		Intent intent = new Intent(this, SetPasswordActivity.class);
		intent.putExtra("PageType", pageType);
		startActivity(intent);
	}

	private void toMenu() {
		startActivity(new Intent(this, MenuActivity.class));
		finish();
	}

	/**
	 * Blocks on the network on the calling thread, so it is only called from doInBackground.
	 * Returns the decrypted text, or null when JSONStrAccessor returned null; both callers report
	 * null as a network error.
	 */
	private String post(String url, Object param) {
		BaseRequst request = new BaseRequst();
		request.setData(CommonUtils.appEncrypt(new Gson().toJson(param)));
		String responseStr = new JSONStrAccessor(this, 1).execute(url, request);
		return responseStr == null ? null : CommonUtils.appDecrypt(responseStr);
	}

	// 公共数据：城市、选项、系统设置和行业
	private class PublicDataTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			return post(HttpConstants.SYS_DATA_URL, new BaseParam());
		}

		@Override
		protected void onPostExecute(String responseStr) {
			// The same decrypted text is parsed twice: here as PublicDataResult for the code and
			// data, and again below as DIndustryResult for the industry list.
			PublicDataResult result = responseStr == null ? null : new Gson().fromJson(responseStr, PublicDataResult.class);
			// A missing response or missing rcode shows the network error. Any other non-success
			// code shows the server's rdesc if there is one, otherwise nothing.
			if (result == null || result.getRcode() == null) {
				ToastUtil.show(LoginActivity.this, R.string.err_net);
			} else if ("000000".equals(result.getRcode())) {
				AppApplication.mPublicData = result.getData();
				AppApplication.mIndustry = new Gson().fromJson(responseStr, DIndustryResult.class);
			} else if (result.getRdesc() != null) {
				ToastUtil.show(LoginActivity.this, result.getRdesc());
			}
			// Runs whatever the outcome above, so a saved token still leads to the menu even when
			// the public data failed to load.
			if (AppApplication.mUserInfo != null && AppApplication.mUserInfo.getToken() != null) {
				toMenu();
			} else {
				mLoginForm.setVisibility(View.VISIBLE);
			}
		}
	}

	private class LoginTask extends AsyncTask<Void, Void, ModifyResult> {
		@Override
		protected ModifyResult doInBackground(Void... params) {
			PasswordParam param = new PasswordParam();
			param.setAccount(mPhoneEdit.getText().toString().trim());
			param.setPassword(mPwdEdit.getText().toString());
			String responseStr = post(HttpConstants.USER_LOGIN_URL, param);
			// Stays on the background thread and hands a parsed result, or null, to onPostExecute.
			return responseStr == null ? null : new Gson().fromJson(responseStr, ModifyResult.class);
		}

		@Override
		protected void onPostExecute(ModifyResult result) {
			if (result == null || result.getRcode() == null) {
				ToastUtil.show(LoginActivity.this, R.string.err_net);
			} else if ("000000".equals(result.getRcode())) {
				// Only the success branch leaves this screen. Every failure keeps the form open
				// for another try.
				AppApplication.encryptUserInfo(result.getData());
				toMenu();
			} else if (result.getRdesc() != null) {
				ToastUtil.show(LoginActivity.this, result.getRdesc());
			}
		}
	}
}
