/*
 * Lets a signed-in user build and publish a meal invitation with a city, a place, a date, a time,
 * the invitee's sex, who pays, how to travel, a message of up to 200 characters and up to five
 * photos. Every choice made in the dialogs, in the chooser's result or in the option rows is
 * written into one shared AddLaunch object, and uploaded photos collect in a list. Each photo is
 * uploaded as soon as it is picked, by a background task that appends the server's photo record
 * and redraws the thumbnail strip. The submit button first runs a validation pass over the shared
 * object and only then starts the publishing task, which sends the object encrypted and closes the
 * screen on success.
 */
package com.pridavio.rrhl.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pridavio.rrhl.AppApplication;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.common.Settings;
import com.pridavio.rrhl.data.Photo;
import com.pridavio.rrhl.http.HttpConstants;
import com.pridavio.rrhl.http.JSONStrAccessor;
import com.pridavio.rrhl.http.data.AddLaunch;
import com.pridavio.rrhl.http.data.BaseRequst;
import com.pridavio.rrhl.http.data.BaseResult;
import com.pridavio.rrhl.http.data.PictureResult;
import com.pridavio.rrhl.http.data.RestaurantResult;
import com.pridavio.rrhl.http.data.UploadPhotoParam;
import com.pridavio.rrhl.util.CommonUtils;
import com.pridavio.rrhl.util.DensityUtils;
import com.pridavio.rrhl.util.FileUtils;
import com.pridavio.rrhl.util.ImageLoader;
import com.pridavio.rrhl.util.ToastUtil;
import com.pridavio.rrhl.view.MyDialog;
import com.pridavio.rrhl.view.OnSingleClickListener;
import com.pridavio.rrhl.view.TitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Launch Invitation
 *
 */
public class LaunchInvitationActivity extends BaseActivity {
	private Context mContext;
	private TitleBar mTitleBar;
	private TextView mSex;
	private TextView mPayPerson;
	private TextView mGoWay;
	private TextView mCity;
	private TextView mDate;
	private TextView mTime;
	private LinearLayout mPhotoLayout;
	private RelativeLayout mLyAddress;
	private RelativeLayout mLyDate;
	private RelativeLayout mLyTime;
	private TextView mSex0;
	private TextView mSex1;
	private TextView mSex2;
	private TextView mPayPerson0;
	private TextView mPayPerson1;
	private TextView mPayPerson2;
	private TextView mGoWay0;
	private TextView mGoWay1;
	private TextView mGoWay2;
	private EditText mLaunchMsg;
	private TextView mlaunchmsgNUmber;
	private ImageLoader mImageLoader;
	private File mOriginalFile;
	private final int CAMERA = 1001; // 打开相机
	private final int ALBUM = 1002; // 打开相册
	private final int CROP = 1003; // 裁剪图片
	private static final String PHOTO_TEMP_FILE = "Image.jpg";
	/**
	 * Random name prefix of the current temp photo file. It is set when the camera is launched or
	 * an album result arrives, and onActivityResult reuses it to rebuild the same path, so it must
	 * not change between launching the camera and handling its result.
	 */
	private String mUuuid;
	/**
	 * Photo records returned by the upload task, in upload order. This list drives the thumbnail
	 * strip and is serialized into the submission by checked.
	 */
	private List<Photo> photoList = new ArrayList<Photo>();
	/**
	 * Single request object, filled in piece by piece by the listeners and result handlers.
	 * checked reads it to validate and addLunchTask serializes it, so any field left unset here
	 * blocks submission.
	 */
	private AddLaunch launchforadd = new AddLaunch();
	private String City;
	private String address;
	/**
	 * Dialog type selectors passed to showDressOrDateDialog. They are compared by value, so the
	 * two must stay distinct.
	 */
	private int ADDRESS = 0;
	private int TIME = 1;
	/**
	 * Restaurant returned by ChooseMerchant, and null until one is chosen. When it has both an
	 * address and a business id, tapping the address row offers its details instead of the choice
	 * dialog.
	 */
	private RestaurantResult.Restaurant restaurant = null;
	/**
	 * Current publishing task, kept so that a repeat submit can cancel the earlier one before
	 * starting another.
	 */
	private addLunchTask mAddLunchTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launch_invitation);
		mContext = this;
		mImageLoader = new ImageLoader(mContext);
		findViews();
	}

	private void findViews() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setTitleText("发布邀请");
		mTitleBar.setLeftBack(this);
		// Submits only after checked passes. Any earlier task still held is cancelled and dropped,
		// so only the newest task stays referenced.
		mTitleBar.setRightButton(R.drawable.submit, new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				if (checked()) {
					if(mAddLunchTask != null) {
						mAddLunchTask.cancel(true);
						mAddLunchTask = null;
					}
					mAddLunchTask = new addLunchTask();
					mAddLunchTask.execute();
				}
			}
		});

		mPhotoLayout = (LinearLayout) findViewById(R.id.photo_layout);

		mCity = (TextView) findViewById(R.id.city);
		mDate = (TextView) findViewById(R.id.date);
		mTime = (TextView) findViewById(R.id.time);

		mLyAddress = (RelativeLayout) findViewById(R.id.layout_address);
		mLyDate = (RelativeLayout) findViewById(R.id.layout_date);
		mLyTime = (RelativeLayout) findViewById(R.id.layout_time);

		mSex0 = (TextView) findViewById(R.id.sex00);
		mSex1 = (TextView) findViewById(R.id.sex01);
		mSex2 = (TextView) findViewById(R.id.sex02);
		mPayPerson0 = (TextView) findViewById(R.id.payperson00);
		mPayPerson1 = (TextView) findViewById(R.id.payperson01);
		mPayPerson2 = (TextView) findViewById(R.id.payperson02);
		mGoWay0 = (TextView) findViewById(R.id.goway00);
		mGoWay1 = (TextView) findViewById(R.id.goway01);
		mGoWay2 = (TextView) findViewById(R.id.goway02);
		mLaunchMsg = (EditText) findViewById(R.id.lauch_msgEt);
		mlaunchmsgNUmber = (TextView) findViewById(R.id.lauch_msgEt_number);

		// The tags are the values sent to the server: msgListener stores the tapped option's tag
		// as the sex, bill or goto value, so 0, 1 and 2 follow the on-screen order of each row.
		mSex0.setTag("0");
		mSex1.setTag("1");
		mSex2.setTag("2");

		mPayPerson0.setTag("0");
		mPayPerson1.setTag("1");
		mPayPerson2.setTag("2");

		mGoWay0.setTag("0");
		mGoWay1.setTag("1");
		mGoWay2.setTag("2");

		initView();
		setLinener();

	}

	private void initView() {
		initPhotoView(photoList);
		// Shows the user's current city on screen only. The city in launchforadd stays unset until
		// the restaurant chooser is opened or returns one, and checked rejects a missing city.
		mCity.setText(AppApplication.mUserInfo.getCity_curr());
		mCity.setTextColor(Color.parseColor("#2f2f2f"));
	}

	/**
	 * Reads restaurant directly, so it is only reached from the address row once a restaurant is
	 * set. It either opens that restaurant's details or reopens the address choice dialog.
	 */
	public void showDilog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(restaurant.getCategory());
		builder.setPositiveButton("餐厅详情", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(LaunchInvitationActivity.this, RestaurantDetailActivity.class);
				intent.putExtra("RESTAURANT", restaurant);
				startActivity(intent);
			}
		});
		builder.setNegativeButton("更换地点", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDressOrDateDialog(ADDRESS);
			}
		});
		builder.create().show();
	}

	private void setLinener() {
		mSex0.setOnClickListener(new msgListener("sex"));
		mSex1.setOnClickListener(new msgListener("sex"));
		mSex2.setOnClickListener(new msgListener("sex"));

		mPayPerson0.setOnClickListener(new msgListener("pay"));
		mPayPerson1.setOnClickListener(new msgListener("pay"));
		mPayPerson2.setOnClickListener(new msgListener("pay"));

		mGoWay0.setOnClickListener(new msgListener("goway"));
		mGoWay1.setOnClickListener(new msgListener("goway"));
		mGoWay2.setOnClickListener(new msgListener("goway"));

		mLyAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen restaurant counts only if both its address and its business id are
				// non-empty; otherwise the user picks again from the choice dialog.
				if((restaurant != null && !TextUtils.isEmpty(restaurant.getAddress()) && !TextUtils.isEmpty(restaurant.getBusiness_id())))
					showDilog();
				else
					showDressOrDateDialog(ADDRESS);
			}
		});
		mLyDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDressOrDateDialog(TIME);
			}
		});
		// Re-enables focus on the message box and requests it when the box is tapped, so typing
		// can begin.
		mLaunchMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setFocusable(true);
				v.setFocusableInTouchMode(true);
				v.requestFocus();
			}
		});
		// Caps the message at 200 characters and keeps the counter showing the current length; for
		// example, 37 characters shows 37/200.
		mLaunchMsg.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;  //变化后的文本
			private int editStart;      //光标开始位置
			private int editEnd;        //光标结束位置
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				editStart = mLaunchMsg.getSelectionStart();
				editEnd = mLaunchMsg.getSelectionEnd();
				// 判断是否超过字数限制
				if (temp.length() > 200) {
					s.delete(editStart - 1, editEnd);
					int tempSelection = editStart;
					mLaunchMsg.setText(s);
					mLaunchMsg.setSelection(tempSelection);  //恢复光标位置
				} else {
					mlaunchmsgNUmber.setText(temp.length() + "/200");
				}
			}
		});

	}

	/**
	 * Rebuilds the whole strip from the list each time rather than appending, so it can be called
	 * after every upload. Each photo gets a fixed 43dp square with 10dp margins, and the image
	 * loader fills it in asynchronously.
	 */
	private void initPhotoView(List<Photo> photoList) {
		mPhotoLayout.removeAllViews();
		int photoSize = DensityUtils.dp2px(mContext, 43);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				photoSize, photoSize);
		params.topMargin = DensityUtils.dp2px(mContext, 10);
		params.bottomMargin = DensityUtils.dp2px(mContext, 10);
		params.leftMargin = DensityUtils.dp2px(mContext, 10);
		params.rightMargin = DensityUtils.dp2px(mContext, 10);
		if (photoList != null) {
			for (Photo photo : photoList) {
				ImageView photoView = new ImageView(mContext);
				photoView.setLayoutParams(params);
				photoView.setScaleType(ImageView.ScaleType.FIT_XY);
				photoView.setBackgroundColor(getResources().getColor(R.color.ad_divider));
				mPhotoLayout.addView(photoView);
				mImageLoader.loadImage(photo.getImage(), photoView,
						new ImageLoader.OnLoadListener() {
					@Override
					public void onLoad(Bitmap bitmap, View targetView) {
						if (bitmap != null) {
							((ImageView) targetView)
							.setImageBitmap(bitmap);
						}
					}
				});
			}
		}
		// The add button appears only while there are fewer than five thumbnails. With four photos
		// it becomes the fifth child; with five photos it is left out, which caps uploads at five.
		if (mPhotoLayout.getChildCount() < 5) {
			ImageView addView = new ImageView(mContext);
			addView.setLayoutParams(params);
			addView.setBackgroundResource(R.drawable.modify_add_btn);
			addView.setOnClickListener(new OnSingleClickListener() {
				@Override
				public void doOnClick(View v) {
					showPhotoDialog();
				}
			});
			mPhotoLayout.addView(addView);
		}
	}

	/**
	 * Shared picker for the address row (ADDRESS) and the date row (TIME). The same three text
	 * slots are relabelled for each type, and the middle slot is hidden for addresses.
	 */
	private void showDressOrDateDialog(int type) {
		final MyDialog dialog = new MyDialog(mContext, R.style.MyDialog,
				R.layout.addressortime_dialog);
		View view = dialog.getContentView();
		TextView text1 = (TextView) view.findViewById(R.id.dialog_at_text1);
		TextView text2 = (TextView) view.findViewById(R.id.dialog_at_text2);
		TextView text3 = (TextView) view.findViewById(R.id.dialog_at_text3);
		TextView cancel = (TextView) view.findViewById(R.id.dialog_at_cancel);
		if(type==ADDRESS){
			text1.setText("指定餐厅");
			text2.setVisibility(View.GONE);
			text3.setText("大概地点");
			// Opens the restaurant chooser with request code 3, which onActivityResult handles. At
			// the same time it copies the displayed city into launchforadd, and this is what first
			// satisfies the city check.
			text1.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ChooseMerchant.class);
					intent.putExtra("CITY", mCity.getText().toString());
					startActivityForResult(intent, 3);
					launchforadd.setCity(mCity.getText().toString());
					dialog.dismiss();
				}
			});
			text3.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					toModifyValueField(mLyAddress);
					dialog.dismiss();
				}
			});
		}else if(type==TIME){
			text1.setText("指定日期");
			text2.setVisibility(View.VISIBLE);
			text2.setText("节假日");
			text3.setText("随时约");
			text1.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					toModifyValueField(mLyDate);
					dialog.dismiss();
				}
			});
			// The holiday and any-time choices need no further input, so the date is written
			// straight to both the row and launchforadd.
			text2.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					mDate.setText("节假日");
					launchforadd.setDate("节假日");
					mDate.setTextColor(Color.parseColor("#2f2f2f"));
					dialog.dismiss();
				}
			});
			text3.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					mDate.setText("随时约");
					launchforadd.setDate("随时约");
					mDate.setTextColor(Color.parseColor("#2f2f2f"));
					dialog.dismiss();
				}
			});

		}
		cancel.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private void showPhotoDialog() {
		final MyDialog dialog = new MyDialog(mContext, R.style.MyDialog,
				R.layout.photo_dialog);
		View view = dialog.getContentView();
		TextView camaraBtn = (TextView) view.findViewById(R.id.camara);
		TextView albumBtn = (TextView) view.findViewById(R.id.album);
		TextView cancelBtn = (TextView) view.findViewById(R.id.cancel);
		// Hands the camera a fresh UUID-prefixed file in the temp folder as its output target. The
		// UUID stays in mUuuid so that the CAMERA result can rebuild the path.
		camaraBtn.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				mUuuid = UUID.randomUUID().toString();
				File tempFile = new File(Settings.TEMP_PATH, mUuuid
						+ PHOTO_TEMP_FILE);
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(tempFile));
				startActivityForResult(intent, CAMERA);
				dialog.dismiss();
			}

		});
		albumBtn.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Picks from the external image store; the result returns under ALBUM and is
				// resolved to a file path there.
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, ALBUM);
				dialog.dismiss();
			}
		});
		cancelBtn.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Copies the message and the photo list into launchforadd, then checks the required fields in
	 * a fixed order. It shows a toast for the first empty or null field and returns false, and it
	 * returns true only when all eight pass.
	 */
	private boolean checked() {
		boolean isCheched = false;
		launchforadd.setDesc(mLaunchMsg.getText().toString());
		// Photo records are sent as the getJson text encoded in Base64, which replaces any earlier
		// value on each submit attempt.
		String jsonPhotos = getJson(photoList);
		byte[] bytes = jsonPhotos.getBytes();
		String jsonString = Base64.encodeToString(bytes, Base64.DEFAULT);
		launchforadd.setPhotos(jsonString);
		
		// Switching on the constant 1 always enters case 1, and because no case breaks, control
		// falls through every later case in turn. Each case returns early on failure, so the cases
		// act as an ordered list of checks that ends at the message check.
		switch (1) {
		case 1:
			if (launchforadd.getCity() == null
			|| "".equals(launchforadd.getCity())) {
				ToastUtil.show(mContext, "请选择就餐城市");
				return isCheched;
			}
		case 2:
			if (launchforadd.getLocation() == null
			|| "".equals(launchforadd.getLocation())) {
				ToastUtil.show(mContext, "请选择就餐地点");
				return isCheched;
			}
		case 3:
			if (launchforadd.getDate() == null
			|| "".equals(launchforadd.getDate())) {
				ToastUtil.show(mContext, "请选择就餐日期");
				return isCheched;
			}
		case 4:
			if (launchforadd.getTime() == null
			|| "".equals(launchforadd.getTime())) {
				ToastUtil.show(mContext, "请选择就餐时间");
				return isCheched;
			}
		case 5:
			if (launchforadd.getSex() == null
			|| "".equals(launchforadd.getSex())) {
				ToastUtil.show(mContext, "请选择被邀请人性别");
				return isCheched;
			}
		case 6:
			if (launchforadd.getBill() == null
			|| "".equals(launchforadd.getBill())) {
				ToastUtil.show(mContext, "请选择就餐付款方式");
				return isCheched;
			}
		case 7:
			if (launchforadd.getGoto() == null
			|| "".equals(launchforadd.getGoto())) {
				ToastUtil.show(mContext, "请选择就餐出行方式");
				return isCheched;
			}
		case 8:
			if (launchforadd.getDesc() == null
			|| "".equals(launchforadd.getDesc())) {
				ToastUtil.show(mContext, "请说点什么吧");
				return isCheched;
			}else{
				return true;
			}
		}
		return isCheched;
	}

	/**
	 * Builds a JSON-style array by hand with single-quoted keys and values; for example, two
	 * photos give [{'image':'a','imgWidth':10,'imgHeight':20},{...}]. The brackets are added only
	 * with the first and last elements, so an empty list yields no brackets at all.
	 */
	private String getJson(List<Photo> photos) {
		StringBuffer builder = new StringBuffer();
		for (int i = 0; i < photos.size(); i++) {
			Photo photo = photos.get(i);
			if (i == 0) {
				builder.append("[");
			}
			builder.append("{'image':'" + photo.getImage() + "',");
			builder.append("'imgWidth':" + photo.getImgWidth() + ",");
			builder.append("'imgHeight':" + photo.getImgHeight() + "}");
			if (i == photos.size() - 1) {
				builder.append("]");
			} else {
				builder.append(",");
			}
		}
		return builder.toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 3 is the restaurant chooser. Each extra is applied only if it is present
		// and non-empty, so a result missing a field leaves the earlier value in place. The
		// address text is shown in the city view and stored as the location.
		if (resultCode == RESULT_OK && requestCode == 3) {
			String city = data.getStringExtra("CITY_MSG");
			String address = data.getStringExtra("ADDRESS");
			restaurant = (RestaurantResult.Restaurant) data.getSerializableExtra("RESTAURANT");
			if (!"".equals(city) && city != null) {
				mCity.setText(city);
				launchforadd.setCity(city);
			}
			if (!"".equals(address) && address != null) {
				mCity.setText(address);
				mCity.setTextColor(Color.parseColor("#2f2f2f"));
				launchforadd.setLocation(address);
			}
			String date = data.getStringExtra("DATE_MSG");
			if (!"".equals(date) && date != null) {
				mDate.setText(date);
				mDate.setTextColor(Color.parseColor("#2f2f2f"));
				launchforadd.setDate(date);
			}
			String time = data.getStringExtra("TIME_MSG");
			if (!"".equals(time) && time != null) {
				mTime.setText(time);
				mTime.setTextColor(Color.parseColor("#2f2f2f"));
				launchforadd.setTime(time);
			}

		}
		// The camera wrote to the file chosen when it was launched, so the same mUuuid path is
		// rebuilt whether or not a thumbnail came back in the data. The upload starts only if that
		// file exists.
		if (CAMERA == requestCode && RESULT_OK == resultCode) {
			if (data != null && data.hasExtra("data")) {
				mOriginalFile = new File(Settings.TEMP_PATH, mUuuid
						+ PHOTO_TEMP_FILE);
			} else {
				mOriginalFile = new File(Settings.TEMP_PATH, mUuuid
						+ PHOTO_TEMP_FILE);
			}
			if (mOriginalFile.exists()) {
				new addPhotoTask().execute();
			}

		}

		// Resolves an album pick to a file path: from the URI itself for file URIs, or from the
		// DATA column of the first row for content URIs. The file is then copied into a fresh
		// UUID-named temp file, and the upload starts only if the copy succeeds. Any other scheme
		// leaves the path null, and nothing happens.
		if (ALBUM == requestCode && RESULT_OK == resultCode) {
			Uri uri = data.getData();
			mUuuid = UUID.randomUUID().toString();
			String path = null;
			if ("file".equals(uri.getScheme())) {
				path = uri.getPath();
			} else if ("content".equals(uri.getScheme())) {
				Cursor cursor = getContentResolver().query(uri, null, null,
						null, null);
				if (cursor.moveToFirst()) {
					path = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
				}
				cursor.close();
			}
			if (path != null && path.length() > 0) {
				mOriginalFile = new File(Settings.TEMP_PATH, mUuuid
						+ PHOTO_TEMP_FILE);
				if (FileUtils.copyFile(new File(path), mOriginalFile)) {
					new addPhotoTask().execute();
				}
			}
		}
	}
	/**
	 * Publishes the invitation. It shows a progress dialog, then in the background stamps the
	 * user's token on launchforadd, serializes the object with Gson, encrypts it and posts it. The
	 * decrypted reply is parsed there and checked on the UI thread.
	 */
	class addLunchTask extends AsyncTask<AddLaunch, Void, BaseResult> {

		private ProgressDialog mProgressDialog;

		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(mContext);

			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage("处理中...");
			mProgressDialog.show();
		}

		@Override
		protected BaseResult doInBackground(AddLaunch... params) {
			BaseResult result = null;
			launchforadd.setToken(AppApplication.mUserInfo.getToken());
			String data = new Gson().toJson(launchforadd);
			data = CommonUtils.appEncrypt(data);
			BaseRequst request = new BaseRequst();
			request.setData(data);
			String jsonrResult = new JSONStrAccessor(mContext,
					JSONStrAccessor.TYPE_UPLOAD).execute(HttpConstants.MAIN_LAUNCH_PUBLISH_URL, request);
			if (jsonrResult != null) {
				jsonrResult = CommonUtils.appDecrypt(jsonrResult);
				result = new Gson()
				.fromJson(jsonrResult, PictureResult.class);
			}
			return result;
		}

		@Override
		protected void onPostExecute(BaseResult result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();

			// A null reply, or one without an rcode, counts as a network error. Rcode 000000 means
			// success, which returns RESULT_OK to the caller and closes the screen; any other code
			// shows the server's description if it has one.
			if (result == null || result.getRcode() == null) {
				ToastUtil.show(mContext, R.string.err_net);
			} else {
				if ("000000".equals(result.getRcode())) {
					ToastUtil.show(mContext, "发布成功");
					LaunchInvitationActivity.this.setResult(RESULT_OK);
					LaunchInvitationActivity.this.finish();
				} else if (result.getRdesc() != null) {
					ToastUtil.show(mContext, result.getRdesc());
				}
			}
		}
	}
	/**
	 * Uploads the current mOriginalFile. The token and the file go as encrypted JSON, and the file
	 * is also attached to the request itself; the reply handling matches addLunchTask.
	 */
	class addPhotoTask extends AsyncTask<UploadPhotoParam, Void, PictureResult> {
		private ProgressDialog mProgressDialog;

		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(mContext);

			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage("处理中...");
			mProgressDialog.show();
		}

		@Override
		protected PictureResult doInBackground(UploadPhotoParam... params) {
			PictureResult result = null;
			UploadPhotoParam param = new UploadPhotoParam();
			param.setToken(AppApplication.mUserInfo.getToken());
			param.setPhoto(mOriginalFile);
			String data = new Gson().toJson(param);
			data = CommonUtils.appEncrypt(data);
			BaseRequst request = new BaseRequst();
			request.setData(data);
			request.setPhoto(mOriginalFile);
			String jsonrResult = new JSONStrAccessor(mContext,
					JSONStrAccessor.TYPE_UPLOAD).execute(HttpConstants.MAIN_LAUNCH_ADDPHOTO_URL, request);
			if (jsonrResult != null) {
				jsonrResult = CommonUtils.appDecrypt(jsonrResult);
				result = new Gson()
				.fromJson(jsonrResult, PictureResult.class);
			}
			return result;
		}

		@Override
		protected void onPostExecute(PictureResult result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			if (result == null || result.getRcode() == null) {
				ToastUtil.show(mContext, R.string.err_net);
			} else {
				// On success the returned photo record is appended and the strip is redrawn, which
				// hides the add button once five photos exist.
				if ("000000".equals(result.getRcode())) {
					ToastUtil.show(mContext, "上传成功");
					photoList.add(result.getData());
					initPhotoView(photoList);
				} else if (result.getRdesc() != null) {
					ToastUtil.show(mContext, result.getRdesc());
				}
			}
		}
	}

	/**
	 * One listener per option, keyed by its row's type string. It keeps a single selected option
	 * per row by greying the previously selected view, darkening the tapped one and storing its
	 * tag in launchforadd.
	 */
	class msgListener implements View.OnClickListener {
		String type = "";

		public msgListener(String type) {
			this.type = type;
		}
		public void onClick(View source) {
			TextView me = (TextView) source;
			if ("sex".equals(type)) {
				if (mSex != null) {
					mSex.setTextColor(Color.parseColor("#c6c6c6"));
				}
				me.setTextColor(Color.parseColor("#2f2f2f"));
				launchforadd.setSex((String) me.getTag());
				// Remembering the tapped view is what lets the next tap in the same row grey it
				// out.
				mSex = me;
			} else if ("pay".equals(type)) {
				if (mPayPerson != null) {
					mPayPerson.setTextColor(Color.parseColor("#c6c6c6"));
				}
				me.setTextColor(Color.parseColor("#2f2f2f"));
				launchforadd.setBill((String) me.getTag());
				mPayPerson = me;
			} else if ("goway".equals(type)) {
				if (mGoWay != null) {
					mGoWay.setTextColor(Color.parseColor("#c6c6c6"));
				}
				me.setTextColor(Color.parseColor("#2f2f2f"));
				mGoWay = me;
				launchforadd.setGoto((String) me.getTag());
			}
		}

	}
}
