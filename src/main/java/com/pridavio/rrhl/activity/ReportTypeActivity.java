/*
 * Fetches the list of report types from the server and returns the one the user taps to
 * ReportActivity. onCreate sets up the title bar, then starts GetReportTypeTask, which sends the
 * encrypted token and decrypts a ReportTypeResult. On success the types are appended to the list,
 * and loadList attaches ReportTypeAdapter and an item-click listener. That listener copies the
 * tapped row's text and view id into type and typeId. The title bar's right button returns those
 * values with RESPONSE_REPORT_TYPE_CODE, or finishes with no result if nothing was tapped.
 */
package com.pridavio.rrhl.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pridavio.rrhl.AppApplication;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.http.HttpConstants;
import com.pridavio.rrhl.http.JSONStrAccessor;
import com.pridavio.rrhl.http.data.BaseRequst;
import com.pridavio.rrhl.http.data.ReportTypeParam;
import com.pridavio.rrhl.http.data.ReportTypeResult;
import com.pridavio.rrhl.util.CommonUtils;
import com.pridavio.rrhl.util.ToastUtil;
import com.pridavio.rrhl.view.OnSingleClickListener;
import com.pridavio.rrhl.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class ReportTypeActivity extends BaseActivity {
    private TitleBar report_type_title_bar;
    private ListView report_type_list;
    /**
     * Backing list read by the adapter, filled once from the server reply in onPostExecute.
     */
    private List<ReportTypeResult.Type> types = new ArrayList<ReportTypeResult.Type>();
    private ReportTypeAdapter adapter;
    /**
     * Stays null until a row is tapped; the confirm button treats null or empty as no selection.
     */
    private String type;
    /**
     * Copied from the tapped TextView's id, which getView set to the parsed server type id.
     */
    private int typeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_type);
        initView();
        new GetReportTypeTask().execute();
    }

    private void initView() {
        report_type_title_bar = (TitleBar)findViewById(R.id.report_type_title_bar);
        report_type_list = (ListView)findViewById(R.id.report_type_list);
        report_type_title_bar.setTitleText("选择举报类型");
        report_type_title_bar.setLeftBack(this);
        report_type_title_bar.setRightButton("确定", new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Finishing without setResult gives the caller a result code other than
                // RESPONSE_REPORT_TYPE_CODE, so ReportActivity keeps its previous state.
                if(type == null || type.equals("")){
                    toast("您未选择举报类型！");
                    finish();
                }else {
                    Intent intent = new Intent();
                    intent.putExtra("type", type);
                    intent.putExtra("typeid", typeId);
                    // ReportActivity reads these exact extra keys, "type" and "typeid", together
                    // with this result code.
                    setResult(ReportActivity.RESPONSE_REPORT_TYPE_CODE, intent);
                    finish();
                }
            }
        });
    }

    /**
     * Runs only after the types list is non-empty, so the list view has no adapter until data
     * arrives.
     */
    public void loadList(){
        adapter = new ReportTypeAdapter();
        report_type_list.setAdapter(adapter);
        report_type_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast works because getView always returns a bare TextView as the row.
                TextView tv = (TextView)view;
                type = tv.getText().toString();
                // The view id carries the server's type id; for example, a type whose id is "3"
                // yields typeId 3.
                typeId = tv.getId();
            }
        });
    }

    private class GetReportTypeTask extends AsyncTask<Void, Void, ReportTypeResult> {

        @Override
        protected ReportTypeResult doInBackground(Void... params) {
            JSONStrAccessor accessor = new JSONStrAccessor(ReportTypeActivity.this, 1);
            ReportTypeParam param = new ReportTypeParam();
            param.setToken(AppApplication.mUserInfo.getToken());
            String json = new Gson().toJson(param);
            String dataStr = CommonUtils.appEncrypt(json);
            BaseRequst request = new BaseRequst();
            request.setData(dataStr);
            String responseStr = accessor.execute(HttpConstants.REPORT_TYPE_URL, request);
            ReportTypeResult result = null;
            if(responseStr != null){
                result = new Gson().fromJson(CommonUtils.appDecrypt(responseStr), ReportTypeResult.class);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ReportTypeResult result) {
            super.onPostExecute(result);
            if (result == null || result.getRcode() == null){
                ToastUtil.show(ReportTypeActivity.this, R.string.err_net);
            }else if("000000".equals(result.getRcode())) {
                // Appends to the list rather than replacing it; if the server returns no types, no
                // adapter is set and the list stays blank.
                types.addAll(result.getData());
                if (types.size() > 0){
                    loadList();
                }
            }else{
                if (result.getRdesc() != null) {
                    ToastUtil.show(ReportTypeActivity.this, result.getRdesc());
                }
            }
        }
    }

    private class ReportTypeAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return types.size();
        }

        @Override
        public Object getItem(int position) {
            return types.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new TextView is built on every call and convertView is ignored, so every row has
            // its own view and id.
            TextView tv = new TextView(ReportTypeActivity.this);
            tv.setText(types.get(position).getTitle());
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setPadding(20, 10, 10, 10);
            tv.setTextColor(Color.BLACK);
            tv.setTextSize(18);
            // Each type id string must parse as an int, or Integer.parseInt throws
            // NumberFormatException while the row is drawn.
            tv.setId(Integer.parseInt(types.get(position).getId()));
            return tv;
        }

    }
}
