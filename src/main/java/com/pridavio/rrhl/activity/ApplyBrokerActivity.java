/*
 * Edits and submits a user's broker profile: real name, company, phone, job title, job date,
 * Taobao account, and bank card with bank name. Values come from AppApplication.mUserInfo. Each
 * edit, whether from a text dialog, the date picker, the phone screen or the job screen, is saved
 * at once through ModifyFieldTask, which stores the server's returned user back into
 * AppApplication. Entering a bank card also runs GetBankNameTask, whose bank name is then saved as
 * yh_bank. The title-bar submit button sends only the token to the broker-apply endpoint; field
 * values travel only through the per-field saves.
 */
package com.pridavio.rrhl.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pridavio.rrhl.AppApplication;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.data.UserInfo;
import com.pridavio.rrhl.http.HttpConstants;
import com.pridavio.rrhl.http.JSONStrAccessor;
import com.pridavio.rrhl.http.data.ApplyBrokerParam;
import com.pridavio.rrhl.http.data.BaseRequst;
import com.pridavio.rrhl.http.data.BaseResult;
import com.pridavio.rrhl.http.data.GetBankNameParam;
import com.pridavio.rrhl.http.data.GetBankNameResult;
import com.pridavio.rrhl.http.data.ModifyParam;
import com.pridavio.rrhl.http.data.ModifyResult;
import com.pridavio.rrhl.util.CommonUtils;
import com.pridavio.rrhl.util.ToastUtil;
import com.pridavio.rrhl.view.MyDialog;
import com.pridavio.rrhl.view.OnSingleClickListener;
import com.pridavio.rrhl.view.TitleBar;

import java.util.Calendar;

public class ApplyBrokerActivity extends BaseActivity {
	
	private TitleBar mTitleBar = null;
	private TextView mRealname = null;
	private TextView mCompany = null;
	private TextView mPhone = null;
	private TextView mJob = null;
	private TextView mTime = null;
	private TextView mTbAccount = null;
	private TextView mBankeAccount = null;
	private TextView mBankName = null;
	
	/**
     * 请求码
     */
    public static final int JOB_SELECT_REQUEST_CODE = 1000;
    /**
     * Request codes that tell the two screens' results apart in onActivityResult; the job result
     * is matched against JobChildActivity's response code.
     */
    public static final int UPDATE_TEL_REQUEST_CODE = 3000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_broker_layout);
		findViews();
		initViews();
	}
	
	private void findViews() {
		mTitleBar = (TitleBar)findViewById(R.id.title_bar);
		mRealname = (TextView)findViewById(R.id.realname);
		mCompany = (TextView)findViewById(R.id.company);
		mPhone = (TextView)findViewById(R.id.company_phone);
		mJob = (TextView)findViewById(R.id.job);
		mTime = (TextView)findViewById(R.id.job_time);
		mTbAccount = (TextView)findViewById(R.id.tb_account);
		mBankeAccount = (TextView)findViewById(R.id.bank_account);
		mBankName = (TextView)findViewById(R.id.bank_name);
	}
	
	private void initViews() {
		mTitleBar.setTitleText("经纪人信息");
		mTitleBar.setLeftBack(this);
		// The submit button sends the apply request and does not resend any field values.
		mTitleBar.setRightButton(R.drawable.submit, new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				new SubmitTask().execute();
			}
		});
		
		// Requires AppApplication.mUserInfo to be loaded; every null field is shown as an empty
		// string, and broker fields stay blank when there is no broker info.
		mRealname.setText(AppApplication.mUserInfo.getReal_name() != null ? AppApplication.mUserInfo.getReal_name() : "");
		if (AppApplication.mUserInfo.getBroker_info() != null) {
			UserInfo.BrokerInfo broker = AppApplication.mUserInfo.getBroker_info();
			mCompany.setText(broker.getCompany() != null ? broker.getCompany() : "");
			mPhone.setText(broker.getTelephone() != null ? broker.getTelephone() : "");
			mJob.setText(broker.getJobtitle() != null ? broker.getJobtitle() : "");
			mTime.setText(broker.getJobdate() != null ? broker.getJobdate() : "");
			mTbAccount.setText(broker.getTaobao() != null ? broker.getTaobao() : "");
			mBankeAccount.setText(broker.getYh_card() != null ? broker.getYh_card() : "");
			mBankName.setText(broker.getYh_bank() != null ? broker.getYh_bank() : "");
		}
	}
	
	public void showEditDialog(View v) {
		// Each editable row carries the server field name as its tag, and holds child views tagged
		// "fieldname" (used as the dialog title) and "fieldvalue" (the text being edited).
		final String field = v.getTag().toString();
		final TextView textView = (TextView)v.findViewWithTag("fieldvalue");
		
		final EditText editText = new EditText(this);
		editText.setText(textView.getText().toString());
		editText.setTextColor(getResources().getColor(R.color.black));
		new AlertDialog.Builder(this)
				.setTitle(((TextView)v.findViewWithTag("fieldname")).getText().toString())
				.setView(editText)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String value = editText.getText().toString();
						// Empty input is rejected with a toast and nothing is sent; otherwise the
						// label is updated before the server answers.
						if (value == null || value.equals("")) {
							ToastUtil.show(ApplyBrokerActivity.this, "请输入银行卡号");
						}
						else {
							textView.setText(value);
							new ModifyFieldTask(field, value).execute();
							// A new bank card also triggers a bank-name lookup, which runs
							// alongside the field save.
							if(field.equals("yh_card")){
								new GetBankNameTask(value).execute();
							}
						}
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
	
	public void showDataPicker(View v) {
		// Uses the same tag convention as showEditDialog; the picked date is saved under the row's
		// field tag.
		final String field = v.getTag().toString();
		final TextView textview = (TextView)v.findViewWithTag("fieldvalue");
		
		final MyDialog dialog = new MyDialog(this, R.style.MyDialog, R.layout.datapicker_dialog);
		
		View view = dialog.getContentView();
		final DatePicker datePicker = (DatePicker)view.findViewById(R.id.date_picker);
		TextView confirmBtn = (TextView)view.findViewById(R.id.confirm);
		TextView cancelBtn = (TextView)view.findViewById(R.id.cancel);
		
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		// The picker starts on today's date and has no change listener; its value is read only on
		// confirm.
		datePicker.init(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
		// Blocking descendant focus keeps the picker's inner text fields from taking focus and
		// opening the keyboard.
		datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		
		confirmBtn.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				StringBuffer date = new StringBuffer();
				// getMonth() is zero-based, hence the +1; %02d pads to two digits, so month index
				// 0 and day 7 give "-01-07".
				date.append(String.format("%d-%02d-%02d", datePicker.getYear(), datePicker.getMonth()+1, datePicker.getDayOfMonth()));
				textview.setText(date);
				
				new ModifyFieldTask(field, date.toString()).execute();
				
				dialog.dismiss();
			}
		});
		
		cancelBtn.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				dialog.dismiss();
			}
		});
		
		// Only the confirm and cancel buttons close the dialog.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	private class SubmitTask extends AsyncTask<Void, Void, BaseResult> {
		
		/**
		 * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread.
		 */
		private ProgressDialog mProgressDialog = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(ApplyBrokerActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage("处理中...");
			mProgressDialog.show();
		}
		
		@Override
		protected BaseResult doInBackground(Void... params) {
			JSONStrAccessor accessor = new JSONStrAccessor(ApplyBrokerActivity.this, 1);
			ApplyBrokerParam param = new ApplyBrokerParam();
			// Only the session token is sent; the profile fields reach the server through
			// ModifyFieldTask.
			param.setToken(AppApplication.mUserInfo.getToken());
			String dataStr = new Gson().toJson(param);
			dataStr = CommonUtils.appEncrypt(dataStr);
			
			BaseRequst requst = new BaseRequst();
			requst.setData(dataStr);
			String responseStr = accessor.execute(HttpConstants.USER_BROKER_APPLY_URL, requst);
			if (responseStr != null) {
				responseStr = CommonUtils.appDecrypt(responseStr);
				return new Gson().fromJson(responseStr, BaseResult.class);
			}
			// A null body becomes a null result, which shows the network-error toast.
			return null;
		}

		@Override
		protected void onPostExecute(BaseResult result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			if (result == null || result.getRcode() == null) {
				ToastUtil.show(ApplyBrokerActivity.this, R.string.err_net);
			}
			else {
				// The server's message is shown whatever the rcode, and local user data is left
				// unchanged.
				if (result.getRdesc() != null) {
					ToastUtil.show(ApplyBrokerActivity.this, result.getRdesc());
				}
			}
		}
	}
	private class ModifyFieldTask extends AsyncTask<Void, Void, ModifyResult> {
		/**
		 * The server field name and its new value, fixed at construction.
		 */
		private String mField;
		private String mValue;
		
		private ProgressDialog mProgressDialog = null;
		
		public ModifyFieldTask(String field, String value) {
			this.mField = field;
			this.mValue = value;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(ApplyBrokerActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage("处理中...");
			mProgressDialog.show();
		}

		@Override
		protected ModifyResult doInBackground(Void... params) {
			JSONStrAccessor accessor = new JSONStrAccessor(ApplyBrokerActivity.this, 1);
			ModifyParam param = new ModifyParam();
			param.setToken(AppApplication.mUserInfo.getToken());
			// real_name is stored in the user table; every other field edited here goes to
			// broker_info.
			if ("real_name".equals(mField)) {
				param.setTb_name("user");
			}
			else {
				param.setTb_name("broker_info");
			}
			param.setTb_field(mField);
			param.setTb_value(mValue);
			
			String dataStr = new Gson().toJson(param);
			dataStr = CommonUtils.appEncrypt(dataStr);
			
			BaseRequst requst = new BaseRequst();
			requst.setData(dataStr);
			String responseStr = accessor.execute(HttpConstants.USER_SET_INFO_URL, requst);
			if (responseStr != null) {
				responseStr = CommonUtils.appDecrypt(responseStr);
				return new Gson().fromJson(responseStr, ModifyResult.class);
			}
			return null;
		}

		@Override
		protected void onPostExecute(ModifyResult result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			if (result == null || result.getRcode() == null) {
				ToastUtil.show(ApplyBrokerActivity.this, R.string.err_net);
			}
			else {
				// On success the server returns the whole user record, which replaces the stored
				// user.
				if ("000000".equals(result.getRcode())) {
					ToastUtil.show(ApplyBrokerActivity.this, "修改成功");
					
					UserInfo user = result.getData();
					// The current token is copied onto the returned user and firstStart is cleared
					// before saving; encryptUserInfo also swaps AppApplication.mUserInfo for this
					// object.
					user.setToken(AppApplication.mUserInfo.getToken());
					user.setFirstStart(false);
					AppApplication.encryptUserInfo(user);
				}
				else {
					if (result.getRdesc() != null) {
						ToastUtil.show(ApplyBrokerActivity.this, result.getRdesc());
					}
				}
			}
		}
	}
	private class GetBankNameTask extends AsyncTask<Void, Void, GetBankNameResult> {
		
		/**
		 * The card number entered in the edit dialog, sent for the lookup.
		 */
		private String cardNo = null;
		
		public GetBankNameTask(String cardNo) {
			this.cardNo = cardNo;
		}
		
		/**
		 * Shows no progress dialog of its own, because it runs alongside the card save, which
		 * already shows one.
		 */
		@Override
		protected GetBankNameResult doInBackground(Void... params) {
			JSONStrAccessor accessor = new JSONStrAccessor(ApplyBrokerActivity.this, 1);
			GetBankNameParam param = new GetBankNameParam();
			param.setToken(AppApplication.mUserInfo.getToken());
			param.setCard_no(cardNo);
			
			String dataStr = new Gson().toJson(param);
			dataStr = CommonUtils.appEncrypt(dataStr);
			
			BaseRequst requst = new BaseRequst();
			requst.setData(dataStr);
			String responseStr = accessor.execute(HttpConstants.GET_BANK_URL, requst);
			if (responseStr != null) {
				responseStr = CommonUtils.appDecrypt(responseStr);
				return new Gson().fromJson(responseStr, GetBankNameResult.class);
			}
			return null;
		}

		@Override
		protected void onPostExecute(GetBankNameResult result) {
			super.onPostExecute(result);
			if (result == null || result.getRcode() == null) {
				ToastUtil.show(ApplyBrokerActivity.this, R.string.err_net);
			}
			else {
				if ("000000".equals(result.getRcode())) {
					// A returned bank name fills the label and is saved as yh_bank, which starts a
					// second ModifyFieldTask; a missing name changes nothing.
					if (result.getData().getBank_name() != null) {
						mBankName.setText(result.getData().getBank_name());
						new ModifyFieldTask("yh_bank", result.getData().getBank_name()).execute();
					}
					
				}
				else {
					if (result.getRdesc() != null) {
						ToastUtil.show(ApplyBrokerActivity.this, result.getRdesc());
					}
				}
			}
		}
	}
	
//--------------------------------------------------------------------------------关于修改电话和修改职业
	public void toUpdateTel(View view) {
		Intent intent = new Intent(this, UpdateTelActivity.class);
		// The current phone number is passed, trimmed, as the "tel" extra.
		intent.putExtra("tel", mPhone.getText().toString().trim());
		startActivityForResult(intent, UPDATE_TEL_REQUEST_CODE);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Phone result: the new number from the "tel" extra is saved to the server and shown; data
		// is read only after both codes match.
		if(requestCode == UPDATE_TEL_REQUEST_CODE&& resultCode == UpdateTelActivity.UPDATE_TEL_RESULTE_CODE){
			// 实时进行更新
			new ModifyFieldTask("telephone", data.getStringExtra("tel")).execute();
			mPhone.setText(data.getStringExtra("tel"));
			
		}
		// 修改职业成功
		if( requestCode == JOB_SELECT_REQUEST_CODE && resultCode == JobChildActivity.JOB_SELECT_RESPONSE_CODE){
				// The job result is applied only when the returned "success" extra is true; its
				// "job" text is then shown and saved as jobtitle.
				if (data.getBooleanExtra("success", false)){
					String jobString = data.getStringExtra("job");
					mJob.setText(jobString);
					// 进行修改后的提交到服务器
					new ModifyFieldTask("jobtitle", jobString).execute();
				}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 选择职业
	 * @param view
	 */
	public void toJobActivity(View view){
		 Intent intent = new Intent(this, JobAtivity.class);
		 // Passes "broker_info" as tab_name, the same table ModifyFieldTask uses for jobtitle; the
		 // result comes back under JOB_SELECT_REQUEST_CODE.
		 intent.putExtra("tab_name", "broker_info");
         startActivityForResult(intent, JOB_SELECT_REQUEST_CODE);
	}
	
}
