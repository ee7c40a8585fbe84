/*
 * Sends user feedback. fankui_click takes the trimmed text of the input box and either shows a
 * prompt toast when it is empty or calls submit. submit posts the user's token and the text as
 * encrypted JSON on a background thread, then reports the outcome by toast and clears the box on
 * success.
 */
package com.pridavio.rrhl.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.pridavio.rrhl.AppApplication;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.http.JSONStrAccessor;
import com.pridavio.rrhl.http.data.BaseRequst;
import com.pridavio.rrhl.http.data.BaseResult;
import com.pridavio.rrhl.http.data.FanKuiParam;
import com.pridavio.rrhl.util.CommonUtils;
import com.pridavio.rrhl.util.ToastUtil;
import com.pridavio.rrhl.view.TitleBar;

/**
 * 反馈意见界面
 *
 */
public class FanKuiActivity extends BaseActivity {
	
	private TitleBar fankui_title_bar;
	private EditText fankui_jianyi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fankui);
		initView();
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		fankui_title_bar = (TitleBar) findViewById(R.id.fankui_title_bar);
		fankui_jianyi = (EditText) findViewById(R.id.fankui_jianyi);
		
		fankui_title_bar.setLeftBack(this);
		fankui_title_bar.setTitleText("建议与反馈");
	}
	
	/**
	 * Takes a View argument, the signature Android click handlers use; each accepted tap starts a
	 * new request, so repeated taps send the feedback again.
	 */
	public void fankui_click(View view){
		String content=fankui_jianyi.getText().toString().trim();
		
		// After trim the string cannot be null, so the test comes down to emptiness; input of only
		// spaces becomes "" and gets the prompt.
		if(content!=null && !content.equals("")){
			submit(content);
		}else {
			toast("请您输入您给的建议！");
		}
		
	}
	
	private void submit(final String content){
		AsyncTask<Void, Void, BaseResult> task=new AsyncTask<Void, Void, BaseResult>() {

			@Override
			protected BaseResult doInBackground(Void... params) {
				JSONStrAccessor accessor = new JSONStrAccessor(
						FanKuiActivity.this, 1);
				FanKuiParam param = new FanKuiParam();
				param.setToken(AppApplication.mUserInfo.getToken());
				param.setContent(content);
				String str = new Gson().toJson(param);
				String dataStr = CommonUtils.appEncrypt(str);
				BaseRequst request = new BaseRequst();
				request.setData(dataStr);
				String responseStr = accessor
						.execute("http://203.0.113.1:42802/App/Settings/feedback", request);
				BaseResult result = null;
				if (responseStr != null) {
					String decryptStr = CommonUtils.appDecrypt(responseStr);
					result = new Gson()
							.fromJson(decryptStr, BaseResult.class);
				}
				return result;
			}

			@Override
			protected void onPostExecute(BaseResult result) {
				// A missing response or rcode gives the network error toast; a non-success rcode
				// shows rdesc only when the server sent one.
				if (result != null && result.getRcode() != null) {
					if("000000".equals(result.getRcode())){
						FanKuiActivity.this.toast("谢谢您给的宝贵建议。");
						// The box is cleared only on success, so after a failure the text stays
						// for another try.
						fankui_jianyi.setText("");
					}else {
						if(result.getRdesc()!= null){
							ToastUtil.show(FanKuiActivity.this,result.getRdesc());
						}
					}
				}else {
					ToastUtil.show(FanKuiActivity.this,R.string.err_net);
				}
			}
		};
		task.execute();
	}

}
