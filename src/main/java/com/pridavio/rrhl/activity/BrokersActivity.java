/*
 * Shows a ranking of managers fetched from the server: the first three share one header row and
 * the rest follow as numbered rows. Only the two refresh callbacks start GetManagerTask. It sends
 * the user's token encrypted, decrypts and parses the reply, and on success refills managerList
 * and notifies MyAdapter. managerList is the one piece of state the task writes and the adapter
 * reads, and the adapter maps rows onto it with an offset of two after the header. Tapping a
 * header place or a row opens that manager's user detail by numeric id.
 */
package com.pridavio.rrhl.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pridavio.rrhl.AppApplication;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.data.Manager;
import com.pridavio.rrhl.http.JSONStrAccessor;
import com.pridavio.rrhl.http.data.BaseRequst;
import com.pridavio.rrhl.http.data.ManagerListParam;
import com.pridavio.rrhl.http.data.ManagerListResult;
import com.pridavio.rrhl.listview.PullToRefreshBase;
import com.pridavio.rrhl.listview.PullToRefreshListView;
import com.pridavio.rrhl.util.CommonUtils;
import com.pridavio.rrhl.util.ToastUtil;
import com.pridavio.rrhl.view.AvatarImageView;
import com.pridavio.rrhl.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class BrokersActivity extends BaseActivity {
    /**
     * The load in flight, or null. Each refresh replaces it, and stop() clears it.
     */
    private GetManagerTask mDataTask;
    private Context        mContext;
    private TitleBar       mTitleBar;

    private PullToRefreshListView mListView;
    /**
     * The ranking in server order: indexes 0 to 2 feed the header and index 3 onward feed the
     * rows. It is refilled in place and never reassigned, because the adapter reads this same list
     * object.
     */
    private List<Manager>         managerList = new ArrayList<Manager>();
    private MyAdapter             mAdapter    = new MyAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brokers_layout);
        // The refresh callbacks and the adapter use mContext, and findViews goes on to configure
        // the list and request the first refresh, so mContext must be set before that call.
        mContext = this;
        findViews();
    }

    @Override
    protected void onDestroy() {
        // A load still running would fill and toast on a screen that is gone.
        if (mDataTask != null) {
            mDataTask.stop();
        }
        super.onDestroy();
    }

    private void findViews() {
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitleText("经纪人");
        mTitleBar.setLeftBack(this);
        mListView = (PullToRefreshListView) findViewById(R.id.message_list);
        initView();
    }

    private void initView() {
        mListView.getRefreshableView().setAdapter(mAdapter);
        // Both pull directions run the same full reload. There is no paging, so a pull-up
        // refetches the whole ranking rather than a next page.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.getRefreshableView().setDividerHeight(2);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Cancels the previous load before starting another, so two replies cannot both
                // fill the list. stop() also nulls mDataTask, which the next line then replaces.
                if (mDataTask != null) {
                    mDataTask.stop();
                }
                mDataTask = new GetManagerTask();
                mDataTask.execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                if (mDataTask != null) {
                    mDataTask.stop();
                }
                mDataTask = new GetManagerTask();
                mDataTask.execute();
            }

        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header row. Its three places have their own click listeners,
                // set in getView.
                if(position!=0){
                Manager manager = (Manager) parent.getItemAtPosition(position);
                // Manager ids arrive as strings and are parsed to the int that toUserDetail takes.
                toUserDetail(mContext, Integer.parseInt(manager.getId()));
                }
            }

        });
        // Only the refresh callbacks above start a GetManagerTask, so the screen's first load
        // hinges on this call.
        mListView.setRefreshing();
    }

    class GetManagerTask extends AsyncTask<ManagerListParam, Void, ManagerListResult> {

        @Override
        protected ManagerListResult doInBackground(ManagerListParam... params) {
            JSONStrAccessor mAccessor = new JSONStrAccessor(BrokersActivity.this, 1);
            mAccessor.enableJsonLog(true);
            ManagerListParam mParam = new ManagerListParam();
            // The request carries only the token from the app-wide user info, which must already
            // be set when this runs. The params handed to doInBackground are not read.
            mParam.setToken(AppApplication.mUserInfo.getToken());
            // The parameter object is serialized to JSON and encrypted with appEncrypt, then sent
            // in BaseRequst's data field. The reply is decrypted with appDecrypt before Gson
            // parses it.
            String data = CommonUtils.appEncrypt(new Gson().toJson(mParam));
            BaseRequst base = new BaseRequst();
            base.setData(data);
            String str = mAccessor.execute("http://203.0.113.1:42802/App/Meet/brocker_ranking", base);
            // A null reply becomes a null result, which onPostExecute reports as a network error.
            if (str != null) {
                return new Gson().fromJson(CommonUtils.appDecrypt(str), ManagerListResult.class);
            }
            return null;
        }

        /**
         * Acts on the activity's mDataTask field, not on this instance, so it cancels whichever
         * load is current and clears the field; later calls then do nothing. A cancelled AsyncTask
         * gets onCancelled instead of onPostExecute, so its reply never reaches the list.
         */
        public void stop() {
            if (mDataTask != null) {
                mDataTask.cancel(true);
                mDataTask = null;
            }
        }

        @Override
        protected void onPostExecute(ManagerListResult result) {
            super.onPostExecute(result);
            // Ends the pull animation first, whatever the outcome.
            mListView.onRefreshComplete();
            if (result != null && result.getRcode() != null) {
                // Only rcode "000000" counts as success. Any other code shows rdesc when the
                // server sent one, and a missing result or rcode shows the network error.
                if ("000000".equals(result.getRcode())) {
                    // Calling removeAll with the list itself empties it, so each refresh replaces
                    // the ranking instead of appending to it.
                    managerList.removeAll(managerList);
                    managerList.addAll(result.getData());
                    mAdapter.notifyDataSetChanged();
                } else {
                    if (result.getRdesc() != null) {
                        ToastUtil.show(mContext, result.getRdesc());
                    }
                }
            } else {
                ToastUtil.show(mContext, R.string.err_net);
            }
        }
    }

    /**
     * Lays out managerList as one header row for ranks 1 to 3, then one row per manager from rank
     * 4. Each row type has its own layout and holder.
     */
    class MyAdapter extends BaseAdapter {

        private static final int VIEWTYPE_HEADER  = 0;
        private static final int VIEWTYPE_MANAGER = 1;

        // The first three managers share a single header row.
        @Override
        public int getCount() {
            // The header shows up to three managers, so 10 managers give 8 rows: the header plus
            // ranks 4 to 10. One to three managers give the header alone, none give no row.
            return managerList.isEmpty() ? 0 : Math.max(managerList.size() - 2, 1);
        }

        /** The manager at this place of the top three; a place with no manager gets an empty one. */
        private Manager top(int index) {
            return index < managerList.size() ? managerList.get(index) : new Manager();
        }

        @Override
        public Object getItem(int position) {
            // Row 0 yields the first manager, and any row p above 0 yields index p + 2. For
            // example, row 1 gives index 3, the fourth manager, which matches getCount subtracting
            // two.
            return position == 0 ? managerList.get(position) : managerList.get(position + 2);
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? VIEWTYPE_HEADER : VIEWTYPE_MANAGER;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the two values getItemViewType returns. ListView then hands back only a
            // recycled view of the same type, so the getTag casts below hold.
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            ViewHearder hearder = null;
            int type = getItemViewType(position);
            // A new view is inflated and its child views are cached in a holder set as its tag. A
            // recycled view yields its holder by the same type.
            if (convertView == null) {
                switch (type) {

                case VIEWTYPE_HEADER:
                    hearder = new ViewHearder();
                    convertView = getLayoutInflater().inflate(R.layout.brokers_header, null, false);
                    hearder.head1 = (AvatarImageView) convertView.findViewById(R.id.avatar1);
                    hearder.head2 = (AvatarImageView) convertView.findViewById(R.id.avatar2);
                    hearder.head3 = (AvatarImageView) convertView.findViewById(R.id.avatar3);
                    hearder.name1 = (TextView) convertView.findViewById(R.id.rank_name1);
                    hearder.name2 = (TextView) convertView.findViewById(R.id.rank_name2);
                    hearder.name3 = (TextView) convertView.findViewById(R.id.rank_name3);
                    hearder.vipnumber1 = (TextView) convertView.findViewById(R.id.vip_number1);
                    hearder.vipnumber2 = (TextView) convertView.findViewById(R.id.vip_number2);
                    hearder.vipnumber3 = (TextView) convertView.findViewById(R.id.vip_number3);
                    hearder.manager1 = (FrameLayout) convertView.findViewById(R.id.manager_01);
                    hearder.manager2 = (FrameLayout) convertView.findViewById(R.id.manager_02);
                    hearder.manager3 = (FrameLayout) convertView.findViewById(R.id.manager_03);
                    convertView.setTag(hearder);
                    break;
                case VIEWTYPE_MANAGER:
                    holder = new ViewHolder();
                    convertView = getLayoutInflater().inflate(R.layout.brokers_item, null, false);
                    holder.head = (AvatarImageView) convertView.findViewById(R.id.avatar);
                    holder.name = (TextView) convertView.findViewById(R.id.rank_name);
                    holder.number = (TextView) convertView.findViewById(R.id.rank_number);
                    holder.vipnumber = (TextView) convertView.findViewById(R.id.vip_number);
                    convertView.setTag(holder);
                    break;
                default:
                    break;
                }
            } else {
                switch (type) {
                case VIEWTYPE_HEADER:
                    hearder = (ViewHearder) convertView.getTag();
                    break;
                case VIEWTYPE_MANAGER:
                    holder = (ViewHolder) convertView.getTag();
                    break;
                default:
                    break;
                }
            }
            switch (type) {
            case VIEWTYPE_HEADER:
                // A place that no manager fills stays empty.
                hearder.manager2.setVisibility(managerList.size() > 1 ? View.VISIBLE : View.INVISIBLE);
                hearder.manager3.setVisibility(managerList.size() > 2 ? View.VISIBLE : View.INVISIBLE);
                // Place 1 reads managerList directly because the header exists only when the list
                // is non-empty. Places 2 and 3 go through top(), so a short list binds an empty
                // Manager instead of running past the end.
                hearder.name1.setText(managerList.get(0).getNick_name());
                hearder.name2.setText(top(1).getNick_name());
                hearder.name3.setText(top(2).getNick_name());
                hearder.vipnumber1.setText("会员:" + managerList.get(0).getCount());
                hearder.vipnumber2.setText("会员:" + top(1).getCount());
                hearder.vipnumber3.setText("会员:" + top(2).getCount());
                hearder.head1.setAvatarImage(managerList.get(0).getSex(), 9,
                        managerList.get(0).getAvatar());
                hearder.head2.setAvatarImage(top(1).getSex(), 9,
                        top(1).getAvatar());
                hearder.head3.setAvatarImage(top(2).getSex(), 9,
                        top(2).getAvatar());
                // Listeners are set on every bind and read managerList when clicked, so they
                // follow the latest ranking. Empty places 2 and 3 are INVISIBLE, and invisible
                // views receive no touches, so their lookups run only when that manager exists.
                hearder.manager1.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        toUserDetail(mContext, Integer.parseInt(managerList.get(0).getId()));
                    }
                });
                hearder.manager2.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        toUserDetail(mContext, Integer.parseInt(managerList.get(1).getId()));
                    }
                });
                hearder.manager3.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        toUserDetail(mContext, Integer.parseInt(managerList.get(2).getId()));
                    }
                });
                
                break;
            case VIEWTYPE_MANAGER:
                // Every field is set again on each bind, so a recycled row never shows the
                // previous manager.
                Manager manager = (Manager) getItem(position);
                holder.name.setText(manager.getNick_name());
                // The rank shown is position + 3: row 1 shows 4, the rank of index position + 2
                // that getItem returned.
                holder.number.setText(String.valueOf(position + 3));
                holder.vipnumber.setText("会员:"+manager.getCount());
                holder.head.setAvatarImage(manager.getSex(), 9, manager.getAvatar());
                break;
            default:
                break;
            }

            return convertView;
        }

        /**
         * Cached child views of the header row, one set for each of the three places.
         */
        class ViewHearder {
            AvatarImageView head1;
            AvatarImageView head2;
            AvatarImageView head3;
            TextView        name1;
            TextView        name2;
            TextView        name3;
            TextView        number1;
            TextView        number2;
            TextView        number3;
            TextView        vipnumber1;
            TextView        vipnumber2;
            TextView        vipnumber3;
            FrameLayout     manager1;
            FrameLayout     manager2;
            FrameLayout     manager3;
        }

        /**
         * Cached child views of one ranked row below the header.
         */
        class ViewHolder {
            AvatarImageView head;
            TextView        name;
            TextView        number;
            TextView        vipnumber;
        }
    }
}
