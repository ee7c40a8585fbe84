/*
 * Shows the detail page of an activity, course or teacher in a WebView and handles sign-up and
 * payment for it. The launching intent supplies a type and a JSON string whose fields fill in the
 * price, the status flags and the share texts. initViews then picks the title, the visible buttons
 * and how the page is loaded. A sign-up click runs the checks in signUp, then shows a confirm
 * dialog for RMB or gold, or starts SignUpTask directly. The RMB path asks the server for a WeChat
 * order in WechatPayTask and hands it to the WeChat SDK; a local BC_PAY_SUCCESS_3 broadcast,
 * received while this activity lives, then starts SignUpTask.
 */
package com.pridavio.rrhl.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.pridavio.rrhl.AppApplication;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.http.HttpConstants;
import com.pridavio.rrhl.http.JSONStrAccessor;
import com.pridavio.rrhl.http.data.BaseRequst;
import com.pridavio.rrhl.http.data.BaseResult;
import com.pridavio.rrhl.http.data.PartyResult;
import com.pridavio.rrhl.http.data.SignUpParam;
import com.pridavio.rrhl.http.data.WechatPayResult;
import com.pridavio.rrhl.util.CommonUtils;
import com.pridavio.rrhl.util.ToastUtil;
import com.pridavio.rrhl.view.OnSingleClickListener;
import com.pridavio.rrhl.view.TitleBar;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共的网页显示界面
 */
public class WebActivity extends ShareBaseActivity {
    // 标题栏
    private TitleBar mTitleBar;

    private WebView mWebView;

    private ImageView mSignUpBtn;
    private ImageView mConsultBtn;

    // 页面类型
    // 1 - 活动
    // 2 - 课程
    // 3 - 教师
    private int mType;

    /**
     * The whole parsed "data" extra; the fields below are read from it once in getIntentData and
     * are not updated afterwards.
     */
    private JSONObject mData;

    /**
     * Taken from "detail", which holds either a page address or raw HTML markup; initViews decides
     * which by looking for the WeChat article host.
     */
    private String mUrl;
    private int mId;
    /**
     * Gold price ("price") and RMB price ("rmb"); optInt gives 0 for a missing key, which signUp
     * treats as "no cost of that kind".
     */
    private int mGold;
    private int mRmb;

    /**
     * Each flag is true only when its JSON field equals 1; any other value or a missing field
     * counts as false.
     */
    private Boolean isTimeout;
    private Boolean isFull;
    private Boolean isSigned;

    /**
     * Created and registered in getIntentData and unregistered in onDestroy, so pay-success
     * broadcasts start a sign-up only while this screen exists.
     */
    private BroadcastReceiver mPaySuccessReceiver;

    private String endDate;
    /**
     * title is used in the share title and as the order title sent to the pay server; content
     * comes from "theme" and imageUrl is a path appended to the server host when sharing.
     */
    private String title;
    private String content;
    private String imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_layout);

        // The intent data must be read before initViews, which depends on mType, mUrl and the
        // flags, and findViews must run before initViews touches the views.
        getIntentData();
        findViews();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in getIntentData so the receiver does not outlive the
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPaySuccessReceiver);
    }

    private void getIntentData() {
        // Defaults to 0 when absent, which matches no case in initViews or addShare, so the title
        // and share link stay empty.
        mType = getIntent().getIntExtra("web_type", 0);

        // web页面内容
        String dataStr = (String) getIntent().getSerializableExtra("data");
        try {
            mData = new JSONObject(dataStr);

            mUrl = mData.optString("detail");
            mId = mData.optInt("id");
            mGold = mData.optInt("price");
            mRmb = mData.optInt("rmb");
            endDate = mData.optString("ex_sg_end");
            title = mData.optString("title");
            content = mData.optString("theme");
            imageUrl = mData.optString("image");
            isTimeout = mData.optInt("istimeout") == 1;
            isFull = mData.optInt("isfull") == 1;
            isSigned = mData.optInt("issigned") == 1;

            // 注册广播
            mPaySuccessReceiver = new PaySuccessBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("BC_PAY_SUCCESS_3");
            LocalBroadcastManager.getInstance(this).registerReceiver(mPaySuccessReceiver,
                    filter);

        } catch (JSONException e) {
        }
    }

    // 找到控件
    private void findViews() {
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mWebView = (WebView) findViewById(R.id.webview);
        mSignUpBtn = (ImageView) findViewById(R.id.sign_up);
        mConsultBtn = (ImageView) findViewById(R.id.consult);
    }

    // 初始化控件
    private void initViews() {
        mTitleBar.setLeftBack(this);
        // Types 1 and 2 show the sign-up button unless sign-up has closed, and hide consult; type
        // 3 shows only consult. Other types leave both buttons as the layout sets them.
        switch (mType) {
            case 1: // 活动
                mTitleBar.setTitleText("活动详情");
                mSignUpBtn.setVisibility(isTimeout ? View.GONE : View.VISIBLE);
                mConsultBtn.setVisibility(View.GONE);
                break;
            case 2: // 课程
                mTitleBar.setTitleText("课程详情");
                mSignUpBtn.setVisibility(isTimeout ? View.GONE : View.VISIBLE);
                mConsultBtn.setVisibility(View.GONE);
                break;
            case 3: // 教师
                mTitleBar.setTitleText("教师详情");
                mSignUpBtn.setVisibility(View.GONE);
                mConsultBtn.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        // A WeChat article address is loaded as a URL with network images blocked. Anything else
        // is rendered as HTML markup, using the server host as the base URL so relative links and
        // images resolve against it.
        if (mUrl.indexOf("http://mp.weixin.qq.com/") != -1) {
            mWebView.loadUrl(mUrl);
            mWebView.getSettings().setBlockNetworkImage(true);
        } else {
            mWebView.getSettings().setDefaultTextEncodingName("utf-8");
            mWebView.loadDataWithBaseURL(HttpConstants.SEVER_HOST, mUrl, "text/html", "utf-8",
                    null);
        }

        mSignUpBtn.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                signUp();
            }
        });

        mConsultBtn.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // For type 3 the JSON "id" is the teacher's id, passed on as "t_id".
                Intent i = new Intent(WebActivity.this, BookTeacherActivity.class);
                i.putExtra("t_id", mId);
                startActivity(i);
            }
        });

        addShare();
    }

    private void addShare() {
        mTitleBar.setRightButton(R.drawable.share_btn, new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The share link is chosen by mType and ends with mId; for example, type 2 with id
                // 15 gives the courseDetail path ending in "/id/15". An unknown type shares an
                // empty link.
                String targetUrl = "";
                switch (mType) {
                    case 1: // 活动
                        targetUrl = "http://203.0.113.10:42802/home/app2/partyDetail/id/"
                                + mId;
                        break;
                    case 2: // 课程
                        targetUrl = "http://203.0.113.10:42802/home/app2/courseDetail/id/"
                                + mId;
                        break;
                    case 3: // 教师
                        targetUrl = "http://203.0.113.10:42802/home/app2/teacherDetail/id/"
                                + mId;
                        break;
                    default:
                        break;
                }

                doShare("人人婚猎--" + title, content, targetUrl,
                        "http://203.0.113.10:42802/" + imageUrl, null);
            }
        });
    }

    // 报名
    private void signUp() {
        // Order matters: already-signed, closed and full states are rejected before any payment is
        // offered. RMB takes precedence over gold, so rmb=10 with price=50 only shows the RMB
        // dialog, and only when both are 0 or less does the sign-up go through with no dialog.
        if(isSigned){
            toast("您已经报过名了!");
            return;
        }

        if(isTimeout){
            toast("报名已经结束!");
            return;
        }

        if(isFull){
            toast("名额已报满!");
            return;
        }

        // 需要花费人民币
        if (mRmb > 0) {
            signedByRmb();
            return;
        }

        // 需要花费金币
        if (mGold > 0) {
            signedByGold();
            return;
        }

        // 免费报名
        new SignUpTask().execute();
        return;
    }

    // 用人民币
    private void signedByRmb() {
        AlertDialog.Builder builder = new AlertDialog.Builder(WebActivity.this);
        builder.setMessage("报名将花费您￥" + mRmb + "元，是否确定？");
        builder.setTitle("提示");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The RMB amount is passed as the task parameter and sent as the order amount
                // "amt".
                new WechatPayTask().execute(mRmb);
            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    // 用金币
    private void signedByGold() {
        AlertDialog.Builder builder = new AlertDialog.Builder(WebActivity.this);
        builder.setMessage("报名将花费您" + mGold + "金币，是否确定？");
        builder.setTitle("提示");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // No gold amount is sent; the server works out the charge from the type and id in
                // SignUpTask.
                new SignUpTask().execute();
            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    private class PaySuccessBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with the registered action triggers a sign-up; the intent contents are
            // not checked.
            new SignUpTask().execute();
        }
    }

    private class SignUpTask extends AsyncTask<Void, Void, BaseResult> {

        @Override
        protected BaseResult doInBackground(Void... params) {
            JSONStrAccessor accessor = new JSONStrAccessor(WebActivity.this, 1);

            SignUpParam param = new SignUpParam();

            // The request carries the user's token, the page type and mId as yw_id. It is
            // JSON-encoded by Gson, encrypted with appEncrypt and placed in the data field of a
            // BaseRequst.
            param.setToken(AppApplication.mUserInfo.getToken());
            param.setType(mType);
            param.setYw_id(mId);

            String dataStr = CommonUtils.appEncrypt(new Gson().toJson(param));

            BaseRequst request = new BaseRequst();
            request.setData(dataStr);

            String responseStr = accessor.execute("http://203.0.113.10:42802/App/Party/sign_up",
                    request);

            PartyResult result = null;
            // A null response leaves result null, which onPostExecute reports as a network error.
            // Otherwise the reply is decrypted first and then parsed.
            if (responseStr != null) {
                result = new Gson().fromJson(CommonUtils.appDecrypt(responseStr),
                        PartyResult.class);
            }

            return result;
        }

        @Override
        protected void onPostExecute(BaseResult result) {
            super.onPostExecute(result);
            if (result == null || result.getRcode() == null) {
                ToastUtil.show(WebActivity.this, R.string.err_net);
                return;
            }

            // Code "000000" closes the detail page after the toast. "800001" offers a jump to
            // MyWalletActivity with a not-enough-gold message, and any other code shows the
            // server's rdesc text.
            if ("000000".equals(result.getRcode())) {
                ToastUtil.show(WebActivity.this, "报名成功");
                finish();
            } else if (result.getRcode().equals("800001")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(WebActivity.this);
                builder.setTitle("提示");
                builder.setMessage("金币不足，您可以通过完善资料、照片、分享、摇钱树、邀请等方式获得免费金币，现在就去充值？");
                builder.setCancelable(true);

                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 跳转到充值页面
                        Intent intent = new Intent(WebActivity.this, MyWalletActivity.class);
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            } else {
                ToastUtil.show(WebActivity.this, result.getRdesc());
            }
        }
    }

    private class WechatPayTask extends AsyncTask<Integer, Void, WechatPayResult> {
        // 对话框
        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The progress dialog is shown on the UI thread before the request and dismissed in
            // onPostExecute on every outcome.
            mProgressDialog = new ProgressDialog(WebActivity.this);
            mProgressDialog.setTitle(R.string.app_name);
            mProgressDialog.setMessage("处理中...");
            mProgressDialog.show();
        }

        @Override
        protected WechatPayResult doInBackground(Integer... params) {
            JSONStrAccessor accessor = new JSONStrAccessor(WebActivity.this, 1);

            Map<String, String> paramMap = new HashMap<String, String>();

            // The order request holds the amount as a string and the page title, encrypted the
            // same way as the sign-up request.
            paramMap.put("amt", String.valueOf(params[0]));
            paramMap.put("title", title);

            String dataStr = CommonUtils.appEncrypt(new Gson().toJson(paramMap));

            BaseRequst request = new BaseRequst();
            request.setData(dataStr);

            String responseStr = accessor.execute(
                    "http://203.0.113.10:42802/App/PayWx/goto_pay_amt", request);
            WechatPayResult result = null;
            if (responseStr != null) {
                result = new Gson().fromJson(CommonUtils.appDecrypt(responseStr),
                        WechatPayResult.class);

                // An unreadable reply returns null, so onPostExecute only closes the dialog
                // without a message. A non-"000000" code is returned so that its rdesc can be
                // shown.
                if (result == null || result.getRcode() == null) {
                    return null;
                }

                if (!"000000".equals(result.getRcode())) {
                    return result;
                }

                final WechatPayResult.ReqParam reqParam = result.getData().getReq_param();

                // 保存微信支付交易单号
                AppApplication.mReqInfo = result.getData().getReq_info();
                // 支付类型
                AppApplication.mReqType = 3;

                // 调起微信支付
                if (reqParam != null) {
                    // Every PayReq field is copied from the server's req_param; the app registers
                    // with WeChat under the server-given appid before sendReq.
                    final IWXAPI msgApi = WXAPIFactory.createWXAPI(WebActivity.this, null);
                    // 将该app注册到微信
                    msgApi.registerApp(reqParam.getAppid());

                    PayReq payReq = new PayReq();
                    payReq.appId = reqParam.getAppid();
                    payReq.partnerId = reqParam.getPartnerid();
                    payReq.prepayId = reqParam.getPrepayid();
                    payReq.packageValue = reqParam.getPackage_ex();
                    payReq.nonceStr = reqParam.getNoncestr();
                    payReq.timeStamp = reqParam.getTimestamp();
                    payReq.sign = reqParam.getSign();
                    msgApi.sendReq(payReq);
                }
            }

            // Also reached after the pay request is sent, so onPostExecute just closes the dialog;
            // the sign-up then waits for the pay-success broadcast.
            return null;
        }

        @Override
        protected void onPostExecute(WechatPayResult result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();

            if (result == null || result.getRcode() == null) {
                return;
            }

            // 获取订单成功
            if ("000000".equals(result.getRcode())) {
                new SignUpTask().execute();
            } else if (result.getRdesc() != null) {
                ToastUtil.show(WebActivity.this, result.getRdesc());
            }

        }
    }
}
