/*
 * One screen serves both registration and password reset, chosen by the "PageType" extra, which
 * defaults to VCODE_RIGISTER. getVCode checks the phone number, then GetCodeTask posts an
 * encrypted VCodeParam to request a verification code. submitPassword checks the network, the
 * phone number, a four-character code, the password rules and the confirmation, in that order.
 * Then SetPasswrodTask posts a PasswordParam to the register or reset URL, depending on the page
 * type. After registering, the returned token is stored and the personal-info screen opens; after
 * a reset, the activity finishes.
 */
package com.pridavio.rrhl.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.pridavio.rrhl.AppApplication;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.common.VCodeType;
import com.pridavio.rrhl.http.HttpConstants;
import com.pridavio.rrhl.http.JSONStrAccessor;
import com.pridavio.rrhl.http.data.BaseRequst;
import com.pridavio.rrhl.http.data.BaseResult;
import com.pridavio.rrhl.http.data.PasswordParam;
import com.pridavio.rrhl.http.data.PasswordResult;
import com.pridavio.rrhl.http.data.VCodeParam;
import com.pridavio.rrhl.util.CommonUtils;
import com.pridavio.rrhl.util.NetworkUtil;
import com.pridavio.rrhl.util.ToastUtil;
import com.pridavio.rrhl.view.OnSingleClickListener;
import com.pridavio.rrhl.view.TitleBar;

/**
 * 设置密码
 */
public class SetPasswordActivity extends BaseActivity {
    private TitleBar mTitleBar;
    /**
     * Holds a VCodeType constant that picks the title, the vtype sent to the server and the
     * endpoint. Any other value leaves the title unset, and submitting ends with responseStr null,
     * which is reported as a network error.
     */
    private int mPageType;

    private EditText mPhoneEdit;
    private EditText mCodeEdit;
    private EditText mPwdEdit;
    private EditText mConfirmPwdEdit;

    private ImageView mSendCodeBtn;
    private ImageView mConfirmBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setpassword_layout);
        mPageType = getIntent().getIntExtra("PageType", VCodeType.VCODE_RIGISTER);
        findViews();
        initViews();

    }

    private void findViews() {
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mPhoneEdit = (EditText) findViewById(R.id.phone);
        mCodeEdit = (EditText) findViewById(R.id.code);
        mPwdEdit = (EditText) findViewById(R.id.password);
        mConfirmPwdEdit = (EditText) findViewById(R.id.password_confirm);
        mSendCodeBtn = (ImageView) findViewById(R.id.getcode_btn);
        mConfirmBtn = (ImageView) findViewById(R.id.confirm_btn);
    }

    private void initViews() {
        if (mPageType == VCodeType.VCODE_RIGISTER) {
            mTitleBar.setTitleText("用户注册");
        } else if (mPageType == VCodeType.VCODE_REST_PWD) {
            mTitleBar.setTitleText("重设密码");
        }
        mTitleBar.setLeftBack(this);

        mSendCodeBtn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                getVCode();
            }
        });

        mConfirmBtn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                submitPassword();
            }
        });
    }

    // 点击发送验证码
    private void getVCode() {
        // The code request is gated only on the phone format; an invalid number stops here before
        // any network call.
        String phoneNumber = mPhoneEdit.getText().toString().trim();
        if (!CommonUtils.isMobile(phoneNumber)) {
            ToastUtil.show(this, R.string.regist_phonenumber);
            return;
        }

        // 发送验证码
        new GetCodeTask().execute();

    }

    // 点击提交
    private void submitPassword() {
        // Connectivity is checked before any field, so with no network only the network toast
        // appears.
        if (!NetworkUtil.isNetworkAvaiable(this)) {
            ToastUtil.show(this, R.string.networkbad);
            return;
        }

        // 判断手机号
        String phoneNumber = mPhoneEdit.getText().toString().trim();
        if (!CommonUtils.isMobile(phoneNumber)) {
            ToastUtil.show(this, R.string.regist_phonenumber);
            return;
        }

        // 判断验证码
        String code = mCodeEdit.getText().toString();
        // The code must be exactly four characters and is not trimmed: "1234" passes, while "123"
        // or "12345" are rejected.
        if (code == null || code.length() != 4) {
            ToastUtil.show(this, R.string.regist_code_limit_toast);
            return;
        }

        // 判断密码
        String password = mPwdEdit.getText().toString();
        String confirmPassword = mConfirmPwdEdit.getText().toString();
        // The confirmation is compared only after the password passes isPwdLegal, so at most one
        // password toast is shown.
        if (!CommonUtils.isPwdLegal(password)) {
            ToastUtil.show(this, R.string.regist_pwd_limit_toast);
            return;
        } else if (!password.equals(confirmPassword)) {
            ToastUtil.show(this, R.string.regist_pwd_confirm_limit_toast);
            return;
        } else {
            // 发送密码, 验证码, 手机号
            new SetPasswrodTask().execute();
        }

    }

    private class GetCodeTask extends AsyncTask<Void, Void, BaseResult> {
        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each task creates its own dialog, and onPostExecute dismisses it before branching,
            // so it closes on every outcome.
            mProgressDialog = new ProgressDialog(SetPasswordActivity.this);
            mProgressDialog.setTitle(R.string.app_name);
            mProgressDialog.setMessage("处理中...");
            mProgressDialog.show();
        }

        @Override
        protected BaseResult doInBackground(Void... params) {
            JSONStrAccessor accessor = new JSONStrAccessor(
                    SetPasswordActivity.this, 1);
            VCodeParam param = new VCodeParam();
            param.setMobile(mPhoneEdit.getText().toString());
            // vtype carries mPageType, so the code is requested for the same flow that will later
            // submit it.
            param.setVtype(mPageType);
            String json = new Gson().toJson(param);
            String dataStr = CommonUtils.appEncrypt(json);
            BaseRequst request = new BaseRequst();
            request.setData(dataStr);
            String responseStr = accessor.execute(HttpConstants.USER_SEND_VCODE_URL, request);
            BaseResult result = null;
            if (responseStr != null) {
                result = new Gson().fromJson(CommonUtils.appDecrypt(responseStr),
                        BaseResult.class);
            }

            return result;
        }

        @Override
        protected void onPostExecute(BaseResult result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            if (result == null || result.getRcode() == null) {
                ToastUtil.show(SetPasswordActivity.this, R.string.err_net);
            } else if ("000000".equals(result.getRcode())) {
                ToastUtil.show(SetPasswordActivity.this, "验证码发送成功");
            } else {
                if (result.getRdesc() != null) {
                    ToastUtil.show(SetPasswordActivity.this, result.getRdesc());
                }
            }

        }

    }

    private class SetPasswrodTask extends
            AsyncTask<Void, Void, PasswordResult> {
        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(SetPasswordActivity.this);
            mProgressDialog.setTitle(R.string.app_name);
            mProgressDialog.setMessage("处理中...");
            mProgressDialog.show();
        }

        @Override
        protected PasswordResult doInBackground(Void... params) {
            JSONStrAccessor accessor = new JSONStrAccessor(
                    SetPasswordActivity.this, 1);
            PasswordParam param = new PasswordParam();
            param.setAccount(mPhoneEdit.getText().toString());
            param.setPassword(mPwdEdit.getText().toString());
            param.setVcode(mCodeEdit.getText().toString());
            // Account, password, code and vtype are read from the fields when the task runs in the
            // background, not captured during validation.
            param.setVtype(mPageType);
            String json = new Gson().toJson(param);
            String dataStr = CommonUtils.appEncrypt(json);
            BaseRequst request = new BaseRequst();
            request.setData(dataStr);
            // Stays null when mPageType matches neither constant, which skips parsing and falls
            // into the network-error branch.
            String responseStr = null;
            if (mPageType == VCodeType.VCODE_RIGISTER) {
                responseStr = accessor.execute(HttpConstants.USER_REGISTER_URL, request);
            } else if (mPageType == VCodeType.VCODE_REST_PWD) {
                responseStr = accessor.execute(HttpConstants.USER_RESET_PWD_URL,
                        request);
            }

            PasswordResult result = null;
            if (responseStr != null) {
                result = new Gson().fromJson(CommonUtils.appDecrypt(responseStr), PasswordResult.class);
            }
            return result;
        }

        @Override
        protected void onPostExecute(PasswordResult result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            if (result == null || result.getRcode() == null) {
                ToastUtil.show(SetPasswordActivity.this, R.string.err_net);
            } else if ("000000".equals(result.getRcode())) {
                if (mPageType == VCodeType.VCODE_RIGISTER) {
                    ToastUtil.show(SetPasswordActivity.this, "注册成功");
                    // token
                    AppApplication.mUserInfo.setToken(result.getData().getToken());
                    AppApplication.encryptUserInfo(AppApplication.mUserInfo);

                    Intent intent = new Intent(SetPasswordActivity.this, RegisterPersonalInfoAvtivity.class);
                    intent.putExtra("login_way", 0);
                    // Registration leaves this activity on the back stack, while a reset finishes
                    // it.
                    startActivity(intent);
                } else if (mPageType == VCodeType.VCODE_REST_PWD) {
                    ToastUtil.show(SetPasswordActivity.this, "密码重设成功");
                    finish();
                }

            } else {
                // Failure codes show the server's description only when one is given; otherwise
                // the dialog simply closes.
                if (result.getRdesc() != null) {
                    ToastUtil.show(SetPasswordActivity.this, result.getRdesc());
                }
            }

        }
    }
}
