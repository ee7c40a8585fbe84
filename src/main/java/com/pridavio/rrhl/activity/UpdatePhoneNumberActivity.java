/*
 * Lets the signed-in user replace their mobile number in two server round trips. getVerifyCode
 * checks the typed number and runs GetCodeTask to request a code. The title bar's confirm button
 * then checks the number and a 4-character code and runs updatePhoneNumberTask. Each task turns a
 * parameter object into JSON with Gson, encrypts it into a BaseRequst, posts it, then decrypts the
 * reply and parses it into a BaseResult that onPostExecute reports by toast. On success the second
 * task updates AppApplication.mUserInfo and hands the new number back to the calling screen.
 */
package com.pridavio.rrhl.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.pridavio.rrhl.AppApplication;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.common.VCodeType;
import com.pridavio.rrhl.http.JSONStrAccessor;
import com.pridavio.rrhl.http.data.BaseRequst;
import com.pridavio.rrhl.http.data.BaseResult;
import com.pridavio.rrhl.http.data.UpdatePhoneNumberParam;
import com.pridavio.rrhl.http.data.VCodeParam;
import com.pridavio.rrhl.util.CommonUtils;
import com.pridavio.rrhl.util.ToastUtil;
import com.pridavio.rrhl.view.OnSingleClickListener;
import com.pridavio.rrhl.view.TitleBar;

/**
 * 
 * @description 修改手机号
 * 
 */
public class UpdatePhoneNumberActivity extends BaseActivity {
	/**
	 * Passed to setResult only on a successful change, together with the new number under the
	 * "phone" extra, so the caller tells success apart by this result code.
	 */
	public static final int UPDATE_PHONE_NUMBER_RESPONSE_CODE= 2001;
	private TitleBar update_phone_title_bar;
	private EditText phone_number,verify_code;
	/**
	 * Set by the click handlers on the UI thread just before a task starts, and read later in
	 * doInBackground, so each request carries the values from the last click that passed
	 * validation.
	 */
	private String phoneNumber,code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_number);

		initView();

	}

	private void initView() {

		update_phone_title_bar = (TitleBar) findViewById(R.id.update_phone_title_bar);
		phone_number = (EditText) findViewById(R.id.phone_number);
		verify_code = (EditText) findViewById(R.id.verify_code);
		
		update_phone_title_bar.setTitleText("修改手机号");
		// The number is checked before the code, so a bad number only ever shows the phone toast
		// and the code field is not read.
		update_phone_title_bar.setRightButton("确定", new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {


				//检查手机号
				phoneNumber=phone_number.getText().toString().trim();
				if (!CommonUtils.isMobile(phoneNumber)) {
					ToastUtil.show(UpdatePhoneNumberActivity.this, R.string.regist_phonenumber);
				}else {
					//检查验证码长度
					 code = verify_code.getText().toString();
					// Unlike the phone, the code is not trimmed, so "1234" passes while "1234 "
					// (length 5) is rejected.
					if (code==null || code.length()!=4) {
						ToastUtil.show(UpdatePhoneNumberActivity.this, R.string.regist_code_limit_toast);
					}else {
						new updatePhoneNumberTask().execute();
					}
				}
				
				
			}
		});

		// The back button is wired after the confirm button; neither depends on the other.
		update_phone_title_bar.setLeftBack(this);
	}

	

	/**
	 * 获取验证码
	 * 
	 * @param view
	 */
	public void getVerifyCode(View view) {
		//检查手机号是否输入正确
		phoneNumber=phone_number.getText().toString().trim();
		// Only the number is needed to request a code, and it uses the same isMobile rule as the
		// confirm button, so a number accepted here will also pass there.
		if (!CommonUtils.isMobile(phoneNumber)) {
			ToastUtil.show(UpdatePhoneNumberActivity.this, R.string.regist_phonenumber);
		}else {
			new GetCodeTask().execute();
		}
	}
	
	
	/** 
	 * @Description:获取验证码的异步任务
	 *  
	 */ 
	private class GetCodeTask extends AsyncTask<Void, Void, BaseResult>{
		private ProgressDialog mProgressDialog;
		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// The dialog is created and shown on the UI thread before the request and dismissed in
			// onPostExecute whatever the outcome, so the user cannot act while it is up.
			mProgressDialog=new ProgressDialog(UpdatePhoneNumberActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage("处理中...");
			mProgressDialog.show();
		}
		
		@Override
		protected BaseResult doInBackground(Void... params) {
			
			JSONStrAccessor strAccessor=new JSONStrAccessor(UpdatePhoneNumberActivity.this, 1);
			VCodeParam vCodeParam=new VCodeParam();
			vCodeParam.setMobile(phoneNumber);
			// The same VCODE_RESET_PHONE type is sent again with the code in
			// updatePhoneNumberTask, so both requests name the same code purpose.
			vCodeParam.setVtype(VCodeType.VCODE_RESET_PHONE);
			
			// The whole JSON body is encrypted, and the request carries only that cipher text in
			// its data field.
			String encrtptStr=CommonUtils.appEncrypt(new Gson().toJson(vCodeParam));
			
			BaseRequst quest=new BaseRequst();
			quest.setData(encrtptStr);
			
			String resultStr=strAccessor.execute("http://203.0.113.1:42802/App/User/send_vcode", quest);
			
			
			BaseResult result=null;
			// When the accessor returns null, result stays null, and onPostExecute reports that as
			// a network error.
			if (resultStr!=null) {
				
				String decryptStr = CommonUtils.appDecrypt(resultStr);
				result=new Gson().fromJson(decryptStr, BaseResult.class);
				
				
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(BaseResult result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			// There are three outcomes: no reply or no rcode gives the network error toast, rcode
			// "000000" counts as success, and any other rcode shows the server's rdesc.
			if (result==null || result.getRcode()==null) {
                ToastUtil.show(UpdatePhoneNumberActivity.this, R.string.err_net);
				
			}else if ("000000".equals(result.getRcode())) {

				ToastUtil.show(UpdatePhoneNumberActivity.this,"验证码发送成功");

			} else {
				// A failure reply without an rdesc shows nothing, and the dialog is already
				// dismissed.
				if (result.getRdesc() != null) {

                    ToastUtil.show(UpdatePhoneNumberActivity.this,result.getRdesc());
				}
			}
		}
		
	}
	
	private class updatePhoneNumberTask extends AsyncTask<Void, Void, BaseResult>{
		private ProgressDialog mProgressDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			mProgressDialog=new ProgressDialog(UpdatePhoneNumberActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage("处理中...");
			mProgressDialog.show();
		}
		
		@Override
		protected BaseResult doInBackground(Void... params) {
			JSONStrAccessor strAccessor=new JSONStrAccessor(UpdatePhoneNumberActivity.this, 1);
			UpdatePhoneNumberParam updatePhoneNumberParam=new UpdatePhoneNumberParam();
			updatePhoneNumberParam.setMobile(phoneNumber);
			updatePhoneNumberParam.setVtype(VCodeType.VCODE_RESET_PHONE);
			updatePhoneNumberParam.setVcode(code);
			// This reads the token from the logged-in user in AppApplication.mUserInfo, so it
			// needs that object to be set.
			updatePhoneNumberParam.setToken(AppApplication.mUserInfo.getToken());
			
			String encryptStr=CommonUtils.appEncrypt(new Gson().toJson(updatePhoneNumberParam));
			
			BaseRequst request=new BaseRequst();
			request.setData(encryptStr);
			
			String responseStr=strAccessor.execute("http://203.0.113.1:42802/App/User/chagne_mobile", request);
			BaseResult result=null;
			if (responseStr!=null) {
				Log.e("tag", CommonUtils.appDecrypt(responseStr));
				result=new Gson().fromJson(CommonUtils.appDecrypt(responseStr), BaseResult.class);
				
				
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(BaseResult result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			if (result==null || result.getRcode()==null) {
                ToastUtil.show(UpdatePhoneNumberActivity.this, R.string.err_net);
				
			}else if ("000000".equals(result.getRcode())) {

				ToastUtil.show(UpdatePhoneNumberActivity.this,"修改成功");
				// The number is changed locally only after the server reports success, then the
				// updated object is passed to encryptUserInfo.
				AppApplication.mUserInfo.setMobile(phoneNumber);
				AppApplication.encryptUserInfo(AppApplication.mUserInfo);
				
				Intent intent=new Intent();
				intent.putExtra("phone", phoneNumber);
				// The activity finishes right after setting its result, so the caller gets the
				// "phone" extra back at once.
				setResult(UPDATE_PHONE_NUMBER_RESPONSE_CODE, intent);
				UpdatePhoneNumberActivity.this.finish();
				
				
			} else {
				if (result.getRdesc() != null) {

                    ToastUtil.show(UpdatePhoneNumberActivity.this,result.getRdesc());
				}
			}
		}
	}

}
