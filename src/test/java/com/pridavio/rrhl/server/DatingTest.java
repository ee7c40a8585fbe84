/*
 * Drives the dating invitation screens under Robolectric against the test server that
 * ServerTestBase supplies as `server`, and checks both what the screens show and what the server's
 * stored datings become. Each test signs in through Screens and opens LaunchActivity from the
 * menu. It then moves between screens by taking the intent the current screen started and building
 * that activity with start. handBack replays a finished screen's result code and intent into the
 * screen that started it. Network replies arrive asynchronously, so every wait for a reply goes
 * through Screens.waitFor.
 */
package com.pridavio.rrhl.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.JsonObject;
import com.pridavio.rrhl.AppApplication;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.Screens;
import com.pridavio.rrhl.ServerTestBase;
import com.pridavio.rrhl.activity.ChooseMerchant;
import com.pridavio.rrhl.activity.ChooseRestaurant;
import com.pridavio.rrhl.activity.LaunchActivity;
import com.pridavio.rrhl.activity.LaunchDetailActivity;
import com.pridavio.rrhl.activity.LaunchInvitationActivity;
import com.pridavio.rrhl.activity.MenuActivity;
import com.pridavio.rrhl.activity.MessageDetailActivity;
import com.pridavio.rrhl.activity.ModifyActivity;
import com.pridavio.rrhl.activity.RestaurantDetailActivity;
import com.pridavio.rrhl.data.ListLaunch;
import com.pridavio.rrhl.http.data.RestaurantResult.Restaurant;
import com.pridavio.rrhl.listview.PullToRefreshListView;
import com.pridavio.rrhl.view.MyDialog;
import com.pridavio.rrhl.view.TitleBar;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationManager;

import kankan.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

/** Dating invitations: the list, the detail (revoke, cancel a sign-up, chat) and publishing one with a restaurant. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class DatingTest extends ServerTestBase {

	@Before
	public void setUp() throws Exception {
		// Cleared so that each test starts without coordinates that an earlier test's delivered
		// location fix may have left in these static fields.
		AppApplication.latitude = null;
		AppApplication.longitude = null;
	}

	@After
	public void tearDown() throws Exception {
		// Cleared again so that a fix delivered here cannot change another test class's distances.
		AppApplication.latitude = null;
		AppApplication.longitude = null;
	}

	private JsonObject dating(int id) {
		// Maps an id onto list index id - 1, which assumes the server's list holds ids 1, 2, 3… in
		// order; dating(8) reads index 7.
		return DatingApi.of(server).datings.get(id - 1);
	}

	/** Signs 小红 in and opens the invitations from the Meet tab, the first page loaded. */
	private LaunchActivity openInvitations() throws Exception {
		MenuActivity menu = Screens.signIn(server, "13800000001");
		// The menu's Meet layout may not exist right after sign-in, so it is waited for before the
		// tap.
		Screens.waitFor(() -> menu.findViewById(R.id.launch_layout) != null);
		menu.findViewById(R.id.launch_layout).performClick();
		// The tap only records an intent; start builds LaunchActivity from it.
		LaunchActivity list = (LaunchActivity) start(menu, LaunchActivity.class);
		// The count includes a header row and a footer row, so a count above 2 means at least one
		// invitation has arrived.
		Screens.waitFor(() -> list(list).getCount() > 2);
		return list;
	}

	private static String desc(LaunchActivity list, int position) {
		// Position 0 is the pull header, so position 1 is the first invitation.
		return ((ListLaunch) list(list).getItemAtPosition(position)).getDt_desc();
	}

	private static ListView list(Activity activity) {
		// The pull-to-refresh view wraps the real ListView, whose counts and positions include
		// that header and footer.
		return ((PullToRefreshListView) activity.findViewById(R.id.message_list)).getRefreshableView();
	}

	/** Builds the activity that the screen started last. */
	private static Activity start(Activity from, Class<? extends Activity> cls) {
		// getNextStartedActivity takes the intent off the shadow's queue, so each started screen
		// is taken only once; the class check fails fast when a tap opened a different screen.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// setup runs create, start and resume with the app's own intent, so its extras reach the
		// new screen.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Taps the list's row (1 is the first, after the pull header) and waits for the detail it opens. */
	private static LaunchDetailActivity openDetail(LaunchActivity list, int position) throws Exception {
		// A null view is passed, so this works only while the list's item listener reads the
		// position and not the view.
		list(list).performItemClick(null, position, 0);
		LaunchDetailActivity detail = (LaunchDetailActivity) start(list, LaunchDetailActivity.class);
		// The name field is filled when the detail's request answers; an empty field means it is
		// still loading.
		Screens.waitFor(() -> ((TextView) detail.findViewById(R.id.name)).length() > 0);
		return detail;
	}

	private static void clickDialog(int id) {
		((MyDialog) ShadowDialog.getLatestDialog()).getContentView().findViewById(id).performClick();
	}

	private static void clickTitleButton(Activity activity) {
		// Advancing the main looper's clock one second runs tasks the screen posted or delayed
		// before the title button is tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		((TitleBar) activity.findViewById(R.id.title_bar)).findViewById(R.id.title_right_btn).performClick();
	}

	/** Hands the finished screen's result back to the screen that started it. */
	private static void handBack(Activity to, Activity finished) {
		// Asserting isFinishing first proves the screen called finish, so its result code and
		// intent are final.
		assertTrue(finished.isFinishing());
		ShadowActivity shadow = shadowOf(finished);
		// receiveResult calls the starter's onActivityResult and finds the request code by
		// matching the intent the starter launched, which is why the finished screen's own intent
		// is passed.
		shadowOf(to).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
	}

	private static void pullUp(PullToRefreshListView view) {
		ListView list = view.getRefreshableView();
		// Selecting the last row puts the list at its bottom end before the drag, and idling lets
		// that selection lay out.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		long now = SystemClock.uptimeMillis();
		// The finger goes down at y 300 and lifts at y 50, a 250-pixel upward drag at x 100; all
		// four events carry the same timestamp.
		for (int[] move : new int[][] {{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 250}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 50}}) {
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, move[0], 100, move[1], 0));
		}
	}

	/** Picks the restaurant through 指定餐厅: the kind or area, the restaurant list (pulled up for more), its detail, back. */
	private static void chooseRestaurant(LaunchInvitationActivity form, String kindOrArea, String name) throws Exception {
		form.findViewById(R.id.layout_address).performClick();
		// The address row opens a MyDialog whose first entry leads to ChooseMerchant.
		clickDialog(R.id.dialog_at_text1);
		ChooseMerchant merchant = (ChooseMerchant) start(form, ChooseMerchant.class);
		ViewGroup kinds = merchant.findViewById(R.id.LinearLayout_01);
		// Kinds and areas come from the server, so the container is waited on until it holds
		// children.
		Screens.waitFor(() -> kinds.getChildCount() > 0);
		// Every touchable TextView whose text equals kindOrArea is clicked; the loop does not stop
		// at the first match.
		for (View cell : merchant.getWindow().getDecorView().getTouchables()) {
			if (cell instanceof TextView && kindOrArea.equals(((TextView) cell).getText().toString())) {
				cell.performClick();
			}
		}
		ChooseRestaurant restaurants = (ChooseRestaurant) start(merchant, ChooseRestaurant.class);
		ListView list = list(restaurants);
		Screens.waitFor(() -> list.getCount() > 2);
		// Starts at 1 to skip the header.
		int position = 1;
		// Scans rows until the name matches. With 12 rows (10 restaurants), position runs 1 to 10;
		// at 11, which is count - 1 and the footer, it pulls up, waits for more rows and goes on
		// checking from 11.
		while (!name.equals(((Restaurant) list.getItemAtPosition(position)).getName())) {
			// Taken before the pull so the wait compares against the old size, and kept in a final
			// local so the lambda can read it.
			int count = list.getCount();
			if (++position == count - 1) {
				pullUp((PullToRefreshListView) restaurants.findViewById(R.id.message_list));
				Screens.waitFor(() -> list.getCount() > count);
			}
		}
		list.performItemClick(null, position, 0);
		RestaurantDetailActivity detail = (RestaurantDetailActivity) start(restaurants, RestaurantDetailActivity.class);
		// The detail must show the chosen name, which proves the scan tapped the matching row.
		assertTrue(Screens.shownText(detail.getWindow().getDecorView()).contains(name));
		clickTitleButton(detail);
		// Results unwind innermost first: detail to restaurant list, list to merchant, merchant to
		// form. The form sees the restaurant only after the whole chain has been handed back.
		handBack(restaurants, detail);
		handBack(merchant, restaurants);
		handBack(form, merchant);
	}

	/** 指定日期 or the time row: ModifyActivity's date or time picker, confirmed and handed back. */
	private static void pickDateOrTime(LaunchInvitationActivity form, boolean date) {
		if (date) {
			form.findViewById(R.id.layout_date).performClick();
			// The date row first asks through a MyDialog; its first entry opens ModifyActivity to
			// pick a date.
			clickDialog(R.id.dialog_at_text1);
		} else {
			form.findViewById(R.id.layout_time).performClick();
		}
		ModifyActivity modify = (ModifyActivity) start(form, ModifyActivity.class);
		// ModifyActivity shows its picker in a MyDialog, so the latest dialog is that picker.
		View picker = ((MyDialog) ShadowDialog.getLatestDialog()).getContentView();
		// DatePicker months count from 0, so 11 is December and the form later shows 2026-12-31;
		// the time branch gives 19:30.
		if (date) {
			((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(2026, 11, 31);
		} else {
			((TimePicker) picker.findViewById(R.id.time_picker)).setHour(19);
			((TimePicker) picker.findViewById(R.id.time_picker)).setMinute(30);
		}
		// Confirm closes the picker with its value; the title button then finishes ModifyActivity,
		// whose result is handed to the form.
		picker.findViewById(R.id.confirm).performClick();
		clickTitleButton(modify);
		handBack(form, modify);
	}

	private static void publishRefused(LaunchInvitationActivity form, String toast) {
		clickTitleButton(form);
		// The toast text doubles as the failure message, so a failing run names the check that did
		// not refuse.
		assertTrue(toast, ShadowToast.showedToast(toast));
	}

	@Test
	public void theListShowsTheOpenInvitationsAndATapOpensOne() throws Exception {
		LaunchActivity list = openInvitations();
		// 12 rows are the header, a first page of 10 invitations and the footer.
		assertEquals(12, list(list).getCount());
		String shown = Screens.shownText(list(list));
		// The first row's name line opens the shown text; the other strings come from rows further
		// down the first page.
		assertTrue(shown, shown.startsWith("小红\n") && shown.contains("平安夜一起吃午饭") && shown.contains("上城区延安路258号") && shown.contains("未知"));
		// Checks order as well as presence: the coffee invitation comes before the hotpot one.
		assertTrue(shown, shown.indexOf("下午喝杯咖啡聊聊天") < shown.indexOf("想找人一起吃火锅"));
		assertEquals("周末一起去楼外楼吃西湖醋鱼", desc(list, 4));

		// Pulling up loads the one remaining invitation, making 13 rows. Rows 1 and 11 then show
		// that the first page stayed in place and the new row was appended.
		pullUp((PullToRefreshListView) list.findViewById(R.id.message_list));
		Screens.waitFor(() -> list(list).getCount() == 13);
		assertEquals("平安夜一起吃午饭", desc(list, 1));
		assertEquals("运河边吃个午饭", desc(list, 11));

		list(list).performItemClick(null, 4, 0);
		// Row 4 is dating 8, whose id reaches the detail as the string extra DATINGID.
		assertEquals("8", shadowOf(list).getNextStartedActivity().getStringExtra("DATINGID"));
	}

	@Test
	public void theDetailShowsTheInvitationAndGoToChatOpensTheInviter() throws Exception {
		LaunchDetailActivity detail = openDetail(openInvitations(), 4);
		String shown = Screens.shownText(detail.getWindow().getDecorView());
		// Every field of dating 8 must appear somewhere in the detail's shown text, including the
		// date, time and restaurant.
		for (String text : new String[] {"志强", "周末一起去楼外楼吃西湖醋鱼", "我买单", "只限女生", "我接送", "2026-12-20", "18:30", "楼外楼", "未知"}) {
			assertTrue(text + " in " + shown, shown.contains(text));
		}
		assertEquals(View.VISIBLE, detail.findViewById(R.id.launch_img).getVisibility());
		// The signed-in user did not publish this invitation, so revoke is hidden while the photo
		// shows.
		assertEquals(View.GONE, detail.findViewById(R.id.revoke_launch).getVisibility());

		detail.findViewById(R.id.interested).performClick();
		Intent chat = shadowOf(detail).getNextStartedActivity();
		assertEquals(MessageDetailActivity.class.getName(), chat.getComponent().getClassName());
		// The chat is started with the inviter's user id 3 and name as extras.
		assertEquals(3, chat.getIntExtra("userid", 0));
		assertEquals("志强", chat.getStringExtra("name"));
	}

	@Test
	public void cancellingTheSignUpTellsTheServerAndTheScreenStays() throws Exception {
		LaunchDetailActivity detail = openDetail(openInvitations(), 4);
		// The current user has signed up for dating 8, so the cancel row shows.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.revoke_registration).getVisibility());
		detail.findViewById(R.id.registration_Ccancel).performClick();
		// The cancel asks for confirmation first; nothing reaches the server until the positive
		// button is tapped.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.waitFor(() -> dating(8).getAsJsonArray("signups").size() == 0);
		// The detail stays open but sets RESULT_OK for the list that started it.
		assertFalse(detail.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
	}

	@Test
	public void revokingOnesOwnInvitationClosesTheDetailAndTheListDropsIt() throws Exception {
		LaunchActivity list = openInvitations();
		// Row 1 is dating 11, the signed-in user's own and the newest.
		LaunchDetailActivity detail = openDetail(list, 1);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.revoke_launch).getVisibility());
		detail.findViewById(R.id.revoke_launch).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The server's dt_status for dating 11 becomes 1 once the revoke is stored.
		Screens.waitFor(() -> dating(11).get("dt_status").getAsInt() == 1);
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

		// Handing RESULT_OK back makes the list reload without the revoked invitation, and the
		// next one moves up to row 1.
		handBack(list, detail);
		Screens.waitFor(() -> "下午喝杯咖啡聊聊天".equals(desc(list, 1)));
		// Skips the header at 0 and the footer at count - 1.
		for (int position = 1; position < list(list).getCount() - 1; position++) {
			assertFalse("平安夜一起吃午饭".equals(desc(list, position)));
		}
	}

	@Test
	public void publishingWithARestaurantTimeAndPhotosShowsInTheListAndDetail() throws Exception {
		LaunchActivity list = openInvitations();
		list.findViewById(R.id.publish_up).performClick();
		LaunchInvitationActivity form = (LaunchInvitationActivity) start(list, LaunchInvitationActivity.class);
		chooseRestaurant(form, "杭帮菜", "弄堂里(滨江店)");
		// Choosing the restaurant fills the form's city field with the restaurant's address.
		assertEquals("滨江区江南大道228号", ((TextView) form.findViewById(R.id.city)).getText().toString());
		pickDateOrTime(form, true);
		pickDateOrTime(form, false);
		assertEquals("2026-12-31", ((TextView) form.findViewById(R.id.date)).getText().toString());
		assertEquals("19:30", ((TextView) form.findViewById(R.id.time)).getText().toString());
		// These choices show on the detail at the end as 我买单, 只限女生 and 各自出发.
		form.findViewById(R.id.sex01).performClick();
		form.findViewById(R.id.payperson00).performClick();
		form.findViewById(R.id.goway02).performClick();
		((EditText) form.findViewById(R.id.lauch_msgEt)).setText("新年前一起吃顿饭");

		ViewGroup photos = form.findViewById(R.id.photo_layout);
		File picture = new File(form.getCacheDir(), "picture.png");
		// A 40×30 PNG in the cache dir serves both as the camera shot and as the album pick; the
		// server later sees its width.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
		// Child 0 is the add tile, which offers camera or album.
		photos.getChildAt(0).performClick();
		clickDialog(R.id.camara);
		Intent camera = shadowOf(form).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// No camera runs here. The picture is copied to the EXTRA_OUTPUT file the form named, and
		// RESULT_OK comes back with an empty intent, so the form must read that file itself.
		java.nio.file.Files.copy(picture.toPath(), new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath());
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// Two children mean one photo plus the add tile; the photo goes in before the tile, so
		// child 1 is the tile for the next tap.
		Screens.waitFor(() -> photos.getChildCount() == 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		photos.getChildAt(1).performClick();
		clickDialog(R.id.album);
		Intent gallery = shadowOf(form).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// The album's answer carries the picked picture as a file Uri in the intent's data.
		shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Screens.waitFor(() -> photos.getChildCount() == 3);

		clickTitleButton(form);
		Screens.waitFor(form::isFinishing);
		assertTrue(ShadowToast.showedToast("发布成功"));
		// The new dating is id 12, the next after the 11 already stored.
		JsonObject stored = dating(12);
		// The publisher is user 1, the signed-in account.
		assertEquals("1", stored.get("dt_uid").getAsString());
		assertEquals("106", stored.get("business_id").getAsString());
		assertEquals(2, stored.getAsJsonArray("photos").size());
		// The second photo's stored width equals the PNG's 40 pixels.
		assertEquals(40, stored.getAsJsonArray("photos").get(1).getAsJsonObject().get("dt_img_w").getAsInt());

		handBack(list, form);
		// The new invitation becomes row 1 once the list reloads with the handed-back result.
		Screens.waitFor(() -> "新年前一起吃顿饭".equals(desc(list, 1)));
		assertTrue(Screens.shownText(list(list)).startsWith("小红\n"));
		LaunchDetailActivity detail = openDetail(list, 1);
		String shown = Screens.shownText(detail.getWindow().getDecorView());
		for (String text : new String[] {"新年前一起吃顿饭", "我买单", "只限女生", "各自出发", "2026-12-31", "19:30", "弄堂里(滨江店)"}) {
			assertTrue(text + " in " + shown, shown.contains(text));
		}
		// The photo loads asynchronously, so the drawable is waited for.
		Screens.waitFor(() -> ((ImageView) detail.findViewById(R.id.launch_img)).getDrawable() != null);
	}

	@Test
	public void aPublishIsRefusedByEachCheckOfTheScreen() throws Exception {
		LaunchActivity list = openInvitations();
		list.findViewById(R.id.publish_up).performClick();
		LaunchInvitationActivity form = (LaunchInvitationActivity) start(list, LaunchInvitationActivity.class);
		// The checks refuse in a fixed order: city, place, date, time, sex, payment, travel,
		// message. Each step fills one field and expects the next refusal.
		publishRefused(form, "请选择就餐城市");
		form.findViewById(R.id.layout_address).performClick();
		// The address dialog's third entry picks a city through ModifyActivity's wheel; item 2
		// gives 广东.广州.
		clickDialog(R.id.dialog_at_text3);
		ModifyActivity modify = (ModifyActivity) start(form, ModifyActivity.class);
		((WheelView) modify.findViewById(R.id.wheel1)).setCurrentItem(2);
		clickTitleButton(modify);
		handBack(form, modify);
		assertEquals("广东.广州", ((TextView) form.findViewById(R.id.city)).getText().toString());
		publishRefused(form, "请选择就餐地点");
		// This restaurant is reached by area rather than by kind.
		chooseRestaurant(form, "西湖区", "海底捞火锅(文三路店)");
		publishRefused(form, "请选择就餐日期");
		form.findViewById(R.id.layout_date).performClick();
		// The date dialog's second entry sets the date without ModifyActivity, so the next refusal
		// is about the time.
		clickDialog(R.id.dialog_at_text2);
		publishRefused(form, "请选择就餐时间");
		pickDateOrTime(form, false);
		publishRefused(form, "请选择被邀请人性别");
		form.findViewById(R.id.sex02).performClick();
		publishRefused(form, "请选择就餐付款方式");
		form.findViewById(R.id.payperson02).performClick();
		publishRefused(form, "请选择就餐出行方式");
		form.findViewById(R.id.goway02).performClick();
		publishRefused(form, "请说点什么吧");
		assertFalse(form.isFinishing());
		// Nothing was published: the form is still open and the server still holds 11 datings.
		assertEquals(11, DatingApi.of(server).datings.size());
	}

	@Test
	public void aRefusedCategoryListShowsTheServersWord() throws Exception {
		// Overrides the route so that it answers with an error code and message; the screen must
		// toast the server's message.
		server.on("/App/Dianping/category_list", request -> Replies.error("300001", "该城市暂无商户"));
		Screens.signIn(server, "13800000001");
		// Built without an intent, so ChooseMerchant's first request is the refused category list.
		Robolectric.buildActivity(ChooseMerchant.class).setup();
		Screens.waitFor(() -> ShadowToast.showedToast("该城市暂无商户"));
	}

	@Test
	public void onlyTheInviterMayRevoke() throws Exception {
		// Row 3 is dating 9, which another user published.
		LaunchDetailActivity detail = openDetail(openInvitations(), 3);
		assertEquals(View.GONE, detail.findViewById(R.id.revoke_launch).getVisibility());
		// performClick works on a GONE view, so the hidden button is tapped anyway to make the
		// server refuse.
		detail.findViewById(R.id.revoke_launch).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.waitFor(() -> ShadowToast.showedToast("只能撤销自己发布的邀请"));
		// dt_status stays 0 after the refusal.
		assertEquals(0, dating(9).get("dt_status").getAsInt());
	}

	@Test
	public void aDeliveredFixGivesTheDistancesOfListAndDetail() throws Exception {
		// Hands the app this location as its fix before the list is opened, so the distances use
		// it.
		TencentLocationManager.deliverFix(new TencentLocation() {
			public double getLatitude() {
				return 30.259;
			}

			public double getLongitude() {
				return 120.155;
			}
		});
		LaunchActivity list = openInvitations();
		// Child 1 is the first invitation's row view, after the header at 0.
		View row = list(list).getChildAt(1);
		// The same distance of about 0.96 km, within 0.02, must show in the row, the item data and
		// the detail.
		assertEquals(0.96, kilometres(((TextView) row.findViewById(R.id.distance)).getText()), 0.02);
		assertEquals(0.96, kilometres(((ListLaunch) list(list).getItemAtPosition(1)).getDistance()), 0.02);
		LaunchDetailActivity detail = openDetail(list, 1);
		assertEquals(0.96, kilometres(((TextView) detail.findViewById(R.id.distance)).getText()), 0.02);
	}

	private static double kilometres(CharSequence text) {
		// Asserts the km suffix, then parses what is left as a decimal.
		assertTrue(text.toString(), text.toString().endsWith("km"));
		return Double.parseDouble(text.toString().replace("km", ""));
	}
}
