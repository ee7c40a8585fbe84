/*
 * Lets the user file a report tied to the user id from the "userid" extra, which is 0 when the
 * extra is absent. A report type is picked in ReportTypeActivity and comes back through
 * onActivityResult, and the reason is typed into the text field. report_click checks that both are
 * present, then starts GetReportTask. That task turns a ReportParam into JSON, passes it through
 * CommonUtils.appEncrypt, posts it to REPORT_URL, and decrypts and parses the reply off the UI
 * thread. typeId and type_content are set on the UI thread before the task reads them.
 */
package com.pridavio.rrhl.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pridavio.rrhl.AppApplication;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.http.HttpConstants;
import com.pridavio.rrhl.http.JSONStrAccessor;
import com.pridavio.rrhl.http.data.BaseRequst;
import com.pridavio.rrhl.http.data.BaseResult;
import com.pridavio.rrhl.http.data.ReportParam;
import com.pridavio.rrhl.util.CommonUtils;
import com.pridavio.rrhl.util.ToastUtil;
import com.pridavio.rrhl.view.TitleBar;

public class ReportActivity extends BaseActivity {
    private Context context = this;
    private TitleBar report_title_bar;
    private TextView report_type;
    private EditText report_reason;
    /**
     * -1 means no type has been picked yet; report_click refuses to submit until onActivityResult
     * replaces it.
     */
    private int typeId = -1;
    /**
     * Holds the trimmed reason, set in report_click just before the task starts and read by
     * doInBackground.
     */
    private String type_content;
    private int userId;

    /**
     * Passed to startActivityForResult; onActivityResult never checks it and goes only by the
     * response code.
     */
    public static final int REQUEST_REPORT_TYPE_CODE = 101;
    /**
     * ReportTypeActivity sets this as its result code only when a type is confirmed, so any other
     * finish leaves the selection unchanged.
     */
    public static final int RESPONSE_REPORT_TYPE_CODE = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        userId = getIntent().getIntExtra("userid", 0);
        initView();
    }

    private void initView() {
        report_title_bar = (TitleBar)findViewById(R.id.report_title_bar);
        report_type = (TextView)findViewById(R.id.report_type);
        report_reason = (EditText)findViewById(R.id.report_reason);
        report_title_bar.setTitleText("举报");
        report_title_bar.setLeftBack(this);
    }

    /**
     * Shared click handler that branches on the clicked view's id: the type row opens the picker,
     * and the submit button validates and sends.
     */
    public void report_click(View view){
        switch (view.getId()){
            case R.id.report_type:
                Intent intent = new Intent(this, ReportTypeActivity.class);
                startActivityForResult(intent, REQUEST_REPORT_TYPE_CODE);
                break;

            case R.id.report_submit:
                if (typeId == -1){
                    toast("请您选择举报的类型");
                    break;
                }else {
                    // Trimming means a reason of only spaces counts as empty and is rejected.
                    type_content = report_reason.getText().toString().trim();
                    if (type_content == null || type_content.equals("")){
                        toast("请输入举报内容！");
                        break;
                    }else {
                        new GetReportTask().execute();
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        // Only the response code decides whether a type came back, so a cancelled picker keeps the
        // earlier choice and text.
        if (responseCode == RESPONSE_REPORT_TYPE_CODE) {
            report_type.setText(data.getStringExtra("type"));
            report_type.setTextColor(Color.BLACK);
            // A missing "typeid" falls back to 0, which still passes the -1 check in report_click.
            typeId = data.getIntExtra("typeid", 0);
        }
        super.onActivityResult(requestCode, responseCode, data);
    }

    private class GetReportTask extends AsyncTask<Void, Void, BaseResult> {

        @Override
        protected BaseResult doInBackground(Void... params) {
            JSONStrAccessor accessor = new JSONStrAccessor(ReportActivity.this, 1);
            ReportParam param = new ReportParam();
            param.setUserId(userId);
            param.setToken(AppApplication.mUserInfo.getToken());
            param.setType(typeId);
            param.setText(type_content);
            String json = new Gson().toJson(param);
            // The JSON is encrypted before being wrapped in the request's data field, and the
            // reply is decrypted before Gson parses it, so both ends must use the matching scheme.
            String dataStr = CommonUtils.appEncrypt(json);
            BaseRequst request = new BaseRequst();
            request.setData(dataStr);
            String responseStr = accessor.execute(HttpConstants.REPORT_URL, request);
            BaseResult result = null;
            // A null response leaves result null, which onPostExecute reports as a network error.
            if (responseStr != null) {
                result = new Gson().fromJson(CommonUtils.appDecrypt(responseStr), BaseResult.class);
            }
            return result;
        }

        @Override
        protected void onPostExecute(BaseResult result) {
            super.onPostExecute(result);
            if (result == null || result.getRcode() == null) {
                ToastUtil.show(ReportActivity.this, R.string.err_net);
            } else if ("000000".equals(result.getRcode())) {
                toast("您举报成功！");
                finish();
            } else {
                // Any other rcode shows the server's description if it has one, and otherwise
                // shows nothing.
                if (result.getRdesc() != null) {
                    ToastUtil.show(ReportActivity.this, result.getRdesc());
                }
            }
        }
    }
}
