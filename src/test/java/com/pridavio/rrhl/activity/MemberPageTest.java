/*
 * Opens member pages the way the Meet list does and follows each button and menu entry into the
 * screen it starts. Each test checks both the display and the relations and messages that the test
 * server stores. Robolectric only records started activities, so each next screen is built from
 * the intent that started takes from the shadow's queue; BrokersInviteTest uses the same helper.
 * Server-side effects are read from server.store through relation and count, under the store's
 * lock. Each test signs in itself, because some need a broker account and others a member's.
 */
package com.pridavio.rrhl.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.Screens;
import com.pridavio.rrhl.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The member page (opened as a member of the Meet list opens it) and what its buttons and menu lead to. */
@RunWith(RobolectricTestRunner.class)
public class MemberPageTest extends ServerTestBase {
	/**
	 * Set by each test's own sign-in; open uses it to start the member page.
	 */
	private MenuActivity menu;

	/** Opens the member's page as the Meet list does, and waits for the profile. */
	private UserDetailActivity1 open(int memberId) throws Exception {
		// Uses the menu as both receiver and context, as the Meet list does, then builds the page
		// from the intent the menu recorded.
		menu.toUserDetail(menu, memberId);
		UserDetailActivity1 page = Robolectric.buildActivity(UserDetailActivity1.class, started(menu, UserDetailActivity1.class)).setup().get();
		// The profile arrives asynchronously, and a non-empty name marks that it has been applied.
		Screens.waitFor(() -> ((TextView) page.findViewById(R.id.name)).length() > 0);
		return page;
	}

	/** The next activity that the screen started of that class. */
	static Intent started(Activity from, Class<?> cls) {
		// Each getNextStartedActivity call removes an intent from the queue. Intents of other
		// classes, and implicit ones with no component, are therefore consumed and lost to later
		// calls, and asking twice for the same class needs two starts.
		Intent intent;
		while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
				return intent;
			}
		}
		// An exhausted queue means the screen started no activity of that class, which fails the
		// test.
		throw new AssertionError("not started: " + cls.getSimpleName());
	}

	/** Picks an entry of the page's menu. */
	private static void menuItem(UserDetailActivity1 page, int id) {
		// The menu is a popup opened by the title bar's right button; the entry is looked up in
		// the most recent popup window, so the lookup must follow this click directly.
		page.findViewById(R.id.title_right_btn).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	private static void clickAndWaitForToast(View view, String toast) throws Exception {
		view.performClick();
		Screens.waitFor(() -> ShadowToast.showedToast(toast));
	}

	private JsonObject relation(String kind, int from, int to) {
		// Holds the store's lock while streaming the shared list, so the scan does not interleave
		// with any writer taking the same lock. It returns the first relation of that kind from
		// one user to the other, or null.
		synchronized (server.store) {
			return server.store.relations.stream().filter(r -> r.get("kind").getAsString().equals(kind)
					&& r.get("uid_src").getAsInt() == from && r.get("uid_dst").getAsInt() == to).findFirst().orElse(null);
		}
	}

	private long count(String kind, int to) {
		// Counts relations of a kind aimed at a user from any source, so a duplicate from one
		// sender shows up as a count above one.
		synchronized (server.store) {
			return server.store.relations.stream().filter(r -> r.get("kind").getAsString().equals(kind) && r.get("uid_dst").getAsInt() == to).count();
		}
	}

	@Test
	public void thePageShowsTheProfilePhotosAndPartnerCriteriaAndRecordsTheView() throws Exception {
		menu = Screens.signIn(server, "13800000009");
		UserDetailActivity1 page = open(25);

		assertEquals("丽华", ((TextView) page.findViewById(R.id.name)).getText().toString());
		assertEquals("乐于助人", ((TextView) page.findViewById(R.id.user_mood)).getText().toString());
		assertTrue(Screens.shownText(page.findViewById(R.id.label_layout1)).contains("热心"));
		// Viewing the page is itself recorded, as a see relation from the signed-in user 9 to the
		// member.
		assertTrue(relation("see", 9, 25) != null);

		ImageView photo = page.findViewById(R.id.photo);
		// The photo loads asynchronously and counts as shown once it holds a bitmap.
		Screens.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
		photo.performClick();
		// Clicking the photo starts the full-size viewer, whose pager holds both of the member's
		// photos.
		BigPhotoActivity big = Robolectric.buildActivity(BigPhotoActivity.class, started(page, BigPhotoActivity.class)).setup().get();
		ViewPager pager = big.findViewById(R.id.photo_pager);
		assertEquals(2, pager.getAdapter().getCount());
		Screens.waitFor(() -> pager.getChildCount() > 0 && ((ImageView) pager.getChildAt(0)).getDrawable() instanceof BitmapDrawable);

		// Page 1 holds the detail rows, which show the basic profile first and switch to the
		// partner criteria through mate_selection.
		page.setCurrentItem(1);
		View rows = page.findViewById(R.id.ll_linear);
		assertTrue(Screens.shownText(rows).contains("会员ID\n25\n真实姓名\n王丽华\n性别\n女"));
		// The click is repeated on every poll, so the wait ends as soon as a click shows the
		// partner criteria, however late their data arrives.
		Screens.waitFor(() -> {
			page.findViewById(R.id.mate_selection).performClick();
			return Screens.shownText(rows).contains("月收入");
		});
		assertEquals("年龄\n30-45\n身高\n170-185\n学历\n硕士以上\n婚史\n不限\n月收入\n10000以上\n", Screens.shownText(rows));
	}

	@Test
	public void likeAndExchangeAreRecordedMessageOpensTheChatAndShareTheSystemSheet() throws Exception {
		server.store.user(16).addProperty("issecret", 1);
		menu = Screens.signIn(server, "13800000009");
		UserDetailActivity1 page = open(16);

		// Before any click no one has liked member 16; afterwards exactly one heart exists, and it
		// comes from user 9.
		assertEquals(0, count("heart", 16));
		clickAndWaitForToast(page.findViewById(R.id.like_btn), "已添加为心动！");
		assertEquals(1, count("heart", 16));
		assertTrue(relation("heart", 9, 16) != null);

		clickAndWaitForToast(page.findViewById(R.id.change_btn), "交换资料申请已发送！");
		assertEquals(1, relation("exchange", 9, 16).get("status").getAsInt());
		// The exchange request also leaves a message to member 16, which must be the newest
		// message stored.
		JsonObject message = server.store.messages.get(server.store.messages.size() - 1);
		assertEquals(60, message.get("mtype").getAsInt());
		assertEquals(16, message.get("uid_dst").getAsInt());
		assertEquals("文博请求与您交换资料", message.get("mtext").getAsString());

		page.findViewById(R.id.message_btn).performClick();
		// The message button opens the chat with member 16's id passed under userid.
		assertEquals(16, started(page, MessageDetailActivity.class).getIntExtra("userid", 0));

		menuItem(page, R.id.iv_share_button);
		// Sharing goes through the system chooser, which wraps an ACTION_SEND intent whose text
		// ends with the member's page path.
		Intent sheet = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, sheet.getAction());
		Intent shared = sheet.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, shared.getAction());
		assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith("/userDetail/uid/16"));
	}

	@Test
	public void aSecondLikeOrExchangeIsRefusedAndAReopenedPageTakesThemBack() throws Exception {
		server.store.user(16).addProperty("issecret", 1);
		menu = Screens.signIn(server, "13800000009");
		// Both pages are opened before either action, so the second page still shows the state
		// from before the like and the exchange.
		UserDetailActivity1 first = open(16);
		UserDetailActivity1 stale = open(16);
		clickAndWaitForToast(first.findViewById(R.id.like_btn), "已添加为心动！");
		clickAndWaitForToast(first.findViewById(R.id.change_btn), "交换资料申请已发送！");

		// The stale page's clicks are refused with toasts, and the server keeps a single heart and
		// a single exchange message from user 9.
		clickAndWaitForToast(stale.findViewById(R.id.like_btn), "您已经对TA心动过了");
		clickAndWaitForToast(stale.findViewById(R.id.change_btn), "您已向TA申请过交换资料");
		assertEquals(1, count("heart", 16));
		assertEquals(1, server.store.messages.stream().filter(m -> m.get("mtype").getAsInt() == 60 && m.get("uid_src").getAsInt() == 9).count());

		// A page opened afterwards loads the current state, so the same buttons now cancel, and
		// both the heart and the exchange relation are removed.
		UserDetailActivity1 reopened = open(16);
		clickAndWaitForToast(reopened.findViewById(R.id.like_btn), "已取消心动！");
		clickAndWaitForToast(reopened.findViewById(R.id.change_btn), "交换资料申请已取消！");
		assertEquals(0, count("heart", 16));
		assertNull(relation("exchange", 9, 16));
	}

	@Test
	public void aReportNeedsATypeAndIsStoredWithTheChosenOne() throws Exception {
		menu = Screens.signIn(server, "13800000009");
		UserDetailActivity1 page = open(16);
		menuItem(page, R.id.iv_report_button);
		ReportActivity report = Robolectric.buildActivity(ReportActivity.class, started(page, ReportActivity.class)).setup().get();
		((EditText) report.findViewById(R.id.report_reason)).setText("资料照片不是本人");

		// Submitting before a type is chosen is refused with a toast.
		report.findViewById(R.id.report_submit).performClick();
		assertTrue(ShadowToast.showedToast("请您选择举报的类型"));

		report.findViewById(R.id.report_type).performClick();
		Intent chooseType = started(report, ReportTypeActivity.class);
		Activity types = Robolectric.buildActivity(ReportTypeActivity.class, chooseType).setup().get();
		// Confirming the type list with nothing picked is refused as well.
		types.findViewById(R.id.title_right_button).performClick();
		assertTrue(ShadowToast.showedToast("您未选择举报类型！"));

		// A fresh type screen is built from the same intent for the real choice.
		types = Robolectric.buildActivity(ReportTypeActivity.class, chooseType).setup().get();
		ListView list = types.findViewById(R.id.report_type_list);
		// The five types load asynchronously.
		Screens.waitFor(() -> list.getChildCount() == 5);
		// Picking list position 2 is stored as type 3 on submit.
		list.performItemClick(list.getChildAt(2), 2, 2);
		types.findViewById(R.id.title_right_button).performClick();
		// Robolectric does not deliver results between screens built by hand, so the type screen's
		// result code and intent are passed to the report screen explicitly.
		shadowOf(report).receiveResult(chooseType, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
		assertEquals("色情低俗", ((TextView) report.findViewById(R.id.report_type)).getText().toString());
		// Choosing a type stores nothing, because the complaint relation appears only after
		// submit.
		assertNull(relation("complain", 9, 16));

		clickAndWaitForToast(report.findViewById(R.id.report_submit), "您举报成功！");
		JsonObject stored = relation("complain", 9, 16);
		assertEquals(3, stored.get("type").getAsInt());
		assertEquals("资料照片不是本人", stored.get("text").getAsString());
		// A successful report also finishes the screen.
		assertTrue(report.isFinishing());
	}

	@Test
	public void aBrokerRecommendsTwoOfHisMembersToTheMemberAndKeepsTheOneFoundByIdTicked() throws Exception {
		// Signs in as broker user 2, the sender of the recommendation message checked below.
		menu = Screens.signIn(server, "13800000002");
		UserDetailActivity1 page = open(15);
		menuItem(page, R.id.iv_recommend_button);
		RecommendActivity recommend = Robolectric.buildActivity(RecommendActivity.class, started(page, RecommendActivity.class)).setup().get();
		ListView list = ((com.pridavio.rrhl.listview.PullToRefreshListView) recommend.findViewById(R.id.recommend_list)).getRefreshableView();
		// The broker's seven candidate members load asynchronously into the pull-to-refresh list.
		Screens.waitFor(() -> list.getAdapter().getCount() == 7);

		EditText search = recommend.findViewById(R.id.recommend_search);
		// Searching 5 narrows the list to three rows, the second being member 5, found by id.
		search.setText("5");
		Screens.waitFor(() -> list.getAdapter().getCount() == 3 && list.getChildCount() == 3);
		assertEquals("浩然", ((TextView) list.getChildAt(1).findViewById(R.id.recommend_list_name)).getText().toString());
		// A row ticked in the filtered list must keep its tick after the search is cleared.
		list.performItemClick(list.getChildAt(1), 1, 0);
		search.setText("");
		// With the full list back, only the member ticked during the search is ticked.
		Screens.waitFor(() -> list.getAdapter().getCount() == 7 && list.getChildCount() > 3);
		assertEquals("浩然", Screens.ticked(list));
		// Row 1 of the full list is now user 1. Ticking it makes two ticked members, and the
		// message names both with their ids, the one found by search first.
		list.performItemClick(list.getChildAt(1), 1, 0);
		clickAndWaitForToast(recommend.findViewById(R.id.title_right_button), "推荐成功！");

		JsonObject message = server.store.messages.get(server.store.messages.size() - 1);
		assertEquals(2, message.get("uid_src").getAsInt());
		assertEquals(15, message.get("uid_dst").getAsInt());
		assertEquals("向您推荐会员：浩然(ID:5)、小红(ID:1)", message.get("mtext").getAsString());
	}

	@Test
	public void aMemberRatesHisBroker() throws Exception {
		menu = Screens.signIn(server, "13800000001");
		UserDetailActivity1 page = open(2);
		menuItem(page, R.id.pin_xing_liu_yan);
		LiuYanActivity rating = Robolectric.buildActivity(LiuYanActivity.class, started(page, LiuYanActivity.class)).setup().get();
		// Each of the three star rows is set by clicking one image, the fourth, fifth and third,
		// and these are stored as star1 4, star2 5 and star3 3.
		rating.findViewById(R.id.image_four).performClick();
		rating.findViewById(R.id.image2_five).performClick();
		rating.findViewById(R.id.image3_three).performClick();
		((EditText) rating.findViewById(R.id.liuyan_content)).setText("很热心，介绍的人都很靠谱");
		clickAndWaitForToast(rating.findViewById(R.id.liuyan_submit), "评论成功！");
		JsonObject comment = relation("comment", 1, 2);
		assertEquals("很热心，介绍的人都很靠谱", comment.get("text").getAsString());
		assertEquals(4, comment.get("star1").getAsInt());
		assertEquals(5, comment.get("star2").getAsInt());
		assertEquals(3, comment.get("star3").getAsInt());
		assertFalse(rating.findViewById(R.id.image_one).isSelected());
	}

	@Test
	public void aBrokersPageListsTheMembersWhoseBrokerHeIs() throws Exception {
		menu = Screens.signIn(server, "13800000009");
		// Signed in as user 9, the test opens broker 2's page and lists the members he is broker
		// of.
		UserDetailActivity1 page = open(2);
		menuItem(page, R.id.suo_shu_hui_yuan);
		BrokerMemberActivity members = Robolectric.buildActivity(BrokerMemberActivity.class, started(page, BrokerMemberActivity.class)).setup().get();
		ListView list = members.findViewById(R.id.list_broker_member);
		// The list loads asynchronously, and an adapter with more than one laid-out row marks it
		// as filled.
		Screens.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 1);
		String[] names = {"小红", "浩然", "子轩", "宇航", "雨涵"};
		assertEquals(names.length, list.getAdapter().getCount());
		for (int i = 0; i < names.length; i++) {
			// getView builds each row directly, so rows beyond the laid-out ones can be read too;
			// every row starts with the member's name.
			assertTrue(Screens.shownText(list.getAdapter().getView(i, null, list)).startsWith(names[i] + "\n"));
		}
		// Row 1 is member 5, whose page opens with that id.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(5, started(members, UserDetailActivity1.class).getIntExtra("INTENT_USERID", 0));
	}
}
