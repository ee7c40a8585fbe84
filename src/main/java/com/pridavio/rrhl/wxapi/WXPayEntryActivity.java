/*
 * Receives WeChat pay results, shows the pay_result layout and handles callbacks as its own
 * IWXAPIEventHandler. A successful pay response starts PaySuccessTask, which acts on static state
 * in AppApplication: mReqType chooses the work, and mUserInfo and mReqInfo supply the data. Types
 * 1 and 2 report to different server endpoints with an encrypted PaySuccessParam; type 3 builds a
 * success result locally. onPostExecute clears mReqInfo and then sends a local broadcast, shows a
 * toast or opens an error dialog.
 */
package com.pridavio.rrhl.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.Gson;
import com.pridavio.rrhl.AppApplication;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.http.JSONStrAccessor;
import com.pridavio.rrhl.http.data.BaseRequst;
import com.pridavio.rrhl.http.data.BaseResult;
import com.pridavio.rrhl.http.data.PaySuccessParam;
import com.pridavio.rrhl.util.CommonUtils;
import com.pridavio.rrhl.util.ToastUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.pay_result);
      
      api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
      api.handleIntent(getIntent(), this);
	}
    
    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
		// Logs every callback's errCode at error level, whether the payment succeeded or failed.
		Log.e("WxPay", "onPayFinish, errCode = " + resp.errCode);

		// 5: pay response type
		if (resp.getType() == 5) {
			if (resp.errCode == 0) {
				PaySuccessTask task = new PaySuccessTask();
				task.execute();
			} else {
				// The failure dialog finishes the activity only when its button is tapped.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示");
				builder.setMessage("支付失败！");
				builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				builder.create().show();
			}
		}
    }

    private class PaySuccessTask extends AsyncTask<Void, Void, BaseResult> {
		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created on the UI thread in onPreExecute and dismissed in onPostExecute, so it
			// covers the whole network call.
			mProgressDialog = new ProgressDialog(WXPayEntryActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage("回调处理中...");
			mProgressDialog.show();
		}

		@Override
		protected BaseResult doInBackground(Void... params) {
            // mUserInfo must be non-null for types 1 and 2, since its token is read at once.
            if (AppApplication.mReqType == 1 || AppApplication.mReqType == 2) {
				JSONStrAccessor accessor = new JSONStrAccessor(WXPayEntryActivity.this, 1);
				PaySuccessParam param = new PaySuccessParam();
				param.setToken(AppApplication.mUserInfo.getToken());
				// Only type 1 sends user id, count, price and amount; type 2 sends just the token
				// and req_info.
				if (AppApplication.mReqType == 1) {
					param.setUser_id(AppApplication.mUserInfo.getId());
					param.setCount(AppApplication.mReqInfo.getCount());
					param.setPrice(AppApplication.mReqInfo.getPrice());
					param.setAmount(AppApplication.mReqInfo.getAmount());
				}
				param.setReq_info(AppApplication.mReqInfo);
				Gson gson = new Gson();
				String info = gson.toJson(param);
				String appEncrypt = CommonUtils.appEncrypt(info);
				BaseRequst requst = new BaseRequst();
				requst.setData(appEncrypt);
				// The inner branches repeat the outer type check, so one URL is always chosen
				// here.
				String httpUrl = null;
				if (AppApplication.mReqType == 1) {
					httpUrl = "http://203.0.113.10:42802/App/PayWx/pay_success";
				} else if (AppApplication.mReqType == 2) {
					httpUrl = "http://203.0.113.10:42802/App/Buy/buy_vip_success";
				}
				String result = accessor.execute(httpUrl, requst);
				// A null reply falls through to return null, which onPostExecute reports as a
				// network error.
				if (result != null) {
					gson = new Gson();
					result = CommonUtils.appDecrypt(result);
					return gson.fromJson(result, BaseResult.class);
				}
            } else if (AppApplication.mReqType == 3) {
                // Type 3 makes no request and returns the same "000000" code that onPostExecute
                // treats as success.
                BaseResult result = new BaseResult();
                result.setRcode("000000");
                result.setRdesc("SUCCESS");

                return result;
            }
            // Any mReqType other than 1, 2 or 3 also ends here and shows the network error toast.
            return null;
		}

		@Override
		protected void onPostExecute(BaseResult result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			// mReqInfo is cleared whatever the outcome, so a later callback sends a null req_info.
			AppApplication.mReqInfo = null;
			if (result != null && result.getRcode() != null) {
				if ("000000".equals(result.getRcode())) {
					// The action string includes the type, so type 3 broadcasts
					// "BC_PAY_SUCCESS_3"; only receivers registered with LocalBroadcastManager in
					// this process get it.
					if (AppApplication.mReqType == 3 || AppApplication.mReqType == 1) {
						Intent intent = new Intent();
						intent.setAction("BC_PAY_SUCCESS_" + AppApplication.mReqType);
						LocalBroadcastManager.getInstance(WXPayEntryActivity.this).sendBroadcast(intent);
					} else {
						ToastUtil.show(WXPayEntryActivity.this, "支付成功");
					}
				} else {
					// A failure with a null rdesc shows nothing and leaves the activity open; the
					// non-cancelable dialog closes only through its button, which finishes the
					// activity.
					if (result.getRdesc() != null) {
						AlertDialog.Builder builder = new AlertDialog.Builder(WXPayEntryActivity.this);
						builder.setCancelable(false);
						builder.setTitle("提示");
						builder.setMessage("回调服务器出错！\n" + result.getRdesc());
						builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
						builder.create();
						builder.show();
					}
				}
			} else {
				// Reached when the result or its rcode is null, covering network failure and
				// unknown request types.
				ToastUtil.show(WXPayEntryActivity.this, R.string.err_net);
			}
		}
	}
}
