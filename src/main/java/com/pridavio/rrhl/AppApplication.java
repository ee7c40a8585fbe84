/*
 * Holds process-wide state and startup for the app. On creation it asks the Tencent location
 * service for a position fix and installs a crash handler; then start() records screen metrics,
 * lays out working directories and loads the saved user. Static fields hold what activities share:
 * a list of open activities, the current user, the last known coordinates and the preferences
 * store. encryptUserInfo and decryptUserInfo keep the user in preferences as encrypted JSON, and
 * both need start() to have set mPrefSettings first. finish() unwinds the activity list, deletes
 * temp files and ends the process, and the crash dialog also exits through it.
 */
package com.pridavio.rrhl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pridavio.rrhl.activity.MenuActivity;
import com.pridavio.rrhl.common.Constants;
import com.pridavio.rrhl.common.Settings;
import com.pridavio.rrhl.data.AdInfo;
import com.pridavio.rrhl.data.UserInfo;
import com.pridavio.rrhl.http.data.DIndustryResult;
import com.pridavio.rrhl.http.data.PublicDataResult;
import com.pridavio.rrhl.http.data.WechatPayResult;
import com.pridavio.rrhl.util.CommonUtils;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.io.File;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AppApplication extends Application implements TencentLocationListener {
	/**
	 * Activity全局变量
	 */
	public static List<Activity> mActivityList = new ArrayList<Activity>();
	/**
	 * Holds the decrypted stored user, or an empty UserInfo when none was saved, and is replaced
	 * whenever encryptUserInfo saves a new user.
	 */
	public static UserInfo mUserInfo = null;
	public static DIndustryResult mIndustry = null;
	public static PublicDataResult.PublicData mPublicData = null;
	public static AdInfo mAdInfo = null;
	public static int mReqType = 0;
	public static WechatPayResult.ReqInfo mReqInfo = null;
	public static MenuActivity mActivity = null;
	
	/**
	 * SharedPreferences变量
	 */
	public static SharedPreferences mPrefSettings;
	
	/**
     * 位置信息
     */
	public static Double latitude;
	/**
	 * Both stay null until the first successful location fix, and getStrDistance reports the
	 * distance as unknown while either is null.
	 */
	public static Double longitude;
	
	/**
     * 位置定位
     */
	private TencentLocationManager locationManager;
	
	/** log tag */
	private final static String TAG = AppApplication.class.getName();
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		TencentLocationRequest request = TencentLocationRequest.create();
		// 设置时间间隔
		request.setInterval(100000);
		// 设置请求级别
		request.setRequestLevel(0);
		locationManager = TencentLocationManager.getInstance(this);  
	    // The listener is registered for updates every 5000 ms at request level 1; a non-zero
	    // return code is treated as a failed registration and shown in a toast.
	    int error = locationManager.requestLocationUpdates(  
	      TencentLocationRequest.create().setInterval(5000).setRequestLevel(1),  
	      this); // 注册位置监听器  
	       
        if (error != 0) {  
            Toast.makeText(this, "注册监听位置错误: " + error, Toast.LENGTH_LONG).show();  
        }  
		// 异常捕获处理
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				// The dialog runs on a fresh thread with its own Looper: prepare() gives the
				// thread a message queue for the dialog, and loop() blocks it until the confirm
				// button calls finish(), which exits the process.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// 提示框要一个未结束的Activity；没有时直接退出，免得进程挂起
						if (mActivityList.size() > 0 && !getCurrentActivity().isFinishing()) {
							Looper.prepare();
							new AlertDialog.Builder(getCurrentActivity())
									.setTitle(R.string.app_name)
									.setMessage(R.string.err_fatal)
									.setPositiveButton(R.string.confirm,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													finish();
												}
											}).show();
											
							Looper.loop();
						} else {
							finish();
						}
					}
				}).start();
				// The exception is logged on the crashing thread while the dialog thread starts;
				// the previous default handler is not chained, so this handler alone decides how
				// the process ends.
				Log.e(TAG, ex.getMessage(), ex);
			}
		});
		// start() runs after the handler is installed, so uncaught failures during directory and
		// user setup reach the handler too.
		start();
	}
	
	/**
	 * 系统初始化
	 */
	public void start() {
		// 获取SharedPreferences对象
		mPrefSettings = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
		// 获取屏幕的高和宽
		Settings.DISPLAY_HEIGHT = getResources().getDisplayMetrics().heightPixels;
		Settings.DISPLAY_WIDTH = getResources().getDisplayMetrics().widthPixels;
		// This is 0 when the internal dimension cannot be read.
		Settings.STATUS_BAR_HEIGHT = getStatusBarHeight();
		// 获得外部存储路径
		String externalStorage = "";
		// With external storage mounted the base is <external root>/<package>; otherwise it falls
		// back to <data dir>/data/<package>, and the tmp, pic and update folders hang off that
		// base.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			externalStorage = Environment.getExternalStorageDirectory().getPath() + File.separator + getPackageName();
		}
		else {
			externalStorage = Environment.getDataDirectory().getPath() + "/data/" + getPackageName();
		}
		Settings.TEMP_PATH = externalStorage + "/tmp";
		Settings.PIC_PATH = externalStorage + "/pic";
		Settings.APK_SAVE = externalStorage + "/update";
		
		// 生成所需要的目录
		new File(Settings.TEMP_PATH).mkdirs();
		new File(Settings.PIC_PATH).mkdirs();
		// mkdirs also creates missing parents; its result is ignored and existing directories are
		// left as they are.
		new File(Settings.APK_SAVE).mkdirs();
		
		// Must follow the getSharedPreferences call above, because decryptUserInfo reads
		// mPrefSettings.
		initLocalUserInfo();
	}
	
	/**
	 * 初始化本地用户信息
	 */
	private void initLocalUserInfo() {
		mUserInfo = decryptUserInfo();
	}
	
	/**
	 * 获取状态的高度
	 */
	private int getStatusBarHeight() {
		int statusBarHeight = 0;
		try {
			// Reads the platform's internal status_bar_height resource id by reflection and
			// converts it to pixels; any failure along the way leaves the height at 0.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = getResources().getDimensionPixelSize(x);
		}
		catch (Exception e) {
		}
		return statusBarHeight;
	}

	/**
	 * 添加一个Activity
	 */
	public static void addCurrentActivity(Activity activity) {
		mActivityList.add(activity);
	}
	
	/**
	 * 获取当前的Activity
	 */
	public static Activity getCurrentActivity() {
		// The most recently added activity counts as current; null when the list is empty.
		return mActivityList.size() > 0 ? mActivityList.get(mActivityList.size() - 1) : null;
	}
	
	/**
	 * 清空Activity栈
	 */
	public static void clearActivityList() {
		// Finishes every tracked activity in the order added, then empties the list so no finished
		// activity stays referenced.
		for (int i = 0; i < mActivityList.size(); i++) {
			Activity activity = mActivityList.get(i);
			activity.finish();
		}
		mActivityList.clear();
	}
	
	/**
	 * 完全退出程序
	 */
	public static void finish() {
		clearActivityList();
		CommonUtils.deleteTempFile();
		// Ends the process right after cleanup, so nothing placed after a call to finish() runs.
		System.exit(0);
	}
	
	/**
	 * 利用SharePreference加密保存用户信息
	 */
	public static void encryptUserInfo(UserInfo user) {
		// The in-memory user is replaced before saving; the object is serialised to JSON with
		// Gson, encrypted with appEncrypt and committed synchronously under PREFS_USER.
		mUserInfo = user;
		Gson gson = new Gson();
		String value = gson.toJson(mUserInfo);
		value = CommonUtils.appEncrypt(value);
		SharedPreferences.Editor editor = mPrefSettings.edit();
		editor.putString(Constants.PREFS_USER, value);
		editor.commit();
	}
	
	/**
	 * 解密SharePreference中的用户信息
	 */
	public static UserInfo decryptUserInfo() {
		// Reverses encryptUserInfo: stored text is decrypted, then parsed back into UserInfo; with
		// nothing stored, a new empty UserInfo is returned instead of null.
		String data = mPrefSettings.getString(Constants.PREFS_USER, null);
		if (data != null) {
			Gson gson = new Gson();
			data = CommonUtils.appDecrypt(data);
			return gson.fromJson(data, UserInfo.class);
		}
		else {
			return new UserInfo();
		}
	}
	/**
	 * 计算和当前位置的距离，显示为字符串
	 * @param coor_str 坐标字符串，要拆分为经度和纬度
	 * @return 距离字符串
	 */
	public static String getStrDistance(String coor_str){
		String result;
		float dist;
		// 当前位置未知时无法计算距离
		if(coor_str.length()==0 || latitude == null || longitude == null){
			result = "未知";
		}else{
			// The coordinate string is read as "lng,lat", longitude first; anything that does not
			// split into exactly two parts is reported as unknown.
			String tmls_str[] = coor_str.split(",");
			if(tmls_str.length != 2){
				result = "未知";
			}else{
				double lng = Double.parseDouble(tmls_str[0]);
				double lat = Double.parseDouble(tmls_str[1]);
				float[] results = new float[1];  
				// distanceBetween takes the current position first and writes metres into
				// results[0], which is then converted to km.
				Location.distanceBetween(latitude, longitude, lat, lng, results);  
				dist = (float)(results[0]/1000.0);
				// Distances over 1000 km are shown as unknown; otherwise at most two decimals are
				// kept, e.g. 1500 m gives 1.5 and prints "1.5km".
				if( dist > 1e3 ){
					result = "未知";
				}else{
					DecimalFormat df = new DecimalFormat(".##");
					result = df.format(dist)+"km";
				}
				
				
			}
		}
		
		return result;
	}

	/**
	 * 腾讯的地图实现需要的
	 */
	@Override
	public void onLocationChanged(TencentLocation location, int error, String reason) {
		if (error == 0) {  
			AppApplication.latitude = location.getLatitude();
			AppApplication.longitude = location.getLongitude();
			
			// Updates are removed after the first successful fix, so the coordinates are captured
			// once per process; failed callbacks leave the listener registered.
			locationManager.removeUpdates(this);  
        } 
	}

	@Override
	public void onStatusUpdate(String name, int status, String desc) {
	}
}
