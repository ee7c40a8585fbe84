/*
 * Lets the user submit a broker code, or view their broker once one is set. The submit button
 * reads broker_id from the shared AppApplication.mUserInfo. If it is zero, it checks the network
 * and runs CommitDataTask; otherwise it opens that broker's details through toUserDetail.
 * CommitDataTask shows a progress dialog while it posts the encrypted code with the user token. On
 * success it saves the code as broker_id, stores the user info with encryptUserInfo and closes the
 * screen. On failure it shows the server's description or a network error.
 */
package com.pridavio.rrhl.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pridavio.rrhl.AppApplication;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.data.BrokerCode;
import com.pridavio.rrhl.http.JSONStrAccessor;
import com.pridavio.rrhl.http.data.BaseRequst;
import com.pridavio.rrhl.http.data.BaseResult;
import com.pridavio.rrhl.util.CommonUtils;
import com.pridavio.rrhl.util.NetworkUtil;
import com.pridavio.rrhl.util.ToastUtil;
import com.pridavio.rrhl.view.OnSingleClickListener;
import com.pridavio.rrhl.view.TitleBar;

public class MyBrokerActivity extends BaseActivity {

    private TextView mSubmitBtn;
    private TitleBar mTitleBar;
    private EditText mEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mybroker_layout);
        findViews();
        initVIews();
    }

    private void findViews()
    {
        mTitleBar = (TitleBar)findViewById(R.id.title_bar);
        mSubmitBtn = (TextView)findViewById(R.id.submit_btn);
        mEditText = (EditText)findViewById(R.id.broker_code);
    }

    private void initVIews()
    {
        mTitleBar.setTitleText("我的经纪人");
        mTitleBar.setLeftBack(this);
        mSubmitBtn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                int broker_id = AppApplication.mUserInfo.getBroker_id();
                // A broker_id of 0 is treated as no broker, so the button submits; any other value
                // opens that broker's details instead.
                if (0 == broker_id) {
                    doCommitData();
                }
                else {
                    toUserDetail(MyBrokerActivity.this, broker_id);
                }
            }
        });
    }
    
    private void doCommitData()
    {
        // The check runs on the UI thread before the task exists, so no progress dialog appears
        // when there is no network.
        if (!NetworkUtil.isNetworkAvaiable(this)) {
            ToastUtil.show(this, R.string.networkbad);
        }
        else {
            new CommitDataTask().execute();
        }
    }

    private class CommitDataTask extends AsyncTask<Void, Void, BaseResult>
    {
        /**
         * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread.
         */
        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(MyBrokerActivity.this);
            mProgressDialog.setTitle(R.string.app_name);
            mProgressDialog.setMessage("处理中...");
            mProgressDialog.show();
        }

        @Override
        protected BaseResult doInBackground(Void... params) {
            JSONStrAccessor accessor = new JSONStrAccessor(MyBrokerActivity.this, 1);
            accessor.enableJsonLog(true);
            BrokerCode param = new BrokerCode();
            param.setToken(AppApplication.mUserInfo.getToken());
            // Sends the trimmed text as typed; an empty field is sent as an empty string.
            param.setBroker_no(mEditText.getText().toString().trim());
            String dataStr = CommonUtils.appEncrypt(new Gson().toJson(param));
            BaseRequst request = new BaseRequst();
            request.setData(dataStr);
            String responseStr = accessor.execute("http://203.0.113.1:42802/App/User/set_user_broker", request);
            // A null response returns null, which onPostExecute reports as a network error.
            if (null != responseStr) {
                String decryStr = CommonUtils.appDecrypt(responseStr);
                return new Gson().fromJson(decryStr, BaseResult.class);
            }
            else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(BaseResult result) {
            super.onPostExecute(result);
            // Dismissed first, so every outcome closes the dialog.
            mProgressDialog.dismiss();
            if (null != result && null != result.getRcode()) {
                if ("000000".equals(result.getRcode())) {
                    ToastUtil.show(MyBrokerActivity.this, "已提交成功");
                    // The locally saved id is parsed from the field's trimmed text, so " 1024 "
                    // becomes broker_id 1024.
                    String brokerNo = mEditText.getText().toString().trim();
                    // With an empty code a success still closes the screen, but broker_id stays 0,
                    // so the next press submits again.
                    if (brokerNo.length() > 0) {
                        int broker_id = Integer.parseInt(brokerNo);
                        AppApplication.mUserInfo.setBroker_id(broker_id);
                        // Stores the updated user info, not just the copy held in memory.
                        AppApplication.encryptUserInfo(AppApplication.mUserInfo);
                    }
                    // The screen closes only on success; on failure it stays open so the code can
                    // be corrected.
                    MyBrokerActivity.this.finish();
                }
                else if (null != result.getRdesc()) {
                    ToastUtil.show(MyBrokerActivity.this, result.getRdesc());
                }
            }
            else {
                ToastUtil.show(MyBrokerActivity.this, R.string.err_net);
            }
        }
    }
}
