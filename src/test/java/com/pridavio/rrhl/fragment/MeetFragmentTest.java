/*
 * Robolectric tests for the Meet tab of the signed-in menu, checked against the test server's
 * store. members reads ids from the list's wrapped adapter, skipping the stars header row. drag
 * sends a four-event touch gesture, and scrollTo lays the list out at once so the gesture sees the
 * new scroll position. The first test pages by pulling up near the end, refreshes by pulling down
 * at the top, then taps a row. The others check greeting the ticked recommended members, and the
 * once-a-day sign-in gold and locked-status toast through store counters.
 */
package com.pridavio.rrhl.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.pridavio.rrhl.AppApplication;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.Screens;
import com.pridavio.rrhl.ServerTestBase;
import com.pridavio.rrhl.activity.MenuActivity;
import com.pridavio.rrhl.activity.UserDetailActivity1;
import com.pridavio.rrhl.data.CommandUser;
import com.pridavio.rrhl.data.UserInfo;
import com.pridavio.rrhl.util.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeetFragmentTest extends ServerTestBase {

	/** The ids of the member rows (the list's first row is the stars header). */
	private static List<Integer> members(ListView list) {
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<Integer> ids = new ArrayList<Integer>();
		// The loop starts at 1 because wrapped row 0 is the stars header, not a UserInfo.
		for (int i = 1; i < rows.getCount(); i++) {
			ids.add(((UserInfo) rows.getItem(i)).getId());
		}
		return ids;
	}

	/** A finger drag over the view from one height to another. */
	private static void drag(View view, float fromY, float toY) {
		long time = SystemClock.uptimeMillis();
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < actions.length; i++) {
			// All events share one downTime and are 50 ms apart at x = 100. Only the down is at
			// fromY; both moves and the up are at toY, so the gesture is one jump followed by a
			// pause.
			MotionEvent event = MotionEvent.obtain(time, time + i * 50, actions[i], 100, i == 0 ? fromY : toY, 0);
			view.dispatchTouchEvent(event);
			// Each event is recycled right after dispatch, so the view must not keep a reference
			// to it.
			event.recycle();
		}
	}

	/** Scrolls the list to the row and lays it out, as the next frame would. */
	private static void scrollTo(ListView list, int position) {
		// setSelection only records the position. Measuring and laying out with the current size
		// and bounds applies it now instead of on a later frame.
		list.setSelection(position);
		list.measure(MeasureSpec.makeMeasureSpec(list.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(list.getHeight(), MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
	}

	@Test
	public void theMemberListPagesNewestFirstAndTappingOneOpensIt() throws Exception {
		MenuActivity menu = Screens.signIn(server, "13800000001");
		View pull = menu.findViewById(R.id.meet_user_list);
		ListView list = (ListView) pull.findViewById(android.R.id.list);
		// The first page holds ten members.
		Screens.waitFor(() -> members(list).size() == 10);
		// The member list is expected in this exact order on the first page.
		assertEquals(Arrays.asList(13, 2, 4, 6, 8, 10, 12, 14, 3, 5), members(list));
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		String stars = Screens.shownText(rows.getView(0, null, list));
		assertTrue(stars, stars.matches("(?s).*大明\n.*家豪\n.*宇航\n.*"));
		// The age is computed by CommonUtils.getAge, so this row check holds whatever today's date
		// is.
		assertTrue(Screens.shownText(rows.getView(1, null, list)).contains("嘉伟\n" + CommonUtils.getAge("1992-12-22") + "~181~北京,海淀区~大专~培训师\n"));
		// Row 4 must show, under its nick name, a quoted comment introduced by "@大明：".
		assertTrue(Screens.shownText(rows.getView(4, null, list)).contains("子轩\n") && Screens.shownText(rows.getView(4, null, list)).contains("@大明：\n性格开朗"));

		menu.findViewById(R.id.command_gallery_close).performClick();
		// count - 2 leaves the list near its last row, where an upward drag from 300 to 50 asks
		// for the next page.
		scrollTo(list, list.getCount() - 2);
		drag(pull, 300, 50);
		Screens.waitFor(() -> members(list).size() == 13);
		// The next page is appended after the first ten, adding ids 7, 9 and 11.
		assertEquals(Arrays.asList(7, 9, 11), members(list).subList(10, 13));

		scrollTo(list, 0);
		// From the top, a downward drag refreshes. The wait needs both the list back at ten and
		// the greet button shown again.
		drag(pull, 50, 350);
		Screens.waitFor(() -> members(list).size() == 10 && menu.findViewById(R.id.da_zhao_hu).isShown());

		menu.findViewById(R.id.command_gallery_close).performClick();
		// Position 3 counts the ListView's own header view, so it maps to wrapped row 2, which
		// holds id 2.
		list.performItemClick(null, 3, 0);
		Intent detail = shadowOf(menu).getNextStartedActivity();
		assertEquals(UserDetailActivity1.class.getName(), detail.getComponent().getClassName());
		assertEquals(2, detail.getIntExtra("INTENT_USERID", 0));
	}

	private long hellos() {
		// Counts stored relations of kind "hello", for before-and-after comparisons.
		return server.store.relations.stream().filter(r -> "hello".equals(r.get("kind").getAsString())).count();
	}

	@Test
	public void greetingTheCheckedRecommendedMembersSendsThemMessages() throws Exception {
		// The store is changed before sign-in so the recommendation for user 1 is built with no
		// age limit.
		server.store.user(1).getAsJsonObject("clause").addProperty("age", "不限");
		MenuActivity menu = Screens.signIn(server, "13800000001");
		Screens.waitFor(() -> menu.findViewById(R.id.recommend_gallery_gridview) != null);
		GridView shown = (GridView) menu.findViewById(R.id.recommend_gallery_gridview);
		// Running pending main-looper tasks makes the grid create its child views before they are
		// read.
		ShadowLooper.idleMainLooper();
		List<Integer> advised = new ArrayList<Integer>();
		for (int i = 0; i < shown.getAdapter().getCount(); i++) {
			advised.add(((CommandUser) shown.getAdapter().getItem(i)).getId());
		}
		// 小红 asks for (any age) 160-185cm, 本科以上, 未婚, 5000以上: of the men, 明哲 (11) earns too little
		assertEquals(Arrays.asList(4, 5, 9), advised);
		// Greeted members must equal advised without its first entry. This single click must
		// therefore leave only the first member unticked.
		shown.getChildAt(0).findViewById(R.id.recommend_dialog_check).performClick();
		int messages = server.store.messages.size();
		// Snapshots of both counts limit the checks to what this greeting adds.
		long hellos = hellos();
		menu.findViewById(R.id.da_zhao_hu).performClick();
		Screens.waitFor(() -> ShadowToast.showedToast("打招呼消息已发送"));

		List<Integer> greeted = new ArrayList<Integer>();
		for (JsonObject message : server.store.messages.subList(messages, server.store.messages.size())) {
			assertEquals(1, message.get("uid_src").getAsInt());
			// Every greeting message must come from user 1 with mtype 1.
			assertEquals(1, message.get("mtype").getAsInt());
			greeted.add(message.get("uid_dst").getAsInt());
		}
		assertEquals(advised.subList(1, advised.size()), greeted);
		// Each greeting also adds exactly one "hello" relation.
		assertEquals(hellos + greeted.size(), hellos());
		assertFalse(menu.findViewById(R.id.da_zhao_hu).isShown());
	}

	@Test
	public void theLogInGoldComesOnceADayAndALockedUserIsTold() throws Exception {
		String locked = "您被投诉，已被平台关禁闭。申诉或解禁请联系平台客服（TEL: 400-000-0000）";
		Screens.signIn(server, "13800000001");
		// The wait also needs the give date, because the assertions below read it.
		Screens.waitFor(() -> ShadowToast.showedToast("每日登录赠送您1个金币") && AppApplication.mUserInfo.getSysGiveDate() != null);
		// 21 gold is expected after the one-gold daily gift.
		assertEquals(21, server.store.gold(1));
		// The give date must be today in yyyy-MM-dd form, in the default time zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), AppApplication.mUserInfo.getSysGiveDate());
		assertFalse(ShadowToast.showedToast(locked));

		// Clearing toasts makes the check below see only toasts from the second sign-in.
		ShadowToast.reset();
		Screens.signIn(server, "13800000001");
		Screens.waitFor(() -> AppApplication.mUserInfo.getSysGiveDate() != null);
		assertFalse(ShadowToast.showedToast("每日登录赠送您1个金币"));
		assertEquals(21, server.store.gold(1));
		// Two sign-ins on one day leave a single gold move, so the gift is given once.
		assertEquals(1, server.store.goldMoves.size());

		Screens.signIn(server, "13800000004");
		Screens.waitFor(() -> ShadowToast.showedToast(locked));
		// A locked user is expected to carry status 2.
		assertEquals(2, AppApplication.mUserInfo.getStatus());
	}
}
