/*
 * Shows messages that match a search keyword passed in the launching Intent, in a pull-to-refresh
 * list that loads results from the server one page at a time. Pulling down resets the page counter
 * and replaces the list. Pulling up asks for the next page and appends it. Each pull first cancels
 * the task held in mDataTask, then starts a new GetMessageTask. That task sends the page, the user
 * token and the keyword as an encrypted request, and on success adds rows to mMessagetList, which
 * MessageAdapter renders. Tapping a row opens MessageDetailActivity with that sender's avatar,
 * name, gender and id.
 */
package com.pridavio.rrhl.activity;

import android.content.Intent;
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
import com.pridavio.rrhl.data.ListMessage;
import com.pridavio.rrhl.http.JSONStrAccessor;
import com.pridavio.rrhl.http.data.BaseRequst;
import com.pridavio.rrhl.http.data.ListMessageResult;
import com.pridavio.rrhl.http.data.MessageParam;
import com.pridavio.rrhl.listview.PullToRefreshBase;
import com.pridavio.rrhl.listview.PullToRefreshListView;
import com.pridavio.rrhl.util.CommonUtils;
import com.pridavio.rrhl.util.ToastUtil;
import com.pridavio.rrhl.view.AvatarImageView;
import com.pridavio.rrhl.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class MessageSearchActivity extends BaseActivity {

    private PullToRefreshListView mListView;
    private TitleBar mTitleBar;

    /**
     * A single list shared by reference with mAdapter. GetMessageTask changes it on the UI thread
     * and then calls notifyDataSetChanged, so the adapter always renders this same list and never
     * a copy.
     */
    private List<ListMessage> mMessagetList = new ArrayList<ListMessage>();
    private MessageAdapter mAdapter = new MessageAdapter(mMessagetList);
    /**
     * Zero-based page number sent to the server. A pull-down resets it to 0, and it goes up by one
     * only after a successful non-empty page, so a failed or empty load asks for the same page
     * next time.
     */
    private int mPageIndex = 0;

    /**
     * The latest load task, or null once stop() has run; it is kept so the next pull can cancel
     * it.
     */
    private GetMessageTask mDataTask;
    /**
     * Search term from the "keyword" extra, sent to the server exactly as received, which is null
     * if the caller left it out.
     */
    private String mKeyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_message_layout);
        // Must run before initViews, because the refresh started there sends mKeyword.
        getIntentData();
        findViews();
        initViews();
    }

    private void getIntentData() {
        mKeyword = getIntent().getStringExtra("keyword");
    }

    private void findViews() {
        mListView = (PullToRefreshListView) findViewById(R.id.message_list);
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
    }

    private void initViews() {
        mTitleBar.setTitleText("搜索结果");
        mTitleBar.setLeftBack(this);

        mListView.getRefreshableView().setAdapter(mAdapter);
        // BOTH turns on the two gestures handled below: pull-down to reload and pull-up for the
        // next page.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.getRefreshableView().setDivider(null);
        mListView.getRefreshableView().setDividerHeight(1);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(MessageSearchActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // The reset must happen before the task starts, because doInBackground reads
                // mPageIndex when it builds the request. For example, after three pages mPageIndex
                // is 3, and a pull-down asks for page 0 again.
                mPageIndex = 0;
                // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a stale page
                // cannot be added after the new load's results.
                if (null != mDataTask) {
                    mDataTask.stop();
                }
                mDataTask = new GetMessageTask(true);
                mDataTask.execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(MessageSearchActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // The page is not reset here, so the request continues from the current
                // mPageIndex.
                if (null != mDataTask) {
                    mDataTask.stop();
                }
                mDataTask = new GetMessageTask(false);
                mDataTask.execute();
            }
        });

        mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Asking the parent ListView for the item, not mAdapter, means any header rows the
                // list adds are counted in the position.
                ListMessage message = (ListMessage)parent.getItemAtPosition(position);
                Intent intent = new Intent(MessageSearchActivity.this, MessageDetailActivity.class);
                intent.putExtra("avatar", message.getAvatar());
                intent.putExtra("name", message.getNick_name());
                intent.putExtra("gender", message.getSex());
                intent.putExtra("userid", message.getId());
                startActivity(intent);
            }
        });

        mListView.setRefreshing();
    }

    /**
     * Renders mMessagetList through one recycled row layout per visible item.
     */
    private class MessageAdapter extends BaseAdapter {

        private List<ListMessage> mDataList;

        public MessageAdapter(List<ListMessage> list) {
            mDataList = list;
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public ListMessage getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the row position as its id, so ids change whenever the list is replaced or
            // reordered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row and caches its child views only when there is no recycled view to
            // reuse; recycled rows carry their ViewHolder in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.message_item, parent, false);
                holder.avatar = (AvatarImageView)convertView.findViewById(R.id.avatar);
                holder.name = (TextView)convertView.findViewById(R.id.name);
                holder.message = (TextView)convertView.findViewById(R.id.message);
                holder.time = (TextView)convertView.findViewById(R.id.time);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder)convertView.getTag();
            }
            ListMessage user = getItem(position);
            holder.avatar.setAvatarImage(user.getSex(), 9, user.getAvatar());
            holder.name.setText(user.getNick_name());
            holder.message.setText(user.getMtext());
            holder.time.setText(user.getMtime());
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
     * Loads one page of search results. isPullDown true replaces the shown list (pull-down), and false
     * appends to it (pull-up).
     */
    private class GetMessageTask extends AsyncTask<Void, Void, ListMessageResult>
    {
        private boolean isPullDown;

        public GetMessageTask(boolean isPullDown) {
            this.isPullDown = isPullDown;
        }

        @Override
        protected ListMessageResult doInBackground(Void... params) {
            JSONStrAccessor accessor = new JSONStrAccessor(MessageSearchActivity.this, 1);
            MessageParam param = new MessageParam();
            // Reads mPageIndex on the background thread at the moment the request is built.
            param.setPage(mPageIndex);
            param.setToken(AppApplication.mUserInfo.getToken());
            param.setKeyword(mKeyword);
            // The parameters are turned into JSON with Gson, encrypted with appEncrypt, and sent
            // as the data field of a BaseRequst.
            String dataStr = CommonUtils.appEncrypt(new Gson().toJson(param));
            BaseRequst request = new BaseRequst();
            request.setData(dataStr);
            String responseStr = accessor.execute("http://203.0.113.1:42802/App/Message/main_list", request);

            // A null response returns null, which onPostExecute shows as a network error.
            if (null != responseStr) {
                String decryStr = CommonUtils.appDecrypt(responseStr);
                return new Gson().fromJson(decryStr, ListMessageResult.class);
            }
            else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(ListMessageResult result) {
            super.onPostExecute(result);
            // Called before any branch, so every outcome stops the refresh indicator.
            mListView.onRefreshComplete();
            // A null result, or one with no rcode, gets the network-error toast.
            if (null != result && null != result.getRcode()) {
                if ("000000".equals(result.getRcode())) {
                    // A null or empty page changes nothing: the list stays as it was, even on a
                    // pull-down, and the page number does not move.
                    if (null != result.getData() && result.getData().size() > 0) {
                        if (isPullDown) {
                            // Clearing only here keeps the old results on screen until their
                            // replacements have arrived.
                            mMessagetList.clear();
                        }
                        // For example, after page 0 loads mPageIndex becomes 1, so the next
                        // pull-up asks for page 1.
                        mPageIndex++;
                        mMessagetList.addAll(result.getData());
                        mAdapter.notifyDataSetChanged();
                    }
                }
                else if (null != result.getRdesc()) {
                    ToastUtil.show(MessageSearchActivity.this, result.getRdesc());
                }
            }
            else {
                ToastUtil.show(MessageSearchActivity.this, R.string.err_net);
            }
        }

        private void stop()
        {
            // cancel(true) also interrupts the background thread if the request is running.
            this.cancel(true);
            // Clears the field; both callers then assign the new task straight away.
            mDataTask = null;
        }
    }
}
