/*
 * Shows the members linked to a given user, whose token and id arrive as the "token" and "userid"
 * extras. onCreate sets up the title bar and list, then GetUserTask requests the list from the
 * relation-user endpoint with type 4. On rcode "000000" with a non-empty list it stores the users
 * in uInfos and only then calls loadMember. loadMember attaches MemberListAdapter and a click
 * handler that opens the tapped user's detail screen. The adapter reads uInfos directly, so it
 * must not be attached before uInfos is set.
 */
package com.pridavio.rrhl.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.common.Constants;
import com.pridavio.rrhl.data.UserInfo;
import com.pridavio.rrhl.http.HttpConstants;
import com.pridavio.rrhl.http.JSONStrAccessor;
import com.pridavio.rrhl.http.data.BaseRequst;
import com.pridavio.rrhl.http.data.MemberListParam;
import com.pridavio.rrhl.http.data.UserResult;
import com.pridavio.rrhl.util.CommonUtils;
import com.pridavio.rrhl.util.ToastUtil;
import com.pridavio.rrhl.view.AvatarImageView;
import com.pridavio.rrhl.view.TitleBar;

import java.util.List;

public class BrokerMemberActivity extends BaseActivity {

	private TitleBar broker_title_bar;
	private ListView list_broker_member;
	
	private String token;// 登录后的token验证
	
	private List<UserInfo> uInfos;
	
	private MemberListAdapter myAdapter;	
	
	private int userId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_broker_member);
		token = getIntent().getStringExtra("token");
		// Defaults to 0 when the extra is missing; the value is sent unchanged as the request's
		// userId.
		userId = getIntent().getIntExtra("userid", 0);
		initView();
		new GetUserTask().execute();
	}
	
	private void initView() {
		list_broker_member = (ListView) findViewById(R.id.list_broker_member);
		broker_title_bar = (TitleBar) findViewById(R.id.broker_title_bar);
		broker_title_bar.setTitleText("旗下会员");
		broker_title_bar.setLeftBack(this);
	}
	
	//加载会员
	public void loadMember(){
		// Called only once uInfos is non-null and non-empty; getCount would throw on a null list.
		myAdapter=new MemberListAdapter();
		list_broker_member.setAdapter(myAdapter);
		
		list_broker_member.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(BrokerMemberActivity.this,UserDetailActivity1.class);
				// position indexes uInfos directly, which lines up because the adapter serves the
				// items in list order.
				intent.putExtra(Constants.INTENT_USERID, uInfos.get(position).getId());
				startActivity(intent);
			}
		});
	}

	// 异步线程网络获取数据
	private class GetUserTask extends AsyncTask<Void, Void, UserResult> {

		@Override
		protected UserResult doInBackground(Void... params) {
			JSONStrAccessor jsonStrAccessor = new JSONStrAccessor(
					BrokerMemberActivity.this, 1);
			MemberListParam memberListParam = new MemberListParam();
			memberListParam.setToken(token);
			memberListParam.setType(4);
			memberListParam.setUserId(userId);
			Gson gson = new Gson();
			String strData = CommonUtils.appEncrypt(gson
					.toJson(memberListParam));
			BaseRequst request = new BaseRequst();
			request.setData(strData);
			String responseStr = jsonStrAccessor.execute(HttpConstants.RELATION_USER_URL, request);
			if (responseStr != null) {
				responseStr = CommonUtils.appDecrypt(responseStr);
				// A null reply falls through to a null result, which onPostExecute reports as a
				// network error.
				return new Gson().fromJson(responseStr, UserResult.class);
			}
			return null;
		}

		@Override
		protected void onPostExecute(UserResult result) {
			super.onPostExecute(result);
			if (result == null || result.getRcode() == null) {
				ToastUtil.show(BrokerMemberActivity.this, R.string.err_net);
				return;
			}
			// A success code with null or empty data leaves the list without an adapter and shows
			// no message.
			if ("000000".equals(result.getRcode())) {
				if (result.getData()!=null&&result.getData().size()>0) {
					uInfos = result.getData();			
					loadMember();
				}	
			} else if (result.getRdesc() != null) {
				// Other codes show rdesc only when it is present, otherwise nothing.
				ToastUtil.show(BrokerMemberActivity.this, result.getRdesc());
			}
		}
	}
	
	private class MemberListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return uInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return uInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;

			// A row is inflated only when no recycled view is offered; otherwise the cached
			// ViewHolder is read back from the tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.list_broker_member_item, null);

				vh = new ViewHolder();
				vh.member_avatar = (AvatarImageView) convertView
						.findViewById(R.id.member_avatar);
				vh.member_name = (TextView) convertView
						.findViewById(R.id.member_name);
				vh.member_desc = (TextView) convertView
						.findViewById(R.id.member_desc);
				vh.icon_certification = (ImageView) convertView
						.findViewById(R.id.icon_certification);
				vh.icon_manager = (ImageView) convertView
						.findViewById(R.id.icon_manager);
				vh.icon_vip = (ImageView) convertView.findViewById(R.id.icon_vip);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// Every field is rewritten on each call, because a recycled row still shows the
			// previous user's data.
			vh.member_avatar.setAvatarImage(uInfos.get(position).getSex(), 6,
					uInfos.get(position).getAvatar());
			vh.member_name.setText(uInfos.get(position).getNick_name());
			// Height, current city, education and job code are joined with "~"; for example 170,
			// cityA, eduB and jobC give "170~cityA~eduB~jobC".
			vh.member_desc.setText(uInfos.get(position).getHeight()+"~"+uInfos.get(position).getCity_curr()+"~"+uInfos.get(position).getEducation()+"~"+uInfos.get(position).getJob_code());
			// 是否认证
			if (uInfos.get(position).getIsaudited() == 1) {
				// Each badge is set to VISIBLE or GONE in both branches, and only a flag equal to
				// 1 shows it; resetting matters because a recycled row may carry the previous
				// user's badges.
				vh.icon_certification.setVisibility(View.VISIBLE);
			} else {
				vh.icon_certification.setVisibility(View.GONE);
			}
			// 是否是经纪人
			if (uInfos.get(position).getIsbroker() == 1) {
				vh.icon_manager.setVisibility(View.VISIBLE);
			} else {
				vh.icon_manager.setVisibility(View.GONE);
			}
			// 是否是会员
			if (uInfos.get(position).getIsvip() == 1) {
				vh.icon_vip.setVisibility(View.VISIBLE);
			} else {
				vh.icon_vip.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Caches a row's child views so that findViewById runs once per inflated row rather than
		 * on every bind.
		 */
		private class ViewHolder {
			AvatarImageView member_avatar;
			TextView member_name;
			TextView member_desc;
			ImageView icon_certification;
			ImageView icon_manager;
			ImageView icon_vip;			
		}
	}
}
