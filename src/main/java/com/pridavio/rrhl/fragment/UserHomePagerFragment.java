/*
 * Shows another user's profile page inside the hosting detail activity: avatar, name, mood, a
 * "~"-joined info line, tag labels and the first photo, plus message, like, data-exchange and
 * locked buttons. The host must call setUserInfo after onCreateView, because it fills the views
 * bound in initView and records the like flag and exchange state that onClick reads later. Like
 * and exchange clicks each start an AsyncTask that sends an encrypted Gson request in the
 * background, then updates the button image, the stored state and a toast on the UI thread.
 */
package com.pridavio.rrhl.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pridavio.rrhl.AppApplication;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.activity.BigPhotoActivity;
import com.pridavio.rrhl.activity.UserDetailActivity1;
import com.pridavio.rrhl.data.UserInfo;
import com.pridavio.rrhl.http.HttpConstants;
import com.pridavio.rrhl.http.JSONStrAccessor;
import com.pridavio.rrhl.http.data.BaseRequst;
import com.pridavio.rrhl.http.data.BaseResult;
import com.pridavio.rrhl.http.data.HeartParam;
import com.pridavio.rrhl.http.data.RelationExchangeParam;
import com.pridavio.rrhl.util.CommonUtils;
import com.pridavio.rrhl.util.ImageLoader;
import com.pridavio.rrhl.util.ToastUtil;
import com.pridavio.rrhl.view.AvatarImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class UserHomePagerFragment extends Fragment implements View.OnClickListener {

	private AvatarImageView mAvatarView;
	private TextView mNameView;

	private ImageView mPhotoView;

	private LinearLayout mLabelLayout1;
	private LinearLayout mLabelLayout2;
	
	private ImageView mMessageBtn;
	private ImageView mLikeBtn;
	private ImageView mLockedBtn;
	private ImageView mChangeBtn;
	
	private UserInfo userInfo;
	private TextView user_mood;
	
	/**
	 * Like flag sent to the server: 1 when the viewed user is hearted, 0 otherwise. onClick flips
	 * it before likeClick sends it, and likeClick flips it back when the request does not succeed.
	 */
	private int hearted;
	//交换资料状态 1：已公开 2：申请 3：取消
	private int exchangedState;

	private UserInfo.Relation relation;

	/**
	 * Label backgrounds are picked by label index modulo 3, so labels 0, 3 and 6 all use label1.
	 */
	private final int[] mLabelBgResIds = { R.drawable.label1,
			R.drawable.label2, R.drawable.label3 };

	private ImageLoader mImageLoader;

	private UserDetailActivity1 udActivity;
	private TextView mInfoView;
	
	private ArrayList<String> photosUrl;
	
	@Override
	public void onAttach(Activity activity) {
		// The cast means this fragment can only be attached to UserDetailActivity1; any other host
		// throws ClassCastException here.
		udActivity = (UserDetailActivity1) activity;
		mImageLoader = new ImageLoader(udActivity);
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_home_pager, null);

		initView(view);

		return view;
	}

	private void initView(View view) {
		mAvatarView = (AvatarImageView) view.findViewById(R.id.avatar);
		mNameView = (TextView) view.findViewById(R.id.name);
		mInfoView = (TextView) view.findViewById(R.id.info);
		mPhotoView = (ImageView) view.findViewById(R.id.photo);
		mLabelLayout1 = (LinearLayout) view.findViewById(R.id.label_layout1);
		mLabelLayout2 = (LinearLayout) view.findViewById(R.id.label_layout2);

		mMessageBtn = (ImageView) view.findViewById(R.id.message_btn);
		mLikeBtn = (ImageView) view.findViewById(R.id.like_btn);
		mChangeBtn = (ImageView) view.findViewById(R.id.change_btn);
		user_mood=(TextView) view.findViewById(R.id.user_mood);
		mLockedBtn=(ImageView) view.findViewById(R.id.locked_btn);
		
		// The locked button starts hidden; setUserInfo shows it only when the user's status is 2.
		mLockedBtn.setVisibility(View.GONE);
	}
	
	/**
	 * Requires the views from initView and a non-null AppApplication.mUserInfo, since the id check
	 * reads it. When the profile is the viewer's own, the message, like and exchange buttons are
	 * hidden.
	 */
	public void setUserInfo(UserInfo userInfo, List<UserInfo.Photo> photos, UserInfo.Relation rel) {
		this.userInfo = userInfo;
		this.relation =rel;
		initViews(userInfo, photos, rel);
		if (userInfo.getId() == AppApplication.mUserInfo.getId()) {
			mMessageBtn.setVisibility(View.GONE);
			mLikeBtn.setVisibility(View.GONE);
			mChangeBtn.setVisibility(View.GONE);
		}
		if (userInfo.getStatus() == 2) {
			mLockedBtn.setVisibility(View.VISIBLE);
		}
	}
	
	private void initViews(UserInfo user, List<UserInfo.Photo> photos,  UserInfo.Relation rel){
		if(user!=null){
			mAvatarView.setAvatarImage(user.getSex(), 9, user.getAvatar());
			mNameView.setText(user.getNick_name());
			// The mood must be non-null; an empty mood shows a fixed placeholder text instead.
			if(user.getMood().equals("")){
				user_mood.setText("求抱抱");
			}else{
				user_mood.setText(user.getMood());
			}
			 
			// Any exception while building the info line, such as one from getAge on the birthday,
			// is only printed and the info text stays unset.
			try {
				mInfoView.setText(CommonUtils.getAge(user.getBirthday())+"~"+
						user.getHeight()+"~"+user.getCity_curr()+"~"+
						user.getEducation()+"~"+user.getJob_code());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if(user.getLabel() != null) {
				// Labels are comma-separated; the first five go into row one and the rest into row
				// two. For example, seven labels give five and two.
				String[] labels = user.getLabel().split(",");
				if (labels != null && labels.length > 0) {
					for (int i = 0; i < labels.length; i++) {
						View view = udActivity.getLayoutInflater().inflate(
								R.layout.lable_item, null, false);
						TextView labelView = (TextView) view
								.findViewById(R.id.label_view);
						labelView.setText(labels[i]);
						labelView.setBackgroundResource(mLabelBgResIds[i % 3]);

						if (i < 5) {
							mLabelLayout1.addView(view);
						} else {
							mLabelLayout2.addView(view);
						}
					}
				}
			}
		}
		
		// Only the first photo is loaded into the view, but every photo URL is kept in photosUrl
		// for the full-screen viewer.
		if (photos != null && photos.size() > 0) {
			UserInfo.Photo photo = photos.get(0);
			mImageLoader.loadImage(photo.getImage(), mPhotoView, new ImageLoader.OnLoadListener() {
				@Override
				public void onLoad(Bitmap bitmap, View targetView) {
					if (bitmap != null)
						((ImageView) targetView).setImageBitmap(bitmap);
				}
			});
			photosUrl = new ArrayList<>();
			for (UserInfo.Photo photo2 : photos) {
				photosUrl.add(photo2.getImage());
			}
		}
		mMessageBtn.setOnClickListener(this);
		mLikeBtn.setOnClickListener(this);
		mPhotoView.setOnClickListener(this);
		//交换按钮单击事件
		mChangeBtn.setOnClickListener(this);
		//非活动账号访问提示
		mLockedBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToastUtil.show(udActivity, "您被投诉，已被平台关禁闭。申诉或解禁请联系平台客服（TEL: 400-000-0000）");
			}
		});
		
		if(rel!=null){
			Log.e("tag", rel.toString());
		}
		// A missing relation counts as not hearted, so the like button shows the "no" image.
		if(rel != null && rel.getHearted()!=0){
			hearted = 1;
			mLikeBtn.setImageResource(R.drawable.detail_like_btn_yes);
		}else {
			mLikeBtn.setImageResource(R.drawable.detail_like_btn_no);
			hearted = 0;
		}
		// Exchange state comes from issecret and the relation. issecret 0 gives state 1. With
		// issecret 1, exchanged 1 gives 3, exchanged 2 gives 1, and exchanged 3 disables the
		// button without setting the state. A missing relation or exchanged 0 gives state 2.
		if (user.getIssecret()==0) {
			mChangeBtn.setImageResource(R.drawable.detail_change_btn_show);
			exchangedState = 1;
		} else if (user.getIssecret()==1){
			if (rel!=null && rel.getExchanged()!=0) {
				if (rel.getExchanged()==1) {
					mChangeBtn.setImageResource(R.drawable.detail_change_btn_yes);
					exchangedState = 3;
				} else if (rel.getExchanged()==2) {
					mChangeBtn.setImageResource(R.drawable.detail_change_btn_show);
					exchangedState = 1;
				} else if (rel.getExchanged()==3) {
					mChangeBtn.setImageResource(R.drawable.detail_change_btn_yes);
					mChangeBtn.setEnabled(false);
				}
			} else {
				mChangeBtn.setImageResource(R.drawable.detail_change_btn_no);
				exchangedState = 2;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Every click first asks the activity to close its popup.
		udActivity.closePopup();

		switch (v.getId()) {
		case R.id.photo:
			// Tapping the photo with no photos does nothing. Otherwise all URLs are passed as a
			// JSON array string, together with the current exchange state.
			if (photosUrl==null || photosUrl.size() == 0) {
				return;
			} else {
				Intent intent = new Intent(udActivity, BigPhotoActivity.class);
				JSONArray array = new JSONArray();
				for (int i = 0; i < photosUrl.size(); i++) {
					array.put(photosUrl.get(i));
				}
				intent.putExtra("photoUrl", array.toString());
				intent.putExtra("state", exchangedState);
				startActivity(intent);
			}
			break;
		case R.id.message_btn:
			 udActivity.sendMsg(udActivity, userInfo.getId(),
					 userInfo.getNick_name(),userInfo.getAvatar(), userInfo.getSex());
			break;
		case R.id.like_btn:
			// The flag is toggled before the request, so likeClick sends the value the user now
			// wants, not the current one.
			if (hearted==0) {
				hearted = 1;
			} else {
				hearted = 0;
			}
			likeClick();
			break;
		case R.id.change_btn:
			// State 1 switches the host pager to page 1, state 2 sends an apply (type 1), and
			// state 3 sends a cancel (type 0).
			switch (exchangedState) {
			case 1:
				udActivity.setCurrentItem(1);
				break;
			case 2:
				relation_exchange(1);
				break;
			case 3:
				relation_exchange(0);
				break;
			}
			
		default:
			break;
		}
	}

	//交换资料
	public void relation_exchange(final int optype) {
		// In the background, the target id, the viewer's token and the type are serialized with
		// Gson, encrypted and wrapped in a BaseRequst. The response is decrypted and parsed; a
		// null response gives a null result.
		new AsyncTask<Void, Void, BaseResult>() {

			@Override
			protected BaseResult doInBackground(Void... params) {
				JSONStrAccessor accessor = new JSONStrAccessor(udActivity, 1);
				RelationExchangeParam param = new RelationExchangeParam();
				param.setUserId(userInfo.getId());
				param.setToken(AppApplication.mUserInfo.getToken());
				param.setType(optype);
				String dataStr = CommonUtils.appEncrypt(new Gson().toJson(param));
				BaseRequst request = new BaseRequst();
				request.setData(dataStr);
				
				String responseStr = accessor.execute(HttpConstants.MAIN_RELATION_EXCHANGE_URL, request);
				
				return responseStr == null ? null : new Gson().fromJson(
						CommonUtils.appDecrypt(responseStr),
						BaseResult.class);
			}

			@Override
			protected void onPostExecute(BaseResult result) {
				// A missing result or rcode shows the network error toast and leaves
				// exchangedState and the button as they were.
				if (result == null || result.getRcode() == null) {
					ToastUtil.show(udActivity, R.string.err_net);
					return;
				}

				// "000000" is the success code. A cancel moves the state back to 2 and an apply
				// moves it to 3, which matches the mapping in onClick, so the next tap does the
				// opposite action. Any other code shows the server's rdesc if one is present.
				if ("000000".equals(result.getRcode())) {
					if (optype == 0) {
						mChangeBtn.setImageResource(R.drawable.detail_change_btn_no);
						udActivity.toast("交换资料申请已取消！");
						exchangedState = 2;
					} else if (optype == 1){
						exchangedState = 3;
						mChangeBtn.setImageResource(R.drawable.detail_change_btn_yes);
						udActivity.toast("交换资料申请已发送！");
					}
				} else if (result.getRdesc() != null) {
					ToastUtil.show(udActivity, result.getRdesc());
				}
			}
		}.execute();
	}
	
	private void likeClick(){
		// Uses the same encrypted request path as relation_exchange, but to the heart URL,
		// carrying the hearted value already toggled in onClick.
		new AsyncTask<Void, Void, BaseResult>() {
			@Override
			protected BaseResult doInBackground(Void... params) {
				JSONStrAccessor accessor = new JSONStrAccessor(udActivity, 1);
				HeartParam param = new HeartParam();
				param.setUserId(userInfo.getId());
				param.setToken(AppApplication.mUserInfo.getToken());
				param.setHearted(hearted);
				String dataStr = CommonUtils.appEncrypt(new Gson().toJson(param));
				BaseRequst request = new BaseRequst();
				request.setData(dataStr);
				
				String responseStr = accessor.execute(HttpConstants.MAIN_RELATION_HEART_URL, request);
				
				return responseStr == null ? null : new Gson().fromJson(
						CommonUtils.appDecrypt(responseStr),
						BaseResult.class);
			}

			@Override
			protected void onPostExecute(BaseResult result) {
				// 1 - hearted swaps 1 and 0. Because onClick toggled first, this undoes that
				// toggle for both a failed request and a non-success code.
				if (result == null || !"000000".equals(result.getRcode())) {
					// the like did not change: back to what the button shows
					hearted = 1 - hearted;
				}
				if (result == null || result.getRcode() == null) {
					ToastUtil.show(udActivity, R.string.err_net);
					return;
				}

				if ("000000".equals(result.getRcode())) {
					// On success the image and toast follow the new hearted value: 0 means the
					// like was removed, 1 means it was added.
					if (hearted == 0) {
						mLikeBtn.setImageResource(R.drawable.detail_like_btn_no);
						udActivity.toast("已取消心动！");
					} else {
						mLikeBtn.setImageResource(R.drawable.detail_like_btn_yes);
						udActivity.toast("已添加为心动！");
					}
					
				} else if (result.getRdesc() != null) {
					// A non-success code already reverted hearted above, so only the server's
					// message is shown and the button image is left unchanged.
					ToastUtil.show(udActivity, result.getRdesc());
				}
			}
		}.execute();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
