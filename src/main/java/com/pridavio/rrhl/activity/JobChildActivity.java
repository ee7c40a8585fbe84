/*
 * Shows the sub-jobs under the job whose code and name arrive in the intent, and lets the user
 * pick one or drill down further by opening another copy of this same activity. onCreate calls
 * getJob, which fetches the children of parent_job_code and, on success, stores them in jInfos and
 * calls loadJob to attach the adapter and the handlers. A confirmed pick is sent through
 * updateUserInfo and then updateAfter, which returns the result under JOB_SELECT_RESPONSE_CODE and
 * finishes. A deeper screen's answer is passed back up the same way through onActivityResult.
 */
package com.pridavio.rrhl.activity;

import android.content.Context;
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
import com.pridavio.rrhl.AppApplication;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.http.HttpConstants;
import com.pridavio.rrhl.http.JSONStrAccessor;
import com.pridavio.rrhl.http.data.BaseRequst;
import com.pridavio.rrhl.http.data.JobChildResult;
import com.pridavio.rrhl.http.data.JobParam;
import com.pridavio.rrhl.http.data.UpdateUserInfoParam;
import com.pridavio.rrhl.http.data.UserInfoResult;
import com.pridavio.rrhl.util.CommonUtils;
import com.pridavio.rrhl.util.ToastUtil;
import com.pridavio.rrhl.view.OnSingleClickListener;
import com.pridavio.rrhl.view.TitleBar;

import java.util.List;

public class JobChildActivity extends BaseActivity {

    private TitleBar jobchild_title_bar;
    private ListView jobchild_list;
    private JobChildAdapter myAdapter;
    /**
     * The child jobs for the current parent; set only on a successful response, and the adapter
     * and click handler index it directly by position.
     */
    private List<JobChildResult.JobInfo> jInfos;
    /**
     * Name and code of the parent job from the "name" and "code" extras; the name becomes the
     * title and the code is the server query.
     */
    private String parent_job, parent_job_code;
    /**
     * The check-mark view now showing the selected job, or null; the adapter moves it to whichever
     * recycled row is displaying that job.
     */
    private ImageView checked_item;
    private String checked_job_name;
    private String mTabName;
    /**
     * The result code both activities return from updateAfter; a caller acts on a result only when
     * it has this code and request code 1000.
     */
    public static final int JOB_SELECT_RESPONSE_CODE = 1001;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_job_child);

        Intent intnet = getIntent();

        mTabName = intnet.getStringExtra("tab_name");
        parent_job = intnet.getStringExtra("name");
        parent_job_code = intnet.getStringExtra("code");
        jobchild_title_bar = (TitleBar) findViewById(R.id.jobchild_title_bar);

        jobchild_list = (ListView) findViewById(R.id.jobchild_list);
        jobchild_title_bar.setTitleText(parent_job);
        jobchild_title_bar.setLeftBack(this);

        // Nothing is listed until this request succeeds; on a failed or error reply the screen
        // only shows a toast.
        getJob();
    }

    private void loadJob() {
        myAdapter = new JobChildAdapter();
        jobchild_list.setAdapter(myAdapter);

        // The button sends the selected name as "job_code" for the "user" tab or as "jobtitle" for
        // "broker_info", and asks the user to choose when nothing is selected.
        jobchild_title_bar.setRightButton("确定", new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (checked_job_name != null && !checked_job_name.equals("")) {
                    if (mTabName.equals("user")) {
                        updateUserInfo(checked_job_name, "job_code", JobChildActivity.this);
                    } else if (mTabName.equals("broker_info")) {
                        updateUserInfo(checked_job_name, "jobtitle", JobChildActivity.this);
                    }
                } else {
                    toast("请选择职业");
                }

            }
        });

        jobchild_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String code = "";
                String job_name = "";


                //跳转时获取该职务代码和名称

                code = jInfos.get(position).getCode();
                job_name = jInfos.get(position).getName();

                //判断是否跳转、选中并存储名称
                ImageView iv_arrow = (ImageView) view.findViewById(R.id.iv_arrow);
                if (iv_arrow.isShown()) {
                    // Rows with the arrow open another copy of this screen for the tapped job, so
                    // any depth of nesting uses the same screen.
                    Intent intent = new Intent(JobChildActivity.this, JobChildActivity.class);
                    intent.putExtra("tab_name", mTabName);
                    intent.putExtra("code", code);
                    intent.putExtra("name", job_name);
                    startActivityForResult(intent, 1000);
                } else {
                    ImageView job_list_check = (ImageView) view.findViewById(R.id.job_list_check);
                    // One selection at a time: check the tapped row if none is checked, clear it
                    // if it is already checked, otherwise move the check.
                    if (checked_item == null) {
                        checked_item = job_list_check;
                        job_list_check.setVisibility(View.VISIBLE);
                        checked_job_name = job_name;
                    } else {
                        if (job_list_check.isShown()) {
                            job_list_check.setVisibility(View.GONE);
                            checked_item = null;
                            checked_job_name = "";
                        } else {
                            // 先隐藏旧的选中标记：复用的行可能就是它
                            checked_item.setVisibility(View.GONE);
                            job_list_check.setVisibility(View.VISIBLE);
                            checked_item = job_list_check;
                            checked_job_name = job_name;
                        }
                    }
                }
            }
        });
    }

    public class JobChildAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // No header rows here, so the row count is just the number of child jobs.
            return jInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return jInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder mViewHolder;

            // Rows are recycled: a new row is inflated and its views cached in a ViewHolder only
            // when there is none to reuse; otherwise the cached views are read from the tag.
            if (convertView == null) {
                mViewHolder = new ViewHolder();

                convertView = View.inflate(JobChildActivity.this, R.layout.job_list_item, null);

                mViewHolder.job_name = (TextView) convertView.findViewById(R.id.job_name);
                mViewHolder.iv_arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
                mViewHolder.job_list_check = (ImageView) convertView.findViewById(R.id.job_list_check);

                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            mViewHolder.job_name.setText(jInfos.get(position).getName());
            // An is_end of "0" shows the arrow, which the click handler reads to decide between
            // drilling down and selecting.
            if (jInfos.get(position).getIs_end().equals("0")) {
                mViewHolder.iv_arrow.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.iv_arrow.setVisibility(View.GONE);
            }
            // 选中标记跟着职务走，不跟着复用的行走
            if (jInfos.get(position).getName().equals(checked_job_name)) {
                mViewHolder.job_list_check.setVisibility(View.VISIBLE);
                // checked_item is moved to whichever recycled row now shows the selected job, so
                // the click handler hides the right check mark.
                checked_item = mViewHolder.job_list_check;
            } else {
                mViewHolder.job_list_check.setVisibility(View.GONE);
            }

            return convertView;
        }


        /**
         * Caches a row's three views so a recycled row is refilled without looking them up again.
         */
        private class ViewHolder {
            TextView job_name;
            ImageView iv_arrow;
            ImageView job_list_check;


        }
    }

    /**
     * 获取职务
     */
    public void getJob() {
        new AsyncTask<Void, Void, JobChildResult>() {
            @Override
            protected JobChildResult doInBackground(Void... params) {

                JSONStrAccessor jsonStrAccessor = new JSONStrAccessor(JobChildActivity.this,
                        1);
                JobParam jobParam = new JobParam();
                // Unlike the top-level request, this one sends the parent's code so the server
                // returns only that job's children.
                jobParam.setCode(parent_job_code);
                String dataStr = CommonUtils.appEncrypt(new Gson().toJson(jobParam));
                BaseRequst baseRequst = new BaseRequst();
                baseRequst.setData(dataStr);

                String responseStr = jsonStrAccessor.execute(HttpConstants.PUB_JOBS_URL, baseRequst);

                return responseStr != null ? new Gson().fromJson(CommonUtils.appDecrypt(responseStr),
                        JobChildResult.class) : null;
            }

            @Override
            protected void onPostExecute(JobChildResult jobResult) {

                if (jobResult == null || jobResult.getRcode() == null) {
                    ToastUtil.show(JobChildActivity.this, R.string.err_net);
                    return;
                }

                // Only the "000000" code stores the list and builds the screen; other codes show
                // the server's description if there is one.
                if ("000000".equals(jobResult.getRcode())) {
                    jInfos = jobResult.getData();

                    loadJob();
                } else {
                    if (jobResult.getRdesc() != null) {
                        ToastUtil.show(JobChildActivity.this, jobResult.getRdesc());
                    }
                }
            }
        }.execute();
    }

    /**
     * 修改用户信息
     */
    public void updateUserInfo(final String value, final String filed, final Context context) {
        new AsyncTask<Void, Void, UserInfoResult>() {
            @Override
            protected UserInfoResult doInBackground(Void... params) {
                JSONStrAccessor jsonStrAccessor = new JSONStrAccessor(context,
                        1);

                UpdateUserInfoParam updateUserInfoParam = new UpdateUserInfoParam();
                updateUserInfoParam.setToken(AppApplication.mUserInfo.getToken());
                // The request names the table from mTabName, the field chosen by the confirm
                // button, and the selected job name as the value, authenticated by the cached
                // token.
                updateUserInfoParam.setTb_name(mTabName);
                updateUserInfoParam.setTb_field(filed);
                updateUserInfoParam.setTb_value(value);
                updateUserInfoParam.setReturn_info(1);
                String dataStr = CommonUtils.appEncrypt(new Gson().toJson(updateUserInfoParam));
                BaseRequst baseRequst = new BaseRequst();
                baseRequst.setData(dataStr);

                String responseStr = jsonStrAccessor.execute(HttpConstants.USER_SET_INFO_URL, baseRequst);

                    return responseStr != null ? new Gson().fromJson(CommonUtils.appDecrypt(responseStr),
                            UserInfoResult.class) : null;
            }

            @Override
            protected void onPostExecute(UserInfoResult userInfoResult) {
                if (userInfoResult == null || userInfoResult.getRcode() == null) {
                    ToastUtil.show(context, R.string.err_net);
                    updateAfter(false);
                    return;
                }

                if ("000000".equals(userInfoResult.getRcode())) {


                    // For the "user" tab the cached user's job code is set to the sent value and
                    // saved again through encryptUserInfo.
                    if (mTabName.equals("user")) {
                        AppApplication.mUserInfo.setJob_code(value);
                        AppApplication.encryptUserInfo(AppApplication.mUserInfo);
                    } else if (mTabName.equals("broker_info")) {

                    }
                    ToastUtil.show(context, "修改成功");
                    updateAfter(true);
                } else {
                    if (userInfoResult.getRdesc() != null) {
                        ToastUtil.show(context, userInfoResult.getRdesc());
                        updateAfter(false);
                    }
                }
            }
        }.execute();
    }

    /**
     * 修改后返回
     */
    public void updateAfter(boolean isSuccess) {
        // The returned "job" is this screen's selected name, which every parent screen copies into
        // its own result as the chain closes.
        Intent intent = new Intent();
        intent.putExtra("success", isSuccess);
        intent.putExtra("job", checked_job_name);

        setResult(JOB_SELECT_RESPONSE_CODE, intent);
        finish();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A deeper copy of this screen answered after its own update, so this one returns the same
        // outcome and closes too.
        if (requestCode == 1000 && resultCode == JOB_SELECT_RESPONSE_CODE) {
            checked_job_name = data.getStringExtra("job");
            updateAfter(data.getBooleanExtra("success", false));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
