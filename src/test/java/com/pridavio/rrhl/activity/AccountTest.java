/*
 * Drives the account screens end to end against a StandInServer. It covers registration by texted
 * code with the base-info form, WeChat sign-in for new and returning users, password reset, the
 * settings page, feedback, the about and questions pages, and the input that screens or server
 * refuse. Each test acts through clicks and typing, waits for toasts or started activities, then
 * compares the server's store with what the screens show. The helpers chain together: loginForm
 * launches the app, sendCode opens the code page and asks for a code, submit fills and confirms
 * that page, and open builds the next activity from the intent just started.
 */
package com.pridavio.rrhl.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pridavio.rrhl.AppApplication;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.Screens;
import com.pridavio.rrhl.ServerTestBase;
import com.pridavio.rrhl.common.Settings;
import com.pridavio.rrhl.listview.PullToRefreshListView;
import com.pridavio.rrhl.server.AccountApi;
import com.pridavio.rrhl.view.AvatarImageView;
import com.pridavio.rrhl.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServerTestBase {

	@Before
	public void setUp() throws Exception {
		// The field is static and outlives a test, so clearing it makes each test load the public
		// data again.
		AppApplication.mPublicData = null;
	}

	/** Clicks as a user does, a while after the last click (the screens ignore double clicks). */
	private static void click(View view) {
		// Advancing the clock one second clears the 500 ms double-click window before every click;
		// idling afterwards runs what the click posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the row that shows this text (rows whose handler is a layout onClick have no id). */
	private static void clickRow(Activity activity, String text) {
		TextView view = find(activity.getWindow().getDecorView(), text);
		// Falls back to the parent when the text view itself takes no clicks.
		click(view.isClickable() ? view : (View) view.getParent());
	}

	private static TextView find(View view, String text) {
		// Depth-first search on exact text: the first match wins, and null means none was found.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static Intent next(Activity activity) throws Exception {
		Intent[] next = new Intent[1];
		// The array lets the lambda keep the intent it takes, since each started intent is handed
		// out only once.
		Screens.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	private static <T extends Activity> T open(Activity from, Class<T> cls) throws Exception {
		Intent intent = next(from);
		// Fails at once when a different activity was started than expected.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void waitForToast(String text) throws Exception {
		Screens.waitFor(() -> ShadowToast.showedToast(text));
	}

	private Activity loginForm() throws Exception {
		Activity login = Screens.launch();
		// Waits out the launcher's loading until the form itself is shown.
		Screens.waitFor(() -> login.findViewById(R.id.login_form).isShown());
		return login;
	}

	private void answerDialog(int button) {
		// The latest dialog must be an AlertDialog; the button is a DialogInterface constant such
		// as BUTTON_POSITIVE.
		click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button));
	}

	private SetPasswordActivity sendCode(Activity login, String row, String phone) throws Exception {
		clickRow(login, row);
		SetPasswordActivity page = open(login, SetPasswordActivity.class);
		type(page, R.id.phone, phone);
		click(page.findViewById(R.id.getcode_btn));
		return page;
	}

	private void submit(SetPasswordActivity page, String code, String password, String confirm) {
		type(page, R.id.code, code);
		type(page, R.id.password, password);
		type(page, R.id.password_confirm, confirm);
		click(page.findViewById(R.id.confirm_btn));
	}

	private File picture(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Writes a blank 200 by 200 PNG into the cache dir, used as an album pick or a WeChat
			// head image.
			Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Fills gender, city (the wheel's first entries) and birthday (the latest the picker allows). */
	private void fillGenderCityBirthday(RegisterPersonalInfoAvtivity info) {
		click(info.findViewById(R.id.gender));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.male));
		click(info.findViewById(R.id.city));
		click(info.findViewById(R.id.confirm));
		click(info.findViewById(R.id.birthday));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
	}

	@Test
	public void registeringWithTheTextedCodeThenTheBaseInfoOpensTheMenu() throws Exception {
		Activity login = loginForm();
		// The "注册" row opens the code page for a new number.
		SetPasswordActivity page = sendCode(login, "注册", "13900000001");
		waitForToast("验证码发送成功");
		// The store keeps the code it texted, so the test types the real one.
		submit(page, server.store.codes.get("13900000001"), "abc123", "abc123");
		RegisterPersonalInfoAvtivity info = open(page, RegisterPersonalInfoAvtivity.class);
		// The success toast comes with the move to the base-info page.
		assertTrue(ShadowToast.showedToast("注册成功"));
		JsonObject user = server.store.userByMobile("13900000001");
		// Registration signs the user in: the token the app holds belongs to the new user.
		assertEquals(user, server.store.userByToken(AppApplication.mUserInfo.getToken()));

		// Lists the temp files beforehand, so the thumbnail this run creates can be told apart.
		List<String> before = Arrays.asList(new File(Settings.TEMP_PATH).list());
		click(info.findViewById(R.id.avatar));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.album));
		Intent pick = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Answers the album pick with the file, after which the screen asks for a crop.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("album.png"))));
		Intent crop = shadowOf(info).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop result hands back a bitmap in the "data" extra.
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888)));
		type(info, R.id.nickname, "新人");
		fillGenderCityBirthday(info);
		// The wheel's first entries give this city.
		assertEquals("北京,东城区", text(info, R.id.city));
		click(info.findViewById(R.id.confirm_btn));
		MenuActivity menu = open(info, MenuActivity.class);

		// Age is the year difference, so the latest birthday the picker allows yields the 18
		// expected below.
		int age = Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(user.get("birthday").getAsString().substring(0, 4));
		assertEquals("新人 男 北京,东城区 18", user.get("nick_name").getAsString() + " " + user.get("sex").getAsString() + " "
				+ user.get("city_curr").getAsString() + " " + age);
		// Picks the new file ending in Thumbnail.jpg; the upload stored under the user's avatar
		// key must match it byte for byte.
		File thumbnail = new File(Settings.TEMP_PATH).listFiles((dir, name) -> name.endsWith("Thumbnail.jpg") && !before.contains(name))[0];
		assertArrayEquals(Files.readAllBytes(thumbnail.toPath()), server.store.files.get(user.get("avatar").getAsString()));
		// The locally stored user carries the new nick name too.
		assertEquals("新人", AppApplication.decryptUserInfo().getNick_name());

		// the new user has no labels and no mood yet: the label list and the own page show all the same
		click(menu.findViewById(R.id.module_mine));
		Screens.waitFor(() -> menu.findViewById(R.id.mood_btn) != null);
		clickRow(menu, "我的标签");
		ChooseLabelActivity labels = open(menu, ChooseLabelActivity.class);
		ListView list = ((PullToRefreshListView) labels.findViewById(R.id.label_list)).getRefreshableView();
		// Twelve labels, counted without the pull-to-refresh header and footer views.
		Screens.waitFor(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 12);
		// The header count is the position of the first label row.
		list.performItemClick(list, list.getHeaderViewsCount(), list.getHeaderViewsCount());
		click(labels.findViewById(R.id.title_right_btn));
		Screens.waitFor(labels::isFinishing);
		// Picking the first label saves "文艺" on the server.
		assertEquals("文艺", user.get("label").getAsString());
		click(menu.findViewById(R.id.avatar));
		UserDetailActivity1 own = open(menu, UserDetailActivity1.class);
		Screens.waitFor(() -> text(own, R.id.name).equals("新人"));
		// With no mood set, the user's own page shows this text.
		assertEquals("求抱抱", text(own, R.id.user_mood));
	}

	@Test
	public void weChatSignInOfANewUserFillsTheBaseInfoFromTheProfileThenOpensTheMenu() throws Exception {
		// Serves the head image from the store, so the profile's headimgurl points at this server.
		server.store.files.put("wx/head.png", Files.readAllBytes(picture("head.png").toPath()));
		// The next WeChat sign-in answers with this profile; an openid the server does not know
		// becomes a new user.
		WXAPIFactory.setNextSignIn("{\"openid\":\"o-wx-1\",\"nickname\":\"微信阿明\",\"sex\":1,\"province\":\"广东\",\"city\":\"深圳\","
				+ "\"headimgurl\":\"" + server.origin() + "/wx/head.png\"}");
		Activity login = loginForm();
		click(login.findViewById(R.id.wx_login_btn));
		WXEntryActivity entry = open(login, WXEntryActivity.class);
		RegisterPersonalInfoAvtivity info = open(entry, RegisterPersonalInfoAvtivity.class);
		// The new user exists on the server as soon as the base-info page opens.
		JsonObject user = server.store.userByToken(AppApplication.mUserInfo.getToken());
		assertEquals("o-wx-1", user.get("openid").getAsString());

		// The form is prefilled from the profile: sex 1 shows as "男", and province and city as
		// "广东,深圳".
		assertEquals("微信阿明", text(info, R.id.nickname));
		assertEquals("男", text(info, R.id.gender));
		assertEquals("广东,深圳", text(info, R.id.city));
		// The manager field is shown for this sign-in, and the value typed into it is saved as
		// broker_id.
		assertTrue(info.findViewById(R.id.manager).isShown());
		// Picasso hands the loaded picture on after a delay: let the clock run
		Screens.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return ((AvatarImageView) info.findViewById(R.id.avatar)).getmAvaterView().getDrawable() != null;
		});
		click(info.findViewById(R.id.birthday));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
		type(info, R.id.manager, "2");
		click(info.findViewById(R.id.confirm_btn));
		open(info, MenuActivity.class);
		assertEquals("微信阿明 男 广东,深圳 2", user.get("nick_name").getAsString() + " " + user.get("sex").getAsString() + " "
				+ user.get("city_curr").getAsString() + " " + user.get("broker_id").getAsInt());
		// The avatar fetched from headimgurl was uploaded and is kept in the store.
		assertTrue(server.store.files.containsKey(user.get("avatar").getAsString()));

		// Signing in again with the same openid goes straight to the menu, skipping the form, and
		// maps to the same user.
		WXAPIFactory.setNextSignIn("{\"openid\":\"o-wx-1\",\"nickname\":\"微信阿明\",\"sex\":1}");
		click(login.findViewById(R.id.wx_login_btn));
		open(open(login, WXEntryActivity.class), MenuActivity.class);
		assertEquals(user, server.store.userByToken(AppApplication.mUserInfo.getToken()));
	}

	@Test
	public void resettingThePasswordLetsOnlyTheNewOneLogIn() throws Exception {
		Activity login = loginForm();
		// "忘记密码" opens the same code page for a registered number.
		SetPasswordActivity page = sendCode(login, "忘记密码", "13800000003");
		// Waits on the store rather than on a toast, then submits the stored code.
		Screens.waitFor(() -> server.store.codes.containsKey("13800000003"));
		submit(page, server.store.codes.get("13800000003"), "newpass1", "newpass1");
		Screens.waitFor(page::isFinishing);
		assertTrue(ShadowToast.showedToast("密码重设成功"));

		type(login, R.id.phone, "13800000003");
		// Any other password, here "123456", is refused after the reset.
		type(login, R.id.password, "123456");
		click(login.findViewById(R.id.login_btn));
		waitForToast("手机号或密码错误");
		type(login, R.id.password, "newpass1");
		click(login.findViewById(R.id.login_btn));
		open(login, MenuActivity.class);
		// The signed-in user is seed user 3, whose password was reset.
		assertEquals(3, server.store.userByToken(AppApplication.mUserInfo.getToken()).get("id").getAsInt());
	}

	/**
	 * Signs in the seed user checked below as user 1, then opens settings from the Mine tab once
	 * its "设置" row exists.
	 */
	private SettingsActivity settings() throws Exception {
		MenuActivity menu = Screens.signIn(server, "13800000001");
		click(menu.findViewById(R.id.module_mine));
		Screens.waitFor(() -> find(menu.getWindow().getDecorView(), "设置") != null);
		clickRow(menu, "设置");
		return open(menu, SettingsActivity.class);
	}

	@Test
	public void settingsShowTheVersionDownloadTheNewOneSaveTheSecretSwitchClearTheCacheAndLogOut() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SettingsActivity settings = settings();
		assertEquals("v1.0.0", text(settings, R.id.tv_version_name));
		Screens.waitFor(() -> settings.findViewById(R.id.tv_new_version).isShown());
		// With storage unmounted, the download is refused at once: the dialog closes and a toast
		// appears.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		clickRow(settings, "版本更新");
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowToast.showedToast("下载失败！存储卡不可用"));
		// With storage mounted again, the download runs until the package check fails.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		clickRow(settings, "版本更新");
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		waitForToast("安装包校验失败！");

		// The secret switch is saved both on the server and in the locally stored user.
		click(settings.findViewById(R.id.tbSecret));
		Screens.waitFor(() -> AppApplication.mUserInfo.getIssecret() == 1);
		assertEquals(1, server.store.user(1).get("issecret").getAsInt());
		assertEquals(1, AppApplication.decryptUserInfo().getIssecret());

		// A file placed in the temp dir must be gone after the cache is cleared.
		File cached = new File(Settings.TEMP_PATH, "cached.jpg");
		cached.createNewFile();
		assertTrue(cached.exists());
		clickRow(settings, "清除缓存");
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertFalse(cached.exists());

		// Log-out finishes settings and the menu, clears the stored token, and opens login.
		click(find(settings.getWindow().getDecorView(), "退出登录"));
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		open(settings, LoginActivity.class);
		assertTrue(settings.isFinishing());
		assertTrue(AppApplication.mActivity.isFinishing());
		assertNull(AppApplication.decryptUserInfo().getToken());
		// A fresh launch then stays on the login form and starts no other activity.
		Activity login = loginForm();
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void feedbackIsStoredWithTheUser() throws Exception {
		SettingsActivity settings = settings();
		clickRow(settings, "意见反馈");
		FanKuiActivity feedback = open(settings, FanKuiActivity.class);
		type(feedback, R.id.fankui_jianyi, "希望多办线下活动");
		click(find(feedback.getWindow().getDecorView(), "提交"));
		waitForToast("谢谢您给的宝贵建议。");
		// The field is emptied after sending.
		assertEquals("", text(feedback, R.id.fankui_jianyi));
		// AccountApi.feedback reads what the server stored; the entry carries the uid of seed user
		// 1.
		JsonObject stored = AccountApi.feedback(server).get(0);
		assertEquals("1 希望多办线下活动", stored.get("uid").getAsInt() + " " + stored.get("content").getAsString());
	}

	@Test
	public void aboutUsAndQuestionsShowTheirPagesInTheWebView() throws Exception {
		SettingsActivity settings = settings();
		clickRow(settings, "关于我们");
		AboutOurActivity about = open(settings, AboutOurActivity.class);
		// Both pages open as the same activity class with different content.
		clickRow(settings, "常见问题");
		AboutOurActivity qa = open(settings, AboutOurActivity.class);
		// Both WebViews receive their HTML through loadDataWithBaseURL.
		Screens.waitFor(() -> shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadDataWithBaseURL() != null
				&& shadowOf((WebView) qa.findViewById(R.id.webview)).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("人人婚猎是一款"));
		assertTrue(shadowOf((WebView) qa.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("忘记密码怎么办"));
	}

	@Test
	public void theServerAndTheScreensRefuseWhatTheyCheck() throws Exception {
		Activity login = loginForm();
		// A number that is already registered is refused when asking for a code.
		SetPasswordActivity page = sendCode(login, "注册", "13800000001");
		waitForToast("该手机号已注册");
		// An empty phone is refused on the screen before any request is made.
		type(page, R.id.phone, "");
		click(page.findViewById(R.id.getcode_btn));
		assertEquals(page.getString(R.string.regist_phonenumber), ShadowToast.getTextOfLatestToast());
		type(page, R.id.phone, "13900000002");
		click(page.findViewById(R.id.getcode_btn));
		waitForToast("验证码发送成功");
		String code = server.store.codes.get("13900000002");
		// An empty code, a short password and a mismatched confirmation each stop at a screen
		// check, shown as the latest toast.
		submit(page, "", "abc123", "abc123");
		assertEquals(page.getString(R.string.regist_code_limit_toast), ShadowToast.getTextOfLatestToast());
		submit(page, code, "abc", "abc");
		assertEquals(page.getString(R.string.regist_pwd_limit_toast), ShadowToast.getTextOfLatestToast());
		submit(page, code, "abc123", "abc124");
		assertEquals(page.getString(R.string.regist_pwd_confirm_limit_toast), ShadowToast.getTextOfLatestToast());
		// A code one off, wrapping at 10000, so "0412" becomes "0413" and "9999" becomes "0000";
		// the server refuses it and creates no user.
		submit(page, String.format("%04d", (Integer.parseInt(code) + 1) % 10000), "abc123", "abc123");
		waitForToast("验证码错误");
		assertNull(server.store.userByMobile("13900000002"));

		// The correct code then registers the user.
		submit(page, code, "abc123", "abc123");
		RegisterPersonalInfoAvtivity info = open(page, RegisterPersonalInfoAvtivity.class);
		type(info, R.id.nickname, "缺资料");
		// A nick name alone is refused, and the server keeps no nick_name.
		click(info.findViewById(R.id.confirm_btn));
		waitForToast("请完善昵称、性别、城市和生日");
		assertFalse(server.store.userByMobile("13900000002").has("nick_name"));

		// A password reset for an unregistered number is refused.
		sendCode(login, "忘记密码", "13900000009");
		waitForToast("该手机号未注册");
		// Here the WeChat sign-in ends as cancelled: a toast appears and the entry activity
		// finishes.
		click(login.findViewById(R.id.wx_login_btn));
		WXEntryActivity entry = open(login, WXEntryActivity.class);
		assertTrue(ShadowToast.showedToast("微信登录已取消"));
		assertTrue(entry.isFinishing());
	}
}
