/*
 * Rates a broker, whose id comes from the "userid" extra, on three five-star rows and submits a
 * text comment. Each row keeps its score in a counter from 0 to 5. star_click updates a row's star
 * selection and its counter. submit_liuyan rejects empty text and otherwise starts
 * GetUserDetailTask. That task sends the text and the three counters encrypted, and on success
 * clears the text, the stars and the counters.
 */
package com.pridavio.rrhl.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.pridavio.rrhl.AppApplication;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.http.HttpConstants;
import com.pridavio.rrhl.http.JSONStrAccessor;
import com.pridavio.rrhl.http.data.BaseRequst;
import com.pridavio.rrhl.http.data.BaseResult;
import com.pridavio.rrhl.http.data.CommBrokerParam;
import com.pridavio.rrhl.util.CommonUtils;
import com.pridavio.rrhl.util.ToastUtil;
import com.pridavio.rrhl.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class LiuYanActivity extends BaseActivity {

	private TitleBar liu_yan_title_bar;
	private EditText liuyan_content;
	private Button liuyan_submit;
	/**
	 * This comes from the "userid" extra and defaults to 0 when the extra is missing.
	 */
	private int userId;//经济人id
	/**
	 * Each counter is the number of stars selected in its row; 0 means none.
	 */
	private int reqing_count = 0, naixin_count = 0, xizhi_count = 0;
	/**
	 * Star views in display order, indices 0 to 4, filled in initViwe; changeStar depends on this
	 * order.
	 */
	private List<ImageView> rq_views = new ArrayList<ImageView>();
	private List<ImageView> nx_views = new ArrayList<ImageView>();
	private List<ImageView> xz_views = new ArrayList<ImageView>();
	private String text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_liu_yan);
		userId = getIntent().getIntExtra("userid",0);

		initViwe();
	}

	private void initViwe() {
		liu_yan_title_bar = (TitleBar) findViewById(R.id.liu_yan_title_bar);
		liuyan_content = (EditText) findViewById(R.id.liuyan_content);
		liuyan_submit = (Button) findViewById(R.id.liuyan_submit);

		liu_yan_title_bar.setTitleText("评星留言");
		liu_yan_title_bar.setLeftBack(this);

		rq_views.add((ImageView) findViewById(R.id.image_one));
		rq_views.add((ImageView) findViewById(R.id.image_two));
		rq_views.add((ImageView) findViewById(R.id.image_three));
		rq_views.add((ImageView) findViewById(R.id.image_four));
		rq_views.add((ImageView) findViewById(R.id.image_five));

		nx_views.add((ImageView) findViewById(R.id.image2_one));
		nx_views.add((ImageView) findViewById(R.id.image2_two));
		nx_views.add((ImageView) findViewById(R.id.image2_three));
		nx_views.add((ImageView) findViewById(R.id.image2_four));
		nx_views.add((ImageView) findViewById(R.id.image2_five));

		xz_views.add((ImageView) findViewById(R.id.image3_one));
		xz_views.add((ImageView) findViewById(R.id.image3_two));
		xz_views.add((ImageView) findViewById(R.id.image3_three));
		xz_views.add((ImageView) findViewById(R.id.image3_four));
		xz_views.add((ImageView) findViewById(R.id.image3_five));

	}

	public void submit_liuyan(View view) {
		// After trimming, input made only of whitespace counts as empty. The text is stored in a
		// field because the background task reads it from there.
		text = liuyan_content.getText().toString().trim();
		if(text==null||text.equals("")){
			toast("请输入您评价的内容！");
			return;
		}
		// Stars are not checked, so a comment can be sent with all three scores at 0.
		new GetUserDetailTask().execute();

	}
	/**
	 * Tapping star n selects stars 1 to n and sets that row's count to n. The first star toggles:
	 * with a count of 3, tapping it selects only star 1 and sets the count to 1; tapping it again
	 * clears it to 0.
	 */
	public void star_click(View view) {
		switch (view.getId()) {
		case R.id.image_one:
			if (reqing_count == 1) {
				// Only the clicked view is cleared here; the others are already unselected because
				// the count was 1.
				view.setSelected(false);
				reqing_count = 0;
			} else {
				changeStar(rq_views,0);
				reqing_count = 1;
			}
			break;
		case R.id.image_two:
			changeStar(rq_views,1);
			reqing_count = 2;
			break;
		case R.id.image_three:
			changeStar(rq_views,2);
			reqing_count = 3;
			break;
		case R.id.image_four:
			changeStar(rq_views,3);
			reqing_count = 4;
			break;
		case R.id.image_five:
			changeStar(rq_views,4);
			reqing_count = 5;
			break;
		case R.id.image2_one:
			if (naixin_count == 1) {
				view.setSelected(false);
				naixin_count = 0;
			} else {
				changeStar(nx_views,0);
				naixin_count = 1;
			}
			break;
		case R.id.image2_two:
			changeStar(nx_views,1);
			naixin_count = 2;
			break;
		case R.id.image2_three:
			changeStar(nx_views,2);
			naixin_count = 3;
			break;
		case R.id.image2_four:
			changeStar(nx_views,3);
			naixin_count = 4;
			break;
		case R.id.image2_five:
			changeStar(nx_views,4);
			naixin_count = 5;
			break;
		case R.id.image3_one:
			if (xizhi_count == 1) {
				view.setSelected(false);
				xizhi_count = 0;
			} else {
				changeStar(xz_views,0);
				xizhi_count = 1;
			}
			break;
		case R.id.image3_two:
			changeStar(xz_views,1);
			xizhi_count = 2;
			break;
		case R.id.image3_three:
			changeStar(xz_views,2);
			xizhi_count = 3;
			break;
		case R.id.image3_four:
			changeStar(xz_views,3);
			xizhi_count = 4;
			break;
		case R.id.image3_five:
			changeStar(xz_views,4);
			xizhi_count = 5;
			break;
		}
	}

	/**
	 * Selects the views at indices 0 to i and clears the rest; for example, i = 2 selects the
	 * first three stars.
	 */
	private void changeStar(List<ImageView> views ,int i){
		for (int j = 0; j < views.size(); j++) {
			if (j <= i) {
				views.get(j).setSelected(true);
			}else{
				views.get(j).setSelected(false);
			}
		}
	}


	/**
	 * Posts the comment and the ratings; it does not fetch user details.
	 */
	private class GetUserDetailTask extends AsyncTask<Void, Void, BaseResult> {
		@Override
		protected BaseResult doInBackground(Void... params) {
			JSONStrAccessor accessor = new JSONStrAccessor(LiuYanActivity.this, 1);
			CommBrokerParam param = new CommBrokerParam();
			param.setBrokerId(userId);
			param.setToken(AppApplication.mUserInfo.getToken());
			// The fields are read on the background thread when the task runs, so they hold the
			// values set by the last submit and the last star taps.
			param.setText(text);
			param.setStar1(reqing_count);//热情
			param.setStar2(naixin_count);//耐心
			param.setStar3(xizhi_count);//细致
			String dataStr = CommonUtils.appEncrypt(new Gson().toJson(param));
			BaseRequst request = new BaseRequst();
			request.setData(dataStr);
			String responseStr = accessor.execute(HttpConstants.COMM_BROKER_URL, request);
			return responseStr != null ? new Gson().fromJson(CommonUtils.appDecrypt(responseStr),BaseResult.class) : null;
		}

		@Override
		protected void onPostExecute(BaseResult result) {
			super.onPostExecute(result);
			if (result != null && result.getRcode() != null) {
				if ("000000".equals(result.getRcode())) {
					liuyan_content.setText("");
					toast("评论成功！");
					// The loop uses rq_views' size for all three lists, which works because
					// initViwe adds five views to each.
					for (int i = 0; i < rq_views.size(); i++) {
						rq_views.get(i).setSelected(false);//热情
						nx_views.get(i).setSelected(false);//耐心
						xz_views.get(i).setSelected(false);//细致
					}
					// keep the ratings in step with the cleared stars
					reqing_count = 0;
					naixin_count = 0;
					xizhi_count = 0;
				} else {
					if (result.getRdesc() != null) {
						ToastUtil.show(LiuYanActivity.this, result.getRdesc());
					}
				}
			} else {
				// A null result or null rcode is reported as a network error.
				ToastUtil.show(LiuYanActivity.this, R.string.err_net);
			}
		}
	}

}
