/*
 * Shows the detail of one invitation, identified by the "DATINGID" intent extra, and lets the user
 * cancel it or withdraw a signup. onCreate finds the views, binds the listeners and starts
 * getLaunchTask. That task turns a LaunchDetailParam into JSON, encrypts it, posts it, then
 * decrypts and parses the reply; on success, initData fills the screen and decides which cancel
 * sections appear. The confirm dialogs start a ChangeLaunchState task against the revoke or
 * signout URL through doChangeLaunchStateTask, which holds at most one such task in
 * mChangeLaunchState. Both inner tasks read datingid and mContext from the activity.
 */
package com.pridavio.rrhl.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pridavio.rrhl.AppApplication;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.data.ListLaunch;
import com.pridavio.rrhl.http.HttpConstants;
import com.pridavio.rrhl.http.JSONStrAccessor;
import com.pridavio.rrhl.http.data.BaseRequst;
import com.pridavio.rrhl.http.data.BaseResult;
import com.pridavio.rrhl.http.data.LaunchDetailParam;
import com.pridavio.rrhl.http.data.LaunchDetailResult;
import com.pridavio.rrhl.util.CommonUtils;
import com.pridavio.rrhl.util.ImageLoader;
import com.pridavio.rrhl.util.ToastUtil;
import com.pridavio.rrhl.view.AvatarImageView;
import com.pridavio.rrhl.view.TitleBar;

/**
 * 我的邀请详情
 */
public class LaunchDetailActivity extends BaseActivity {

    /**
     * Holds this activity; it is the context for the dialogs, toasts, image loader, HTTP accessor
     * and intents.
     */
    private Context mContext;

    private TitleBar mTitleBar;//标题栏

    private ImageLoader mImageLoader;

    private TextView mGotoChatTv;//立即赴约
    private TextView mLoginOutTv;//取消报名
    private AvatarImageView mHead;
    private TextView mName;
    private TextView mAge;
    private TextView mPublishTime;
    private TextView mRegistration;//报名人数
    private TextView mMsg1;
    private TextView mMsg2;
    private TextView mMsg3;
    private TextView mMsg4;
    private TextView mMsg5;
    private TextView mMsg6;
    private TextView mMsg7;
    private TextView mDistance;//距离自己距离
    private ImageView mSign1;//经纪人标识
    private ImageView mSign2;//vip标识
    private ImageView mImg;//看房图片
    /**
     * Starts empty and is replaced in onCreate by the "DATINGID" extra, which is null if the extra
     * is absent; both requests send it.
     */
    private String datingid="";//邀约id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Read before any task starts, because both request tasks send it as the dating id.
        datingid= getIntent().getStringExtra("DATINGID");
        mImageLoader = new ImageLoader(mContext);
        setContentView(R.layout.launchdetail_layout);
        findView();
        doListener();

        // Started only after findView, so onPostExecute can fill the views; doInBackground ignores
        // its params array and builds its own request.
        new getLaunchTask().execute();
    }

    /**
     * Each cancel action asks for confirmation first; only the "是" button acts, and "否" has a null
     * listener, so it just closes the dialog.
     */
    private void doListener() {
        // mRevokeLaunch is assigned in findView, so doListener must run after findView or this
        // call meets a null field.
        mRevokeLaunch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(mContext).setTitle("取消邀请").setMessage("您确定取消邀请吗？")
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The request is started, then RESULT_OK is set and the activity
                                // finishes at once, without waiting for the server's reply.
                                doChangeLaunchStateTask(HttpConstants.MAIN_LAUNCH_REVOKE_URL);
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        }).setNegativeButton("否", null).show();
            }
        });
        mLoginOutTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(mContext).setTitle("取消报名").setMessage("您确定取消报名吗？")
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Unlike revoking, withdrawing sets the result code but leaves the
                                // screen open.
                                doChangeLaunchStateTask(HttpConstants.MAIN_LAUNCH_SIGNOUT_URL);
                                setResult(Activity.RESULT_OK);
                            }
                        }).setNegativeButton("否", null).show();
            }
        });
    }
    /**
     * initData only ever makes these two sections visible; their starting visibility comes from
     * the layout.
     */
    private LinearLayout mRevokeRegistration;//取消报名模块
    private LinearLayout mRevokeLaunch;//取消邀请模块

    private void findView() {
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitleText("邀请详情");
        mTitleBar.setLeftBack(this);

        mHead = (AvatarImageView) findViewById(R.id.avatar);
        mName = (TextView) findViewById(R.id.name);
        mAge = (TextView) findViewById(R.id.age);
        mPublishTime = (TextView) findViewById(R.id.publish_time);
        mRegistration = (TextView) findViewById(R.id.registration);
        mMsg1 = (TextView) findViewById(R.id.more_msg01);
        mMsg2 = (TextView) findViewById(R.id.more_msg02);
        mMsg3 = (TextView) findViewById(R.id.more_msg03);
        mMsg4 = (TextView) findViewById(R.id.more_msg04);
        mMsg5 = (TextView) findViewById(R.id.more_msg05);
        mMsg6 = (TextView) findViewById(R.id.more_msg06);
        mMsg7 = (TextView) findViewById(R.id.more_msg07);
        mDistance = (TextView) findViewById(R.id.distance);
        mSign1 = (ImageView) findViewById(R.id.sign1);
        mSign2 = (ImageView) findViewById(R.id.sign2);
        mImg = (ImageView) findViewById(R.id.launch_img);

        mRevokeRegistration = (LinearLayout) findViewById(R.id.revoke_registration);
        mRevokeLaunch = (LinearLayout) findViewById(R.id.revoke_launch);
        mLoginOutTv=(TextView)findViewById(R.id.registration_Ccancel);
        mGotoChatTv=(TextView)findViewById(R.id.interested);
    }

    /**
     * Fills the user block and the seven detail lines, reveals the cancel sections that apply,
     * loads the first photo and binds the chat button. Integer.parseInt on getDt_uid can throw
     * NumberFormatException; the caller only prints it, so views set before that point stay filled
     * and later ones keep their layout defaults.
     */
    private void initData(final ListLaunch data) throws Exception {
        //用户信息模块
        mHead.setAvatarImage(data.getSex(), 9, data.getAvatar());
        mName.setText(data.getNick_name());
        // The badges show only when the flag is exactly 1; any other value hides them.
        mSign1.setVisibility(data.getIsbroker()==1 ? View.VISIBLE : View.GONE);
        mSign2.setVisibility(data.getIsvip()==1 ? View.VISIBLE : View.GONE);
        // "男".equals is null-safe, so a null or any other sex value gets the red background.
        mAge.setBackgroundResource("男".equals(data.getSex()) ? R.drawable.rounded_square_blue : R.drawable.rounded_square_red);
        mAge.setText(CommonUtils.getAge(data.getBirthday()));
        // The signup count is shown for any non-zero signup_status, so negative values show it
        // too.
        mRegistration.setVisibility(data.getSignup_status()!=0 ? View.VISIBLE : View.GONE);//报名的
        mPublishTime.setText(CommonUtils.getday(data.getUp_time()));
        mMsg1.setText(data.getDt_desc());
        mMsg2.setText(setPayPerson(data.getDt_bill()));
        mMsg3.setText(setSex(data.getDt_sex()));
        mMsg4.setText(setGoto(data.getDt_goto()));
        mMsg5.setText(data.getDt_date());
        mMsg6.setText(data.getDt_time());
        mMsg7.setText(data.getDp_bs_name());
        mDistance.setText(data.getDistance());
        // The three following checks are independent. For example, the user's own invitation with
        // a signup shows both the revoke and the withdraw sections.
        if (AppApplication.mUserInfo.getId() == Integer.parseInt(data.getDt_uid())) { //自己的邀约
            mRevokeLaunch.setVisibility(View.VISIBLE);//可以取消邀约
        } if(mRegistration.getVisibility()==View.VISIBLE){//有人报名
            // Depends on the visibility set a few lines above, so that line must stay ahead of
            // this check.
            mRevokeRegistration.setVisibility(View.VISIBLE);//可以取消报名
        }if (data.getPhotos() != null &&data.getPhotos().size() > 0) {
            // Only the first photo is used; a null or empty list leaves mImg with its layout
            // visibility.
            mImg.setVisibility(View.VISIBLE);
            mImageLoader.loadImage(data.getPhotos().get(0).getDt_img(), mImg, new ImageLoader.OnLoadListener() {
                @Override
                public void onLoad(Bitmap bitmap, View targetView) {
                    // A null bitmap leaves the image view unchanged rather than clearing it.
                    if (bitmap != null) {
                        ((ImageView) targetView).setImageBitmap(bitmap);
                    }
                }
            });
        }
        // This listener is set only here, so it exists only after a successful load.
        mGotoChatTv.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MessageDetailActivity.class);
                intent.putExtra("avatar", data.getAvatar());
                intent.putExtra("name", data.getNick_name());
                intent.putExtra("gender", data.getSex());
                // The inviter id goes out as an int parsed from dt_uid, the same value compared
                // with the user's id above.
                intent.putExtra("userid", Integer.parseInt(data.getDt_uid()));
                startActivity(intent);
            }
        });
    }
    /**
     * Maps the code to the travel arrangement text: 0, 1 or 2 each gets a label, and any other
     * value gives an empty string.
     */
    private CharSequence setGoto(int dt_goto) {
        String msg = "";
        switch (dt_goto) {
            case 0:
                msg = "我接送";
                break;
            case 1:
                msg = "你接送";
                break;
            case 2:
                msg = "各自出发";
                break;
        }
        return msg;
    }

    /**
     * Same pattern for the gender restriction: codes 0 to 2 are mapped, and anything else shows
     * empty.
     */
    private CharSequence setSex(int dt_sex) {
        String msg = "";
        switch (dt_sex) {
            case 0:
                msg = "只限男生";
                break;
            case 1:
                msg = "只限女生";
                break;
            case 2:
                msg = "男女不限";
                break;
        }
        return msg;
    }

    /**
     * Same pattern for who pays: codes 0 to 2 are mapped, and any other value yields an empty
     * string.
     */
    private CharSequence setPayPerson(int dt_bill) {
        String msg = "";
        switch (dt_bill) {
            case 0:
                msg = "我买单";
                break;
            case 1:
                msg = "你买单";
                break;
            case 2:
                msg = "AA";
                break;
        }
        return msg;
    }

    class getLaunchTask extends AsyncTask<LaunchDetailParam, Void, LaunchDetailResult> {
        @Override
        protected LaunchDetailResult doInBackground(LaunchDetailParam... params) {
            LaunchDetailParam param = new LaunchDetailParam();
            param.setToken(AppApplication.mUserInfo.getToken());
            param.setDatingId(datingid);
            // Coordinates are sent only when both are known; otherwise the request carries just
            // the token and dating id.
            if(AppApplication.latitude!=null&&AppApplication.longitude!=null){
                param.setLat(AppApplication.latitude);
                param.setLon(AppApplication.longitude);
            }
            // The JSON is encrypted and sent as the data field of a BaseRequst; the reply is
            // decrypted before parsing.
            String dataStr = CommonUtils.appEncrypt(new Gson().toJson(param));
            BaseRequst request = new BaseRequst();
            request.setData(dataStr);
            JSONStrAccessor accessor = new JSONStrAccessor(mContext, 1);
            accessor.enableJsonLog(true);
            String responseStr = accessor.execute(HttpConstants.MAIN_LAUNCH_DETAIL_URL, request);
            // A null response becomes a null result, which onPostExecute reports as a network
            // error.
            return responseStr != null ? new Gson().fromJson(CommonUtils.appDecrypt(responseStr),LaunchDetailResult.class) : null;
        }

        @Override
        protected void onPostExecute(LaunchDetailResult result) {
            super.onPostExecute(result);
            // There are three outcomes: a null result or rcode shows err_net; "000000" with data
            // calls initData; any other code shows the server's rdesc if present.
            if (result != null && result.getRcode() != null) {
                if ("000000".equals(result.getRcode())) {
                    if (result.getData() != null) {
                        try {
                            // Exceptions from initData are caught here, so a bad field does not
                            // close the screen.
                            initData(result.getData());//初始化详情界面
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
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
     * 修改邀请状态
     */
    private ChangeLaunchState mChangeLaunchState;

    /**
     * Any task already held is cancelled before the new one starts. For example, if withdraw is
     * confirmed twice quickly, the second call cancels the first request.
     */
    private void doChangeLaunchStateTask(String url) {
        if (mChangeLaunchState != null) {
            mChangeLaunchState.stop();
        }
        mChangeLaunchState = new ChangeLaunchState(url);
        mChangeLaunchState.execute();
    }

    class ChangeLaunchState extends AsyncTask<LaunchDetailParam, Void, BaseResult> {

        /**
         * This is the endpoint chosen by the caller: the revoke or the signout URL.
         */
        String Url = "";

        public ChangeLaunchState(String url) {
            Url = url;
        }

        /**
         * Cancels through the field, which points at this task when doChangeLaunchStateTask calls
         * it, then clears the field so the next task can take its place.
         */
        public void stop() {
            mChangeLaunchState.cancel(true);
            mChangeLaunchState = null;
        }

        @Override
        protected BaseResult doInBackground(LaunchDetailParam... params) {
            // Sends only the token and dating id; unlike the detail request, no location is
            // attached.
            LaunchDetailParam param = new LaunchDetailParam();
            param.setToken(AppApplication.mUserInfo.getToken());
            param.setDatingId(datingid);
            String dataStr = CommonUtils.appEncrypt(new Gson().toJson(param));
            BaseRequst request = new BaseRequst();
            request.setData(dataStr);
            JSONStrAccessor accessor = new JSONStrAccessor(mContext, 1);
            accessor.enableJsonLog(true);
            String responseStr = accessor.execute(Url, request);
            // The reply is parsed as LaunchDetailResult and returned as BaseResult; onPostExecute
            // reads only rcode and rdesc.
            return responseStr != null ? new Gson().fromJson(CommonUtils.appDecrypt(responseStr),LaunchDetailResult.class) : null;
        }

        @Override
        protected void onPostExecute(BaseResult result) {
            super.onPostExecute(result);
            if (result != null && result.getRcode() != null) {
                // Success needs no action here, because the click handler already set the result.
                if ("000000".equals(result.getRcode())) {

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
}
