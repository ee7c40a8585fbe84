// Stand-in for the WeChat open SDK: there is no WeChat app and no payment service here. A payment
// request is answered as cancelled (errCode -2): the answer is started as an intent to the app's own
// <package>.wxapi.WXPayEntryActivity, where handleIntent() hands it to the handler's onResp().
// Only a test's own call to setNextPayPaid(true) makes the next payment answer paid (errCode 0).
// A sign-in request (SendAuth.Req) is answered the same way at <package>.wxapi.WXEntryActivity: cancelled,
// unless a test's own call to setNextSignIn(profile) hands the next sign-in a profile (SendAuth.Resp.userInfo).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
	private static final String EXTRA_TYPE = "stub_wx_resp_type";
	private static final String EXTRA_ERR_CODE = "stub_wx_resp_err_code";
	private static final String EXTRA_USER_INFO = "stub_wx_resp_user_info";
	private static final int ERR_OK = 0;
	private static final int ERR_USER_CANCEL = -2;

	private static boolean nextPayPaid = false;
	private static String nextSignIn = null;

	/**
	 * Test hook: the next payment request (only that one) is answered paid when paid is true.
	 */
	public static synchronized void setNextPayPaid(boolean paid) {
		nextPayPaid = paid;
	}

	private static synchronized boolean takeNextPayPaid() {
		boolean paid = nextPayPaid;
		nextPayPaid = false;
		return paid;
	}

	/**
	 * Test hook: the next sign-in request (only that one) is answered signed in with this profile (WeChat's userinfo JSON).
	 */
	public static synchronized void setNextSignIn(String profile) {
		nextSignIn = profile;
	}

	private static synchronized String takeNextSignIn() {
		String profile = nextSignIn;
		nextSignIn = null;
		return profile;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		// The appId is ignored here, unlike the SDK, whose handle is tied to that app id.
		return new Api(context);
	}

	private static class Api implements IWXAPI {
		private final Context context;

		Api(Context context) {
			this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}

		@Override
		public boolean registerApp(String appId) {
			// This always answers true here, whatever the id; the SDK checks the installed WeChat
			// app before registering.
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			boolean signIn = req instanceof SendAuth.Req;
			if (!(req instanceof PayReq) && !signIn) {
				// Any other request, such as a share message, is refused here; the SDK passes
				// those to WeChat too.
				return false;
			}
			String pkg = context.getPackageName();
			final Intent intent = new Intent();
			intent.setClassName(pkg, pkg + (signIn ? ".wxapi.WXEntryActivity" : ".wxapi.WXPayEntryActivity"));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			String profile = signIn ? takeNextSignIn() : null;
			intent.putExtra(EXTRA_TYPE, signIn ? new SendAuth.Resp().getType() : new PayResp().getType());
			intent.putExtra(EXTRA_ERR_CODE, (signIn ? profile != null : takeNextPayPaid()) ? ERR_OK : ERR_USER_CANCEL);
			intent.putExtra(EXTRA_USER_INFO, profile);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					context.startActivity(intent);
				}
			});
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent != null && intent.getIntExtra(EXTRA_TYPE, 0) == new SendAuth.Resp().getType()) {
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL);
				resp.userInfo = intent.getStringExtra(EXTRA_USER_INFO);
				handler.onResp(resp);
				return true;
			}
			if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != new PayResp().getType()) {
				return false;
			}
			PayResp resp = new PayResp();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL);
			handler.onResp(resp);
			return true;
		}
	}
}
