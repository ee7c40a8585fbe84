/*
 * Shows a member's profile in a two-page MyViewPager: page 0 is UserHomePagerFragment and page 1
 * is UserDetailInfoFragment, both held in the fragments list that MyPagerAdapter serves. onCreate
 * builds the pager and title bar, then posts GetUserDetailTask. The task's result fills both
 * fragments and decides whether swiping to the second page is allowed. For other members the title
 * bar gets a menu button that opens a popup of actions. Its broker-only rows depend on the loaded
 * userInfo, and userId from the intent drives the request, the menu actions and the own-profile
 * check.
 */
package com.pridavio.rrhl.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.pridavio.rrhl.AppApplication;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.common.Constants;
import com.pridavio.rrhl.data.UserInfo;
import com.pridavio.rrhl.fragment.UserDetailInfoFragment;
import com.pridavio.rrhl.fragment.UserHomePagerFragment;
import com.pridavio.rrhl.http.JSONStrAccessor;
import com.pridavio.rrhl.http.data.BaseRequst;
import com.pridavio.rrhl.http.data.UserDetailResult;
import com.pridavio.rrhl.http.data.UserParam;
import com.pridavio.rrhl.util.CommonUtils;
import com.pridavio.rrhl.util.DensityUtils;
import com.pridavio.rrhl.util.ToastUtil;
import com.pridavio.rrhl.view.MyViewPager;
import com.pridavio.rrhl.view.OnSingleClickListener;
import com.pridavio.rrhl.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/** 
 * @Description: 会员主页界面
 * @ClassName: UserDetailActivity1
 *  
 */ 
public class UserDetailActivity1 extends ShareBaseActivity {
	
	private MyViewPager pager_user_detail;
	private MyPagerAdapter pagerAdapter;
	private FragmentManager fManager;
	private List<Fragment> fragments;
	private TitleBar mTitleBar;
	
	private int userId;
	/**
	 * This is true only when the profile is the logged-in user's own, set in loadTitle before the
	 * task runs. It keeps paging enabled whatever the member's secrecy.
	 */
	private boolean scrollFlag;
	/**
	 * This stays null until the task succeeds, and the menu button refuses to open the popup while
	 * it is null, so the menu actions can read it without a check.
	 */
	private UserInfo userInfo;
	private PopupWindow popup;
	private View contentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uaer_detail);
		
		// loadActivity must run first because loadTitle compares the userId it reads from the
		// intent.
		loadActivity();
		loadTitle();
		
		
		//获取会员信息：等pager的第一次布局建好两张page之后
		pager_user_detail.post(new Runnable() {
			@Override
			public void run() {
				new GetUserDetailTask().execute();
			}
		});
	}
	
	/** 
	 * @Description:加载activity
	 *  
	 */ 
	private void loadActivity() {
		pager_user_detail=(MyViewPager) findViewById(R.id.pager_user_detail);
		fragments=new ArrayList<Fragment>();
		fManager=getSupportFragmentManager();
		//第一张page
		fragments.add(new UserHomePagerFragment());
		//第二张page
		fragments.add(new UserDetailInfoFragment());
		pagerAdapter=new MyPagerAdapter(fManager);
		pager_user_detail.setAdapter(pagerAdapter);
		// Defaults to 0 when the extra is missing, and that 0 is then used for both the
		// own-profile check and the request.
		userId=getIntent().getIntExtra(Constants.INTENT_USERID, 0);
	}
	
	/** 
	 * @Description:加载titlebar
	 *  
	 */ 
	private void loadTitle(){
		// Inflated once and reused by every popup, so the visibility set on its rows carries over
		// from one opening to the next until it is set again.
		contentView = View.inflate(this, R.layout.popumenu_layout, null);
		mTitleBar=(TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setTitleText("会员主页");
		mTitleBar.setLeftBack(this);
		// An id equal to the logged-in user's means the user is viewing their own profile, which
		// gets no menu button.
		if (userId!=AppApplication.mUserInfo.getId()) {
			
			mTitleBar.setRightButton(R.drawable.title_menu, new OnSingleClickListener() {
				
				@Override
				public void doOnClick(View v) {
					
					if (userInfo == null) {
						toast("当前会员信息未能获取！");
					}else {
						// The menu button toggles: a press while the popup shows closes it instead
						// of opening another.
						if (popup != null && popup.isShowing()){
							popup.dismiss();
						}else {
							
							// An isbroker value of 1 shows the two broker rows and their divider
							// lines; any other value hides all four.
							if (userInfo.getIsbroker() == 1) {
								((LinearLayout) contentView.findViewById(R.id.pin_xing_liu_yan)).setVisibility(View.VISIBLE);
								((LinearLayout) contentView.findViewById(R.id.suo_shu_hui_yuan)).setVisibility(View.VISIBLE);
								((ImageView) contentView.findViewById(R.id.pop_line)).setVisibility(View.VISIBLE);
								((ImageView) contentView.findViewById(R.id.pop_line2)).setVisibility(View.VISIBLE);
							}else {
								((LinearLayout) contentView.findViewById(R.id.pin_xing_liu_yan)).setVisibility(View.GONE);
								((LinearLayout) contentView.findViewById(R.id.suo_shu_hui_yuan)).setVisibility(View.GONE);
								((ImageView) contentView.findViewById(R.id.pop_line)).setVisibility(View.GONE);
								((ImageView) contentView.findViewById(R.id.pop_line2)).setVisibility(View.GONE);
							}
							
							showPopuWindow();
						}
						
					}
					
				}
			});
		}else {
			//登录用户查看自己的信息  不用获取权限限制 允许滑动
			scrollFlag=true;
		}
	}
	
	protected void showPopuWindow() {
		// A new window is made on each opening and replaces the field, so closePopup and
		// menuItemClick act on the latest one only.
		popup = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int[] location = new int[2];
		int difvalue = DensityUtils.dp2px(this, 30.0f);
		int offset = DensityUtils.dp2px(this, 5.5f);
		mTitleBar.getLocationInWindow(location);
		// With RIGHT gravity, x counts in from the right edge. At density 2, for example, a title
		// bar at window x 0 and y 50 puts the popup about 11px from the right and at y 110.
		popup.showAtLocation(mTitleBar, Gravity.TOP | Gravity.RIGHT, location[0] + offset, location[1] + difvalue);
	}
	
	public void closePopup(View v){
		closePopup();
	}
	
	public void closePopup(){
		if (popup != null && popup.isShowing()){
			popup.dismiss();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches not taken by child views land here; lifting the finger closes the popup, and
		// returning true marks the event as handled.
		if(event.getAction() == MotionEvent.ACTION_UP)closePopup();
		return true;
	}
	
	/**
	 * These handlers belong to views inside the popup, so popup and userInfo are set whenever they
	 * run; every branch dismisses the popup after starting its action.
	 */
	public void menuItemClick(View v){
		switch (v.getId()) {
		case R.id.iv_recommend_button://推荐合适会员
			Intent inte=new Intent(this, RecommendActivity.class);
			inte.putExtra("userid", userId);
			startActivity(inte);
			popup.dismiss();
			break;
		case R.id.iv_share_button://分享
			doShare("人人婚猎--精彩分享", "为您推荐的优质会员", "http://203.0.113.1:42802/home/app2/userDetail/uid/"+userId, "http://203.0.113.1:42802/"+userInfo.getAvatar(),null);
			popup.dismiss();
			break;
		case R.id.iv_report_button://举报会员
			Intent intent=new Intent(this, ReportActivity.class);
			intent.putExtra("userid", userId);
			startActivity(intent);
			popup.dismiss();
			break;
		case R.id.pin_xing_liu_yan://品新留言
			Intent i=new Intent(this, LiuYanActivity.class);
			i.putExtra("userid", userId);
			startActivity(i);
			popup.dismiss();
			break;
		case R.id.suo_shu_hui_yuan://所属会员
			Intent inten=new Intent(this, BrokerMemberActivity.class);
			// Only this action also passes the logged-in user's token along with the viewed
			// userId.
			inten.putExtra("token", AppApplication.mUserInfo.getToken());
			inten.putExtra("userid", userId);
			startActivity(inten);
			popup.dismiss();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Public so that code holding this activity can switch pages; it is subject to the pager's
	 * current no-scroll setting.
	 */
	public void setCurrentItem(int i){
		pager_user_detail.setCurrentItem(i);
	}
	
	private class GetUserDetailTask extends AsyncTask<Void, Void, UserDetailResult>{
		
		

		@Override
		protected UserDetailResult doInBackground(Void... params) {
			
			JSONStrAccessor strAccessor=new JSONStrAccessor(UserDetailActivity1.this, 1);
			UserParam getUserInfoParam=new UserParam();
			getUserInfoParam.setUserId(userId);
			getUserInfoParam.setToken(AppApplication.mUserInfo.getToken());
			
			String encryptStr=CommonUtils.appEncrypt(new Gson().toJson(getUserInfoParam));
			
			
			BaseRequst request=new BaseRequst();
			request.setData(encryptStr);
			
			String resultStr=strAccessor.execute("http://203.0.113.1:42802/App/Meet/meet_detail", request);
			
			
			UserDetailResult userDetailResult=null;
			if (resultStr!=null) {
				userDetailResult=new Gson().fromJson(CommonUtils.appDecrypt(resultStr), UserDetailResult.class);
				
				
			}
			
			return userDetailResult;
		}
		
		@Override
		protected void onPostExecute(UserDetailResult result) {
			super.onPostExecute(result);
			
			// The outcomes are: no reply or no rcode gives the network error toast, "000000" loads
			// the profile, and anything else shows rdesc when present.
			if (result==null || result.getRcode()==null) {
                ToastUtil.show(UserDetailActivity1.this, R.string.err_net);
			}else if("000000".equals(result.getRcode())){
				// The fragment casts below rely on the list order set in loadActivity: index 0 is
				// the home page and index 1 is the detail page.
				userInfo=result.getData().getUser();
				//隐藏会员且不是本人
				if (userInfo.getIssecret()!=0 && !scrollFlag) {
					//有交换关系 放开滑动   没有则禁止滑动
					if (result.getData().getRelation()!=null
							&& result.getData().getRelation().getExchanged()==2) {
						pager_user_detail.setNoScroll(false);
					}else {
						pager_user_detail.setNoScroll(true);
					}
					
				}else {
					pager_user_detail.setNoScroll(false);
				}
				((UserHomePagerFragment)fragments.get(0)).setUserInfo(userInfo, result.getData().getPhotos(),result.getData().getRelation());
				((UserDetailInfoFragment)fragments.get(1)).setUserInfo(userInfo);
				
			}
			else{
				if (result.getRdesc()!=null) {

                    ToastUtil.show(UserDetailActivity1.this, result.getRdesc());
				}
			}
			
		}
		
	}
	
	public class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
			
		}
		
		@Override
		public Fragment getItem(int position) {
			// This returns the instances built in loadActivity, so the positions match the indexes
			// used by the casts in onPostExecute.
			return fragments.get(position);
		}
		
		@Override
		public int getCount() {
			return fragments.size();
		}
	}

}
