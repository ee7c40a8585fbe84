/*
 * Shows a two-section list of job titles fetched from the server and lets the user either pick one
 * or drill down into its sub-jobs. onCreate calls getJos, which loads the lists in the background
 * and, only on success, stores them in jobs and calls loadJob to attach the adapter and the click
 * handlers. Confirming a pick sends it through updateUserInfo, whose outcome goes to updateAfter,
 * which returns a result and finishes. A drill-down opens JobChildActivity for result, and its
 * answer is handed on through onActivityResult to the same updateAfter.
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
import com.pridavio.rrhl.http.data.JobParam;
import com.pridavio.rrhl.http.data.JobResult;
import com.pridavio.rrhl.http.data.UpdateUserInfoParam;
import com.pridavio.rrhl.http.data.UserInfoResult;
import com.pridavio.rrhl.util.CommonUtils;
import com.pridavio.rrhl.util.ToastUtil;
import com.pridavio.rrhl.view.OnSingleClickListener;
import com.pridavio.rrhl.view.TitleBar;

public class JobAtivity extends BaseActivity {

    private TitleBar job_title_bar;
    private JobAdapter myAdapter;
    private ListView job_list;
    /**
     * Holds the decoded server data; set only when the response succeeds, and the adapter and
     * click handler read both of its lists, so nothing may touch it before loadJob runs.
     */
    private JobResult.Job jobs;
    /**
     * The check-mark view of the row that is currently selected, or null when nothing is selected;
     * keeping it allows one selection at a time.
     */
    private ImageView checked_item;
    /**
     * Name of the selected job, set to empty when it is deselected; it is also replaced by the
     * child screen's answer and is what updateAfter sends back.
     */
    private String checked_job_name;
    /**
     * Read from the "tab_name" extra; it picks which field is updated and is passed on to the
     * child screen and the server.
     */
    private String mTabName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_job);

        Intent intent = getIntent();

        mTabName = intent.getStringExtra("tab_name");


        job_title_bar = (TitleBar) findViewById(R.id.job_title_bar);
        job_title_bar.setTitleText("工作职位");
        job_title_bar.setLeftBack(this);

        job_list = (ListView) findViewById(R.id.job_list);

        // The list and the confirm button only appear once this asynchronous request succeeds; on
        // failure the screen stays empty and only a toast is shown.
        getJos();

    }

    public void loadJob() {
        myAdapter = new JobAdapter();
        myAdapter.areAllItemsEnabled();
        job_list.setAdapter(myAdapter);

        // A "user" tab updates the "job_code" field and a "broker_info" tab updates "jobtitle";
        // for any other tab name the button does nothing after its empty-selection check.
        job_title_bar.setRightButton("确定", new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (checked_job_name != null && !checked_job_name.equals("")) {
                    if (mTabName.equals("user")) {
                        updateUserInfo(checked_job_name, "job_code", JobAtivity.this);
                    } else if (mTabName.equals("broker_info")) {
                        updateUserInfo(checked_job_name, "jobtitle", JobAtivity.this);
                    }
                } else {
                    toast("请选择职业");
                }

            }
        });

        job_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String code = "";
                String job_name = "";


                // Positions 0 and hot size + 1 are the two header rows, so taps on them are
                // ignored; with 3 hot jobs, positions 0 and 4 are headers.
                if (position == 0 || position == jobs.getList_hot().size() + 1) {
                    return;
                }

                //跳转时获取该职务代码和名称
                if (position > jobs.getList_hot().size() + 1) {
                    // Subtracting the two headers and the hot rows gives the normal-list index:
                    // with 3 hot jobs, position 5 maps to 5 - 2 - 3 = 0.
                    code = jobs.getList_normal().get(position - 2 - jobs.getList_hot().size()).getCode();
                    job_name = jobs.getList_normal().get(position - 2 - jobs.getList_hot().size()).getName();
                } else {
                    code = jobs.getList_hot().get(position - 1).getCode();
                    job_name = jobs.getList_hot().get(position - 1).getName();
                }

                //判断是否跳转、选中并存储名称
                ImageView iv_arrow = (ImageView) view.findViewById(R.id.iv_arrow);
                // The arrow is visible only for jobs whose is_end is "0", so such rows open the
                // next level instead of being selectable; the answer comes back under request code
                // 1000.
                if (iv_arrow.isShown()) {
                    Intent intent = new Intent(JobAtivity.this, JobChildActivity.class);
                    intent.putExtra("tab_name", mTabName);
                    intent.putExtra("code", code);
                    intent.putExtra("name", job_name);
                    startActivityForResult(intent, 1000);
                } else {
                    ImageView job_list_check = (ImageView) view.findViewById(R.id.job_list_check);
                    // Selection toggles: with nothing chosen the tapped row is checked; tapping
                    // the checked row clears it; tapping another row moves the check to it.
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
                            job_list_check.setVisibility(View.VISIBLE);
                            checked_item.setVisibility(View.GONE);
                            checked_item = job_list_check;
                            checked_job_name = job_name;
                        }
                    }
                }
            }
        });
    }

    public class JobAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The two added rows are the section headers: 3 hot and 5 normal jobs give 3 + 5 + 2 =
            // 10 rows, with positions 1–3 hot and 5–9 normal.
            return jobs.getList_hot().size() + jobs.getList_normal().size() + 2;
        }

        @Override
        public Object getItem(int position) {

            // Header rows have no job behind them, so they return null, while job rows use the
            // same index mapping as the click handler.
            if (position == 0 || position == jobs.getList_hot().size() + 1) {
                return null;
            } else if (position > jobs.getList_hot().size() + 1) {
                return jobs.getList_normal().get(position - 2 - jobs.getList_hot().size());
            } else {
                return jobs.getList_hot().get(position - 1);
            }

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Each call builds a fresh view through setJobTitle or setJobName and never reuses
            // convertView, so header and job rows, which use different layouts, are never mixed
            // up.
            if (position == 0) {
                convertView = setJobTitle("通用职能");
            } else if (position == jobs.getList_hot().size() + 1) {
                convertView = setJobTitle("行业职能");
            } else if (position < jobs.getList_hot().size() + 1) {
                convertView = setJobName(position - 1, false);
            } else if (position > jobs.getList_hot().size() + 1) {
                int nowPostion = position - 2 - jobs.getList_hot().size();
                convertView = setJobName(nowPostion, true);
            }

            return convertView;

        }

        /**
         * 设置职务名称
         */
        private View setJobName(int position, boolean flag) {
            // The position passed in is already an index into one list; flag true reads the normal
            // list, false the hot list, and is_end "0" shows the arrow.
            View convertView = View.inflate(JobAtivity.this, R.layout.job_list_item, null);
            TextView job_name = (TextView) convertView.findViewById(R.id.job_name);
            ImageView iv_arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);

            if (flag) {
                job_name.setText(jobs.getList_normal().get(position).getName());
                if (jobs.getList_normal().get(position).getIs_end().equals("0")) {
                    iv_arrow.setVisibility(View.VISIBLE);
                } else {
                    iv_arrow.setVisibility(View.GONE);
                }
            } else {
                job_name.setText(jobs.getList_hot().get(position).getName());
                if (jobs.getList_hot().get(position).getIs_end().equals("0")) {
                    iv_arrow.setVisibility(View.VISIBLE);
                } else {
                    iv_arrow.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        /**
         * 设置条目标题
         */
        private View setJobTitle(String text) {
            View convertView = View.inflate(JobAtivity.this, R.layout.job_list_title_item, null);
            TextView tv = (TextView) convertView.findViewById(R.id.job_title);
            tv.setText(text);
            return convertView;
        }
    }

    /**
     * 获取职务
     */
    public void getJos() {
        // Serializes the parameters with Gson, encrypts them and wraps them in a BaseRequst; a
        // non-null reply is decrypted and parsed, while a null reply becomes a null result, which
        // onPostExecute reports as a network error.
        new AsyncTask<Void, Void, JobResult>() {
            @Override
            protected JobResult doInBackground(Void... params) {

                JSONStrAccessor jsonStrAccessor = new JSONStrAccessor(JobAtivity.this,
                        1);
                JobParam jobParam = new JobParam();
                // An empty code asks for the top level of jobs; JobChildActivity sends a parent's
                // code instead to get that job's children.
                jobParam.setCode("");
                String dataStr = CommonUtils.appEncrypt(new Gson().toJson(jobParam));
                BaseRequst baseRequst = new BaseRequst();
                baseRequst.setData(dataStr);

                String responseStr = jsonStrAccessor.execute(HttpConstants.PUB_JOBS_URL, baseRequst);

                return responseStr != null ? new Gson().fromJson(CommonUtils.appDecrypt(responseStr),
                        JobResult.class) : null;
            }

            @Override
            protected void onPostExecute(JobResult jobResult) {

                if (jobResult == null || jobResult.getRcode() == null) {
                    ToastUtil.show(JobAtivity.this, R.string.err_net);
                    return;
                }

                // Only the "000000" code counts as success; any other code shows the server's
                // description when there is one and loads nothing.
                if ("000000".equals(jobResult.getRcode())) {
                    jobs = jobResult.getData();
                    loadJob();
                } else {
                    if (jobResult.getRdesc() != null) {
                        ToastUtil.show(JobAtivity.this, jobResult.getRdesc());
                    }
                }
            }
        }.execute();
    }

    /**
     * 修改用户信息
     */
    public void updateUserInfo(final String value, final String filed, final Context context) {
        // The request carries the login token, mTabName as the table, the given field, and the
        // selected job name as the value, with return_info set to 1.
        new AsyncTask<Void, Void, UserInfoResult>() {
            @Override
            protected UserInfoResult doInBackground(Void... params) {
                JSONStrAccessor jsonStrAccessor = new JSONStrAccessor(context,
                        1);

                UpdateUserInfoParam updateUserInfoParam = new UpdateUserInfoParam();
                updateUserInfoParam.setToken(AppApplication.mUserInfo.getToken());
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

                // For the "user" tab the cached user's job code is set to the sent value and the
                // user info is saved again through encryptUserInfo, so the app sees the change
                // without reloading.
                if ("000000".equals(userInfoResult.getRcode())) {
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
        // Hands the caller the success flag and the chosen name under JobChildActivity's response
        // code, then closes this screen, whether the update worked or not.
        Intent intent = new Intent();
        intent.putExtra("success", isSuccess);
        intent.putExtra("job", checked_job_name);

        setResult(JobChildActivity.JOB_SELECT_RESPONSE_CODE, intent);
        finish();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child screen that finished after its own update passes its name and outcome here, and
        // this screen returns the same result, so a whole chain of screens closes back to the
        // caller.
        if (requestCode == 1000 && resultCode == JobChildActivity.JOB_SELECT_RESPONSE_CODE) {
            checked_job_name = data.getStringExtra("job");
            updateAfter(data.getBooleanExtra("success", false));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
