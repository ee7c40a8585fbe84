/*
 * Shows the settings screen: the installed version name, a privacy toggle, and entries for
 * feedback, logout, cache clearing and upgrade. onCreate reads the installed package info first,
 * because initVIews and the version check both use pInfo. It then starts a background query for
 * the newest server version. That query fills vInfo and sets flag, which open_download_dialog
 * later reads to choose between an upgrade prompt and an up-to-date notice. An upgrade downloads
 * the package to external storage, checks its signatures and package name against the installed
 * app, and only then hands it to the system installer.
 */
package com.pridavio.rrhl.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.pridavio.rrhl.AppApplication;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.common.Settings;
import com.pridavio.rrhl.data.UserInfo;
import com.pridavio.rrhl.http.JSONStrAccessor;
import com.pridavio.rrhl.http.data.BaseRequst;
import com.pridavio.rrhl.http.data.BaseResult;
import com.pridavio.rrhl.http.data.NowVersionParam;
import com.pridavio.rrhl.http.data.NowVersionResult;
import com.pridavio.rrhl.util.CommonUtils;
import com.pridavio.rrhl.util.ToastUtil;
import com.pridavio.rrhl.view.TitleBar;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class SettingsActivity extends BaseActivity{

	private TextView tv_new_version;
	private TextView tv_version_name;
	private TitleBar mTitleBar;
	/**
	 * Set true only when the server reports a higher version code than the installed one. It stays
	 * false until the version check returns, so tapping upgrade before then shows the up-to-date
	 * notice.
	 */
	private boolean flag;
	private PackageManager pm;
	/**
	 * Installed package info, read once in getPackgeManager; versionName is displayed and
	 * versionCode is compared with the server's.
	 */
	private PackageInfo pInfo;
	/**
	 * Newest version sent by the server, set only on a success response; it supplies the download
	 * URL and the saved file name.
	 */
	private NowVersionResult.VersionInfo vInfo;
	private ProgressDialog pd;
	private ToggleButton mSwitchSecret;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_layout);
		
		// Must run before initVIews, which reads pInfo.versionName.
		getPackgeManager();
		findViews();
		initVIews();
		
		isNewVersion();
	}

	/**
	 * Caches the package manager and the installed package info; on NameNotFoundException the
	 * trace is printed and pInfo stays null.
	 */
	private void getPackgeManager() {
		pm = getPackageManager();
		try {
			pInfo = pm.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when the downloaded archive parses, carries at least one signature,
	 * declares this app's package name, and has a signature set equal to the installed app's. Sets
	 * are compared, so order and duplicates do not matter: installed {A,B} matches archive {B,A},
	 * but not archive {A} alone.
	 */
	private boolean hasInstalledSignatures(File apk) {
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			// An archive that cannot be parsed comes back null, so each missing piece makes the
			// check fail instead of throwing.
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null || !getPackageName().equals(archive.packageName)) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Asks the server for the current version of type 1, off the main thread. The parameters
	 * become Gson JSON, pass through appEncrypt and are wrapped in BaseRequst; the reply is
	 * decrypted with appDecrypt before parsing. A null reply yields a null result, which
	 * onPostExecute reports as a network error.
	 */
	private void isNewVersion(){
        new AsyncTask<Void, Void, NowVersionResult>() {

			@Override
			protected NowVersionResult doInBackground(Void... params) {
				JSONStrAccessor accessor = new JSONStrAccessor(SettingsActivity.this, 1);

				NowVersionParam param = new NowVersionParam();
				param.setType(1);
				String dataStr = CommonUtils.appEncrypt(new Gson().toJson(param));

				BaseRequst request = new BaseRequst();
				request.setData(dataStr);
				String responseStr = accessor.execute("http://203.0.113.1:42802/App/Sys/pub_app_version", request);

				NowVersionResult result = null;
				if (responseStr != null) {
					result = new Gson().fromJson(CommonUtils.appDecrypt(responseStr), NowVersionResult.class);
				}
				return result;
			}

			@Override
			protected void onPostExecute(NowVersionResult result) {
				// Only rcode "000000" counts as success. Any other code shows rdesc when present,
				// and a missing result or code shows the network error string.
				if(result != null && result.getRcode() != null){
					if ("000000".equals(result.getRcode())) {
						vInfo = result.getData();
						// Example: a server version_code of "12" against installed versionCode 11
						// reveals the new-version marker and sets flag. A server value of 11 or
						// lower leaves both unchanged.
						if(Integer.parseInt(vInfo.getVersion_code())>pInfo.versionCode){
							tv_new_version.setVisibility(TextView.VISIBLE);
							flag = true;
						}
					}else{
						if(result.getRdesc() != null){
						    ToastUtil.show(SettingsActivity.this, result.getRdesc());
						}
					}
				}
				else{
					ToastUtil.show(SettingsActivity.this, R.string.err_net);
				}
			}
        }.execute((Void)null);
	}
	
	private void findViews(){
		mTitleBar = (TitleBar)findViewById(R.id.title_bar);
		tv_new_version = (TextView)findViewById(R.id.tv_new_version);
		tv_version_name = (TextView)findViewById(R.id.tv_version_name);
		mSwitchSecret = (ToggleButton)findViewById(R.id.tbSecret);
		// Each change of the toggle sends one update of the user's secret field; only the server's
		// answer decides whether the stored value changes.
		mSwitchSecret.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,		final boolean isChecked) {
				// The request carries the value as the string "1" or "0", while the local user
				// info stores it as an int.
				final String checkedString = isChecked ? "1" : "0";
				final int checkedInt = isChecked ? 1 : 0;
				
				new AsyncTask<Void, Void, BaseResult>(){

					@Override
					protected BaseResult doInBackground(Void... params) {
						JSONStrAccessor accessor = new JSONStrAccessor(SettingsActivity.this, 1);
						
						Map<String, String> param = new HashMap<String, String>();
						param.put("tb_name", "user");
						param.put("tb_field", "secret");
						param.put("tb_value", checkedString);
						param.put("token", AppApplication.mUserInfo.getToken());
						
						String dataStr = CommonUtils.appEncrypt(new Gson().toJson(param));
						BaseRequst request = new BaseRequst();
						request.setData(dataStr);
						
						String responseStr = accessor.execute("http://203.0.113.1:42802/App/User/set_user_info", request);
						
						BaseResult result = null;
						if(responseStr != null)
						{
							result = new Gson().fromJson(CommonUtils.appDecrypt(responseStr), BaseResult.class);
						}

						return result;
						}

					@Override
					protected void onPostExecute(BaseResult result) {
						if(result == null || result.getRcode() == null)
						{
							ToastUtil.show(SettingsActivity.this, R.string.err_net);
							return;
						}
						// Only on success is the new value written to the shared user info and
						// persisted through encryptUserInfo.
						if(result.getRcode().equals("000000"))
						{
							AppApplication.mUserInfo.setIssecret(checkedInt);
							AppApplication.encryptUserInfo(AppApplication.mUserInfo);
						}
						else{
							ToastUtil.show(SettingsActivity.this, result.getRdesc());
						}
					}
					
				}.execute((Void)null);		}
				
			});
	}
	
	/**
	 * Fills the title bar and version label, then sets the toggle from the stored user info.
	 * setChecked fires the listener registered in findViews when the state actually changes, so a
	 * stored value of 1 sends an update request as the screen opens.
	 */
	private void initVIews(){
		mTitleBar.setTitleText("设置");
		mTitleBar.setLeftBack(this);
		tv_version_name.setText("v" + pInfo.versionName);
		
		mSwitchSecret.setChecked(AppApplication.mUserInfo.getIssecret() == 1);
	}
	
	public void fankui_click(View view){
		Intent intent = new Intent(this, FanKuiActivity.class);
		startActivity(intent);
	}
	
	/**
	 * After confirmation, logout stores an empty UserInfo in place of the current one, opens the
	 * login screen, and finishes both this screen and the activity held in
	 * AppApplication.mActivity.
	 */
	public void exit(View view){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确定要退出登录吗？");
		builder.setCancelable(true);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AppApplication.encryptUserInfo(new UserInfo());
				Intent intent = new Intent(SettingsActivity.this, LoginActivity.class);
		         startActivity(intent);
		         SettingsActivity.this.finish();
		         AppApplication.mActivity.finish();
			}
		});
		builder.show();
	}
	
	/**
	 * Picks the dialog by flag alone, so which dialog appears depends on whether isNewVersion has
	 * already finished.
	 */
	public void open_download_dialog(View view){
		AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
		if(flag){
			builder.setTitle("升级提示");
			builder.setCancelable(true);
			builder.setPositiveButton("马上升级", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					pd = new ProgressDialog(SettingsActivity.this);
					pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					pd.setTitle("下载进度");
					// The dialog is not cancelable, so only the download callbacks, or the missing
					// storage below, close it.
					pd.setCancelable(false);
					pd.setIndeterminate(false);
					pd.setMax(100);
					pd.show();
					
					// The file is named after the server's version name; for example, version_name
					// "2.1" is saved as Settings.APK_SAVE + "/2.1.apk".
					String extName = "/"+vInfo.getVersion_name()+".apk";
					// The download starts only when external storage is mounted; otherwise the dialog
					// closes and says so.
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						FinalHttp finalhttp = new FinalHttp();
						
						finalhttp.download(vInfo.getApp_url(), Settings.APK_SAVE + extName, new AjaxCallBack<File>() {

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								t.printStackTrace();
								pd.dismiss();
								toast("下载失败！" + strMsg);
								super.onFailure(t, errorNo, strMsg);
							}

							@Override
							public void onLoading(long count, long current) {
								super.onLoading(count, current);
								// count is the total and current is the amount received so far.
								// Multiplying before dividing keeps integer precision, e.g. 512 of
								// 2048 gives 25, and the long arithmetic avoids overflow on large
								// files.
								int progress = (int) ((current * 100) / count);
								pd.setProgress(progress);
							}

							@Override
							public void onSuccess(File t) {
								super.onSuccess(t);
								pd.dismiss();
								// The file reaches the installer only after the signature check
								// passes; a file that fails is deleted so it cannot be installed
								// later.
								if (t != null && hasInstalledSignatures(t)) {
									installAPK(t);
								} else {
									if (t != null) {
										t.delete();
									}
									toast("安装包校验失败！");
								}

							}

							private void installAPK(File t) {
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								intent.addCategory(Intent.CATEGORY_DEFAULT);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setDataAndType(Uri.fromFile(t),
										"application/vnd.android.package-archive");
								startActivity(intent);
								// The process is killed right after the installer is launched, so
								// the app does not keep running behind it.
								android.os.Process.killProcess(android.os.Process.myPid());
							}

						});
					} else {
						pd.dismiss();
						toast("下载失败！存储卡不可用");
					}
				}
			});
			
			builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}else{
			builder.setTitle("提示");
			builder.setMessage("当前已是最新版本");
			builder.setCancelable(true);
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		
		builder.show();
	}
	
	public void clear_cache(View view){
		AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
		builder.setTitle("提示");
		builder.setMessage("确定要清除缓存吗？");
		builder.setCancelable(true);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The deletion itself is left to CommonUtils.cleanCache; it runs in the dialog
				// callback on the main thread and reports nothing back.
				CommonUtils.cleanCache(SettingsActivity.this);
			}
		});
		
		builder.show();
	}
}
