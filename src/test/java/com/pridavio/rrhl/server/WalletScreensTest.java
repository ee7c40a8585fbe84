/*
 * Drives the wallet, records, VIP, broker and star screens under Robolectric against
 * ServerTestBase's server, and reads its store (gold, gold moves, users, relations) to confirm
 * what each screen's requests changed. Screens are reached from the menu's Mine tab by their text
 * and built from the intent they started. Payments go through the pay menu: the WXPayEntryActivity
 * intent it starts is built into an activity, so the app's payment-result handling runs. Whether
 * that answer counts as paid is set beforehand with WXAPIFactory.setNextPayPaid, which tearDown
 * resets to false so a paid flag cannot carry into another test.
 */
package com.pridavio.rrhl.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pridavio.rrhl.AppApplication;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.Screens;
import com.pridavio.rrhl.ServerTestBase;
import com.pridavio.rrhl.activity.ApplyBrokerActivity;
import com.pridavio.rrhl.activity.JobAtivity;
import com.pridavio.rrhl.activity.MenuActivity;
import com.pridavio.rrhl.activity.MyBrokerActivity;
import com.pridavio.rrhl.activity.MyWalletActivity;
import com.pridavio.rrhl.activity.PayForVipActivity;
import com.pridavio.rrhl.activity.RecordActivity;
import com.pridavio.rrhl.activity.UpdateTelActivity;
import com.pridavio.rrhl.activity.UserSearchActivity;
import com.pridavio.rrhl.activity.VipServiceActivity;
import com.pridavio.rrhl.http.data.WechatPayResult;
import com.pridavio.rrhl.listview.PullToRefreshListView;
import com.pridavio.rrhl.view.MyDialog;
import com.pridavio.rrhl.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Wallet, records, VIP, my broker, the broker application and today's star, from their screens (in this package for Store.earn/spend). */
@RunWith(RobolectricTestRunner.class)
public class WalletScreensTest extends ServerTestBase {

	@After
	public void tearDown() throws Exception {
		WXAPIFactory.setNextPayPaid(false);
	}

	/** Signs in, lets the Meet tab's requests end and forgets their toasts. */
	private MenuActivity signIn(String mobile) throws Exception {
		MenuActivity menu = Screens.signIn(server, mobile);
		ShadowToast.reset();
		return menu;
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// Taking the intent removes it from the shadow's queue. The type check catches a tap that
		// opened another screen, and setup runs the lifecycle with that intent.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Taps the Mine tab's row with this label and answers the screen it starts. */
	private static <T extends Activity> T fromMine(MenuActivity menu, String label, Class<T> type) {
		menu.findViewById(R.id.module_mine).performClick();
		// The Mine tab's rows appear only after the tab is shown and the main looper idles.
		shadowOf(Looper.getMainLooper()).idle();
		clickRow(menu, label);
		return next(menu, type);
	}

	private static void clickRow(Activity activity, String label) {
		ArrayList<View> found = new ArrayList<View>();
		// Finds views whose text contains the label. The label sits inside a clickable row, so its
		// parent is clicked; with no match, get(0) throws IndexOutOfBoundsException.
		activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		((View) found.get(0).getParent()).performClick();
	}

	/** Lets the clock pass the screens' double-tap guard (OnSingleClickListener). */
	private static void pastDoubleTap() {
		// Advances the main looper's clock 600 ms, running whatever the screens posted in that
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
	}

	private static void waitForToast(String text) throws InterruptedException {
		Screens.waitFor(() -> ShadowToast.showedToast(text));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private JsonObject user(int id) {
		return server.store.user(id);
	}

	/** Chooses WeChat pay in the pay menu; answers the intent of the WeChat pay answer it started. */
	private static Intent payByWechat() throws InterruptedException {
		MyDialog menu = (MyDialog) ShadowDialog.getLatestDialog();
		// The first entry of the pay menu is WeChat pay.
		menu.getContentView().findViewById(R.id.dialog_at_text1).performClick();
		ArrayList<Intent> started = new ArrayList<Intent>();
		// The pay request runs in the background and starts its intent on the application, so the
		// application shadow's queue is polled and unrelated intents are consumed. started.add
		// returns true, so a match both ends the wait and is kept.
		Screens.waitFor(() -> {
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			return intent != null && intent.getComponent().getClassName().equals(WXPayEntryActivity.class.getName()) && started.add(intent);
		});
		return started.get(0);
	}

	private static void answer(Intent payAnswer) {
		// Building the activity with the intent runs the app's payment-result handling as if
		// WeChat had returned.
		Robolectric.buildActivity(WXPayEntryActivity.class, payAnswer).setup();
	}

	/** The user's gold moves in (or out), as the records count them. */
	private int moves(int uid, boolean income) {
		int count = 0;
		for (JsonObject move : server.store.goldMoves) {
			// Counts moves, not amounts: a move counts when its uid matches and the sign of its
			// amount agrees with income. A zero amount counts as outgoing, because 0 > 0 is false.
			count += move.get("uid").getAsInt() == uid && move.get("amount").getAsInt() > 0 == income ? 1 : 0;
		}
		return count;
	}

	/** The wallet's buy-gold dialog with a number typed, then WeChat pay. */
	private static Intent buyGold(MyWalletActivity wallet, String count) throws InterruptedException {
		// Needed when the wallet's buy button was already tapped within the guard window.
		pastDoubleTap();
		wallet.findViewById(R.id.buy_layout).performClick();
		AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(input).getView()).setText(count);
		// The negative button is the one that carries the typed number on to the pay menu; idling
		// lets that menu appear.
		input.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return payByWechat();
	}

	private static String latestDialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void theWalletShowsTheGoldAndAPaidPurchaseCreditsIt() throws Exception {
		MenuActivity menu = signIn("13800000001");
		int gold = server.store.gold(1);
		MyWalletActivity wallet = fromMine(menu, "我的钱包", MyWalletActivity.class);
		Screens.waitFor(() -> text(wallet, R.id.gold_num).equals(String.valueOf(gold)));
		// Money is gold divided by 10 with two decimals: 125 gold shows as 12.50.
		assertEquals(String.format("%.2f", gold / 10.0), text(wallet, R.id.money_num));

		WXAPIFactory.setNextPayPaid(true);
		answer(buyGold(wallet, "50"));
		waitForToast("购买成功");
		// A paid purchase closes the wallet, so a fresh one is opened to read the new total.
		assertTrue(wallet.isFinishing());
		assertEquals(gold + 50, server.store.gold(1));

		MyWalletActivity again = fromMine(menu, "我的钱包", MyWalletActivity.class);
		Screens.waitFor(() -> text(again, R.id.gold_num).equals(String.valueOf(gold + 50)));
		assertEquals(String.format("%.2f", (gold + 50) / 10.0), text(again, R.id.money_num));
	}

	@Test
	public void theRecordsListTheGoldThatMovedInAndOutPageByPage() throws Exception {
		// Twelve single-gold earns and one 2-gold spend give user 9 more than a page of incomes
		// and at least one spending.
		for (int day = 1; day <= 12; day++) {
			server.store.earn(9, 1, "每日赠送");
		}
		server.store.spend(9, 2, "摇一摇");
		MenuActivity menu = signIn("13800000009");
		MyWalletActivity wallet = fromMine(menu, "我的钱包", MyWalletActivity.class);

		clickRow(wallet, "充值记录");
		RecordActivity income = next(wallet, RecordActivity.class);
		ListView list = ((PullToRefreshListView) income.findViewById(R.id.record_list)).getRefreshableView();
		// Counted after seeding, so it includes any incomes the fixture already holds.
		int incomes = moves(9, true);
		// The first page shows 10 records plus header and footer.
		Screens.waitFor(() -> list.getAdapter().getCount() == 10 + 2);
		assertTrue(Screens.shownText(income.getWindow().getDecorView()).contains("每日赠送 +1金币"));
		// Selects the last record, just above the footer, and lets the list lay out before the
		// drag.
		list.setSelection(list.getAdapter().getCount() - 2);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		drag(income.findViewById(R.id.record_list), 400, 100);
		// After the pull, every income shows: with 12 incomes, 14 rows.
		Screens.waitFor(() -> list.getAdapter().getCount() == incomes + 2);

		// The wallet is still open under the income screen, so its other row can be tapped
		// directly.
		clickRow(wallet, "消费记录");
		RecordActivity spending = next(wallet, RecordActivity.class);
		ListView out = ((PullToRefreshListView) spending.findViewById(R.id.record_list)).getRefreshableView();
		Screens.waitFor(() -> out.getAdapter().getCount() == moves(9, false) + 2);
		assertTrue(Screens.shownText(spending.getWindow().getDecorView()).contains("摇一摇 -2金币"));
	}

	private static void drag(View view, float fromY, float toY) {
		long time = SystemClock.uptimeMillis();
		// Down at fromY, a first 20-pixel step up, then move and lift at toY, the events 10 ms
		// apart.
		float[] ys = {fromY, fromY - 20, toY, toY};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < ys.length; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, actions[i], 100, ys[i], 0));
		}
	}

	@Test
	public void theVipScreenCallsTheServiceAndAPaidPlanMakesTheUserVip() throws Exception {
		MenuActivity menu = signIn("13800000001");
		// The menu's left title button opens the VIP screen.
		menu.findViewById(R.id.title_left_btn).performClick();
		VipServiceActivity vip = next(menu, VipServiceActivity.class);

		vip.findViewById(R.id.second_btn).performClick();
		// The second button switches the pager to page 1.
		assertEquals(1, ((android.support.v4.view.ViewPager) vip.findViewById(R.id.pager)).getCurrentItem());
		vip.findViewById(R.id.dial).performClick();
		// Dialing asks first, with the service number as the dialog's message.
		assertEquals("400-555-0100", latestDialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(vip).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// Confirming starts ACTION_CALL with a tel: Uri of the same number.
		assertEquals("tel:400-555-0100", call.getDataString());

		vip.findViewById(R.id.apply_vip).performClick();
		PayForVipActivity pay = next(vip, PayForVipActivity.class);
		((RadioButton) pay.findViewById(R.id.radio2)).setChecked(true);
		pay.findViewById(R.id.cofirm_pay_btn).performClick();
		WXAPIFactory.setNextPayPaid(true);
		answer(payByWechat());
		waitForToast("支付成功");
		// No network-error toast may appear along the way.
		assertFalse(ShadowToast.showedToast(pay.getString(R.string.err_net)));
		assertEquals(1, user(1).get("isvip").getAsInt());
		// %tF formats the calendar as year-month-day with hyphens, the form vip_end is stored in.
		assertEquals(String.format("%tF", addMonths(3)), user(1).get("vip_end").getAsString());
	}

	private static java.util.Calendar addMonths(int months) {
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		// Calendar.add clamps the day at the end of a shorter month, so 30 November plus 3 months
		// gives the last day of February.
		calendar.add(java.util.Calendar.MONTH, months);
		return calendar;
	}

	@Test
	public void anUnpaidPaymentChangesNothingAndAPaidOneCountsOnce() throws Exception {
		MenuActivity menu = signIn("13800000001");
		int gold = server.store.gold(1);
		MyWalletActivity wallet = fromMine(menu, "我的钱包", MyWalletActivity.class);
		// The paid flag is still false from tearDown, so this payment answers as failed.
		answer(buyGold(wallet, "30"));
		assertEquals("支付失败！", latestDialogMessage());
		assertFalse(wallet.isFinishing());
		// A failed payment leaves the wallet open and the gold unchanged.
		assertEquals(gold, server.store.gold(1));

		WXAPIFactory.setNextPayPaid(true);
		Intent paid = buyGold(wallet, "30");
		// The app keeps the pending order in the static AppApplication.mReqInfo. It is saved here
		// and put back before the same answer is replayed, so the second callback names an order
		// the server has already paid.
		WechatPayResult.ReqInfo order = AppApplication.mReqInfo;
		answer(paid);
		waitForToast("购买成功");
		assertEquals(gold + 30, server.store.gold(1));
		AppApplication.mReqInfo = order;
		answer(paid);
		Screens.waitFor(() -> latestDialogMessage().startsWith("回调服务器出错"));
		// The server refuses the repeated order and the gold stays credited once.
		assertEquals("回调服务器出错！\n订单不存在或已支付", latestDialogMessage());
		assertEquals(gold + 30, server.store.gold(1));

		menu.findViewById(R.id.module_meet).performClick();
		// The Meet tab's right title button opens the user search, whose apply button leads to the
		// VIP payment.
		menu.findViewById(R.id.title_right_btn).performClick();
		UserSearchActivity search = next(menu, UserSearchActivity.class);
		search.findViewById(R.id.apply_btn).performClick();
		PayForVipActivity pay = next(search, PayForVipActivity.class);
		((RadioButton) pay.findViewById(R.id.radio1)).setChecked(true);
		pay.findViewById(R.id.cofirm_pay_btn).performClick();
		answer(payByWechat());
		assertEquals("支付失败！", latestDialogMessage());
		// An unpaid plan sets no VIP flag and stores no end date.
		assertEquals(0, user(1).get("isvip").getAsInt());
		assertNull(user(1).get("vip_end"));
	}

	@Test
	public void myBrokerTakesABrokersNumberOnly() throws Exception {
		MenuActivity menu = signIn("13800000009");
		MyBrokerActivity broker = fromMine(menu, "我的经纪人", MyBrokerActivity.class);
		((EditText) broker.findViewById(R.id.broker_code)).setText("4");
		broker.findViewById(R.id.submit_btn).performClick();
		waitForToast("经纪人编号不存在");
		assertFalse(broker.isFinishing());
		assertEquals(0, user(9).get("broker_id").getAsInt());

		((EditText) broker.findViewById(R.id.broker_code)).setText(" 3 ");
		// Second tap on the same button, so the clock first passes the guard.
		pastDoubleTap();
		broker.findViewById(R.id.submit_btn).performClick();
		waitForToast("已提交成功");
		assertTrue(broker.isFinishing());
		assertEquals(3, user(9).get("broker_id").getAsInt());
		// The locally kept user info takes the new broker id as well.
		assertEquals(3, AppApplication.decryptUserInfo().getBroker_id());
	}

	/** What the server holds for user 9's broker information field (real_name is the user's own). */
	private String saved(String field) {
		// real_name lives on the user record and the other fields in broker_info; a missing object
		// or field gives null.
		JsonObject from = field.equals("real_name") ? user(9) : user(9).getAsJsonObject("broker_info");
		return from != null && from.has(field) ? from.get(field).getAsString() : null;
	}

	/** Types the value into the row's edit dialog and waits for it to be saved. */
	private void edit(ApplyBrokerActivity screen, String field, String value) throws InterruptedException {
		// Each row carries its field name as its view tag.
		screen.getWindow().getDecorView().findViewWithTag(field).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(value);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// An empty value ends the wait at once, since nothing is expected to be saved for it.
		Screens.waitFor(() -> value.isEmpty() || value.equals(saved(field)));
	}

	@Test
	public void theBrokerApplicationIsFilledInAndStored() throws Exception {
		MenuActivity menu = signIn("13800000009");
		ApplyBrokerActivity apply = fromMine(menu, "申请成为红娘", ApplyBrokerActivity.class);
		View submit = apply.findViewById(R.id.title_right_btn);
		submit.performClick();
		// Submitting before the required fields are filled is refused with this toast.
		waitForToast("请先填写真实姓名、所在公司和公司电话");

		// The empty name must be refused with a toast rather than saved.
		edit(apply, "real_name", "");
		assertTrue(ShadowToast.showedToast("请输入银行卡号"));
		edit(apply, "real_name", "王文博");
		edit(apply, "company", "幸福婚介");
		edit(apply, "yh_card", "6222021234567890");
		// The bank name is derived from the card number, shown on the screen and saved without
		// being typed.
		Screens.waitFor(() -> text(apply, R.id.bank_name).equals("中国工商银行") && "中国工商银行".equals(saved("yh_bank")));

		apply.getWindow().getDecorView().findViewWithTag("jobtitle").performClick();
		Intent job = shadowOf(apply).getNextStartedActivity();
		assertEquals(JobAtivity.class.getName(), job.getComponent().getClassName());
		// JobAtivity is not run; its result comes back directly with code 1001 and the extras
		// success and job.
		shadowOf(apply).receiveResult(job, 1001, new Intent().putExtra("success", true).putExtra("job", "红娘"));
		Screens.waitFor(() -> "红娘".equals(saved("jobtitle")));

		apply.getWindow().getDecorView().findViewWithTag("telephone").performClick();
		Intent telIntent = shadowOf(apply).getNextStartedActivity();
		UpdateTelActivity tel = Robolectric.buildActivity(UpdateTelActivity.class, telIntent).setup().get();
		tel.findViewById(R.id.title_right_button).performClick();
		// An empty phone form is refused with this toast.
		assertTrue(ShadowToast.showedToast("请输入分机号"));
		((EditText) tel.findViewById(R.id.ed_quhao)).setText("021");
		((EditText) tel.findViewById(R.id.ed_zuojihao)).setText("66668888");
		pastDoubleTap();
		tel.findViewById(R.id.title_right_button).performClick();
		assertTrue(tel.isFinishing());
		shadowOf(apply).receiveResult(telIntent, shadowOf(tel).getResultCode(), shadowOf(tel).getResultIntent());
		// Area code, number and the empty extension are joined with hyphens: 021, 66668888 and
		// nothing give 021-66668888-.
		Screens.waitFor(() -> "021-66668888-".equals(saved("telephone")));
		assertEquals("021-66668888-", text(apply, R.id.company_phone));

		pastDoubleTap();
		submit.performClick();
		waitForToast("申请已提交，请等待审核");
		// The application is stored as a broker_apply relation for user 9.
		JsonObject application = server.store.relation("broker_apply", 9, 0);
		assertNotNull(application);
		assertEquals("王文博", application.get("real_name").getAsString());
		JsonObject info = application.getAsJsonObject("broker_info");
		assertEquals("幸福婚介", info.get("company").getAsString());
		assertEquals("021-66668888-", info.get("telephone").getAsString());
		assertEquals("红娘", info.get("jobtitle").getAsString());
		assertEquals("6222021234567890", info.get("yh_card").getAsString());
		assertEquals("中国工商银行", info.get("yh_bank").getAsString());
		// The locally kept user info takes the real name too.
		assertEquals("王文博", AppApplication.decryptUserInfo().getReal_name());
	}

	@Test
	public void applyingForTodaysStarShowsTheAnswerOncePerDay() throws Exception {
		MenuActivity menu = signIn("13800000001");
		menu.findViewById(R.id.module_mine).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The row sends the request directly without opening a screen.
		clickRow(menu, "申请成为明日之星");
		waitForToast("申请成功，请等待审核");
		assertNotNull(server.store.relation("star_apply", 1, 0));

		clickRow(menu, "申请成为明日之星");
		// A second application on the same day is refused with this toast.
		waitForToast("您今天已经申请过了");
	}
}
