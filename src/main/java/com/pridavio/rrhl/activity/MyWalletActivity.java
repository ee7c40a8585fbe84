/*
 * Shows the user's gold and money balances and lets them buy gold through WeChat Pay. Each resume
 * starts GetGoldNumTask, which fills the two balance texts. The buy button opens an amount dialog,
 * then a payment menu, then WechatPayTask. That task posts an encrypted request, stores the
 * returned request info and type in AppApplication statics and hands a PayReq to the WeChat SDK.
 * Success comes back as a local broadcast: the receiver registered in initViews shows a toast and
 * finishes the screen, and onDestroy unregisters it.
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
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pridavio.rrhl.AppApplication;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.http.JSONStrAccessor;
import com.pridavio.rrhl.http.data.BaseRequst;
import com.pridavio.rrhl.http.data.GetGoldNumParam;
import com.pridavio.rrhl.http.data.GetGoldNumResult;
import com.pridavio.rrhl.http.data.WechatPayParam;
import com.pridavio.rrhl.http.data.WechatPayResult;
import com.pridavio.rrhl.util.CommonUtils;
import com.pridavio.rrhl.util.ToastUtil;
import com.pridavio.rrhl.view.MyDialog;
import com.pridavio.rrhl.view.OnSingleClickListener;
import com.pridavio.rrhl.view.TitleBar;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class MyWalletActivity extends BaseActivity {

    private TitleBar mTitleBar;

    private TextView mGoldNumText;
    private TextView mMoneyNumText;

    private FrameLayout mBuyBtn;

    /**
     * Unregistering here pairs with the registration in initViews; onCreate always runs initViews,
     * so the receiver is never null at this point.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPaySuccessReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_layout);
        // findViews must run before initViews, because initViews dereferences the view fields it
        // assigns.
        findViews();
        initViews();
    }

    private void findViews(){
        mTitleBar = (TitleBar)findViewById(R.id.title_bar);
        mGoldNumText = (TextView)findViewById(R.id.gold_num);
        mMoneyNumText = (TextView)findViewById(R.id.money_num);
        mBuyBtn = (FrameLayout)findViewById(R.id.buy_layout);
    }

    private void initViews(){
        mTitleBar.setTitleText("我的钱包");
        mTitleBar.setLeftBack(this);

        mBuyBtn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                showInputNumDialog();
            }
        });

        // Only local broadcasts with the action BC_PAY_SUCCESS_1 reach the receiver, so the sender
        // must use exactly this string.
        mPaySuccessReceiver = new PaySuccessBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BC_PAY_SUCCESS_1");
        LocalBroadcastManager.getInstance(this).registerReceiver(mPaySuccessReceiver, intentFilter);
    }

    private void showInputNumDialog(){
        final EditText etNum = new EditText(this);
        // The listener allows digits and a decimal point but no sign, so negative amounts cannot
        // be typed but decimals can, which is why the parse below is guarded.
        etNum.setKeyListener(new DigitsKeyListener(false, true));
        new AlertDialog.Builder(this).setTitle("请输入")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(etNum)
                .setPositiveButton("取消", null)
                .setNegativeButton("确定",  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The confirm action is on the negative button; the positive button has a
                        // null listener and only closes the dialog.
                        String numString = etNum.getText().toString().trim();

                        // Empty input closes the dialog without any payment; input such as "2.5"
                        // or a value above Integer.MAX_VALUE fails to parse and is dropped the
                        // same way.
                        if(numString.length() > 0){
                            int goldNum;
                            try {
                                goldNum = Integer.parseInt(numString);
                            } catch (NumberFormatException e) {
                                // decimal or too large input is ignored
                                return;
                            }
                            openPayMenu(goldNum);
                        }
                    }
                }).show();
    }

    /**
     * The clicked view's tag must hold an integer string, which becomes the record_type extra; a
     * missing or non-numeric tag throws.
     */
    public void toRecord(View v){
        Intent intent = new Intent(this, RecordActivity.class);
        intent.putExtra("record_type", Integer.parseInt(v.getTag().toString()));
        startActivity(intent);
    }


    /**
     * Reuses a three-row dialog layout: the first row starts WeChat Pay, the second is hidden, and
     * the third only dismisses.
     */
    private void openPayMenu(final int goldNum){
        final MyDialog dialog = new MyDialog(this, R.style.MyDialog, R.layout.addressortime_dialog);
        View view = dialog.getContentView();
        TextView text1 = (TextView) view.findViewById(R.id.dialog_at_text1);
        TextView text2 = (TextView) view.findViewById(R.id.dialog_at_text2);
        TextView text3 = (TextView) view.findViewById(R.id.dialog_at_text3);
        TextView cancel = (TextView) view.findViewById(R.id.dialog_at_cancel);

        text1.setText("微信支付");
        text2.setVisibility(View.GONE);
        text3.setText("支付宝支付");

        text1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The amount travels as the task's single argument and is read back as params[0].
                new WechatPayTask().execute(goldNum);
                dialog.dismiss();
            }
        });
        text3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume means the balances refresh whenever the user comes back to
        // this screen, for example after returning from payment.
        new GetGoldNumTask().execute();
    }

    private class GetGoldNumTask extends AsyncTask<Void, Void, GetGoldNumResult>{
        @Override
        protected GetGoldNumResult doInBackground(Void... params) {
            JSONStrAccessor accessor = new JSONStrAccessor(MyWalletActivity.this, 1);
            GetGoldNumParam param = new GetGoldNumParam();
            // Assumes a logged-in user: AppApplication.mUserInfo must be non-null here or the
            // background thread throws.
            param.setToken(AppApplication.mUserInfo.getToken());

            // The request is the JSON parameters encrypted and wrapped in BaseRequst's data field;
            // the reply must be decrypted before Gson can parse it.
            String data_str = CommonUtils.appEncrypt(new Gson().toJson(param));
            BaseRequst requst = new BaseRequst();
            requst.setData(data_str);


            String urlStr = "http://203.0.113.10:42802/App/Wallet/user_gold_num";
            String result_str = accessor.execute(urlStr, requst);
            // A null reply string makes the task return null, which onPostExecute reports as a
            // network error.
            if(result_str != null) {
                result_str = CommonUtils.appDecrypt(result_str);
                GetGoldNumResult response = new Gson().fromJson(result_str, GetGoldNumResult.class);
                return response;
            }
            return null;
        }

        @Override
        protected void onPostExecute(GetGoldNumResult result) {
            super.onPostExecute(result);
            // Three outcomes: null result or code means network error; the success code fills each
            // balance only when its field is non-null, so a missing field keeps the old text; any
            // other code toasts the server description if one is present.
            if(result != null && result.getRcode() != null){
                if("000000".equals(result.getRcode())){
                    if(result.getData().getGold() != null){
                        mGoldNumText.setText(result.getData().getGold());
                    }
                    if(result.getData().getRmb() != null){
                        mMoneyNumText.setText(result.getData().getRmb());
                    }

                }else{
                    if(result.getRdesc() != null){
                        ToastUtil.show(MyWalletActivity.this, result.getRdesc());
                    }
                }
            }else{
                ToastUtil.show(MyWalletActivity.this, R.string.err_net);
            }
        }
    }

    private BroadcastReceiver mPaySuccessReceiver ;
    /**
     * Ends the wallet screen on a success broadcast, so a finished purchase drops the user back to
     * the previous screen.
     */
    private class PaySuccessBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            ToastUtil.show(MyWalletActivity.this, "购买成功");
            finish();
        }
    }


    /**
     * The progress dialog is created in onPreExecute on the UI thread and dismissed in
     * onPostExecute, bracketing the network call.
     */
    private class WechatPayTask extends AsyncTask<Integer, Void, WechatPayResult>{
        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(MyWalletActivity.this);
            mProgressDialog.setTitle(R.string.app_name);
            mProgressDialog.setMessage("处理中...");
            mProgressDialog.show();
        }

        @Override
        protected WechatPayResult doInBackground(Integer... params) {
            JSONStrAccessor accessor = new JSONStrAccessor(MyWalletActivity.this,
                    1);
            WechatPayParam param = new WechatPayParam();
            param.setToken(AppApplication.mUserInfo.getToken());

            param.setCount(params[0]);


            String data_str = CommonUtils.appEncrypt(new Gson().toJson(param));
            BaseRequst requst = new BaseRequst();
            requst.setData(data_str);

            String urlStr = "http://203.0.113.10:42802/App/PayWx/goto_pay";
            String result_str = accessor.execute(urlStr, requst);
            if(result_str != null) {
                result_str = CommonUtils.appDecrypt(result_str);
                WechatPayResult response = new Gson().fromJson(result_str, WechatPayResult.class);
                if(response != null && response.getRcode() != null){
                    // Only failure responses are returned; on success the method falls through to
                    // return null after handing off to WeChat, so onPostExecute shows nothing and
                    // the outcome arrives by broadcast.
                    if(!"000000".equals(response.getRcode())){
                        return response;
                    }else{
                        WechatPayResult.ReqParam reqParam = response.getData().getReq_param();
                        AppApplication.mReqInfo = response.getData().getReq_info();
                        // These app-wide statics are overwritten on every successful order; type 1
                        // marks a gold purchase, while PayForVipActivity writes 2.
                        AppApplication.mReqType = 1; //这是买金币

                        // When the server omits the request parameters, no payment request is sent
                        // and the user sees no message.
                        if(reqParam != null) {
                            // 通过WXAPIFactory工厂，获取IWXAPI的实例
                            IWXAPI msgApi = WXAPIFactory.createWXAPI(MyWalletActivity.this, null);

                            // 将该app注册到微信
                            msgApi.registerApp(reqParam.getAppid());
                            // Each PayReq field is copied unchanged from the server reply,
                            // including the signature, so the client computes nothing itself.
                            PayReq request = new PayReq();
                            request.appId = reqParam.getAppid();
                            request.partnerId = reqParam.getPartnerid();
                            request.prepayId= reqParam.getPrepayid();
                            request.packageValue = reqParam.getPackage_ex();
                            request.nonceStr= reqParam.getNoncestr();
                            request.timeStamp= reqParam.getTimestamp();
                            request.sign= reqParam.getSign();
                            msgApi.sendReq(request);
                        }
                    }

                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(WechatPayResult result) {
            super.onPostExecute(result);
            // Dismissed on every path, including the null returns from success and network
            // failure.
            mProgressDialog.dismiss();
            if(result != null){
                if(!"000000".equals(result.getRcode())){
                    if(result.getRdesc() != null) {
                        ToastUtil.show(MyWalletActivity.this, result.getRdesc());
                    }
                }
            }
        }
    }
}
