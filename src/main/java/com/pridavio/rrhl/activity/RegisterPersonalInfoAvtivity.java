/*
 * Collects a new user's profile during registration (avatar, nickname, gender, birthday, city, and
 * a manager field on the WeChat path), then uploads it and opens MenuActivity on success. An
 * avatar comes from the camera or the album, is copied into Settings.TEMP_PATH under a name
 * prefixed with mUuuid, sent to the system crop activity, and the 120x120 result is saved as
 * mThumbnailFile. When no crop result exists, confirming renders the avatar view itself to a PNG
 * instead. RegisterInfoTask then sends the encrypted JSON fields and the photo file, decrypts the
 * reply and stores the returned user.
 */
package com.pridavio.rrhl.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pridavio.rrhl.AppApplication;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.common.Settings;
import com.pridavio.rrhl.data.City;
import com.pridavio.rrhl.data.UserInfo;
import com.pridavio.rrhl.data.WXUserInfo;
import com.pridavio.rrhl.http.HttpConstants;
import com.pridavio.rrhl.http.JSONStrAccessor;
import com.pridavio.rrhl.http.data.BaseRequst;
import com.pridavio.rrhl.http.data.RegisterInfoParam;
import com.pridavio.rrhl.http.data.RegisterInfoResult;
import com.pridavio.rrhl.util.CommonUtils;
import com.pridavio.rrhl.util.FileUtils;
import com.pridavio.rrhl.util.ToastUtil;
import com.pridavio.rrhl.view.AvatarImageView;
import com.pridavio.rrhl.view.MyDialog;
import com.pridavio.rrhl.view.OnSingleClickListener;
import com.pridavio.rrhl.view.TitleBar;
import com.squareup.picasso.Picasso;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Implements OnWheelChangedListener so both the province and the city wheels report their
 * scrolling to onChanged on this activity.
 */
public class RegisterPersonalInfoAvtivity extends BaseActivity implements OnWheelChangedListener {
	private TitleBar mTitleBar;
	private AvatarImageView mAvatarView;//头像
	private EditText mNicknameEdit;//昵称
	private TextView mGenderText;//性别
	private TextView mCityText;//所在城市
	private TextView mBirthdayText;//出生年月
	private ImageView mConfirmBtn;
	/**
	 * Shown and sent only when login_way is 1.
	 */
	private EditText manager;
	
	/**
	 * Target of catchImageFileByWX, used when the user never produced a cropped avatar.
	 */
	private String avatarImgPath;
	
	/**
	 * Request codes that tell the results apart in onActivityResult, so they must stay distinct.
	 */
	private final int CAMERA = 1001;           // 拍照
	private final int ALBUM = 1002;            // 从相册中选择
	private final int CROP = 1003;
	
	private static final String PHOTO_TEMP_FILE = "Image.jpg";
	private static final String PHOTO_TEMP_THUMBNAIL = "Thumbnail.jpg";
	
	/**
	 * Random prefix for the temp image names; the CROP result reuses it for the thumbnail, so it
	 * must not change between starting a capture and receiving the crop.
	 */
	private String mUuuid;
	private File mOriginalFile;
	/**
	 * The file uploaded as the photo; null until a crop result or catchImageFileByWX writes one.
	 */
	private File mThumbnailFile;
	
	private Bitmap mBitmap;
	
	//the code to set city
	private LinearLayout mCityWheelLayout;
	private WheelView mProvince;
	private WheelView mCity;
	private String[] mProvinceDatas;
	/**
	 * Province name to its city names, filled by initDatas; updateCities may put a one-entry array
	 * holding an empty string for a province without cities.
	 */
	private Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	private TextView mCityCancelBtn;
	private TextView mCityConfimBtn;
	private String mCurrentProviceName;//当前省的名称
	private String mCurrentCityName;//当前市的名称

	private int login_way;   //判断是微信登陆还是手机号登陆
	private WXUserInfo wxUserInfo;
	
	private String fileName = "wx_avatar.png";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regsiter_personalinfo_layout);
		// Defaults to 0 when the extra is absent, so only an explicit 1 triggers the WeChat
		// prefill and the manager field.
		login_way = getIntent().getIntExtra("login_way", 0);
		wxUserInfo = getIntent().getParcelableExtra("info");
		// Set before findViews and initViews because the confirm handler writes here.
		avatarImgPath = Settings.TEMP_PATH+"/"+fileName;
		// findViews reads login_way and wxUserInfo, so the extras above must be read first, and
		// initViews needs the fields findViews assigns.
		findViews();
		initViews();
	}

	private void findViews() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mAvatarView = (AvatarImageView) findViewById(R.id.avatar);
		mNicknameEdit = (EditText) findViewById(R.id.nickname);
		mGenderText = (TextView) findViewById(R.id.gender);
		mCityText = (TextView) findViewById(R.id.city);
		mBirthdayText = (TextView) findViewById(R.id.birthday);
		mConfirmBtn = (ImageView) findViewById(R.id.confirm_btn);
		manager = (EditText) findViewById(R.id.manager);
		//微信登陆时用微信资料预填
		if(login_way == 1){
			manager.setVisibility(View.VISIBLE);
			//adjusting whether is man or woman
			if(wxUserInfo.getSex() == 1){
				mGenderText.setText("男");
				Picasso.with(RegisterPersonalInfoAvtivity.this).load(wxUserInfo.getHeadimgurl()).into(mAvatarView.getmAvaterView());
			}else{
				mGenderText.setText("女");
				Picasso.with(RegisterPersonalInfoAvtivity.this).load(wxUserInfo.getHeadimgurl()).into(mAvatarView.getmAvaterView());
			}
			//adjusting the name
			mNicknameEdit.setText(wxUserInfo.getNickname());
			//adjusting the city
			mCityText.setText(wxUserInfo.getProvince()+","+wxUserInfo.getCity());
		}
	}

	private void initViews() {
		mTitleBar.setTitleText("用户基本信息");
		
		mAvatarView.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				showPhotoDialog();
			}
		});
		
		mGenderText.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				showGenderDialog((TextView) v);
			}
		});
		
		mCityText.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				showCityWheel((TextView) v);
			}
		});
		
		mBirthdayText.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				showDataPicker((TextView) v);
			}
		});
		
		mConfirmBtn.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Runs synchronously before the task starts, so mThumbnailFile is already set when
				// doInBackground reads it.
				catchImageFileByWX();
				new RegisterInfoTask().execute();
			}
		});
	}

	/**
	 * Only when no cropped thumbnail exists, renders whatever the avatar's inner image view
	 * currently shows (for example the WeChat picture loaded by Picasso) to a PNG at avatarImgPath
	 * and makes it the upload file; PNG is lossless, so the quality value 75 has no effect, and on
	 * IOException mThumbnailFile stays null.
	 */
	private void catchImageFileByWX() {
		if (mThumbnailFile == null) {
			ImageView myImg = mAvatarView.getmAvaterView();
			myImg.buildDrawingCache(); 
			Bitmap bmap = myImg.getDrawingCache(); 
			File file=new File(avatarImgPath);    //创建文件，准备保存图片
			try {
				FileOutputStream ostream = new FileOutputStream(file);
				bmap.compress(Bitmap.CompressFormat.PNG, 75, ostream);
				ostream.close();
				mThumbnailFile = file;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	private void showPhotoDialog(){
		final MyDialog dialog = new MyDialog(this, R.style.MyDialog, R.layout.photo_dialog);
		View view = dialog.getContentView();
		TextView camaraBtn = (TextView) view.findViewById(R.id.camara);
		TextView albumBtn = (TextView) view.findViewById(R.id.album);
		TextView cancelBtn = (TextView) view.findViewById(R.id.cancel);
		camaraBtn.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// 设定照相后生成图片的文件名
				mUuuid = UUID.randomUUID().toString();
				File tempFile = new File(Settings.TEMP_PATH, mUuuid + PHOTO_TEMP_FILE);

				// 照相
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// Asks the camera to write the full image to tempFile; the result then often
				// carries no "data" extra, which onActivityResult handles by reading this file.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
				startActivityForResult(intent, CAMERA);
				dialog.dismiss();
			}
		});
		albumBtn.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// 从相册中选择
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
		// Only the dialog's buttons close it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	/**
	 * Copies the label of the tapped button into the text view, so the sex value later sent is
	 * exactly the text the layout shows.
	 */
	private void showGenderDialog(final TextView textview){
		final MyDialog dialog = new MyDialog(this, R.style.MyDialog, R.layout.gender_dialog);
		View view = dialog.getContentView();
		TextView maleBtn = (TextView) view.findViewById(R.id.male);
		TextView famaleBtn = (TextView) view.findViewById(R.id.famale);
		TextView cancelBtn = (TextView) view.findViewById(R.id.cancel);
		maleBtn.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				textview.setText(((TextView)v).getText());
				dialog.dismiss();
			}
		});
		famaleBtn.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				textview.setText(((TextView)v).getText());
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
	
	private void showDataPicker(final TextView textview){
		final MyDialog dialog = new MyDialog(this, R.style.MyDialog, R.layout.datapicker_dialog);
		View view = dialog.getContentView();
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
		//屏蔽子控件获取焦点
		datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		TextView confirmBtn = (TextView) view.findViewById(R.id.confirm);
		TextView cancelBtn = (TextView) view.findViewById(R.id.cancel);
		
		//设置日期限制
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		// For a current year Y the picker spans Y-80 to Y-18 on today's month and day; hour and
		// minute are zeroed while seconds keep the current value.
		int maxYear = cal.get(Calendar.YEAR) - 18;
		int minYear = cal.get(Calendar.YEAR) - 80;
		cal.set(maxYear, month, day, 0, 0);
		datePicker.setMaxDate(cal.getTimeInMillis());
		cal.set(minYear, month, day, 0, 0);
		datePicker.setMinDate(cal.getTimeInMillis());
		
		// Starts on the latest allowed date, the youngest permitted age.
		datePicker.init(maxYear, month, day, null);
		
		confirmBtn.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				StringBuffer date = new StringBuffer();
				// DatePicker months are zero-based, hence +1, and %02d pads, so month index 0 and
				// day 5 end in "-01-05".
				date.append(String.format("%d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
				Calendar now = Calendar.getInstance();
				// Compares years only, ignoring month and day: a difference of 17 shows the toast
				// and keeps the dialog open, while 18 through 80 is accepted.
				int y = now.get(Calendar.YEAR) - datePicker.getYear();
				if (y > 80 || y < 18) {
					ToastUtil.show(RegisterPersonalInfoAvtivity.this, "年龄不能大于80或小于18岁！");
				} else {
					textview.setText(date);
					dialog.dismiss();
				}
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
	 * Uses the inline wheel layout in this activity's own layout rather than a dialog, rebuilding
	 * the data and adapters each time it is opened.
	 */
	private void showCityWheel(final TextView view){
			mCityWheelLayout = (LinearLayout) findViewById(R.id.city_wheel_layout);
			mProvince = (WheelView) findViewById(R.id.id_province);
			mCity = (WheelView) findViewById(R.id.id_city);
			mCityConfimBtn = (TextView) findViewById(R.id.confirm);
			mCityCancelBtn = (TextView) findViewById(R.id.cancel);
			// Must run before the adapter is set because it fills mProvinceDatas.
			initDatas();
			mProvince.setViewAdapter(new ArrayWheelAdapter<String>(RegisterPersonalInfoAvtivity.this, mProvinceDatas));
			// 添加change事件
			mProvince.addChangingListener(RegisterPersonalInfoAvtivity.this);
			// 添加change事件
			mCity.addChangingListener(RegisterPersonalInfoAvtivity.this);
			mProvince.setVisibleItems(5);
			mCity.setVisibleItems(5);
			// Sets both current names from the wheel positions, so confirming without scrolling
			// still gives a valid province and city.
			updateCities();
			mCityConfimBtn.setOnClickListener(new OnSingleClickListener() {
				
				@Override
				public void doOnClick(View v) {
					view.setText(mCurrentProviceName + "," + mCurrentCityName);
					mCityWheelLayout.setVisibility(View.GONE);
				}
			});
			mCityCancelBtn.setOnClickListener(new OnSingleClickListener() {
				
				@Override
				public void doOnClick(View v) {
					mCityWheelLayout.setVisibility(View.GONE);
				}
			});
			mCityWheelLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 根据当前的省，更新市WheelView的信息
	 */
	private void updateCities()
    {
        // For a province with no cities a single empty entry keeps index 0 valid, so the city
        // becomes "" and confirming writes "Province,".
        int pCurrent = mProvince.getCurrentItem();
        mCurrentProviceName = mProvinceDatas[pCurrent];
        String[] cities = mCitisDatasMap.get(mCurrentProviceName);
        if (cities == null || cities.length == 0)
        {
        	cities = new String[] { "" };
        	mCitisDatasMap.put(mCurrentProviceName, cities);
        }
        
        mCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
        // Resetting to the first city on every province change keeps a position taken from the
        // previous province from overrunning the new array.
        mCity.setCurrentItem(0);
        
        int cCurrent = mCity.getCurrentItem();
        mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[cCurrent];
    }
	
	private void initDatas()
    {
        // Built from AppApplication.mPublicData; the map is keyed by name, so two provinces
        // sharing a name end up with the later one's cities.
        List<City> provinces = AppApplication.mPublicData.getD_CITY();
        
        mProvinceDatas = new String[provinces.size()];   
        for (int i=0; i<provinces.size(); i++)
        {// 遍历所有省的数据
            City province = provinces.get(i);
            mProvinceDatas[i] = province.getName();
            List<City> cities = province.getCities();
            
            String[] mCitiesDatas = new String[cities.size()];
            for (int j=0; j<cities.size(); j++)
            {// 遍历省下面的所有市的数据
                mCitiesDatas[j] = cities.get(j).getName();
            }
            // 初始化当前省的所有市数据
            mCitisDatasMap.put(province.getName(), mCitiesDatas);
        }
    }
	
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mProvince)
	        {
	            updateCities();
	        } else if (wheel == mCity)
	        {
	        	// The city index is read against the array of the currently selected province,
	        	// which updateCities keeps current.
	        	int cCurrent = mCity.getCurrentItem();
	            mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[cCurrent];
	        }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// If the camera returned a bitmap in "data", it is saved under the mUuuid name and cropped
		// from memory; otherwise the full image written through EXTRA_OUTPUT is cropped only if
		// the file exists.
		if (CAMERA == requestCode && Activity.RESULT_OK == resultCode) {
			if (data != null && data.hasExtra("data")) {
				Bitmap photo = (Bitmap) data.getParcelableExtra("data");
				mOriginalFile = new File(Settings.TEMP_PATH, mUuuid + PHOTO_TEMP_FILE);
				saveBitmapToFile(photo, mOriginalFile);
				cropPhoto(photo);
			} else {
				mOriginalFile = new File(Settings.TEMP_PATH, mUuuid + PHOTO_TEMP_FILE);
				if (mOriginalFile.exists()) {
					cropPhoto(mOriginalFile);
				}
			}
		}

		// Resolves the picked image to a path (directly for file URIs, from the first row's
		// MediaStore DATA column for content URIs), then copies it into the temp folder under a
		// fresh mUuuid so the cropper works on a copy; if the copy fails nothing further happens.
		if (ALBUM == requestCode && Activity.RESULT_OK == resultCode) {
			Uri uri = data.getData();
			mUuuid = UUID.randomUUID().toString();
			String path = null;
			if ("file".equals(uri.getScheme())) {
				path = uri.getPath();
			} else if ("content".equals(uri.getScheme())) {
				Cursor cursor = getContentResolver().query(uri, null, null, null,
						null);
				if (cursor.moveToFirst()) {
					path = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
				}
				cursor.close();
			}
			if (path != null && path.length() > 0) {
				mOriginalFile = new File(Settings.TEMP_PATH, mUuuid + PHOTO_TEMP_FILE);
				if (FileUtils.copyFile(new File(path), mOriginalFile)) {
					cropPhoto(mOriginalFile);
				}
			}
		}

		// The cropped bitmap becomes the thumbnail file, which also makes catchImageFileByWX skip
		// on confirm.
		if (CROP == requestCode && Activity.RESULT_OK == resultCode) {
			Bundle extras = data.getExtras();
			if (extras != null && extras.getParcelable("data") != null) {
				mBitmap = data.getParcelableExtra("data");
				mThumbnailFile = new File(Settings.TEMP_PATH, mUuuid + PHOTO_TEMP_THUMBNAIL);
				saveBitmapToFile(mBitmap, mThumbnailFile);
			}
		}
	}
	
	/**
	 * Hands the bitmap itself to the cropper; both variants ask for a 1:1 box, 120x120 output and
	 * return-data true, so the result arrives as the "data" extra read in the CROP branch.
	 */
	private void cropPhoto(Bitmap data) {
		// 裁剪图片的意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");
		intent.putExtra("data", data);

		intent.putExtra("crop", "true");	
		// 裁剪框的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 裁剪后输出图片的尺寸大小
		intent.putExtra("outputX", 120);
		intent.putExtra("outputY", 120);

		intent.putExtra("return-data", true);
		
		startActivityForResult(intent, CROP);
	}
	
	/**
	 * Same crop request as above, but pointing the cropper at the file's URI instead of passing
	 * pixels.
	 */
	private void cropPhoto(File file) {
		// 裁剪图片的意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(file), "image/*");
		intent.putExtra("crop", "true");

		// 裁剪框的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 裁剪后输出图片的尺寸大小
		intent.putExtra("outputX", 120);
		intent.putExtra("outputY", 120);

		intent.putExtra("return-data", true);

		startActivityForResult(intent, CROP);
	}
	
	/**
	 * Writes a JPEG at quality 80 into a separate temp file named from the target's path plus
	 * PICTURE_TEMP_EXTENSION, then renames it onto the target; the result is the rename outcome,
	 * or false on IOException.
	 */
	private boolean saveBitmapToFile(Bitmap bitmap, File file) {
		BufferedOutputStream stream = null;
		try {
			File tempPicFile = new File(Settings.TEMP_PATH, FileUtils.getFileNameByPath(file.getPath()) + Settings.PICTURE_TEMP_EXTENSION);
			tempPicFile.delete();
			// Deleting the target first clears the way for the rename and leaves no stale image
			// when the write fails.
			file.delete();
			// Creates TEMP_PATH when missing, which createNewFile and the stream need.
			tempPicFile.getParentFile().mkdirs();
			tempPicFile.createNewFile();
			stream = new BufferedOutputStream(new FileOutputStream(tempPicFile));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
			stream.flush();
			stream.close();
			// Cleared after closing so the finally block does not close the stream again.
			stream = null;
			return tempPicFile.renameTo(file);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private class RegisterInfoTask extends AsyncTask<Void, Void, RegisterInfoResult> {
		
		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown on the UI thread before the request and dismissed in onPostExecute whatever
			// the outcome.
			mProgressDialog = new ProgressDialog(RegisterPersonalInfoAvtivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage("处理中...");
			mProgressDialog.show();
		}

		@Override
		protected RegisterInfoResult doInBackground(Void... params) {
			JSONStrAccessor request = new JSONStrAccessor(RegisterPersonalInfoAvtivity.this, JSONStrAccessor.TYPE_UPLOAD);
			RegisterInfoParam param = new RegisterInfoParam();
			// Sex, birthday and city are sent exactly as their text views show them.
			param.setNick_name(mNicknameEdit.getText().toString());
			param.setPhoto(mThumbnailFile);
			param.setSex(mGenderText.getText().toString());
			param.setBirthday(mBirthdayText.getText().toString());
			param.setCity_curr(mCityText.getText().toString());
			//给接口传递参数（token）
			param.setToken(AppApplication.mUserInfo.getToken());
			//login_way是否等于1，等于设置参数manager这个值
			if(login_way == 1){
				// Left unset for any other login_way.
				param.setManager(manager.getText().toString().trim());
			}
			
			// The fields are serialized to JSON and encrypted with CommonUtils.appEncrypt, while
			// the photo file travels alongside it in BaseRequst.
			String dataStr = CommonUtils.appEncrypt((new Gson()).toJson(param));
			BaseRequst data = new BaseRequst();
			data.setData(dataStr);
			data.setPhoto(mThumbnailFile);
			
			String result = request.execute( HttpConstants.USER_BASE_INFO_URL, data);
			// A null reply is returned as null, which onPostExecute reports as a network error; a
			// non-null reply is decrypted before parsing.
			if (null != result) {
				return (new Gson()).fromJson(CommonUtils.appDecrypt(result), RegisterInfoResult.class);
			} else {
				return null;
			}
		}
		
		@Override
		protected void onPostExecute(RegisterInfoResult result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			// Rcode "000000" means success: the current token is copied onto the returned user
			// before encryptUserInfo stores it, then MenuActivity opens and this screen finishes
			// so Back does not return here.
			if (null != result && null != result.getRcode()) {
				if ("000000".equals(result.getRcode())) {
					UserInfo user = result.getData();
					user.setToken(AppApplication.mUserInfo.getToken());
					AppApplication.encryptUserInfo(user);
					
					Intent intent = new Intent(RegisterPersonalInfoAvtivity.this, MenuActivity.class);
					startActivity(intent);
					finish();
				} else {
					// Other codes show the server's rdesc if present and otherwise do nothing,
					// leaving the form open for another try.
					if (null != result.getRdesc()) {
						ToastUtil.show(RegisterPersonalInfoAvtivity.this, result.getRdesc());
					} 
				}
			} else {
				// Reached when the request returned nothing or the reply had no rcode.
				ToastUtil.show(RegisterPersonalInfoAvtivity.this, R.string.err_net);
			}
		}
		
	}
	
}
