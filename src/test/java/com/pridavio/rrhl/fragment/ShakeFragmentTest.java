/*
 * Robolectric tests for the Shake tab. setUp gives every MediaPlayer source a 500 ms duration and
 * registers an accelerometer, and readShakes feeds that sensor strong readings. showShakeTab
 * pauses the Choreographer, so waitFor advances the main looper 16 ms per poll; layout and timed
 * UI happen only as the clock moves. shake counts as done when the result layout shows or a new
 * toast appears. The tests check the remaining-shakes text, gold in the server store, the buy
 * dialog, refusals and invitations, and that a shake read while a purchase is pending counts once.
 */
package com.pridavio.rrhl.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.Screens;
import com.pridavio.rrhl.ServerTestBase;
import com.pridavio.rrhl.activity.MenuActivity;
import com.pridavio.rrhl.activity.ShakeInviteActivity;
import com.pridavio.rrhl.listview.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ShakeFragmentTest extends ServerTestBase {
	private SensorManager sensors;

	@Before
	public void setUp() throws Exception {
		// MediaInfo(500, 0) gives a 500 ms duration and no preparation delay, so any sound played
		// finishes as the looper clock advances.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Without this sensor, getDefaultSensor in readShakes would have no accelerometer to
		// return.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	private MenuActivity showShakeTab(String mobile) throws Exception {
		MenuActivity menu = Screens.signIn(server, mobile);
		// With the Choreographer paused, frames run only when the main looper's clock is moved,
		// which the local waitFor does.
		ShadowChoreographer.setPaused(true);
		menu.findViewById(R.id.module_shake).performClick();
		// The count text ends in "次）" only once the remaining number has been filled in.
		waitFor(() -> menu.findViewById(R.id.shake_count) != null && count(menu).contains("次）"));
		return menu;
	}

	/** Screens.waitFor with the clock moving a frame at a time: the paused Choreographer lays out only then. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		Screens.waitFor(() -> {
			// 16 ms is about one frame at 60 Hz, so each poll lets one paused frame run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			return condition.getAsBoolean();
		});
	}

	private static String count(MenuActivity menu) {
		return ((TextView) menu.findViewById(R.id.shake_count)).getText().toString();
	}

	/** The accelerometer reads the phone shaken this many times. */
	private void readShakes(int times) {
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		for (int i = 0; i < times; i++) {
			// Each event is one reading: 25 m/s² sideways with gravity on z, a force the tab
			// should take as a shake.
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {25f, 0f, 9.8f}).build());
		}
	}

	/** Shakes the phone as a hand would and waits for the answer the tab shows. */
	private void shake(MenuActivity menu) throws Exception {
		// The toast count is snapshotted so a toast from an earlier step cannot end the wait.
		int toasts = ShadowToast.shownToastCount();
		readShakes(1);
		waitFor(() -> menu.findViewById(R.id.shake_result_layout).isShown() || ShadowToast.shownToastCount() > toasts);
	}

	private String resultTitle(MenuActivity menu) {
		return ((TextView) menu.findViewById(R.id.result_title)).getText().toString();
	}

	@Test
	public void shakingMissesThenWinsUntilTheDaysShakesAreGone() throws Exception {
		MenuActivity menu = showShakeTab("13800000001");
		// A signed-in user starts the day with 3 shakes.
		assertEquals("摇一摇，试试今天手气好不好（3次）", count(menu));
		int gold = server.store.gold(1);

		shake(menu);
		assertEquals("很遗憾", resultTitle(menu));
		// A miss must leave the gold unchanged.
		assertEquals(gold, server.store.gold(1));
		// Two seconds later the miss result has hidden itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.GONE, menu.findViewById(R.id.shake_result_layout).getVisibility());

		shake(menu);
		assertEquals("恭喜您！", resultTitle(menu));
		// A win adds 2 gold. After two shakes, 3 - 2 = 1 remains.
		assertEquals(gold + 2, server.store.gold(1));
		assertEquals("摇一摇，试试今天手气好不好（1次）", count(menu));

		// The next button clears the shown result so another shake is accepted.
		menu.findViewById(R.id.shake_next_btn).performClick();
		shake(menu);
		assertEquals("摇一摇，试试今天手气好不好（0次）", count(menu));
		menu.findViewById(R.id.shake_next_btn).performClick();
		shake(menu);
		// A fourth shake with none left is refused with a toast and pays nothing.
		assertTrue(ShadowToast.showedToast("您今天的摇一摇次数已经用完"));
		assertEquals(gold + 2, server.store.gold(1));

		// a bought shake lets the user invite again
		buy(menu, "1");
		waitFor(() -> ShadowToast.showedToast("购买成功"));
		menu.findViewById(R.id.shake_invite).performClick();
		assertEquals(ShakeInviteActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void buyingShakesTakesTheirPriceInGoldAndAShakeWhileBuyingCountsOnce() throws Exception {
		MenuActivity menu = showShakeTab("13800000001");
		int gold = server.store.gold(1);
		buy(menu, "4");
		waitFor(() -> ShadowToast.showedToast("购买成功"));

		// 3 + 4 bought = 7 shakes, at one gold each: gold - 4.
		assertEquals("摇一摇，试试今天手气好不好（7次）", count(menu));
		assertEquals(gold - 4, server.store.gold(1));

		// the sensor reads one shake twice while the next purchase is on its way
		synchronized (server.store) {
			buy(menu, "1");
			// The closed dialog shows the purchase request has been sent.
			waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
			readShakes(2);
		}
		Screens.settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// 7 + 1 bought - 1 shake = 7: the two readings counted as one shake.
		assertEquals("摇一摇，试试今天手气好不好（7次）", count(menu));
	}

	private static void buy(MenuActivity menu, String count) {
		menu.findViewById(R.id.shake_buy).performClick();
		// The latest alert dialog is the buy prompt, whose view is the EditText for the count.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(count);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void buyingWithTooLittleGoldOrInvitingWithNoShakesLeftIsRefused() throws Exception {
		MenuActivity menu = showShakeTab("13800000005");
		// This user lacks the gold for 5 shakes, so the refusal toast shows and the count stays at
		// 3.
		buy(menu, "5");
		waitFor(() -> ShadowToast.showedToast("金币不足，请先充值"));
		assertEquals("摇一摇，试试今天手气好不好（3次）", count(menu));

		// Three shakes use up the day's 3.
		for (int i = 0; i < 3; i++) {
			menu.findViewById(R.id.shake_next_btn).performClick();
			shake(menu);
		}
		menu.findViewById(R.id.shake_invite).performClick();
		assertTrue(ShadowToast.showedToast("您今天的摇一摇次数已经用完，不能再发起摇一摇邀请。"));
		// A refused invite starts no activity.
		assertEquals(null, shadowOf(menu).getNextStartedActivity());
	}

	private static int rows(ListView list) {
		// Only data rows are counted, without header or footer views.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void invitingShakersSendsEachChosenOneAnInvitation() throws Exception {
		MenuActivity menu = showShakeTab("13800000001");
		menu.findViewById(R.id.shake_invite).performClick();
		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(ShakeInviteActivity.class.getName(), next.getComponent().getClassName());

		ShakeInviteActivity invite = Robolectric.buildActivity(ShakeInviteActivity.class, next).setup().get();
		ListView list = ((PullToRefreshListView) invite.findViewById(R.id.user_list)).getRefreshableView();
		// Four candidates are listed before any filter.
		waitFor(() -> rows(list) == 4);
		((EditText) invite.findViewById(R.id.friend_search)).setText("家豪");
		waitFor(() -> rows(list) == 1);
		// With one header view, position 1 is the only row that matches the search.
		shadowOf(list).performItemClick(1);
		((EditText) invite.findViewById(R.id.friend_search)).setText("");
		// More than four children means the rows are laid out again, so their tick state can be
		// read.
		waitFor(() -> rows(list) == 4 && list.getChildCount() > 4);
		// The tick made while filtered must survive clearing the search.
		assertEquals("家豪", Screens.ticked(list));
		invite.findViewById(R.id.title_right_button).performClick();
		// The screen finishes once the invitations are sent.
		waitFor(invite::isFinishing);

		JsonObject message = server.store.messages.get(server.store.messages.size() - 1);
		// The invitation goes from user 1 to user 12 with mtype 70.
		assertEquals(70, message.get("mtype").getAsInt());
		assertEquals(1, message.get("uid_src").getAsInt());
		assertEquals(12, message.get("uid_dst").getAsInt());
	}
}
