/*
 * Shows the signed-in user's profile from AppApplication.mUserInfo and lets the user change their
 * mood or open the luck screen. onInitView starts getMood, which fetches the mood strings, and
 * when they arrive loadMoodLinear builds a wheel picker inside mood_linear. mood_btn opens and
 * closes that panel and tells MenuActivity through setHintTab whether it is open. Confirming a
 * choice calls updateUserInfo, which posts the new mood; only on an rcode of "000000" does it
 * store the mood in mUserInfo, persist it and update the button. Every request takes the same
 * path: Gson to JSON, encrypt, post, decrypt, then parse.
 */
package com.pridavio.rrhl.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pridavio.rrhl.AppApplication;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.activity.LuckDataActivity;
import com.pridavio.rrhl.activity.MenuActivity;
import com.pridavio.rrhl.activity.ModifyPersonalInfoActivity;
import com.pridavio.rrhl.activity.UserDetailActivity1;
import com.pridavio.rrhl.common.Constants;
import com.pridavio.rrhl.http.HttpConstants;
import com.pridavio.rrhl.http.JSONStrAccessor;
import com.pridavio.rrhl.http.data.BaseRequst;
import com.pridavio.rrhl.http.data.MoodParam;
import com.pridavio.rrhl.http.data.MoodResult;
import com.pridavio.rrhl.http.data.UpdateUserInfoParam;
import com.pridavio.rrhl.http.data.UserInfoResult;
import com.pridavio.rrhl.util.CommonUtils;
import com.pridavio.rrhl.util.ToastUtil;
import com.pridavio.rrhl.view.AvatarImageView;
import com.pridavio.rrhl.view.OnSingleClickListener;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class MineFragment extends BaseFragment {
	private MenuActivity mMenuActivity;
	private AvatarImageView mAvatarView;
	private TextView mNameView;
	private TextView mIdView;
	private FrameLayout mLuckyBtn;
	private TextView mood_btn;
	private ImageView me_icon_manager;
	private ImageView me_icon_certification;
	private ImageView me_icon_vip;
	private LinearLayout mood_linear;
	
	/**
	 * Mood strings from the server, filled by getMood and shown by the wheel; null until that
	 * reply arrives.
	 */
	private String[] moods;

	@Override
	public void onAttach(Activity activity) {
		mMenuActivity = (MenuActivity) getActivity();
		super.onAttach(activity);
	}

	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.mine_layout, container, false);

		// Started before findViews, but its onPostExecute runs on the main thread after onInitView
		// returns, so mood_linear is already assigned when loadMoodLinear uses it.
		getMood();  // 获取心情列表
		findViews(view);
		initViews();
		return view;
	}

	private void findViews(View view) {
		mAvatarView = (AvatarImageView) view.findViewById(R.id.avatar);
		// Opens the detail page for the signed-in user's own id.
		mAvatarView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//跳转到个人详情页
				Intent intent = new Intent(mMenuActivity,UserDetailActivity1.class);
				intent.putExtra(Constants.INTENT_USERID, AppApplication.mUserInfo.getId());
				startActivity(intent);
			}
		});
		mNameView = (TextView) view.findViewById(R.id.name);
		mIdView = (TextView) view.findViewById(R.id.id);
		mLuckyBtn = (FrameLayout) view.findViewById(R.id.lucky_btn);
		mood_btn = (TextView) view.findViewById(R.id.mood_btn);
		me_icon_certification = (ImageView) view.findViewById(R.id.me_icon_certification);
		me_icon_manager = (ImageView) view.findViewById(R.id.me_icon_manager);
		me_icon_vip = (ImageView) view.findViewById(R.id.me_icon_vip);
		mood_linear = (LinearLayout) view.findViewById(R.id.mood_linear);
		// A null or empty stored mood falls back to a fixed default label.
		if (AppApplication.mUserInfo.getMood() != null && !AppApplication.mUserInfo.getMood().equals("")) {
			mood_btn.setText(AppApplication.mUserInfo.getMood());
		}else {
			mood_btn.setText("求抱抱");
		}
		// Hidden badges use INVISIBLE rather than GONE, so they keep their space in the layout.
		if (AppApplication.mUserInfo.getIsvip() == 1) {
			me_icon_vip.setVisibility(View.VISIBLE);
		}else {
			me_icon_vip.setVisibility(View.INVISIBLE);
		}
		if (AppApplication.mUserInfo.getIsbroker() == 1) {
			me_icon_manager.setVisibility(View.VISIBLE);
		}else {
			me_icon_manager.setVisibility(View.INVISIBLE);
		}
		if (AppApplication.mUserInfo.getIsaudited() == 1) {
			me_icon_certification.setVisibility(View.VISIBLE);
		}else {
			me_icon_certification.setVisibility(View.INVISIBLE);
		}
	}

	private void initViews() {
		mAvatarView.setAvatarImage(AppApplication.mUserInfo.getSex(), 15, AppApplication.mUserInfo.getAvatar());
		mNameView.setText(AppApplication.mUserInfo.getNick_name());
		mIdView.setText(String.valueOf(AppApplication.mUserInfo.getId()));
		
		mood_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isShown is false whenever the panel or any of its parents is hidden, so in that
				// case a tap opens it; setHintTab always gets the new open state.
				if (mood_linear.isShown()) {
					mood_linear.setVisibility(View.GONE);
					mMenuActivity.setHintTab(false);
				}else {
					mood_linear.setVisibility(View.VISIBLE);
					mMenuActivity.setHintTab(true);
				}
			}
		});
		
		mLuckyBtn.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// The luck screen needs both a birthday and a birth time; if either is null or
				// empty, a dialog is shown instead.
				if (AppApplication.mUserInfo.getBirthday() == null || AppApplication.mUserInfo.getBirthday().length() == 0 || 
						AppApplication.mUserInfo.getBirthtime() == null || AppApplication.mUserInfo.getBirthtime().length() == 0) {
					AlertDialog mAlertDlg = new AlertDialog.Builder(mMenuActivity)
					.setTitle("提示").setMessage("请先设置出生日期及出生时间")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						// The positive button opens ModifyPersonalInfoActivity so the user can
						// fill these in; the negative button only closes the dialog.
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(mMenuActivity, ModifyPersonalInfoActivity.class);
							startActivity(intent);
						}
					}).setNegativeButton("取消", null).create();
					mAlertDlg.show();
				}else {
					Intent intent = new Intent(mMenuActivity, LuckDataActivity.class);
					startActivity(intent);
				}
			}
			
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Runs on each view creation. Only an rcode of "000000" copies the data into moods and builds
	 * the picker; other replies just show a toast.
	 */
	public void getMood() {
		new AsyncTask<Void, Void, MoodResult>() {

			@Override
			protected MoodResult doInBackground(Void... params) {
				JSONStrAccessor jsonStrAccessor = new JSONStrAccessor(mMenuActivity, 1);
				MoodParam param = new MoodParam();
				param.setToken(AppApplication.mUserInfo.getToken());
				Gson gson = new Gson();
				String data = gson.toJson(param);
				String dataStr = CommonUtils.appEncrypt(data);
				BaseRequst request = new BaseRequst();
				request.setData(dataStr);

				String input = jsonStrAccessor.execute(HttpConstants.PUB_MOOD_URL,request);
				if (input != null) {
					return new Gson().fromJson(CommonUtils.appDecrypt(input), MoodResult.class);
				}
				return null;
			}

			@Override
			protected void onPostExecute(MoodResult result) {
				if (result == null || result.getRcode() == null) {
					ToastUtil.show(mMenuActivity, R.string.err_net);
				} else if ("000000".equals(result.getRcode())) {
					// Copies the returned list into a new array, keeping its order, for
					// ArrayWheelAdapter.
					moods = new String[result.getData().size()];
					for (int i = 0; i < result.getData().size(); i++) {
						moods[i] = result.getData().get(i);
					}
					loadMoodLinear();
				} else if (result.getRdesc() != null) {
					ToastUtil.show(mMenuActivity, result.getRdesc());
				}
			}
		}.execute();
	}

	/**
     * 加载 心情
     */
    protected void loadMoodLinear() {
    	// Builds the picker from the current moods array. Dismiss, reset and confirm all hide the
    	// panel and clear the hint flag, and only confirm sends the selected mood.
    	View view = View.inflate(mMenuActivity, R.layout.mood_wheel_view, null);
        
        View dismissView = view.findViewById(R.id.dismiss);
        dismissView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mood_linear.setVisibility(View.GONE);
				mMenuActivity.setHintTab(false);
			}
		});
        final WheelView moodWheel = (WheelView) view.findViewById(R.id.mood_wheel);
        // The wheel lists moods in array order, so getCurrentItem is an index into the same array.
        moodWheel.setViewAdapter(new ArrayWheelAdapter<String>(mMenuActivity, moods));

        TextView tv_reset = (TextView) view.findViewById(R.id.tv_reset);
        tv_reset.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mood_linear.setVisibility(View.GONE);
				mMenuActivity.setHintTab(false);
			}
		});
        TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
        	
        	@Override
        	public void onClick(View v) {
        		// The selected index picks the mood to send; for example, choosing the third entry
        		// sends moods[2].
        		int currentItem = moodWheel.getCurrentItem();
        		mood_linear.setVisibility(View.GONE);
        		updateUserInfo(moods[currentItem]);
        		mMenuActivity.setHintTab(false);
        	}
        });
        // Appends the picker without changing mood_linear's visibility, so mood_btn still controls
        // when it shows.
        mood_linear.addView(view);
        
    }
    
    @Override
    public void onDestroyView() {
    	// Leaves the panel hidden as the view is destroyed; setHintTab is not called here.
    	mood_linear.setVisibility(View.GONE);
    	super.onDestroyView();
    }
    
    /**
     * Until the matching reply arrives, mUserInfo and mood_btn keep the old mood, so a failed
     * request changes nothing locally.
     */
    public void updateUserInfo(final String mood) {
    	new AsyncTask<Void, Void, UserInfoResult>() {

			@Override
			protected UserInfoResult doInBackground(Void... params) {
				JSONStrAccessor jsonStrAccessor = new JSONStrAccessor(mMenuActivity, 1);
				UpdateUserInfoParam param = new UpdateUserInfoParam();
				param.setToken(AppApplication.mUserInfo.getToken());
				// Table, field and value name the single stored field to update; mood is the final
				// parameter captured by the task.
				param.setTb_name("user");
				param.setTb_field("mood");
				param.setTb_value(mood);
				param.setReturn_info(1);
				Gson gson = new Gson();
				String data = gson.toJson(param);
				String dataStr = CommonUtils.appEncrypt(data);
				BaseRequst request = new BaseRequst();
				request.setData(dataStr);

				String input = jsonStrAccessor.execute(HttpConstants.USER_SET_INFO_URL,request);
				if (input != null) {
					return new Gson().fromJson(CommonUtils.appDecrypt(input), UserInfoResult.class);
				}
				return null;
			}

			@Override
			protected void onPostExecute(UserInfoResult result) {
				if (result == null || result.getRcode() == null) {
					ToastUtil.show(mMenuActivity, R.string.err_net);
				} else if ("000000".equals(result.getRcode())) {
					mMenuActivity.toast("修改成功");
					AppApplication.mUserInfo.setMood(mood);
					// Runs after setMood, so the persisted copy includes the new mood.
					AppApplication.encryptUserInfo(AppApplication.mUserInfo);
					mood_btn.setText(mood);
				} else if (result.getRdesc() != null) {
					ToastUtil.show(mMenuActivity, result.getRdesc());
				}
			}
		}.execute();
    }

}
