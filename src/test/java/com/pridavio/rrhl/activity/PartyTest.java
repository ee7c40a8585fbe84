/*
 * Robolectric tests of the Discovery tab's party and course lists, their detail pages in
 * WebActivity, and sign-up for free, for gold and by WeChat pay. They also cover booking a teacher
 * and the horoscope page reached from the Mine tab. Screens are opened from the intents the app
 * starts; every activity made through `build` is kept in `built` and taken down after the test.
 * `later` moves the main looper clock one second before most taps, so the app's double-tap guard
 * lets them through. Results are checked on the rendered text and on the relations and gold in
 * `server.store`.
 */
package com.pridavio.rrhl.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.Screens;
import com.pridavio.rrhl.ServerTestBase;
import com.pridavio.rrhl.fragment.DiscoveryFragment2;
import com.pridavio.rrhl.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PartyTest extends ServerTestBase {
	/**
	 * Set by discovery or by the tests that sign in themselves; content() reads through it, so it
	 * must be set before content() is called.
	 */
	private MenuActivity menu;
	/**
	 * Only activities created through build are listed here; those made by Screens.signIn are not
	 * taken down by this class.
	 */
	private final List<ActivityController<?>> built = new ArrayList<ActivityController<?>>();

	@After
	public void tearDown() throws Exception {
		for (ActivityController<?> activity : built) {
			// The lifecycle has to be walked in this order, since destroy is only legal after
			// pause and stop.
			activity.pause().stop().destroy();
		}
	}

	/** Signs the user in and shows the Discovery tab with its party list. */
	private ViewGroup discovery(String mobile) throws Exception {
		menu = Screens.signIn(server, mobile);
		menu.findViewById(R.id.module_discovery).performClick();
		// Five children means the five seeded parties have been bound, not just that the layout
		// exists.
		Screens.waitFor(() -> menu.findViewById(R.id.content_layout) != null && content().getChildCount() == 5);
		return content();
	}

	private ViewGroup content() {
		return (ViewGroup) menu.findViewById(R.id.content_layout);
	}

	/** Taps the view and opens the activity that it started. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T open(View view, Class<T> type) {
		later();
		view.performClick();
		// The application's shadow records starts from any context, including fragments, so the
		// intent is found wherever the tap was handled.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return build(type, intent);
	}

	/** Starts the activity; the test ends it, so no receiver of it outlives the test. */
	private <T extends Activity> T build(Class<T> type, Intent intent) {
		ActivityController<T> activity = Robolectric.buildActivity(type, intent).setup();
		built.add(activity);
		return activity.get();
	}

	/** Lets the clock pass the app's double-tap guard. */
	private static void later() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.title_text)).getText().toString();
	}

	private static String html(Activity activity) {
		// The detail pages load their HTML through loadDataWithBaseURL, so the last such call's
		// data is the page content.
		return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
	}

	private static AlertDialog dialog(String message) throws Exception {
		// Only a dialog with exactly this message counts; String.valueOf turns a missing message
		// into "null" instead of throwing.
		Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && message.equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private boolean signed(String kind, int uid, int id) {
		// A sign-up or booking is recorded as a relation of the given kind from the user to the
		// party or teacher id.
		for (JsonObject relation : server.store.relations) {
			if (relation.get("kind").getAsString().equals(kind) && relation.get("uid_src").getAsInt() == uid
					&& relation.get("uid_dst").getAsInt() == id) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void discoveryListsPartiesAndCoursesAndOpensTheirPages() throws Exception {
		ViewGroup list = discovery("13800000001");
		String shown = Screens.shownText(list);
		// shownText joins the shown texts with line breaks, so each label and value appears on its
		// own line in the expected string.
		assertTrue(shown, shown.contains("春日相亲交友会\n活动时间：\n2036-04-12 14:00\n活动结束：\n2036-04-10 18:00\n活动主题：\n在花园里认识身边的单身朋友"));
		assertTrue(shown, shown.contains("咖啡读书会\n活动时间：2036-03-21 15:00\n活动结束：2036-03-20 18:00"));

		WebActivity party = open(list.getChildAt(0), WebActivity.class);
		assertEquals("活动详情", title(party));
		assertTrue(html(party).contains("地点：广州天河公园"));
		// A party page offers sign-up and hides the consult button, which belongs to teacher
		// pages.
		assertEquals(View.VISIBLE, party.findViewById(R.id.sign_up).getVisibility());
		assertEquals(View.GONE, party.findViewById(R.id.consult).getVisibility());
		party.findViewById(R.id.title_right_btn).performClick();
		Intent share = shadowOf(party).getNextStartedActivity();
		// The title button starts a share intent whose title joins the app's name and the party's
		// name.
		assertEquals("人人婚猎--春日相亲交友会", share.getStringExtra(Intent.EXTRA_TITLE));

		later();
		menu.findViewById(R.id.course_btn).performClick();
		Screens.waitFor(() -> content().getChildCount() == 5);
		shown = Screens.shownText(content());
		assertTrue(shown, shown.contains("恋爱心理课\n") && shown.contains("读懂对方的心\n王老师\n情感咨询 十年经验"));
		assertTrue(shown, shown.contains("脱单训练营\n活动开始：2016-08-01 09:00\n报名截止：2016-07-25 18:00"));
		// The third course's page states a price of 5 gold in its HTML.
		WebActivity course = open(content().getChildAt(2), WebActivity.class);
		assertEquals("课程详情", title(course));
		assertTrue(html(course).contains("报名需5金币"));

		// the tab shown again fetches its parties anew and lists each once
		later();
		menu.findViewById(R.id.module_meet).performClick();
		later();
		menu.findViewById(R.id.module_discovery).performClick();
		// Five children again, after leaving and reopening the tab, shows that the refetched
		// parties replace the old rows instead of adding to them.
		Screens.waitFor(() -> content() != null && content().getChildCount() == 5);
	}

	@Test
	public void theThreeListDiscoveryShowsEachCoursesStartTime() throws Exception {
		menu = Screens.signIn(server, "13800000001");
		DiscoveryFragment2 fragment = new DiscoveryFragment2();
		// DiscoveryFragment2 is not reachable from the menu here, so it is swapped into the menu's
		// fragment container directly.
		menu.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout, fragment).commit();
		Screens.waitFor(() -> fragment.getView() != null);
		ViewGroup courses = (ViewGroup) fragment.getView().findViewById(R.id.content_layout);
		fragment.getView().findViewById(R.id.course_btn).performClick();
		Screens.waitFor(() -> courses.getChildCount() == 5);
		String shown = Screens.shownText(courses);
		assertTrue(shown, shown.contains("恋爱心理课\n活动开始：\n2036-04-18 19:30\n"));
		// The course that starts with its date on a new line differs from the other, whose date
		// stays on the label's line; both layouts are checked.
		assertTrue(shown, shown.contains("脱单训练营\n活动开始：2016-08-01 09:00\n"));
	}

	@Test
	public void signingUpFreeAndWithGold() throws Exception {
		ViewGroup list = discovery("13800000001");
		int before = server.store.gold(1);
		WebActivity free = open(list.getChildAt(0), WebActivity.class);
		free.findViewById(R.id.sign_up).performClick();
		// A free sign-up needs no dialog: the page finishes once the server accepts it, and a
		// relation from user 1 to party 1 is stored.
		Screens.waitFor(free::isFinishing);
		assertTrue(ShadowToast.showedToast("报名成功"));
		assertTrue(signed("party", 1, 1));

		WebActivity gold = open(list.getChildAt(1), WebActivity.class);
		gold.findViewById(R.id.sign_up).performClick();
		dialog("报名将花费您10金币，是否确定？").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.waitFor(gold::isFinishing);
		assertTrue(signed("party", 1, 2));
		// The second party costs 10 gold, so user 1's balance drops by exactly 10.
		assertEquals(before - 10, server.store.gold(1));
	}

	@Test
	public void signUpRefusals() throws Exception {
		ViewGroup list = discovery("13800000005");
		int moves = server.store.goldMoves.size();
		// User 5 sees no sign-up button on the fourth party.
		assertEquals(View.GONE, open(list.getChildAt(3), WebActivity.class).findViewById(R.id.sign_up).getVisibility());

		WebActivity full = open(list.getChildAt(4), WebActivity.class);
		full.findViewById(R.id.sign_up).performClick();
		// The fifth party is full; the refusal is a toast and the page stays open.
		assertTrue(ShadowToast.showedToast("名额已报满!"));
		assertFalse(full.isFinishing());

		WebActivity gold = open(list.getChildAt(1), WebActivity.class);
		gold.findViewById(R.id.sign_up).performClick();
		dialog("报名将花费您10金币，是否确定？").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		dialog("金币不足，您可以通过完善资料、照片、分享、摇钱树、邀请等方式获得免费金币，现在就去充值？")
				.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the posted start of the wallet screen before its intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MyWalletActivity.class.getName(), shadowOf(gold).getNextStartedActivity().getComponent().getClassName());
		assertFalse(signed("party", 5, 2));
		// No relation and no gold move: the refused payment left the store unchanged.
		assertEquals(moves, server.store.goldMoves.size());

		WebActivity free = open(list.getChildAt(0), WebActivity.class);
		free.findViewById(R.id.sign_up).performClick();
		Screens.waitFor(free::isFinishing);
		WebActivity again = open(list.getChildAt(0), WebActivity.class);
		again.findViewById(R.id.sign_up).performClick();
		// A second sign-up for the same free party is refused by the server, and the page stays
		// open.
		Screens.waitFor(() -> ShadowToast.showedToast("您已经报过名了!"));
		assertFalse(again.isFinishing());
	}

	/** Pays for the party priced in money: the WeChat stand-in answers into WXPayEntryActivity. */
	private WXPayEntryActivity pay(WebActivity party) throws Exception {
		later();
		party.findViewById(R.id.sign_up).performClick();
		// The third party is priced in money, so the dialog names yuan instead of gold.
		dialog("报名将花费您￥99元，是否确定？").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// peek waits without taking the intent, so getNextStartedActivity below still returns it.
		Screens.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return build(WXPayEntryActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void signingUpWithWeChatPayNeedsAPaidPayment() throws Exception {
		WebActivity party = open(discovery("13800000001").getChildAt(2), WebActivity.class);
		int gold = server.store.gold(1);
		// Without setNextPayPaid the payment comes back unpaid, so a failure dialog shows and no
		// sign-up is stored.
		pay(party);
		dialog("支付失败！");
		assertFalse(party.isFinishing());
		assertFalse(signed("party", 1, 3));

		// The next payment comes back paid; the sign-up then succeeds and user 1's gold is
		// untouched, since money paid for it.
		WXAPIFactory.setNextPayPaid(true);
		pay(party);
		Screens.waitFor(party::isFinishing);
		assertTrue(ShadowToast.showedToast("报名成功"));
		assertTrue(signed("party", 1, 3));
		assertEquals(gold, server.store.gold(1));
	}

	@Test
	public void bookingATeacherTakesTheChosenPriceInGold() throws Exception {
		discovery("13800000001");
		int gold = server.store.gold(1);
		later();
		menu.findViewById(R.id.course_btn).performClick();
		Screens.waitFor(() -> content().getChildCount() == 5);
		// The first course's teacher view opens the teacher page, whose consult button opens the
		// booking screen for teacher 1.
		WebActivity teacher = open(content().getChildAt(0).findViewById(R.id.teacherView), WebActivity.class);
		assertEquals("教师详情", title(teacher));
		BookTeacherActivity screen = open(teacher.findViewById(R.id.consult), BookTeacherActivity.class);
		assertEquals(1, screen.getIntent().getIntExtra("t_id", 0));
		ListView unchosen = (ListView) screen.findViewById(R.id.lv_bookteacher);
		// The booking screen lists two price options.
		Screens.waitFor(() -> unchosen.getChildCount() == 2);
		((EditText) screen.findViewById(R.id.u_name)).setText("小红");
		((EditText) screen.findViewById(R.id.u_tell)).setText("13800000001");
		screen.findViewById(R.id.title_right_button).performClick();
		// Submitting without a chosen option is refused locally, and the screen stays open.
		assertTrue(ShadowToast.showedToast("请选择咨询项目"));
		assertFalse(screen.isFinishing());
		later();

		// Option 1 (30 yuan) is tried first and fails for lack of gold, and the screen finishes
		// anyway. That is why option 0 needs a new screen built from the same intent. Only option
		// 0 (10 yuan) is paid, so the balance ends exactly 10 lower.
		for (int option = 1; option >= 0; option--) {
			screen = option == 0 ? build(BookTeacherActivity.class, screen.getIntent()) : screen;
			ListView prices = (ListView) screen.findViewById(R.id.lv_bookteacher);
			Screens.waitFor(() -> prices.getChildCount() == 2);
			assertTrue(Screens.shownText(prices).contains("10元\n内容介绍：电话咨询30分钟\n30元\n内容介绍：面对面咨询1小时"));
			prices.getChildAt(option).findViewById(R.id.money_select).performClick();
			((EditText) screen.findViewById(R.id.u_name)).setText("小红");
			((EditText) screen.findViewById(R.id.u_tell)).setText("13800000001");
			screen.findViewById(R.id.title_right_button).performClick();
			Screens.waitFor(screen::isFinishing);
		}
		assertTrue(ShadowToast.showedToast("金币不足"));
		assertTrue(ShadowToast.showedToast("您的预约已发送成功"));
		assertTrue(signed("teacher", 1, 1));
		assertEquals(gold - 10, server.store.gold(1));
	}

	@Test
	public void horoscopeFromTheMineTabAndItsTeachersPage() throws Exception {
		menu = Screens.signIn(server, "13800000001");
		menu.findViewById(R.id.module_mine).performClick();
		Screens.waitFor(() -> menu.findViewById(R.id.lucky_btn) != null);
		LuckDataActivity turned;
		// Opening the page and recreating it happen under the lock on `server.store`, so the first
		// instance's request is answered only after it has been replaced.
		synchronized (server.store) { // the server answers once the screen has been turned
			turned = open(menu.findViewById(R.id.lucky_btn), LuckDataActivity.class);
			built.get(built.size() - 1).recreate();
		}
		// The controller now holds the recreated instance, which must receive the page, while the
		// turned-away instance must never load it.
		LuckDataActivity luck = (LuckDataActivity) built.get(built.size() - 1).get();
		Screens.waitFor(() -> shadowOf((WebView) luck.findViewById(R.id.webview)).getLastLoadDataWithBaseURL() != null);
		// Letting the looper settle gives a late reply to the old instance the chance to arrive
		// before the null check.
		Screens.settle();
		assertNull(shadowOf((WebView) turned.findViewById(R.id.webview)).getLastLoadDataWithBaseURL());
		assertTrue(html(luck), html(luck).contains("小红的五行运程</h3><p>出生：1992-05-01 01:00，壬申年（属猴），丑时"));
		assertTrue(html(luck), html(luck).contains("年柱五行：水。水主智") && html(luck).contains("时柱五行：土。土主信"));

		WebActivity teacher = open(luck.findViewById(R.id.teacher_btn), WebActivity.class);
		assertEquals("教师详情", title(teacher));
		assertTrue(html(teacher).contains("五行命理与姻缘解读"));
		// The horoscope's teacher is teacher 2, unlike the course teacher (teacher 1) in the
		// booking test.
		assertEquals(2, open(teacher.findViewById(R.id.consult), BookTeacherActivity.class).getIntent().getIntExtra("t_id", 0));
	}
}
