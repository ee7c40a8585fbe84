/*
 * Shows either an about page or a question-and-answer page in a WebView, chosen by the "index"
 * extra (0 for about, anything else for Q&A). onCreate reads the extra, binds the views and sets
 * the title, then starts Task, which fetches the HTML in the background and loads it into the
 * WebView or shows an error toast.
 */
package com.pridavio.rrhl.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.http.HttpConstants;
import com.pridavio.rrhl.http.JSONStrAccessor;
import com.pridavio.rrhl.http.data.AboutmeResult;
import com.pridavio.rrhl.http.data.BaseParam;
import com.pridavio.rrhl.http.data.BaseRequst;
import com.pridavio.rrhl.http.data.BaseResult;
import com.pridavio.rrhl.util.CommonUtils;
import com.pridavio.rrhl.util.ToastUtil;
import com.pridavio.rrhl.view.TitleBar;

public class AboutOurActivity extends BaseActivity {
	private TitleBar mTitleBar;
	private WebView mWebView;
	private int index;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_string_layout);
		getIntentData();
		findViews();
		initViews();
	}
	private void getIntentData(){
		Intent intent = getIntent();
		// A missing extra defaults to 0, the about page.
		index = intent.getIntExtra("index", 0);
	}
	private void findViews() {
		mTitleBar = (TitleBar)findViewById(R.id.title_bar);
		mWebView = (WebView)findViewById(R.id.webview);
	}
	
	private void initViews() {
		if(index == 0){
			mTitleBar.setLeftBack(this);	
			mTitleBar.setTitleText("关于我们");
		}else{
			mTitleBar.setLeftBack(this);
			mTitleBar.setTitleText("常见问题解答");
		}
		
		mWebView.getSettings().setJavaScriptEnabled(true);	
		mWebView.setWebChromeClient(new WebChromeClient());
		new Task().execute();
	}
	
	private class Task extends AsyncTask<Void, Void, BaseResult> {
		@Override
		protected AboutmeResult doInBackground(Void... params) {
			JSONStrAccessor accessor = new JSONStrAccessor(AboutOurActivity.this, 1);
			// Both requests send an empty BaseParam, encrypted as JSON inside BaseRequst's data
			// field.
			BaseParam param = new BaseParam();
			String dataStr = new Gson().toJson(param);
			dataStr = CommonUtils.appEncrypt(dataStr);			
			BaseRequst requst = new BaseRequst();
			requst.setData(dataStr);
			String responseStr;
			AboutmeResult result;
			// The about response is decrypted and parsed; the Q&A response is used raw as page
			// HTML, wrapped in an AboutmeResult with rcode "000000" so onPostExecute treats both
			// alike.
			if(index == 0){
				responseStr = accessor.execute(HttpConstants.GET_ABOUTME, requst);
				if (responseStr != null) {
					responseStr = CommonUtils.appDecrypt(responseStr);
					result = new Gson().fromJson(responseStr, AboutmeResult.class);
					return result;
				}
			}else{
				responseStr = accessor.execute(HttpConstants.GET_QA, requst);
				if (responseStr != null) {
					result = new AboutmeResult();
					result.setData(responseStr);
					result.setRcode("000000");
					return result;
				}
			}		
			// null means the request returned no body, which onPostExecute reports as a network
			// error.
			return null;
		}

		@Override
		protected void onPostExecute(BaseResult result) {
			super.onPostExecute(result);
			if (result == null || result.getRcode() == null) {
				ToastUtil.show(AboutOurActivity.this, R.string.err_net);
			}
			else {
				if ("000000".equals(result.getRcode())) {
					// The cast holds because doInBackground returns only AboutmeResult or null.
					AboutmeResult ar=(AboutmeResult)result;
					if(ar.getData() != null){
						// Relative image sources are prefixed with a fixed server host so they
						// resolve with a null base URL, e.g. src="/a.png" becomes
						// src="<host>/a.png".
						mWebView.loadDataWithBaseURL(null,ar.getData().replace("src=\"", "src=\"http://203.0.113.10:42802"), "text/html", "utf-8", null);
					}
					
				}else if(result.getRdesc() != null){
					ToastUtil.show(AboutOurActivity.this, result.getRdesc());
				}
			}
		}
	}
	
	
}
