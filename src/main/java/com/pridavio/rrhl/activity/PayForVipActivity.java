/*
 * Lets the user pick one of four VIP prices and pay for it with WeChat Pay. The four radio buttons
 * act as a single-choice group through their listeners, and each button's tag holds its price. The
 * confirm button opens a payment menu; choosing WeChat starts WechatPayTask. That task posts the
 * chosen price to the VIP endpoint, stores the returned request info with type 2 in
 * AppApplication, and passes a PayReq to the WeChat SDK. Server failures and empty replies are
 * shown as toasts.
 */
package com.pridavio.rrhl.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pridavio.rrhl.AppApplication;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.http.JSONStrAccessor;
import com.pridavio.rrhl.http.data.BaseRequst;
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

import java.util.ArrayList;
import java.util.List;

public class PayForVipActivity extends BaseActivity {
    private TitleBar mTitleBar;
    /**
     * The list order follows radio1 to radio4; getChoosedPrice scans it in this order.
     */
    private List<RadioButton> mRadioList = new ArrayList<>();
    private ImageView mConfirmPayBtn;

    @Override
    protected void onCreate(Bundle savedInsatanceState) {
        super.onCreate(savedInsatanceState);
        setContentView(R.layout.payforvip_layout);
        findViews();
        initViews();
    }

    private void findViews(){
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mRadioList.add((RadioButton)findViewById(R.id.radio1));
        mRadioList.add((RadioButton)findViewById(R.id.radio2));
        mRadioList.add((RadioButton)findViewById(R.id.radio3));
        mRadioList.add((RadioButton)findViewById(R.id.radio4));
        mConfirmPayBtn = (ImageView)findViewById(R.id.cofirm_pay_btn);
    }

    private void initViews(){
        mTitleBar.setTitleText("价格及支付方式");
        mTitleBar.setLeftBack(this);

        // Checking one button unchecks the other three. Those unchecks fire this listener with
        // isChecked false, which does nothing, so there is no recursion.
        for(int i = 0;i < mRadioList.size();i++){
            final int index = i;
            mRadioList.get(i).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        for(int j = 0;j < mRadioList.size();j++){
                            if(j != index){
                                mRadioList.get(j).setChecked(false);
                            }
                        }
                    }
                }
            });
        }

        mConfirmPayBtn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                showDialog();
            }
        });
    }

    /**
     * Same three-row menu as the wallet screen: the first row pays with WeChat, the second is
     * hidden and the third only dismisses.
     */
    private void showDialog(){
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
                // No argument is passed; the price is read later in doInBackground through
                // getChoosedPrice.
                new WechatPayTask().execute();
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

    /**
     * Returns the tag of the first checked button as an int; for example, if radio2 is checked
     * with tag "30", the result is 30. When none is checked it returns 0, and a non-numeric tag
     * throws.
     */
    private int getChoosedPrice(){
        for(int i = 0;i < mRadioList.size();i++){
            if(mRadioList.get(i).isChecked()){
                return Integer.parseInt(mRadioList.get(i).getTag().toString());
            }
        }
        return 0;
    }

    private class WechatPayTask extends AsyncTask<Integer, Void, WechatPayResult>{
        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(PayForVipActivity.this);
            mProgressDialog.setTitle(R.string.app_name);
            mProgressDialog.setMessage("处理中...");
            mProgressDialog.show();
        }

        @Override
        protected WechatPayResult doInBackground(Integer... params) {
            JSONStrAccessor accessor = new JSONStrAccessor(PayForVipActivity.this,
                    1);
            WechatPayParam param = new WechatPayParam();
            param.setToken(AppApplication.mUserInfo.getToken());

            // If no option is selected, a price of 0 is sent.
            param.setPrice(getChoosedPrice());


            String data_str = CommonUtils.appEncrypt(new Gson().toJson(param));
            BaseRequst requst = new BaseRequst();
            requst.setData(data_str);

            String urlStr = "http://203.0.113.10:42802/App/PayWx/goto_pay_vip";
            String result_str = accessor.execute(urlStr, requst);
            if(result_str != null) {
                result_str = CommonUtils.appDecrypt(result_str);
                WechatPayResult response = new Gson().fromJson(result_str, WechatPayResult.class);
                if(response != null && response.getRcode() != null){
                    if(!"000000".equals(response.getRcode())){
                        return response;
                    }else{
                        WechatPayResult.ReqParam reqParam = response.getData().getReq_param();
                        AppApplication.mReqInfo = response.getData().getReq_info();
                        // Type 2 marks a VIP purchase in the shared statics, as opposed to 1 for
                        // gold.
                        AppApplication.mReqType = 2; //这是vip

                        if(reqParam != null) {
                            // 通过WXAPIFactory工厂，获取IWXAPI的实例
                            IWXAPI msgApi = WXAPIFactory.createWXAPI(PayForVipActivity.this, null);

                            // 将该app注册到微信
                            msgApi.registerApp(reqParam.getAppid());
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
                // Unlike the wallet task, success responses are returned too, so onPostExecute
                // sees the success code and stays silent; null comes back only when there is no
                // reply or Gson yields null.
                return response;
            }
            return null;
        }

        @Override
        protected void onPostExecute(WechatPayResult result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            // A null result or missing code is shown as a network error; a non-success code toasts
            // the server description when present.
            if(result != null && result.getRcode() != null){
                if(!"000000".equals(result.getRcode())){
                    if(result.getRdesc() != null) {
                        ToastUtil.show(PayForVipActivity.this, result.getRdesc());
                    }
                }
            }else{
                ToastUtil.show(PayForVipActivity.this, R.string.err_net);
            }
        }
    }
}
