/*
 * Shows another user's profile inside UserDetailActivity1 as a list of label and value rows, with
 * two tab images that switch between personal data and that user's mate-selection conditions.
 * setUserInfo fills the ordered map pData, renders it and starts GetMeetZoyqTask, which fetches
 * the conditions and caches them in condition. Each view clears ll_linear and rebuilds it. The
 * selected state of the tab images records which tab is active, so a late task result can still
 * render the conditions. setUserInfo touches views, so it must be called after onCreateView.
 */
package com.pridavio.rrhl.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pridavio.rrhl.AppApplication;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.activity.UserDetailActivity1;
import com.pridavio.rrhl.data.UserInfo;
import com.pridavio.rrhl.http.HttpConstants;
import com.pridavio.rrhl.http.JSONStrAccessor;
import com.pridavio.rrhl.http.data.BaseRequst;
import com.pridavio.rrhl.http.data.MateSelectionParam;
import com.pridavio.rrhl.http.data.MateSelectionResult;
import com.pridavio.rrhl.util.CommonUtils;
import com.pridavio.rrhl.util.ToastUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class UserDetailInfoFragment extends Fragment implements View.OnClickListener {

	/**
	 * Insertion order is kept, so the rows appear in the order setUserInfo puts them; labels are
	 * keys, so each label shows once.
	 */
	private LinkedHashMap<String, String> pData = new LinkedHashMap<String, String>();
	private LinearLayout ll_linear;
	private ImageView personal_data,mate_selection,iv_audited;
	/**
	 * Set in onAttach; the cast throws if the host is a different activity.
	 */
	private UserDetailActivity1 udActivity;
	private List<MateSelectionResult.Condition> condition; //征友标准实体类
	private UserInfo userInfo;

	@Override
	public void onAttach(Activity activity) {
		udActivity = (UserDetailActivity1) activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_info, null);
		ll_linear = (LinearLayout) view.findViewById(R.id.ll_linear);
		ll_linear.setOnClickListener(this);
		personal_data = (ImageView) view.findViewById(R.id.personal_data);
		mate_selection = (ImageView) view.findViewById(R.id.mate_selection);
		iv_audited = (ImageView) view.findViewById(R.id.iv_audited);
		iv_audited.setImageResource(R.drawable.yi_ren_zheng);
		//给imageView设置点击事件
		personal_data.setOnClickListener(this);
		mate_selection.setOnClickListener(this);
		// The personal-data tab is selected when the view is first shown.
		personal_data.setSelected(true);
		mate_selection.setSelected(false);
		return view;
	}

	public void setUserInfo(UserInfo userInfo) {
		
		this.userInfo = userInfo;
		pData.put("会员ID",userInfo.getId()+"");
		pData.put("真实姓名", userInfo.getReal_name());
		pData.put("性别", userInfo.getSex());
		try
		{
			// If getAge throws, the age row is left out entirely and the other rows still show.
			pData.put("年龄", CommonUtils.getAge(userInfo.getBirthday()));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		pData.put("所在地", userInfo.getCity_curr());
		pData.put("所属行业", userInfo.getInd_code());
		pData.put("工作职位", userInfo.getJob_code());
		pData.put("身高", userInfo.getHeight());
		pData.put("学历", userInfo.getEducation());
		pData.put("婚史", userInfo.getMarriage());
		pData.put("有无子女", userInfo.getChildren());
		pData.put("税前年收入", userInfo.getYear_income());
		pData.put("住房", userInfo.getHouse());
		pData.put("汽车", userInfo.getCar());
		// A later call overwrites the values under the same labels and refetches the conditions.
		updateView(pData);
		new GetMeetZoyqTask().execute();//调用 加载征友信息任务 
	}

	private void updateView(LinkedHashMap<String, String> map) {

		ll_linear.removeAllViews();
		//显示已人证
		iv_audited.setVisibility(View.VISIBLE);
		// The badge shows only when getIsaudited returns exactly 1.
		if(userInfo.getIsaudited()!=1){
			iv_audited.setVisibility(View.GONE);
		}
		Iterator<String> iter = map.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			String val = map.get(key);

			View view = View.inflate(udActivity, R.layout.fragment_user_info_item, null);
			((TextView) view.findViewById(R.id.tv_name)).setText(key);//标准名称
			((TextView) view.findViewById(R.id.tv_content)).setText(val);//标准内容
			ll_linear.addView(view);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	//点击事件布置
	public void onClick(View v) {
		// The popup closes on any click, including a click on the row container.
		udActivity.closePopup();
		switch (v.getId()) {
		case R.id.personal_data: //个人资料
			personal_data.setSelected(true);
			mate_selection.setSelected(false);
			updateView(pData);//将更改数据 传递给 更新
			break;
		case R.id.mate_selection://查看梦中情人页面
			personal_data.setSelected(false);
			mate_selection.setSelected(true);
			// A tap before the task returns only changes the selection; onPostExecute renders the
			// conditions later.
			if(condition!=null){
			loadMateSelection();
			}
			break;
		}
	}

	public void loadMateSelection() {
		ll_linear.removeAllViews();
		//隐藏已人证
		iv_audited.setVisibility(View.GONE);
		
		// condition must be non-null here; both callers check it first.
		for (int i = 0; i < condition.size(); i++) { 
			View view = View.inflate(udActivity,R.layout.fragment_user_info_item, null);
			((TextView)view.findViewById(R.id.tv_name)).setText(condition.get(i).getTitle()); //征友标准名称
			if(condition.get(i).getValue()==null||condition.get(i).getValue().equals("")){
				((TextView)view.findViewById(R.id.tv_content)).setText("不限");//内容为   不限
			}else{
				((TextView)view.findViewById(R.id.tv_content)).setText(condition.get(i).getValue());  //征友条件内容
			}
				ll_linear.addView(view);
		}
	}

	
	//加载征友信息任务
	private class GetMeetZoyqTask extends
			AsyncTask<Void, Void, MateSelectionResult> {

		@Override
		protected MateSelectionResult doInBackground(Void... params) {
			JSONStrAccessor accessor = new JSONStrAccessor(udActivity, 1);

			MateSelectionParam param = new MateSelectionParam();
			// Uses the viewed user's id, while the token belongs to the logged-in user.
			param.setUserId(userInfo.getId());	//会员id 
			param.setToken(AppApplication.mUserInfo.getToken());

			String dataStr = CommonUtils.appEncrypt(new Gson().toJson(param));
			BaseRequst baseRequst = new BaseRequst();
			baseRequst.setData(dataStr);//辅助类设置data
			String responseStr = accessor.execute(
					HttpConstants.MEET_ZOYQ_URL, baseRequst);
			
			if (responseStr != null) {
				return new Gson().fromJson(
						CommonUtils.appDecrypt(responseStr),
						MateSelectionResult.class);
			}
			return null;
		}

		@Override
		protected void onPostExecute(MateSelectionResult result) {
			super.onPostExecute(result);
			if (result != null && result.getRcode() != null) {
				if ("000000".equals(result.getRcode())) {
					// A null list is stored as it is, and the conditions tab then keeps showing
					// nothing new.
					condition = result.getData();
					// the mate-selection tab chosen before the conditions came shows them now
					if (mate_selection.isSelected() && condition != null) {
						loadMateSelection();
					}
				} else {
					if (result.getRdesc() != null) {
						ToastUtil.show(udActivity, result.getRdesc());
					}
				}
			} else // 连接服务失败，提示错误
			{
				ToastUtil.show(udActivity, R.string.err_net);
			}
		}
	}

}
