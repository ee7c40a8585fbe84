/*
 * Robolectric tests of the profile, the partner requirements, the Mine tab and the mood picker,
 * run against the `server` from ServerTestBase. Each test signs in, walks from screen to screen by
 * reading the intent the current screen started and building that activity, and hands results back
 * with receiveResult as the system would. Taps go through `click`, which first moves the main
 * looper clock past the app's click guard. Results are checked in three places: the user record in
 * `server.store`, the views, and the user info saved by AppApplication.
 */
package com.pridavio.rrhl.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pridavio.rrhl.AppApplication;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.Screens;
import com.pridavio.rrhl.ServerTestBase;
import com.pridavio.rrhl.data.UserInfo;
import com.pridavio.rrhl.listview.PullToRefreshListView;
import com.pridavio.rrhl.view.AvatarImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import kankan.wheel.widget.WheelView;

/** My profile, partner requirements, the Mine tab and the mood, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends ServerTestBase {

	/**
	 * The stored server-side record of the user with this id, as a JsonObject.
	 */
	private JsonObject stored(int id) {
		return server.store.user(id);
	}

	/** The Mine tab of the signed-in seed user. */
	private MenuActivity mine(String mobile) throws Exception {
		// The Mine tab is ready once its mood button exists.
		MenuActivity menu = Screens.signIn(server, mobile);
		menu.findViewById(R.id.module_mine).performClick();
		Screens.waitFor(() -> menu.findViewById(R.id.mood_btn) != null);
		return menu;
	}

	/** User 1's profile, opened from the Mine tab. */
	private ModifyPersonalInfoActivity profile() throws Exception {
		MenuActivity menu = mine("13800000001");
		// The profile row is found by its label text and opened from the intent the menu starts.
		click(row(menu, "我的资料"));
		return open(menu, ModifyPersonalInfoActivity.class);
	}

	private static <T extends Activity> T open(Activity from, Class<T> type) {
		// Takes the next intent the screen started and fails unless it targets the expected class,
		// so a wrong tap shows up at once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits for the screen to finish and hands its result back to the screen that started it. */
	private static void handBack(Activity parent, Activity child) throws Exception {
		Screens.waitFor(child::isFinishing);
		// The child's own intent is passed as the request, so the parent's shadow can match it to
		// the request code it was started with. The child's result code and data are then
		// delivered to onActivityResult.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Clicks after the click guard's half second has passed. */
	private static void click(View view) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// performClick returns true only when a listener handled the tap, so a tap on a view with
		// no listener fails the test.
		assertTrue(view.performClick());
	}

	private static void confirm(Activity activity) {
		View image = activity.findViewById(R.id.title_right_btn);
		// Some screens confirm with an image button and others with a text button; whichever image
		// button is visible wins.
		click(image.getVisibility() == View.VISIBLE ? image : activity.findViewById(R.id.title_right_button));
	}

	/** The clickable row that holds the text. */
	private static View row(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		// Climbs from the matching text to the nearest ancestor with a click listener, because the
		// rows handle taps on a container and not on the label.
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		return view;
	}

	private static View find(View view, String text) {
		// Unlike the visible-only search in MessagesTest, any matching TextView counts here, shown
		// or not.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static byte[] png() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// A black 40x40 PNG. The photo upload compares the stored file with a second call's bytes,
		// relying on ImageIO writing the same image the same way.
		ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", bytes);
		return bytes.toByteArray();
	}

	/** Opens a field of the profile or the requirements in ModifyActivity. */
	private static ModifyActivity field(Activity from, String tag) {
		// Fields are found by the tag the profile gives each row, such as "height" or "city_curr",
		// and open ModifyActivity.
		click(from.getWindow().getDecorView().findViewWithTag(tag));
		return open(from, ModifyActivity.class);
	}

	/** Turns the wheel (wheel1 or wheel2) of ModifyActivity to the item. */
	private static void wheel(ModifyActivity modify, int id, int item) {
		((WheelView) modify.findViewById(id)).setCurrentItem(item);
	}

	/** Taps the label with this index (after the list's header). */
	private static void pick(ListView labels, int index) {
		int position = labels.getHeaderViewsCount() + index;
		// The position counts the header views, and the same number is passed as the item id.
		labels.performItemClick(labels, position, position);
	}

	@Test
	public void avatarFromCameraAndCropAndAPhotoFromTheAlbumAreUploaded() throws Exception {
		ModifyPersonalInfoActivity profile = profile();
		assertTrue(Screens.shownText(profile.getWindow().getDecorView()).contains("小红\n"));

		click(profile.findViewById(R.id.avatar_layout));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.camara));
		Intent camera = shadowOf(profile).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera intent names the file it should write. Writing a PNG there and answering
		// RESULT_OK plays the camera's part.
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shot.getParentFile().mkdirs();
		Files.write(shot.toPath(), png());
		shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, new Intent());
		Intent crop = shadowOf(profile).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The camera's result leads to a crop request on that same file.
		assertEquals(Uri.fromFile(shot), crop.getData());
		// The crop returns a 120x120 bitmap in the "data" extra, which the screen uploads as the
		// new avatar.
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888)));
		Screens.waitFor(() -> ShadowToast.showedToast("修改成功"));
		String path = stored(1).get("avatar").getAsString();
		assertTrue(path.startsWith("Uploads/avatar/") && server.store.files.containsKey(path));
		// The upload is stored under Uploads/avatar/, and both the server record and the saved
		// user info must name the same key.
		assertEquals(path, AppApplication.decryptUserInfo().getAvatar());

		ViewGroup photos = profile.findViewById(R.id.photo_layout);
		// Two children before the upload and three after; child 1 is the one tapped to add a photo
		// from the album.
		assertEquals(2, photos.getChildCount());
		click(photos.getChildAt(1));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.album));
		Intent album = shadowOf(profile).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, album.getAction());
		File picture = File.createTempFile("picked", ".png");
		Files.write(picture.toPath(), png());
		shadowOf(profile).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Screens.waitFor(() -> photos.getChildCount() == 3);
		String photo = stored(1).getAsJsonArray("photos").get(1).getAsJsonObject().get("thumb").getAsString();
		// The thumbnail key of the second photo must point at exactly the uploaded bytes.
		assertArrayEquals(png(), server.store.files.get(photo));
		assertEquals(photo, AppApplication.decryptUserInfo().getPhotos().get(1).getThumb());
	}

	@Test
	public void aTextFieldAndTheWheelFieldsAreChangedAndShown() throws Exception {
		ModifyPersonalInfoActivity profile = profile();
		click(profile.findViewById(R.id.avatar_layout));
		// Cancelling the avatar dialog starts no picker, and the profile stays usable for the
		// field edits below.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.cancel));

		ModifyActivity modify = field(profile, "nick_name");
		assertEquals("小红", text(modify, R.id.edittext));
		((EditText) modify.findViewById(R.id.edittext)).setText("小红花");
		confirm(modify);
		handBack(profile, modify);
		assertEquals("小红花", stored(1).get("nick_name").getAsString());
		assertEquals("小红花", text(profile, R.id.nickname));

		modify = field(profile, "height");
		// Item 31 of the height wheel shows as 170cm once the wheel's confirm button writes it to
		// the text view; the title confirm then saves it.
		wheel(modify, R.id.wheel1, 31);
		click(modify.findViewById(R.id.confirm));
		assertEquals("170cm", text(modify, R.id.textview));
		confirm(modify);
		handBack(profile, modify);
		assertEquals("170cm", stored(1).get("height").getAsString());
		assertEquals("170cm", text(profile, R.id.height));

		modify = field(profile, "city_curr");
		wheel(modify, R.id.wheel1, 0);
		wheel(modify, R.id.wheel2, 1);
		click(modify.findViewById(R.id.confirm));
		confirm(modify);
		handBack(profile, modify);
		// City and district are stored joined by a comma.
		assertEquals("北京,海淀区", stored(1).get("city_curr").getAsString());
		assertEquals("北京,海淀区", text(profile, R.id.city));
		assertEquals("北京,海淀区", AppApplication.decryptUserInfo().getCity_curr());

		modify = field(profile, "ind_code");
		wheel(modify, R.id.wheel1, 1);
		wheel(modify, R.id.wheel2, 1);
		click(modify.findViewById(R.id.confirm));
		confirm(modify);
		handBack(profile, modify);
		// Only the job name from the second wheel is stored and shown, not the industry from the
		// first.
		assertEquals("培训师", stored(1).get("ind_code").getAsString());
		assertEquals("培训师", text(profile, R.id.industry));
	}

	@Test
	public void aJobFromTheSubListAndLabelsAreSavedAndShown() throws Exception {
		ModifyPersonalInfoActivity profile = profile();

		click(profile.getWindow().getDecorView().findViewWithTag("job_code"));
		JobAtivity jobs = open(profile, JobAtivity.class);
		ListView list = jobs.findViewById(R.id.job_list);
		Screens.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 5);
		// Row 5 of the job list is the category opened here; its sublist has three jobs.
		assertEquals("计算机/互联网", ((TextView) list.getChildAt(5).findViewById(R.id.job_name)).getText().toString());
		list.performItemClick(list.getChildAt(5), 5, 5);
		JobChildActivity sub = open(jobs, JobChildActivity.class);
		ListView subList = sub.findViewById(R.id.jobchild_list);
		Screens.waitFor(() -> subList.getAdapter() != null && subList.getChildCount() == 3);
		subList.performItemClick(subList.getChildAt(1), 1, 1);
		// a scroll hands the ticked row to another job: no tick there, and a tap there ticks that job
		View reused = subList.getAdapter().getView(0, subList.getChildAt(1), subList);
		assertEquals(View.GONE, reused.findViewById(R.id.job_list_check).getVisibility());
		subList.performItemClick(reused, 0, 0);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.job_list_check).getVisibility());
		confirm(sub);
		handBack(jobs, sub);
		// Results pass back in two steps: the sublist to the job list, then the job list to the
		// profile.
		handBack(profile, jobs);
		assertEquals("软件工程师", stored(1).get("job_code").getAsString());
		assertEquals("软件工程师", text(profile, R.id.job));

		click((View) profile.findViewById(R.id.label_layout1).getParent());
		ChooseLabelActivity labels = open(profile, ChooseLabelActivity.class);
		ListView labelList = ((PullToRefreshListView) labels.findViewById(R.id.label_list)).getRefreshableView();
		// The list counts header and footer views, so those are subtracted to get the 12 labels.
		Screens.waitFor(() -> labelList.getCount() - labelList.getHeaderViewsCount() - labelList.getFooterViewsCount() == 12);
		pick(labelList, 1);
		pick(labelList, 7);
		confirm(labels);
		handBack(profile, labels);
		// Starting from the user's two seeded labels, the taps on labels 1 and 7 leave these two.
		// A tap on a chosen label clears it.
		assertEquals("文艺,音乐", stored(1).get("label").getAsString());
		assertEquals("文艺\n音乐\n", Screens.shownText(profile.findViewById(R.id.label_layout1)));
	}

	@Test
	public void choicesTheScreensRefuse() throws Exception {
		ModifyPersonalInfoActivity profile = profile();
		click(profile.getWindow().getDecorView().findViewWithTag("job_code"));
		JobAtivity jobs = open(profile, JobAtivity.class);
		Screens.waitFor(() -> ((ListView) jobs.findViewById(R.id.job_list)).getAdapter() != null);
		confirm(jobs);
		assertTrue(ShadowToast.showedToast("请选择职业"));
		assertFalse(jobs.isFinishing());

		click((View) profile.findViewById(R.id.label_layout1).getParent());
		ChooseLabelActivity labels = open(profile, ChooseLabelActivity.class);
		ListView labelList = ((PullToRefreshListView) labels.findViewById(R.id.label_list)).getRefreshableView();
		Screens.waitFor(() -> labelList.getCount() - labelList.getHeaderViewsCount() - labelList.getFooterViewsCount() == 12);
		// Labels 2 to 10 are nine taps on top of the two already chosen. The ninth would make
		// eleven, so it is refused with a toast and label 10 stays unchosen.
		for (int i = 2; i < 11; i++) {
			pick(labelList, i);
		}
		assertTrue(ShadowToast.showedToast("最多选择10个标签"));
		assertFalse(((com.pridavio.rrhl.data.Label) labelList.getItemAtPosition(labelList.getHeaderViewsCount() + 10)).isChoosed());
		// Nothing is confirmed, so the stored labels keep their seeded value.
		assertEquals("文艺,旅行", stored(1).get("label").getAsString());
	}

	@Test
	public void theNewPhoneNumberTakesTheCodeAndLogsIn() throws Exception {
		ModifyPersonalInfoActivity profile = profile();
		click(profile.getWindow().getDecorView().findViewWithTag("mobile"));
		UpdatePhoneNumberActivity phone = open(profile, UpdatePhoneNumberActivity.class);
		((EditText) phone.findViewById(R.id.phone_number)).setText("13900000099");
		click(row(phone, phone.getString(R.string.setpwd_getcode)));
		// The server keeps the code it sent for each mobile in `server.store.codes`.
		Screens.waitFor(() -> server.store.codes.containsKey("13900000099"));
		((EditText) phone.findViewById(R.id.verify_code)).setText(server.store.codes.get("13900000099"));
		confirm(phone);
		handBack(profile, phone);
		assertEquals("13900000099", stored(1).get("mobile").getAsString());
		assertEquals("13900000099", text(profile, R.id.phone));

		// Saving an empty UserInfo signs the user out, so a fresh launch shows the login form.
		AppApplication.encryptUserInfo(new UserInfo());
		Activity login = Screens.launch();
		Screens.waitFor(() -> login.findViewById(R.id.login_form).isShown());
		((EditText) login.findViewById(R.id.phone)).setText("13900000099");
		((EditText) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		Screens.waitFor(() -> AppApplication.mUserInfo.getToken() != null);
		// The new number with the seed password logs back in as user 1, proving that the number
		// was changed on the server.
		assertEquals(1, AppApplication.mUserInfo.getId());
	}

	@Test
	public void aBadOrTakenPhoneAndAWrongCodeAreRefused() throws Exception {
		ModifyPersonalInfoActivity profile = profile();
		click(profile.getWindow().getDecorView().findViewWithTag("mobile"));
		UpdatePhoneNumberActivity phone = open(profile, UpdatePhoneNumberActivity.class);
		EditText number = phone.findViewById(R.id.phone_number);
		EditText code = phone.findViewById(R.id.verify_code);
		View getCode = row(phone, phone.getString(R.string.setpwd_getcode));

		number.setText("12345");
		click(getCode);
		// A malformed number is refused before any request is sent.
		assertTrue(ShadowToast.showedToast("请输入正确的手机号码"));
		number.setText("13800000002");
		click(getCode);
		Screens.waitFor(() -> ShadowToast.showedToast("该手机号已注册"));
		// A number already in use gets no code.
		assertFalse(server.store.codes.containsKey("13800000002"));

		number.setText("13900000088");
		click(getCode);
		Screens.waitFor(() -> server.store.codes.containsKey("13900000088"));
		code.setText("12");
		confirm(phone);
		// A two-digit code is treated as missing and is never checked with the server.
		assertTrue(ShadowToast.showedToast("请输入验证码"));
		String sent = server.store.codes.get("13900000088");
		// Adding one modulo 10000 and padding to four digits always gives a code that differs from
		// the one sent: "9999" becomes "0000" and "0042" becomes "0043".
		code.setText(String.format("%04d", (Integer.parseInt(sent) + 1) % 10000));
		confirm(phone);
		Screens.waitFor(() -> ShadowToast.showedToast("验证码错误"));
		number.setText("13800000003");
		code.setText(sent);
		// Without the reset, the earlier toast for a taken number would satisfy the wait below
		// before the server answered.
		ShadowToast.reset();
		confirm(phone);
		Screens.waitFor(() -> ShadowToast.showedToast("该手机号已注册"));
		assertFalse(phone.isFinishing());
		// None of the refused attempts changed the stored mobile.
		assertEquals("13800000001", stored(1).get("mobile").getAsString());
	}

	@Test
	public void partnerRequirementsAreStoredAndShown() throws Exception {
		ModifyPersonalInfoActivity profile = profile();
		click(row(profile, "去设置"));
		ModifyClauseActivity clause = open(profile, ModifyClauseActivity.class);
		// The requirements screen shows the seeded education requirement before any change.
		assertEquals("本科以上", text(clause, R.id.degree));

		ModifyActivity modify = field(clause, "edu");
		wheel(modify, R.id.wheel1, 4);
		click(modify.findViewById(R.id.confirm));
		confirm(modify);
		handBack(clause, modify);
		assertEquals("硕士以上", text(clause, R.id.degree));

		modify = field(clause, "age");
		wheel(modify, R.id.wheel1, 8);
		wheel(modify, R.id.wheel2, 11);
		click(modify.findViewById(R.id.confirm));
		confirm(modify);
		handBack(clause, modify);
		// The two age wheels combine into one range, shown as "25岁~35岁".
		assertEquals("25岁~35岁", text(clause, R.id.age));
		JsonObject stored = stored(1).getAsJsonObject("clause");
		assertEquals("硕士以上", stored.get("edu").getAsString());
		assertEquals("25岁~35岁", stored.get("age").getAsString());
		// The unchanged marriage requirement keeps its seeded value in the stored clause.
		assertEquals("未婚", stored.get("marry").getAsString());
	}

	@Test
	public void theWheelsOfferAProvinceWithoutCitiesAnIndustryWithoutJobsAndTheRequirementsOwnEducations() throws Exception {
		ModifyPersonalInfoActivity profile = profile();
		Screens.addProvinceWithoutCitiesAndIndustryWithoutJobs();
		// One education is removed from the shared options, so the item at index 4 moves up by
		// one. The same index that gives "硕士以上" in the previous test now gives "博士以上", which shows
		// that the requirement wheel is built from these shared options.
		AppApplication.mPublicData.getD_OPT_SEL().getEdu().remove("高中");

		ModifyActivity modify = field(profile, "city_curr");
		// The second wheel is turned before the first, so moving to the province without cities
		// has to clear the city. This leaves "香港," with nothing after the comma.
		wheel(modify, R.id.wheel2, 1);
		wheel(modify, R.id.wheel1, 3);
		click(modify.findViewById(R.id.confirm));
		assertEquals("香港,", text(modify, R.id.textview));
		modify = field(profile, "ind_code");
		wheel(modify, R.id.wheel2, 1);
		wheel(modify, R.id.wheel1, 3);
		click(modify.findViewById(R.id.confirm));
		// An industry without jobs yields an empty value.
		assertEquals("", text(modify, R.id.textview));

		click(row(profile, "去设置"));
		modify = field(open(profile, ModifyClauseActivity.class), "edu");
		wheel(modify, R.id.wheel1, 4);
		click(modify.findViewById(R.id.confirm));
		assertEquals("博士以上", text(modify, R.id.textview));
	}

	@Test
	public void theMineTabShowsTheStoredUserAndOpensEveryEntry() throws Exception {
		MenuActivity menu = mine("13800000002");
		// The avatar widget wraps an ImageView, and only that inner view receives the drawable
		// once the image loads.
		android.widget.ImageView avatar = ((AvatarImageView) menu.findViewById(R.id.avatar)).getmAvaterView();
		Screens.waitFor(() -> avatar.getDrawable() != null);
		assertEquals("大明", text(menu, R.id.name));
		assertEquals("2", text(menu, R.id.id));
		assertEquals("开心", text(menu, R.id.mood_btn));
		// This user is shown with both the VIP and the manager icons.
		assertEquals(View.VISIBLE, menu.findViewById(R.id.me_icon_vip).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.me_icon_manager).getVisibility());

		// Each Mine tab row label is paired with the activity it must start.
		Object[][] entries = {{"我的资料", ModifyPersonalInfoActivity.class}, {"择偶要求", ModifyClauseActivity.class},
				{"我的标签", ChooseLabelActivity.class}, {"我的钱包", MyWalletActivity.class},
				{"我的经纪人", MyBrokerActivity.class}, {"申请成为红娘", ApplyBrokerActivity.class},
				{"设置", SettingsActivity.class}, {"互动记录", InteractionActivity.class}, {"五行运程", LuckDataActivity.class}};
		for (Object[] entry : entries) {
			click(row(menu, (String) entry[0]));
			assertEquals(((Class<?>) entry[1]).getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
		// This entry starts no screen: it shows a progress dialog while it waits on the server,
		// then dismisses it.
		click(row(menu, "申请成为明日之星"));
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		Screens.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aMoodChosenInThePickerIsSavedAndShown() throws Exception {
		MenuActivity menu = mine("13800000001");
		ViewGroup picker = menu.findViewById(R.id.mood_linear);
		// The picker is inflated into this container asynchronously; one child means it is ready.
		Screens.waitFor(() -> picker.getChildCount() == 1);
		click(menu.findViewById(R.id.mood_btn));
		assertTrue(picker.isShown());
		((WheelView) picker.findViewById(R.id.mood_wheel)).setCurrentItem(5);
		click(picker.findViewById(R.id.tv_confirm));
		Screens.waitFor(() -> "郁闷".equals(text(menu, R.id.mood_btn)));
		// Confirming hides the picker again, and the chosen mood is saved both on the server and
		// in the saved user info.
		assertFalse(picker.isShown());
		assertEquals("郁闷", stored(1).get("mood").getAsString());
		assertEquals("郁闷", AppApplication.decryptUserInfo().getMood());
	}
}
