// Stand-in for the WeChat open SDK: there is no WeChat app and no payment service here. A payment
// request is answered as cancelled (errCode -2): the answer is started as an intent to the app's own
// <package>.wxapi.WXPayEntryActivity, where handleIntent() hands it to the handler's onResp().
// Only a test's own call to setNextPayPaid(true) makes the next payment answer paid (errCode 0).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
	private static final String EXTRA_TYPE = "stub_wx_resp_type";
	private static final String EXTRA_ERR_CODE = "stub_wx_resp_err_code";
	private static final int ERR_OK = 0;
	private static final int ERR_USER_CANCEL = -2;

	private static boolean nextPayPaid = false;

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

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new Api(context);
	}

	private static class Api implements IWXAPI {
		private final Context context;

		Api(Context context) {
			this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!(req instanceof PayReq)) {
				return false;
			}
			String pkg = context.getPackageName();
			final Intent intent = new Intent();
			intent.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra(EXTRA_TYPE, new PayResp().getType());
			intent.putExtra(EXTRA_ERR_CODE, takeNextPayPaid() ? ERR_OK : ERR_USER_CANCEL);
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
