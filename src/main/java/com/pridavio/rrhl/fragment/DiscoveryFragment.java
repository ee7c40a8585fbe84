/*
 * Shows a discovery screen with two modes, a party list and a course list, switched by two image
 * buttons whose selected state records the current mode. Creating the view starts a party fetch.
 * Course data is fetched only when course mode is chosen while its lists are still empty. Both
 * fetches run as AsyncTasks that post an encrypted empty request, then decrypt and parse the
 * reply. Each caches its lists in fields and renders into one shared content layout only if its
 * mode is still selected. Tapping a rendered item opens WebActivity with that item serialized to
 * JSON and a type number.
 */
package com.pridavio.rrhl.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.activity.MenuActivity;
import com.pridavio.rrhl.activity.WebActivity;
import com.pridavio.rrhl.data.Course;
import com.pridavio.rrhl.data.Party;
import com.pridavio.rrhl.data.Teacher;
import com.pridavio.rrhl.http.HttpConstants;
import com.pridavio.rrhl.http.JSONStrAccessor;
import com.pridavio.rrhl.http.data.BaseParam;
import com.pridavio.rrhl.http.data.BaseRequst;
import com.pridavio.rrhl.http.data.CourseResult;
import com.pridavio.rrhl.http.data.PartyResult;
import com.pridavio.rrhl.util.CommonUtils;
import com.pridavio.rrhl.util.ImageLoader;
import com.pridavio.rrhl.util.ToastUtil;
import com.pridavio.rrhl.view.OnSingleClickListener;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryFragment extends BaseFragment{
	/**
	 * Host activity, stored on attach and used as the Context for the image loader, dialogs,
	 * accessors, toasts and intents.
	 */
	private MenuActivity mMenuActivity;
	private ImageView mPartyBtn, mCourseBtn;
	private LinearLayout mContentLayout;
	private ImageLoader mImageLoader;
	/**
	 * Party cache; index 0 is drawn with the large header layout and every later entry as a
	 * compact row.
	 */
	private List<Party> mPartyList = new ArrayList<Party>();
	/**
	 * Items for the swipeable header pager, each pairing a course with a teacher, either of which
	 * may be null.
	 */
	private List<CourseResult.HeaderCourse> mHeaderCourseList = new ArrayList<CourseResult.HeaderCourse>();
	private List<Course> mCourseList = new ArrayList<Course>();
	
	/**
	 * Pre-built pager pages, one per header item and in the same order; CoursePagerAdapter serves
	 * its pages straight from this list.
	 */
	private List<View> mCourseHeaderList = new ArrayList<View>();
	@Override
	public void onAttach(Activity activity) {
		// The cast throws ClassCastException unless the host is a MenuActivity, so this fragment
		// can only live inside one.
		mMenuActivity = (MenuActivity) getActivity();
		super.onAttach(activity);
	}

	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.discovery_layout, container, false);
		// Created before findViews because the fetch started there ends in rendering that uses
		// this loader.
		mImageLoader = new ImageLoader(mMenuActivity);
		findViews(view);
		initViews();
		return view;
	}
	
	private void findViews(View view){
		mPartyBtn = (ImageView) view.findViewById(R.id.party_btn);
		mCourseBtn = (ImageView) view.findViewById(R.id.course_btn);
		mContentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
		// Party mode is selected from the start so the party reply requested below is drawn when
		// it arrives.
		mPartyBtn.setSelected(true);
		mCourseBtn.setSelected(false);
		// Runs every time the view is created; the reply replaces the cached party list rather
		// than adding to it.
		new GetPartyTask().execute();
	}
	
	private void initViews(){
		mPartyBtn.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				mPartyBtn.setSelected(true);
				mCourseBtn.setSelected(false);
				// Rebuilds from the cached list without a new fetch; with an empty cache the
				// content area is only cleared.
				initPartyView();
			}
		});
		mCourseBtn.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				showCourseView();
			}
		});
	}
	
	private void initPartyView(){
		// The layout is shared with course mode, so it is emptied first; an empty cache leaves it
		// blank.
		mContentLayout.removeAllViews();
		if(mPartyList.isEmpty()){
			return;
		}
		View view = getLayoutInflater().inflate(R.layout.party_header_item, null);
		ImageView party_photo = (ImageView) view.findViewById(R.id.party_photo);
		TextView party_title = (TextView) view.findViewById(R.id.party_title);
		TextView party_time_start = (TextView) view.findViewById(R.id.party_time_start);
		TextView party_time_end = (TextView) view.findViewById(R.id.party_time_end);
		TextView party_topic = (TextView) view.findViewById(R.id.party_topic);
		// For example three parties give one header for index 0 and two rows from the loop, which
		// starts at index 1.
		final Party party = mPartyList.get(0);
		mImageLoader.loadImage(party.getImage(), party_photo, new ImageLoader.OnLoadListener() {
			@Override
			public void onLoad(Bitmap bitmap, View targetView) {
				((ImageView)targetView).setImageBitmap(bitmap);
			}
		});
		party_title.setText(party.getTitle());
		party_time_start.setText(party.getEx_date());
		party_time_end.setText(party.getEx_sg_end());
		party_topic.setText(party.getTheme());
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Type 1 tells WebActivity the JSON is a party.
				toWebDetail(1, new Gson().toJson(party));
			}
		});
		mContentLayout.addView(view);
		for(int i=1; i<mPartyList.size(); i++){
			view = getLayoutInflater().inflate(R.layout.party_item, null);
			ImageView party_item_photo = (ImageView) view.findViewById(R.id.party_item_photo);
			TextView party_item_title = (TextView) view.findViewById(R.id.party_item_title);
			TextView party_start_time = (TextView) view.findViewById(R.id.party_start_time);
			TextView party_end_time = (TextView) view.findViewById(R.id.party_end_time);
			final Party p = mPartyList.get(i);
			mImageLoader.loadImage(p.getImage(), party_item_photo, new ImageLoader.OnLoadListener() {
				@Override
				public void onLoad(Bitmap bitmap, View targetView) {
					((ImageView)targetView).setImageBitmap(bitmap);
				}
			});
			party_item_title.setText(p.getTitle());
			// Rows prefix the dates with labels, while the header above shows the raw values.
			party_start_time.setText("活动时间："+p.getEx_date());
			party_end_time.setText("活动结束："+p.getEx_sg_end());
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					toWebDetail(1, new Gson().toJson(p));
				}
			});
			mContentLayout.addView(view);
		}
	}
	
	/**
	 * Does nothing if course mode is already selected, so repeated taps never rebuild or refetch.
	 * Only empty course lists (plain and header) trigger a network load; otherwise the cached lists
	 * are rendered.
	 */
	private void showCourseView(){
		if(!mCourseBtn.isSelected()){
			mCourseBtn.setSelected(true);
			mPartyBtn.setSelected(false);
			mContentLayout.removeAllViews();
			if(mCourseList.size() == 0 && mHeaderCourseList.size() == 0){
				new GetCourseTask().execute();
			}else{
				initCourseView();
			}
		}
	}
	
	private void initCourseView(){
		// The pager is built only when header items exist; plain course rows are appended below it
		// in either case.
		if(mHeaderCourseList.size() > 0){
			// Cleared so a later render, after switching back to course mode, does not append
			// duplicate pages to the list the adapter reads.
			mCourseHeaderList.clear();
			View headerView = getLayoutInflater().inflate(R.layout.course_header_item, mContentLayout, false);
			// Final so the arrow listeners on every page can move this one pager.
			final ViewPager pager = (ViewPager) headerView.findViewById(R.id.viewpager);
			for(int i=0; i<mHeaderCourseList.size(); i++){
				final Course course = mHeaderCourseList.get(i).getCourse();
				final Teacher teacher = mHeaderCourseList.get(i).getTeacher();
				View view = getLayoutInflater().inflate(R.layout.course_pager_item, null, false);
				View courseView = view.findViewById(R.id.courseView);
				View teacherView = view.findViewById(R.id.teacherView);
				ImageView couserPhoto = (ImageView) view.findViewById(R.id.course_photo);
				TextView courseTitle = (TextView) view.findViewById(R.id.course_title);
				TextView courseSTime = (TextView) view.findViewById(R.id.course_start_time);
				TextView courseETime = (TextView) view.findViewById(R.id.course_end_time);
				TextView courseTopic = (TextView) view.findViewById(R.id.course_topic);
				ImageView leftArraw = (ImageView) view.findViewById(R.id.left_arraw);
				ImageView rightArraw = (ImageView) view.findViewById(R.id.right_arraw);
				ImageView teacherPhoto = (ImageView) view.findViewById(R.id.teacher_photo);
				TextView teacherName = (TextView) view.findViewById(R.id.teacher_name);
				TextView teacherTheme = (TextView) view.findViewById(R.id.teacher_theme);
				
				leftArraw.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Steps relative to the page being shown; ViewPager clamps the target to
						// the valid page range.
						pager.setCurrentItem(pager.getCurrentItem()-1);
					}
				});
				
				rightArraw.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pager.setCurrentItem(pager.getCurrentItem()+1);
					}
				});
				
				// With three pages the first hides its left arrow, the last hides its right arrow
				// and the middle keeps both; a single page hides both.
				if(i==0){
					leftArraw.setVisibility(View.INVISIBLE);
				}
				if(i==mHeaderCourseList.size()-1){
					rightArraw.setVisibility(View.INVISIBLE);
				}
				
				// A null course leaves its half of the page with layout defaults and no click
				// handler; the teacher half below works the same way.
				if(course != null){
					mImageLoader.loadImage(course.getImage(), couserPhoto, new ImageLoader.OnLoadListener() {
						@Override
						public void onLoad(Bitmap bitmap, View targetView) {
							if(bitmap!=null){
								((ImageView)targetView).setImageBitmap(bitmap);
							}
						}
					});
					
					courseTitle.setText(course.getTitle());
					courseSTime.setText(course.getEx_date());
					courseETime.setText(course.getEx_sg_end());
					courseTopic.setText(course.getTheme());
					
					courseView.setOnClickListener(new OnSingleClickListener() {
						@Override
						public void doOnClick(View v) {
							// Type 2 marks a course; teachers use type 3 below.
							toWebDetail(2, new Gson().toJson(course));
						}
					});
				}
				
				if(teacher != null){
					mImageLoader.loadImage(teacher.getImage(), teacherPhoto, new ImageLoader.OnLoadListener() {
						@Override
						public void onLoad(Bitmap bitmap, View targetView) {
							if(bitmap!=null){
								((ImageView)targetView).setImageBitmap(bitmap);
							}
						}
					});
					teacherName.setText(teacher.getTitle());
					teacherTheme.setText(teacher.getTheme());
					teacherView.setOnClickListener(new OnSingleClickListener() {
						@Override
						public void doOnClick(View v) {
							toWebDetail(3, new Gson().toJson(teacher));
						}
					});
				}
				mCourseHeaderList.add(view);
			}
			// The adapter is set only after every page is in mCourseHeaderList, because getCount
			// reads that list's size.
			pager.setAdapter(new CoursePagerAdapter());
			mContentLayout.addView(headerView);
		}
		// This method never clears mContentLayout itself; callers must do so first, or rows would
		// stack on old content.
		if(mCourseList.size() > 0){
			for(final Course course : mCourseList){
				View view = getLayoutInflater().inflate(R.layout.course_item, mContentLayout, false);
				ImageView couserPhoto = (ImageView) view.findViewById(R.id.course_photo);
				TextView courseTitle = (TextView) view.findViewById(R.id.course_title);
				TextView courseStartTime = (TextView) view.findViewById(R.id.course_s_time);
				TextView courseEndTime = (TextView) view.findViewById(R.id.course_e_time);
				mImageLoader.loadImage(course.getImage(), couserPhoto, new ImageLoader.OnLoadListener() {
					@Override
					public void onLoad(Bitmap bitmap, View targetView) {
						if(bitmap!=null){
							((ImageView)targetView).setImageBitmap(bitmap);
						}
					}
				});
				courseTitle.setText(course.getTitle());
				// Unlike the header pages, rows label the start date and the sign-up deadline.
				courseStartTime.setText("活动开始："+course.getEx_date());
				courseEndTime.setText("报名截止："+course.getEx_sg_end());
				view.setOnClickListener(new OnSingleClickListener() {
					@Override
					public void doOnClick(View v) {
						toWebDetail(2, new Gson().toJson(course));
					}
				});
				mContentLayout.addView(view);
			}
		}
	}
	
	private void toWebDetail(int type, String data){
		// The JSON string travels as a Serializable under "data", and the type number under
		// "web_type".
		Intent intent = new Intent(mMenuActivity, WebActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("data", data);
		mBundle.putInt("web_type", type);
		intent.putExtras(mBundle);
		startActivity(intent);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Pages are built ahead of time. instantiateItem adds the stored view and returns that same
	 * view as its key, isViewFromObject compares by identity, and destroyItem removes it again. It
	 * uses the View-container overloads.
	 */
	private class CoursePagerAdapter extends PagerAdapter{
		@Override
		public void destroyItem(View v, int position, Object object) {
			((ViewPager) v).removeView(mCourseHeaderList.get(position));
		}

		@Override
		public int getCount() {
			return mCourseHeaderList.size();
		}

		@Override
		public Object instantiateItem(View v, int position) {
			((ViewPager) v).addView(mCourseHeaderList.get(position));
			return mCourseHeaderList.get(position);
		}

		@Override
		public boolean isViewFromObject(View v, Object object) {
			return v==object;
		}
		
		@Override
		public int getItemPosition(Object object) {
			// The default answer is POSITION_UNCHANGED, so notifyDataSetChanged would not rebuild
			// pages; each render instead sets a new adapter on a freshly inflated pager.
			return super.getItemPosition(object);
		}
	}
	
	private class GetCourseTask extends AsyncTask<Void, Void, CourseResult>{
		/**
		 * Shown in onPreExecute on the UI thread and dismissed in onPostExecute whatever the
		 * outcome.
		 */
		private ProgressDialog mProgressDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(mMenuActivity);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage("处理中...");
			mProgressDialog.show();
		}
		
		@Override
		protected CourseResult doInBackground(Void... params) {
			JSONStrAccessor accessor = new JSONStrAccessor(mMenuActivity, 1);
			BaseParam param = new BaseParam();
			// The request body is an empty BaseParam as JSON, encrypted by appEncrypt and carried
			// in BaseRequst's data field.
			String dataStr = CommonUtils.appEncrypt(new Gson().toJson(param));
			BaseRequst request = new BaseRequst();
			request.setData(dataStr);
			String responseStr = accessor.execute(HttpConstants.PARTY_COURSE_LIST_URL, request);
			// A null response becomes a null result, which onPostExecute reports as a network
			// error; otherwise the text is decrypted before Gson parses it.
			return responseStr != null ? (new Gson()).fromJson(CommonUtils.appDecrypt(responseStr), CourseResult.class) : null;
		}
		
		@Override
		protected void onPostExecute(CourseResult result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			// A missing result or a missing rcode is reported with the generic network error
			// toast.
			if(result != null && result.getRcode()!=null){
				// "000000" is handled as success; any other code shows the server's rdesc, or
				// nothing if that is null.
				if("000000".equals(result.getRcode())){
					if(result.getData()!=null){
						// list1 feeds the header pager and list2 the plain rows; addAll appends,
						// and showCourseView starts this task only while both lists are empty.
						if(result.getData().getList1() != null){
							mHeaderCourseList.addAll(result.getData().getList1());
						}
						if(result.getData().getList2() != null){
							mCourseList.addAll(result.getData().getList2());
						}
						// a reply that comes after the user went back to parties is kept, not shown
						if(mCourseBtn.isSelected()){
							// The content area was already cleared by showCourseView before the
							// fetch began, so nothing else is on it.
							initCourseView();
						}
					}
				}else{
					if(result.getRdesc() != null){
						ToastUtil.show(mMenuActivity, result.getRdesc());
					}
				}
			}else{
				ToastUtil.show(mMenuActivity, R.string.err_net);
			}
		}
	}
	
	private class GetPartyTask extends AsyncTask<Void, Void, PartyResult>{
		private ProgressDialog mProgressDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(mMenuActivity);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage("处理中...");
			mProgressDialog.show();
		}
		
		@Override
		protected PartyResult doInBackground(Void... params) {
			// Same request flow as GetCourseTask, but aimed at the party list URL.
			JSONStrAccessor accessor = new JSONStrAccessor(mMenuActivity, 1);
			BaseParam param = new BaseParam();
			String dataStr  = CommonUtils.appEncrypt(new Gson().toJson(param));
			BaseRequst request = new BaseRequst();
			request.setData(dataStr);
			String responseStr = accessor.execute(HttpConstants.PARTY_PARTY_LIST_URL, request);
			if(responseStr != null){
				return (new Gson()).fromJson(CommonUtils.appDecrypt(responseStr), PartyResult.class);
			}else{
				return null;
			}
		}
		
		@Override
		protected void onPostExecute(PartyResult result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			// Result handling matches GetCourseTask, except that a successful reply replaces the
			// party list instead of appending to it.
			if(result != null && result.getRcode() != null){
				if("000000".equals(result.getRcode())){
					// A successful but empty reply leaves the content area untouched. A new view (the tab
					// shown again) fetches anew, so the reply replaces the list; it shows only in party mode.
					if(result.getData() != null && result.getData().size()>0){
						mPartyList.clear();
						mPartyList.addAll(result.getData());
						if(mPartyBtn.isSelected()){
							initPartyView();
						}
					}
				}else{
					if(result.getRdesc() != null){
						ToastUtil.show(mMenuActivity, result.getRdesc());
					}
				}
			}else{
				ToastUtil.show(mMenuActivity, R.string.err_net);
			}
		}
	}
}
