/*
 * Lists the members matching a search keyword in a pull-to-refresh list, and opens a member's
 * detail page on tap. The keyword arrives as the "keyword" intent extra and is read once when the
 * activity is created. Every pull-down runs a new GetUserTask. The task sends the keyword and the
 * user's token, encrypted, to the search endpoint. Then, on the UI thread, it swaps the contents
 * of mUserList and notifies UserAdapter, which renders that same list. Views and adapter are wired
 * before the first refresh, because the result handler depends on them.
 */
package com.pridavio.rrhl.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pridavio.rrhl.AppApplication;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.data.UserInfo;
import com.pridavio.rrhl.http.HttpConstants;
import com.pridavio.rrhl.http.JSONStrAccessor;
import com.pridavio.rrhl.http.data.BaseRequst;
import com.pridavio.rrhl.http.data.UserResult;
import com.pridavio.rrhl.http.data.UserSeachParam;
import com.pridavio.rrhl.listview.PullToRefreshBase;
import com.pridavio.rrhl.listview.PullToRefreshListView;
import com.pridavio.rrhl.util.CommonUtils;
import com.pridavio.rrhl.util.ToastUtil;
import com.pridavio.rrhl.view.AvatarImageView;
import com.pridavio.rrhl.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class UserSearchResultActivity extends BaseActivity {

    private TitleBar mTitleBar;
    private PullToRefreshListView mListView;
    
    /**
     * Backing list for UserAdapter. It is changed only in onPostExecute, on the UI thread.
     */
    private List<UserInfo> mUserList = new ArrayList<UserInfo>();
    private UserAdapter mAdapter;
    /**
     * Null when the intent has no "keyword" extra.
     */
    private String mKeyword;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_result_layout);
        // The keyword is read before any request can be made, and the views are looked up before
        // initViews configures them.
        getIntentData();
        findViews();
        initViews();
    }
    
    private void getIntentData() {
        mKeyword = getIntent().getStringExtra("keyword");
    }
    
    private void findViews() {
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mListView = (PullToRefreshListView) findViewById(R.id.user_list);
    }
    
    private void initViews() {
        mTitleBar.setTitleText("会员列表");
        mTitleBar.setLeftBack(this);
        
        mAdapter = new UserAdapter();
        mListView.getRefreshableView().setAdapter(mAdapter);
        // Refreshing is allowed only from the top, and every refresh replaces the whole result
        // set.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Clearing the divider drawable sets its height to zero, which is why the height is set
        // afterwards.
        mListView.getRefreshableView().setDivider(null);
        mListView.getRefreshableView().setDividerHeight(1);
        
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Labels the loading header with the current date and time, abbreviated.
                String label = DateUtils.formatDateTime(UserSearchResultActivity.this,
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Each pull needs a fresh task, as an AsyncTask can only be executed once.
                new GetUserTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up just updates the label and loads nothing.
                String label = DateUtils.formatDateTime(UserSearchResultActivity.this,
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            }
        });
        
        mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped member's id goes to toUserDetail.
                UserInfo user = (UserInfo) parent.getItemAtPosition(position);
                toUserDetail(UserSearchResultActivity.this, user.getId());
            }
        });
        
        // Called once everything else is configured, so the list starts in its refreshing state.
        mListView.setRefreshing();
    }
    
    /**
     * Positions double as item ids, so an id does not follow a member when the list is replaced.
     */
    private class UserAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mUserList.size();
        }

        @Override
        public UserInfo getItem(int position) {
            return mUserList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated and their views cached in a ViewHolder tag; recycled rows skip
            // the lookups by reusing that tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(
                        R.layout.message_item, parent, false);
                holder.avatar = (AvatarImageView) convertView
                        .findViewById(R.id.avatar);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.message = (TextView) convertView
                        .findViewById(R.id.message);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            UserInfo user = getItem(position);
            holder.avatar.setAvatarImage(user.getSex(), 9, user.getAvatar());
            holder.name.setText(user.getNick_name());

            // Builds "age~city", for example "30~" plus the member's city. On any exception the
            // text is cleared, so a reused row cannot show a previous member's details.
            try {
                holder.message.setText(new StringBuilder()
                        .append(CommonUtils.getAge(user.getBirthday()))
                        .append("~").append(user.getCity_curr()).toString());
            } catch (Exception e) {
                e.printStackTrace();
                holder.message.setText("");
            }

            // Hidden with INVISIBLE, so the time field keeps its space in the row layout.
            holder.time.setVisibility(View.INVISIBLE);

            return convertView;
        }

        private class ViewHolder {
            AvatarImageView avatar;
            TextView name;
            TextView message;
            TextView time;
        }
    }
    
    /**
     * One search request. Returns null when there is no response string.
     */
    private class GetUserTask extends AsyncTask<Void, Void, UserResult> {

        @Override
        protected UserResult doInBackground(Void... params) {
            JSONStrAccessor accessor = new JSONStrAccessor(UserSearchResultActivity.this,
                    1);
            UserSeachParam param = new UserSeachParam();
            // Needs AppApplication.mUserInfo to be set, since the token is read from it.
            param.setToken(AppApplication.mUserInfo.getToken());
            param.setKeyword(mKeyword);

            // The keyword parameters are serialized to JSON, encrypted, and wrapped as the data of
            // a BaseRequst. The reply is decrypted before Gson parses it.
            String dataStr = CommonUtils.appEncrypt(new Gson().toJson(param));

            BaseRequst systemRequest = new BaseRequst();
            systemRequest.setData(dataStr);

            String str = accessor.execute(HttpConstants.MEET_SEARCH_URL,
                    systemRequest);
            // Without a response string the task yields null, and onPostExecute shows the network
            // error.
            if (str != null) {
                String result = CommonUtils.appDecrypt(str);
                return new Gson().fromJson(result,
                        UserResult.class);
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(UserResult result) {
            super.onPostExecute(result);
            // Ends the refresh animation first, whatever the outcome.
            mListView.onRefreshComplete();

            // A missing result or rcode shows the network error. An rcode of "000000" reloads the
            // rows. Other codes show rdesc when the server sent one.
            if (result == null || result.getRcode() == null) {
                ToastUtil.show(UserSearchResultActivity.this, R.string.err_net);
            } else if (("000000").equals(result.getRcode())) {
                // The answer replaces the rows all at once; a missing or empty data list leaves none.
                mUserList.clear();
                if (result.getData() != null && result.getData().size() > 0) {
                    mUserList.addAll(result.getData());
                }
                mAdapter.notifyDataSetChanged();
            } else if (result.getRdesc() != null){
                ToastUtil.show(UserSearchResultActivity.this, result.getRdesc());
            }
        }
    }
}
