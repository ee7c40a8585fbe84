/*
 * Shows a discovery screen that two image buttons switch between a party view and a course view.
 * GetPartyTask fetches party data as soon as the views are found. Three ListViews then share one
 * party list through PartyAdapter, and each repeats it a thousand times so it seems endless;
 * scrolling the title list drives the other two. GetCourseTask fetches course data only on the
 * first switch to courses, and initCourseView draws it into a LinearLayout with a ViewPager header
 * built from prebuilt page views. Tapping any item opens WebActivity through toWebDetail with its
 * type, id, detail URL, price and sometimes its end date.
 */
package com.pridavio.rrhl.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.activity.MenuActivity;
import com.pridavio.rrhl.activity.WebActivity;
import com.pridavio.rrhl.common.MyListView;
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

public class DiscoveryFragment2 extends BaseFragment
{
	
	/**
	 * list_content shows full party rows (adapter type 1), list_first shows title rows from the
	 * party_first_title_itme layout (type 2), and list_title is the title strip whose scrolling
	 * drives both.
	 */
	private MyListView list_content;
	private MyListView list_first;
	private ListView  list_title;
	private MenuActivity mMenuActivity;
	private ImageView   mPartyBtn;
	private ImageView   mCourseBtn;
	private LinearLayout mContentLayout;
	private ImageLoader mImageLoader;
	private ScrollView  discovery_scroll;
	private FrameLayout discovery_frame;
	private List<Party> mPartyList = new ArrayList<Party>();
	private List<CourseResult.HeaderCourse> mHeaderCourseList = new ArrayList<CourseResult.HeaderCourse>();
	private List<Course> mCourseList = new ArrayList<Course>();
	private PartyAdapter contentAdapter;
	private PartyAdapter firstAdapter;
	private PartyAdapter titleAdapter;
	/**
	 * Pixel offset passed to the synced smoothScrollToPositionFromTop calls; it is rewritten when
	 * list_title goes idle and on each touch of it.
	 */
	private int lvChildTop;
	/**
	 * Page views for the course header ViewPager, built in initCourseView and handed out by
	 * CoursePagerAdapter by index, so getCount always equals the number of pages built.
	 */
	private List<View> mCourseHeaderList = new ArrayList<View>();
	
	@Override
	public void onAttach(Activity activity)
	{
		mMenuActivity = (MenuActivity)getActivity();
		super.onAttach(activity);
	}


	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container)
	{
		View view = inflater.inflate(R.layout.discovery_layout, container, false);
		mImageLoader = new ImageLoader(mMenuActivity);
		// findViews must run before initViews, because the listeners are attached to the button
		// fields that findViews assigns.
		findViews(view);
		initViews();
		return view;
	}
	
	private void findViews(View view)
	{
		mPartyBtn = (ImageView)view.findViewById(R.id.party_btn);
		mCourseBtn = (ImageView)view.findViewById(R.id.course_btn);
		mContentLayout = (LinearLayout)view.findViewById(R.id.content_layout);
		discovery_scroll = (ScrollView)view.findViewById(R.id.discovery_scroll);
		list_content = (MyListView)view.findViewById(R.id.list_content);
		list_first = (MyListView)view.findViewById(R.id.list_first);
		list_title = (ListView)view.findViewById(R.id.list_title);
		discovery_frame = (FrameLayout)view.findViewById(R.id.discovery_frame);
		// Party is the starting tab and its fetch starts at once; onPostExecute runs later on the
		// UI thread, after initViews has attached the listeners.
		mPartyBtn.setSelected(true);
		mCourseBtn.setSelected(false);
		new GetPartyTask().execute();
	}
	
	private void initViews()
	{
		// Returning to parties only toggles visibility: the party adapters stay as they were and
		// nothing is fetched again.
		mPartyBtn.setOnClickListener(new OnSingleClickListener(){

			@Override
			public void doOnClick(View v)
			{
				mPartyBtn.setSelected(true);
				mCourseBtn.setSelected(false);
				initPartyView();
			}
			
		});
		
		mCourseBtn.setOnClickListener(new OnSingleClickListener(){

			@Override
			public void doOnClick(View v)
			{
				showCourseView();
			}
			
		});
	}
	
	/**
	 * Called only from GetPartyTask after mPartyList holds at least one item, which keeps every
	 * position%mPartyList.size() below from dividing by zero. Each call builds three new adapters,
	 * so every list starts again from the middle row.
	 */
	private void loadPartyData()
	{
		contentAdapter = new PartyAdapter(1);
		firstAdapter = new PartyAdapter(2);
		titleAdapter = new PartyAdapter(3);
		list_content.setAdapter(contentAdapter);
		list_first.setAdapter(firstAdapter);
		list_title.setAdapter(titleAdapter);
		// Starts in the middle of the repeated range so the user can scroll both ways. With 3
		// parties getCount is 3000, and row 1500 maps to 1500 % 3 = 0, the first party.
		list_content.setSelection(1500);
		list_first.setSelection(1500);
		list_title.setSelection(1500);
		list_content.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Row positions run far past the list size, so they are folded back with the
				// modulo; with 3 parties, row 1501 opens party index 1.
				Party party = mPartyList.get(position%mPartyList.size());
				toWebDetail(1, party.getId(), party.getDetail(),
						party.getPrice(),party.getDate_end());
			}
			
		});
		// list_title leads: every scroll callback asks the other two lists to glide over 500 ms to
		// the same first visible row at offset lvChildTop, which keeps all three aligned.
		list_title.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{
				list_content.smoothScrollToPositionFromTop(firstVisibleItem, lvChildTop,500);
				list_first.smoothScrollToPositionFromTop(firstVisibleItem, lvChildTop, 500);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Once scrolling stops, records how far the first visible title row sits from the
				// top, or 0 when no child is laid out, so the next sync uses that offset.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)  
                {  
                    View v = list_title.getChildAt(0);  
                    lvChildTop = (v == null) ? 0 : (int)v.getY();  
                }  
			}
			
		});
		
		list_title.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				lvChildTop = (int)event.getYPrecision();
				// Returning false leaves the touch unconsumed, so list_title still scrolls and
				// still receives item clicks.
				return false;
			}
			
		});
		
		list_title.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// A tapped title moves all three lists to that row with zero offset, the title
				// list included.
				list_content.smoothScrollToPositionFromTop(position, 0);
				list_first.smoothScrollToPositionFromTop(position, 0);
				list_title.smoothScrollToPositionFromTop(position, 0); 	
			}
			
		});
	}
	
	private void showCourseView()
	{
		// Acts only when switching away from parties; another tap on the already selected course
		// button does nothing, so it cannot start a second fetch while the course tab is shown.
		if (!mCourseBtn.isSelected())
		{
			mCourseBtn.setSelected(true);
			mPartyBtn.setSelected(false);
			// Clears the old course views first, because initCourseView appends to mContentLayout
			// and would otherwise show every entry twice.
			mContentLayout.removeAllViews();
			// Both lists are empty only if no fetch has yet filled them, so a fetch starts;
			// otherwise the view is redrawn from the cached lists.
			if (mCourseList.size() == 0 && mHeaderCourseList.size() == 0)
			{
				new GetCourseTask().execute();
			}
			else
			{
				initCourseView();
			}
		}
	}
	
	private void initPartyView()
	{
		// Hides the course area and shows the party lists; course views stay in mContentLayout
		// until showCourseView clears them.
		mContentLayout.setVisibility(View.GONE);
		discovery_scroll.setVisibility(View.GONE);
		list_content.setVisibility(View.VISIBLE);
		list_first.setVisibility(View.VISIBLE);
		list_title.setVisibility(View.VISIBLE);
		discovery_frame.setVisibility(View.VISIBLE);
	}
	
	private void initCourseView()
	{
		mContentLayout.setVisibility(View.VISIBLE);
		discovery_scroll.setVisibility(View.VISIBLE);
		list_content.setVisibility(View.GONE);
		list_first.setVisibility(View.GONE);
		list_title.setVisibility(View.GONE);
		discovery_frame.setVisibility(View.GONE);
		// The pager header is added only when list1 gave entries; mCourseHeaderList is cleared so
		// that pages from an earlier draw are not kept.
		if (mHeaderCourseList.size() > 0)
		{
			mCourseHeaderList.clear();
			View headerView = getLayoutInflater().inflate(R.layout.course_header_item, mContentLayout,false);
			ViewPager pager = (ViewPager)headerView.findViewById(R.id.viewpager);
			for (int i=0;i<mHeaderCourseList.size();i++)
			{
				final Course course = mHeaderCourseList.get(i).getCourse();
				final Teacher teacher = mHeaderCourseList.get(i).getTeacher();
				View view = getLayoutInflater().inflate(R.layout.course_pager_item, null, false);
				View courseView = view.findViewById(R.id.courseView);
				View teacherView = view.findViewById(R.id.teacherView);
				ImageView couserPhoto = (ImageView)view.findViewById(R.id.course_photo);
				TextView courseTitle = (TextView)view.findViewById(R.id.course_title);
				TextView courseSTime = (TextView)view.findViewById(R.id.course_start_time);
				TextView courseETime = (TextView)view.findViewById(R.id.course_end_time);
				TextView courseTopic = (TextView)view.findViewById(R.id.course_topic);
				ImageView leftArraw = (ImageView)view.findViewById(R.id.left_arraw);
				ImageView rightArraw = (ImageView)view.findViewById(R.id.right_arraw);
				ImageView teacherPhoto = (ImageView)view.findViewById(R.id.teacher_photo);
				TextView teacherName = (TextView)view.findViewById(R.id.teacher_name);
				TextView teacherTheme = (TextView)view.findViewById(R.id.teacher_theme);
				//设置箭头显示
				if (i == 0)
				{
					leftArraw.setVisibility(View.INVISIBLE);
				}
				// With a single page both checks match, so both arrows are hidden.
				if (i == mHeaderCourseList.size()-1)
				{
					rightArraw.setVisibility(View.INVISIBLE);
				}
				// An entry's course or teacher may be null; that half of the page keeps its layout
				// defaults and gets no click handler.
				if (course != null)
				{
					mImageLoader.loadImage(course.getImage(), couserPhoto, new ImageLoader.OnLoadListener(){

						@Override
						public void onLoad(Bitmap bitmap, View targetView)
						{
							if (bitmap != null)
							{
								((ImageView)targetView).setImageBitmap(bitmap);
							}
						}
						
					});
					courseTitle.setText(course.getTitle());
					courseSTime.setText(course.getEx_date());
					courseETime.setText(course.getDate_end());
					courseTopic.setText(course.getTheme());
					courseView.setOnClickListener(new OnSingleClickListener(){

						@Override
						public void doOnClick(View v)
						{
							toWebDetail(2, course.getId(), course.getDetail(),
									course.getPrice(),course.getDate_end());
						}
						
					});
				}
				
				if (teacher != null)
				{
					mImageLoader.loadImage(teacher.getImage(), teacherPhoto, new ImageLoader.OnLoadListener(){

						@Override
						public void onLoad(Bitmap bitmap, View targetView)
						{
							if (bitmap != null)
							{
								((ImageView)targetView).setImageBitmap(bitmap);
							}
						}
						
					});
					teacherName.setText(teacher.getTitle());
					teacherTheme.setText(teacher.getTheme());
					teacherView.setOnClickListener(new OnSingleClickListener(){

						@Override
						public void doOnClick(View v)
						{							
							// Teachers use the overload without an end date, so no ex_sg_end extra
							// is sent and web_price is 0.
							toWebDetail(3, teacher.getId(), teacher.getDetail(),0);
						}
						
					});
				}	
				mCourseHeaderList.add(view);
			}
			// The adapter reads mCourseHeaderList, so it is set only after every page view has
			// been added.
			pager.setAdapter(new CoursePagerAdapter());
			mContentLayout.addView(headerView);
		}
		// Each list2 course becomes one row appended below the header in list order, and a tap
		// opens it as type 2, the same as a header course.
		if (mCourseList.size() > 0)
		{
			for (final Course course : mCourseList)
			{				
				View view = getLayoutInflater().inflate(R.layout.course_item, mContentLayout,false);
				ImageView couserPhoto = (ImageView)view.findViewById(R.id.course_photo);
				TextView courseTitle = (TextView)view.findViewById(R.id.course_title);
				TextView courseStartTime = (TextView)view.findViewById(R.id.course_s_time);
				TextView courseEndTime = (TextView)view.findViewById(R.id.course_e_time);
				
				mImageLoader.loadImage(course.getImage(), couserPhoto, new ImageLoader.OnLoadListener(){

					@Override
					public void onLoad(Bitmap bitmap, View targetView)
					{
						if (bitmap != null)
						{
							((ImageView)targetView).setImageBitmap(bitmap);
						}
					}
					
				});
				courseTitle.setText(course.getTitle());
				courseStartTime.setText("活动开始："+course.getEx_date());
				courseEndTime.setText("报名截止："+ course.getDate_end());
				view.setOnClickListener(new OnSingleClickListener(){

					@Override
					public void doOnClick(View v)
					{
						toWebDetail(2, course.getId(), course.getDetail(),
								course.getPrice(),course.getDate_end());
					}	
				});
				
				mContentLayout.addView(view);
			}	
		}
	}
	
	/**
	 * Puts type, id, detail URL and price into the Intent for WebActivity; callers pass 1 for
	 * parties, 2 for courses and 3 for teachers.
	 */
	private void toWebDetail(int type,int id,String url,int price)
	{
		Intent intent = new Intent(mMenuActivity,WebActivity.class);
		intent.putExtra("web_type", type);
		intent.putExtra("web_id", id);
		intent.putExtra("web_url", url);
		intent.putExtra("web_price", price);
		startActivity(intent);
	}
	
	/**
	 * Sends the same extras plus the end date under ex_sg_end; used for parties and courses.
	 */
	private void toWebDetail(int type,int id,String url,int price,String endDate)
	{
		Intent intent = new Intent(mMenuActivity,WebActivity.class);
		intent.putExtra("web_type", type);
		intent.putExtra("web_id", id);
		intent.putExtra("web_url", url);
		intent.putExtra("web_price", price);
		intent.putExtra("ex_sg_end", endDate);
		startActivity(intent);
	}
	
	/**
	 * Serves the prebuilt page views: instantiateItem attaches the view at a position and returns
	 * it as the key, destroyItem detaches it, and isViewFromObject matches by identity because the
	 * key and the view are the same object.
	 */
	private class CoursePagerAdapter extends PagerAdapter
	{

		@Override
		public void destroyItem(View v, int position, Object object)
		{
			((ViewPager)v).removeView(mCourseHeaderList.get(position));
		}

		@Override
		public int getCount()
		{
			return mCourseHeaderList.size();
		}
		
		@Override
		public Object instantiateItem(View v, int position)
		{
			((ViewPager)v).addView(mCourseHeaderList.get(position));
			return mCourseHeaderList.get(position);
		}

		@Override
		public boolean isViewFromObject(View v, Object object)
		{
			return v == object;
		}
		
		@Override
		public int getItemPosition(Object object)
		{
			return super.getItemPosition(object);
		}

	}
	
	/**
	 * One adapter class serves all three party lists; type picks the row layout, 1 a full row with
	 * photo, times and theme, and 2 and 3 title-only rows. All types read mPartyList and fold
	 * positions with the modulo.
	 */
	private class PartyAdapter extends BaseAdapter
	{
		private int type;
		
		public PartyAdapter(int type)
		{
			this.type = type;
		}

		@Override
		public int getCount()
		{
			// Reports a thousand copies of the list so that it seems endless; with 4 parties that
			// is 4000 rows.
			return mPartyList.size()*1000;
		}

		@Override
		public Object getItem(int position)
		{
			return mPartyList.get(position%mPartyList.size());
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			position = position%mPartyList.size();
			final Party party = mPartyList.get(position);
			switch (type)
			{
			case 1:
				ViewHolder holder = null;
				// Only type 1 reuses convertView, finding its children once and keeping them in a
				// ViewHolder tag; types 2 and 3 inflate a fresh row on every call.
				if (convertView == null)
				{
					convertView = View.inflate(mMenuActivity, R.layout.party_header_item, null);
					holder = new ViewHolder();
					holder.party_photo = (ImageView)convertView.findViewById(R.id.party_photo);
					holder.party_title = (TextView)convertView.findViewById(R.id.party_title);
					holder.party_time_start = (TextView)convertView.findViewById(R.id.party_time_start);
					holder.party_time_end = (TextView)convertView.findViewById(R.id.party_time_end);
					holder.party_topic = (TextView)convertView.findViewById(R.id.party_topic);
					convertView.setTag(holder);
				}
				else
				{
					holder = (ViewHolder)convertView.getTag();
				}
				
				// Sets whatever bitmap arrives, null included, on the row's photo view.
				mImageLoader.loadImage(party.getImage(), holder.party_photo, new ImageLoader.OnLoadListener(){

					@Override
					public void onLoad(Bitmap bitmap, View targetView)
					{
						((ImageView)targetView).setImageBitmap(bitmap);
					}
					
				});
				holder.party_title.setText(party.getTitle());
				holder.party_time_end.setText(party.getDate_end());
				holder.party_time_start.setText(party.getDate_bgn());
				holder.party_topic.setText(party.getTheme());
				break;
			case 2:
				convertView = View.inflate(mMenuActivity, R.layout.party_first_title_itme, null);
				TextView tv = (TextView)convertView.findViewById(R.id.tv_first_title);
				tv.setText(party.getTitle());
				break;
			case 3:
				convertView = View.inflate(mMenuActivity, R.layout.party_title_itme, null);
				TextView tv_title = (TextView)convertView.findViewById(R.id.tv_title);
				tv_title.setText(party.getTitle());
				break;
			default:
				break;
			}
			return convertView;
		}
		
		private class ViewHolder
		{
			ImageView party_photo;
			TextView  party_title;
			TextView  party_time_start;
			TextView  party_time_end;
			TextView  party_topic;
		}
	}
	
	private class GetPartyTask extends AsyncTask<Void,Void,PartyResult>
	{
		private ProgressDialog mProgressDialog;
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// The dialog is created and shown on the UI thread before doInBackground starts, and
			// onPostExecute dismisses it first, whatever the outcome.
			mProgressDialog = new ProgressDialog(mMenuActivity);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage("处理中...");
			mProgressDialog.show();
		}

		/**
		 * Serializes an empty BaseParam to JSON, encrypts it with appEncrypt, wraps it in a
		 * BaseRequst and posts it through JSONStrAccessor; a non-null reply is decrypted and
		 * parsed. GetCourseTask uses the same sequence.
		 */
		@Override
		protected PartyResult doInBackground(Void... params)
		{
			JSONStrAccessor accessor = new JSONStrAccessor(mMenuActivity, 1);
			BaseParam param = new BaseParam();
			String dataStr = CommonUtils.appEncrypt(new Gson().toJson(param));
			BaseRequst request = new BaseRequst();
			request.setData(dataStr);
			String responseStr = accessor.execute(HttpConstants.PARTY_PARTY_LIST_URL, request);
			PartyResult result = null;
			// A null response gives a null result, which onPostExecute reports with err_net.
			if (responseStr != null)
			{
				result = new Gson().fromJson(CommonUtils.appDecrypt(responseStr),PartyResult.class);
			}
			return result;
		}

		@Override
		protected void onPostExecute(PartyResult result)
		{
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			// Three outcomes: rcode "000000" with data fills the lists, any other rcode shows the
			// server's rdesc if present, and a null result or rcode shows err_net. A success with
			// empty data changes nothing on screen.
			if (result != null && result.getRcode() !=null)
			{
				if ("000000".equals(result.getRcode()))
				{
					if (result.getData() != null && result.getData().size()>0)
					{
						// Replaces rather than appends, so a repeated fetch cannot duplicate
						// parties, and loadPartyData is reached only with a non-empty list.
						mPartyList.clear();
						mPartyList.addAll(result.getData());
						loadPartyData();
					}
				}
				else if (result.getRdesc() != null)
				{
					ToastUtil.show(mMenuActivity, result.getRdesc());
				}
			}
			else
			{
				ToastUtil.show(mMenuActivity, R.string.err_net);
			}
		}
		
	}
	
	private class GetCourseTask extends AsyncTask<Void,Void,CourseResult>
	{
		private ProgressDialog mProgressDialog;
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(mMenuActivity);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage("处理中...");
			mProgressDialog.show();
		}

		@Override
		protected CourseResult doInBackground(Void... params)
		{
			JSONStrAccessor accessor = new JSONStrAccessor(mMenuActivity, 1);
			BaseParam param = new BaseParam();
			String dataStr = CommonUtils.appEncrypt(new Gson().toJson(param));
			BaseRequst request = new BaseRequst();
			request.setData(dataStr);
			String responseStr = accessor.execute(HttpConstants.PARTY_COURSE_LIST_URL, request);
			CourseResult result = null;
			if (responseStr != null)
			{
				result = new Gson().fromJson(CommonUtils.appDecrypt(responseStr),CourseResult.class);
			}
			return result;
		}

		@Override
		protected void onPostExecute(CourseResult result)
		{
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			if (result != null && result.getRcode() != null)
			{
				if ("000000".equals(result.getRcode()))
				{
					// Appends to both lists; this task is started only when showCourseView found
					// them empty.
					if (result.getData() != null)
					{
						if (result.getData().getList1() != null)
						{
							mHeaderCourseList.addAll(result.getData().getList1());
						}
						if (result.getData().getList2() != null)
						{
							mCourseList.addAll(result.getData().getList2());
						}
						// If the user switched back to parties during the fetch, the data is kept
						// and drawn on the next course tap, which then finds the lists filled.
						if (mCourseBtn.isSelected())
						{
							initCourseView();
						}
					}
				}
				else if (result.getRdesc() != null)
				{
					ToastUtil.show(mMenuActivity, result.getRdesc());
				}
			}
			else
			{
				ToastUtil.show(mMenuActivity, R.string.err_net);
			}
		}
		
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}

}
