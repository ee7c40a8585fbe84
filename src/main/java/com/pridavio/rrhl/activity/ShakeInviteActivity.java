/*
 * Lets the user pick members from a server-supplied list and send them a shake invitation.
 * GetUserTask fills mUserList, the full list, and uInfos, the rows the adapter shows. The search
 * box rebuilds uInfos from mUserList using exact id or nickname matches. Tapping a row adds or
 * removes that member's id in user_id_list; the adapter reads this list to draw check marks, and
 * submit sends it to the server. Loading starts through setRefreshing at the end of initViews, and
 * a successful submit closes the screen.
 */
package com.pridavio.rrhl.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pridavio.rrhl.AppApplication;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.data.UserInfo;
import com.pridavio.rrhl.http.JSONStrAccessor;
import com.pridavio.rrhl.http.data.BaseRequst;
import com.pridavio.rrhl.http.data.BaseResult;
import com.pridavio.rrhl.http.data.UserParam;
import com.pridavio.rrhl.http.data.UserResult;
import com.pridavio.rrhl.listview.PullToRefreshBase;
import com.pridavio.rrhl.listview.PullToRefreshListView;
import com.pridavio.rrhl.util.CommonUtils;
import com.pridavio.rrhl.util.ToastUtil;
import com.pridavio.rrhl.view.AvatarImageView;
import com.pridavio.rrhl.view.OnSingleClickListener;
import com.pridavio.rrhl.view.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ShakeInviteActivity extends BaseActivity{

	private TitleBar mTitleBar;
	private PullToRefreshListView mListView;
	private UserAdapter mAdapter;
	/**
	 * Full list from the last successful load; search results are copied out of it, and the list
	 * itself is never filtered.
	 */
	private List<UserInfo> mUserList = new ArrayList<UserInfo>();
	private EditText friend_search;
	/**
	 * Ids of the chosen members, as strings. The list survives searches, so a member stays chosen
	 * while hidden by a filter.
	 */
	private List<String> user_id_list = new ArrayList<String>();
	/**
	 * Rows currently displayed; equal to mUserList whenever the search box is empty.
	 */
	private List<UserInfo> uInfos = new ArrayList<UserInfo>();
	private boolean flag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shake_invite_layout);
		
		findViews();
		initViews();
	}
	
	private void findViews() {
		mTitleBar = (TitleBar)findViewById(R.id.title_bar);
		mListView = (PullToRefreshListView)findViewById(R.id.user_list);
		friend_search = (EditText)findViewById(R.id.friend_search);
		friend_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Matching is exact, not partial: typing "12" finds a member whose id is 12 or
				// whose nickname is "12", but not id 123. Empty text shows every member.
				String val = s.toString();
				uInfos.clear();
				
				for(int i=0;i<mUserList.size();i++){
					if(val.equals(String.valueOf(mUserList.get(i).getId())) || val.equals(mUserList.get(i).getNick_name())){
						uInfos.add(mUserList.get(i));
					}
				}
				
				if(val.equals("")){
					uInfos.addAll(mUserList);
				}
				
				// The adapter reads uInfos directly, so this one notify is enough to redraw the
				// filtered rows.
				mAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
    }
	
	private void initViews() {
		mTitleBar.setTitleText("选择会员");
		mTitleBar.setLeftBack(this);
		mTitleBar.setRightButton("确定", new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				submit();
			}
		});
		
		mAdapter = new UserAdapter();
		mListView.getRefreshableView().setAdapter(mAdapter);
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView.getRefreshableView().setDivider(null);
		mListView.getRefreshableView().setDividerHeight(1);
		
		// Pulling down reloads the whole list. onPullUpToRefresh only updates the label and loads
		// nothing; the mode set above allows pulling only from the start.
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						ShakeInviteActivity.this, 
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				new GetUserTask().execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						ShakeInviteActivity.this, 
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);			}
		});
		
		mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Selection is toggled from the row's visible check mark, which getView keeps in
				// step with user_id_list.
				ImageView check = (ImageView)view.findViewById(R.id.recommend_list_check);
				// the list's header row shifts positions by one
				if(check.getVisibility() == View.GONE){
					check.setVisibility(View.VISIBLE);
					user_id_list.add(String.valueOf(uInfos.get(position-1).getId()));
				}else{
					// remove(Object) drops one equal id string, matching the single add made when
					// the row was checked.
					user_id_list.remove(String.valueOf(uInfos.get(position-1).getId()));
					check.setVisibility(View.GONE);
				}
			}
		});
		
		// Triggers the pull-down listener, which starts the first load.
		mListView.setRefreshing();
	}
	
	/**
	 * Sends the chosen ids as a JSON array of strings, Base64-encoded under id_list, together with
	 * the login token; the whole map is then encrypted like the other requests. For example, ids
	 * "5" and "9" become ["5","9"] before Base64. With nothing chosen, an empty array is sent.
	 */
	protected void submit() {
		new AsyncTask<Void, Void, BaseResult>(){

			@Override
			protected BaseResult doInBackground(Void... params) {
				JSONStrAccessor accessor = new JSONStrAccessor(ShakeInviteActivity.this, 1);
				
				JSONArray idList = new JSONArray();
				for(int i=0;i<user_id_list.size();i++){
					String idString = user_id_list.get(i);
					idList.put(idString);
				}
				String idListString = idList.toString();
				// Base64.DEFAULT wraps long output and ends with a newline, so the encoded value
				// contains line breaks.
				String idListBase64 = Base64.encodeToString(idListString.getBytes(), Base64.DEFAULT);
				Map<String,String> param = new HashMap<String, String>();
				param.put("id_list", idListBase64);
				param.put("token", AppApplication.mUserInfo.getToken());
				String dataStr = CommonUtils.appEncrypt(new Gson().toJson(param));
				BaseRequst request = new BaseRequst();
				request.setData(dataStr);
				
				String responseStr = accessor.execute("http://203.0.113.1:42802/App/Play/invite_shake", request);
				
				BaseResult result = null;
				if(responseStr != null)
				{
					result = new Gson().fromJson(CommonUtils.appDecrypt(responseStr), BaseResult.class);
				}

				return result;
			}

			@Override
			protected void onPostExecute(BaseResult result) {
				if(result != null && result.getRcode() != null){
					// Only rcode "000000" closes the screen; other codes show rdesc when present,
					// and a missing result shows the network error.
					if("000000".equals(result.getRcode())){
						ShakeInviteActivity.this.finish();
						toast("邀请已发出！");
					}else{
						if(result.getRdesc() != null){
							ToastUtil.show(ShakeInviteActivity.this, result.getRdesc());
						}
					}
				}
				else{
					ToastUtil.show(ShakeInviteActivity.this, R.string.err_net);
				}
			}
			
		}.execute((Void)null);
	}

	/**
	 * Loads the list of members who can be invited, using the login token, and fills both lists on
	 * success.
	 */
	private class GetUserTask extends AsyncTask<Void, Void, UserResult> {

		@Override
		protected UserResult doInBackground(Void... params) {
			JSONStrAccessor accessor = new JSONStrAccessor(ShakeInviteActivity.this, 1);
			
			UserParam param = new UserParam();
			param.setToken(AppApplication.mUserInfo.getToken());
			
			String dataStr = CommonUtils.appEncrypt(new Gson().toJson(param));
			BaseRequst request = new BaseRequst();
			request.setData(dataStr);
			
			String responseStr = accessor.execute("http://203.0.113.1:42802/App/Play/shake_user_list", request);
			
			UserResult result = null;
			if(responseStr != null)
			{
				result = new Gson().fromJson(CommonUtils.appDecrypt(responseStr), UserResult.class);
			}

			return result;
		}

		@Override
		protected void onPostExecute(UserResult result) {
			super.onPostExecute(result);
			// The refresh indicator is stopped first, so it ends whatever the outcome.
			mListView.onRefreshComplete();

			if(result != null && result.getRcode() != null){
				if("000000".equals(result.getRcode())){
					// An empty or missing list leaves the current rows as they are instead of
					// clearing them.
					if(result.getData() != null && result.getData().size() > 0){
						mUserList.clear();
						mUserList.addAll(result.getData());
						uInfos.clear();
						uInfos.addAll(result.getData());
						mAdapter.notifyDataSetChanged();
					}
				}else{
					if(result.getRdesc() != null){
						ToastUtil.show(ShakeInviteActivity.this, result.getRdesc());
					}
				}
			}
			else{
				ToastUtil.show(ShakeInviteActivity.this, R.string.err_net);
			}
		}

	}
	
	/**
	 * Draws uInfos rather than mUserList, so the visible rows follow the current search.
	 */
	private class UserAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return uInfos.size();
		}

		@Override
		public UserInfo getItem(int position) {
			return uInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				// A new row is built only when there is no recycled view; recycled rows reuse
				// their ViewHolder from the tag.
				convertView = getLayoutInflater().inflate(R.layout.recommend_list_item, null);
				holder = new ViewHolder();
				holder.recommend_list_avatar = (AvatarImageView)convertView.findViewById(R.id.recommend_list_avatar);
				holder.recommend_list_name = (TextView)convertView.findViewById(R.id.recommend_list_name);
				holder.recommend_list_age_city = (TextView)convertView.findViewById(R.id.recommend_list_age_city);
				holder.recommend_list_check = (ImageView)convertView.findViewById(R.id.recommend_list_check);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			UserInfo user = uInfos.get(position);
			holder.recommend_list_avatar.setAvatarImage(user.getSex(), 9, user.getAvatar());
			holder.recommend_list_name.setText(user.getNick_name());
			try {
				// Shows age and current city joined by "~"; if building the text throws, the line
				// is left blank instead of failing the row.
				holder.recommend_list_age_city.setText(CommonUtils.getAge(user.getBirthday())+"~"+user.getCity_curr());
			} catch (Exception e) {
				e.printStackTrace();
				holder.recommend_list_age_city.setText("");
			}
			// The check mark follows the member, not the reused row.
			if(user_id_list.contains(String.valueOf(user.getId()))){
				holder.recommend_list_check.setVisibility(View.VISIBLE);
			}else{
				holder.recommend_list_check.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
		/**
		 * Caches the row's child views so that recycled rows skip the findViewById lookups.
		 */
		private class ViewHolder{
			AvatarImageView recommend_list_avatar;
			TextView recommend_list_name,recommend_list_age_city;
			ImageView recommend_list_check;
		}
	}
}
