/*
 * Shows the signed-in user's profile from AppApplication.mUserInfo and lets the user change the
 * avatar or add gallery photos. Tapping the avatar row or the add button sets mUploadType and
 * opens a camera/album dialog, and onActivityResult then routes the returned image by mUploadType
 * and request code. Gallery images are copied into Settings.TEMP_PATH under a fresh UUID name and
 * sent by UploadPhotoTask. Avatars first go through the system crop activity, and the cropped
 * bitmap is saved as a thumbnail and sent by SetAvatarTask. Both tasks reset mUploadType to 0 and
 * write the server's answer back to the global profile before redrawing, while job and phone edits
 * happen in other activities and are picked up on return.
 */
package com.pridavio.rrhl.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pridavio.rrhl.AppApplication;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.common.Settings;
import com.pridavio.rrhl.data.UserInfo;
import com.pridavio.rrhl.http.HttpConstants;
import com.pridavio.rrhl.http.JSONStrAccessor;
import com.pridavio.rrhl.http.data.BaseRequst;
import com.pridavio.rrhl.http.data.PhotoResult;
import com.pridavio.rrhl.http.data.SetAvatarParam;
import com.pridavio.rrhl.http.data.SetAvatarResult;
import com.pridavio.rrhl.http.data.UploadPhotoParam;
import com.pridavio.rrhl.util.CommonUtils;
import com.pridavio.rrhl.util.DensityUtils;
import com.pridavio.rrhl.util.FileUtils;
import com.pridavio.rrhl.util.ImageLoader;
import com.pridavio.rrhl.util.ToastUtil;
import com.pridavio.rrhl.view.AvatarImageView;
import com.pridavio.rrhl.view.MyDialog;
import com.pridavio.rrhl.view.OnSingleClickListener;
import com.pridavio.rrhl.view.TitleBar;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

public class ModifyPersonalInfoActivity extends BaseActivity {
	
	/**
	 * Request code for JobAtivity. Its result is only used when
	 * JobChildActivity.JOB_SELECT_RESPONSE_CODE comes back.
	 */
	public static final int JOB_SELECT_REQUEST_CODE = 1000;
	/**
	 * Request code for UpdatePhoneNumberActivity. Its result is only used when
	 * UpdatePhoneNumberActivity.UPDATE_PHONE_NUMBER_RESPONSE_CODE comes back.
	 */
	public static final int UPDATE_PHONE_NUMBER_REQUEST_CODE = 2000;
	private TitleBar mTitleBar;
	private AvatarImageView mAvatarView;
	private RelativeLayout mAvatarLyout;
	private TextView mNickName,mPhone,mRealName,mGender,mBirthday,mBirthTime,mCity;
	private TextView mIndustry,mCompany,mJob,mEmail,mHeight,mDergree,mMarriage;
	private TextView mChildren,mIncome,mHouse,mCar;
	
	/**
	 * Values for mUploadType, which tells onActivityResult whether a returned image is meant for
	 * the avatar or for the photo gallery. 0 means no pick is in progress.
	 */
	private static final int UPLOAD_AVATAR = 10001,UPLOAD_PHOTO = 10002;
	/**
	 * Suffixes appended to mUuuid. For a stem "abc" the full image is abc + "Image.jpg" and the
	 * cropped avatar is abc + "Thumbnail.jpg", both under Settings.TEMP_PATH.
	 */
	private static final String PHOTO_TEMP_FILE = "Image.jpg",PHOTO_TEMP_THUMBNAIL="Thumbnail.jpg";
	private int mUploadType = 0;
	
	private LinearLayout mPhotoLayout,mLabelLayout1,mLabelLayout2;
	
	/**
	 * Label backgrounds are picked by label index modulo 3, so labels 0, 3 and 6 all get label1.
	 */
	private final int[] mLabelBgResIds = new int[]{R.drawable.label1,R.drawable.label2,R.drawable.label3};
	
	private Bitmap mBitmap;
	private ImageLoader mImageLoader;
	/**
	 * Random name stem for the current pick. It is set when the camera is launched or when an
	 * album result arrives, and it must keep that value until the camera or crop result returns,
	 * because the file paths are rebuilt from it.
	 */
	private String mUuuid;
	/**
	 * Read on the AsyncTask background threads. UploadPhotoTask sends mOriginalFile and
	 * SetAvatarTask sends mThumbnailFile.
	 */
	private File mOriginalFile,mThumbnailFile;
	
	/**
	 * Private request codes. onActivityResult keeps them separate from the two public codes so
	 * that its general profile refresh can leave them out.
	 */
	private final int CAMERA = 1001,ALBUM = 1002,CROP = 1003;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_personalinfo_layout);
		// Created before initViews, because initPhotoView uses it to load thumbnails.
		mImageLoader = new ImageLoader(this);
		findViews();
		// Must run after findViews, since it writes into the views that findViews looks up.
		initViews();
	}
	
	private void findViews() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mLabelLayout1 = (LinearLayout) findViewById(R.id.label_layout1);
		mLabelLayout2 = (LinearLayout) findViewById(R.id.label_layout2);
		mPhotoLayout = (LinearLayout) findViewById(R.id.photo_layout);
		
		mAvatarLyout = (RelativeLayout) findViewById(R.id.avatar_layout);
		mAvatarView = (AvatarImageView) findViewById(R.id.avatar);
		mNickName = (TextView) findViewById(R.id.nickname);
		mPhone = (TextView) findViewById(R.id.phone);
		mRealName = (TextView) findViewById(R.id.realname);
		mGender = (TextView) findViewById(R.id.gender);
		mBirthday = (TextView) findViewById(R.id.birthday);
		mBirthTime = (TextView) findViewById(R.id.birthtime);
		mCity = (TextView) findViewById(R.id.city);
		mIndustry = (TextView) findViewById(R.id.industry);
		mCompany = (TextView) findViewById(R.id.company);
		mJob = (TextView) findViewById(R.id.job);
		mEmail = (TextView) findViewById(R.id.email);
		mHeight = (TextView) findViewById(R.id.height);
		mDergree = (TextView) findViewById(R.id.degree);
		mMarriage = (TextView) findViewById(R.id.marriage);
		mChildren = (TextView) findViewById(R.id.children);
		mIncome = (TextView) findViewById(R.id.income);
		mHouse = (TextView) findViewById(R.id.house);
		mCar = (TextView) findViewById(R.id.car);
	}
	private void initViews() {
		mTitleBar.setTitleText("我的资料");
		mTitleBar.setLeftBack(this);
		initDatas(AppApplication.mUserInfo);
	}
	/**
	 * Fills the text fields and labels first, then rebuilds the photo strip from the same profile
	 * object.
	 */
	private void initDatas(UserInfo userInfo) {
		initInfo(userInfo);
		initPhotoView(userInfo.getPhotos());
	}
	/**
	 * Called on creation and again after any successful return from an edit screen. Each field
	 * shows "无" only when its value is null, so an empty string is shown as is. The avatar click
	 * listener is also installed here, and only when a profile exists.
	 */
	private void initInfo(UserInfo userInfo) {
		if (userInfo != null) {
			mAvatarView.setAvatarImage(userInfo.getSex(), 6, userInfo.getAvatar());
			// Tapping the avatar row marks the next pick as an avatar before the dialog opens, and
			// onActivityResult relies on that mark.
			mAvatarLyout.setOnClickListener(new OnSingleClickListener() {
				@Override
				public void doOnClick(View v) {
					mUploadType = UPLOAD_AVATAR;
					showPhotoDialog();
				}
			});
			
			mNickName.setText(userInfo.getNick_name()!=null?userInfo.getNick_name():"无");
			mPhone.setText(userInfo.getMobile()!=null?userInfo.getMobile():"无");
			mRealName.setText(userInfo.getReal_name()!=null?userInfo.getReal_name():"无");
			mGender.setText(userInfo.getSex()!=null?userInfo.getSex():"无");
			mBirthday.setText(userInfo.getBirthday()!=null?userInfo.getBirthday():"无");
			mBirthTime.setText(userInfo.getBirthtime()!=null?userInfo.getBirthtime():"无");
			mCity.setText(userInfo.getCity_curr()!=null?userInfo.getCity_curr():"无");
			mIndustry.setText(userInfo.getInd_code()!=null?userInfo.getInd_code():"无");
			mCompany.setText(userInfo.getCompany()!=null?userInfo.getCompany():"无");
			mJob.setText(userInfo.getJob_code()!=null?userInfo.getJob_code():"无");
			mEmail.setText(userInfo.getEmail()!=null?userInfo.getEmail():"无");
			mHeight.setText(userInfo.getHeight()!=null?userInfo.getHeight():"无");
			mDergree.setText(userInfo.getEducation()!=null?userInfo.getEducation():"无");
			mMarriage.setText(userInfo.getMarriage()!=null?userInfo.getMarriage():"无");
			mChildren.setText(userInfo.getChildren()!=null?userInfo.getChildren():"无");
			mIncome.setText(userInfo.getYear_income()!=null?userInfo.getYear_income():"无");
			mHouse.setText(userInfo.getHouse()!=null?userInfo.getHouse():"无");
			mCar.setText(userInfo.getCar()!=null?userInfo.getCar():"无");
			
			initLabelView(userInfo.getLabel());
		}
	}
	/**
	 * Both rows are cleared first, so calling this again does not duplicate labels. For
	 * "a,b,c,d,e,f,g" the first row gets a to e with backgrounds label1, label2, label3, label1,
	 * label2, and the second row gets f and g. String.split drops trailing empties, so "a,b,"
	 * yields two labels, while "" yields one empty label.
	 */
	private void initLabelView(String labels) {
		mLabelLayout1.removeAllViews();
		mLabelLayout2.removeAllViews();
		if (labels != null) {
			String[] labelsArr = labels.split(",");
			if (labelsArr != null&&labelsArr.length>0) {
				for (int i = 0; i < labelsArr.length; i++) {
					// Inflated without a parent, so the row's addView supplies the layout params.
					View view = getLayoutInflater().inflate(R.layout.lable_item, null, false);
					TextView labelView = (TextView) view.findViewById(R.id.label_view);
					labelView.setText(labelsArr[i]);
					labelView.setBackgroundResource(mLabelBgResIds[i%3]);
					// first five labels go to the first row, the rest to the second
					if (i<5) {
						mLabelLayout1.addView(view);
					}else{
						mLabelLayout2.addView(view);
					}
				}
			}
		}
	}
	
	/**
	 * Rebuilds the photo row: one square per photo, loaded asynchronously, then an optional add
	 * button. Every view shares the single LayoutParams instance built here.
	 */
	private void initPhotoView(List<UserInfo.Photo> photos) {
		mPhotoLayout.removeAllViews();
		// Despite its name, this is the side length of each square, 43dp converted to pixels. The
		// margins are 10dp on each side.
		int padding = DensityUtils.dp2px(this, 43);
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(padding, padding);
		ll.topMargin = DensityUtils.dp2px(this, 10);
		ll.bottomMargin = DensityUtils.dp2px(this, 10);
		ll.leftMargin = DensityUtils.dp2px(this, 10);
		ll.rightMargin = DensityUtils.dp2px(this, 10);
		if (photos != null&&photos.size()>0) {
			for (UserInfo.Photo photo : photos) {
				ImageView view = new ImageView(this);
				view.setLayoutParams(ll);
				view.setScaleType(ImageView.ScaleType.FIT_XY);
				// This grey background stays as a placeholder until a thumbnail arrives.
				view.setBackgroundColor(getResources().getColor(R.color.ad_divider));
				mPhotoLayout.addView(view);
				mImageLoader.loadImage(photo.getThumb(), view, new ImageLoader.OnLoadListener() {
					@Override
					public void onLoad(Bitmap bitmap,View view) {
						// A failed load returns null and leaves the placeholder in place.
						if (bitmap != null) {
							((ImageView)view).setImageBitmap(bitmap);
						}
					}
				});
			}
		}
		// add button is shown while fewer than five photos exist
		if (photos == null || photos.size()<5) {
			// With a null list or 0 to 4 photos the add button is appended after them, so 3 photos
			// give 4 views. At 5 or more no button is added.
			ImageView view = new ImageView(this);
			view.setLayoutParams(ll);
			view.setBackgroundResource(R.drawable.modify_add_btn);
			view.setOnClickListener(new OnSingleClickListener() {
				@Override
				public void doOnClick(View v) {
					mUploadType = UPLOAD_PHOTO;
					showPhotoDialog();
				}
			});
			mPhotoLayout.addView(view);
		}
	}
	
	/**
	 * Each choice starts its activity and then dismisses the dialog. Touching outside does not
	 * close it.
	 */
	private void showPhotoDialog(){
		final MyDialog dialog = new MyDialog(this,R.style.MyDialog,R.layout.photo_dialog);
		View view = dialog.getContentView();
		TextView camaraBtn = (TextView) view.findViewById(R.id.camara);
		TextView albumBtn = (TextView) view.findViewById(R.id.album);
		TextView cancelBtn = (TextView) view.findViewById(R.id.cancel);
		
		camaraBtn.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// A new stem is made for every shot. The camera writes the full image to this file
				// through EXTRA_OUTPUT, and onActivityResult rebuilds the same path from mUuuid.
				mUuuid = UUID.randomUUID().toString();
				File file = new File(Settings.TEMP_PATH,mUuuid+PHOTO_TEMP_FILE);
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				startActivityForResult(intent, CAMERA);
				dialog.dismiss();
			}
		});
		albumBtn.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// No stem is made here. The album branch of onActivityResult creates one when the
				// result arrives.
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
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
	 * mUploadType selects photo or avatar handling. The photo path uploads the original image
	 * directly, while the avatar path sends it to crop first, and only the CROP result starts the
	 * upload. After that, any successful result for a non-image request code refreshes the profile
	 * fields, and the job and phone codes then update their single field.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mUploadType == UPLOAD_PHOTO) {
			if (CAMERA == requestCode&&RESULT_OK == resultCode) {
				if (data != null&&data.hasExtra("data")) {
					mOriginalFile = new File(Settings.TEMP_PATH,mUuuid+PHOTO_TEMP_FILE);
				}else{
					mOriginalFile = new File(Settings.TEMP_PATH,mUuuid+PHOTO_TEMP_FILE);
				}
				// The upload starts only if the camera actually wrote the file.
				if (mOriginalFile.exists()) {
					new UploadPhotoTask().execute();
				}
			}
			
			// A file: URI is used as a path directly, and a content: URI is resolved through the
			// Media.DATA column of its first row. Any other scheme leaves path null, so nothing
			// happens.
			if (ALBUM == requestCode&&RESULT_OK == resultCode) {
				Uri uri = data.getData();
				mUuuid = UUID.randomUUID().toString();
				String path = null;
				if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
					path = uri.getPath();
				}else if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
					Cursor cursor = getContentResolver().query(uri, null, null, null, null);
					if (cursor.moveToFirst()) {
						path = cursor.getString(cursor.getColumnIndex(Media.DATA));
					}
					cursor.close();
				}
				// Sources inside the app's own data directory are refused. Otherwise the file is
				// copied to the temp path under the new stem, and the upload reads that copy.
				if (path != null&&path.length()>0&&!isAppPrivateFile(new File(path))) {
					mOriginalFile = new File(Settings.TEMP_PATH,mUuuid+PHOTO_TEMP_FILE);
					if (FileUtils.copyFile(new File(path), mOriginalFile)) {
						new UploadPhotoTask().execute();
					}
				}
			}
		}else if (mUploadType == UPLOAD_AVATAR) {
			if (CAMERA == requestCode&&RESULT_OK == resultCode) {
				Bitmap bitmap = null;
				// When the camera returns a bitmap in the "data" extra, it is saved to the
				// original file and cropped from memory. Otherwise the full image written at the
				// EXTRA_OUTPUT path is cropped from the file.
				if (data != null&&data.hasExtra("data")) {
					bitmap = data.getParcelableExtra("data");
					mOriginalFile = new File(Settings.TEMP_PATH,mUuuid+PHOTO_TEMP_FILE);
					saveBitmapToFile(bitmap, mOriginalFile);
					cropPhoto(bitmap);
				}else{
					mOriginalFile = new File(Settings.TEMP_PATH,mUuuid+PHOTO_TEMP_FILE);
					if (mOriginalFile.exists()) {
						cropPhoto(mOriginalFile); 
					}
				}
			}
			
			if (ALBUM == requestCode&&RESULT_OK == resultCode) {
				Uri uri = data.getData();
				mUuuid = UUID.randomUUID().toString();
				String path = null;
				if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
					path = uri.getPath();
				}else if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
					Cursor cursor = getContentResolver().query(uri, null, null, null, null);
					if (cursor.moveToFirst()) {
						path = cursor.getString(cursor.getColumnIndex(Media.DATA));
					}
					cursor.close();
				}
				// Same path checks as the photo branch, but a successful copy leads to cropping
				// instead of an upload.
				if (path != null&&path.length()>0&&!isAppPrivateFile(new File(path))) {
					mOriginalFile = new File(Settings.TEMP_PATH,mUuuid+PHOTO_TEMP_FILE);
					if (FileUtils.copyFile(new File(path), mOriginalFile)) {
						cropPhoto(mOriginalFile);
					}
				}
			}
			
			// The crop returns its bitmap in "data" because return-data was requested. It is saved
			// as the thumbnail under the same stem and shown at once, before the server confirms
			// the upload.
			if (CROP == requestCode&&RESULT_OK == resultCode) {
				Bundle bundle = data.getExtras();
				if (bundle != null && bundle.getParcelable("data") != null) {
					mBitmap = data.getParcelableExtra("data");
					mThumbnailFile = new File(Settings.TEMP_PATH,mUuuid+PHOTO_TEMP_THUMBNAIL);
					saveBitmapToFile(mBitmap, mThumbnailFile);
					mAvatarView.setAvatarBitmap(mBitmap);
					new SetAvatarTask().execute();
				}
			}
		}
		// 改过的资料要刷新，取消选图后留下的 mUploadType 不能挡住它
		if (RESULT_OK == resultCode && requestCode != CAMERA && requestCode != ALBUM && requestCode != CROP) {
			initInfo(AppApplication.mUserInfo);
		}
		
		// On success the job is read from the global profile, not from the result Intent.
		if (requestCode == JOB_SELECT_REQUEST_CODE && resultCode == JobChildActivity.JOB_SELECT_RESPONSE_CODE) {
			if (data.getBooleanExtra("success", false)) {
				mJob.setText(AppApplication.mUserInfo.getJob_code());
			}
		}
		
		// The new number is shown only when the returned "phone" extra is not empty.
		if (requestCode == UPDATE_PHONE_NUMBER_REQUEST_CODE && resultCode == UpdatePhoneNumberActivity.UPDATE_PHONE_NUMBER_RESPONSE_CODE) {
			if (!data.getStringExtra("phone").equals("")) {
				mPhone.setText(data.getStringExtra("phone"));
			}
		}
	}
	
	/**
	 * Canonical paths resolve ".." and symlinks before the prefix test. Adding the separator keeps
	 * a sibling such as "/x/app2" from matching a data directory "/x/app". Any IOException counts
	 * as private, so the pick is refused.
	 */
	private boolean isAppPrivateFile(File file) {
		try {
			String canonical = file.getCanonicalPath();
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			return true;
		}
	}
	
	/**
	 * Passes the image itself in an extra. Both crop variants ask for a 1:1 crop scaled to 120x120
	 * and returned as a "data" bitmap.
	 */
	private void cropPhoto(Bitmap bitmap){
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");
		intent.putExtra("data", bitmap);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 120);
		intent.putExtra("outputY", 120);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CROP);
	}
	
	/**
	 * Passes the image as a file URI instead of a bitmap extra, with the same crop settings.
	 */
	private void cropPhoto(File uri){
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(uri), "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 120);
		intent.putExtra("outputY", 120);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CROP);
	}
	
	/**
	 * Writes a JPEG at quality 80 to a temp sibling named after picFile plus
	 * Settings.PICTURE_TEMP_EXTENSION, then renames it onto picFile, so picFile never holds a
	 * half-written image. Any old copies of both files are deleted first. Returns the rename
	 * result, or false after an IOException.
	 */
	private boolean saveBitmapToFile(Bitmap bitmap, File picFile){
        BufferedOutputStream bos = null;
        try {
            File tempPicFile = new File(Settings.TEMP_PATH, (FileUtils.getFileNameByPath(picFile.getPath()) + Settings.PICTURE_TEMP_EXTENSION));
            tempPicFile.delete();
            picFile.delete();

            tempPicFile.getParentFile().mkdirs();
            tempPicFile.createNewFile();

            bos = new BufferedOutputStream(new FileOutputStream(tempPicFile));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
            bos.close();
            // Cleared after a successful close, so the finally block does not close the stream a
            // second time.
            bos = null;

            return tempPicFile.renameTo(picFile); // 作处理重命名或文件移动
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
	
	/**
	 * Sends a token-and-photo parameter, serialised with Gson and encrypted with
	 * CommonUtils.appEncrypt, with the thumbnail attached, to USER_SET_AVATAR_URL. The response is
	 * decrypted and parsed. A null response becomes a null result and shows the network error.
	 */
	private class SetAvatarTask extends AsyncTask<Void, Void, SetAvatarResult>{
		
		private ProgressDialog mProgressDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(ModifyPersonalInfoActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage("处理中...");
			mProgressDialog.show();
		}
		
		@Override
		protected SetAvatarResult doInBackground(Void... params) {
			JSONStrAccessor accessor = new JSONStrAccessor(ModifyPersonalInfoActivity.this, JSONStrAccessor.TYPE_UPLOAD);
			SetAvatarParam param = new SetAvatarParam();
			param.setToken(AppApplication.mUserInfo.getToken());
			param.setPhoto(mThumbnailFile);
			String json = new Gson().toJson(param);
			String encrypt = CommonUtils.appEncrypt(json);
			BaseRequst reqParam = new BaseRequst();
			reqParam.setData(encrypt);
			reqParam.setPhoto(mThumbnailFile);
			String response = accessor.execute(HttpConstants.USER_SET_AVATAR_URL, reqParam);
			if (response != null) {
				return new Gson().fromJson(CommonUtils.appDecrypt(response), SetAvatarResult.class);
			}else {
				return null;
			}
		}
		@Override
		protected void onPostExecute(SetAvatarResult result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			// Reset so that later results for other request codes are not treated as part of an
			// upload.
			mUploadType = 0;
			if (result != null&&result.getRcode()!= null) {
				// "000000" is the success code. The returned profile keeps the local token and has
				// its first-start flag cleared, then it is passed to
				// AppApplication.encryptUserInfo, and the avatar is redrawn from the returned URL.
				// Any other code shows rdesc when present.
				if ("000000".equals(result.getRcode())) {
					ToastUtil.show(ModifyPersonalInfoActivity.this, "修改成功");
					UserInfo info = result.getData();
					info.setToken(AppApplication.mUserInfo.getToken());
					info.setFirstStart(false);
					AppApplication.encryptUserInfo(info);
					mAvatarView.setAvatarImage(info.getSex(), 6, info.getAvatar());
				}else if (result.getRdesc()!= null) {
					ToastUtil.show(ModifyPersonalInfoActivity.this, result.getRdesc());
				}
			}else {
				ToastUtil.show(ModifyPersonalInfoActivity.this, R.string.err_net);
			}
		}
	}
	
	/**
	 * Same request shape as SetAvatarTask, but it sends mOriginalFile to USER_ADD_PHOTO_URL, and
	 * the result data is the user's full photo list.
	 */
	private class UploadPhotoTask extends AsyncTask<Void, Void, PhotoResult>{
		
		private ProgressDialog mProgressDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(ModifyPersonalInfoActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage("处理中...");
			mProgressDialog.show();
		}
		
		@Override
		protected PhotoResult doInBackground(Void... params) {
			JSONStrAccessor accessor = new JSONStrAccessor(ModifyPersonalInfoActivity.this, JSONStrAccessor.TYPE_UPLOAD);
			UploadPhotoParam param = new UploadPhotoParam();
			param.setToken(AppApplication.mUserInfo.getToken());
			param.setPhoto(mOriginalFile);
			String json = new Gson().toJson(param);
			String encrypt = CommonUtils.appEncrypt(json);
			BaseRequst reqParam = new BaseRequst();
			reqParam.setData(encrypt);
			reqParam.setPhoto(mOriginalFile);
			String response = accessor.execute(HttpConstants.USER_ADD_PHOTO_URL, reqParam);
			if (response != null) {
				return new Gson().fromJson(CommonUtils.appDecrypt(response), PhotoResult.class);
			}else {
				return null;
			}
		}
		@Override
		protected void onPostExecute(PhotoResult result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			mUploadType = 0;
			if (result != null&&result.getRcode()!= null) {
				if ("000000".equals(result.getRcode())) {
					ToastUtil.show(ModifyPersonalInfoActivity.this, "上传成功");
					// The returned list replaces the cached photos and redraws the strip, so the
					// add button goes away once five photos exist.
					AppApplication.mUserInfo.setPhotos(result.getData());
					AppApplication.encryptUserInfo(AppApplication.mUserInfo);
					initPhotoView(result.getData());
				}else if (result.getRdesc()!= null) {
					ToastUtil.show(ModifyPersonalInfoActivity.this, result.getRdesc());
				}
			}else {
				ToastUtil.show(ModifyPersonalInfoActivity.this, R.string.err_net);
			}
		}
	}
	
	/**
	 * Opens JobAtivity with tab_name "user". The answer is handled under JOB_SELECT_REQUEST_CODE
	 * in onActivityResult.
	 */
	public void toJobActivity(View view) {
		Intent intent = new Intent(this, JobAtivity.class);
		intent.putExtra("tab_name", "user");
		startActivityForResult(intent, JOB_SELECT_REQUEST_CODE);
	}
	
	/**
	 * The answer is handled under UPDATE_PHONE_NUMBER_REQUEST_CODE, which reads the "phone" extra.
	 */
	public void updatePhoneNumber(View view) {
		Intent intent = new Intent(this, UpdatePhoneNumberActivity.class);
		startActivityForResult(intent, UPDATE_PHONE_NUMBER_REQUEST_CODE);
	}
}
