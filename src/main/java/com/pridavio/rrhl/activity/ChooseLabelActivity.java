/*
 * Lets the user pick up to ten labels from the server's list and saves the pick to their profile.
 * GetLabelsTask fetches the list and marks each label named in the stored user info as chosen.
 * Taps toggle each Label's own chosen flag, and LabelAdapter redraws the mark. The confirm button
 * runs ModifyLabelTask, which joins the chosen names with commas and writes them as the user's
 * label field. It then passes the returned user info to encryptUserInfo and finishes with
 * RESULT_OK.
 */
package com.pridavio.rrhl.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pridavio.rrhl.AppApplication;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.data.Label;
import com.pridavio.rrhl.data.UserInfo;
import com.pridavio.rrhl.http.JSONStrAccessor;
import com.pridavio.rrhl.http.data.BaseRequst;
import com.pridavio.rrhl.http.data.LabelParam;
import com.pridavio.rrhl.http.data.LabelResult;
import com.pridavio.rrhl.http.data.ModifyParam;
import com.pridavio.rrhl.http.data.ModifyResult;
import com.pridavio.rrhl.listview.PullToRefreshBase;
import com.pridavio.rrhl.listview.PullToRefreshListView;
import com.pridavio.rrhl.util.CommonUtils;
import com.pridavio.rrhl.util.ToastUtil;
import com.pridavio.rrhl.view.OnSingleClickListener;
import com.pridavio.rrhl.view.TitleBar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChooseLabelActivity extends BaseActivity {
    private TitleBar                mTitleBar;
    private PullToRefreshListView   mListView;
    /**
     * All labels from the server. Each Label carries its own chosen flag, so this one list holds
     * both the data and the selection.
     */
    private List<Label>             mDataList = new ArrayList<Label>();
    private LabelAdapter            mAdapter  = new LabelAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_label_layout);

        findViews();
        initViews();
    }

    private void findViews() {
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mListView = (PullToRefreshListView) findViewById(R.id.label_list);
    }

    private void initViews() {
        mTitleBar.setTitleText("选择标签");
        mTitleBar.setLeftBack(this);
        mTitleBar.setRightButton(R.drawable.title_confirm, new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                // Each press starts a new save of the current selection, with no check for a save
                // already running.
                new ModifyLabelTask().execute();
            }
        });

        mListView.getRefreshableView().setAdapter(mAdapter);
        // Only pulling from the start is enabled, and a successful load disables pulling
        // altogether.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.getRefreshableView().setDivider(null);
        mListView.getRefreshableView().setDividerHeight(0);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(ChooseLabelActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // The only place GetLabelsTask is started, so the first load hinges on
                // setRefreshing at the end of initViews.
                new GetLabelsTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(ChooseLabelActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Only updates the time label; no load runs for this direction.
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            }
        });
        mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Label label = (Label) parent.getItemAtPosition(position);
                // Unchoosing is always allowed, but choosing is refused while ten labels are
                // chosen. With ten chosen, tapping an unchosen label only shows the toast, while
                // tapping a chosen one leaves nine.
                if (label.isChoosed()) {
                    label.setChoosed(!label.isChoosed() ? true : false);
                    mAdapter.notifyDataSetChanged();
                } else if (!label.isChoosed()) {
                    if (getChoosedCount() >= 10) {
                        ToastUtil.show(ChooseLabelActivity.this, "最多选择10个标签");
                    } else {
                        label.setChoosed(!label.isChoosed() ? true : false);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }

        });

        mListView.setRefreshing();
    }

    /**
     * Walks the whole list on every call and counts the labels whose flag is set.
     */
    private int getChoosedCount() {
        int temp = 0;
        Iterator<Label> iterator = mDataList.iterator();
        while (iterator.hasNext()) {
            Label label = iterator.next();
            if (label.isChoosed()) {
                temp++;
            }
        }
        return temp;
    }

    /**
     * Joins the chosen names in list order with commas. For example, chosen a and c give "a,c",
     * and no choice gives the empty string.
     */
    private String getChoosedLabel() {
        String str = "";
        Iterator<Label> iterator = mDataList.iterator();
        while (iterator.hasNext()) {
            Label label = iterator.next();
            if (label.isChoosed()) {
                str += label.getName() + ",";
            }
        }
        // Drop the trailing separator, if any label was chosen.
        return str.isEmpty() ? str : str.substring(0, str.length() - 1);
    }

    private class GetLabelsTask extends AsyncTask<Void, Void, LabelResult> {

        @Override
        protected LabelResult doInBackground(Void... params) {
            JSONStrAccessor mAccessor = new JSONStrAccessor(ChooseLabelActivity.this, 1);
            LabelParam mParam = new LabelParam();
            mParam.setToken(AppApplication.mUserInfo.getToken());
            String data = CommonUtils.appEncrypt(new Gson().toJson(mParam));
            BaseRequst base = new BaseRequst();
            base.setData(data);
            String str = mAccessor.execute("http://203.0.113.1:42802/App/Sys/pub_label", base);
            if (str != null) {
                return new Gson().fromJson(CommonUtils.appDecrypt(str), LabelResult.class);
            }
            return null;
        }

        @Override
        protected void onPostExecute(LabelResult result) {
            super.onPostExecute(result);
            mListView.onRefreshComplete();
            if (result != null && result.getRcode() != null) {
                if ("000000".equals(result.getRcode())) {
                    if (result.getData() != null) {
                        // Disabling pull after a successful load keeps addAll from running again
                        // and doubling the list. A failed load leaves pulling on, so the user can
                        // retry.
                        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
                        mDataList.addAll(result.getData());
                        Iterator<Label> iterator = mDataList.iterator();
                        while (iterator.hasNext()) {
                            Label label = iterator.next();
                            // A label starts chosen when the user's stored label value lists its
                            // name among its comma-separated names. Every other label is
                            // explicitly unchosen.
                            if (("," + AppApplication.mUserInfo.getLabel() + ",").contains("," + label.getName() + ",")) {
                                label.setChoosed(true);
                            } else {
                                label.setChoosed(false);
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                } else {
                    if (result.getRdesc() != null) {
                        ToastUtil.show(ChooseLabelActivity.this, result.getRdesc());
                    }
                }
            } else {
                ToastUtil.show(ChooseLabelActivity.this, R.string.err_net);
            }
        }
    }

    private class LabelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Label getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflating against parent with attach set to false gives the row the list's
                // layout params without adding it to the parent here.
                convertView = getLayoutInflater().inflate(R.layout.choose_label_item, parent, false);
                holder.label = (TextView) convertView.findViewById(R.id.label);
                holder.choose = (ImageView) convertView.findViewById(R.id.choosed);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Label label = getItem(position);
            holder.label.setText(label.getName());
            // Both branches set the visibility, so a recycled row never keeps the previous label's
            // mark. GONE also removes the space the mark takes.
            if (label.isChoosed()) {
                holder.choose.setVisibility(View.VISIBLE);
            } else {
                holder.choose.setVisibility(View.GONE);
            }
            return convertView;
        }

        private class ViewHolder {
            TextView label;
            ImageView choose;
        }

    }
    
    private class ModifyLabelTask extends AsyncTask<Void, Void, ModifyResult>{

        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown on the UI thread before the request, and onPostExecute dismisses
            // it before checking the result, so it closes on every outcome.
            mProgressDialog = new ProgressDialog(ChooseLabelActivity.this);
            mProgressDialog.setTitle(R.string.app_name);
            mProgressDialog.setMessage("处理中...");
            mProgressDialog.show();
        }
        
        @Override
        protected ModifyResult doInBackground(Void... params) {
            JSONStrAccessor mAccessor = new JSONStrAccessor(ChooseLabelActivity.this, 1);
            ModifyParam mParam = new ModifyParam();
            mParam.setToken(AppApplication.mUserInfo.getToken());
            // Asks the server to set the label field of the user record to the comma-joined chosen
            // names.
            mParam.setTb_name("user");
            mParam.setTb_field("label");
            mParam.setTb_value(getChoosedLabel());
            String data = CommonUtils.appEncrypt(new Gson().toJson(mParam));
            BaseRequst base = new BaseRequst();
            base.setData(data);
            String str = mAccessor.execute("http://203.0.113.1:42802/App/User/set_user_info", base);
            if (str != null) {
                return new Gson().fromJson(CommonUtils.appDecrypt(str), ModifyResult.class);
            }
            return null;           
        }
        
        @Override
        protected void onPostExecute(ModifyResult result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            if (result != null && result.getRcode() != null) {
                if ("000000".equals(result.getRcode())) {
                    ToastUtil.show(ChooseLabelActivity.this, "修改成功");
                    // The reply carries the updated user info. The current token and a cleared
                    // first-start flag are copied onto it before it goes to encryptUserInfo, and
                    // RESULT_OK then tells the calling screen the labels changed.
                    UserInfo userInfo = result.getData();
                    userInfo.setToken(AppApplication.mUserInfo.getToken());
                    userInfo.setFirstStart(false);
                    AppApplication.encryptUserInfo(userInfo);
                    ChooseLabelActivity.this.setResult(RESULT_OK);
                    ChooseLabelActivity.this.finish();
                } else {
                    if (result.getRdesc() != null) {
                        ToastUtil.show(ChooseLabelActivity.this, result.getRdesc());
                    }
                }
            } else {
                ToastUtil.show(ChooseLabelActivity.this, R.string.err_net);
            }            
        }

    }

}
