/*
 * Robolectric tests that drive the message tab, message search, the chat screen and the
 * interaction lists against the in-process `server` from ServerTestBase, whose `store` holds
 * messages, relations, uploaded files and gold. Each test signs in through Screens.signIn, taps or
 * drags real views, and polls with Screens.waitFor until the adapters show the server's reply. It
 * then checks both the rendered rows and the records in `server.store`. Several tests add records
 * to the store directly, before a screen opens or while it is shown, to set up extra
 * conversations, later pages or relations. The helpers at the end read rows through the list's
 * wrapped adapter and feed it synthetic touch events to trigger pull-to-refresh and paging.
 */
package com.pridavio.rrhl.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.Screens;
import com.pridavio.rrhl.ServerTestBase;
import com.pridavio.rrhl.listview.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends ServerTestBase {

	@Test
	public void theMessageTabListsOneConversationAMemberPagedAndOpensTheChat() throws Exception {
		// The mobile number picks the seeded user; this one is user 1, the `uid_dst` of the
		// messages and relations checked below.
		MenuActivity menu = Screens.signIn(server, "13800000001");
		PullToRefreshListView list = messageTab(menu);
		// The first page holds five conversations. Waiting on the adapter's size is what tells the
		// test the server's reply has been bound.
		Screens.waitFor(() -> rows(list).size() == 5);
		assertEquals("宇航 2026-12-14 10:00:00 小红请求与您交换资料", rows(list).get(0));
		assertEquals("浩然 2026-12-13 18:30:00 浩然请求与您交换资料", rows(list).get(1));

		// A pull up only loads more when the list already rests at its end, so the last data row
		// is brought into view first.
		scrollTo(list, list.getRefreshableView().getCount() - 2); // the last row: the footer is not selectable
		// A negative dy drags the finger upwards (from y 400 to 100 in drag), which asks for the
		// next page. That page adds exactly one conversation, giving six rows.
		drag(list, -300);
		Screens.waitFor(() -> rows(list).size() == 6);
		assertEquals("大明 2026-12-10 09:06:00 有合适的会员我会推荐给你", rows(list).get(5));
		// A conversation that lies further back must still be missing, so the pull loaded one page
		// and not the whole history.
		assertFalse(String.join("|", rows(list)).contains("婉清"));

		JsonObject hello = message("你好，很高兴认识你").deepCopy(); // as a greeting of another screen records it
		// Ids are taken as size + 1, which stays unique only while the store's ids run 1..n. With
		// 20 stored messages the new one gets id 21.
		hello.addProperty("id", server.store.messages.size() + 1);
		hello.addProperty("uid_src", 12);
		hello.addProperty("mtext", "你好，我是家豪");
		hello.addProperty("mtime", "2026-12-15 08:00:00");
		server.store.messages.add(hello);
		// Position 1 is the first data row after the pull-to-refresh header, so the list rests at
		// its top and a downward pull refreshes.
		scrollTo(list, 1);
		drag(list, 300);
		Screens.waitFor(() -> rows(list).get(0).startsWith("家豪 ") && rows(list).get(0).endsWith(" 你好，我是家豪"));
		// A refresh reloads the first page instead of appending, so the count stays at five: the
		// new conversation comes in at the top and the old fifth one drops off.
		assertEquals(5, rows(list).size());

		ListView rowsView = list.getRefreshableView();
		// Item positions count the header views; + 1 picks the second data row, where the
		// conversation that was first before the refresh now sits.
		rowsView.performItemClick(null, rowsView.getHeaderViewsCount() + 1, 0);
		Intent chat = shadowOf(menu).getNextStartedActivity();
		assertEquals(MessageDetailActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(7, chat.getIntExtra("userid", 0));
		assertEquals("宇航", chat.getStringExtra("name"));
	}

	@Test
	public void searchingListsTheConversationsWhoseNicknameMatches() throws Exception {
		MenuActivity menu = Screens.signIn(server, "13800000001");
		messageTab(menu);
		EditText keyword = menu.findViewById(R.id.edit_text);
		keyword.setText("子");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Robolectric only records the started intent; the search screen must be built from it
		// here for its list to load.
		MessageSearchActivity search = Robolectric.buildActivity(MessageSearchActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();
		PullToRefreshListView list = search.findViewById(R.id.message_list);
		Screens.waitFor(() -> rows(list).size() == 1);
		assertEquals("子轩 2026-12-12 12:00:00 子轩邀请您一起摇一摇", rows(list).get(0));

		// The header count alone is the position of the first, and only, data row.
		list.getRefreshableView().performItemClick(null, list.getRefreshableView().getHeaderViewsCount(), 0);
		assertEquals(6, shadowOf(search).getNextStartedActivity().getIntExtra("userid", 0));
	}

	@Test
	public void theChatShowsTheHistoryAndSendsTextFacesAndAPicture() throws Exception {
		MessageDetailActivity chat = openChat(Screens.signIn(server, "13800000002"), "小红");
		PullToRefreshListView list = chat.findViewById(R.id.message_list);
		// This chat is seen by user 2 and has three history rows; the second contains one face
		// rendered as an ImageSpan. The hidden R.id.view bar means no payment is needed to open
		// this channel.
		Screens.waitFor(() -> rows(list).size() == 3);
		assertTrue(rows(list).get(1).startsWith("2026-12-10 09:05:00 谢谢大明老师"));
		assertEquals(1, faces(row(list, 1)));
		assertEquals(View.GONE, chat.findViewById(R.id.view).getVisibility());

		EditText text = chat.findViewById(R.id.text_edit);
		text.setText("周六下午有空吗");
		chat.findViewById(R.id.send_btn).performClick();
		Screens.waitFor(() -> rows(list).size() == 4);
		assertTrue(rows(list).get(3).endsWith("周六下午有空吗"));
		// A successful send clears the input, so a second tap cannot resend the same text.
		assertEquals("", text.getText().toString());

		chat.findViewById(R.id.emoji).performClick();
		// The face pager fills its pages asynchronously, so the first page's grid only exists once
		// the pager has children.
		Screens.waitFor(() -> chat.findViewById(R.id.face_content_pager) instanceof ViewGroup
				&& ((ViewGroup) chat.findViewById(R.id.face_content_pager)).getChildCount() > 0);
		GridView faces = (GridView) ((ViewGroup) chat.findViewById(R.id.face_content_pager)).getChildAt(0);
		// Tapping the first face inserts its bracketed code into the input. The IME send action
		// then sends it just like the send button, and the new row renders the code back as one
		// ImageSpan.
		faces.performItemClick(faces.getAdapter().getView(0, null, faces), 0, 0);
		assertEquals("[微笑]", text.getText().toString());
		text.onEditorAction(EditorInfo.IME_ACTION_SEND);
		Screens.waitFor(() -> rows(list).size() == 5);
		assertEquals(1, faces(row(list, 4)));

		File picture = File.createTempFile("picture", ".png");
		picture.deleteOnExit();
		// A real 40x30 PNG is written with ImageIO, since the tests run on a plain JVM and the
		// upload reads bytes from the file.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
		chat.findViewById(R.id.photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick();
		// The album choice starts a picker; answering it with the file's URI stands in for the
		// user's pick and starts the upload.
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture)));
		Screens.waitFor(() -> rows(list).size() == 6);
		JsonObject sent = last();
		// The message's `image` field is the key of the upload in `server.store.files`, and the
		// stored bytes must be as long as the file.
		assertEquals(picture.length(), server.store.files.get(sent.get("image").getAsString()).length);
		ImageView shown = row(list, 5).findViewById(R.id.image);
		// The row's image loads asynchronously, so the drawable is only checked after a wait.
		Screens.waitFor(() -> shown.getDrawable() != null);
		assertEquals(2, sent.get("uid_src").getAsInt());
		assertEquals(1, sent.get("uid_dst").getAsInt());
	}

	@Test
	public void aChatOfTwelveMessagesShowsTheNewestTwoAfterOnePullUp() throws Exception {
		for (int i = 1; i <= 9; i++) { // nine more after the three seeded ones of 大明 and 小红
			JsonObject more = message("有合适的会员我会推荐给你").deepCopy();
			more.addProperty("id", server.store.messages.size() + 1);
			more.addProperty("mtext", "第" + i + "条");
			// The minute is the single digit i, so i from 1 to 9 gives valid times from 10:01:00
			// to 10:09:00; a two-digit i would give a malformed time.
			more.addProperty("mtime", "2026-12-15 10:0" + i + ":00");
			server.store.messages.add(more);
		}
		MessageDetailActivity chat = openChat(Screens.signIn(server, "13800000001"), "大明");
		PullToRefreshListView list = chat.findViewById(R.id.message_list);
		// Twelve messages exist, but the first page shows ten rows.
		Screens.waitFor(() -> rows(list).size() == 10);
		ListView rowsView = list.getRefreshableView(); // its rows are not selectable: a finger scrolls it to the end
		// Each pass scrolls by half the list's height and stops once the list cannot scroll
		// further down. The cap of 20 passes keeps a list that never reports its end from looping
		// forever.
		for (int i = 0; i < 20 && rowsView.canScrollList(1); i++) {
			rowsView.scrollListBy(rowsView.getHeight() / 2);
		}
		// From the end, the upward drag loads the remaining two messages; the newest one is then
		// the twelfth row.
		drag(list, -300);
		Screens.waitFor(() -> rows(list).size() == 12);
		assertTrue(rows(list).get(11).endsWith("第9条"));
	}

	@Test
	public void acceptingAnExchangeShowsTheContactsAndAcceptingAShakeInvitationOpensTheShakeTab() throws Exception {
		MenuActivity menu = Screens.signIn(server, "13800000001");
		MessageDetailActivity chat = openChat(menu, "浩然");
		PullToRefreshListView list = chat.findViewById(R.id.message_list);
		Screens.waitFor(() -> rows(list).size() == 1);
		View request = row(list, 0);
		// The row is a fresh view from the adapter, but its buttons act on the request it shows.
		// The confirmation text appears at once, before the server has answered.
		request.findViewById(R.id.change_yes).performClick();
		assertEquals("已同意交换资料", ((TextView) request.findViewById(R.id.chenge_text)).getText().toString());
		// `opstatus` becomes 2 once the server records the acceptance; the refusal below sets it
		// to 3.
		Screens.waitFor(() -> message("浩然请求与您交换资料").get("opstatus").getAsInt() == 2);
		// The reply message with both mobile numbers is only fetched by a downward pull that
		// refreshes the chat.
		drag(list, 300);
		Screens.waitFor(() -> rows(list).size() == 2);
		assertTrue(rows(list).get(1).endsWith("已同意交换资料。小红：13800000001；浩然：13800000005"));
		// Accepting also sets the exchange relation from user 5 to user 1 to status 2.
		assertEquals(2, relation("exchange", 5, 1).get("status").getAsInt());

		chat = openChat(menu, "子轩");
		PullToRefreshListView shakeList = chat.findViewById(R.id.message_list);
		Screens.waitFor(() -> rows(shakeList).size() == 1);
		assertTrue(rows(shakeList).get(0).contains("子轩邀请您一起摇一摇"));
		// Once the Choreographer is paused, frames run only as the looper clock moves, so the wait
		// below must move the clock itself.
		ShadowChoreographer.setPaused(true); // the Shake tab's hint animation restarts forever: frames run as the clock moves
		row(shakeList, 0).findViewById(R.id.change_yes).performClick();
		// `chat` is reassigned above, so the lambda needs this effectively final copy.
		MessageDetailActivity shown = chat;
		// Accepting a shake invitation both finishes the chat and selects the menu's shake tab;
		// either one alone keeps the loop waiting.
		waitAdvancingTheClock(() -> shown.isFinishing() && menu.findViewById(R.id.shake_iamge).isSelected());
		assertEquals(2, message("子轩邀请您一起摇一摇").get("opstatus").getAsInt());
		assertEquals("已同意摇一摇邀请", last().get("mtext").getAsString());
	}

	@Test
	public void openingTheChannelTakesTheSeededPriceFromTheWallet() throws Exception {
		MessageDetailActivity chat = openChat(Screens.signIn(server, "13800000001"), "天佑");
		// The balance is read before paying, so the check after payment can expect exactly 2 less.
		int gold = server.store.gold(1);
		// The payment bar shows only once the server reports the channel as closed, hence the wait
		// before tapping it.
		Screens.waitFor(() -> chat.findViewById(R.id.view).getVisibility() == View.VISIBLE);
		chat.findViewById(R.id.view).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("初次沟通，您需要支付 2金币。继续吗？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The bar hides once the payment has been accepted.
		Screens.waitFor(() -> chat.findViewById(R.id.view).getVisibility() == View.GONE);
		assertTrue(ShadowToast.showedToast("付款完成，聊天通道已成功建立"));
		assertEquals(gold - 2, server.store.gold(1));

		EditText text = chat.findViewById(R.id.text_edit);
		text.setText("你好，天佑");
		chat.findViewById(R.id.send_btn).performClick();
		// With the channel open, a text is sent and becomes the store's newest message.
		Screens.waitFor(() -> "你好，天佑".equals(last().get("mtext").getAsString()));
	}

	@Test
	public void theInteractionListsShowBothSidesOfEachRelation() throws Exception {
		// Copying user 7's view of user 1 with `uid_src` 16 gives user 1 a second viewer. That is
		// why the second list of the first entry shows two names.
		JsonObject seen = relation("see", 7, 1).deepCopy(); // as the member page records a view
		seen.addProperty("uid_src", 16);
		server.store.relations.add(seen);
		MenuActivity menu = Screens.signIn(server, "13800000001");
		menu.findViewById(R.id.module_mine).performClick();
		Screens.waitFor(() -> withText(menu.getWindow().getDecorView(), "互动记录") != null);
		((View) withText(menu.getWindow().getDecorView(), "互动记录").getParent()).performClick();
		Activity interaction = Robolectric.buildActivity(InteractionActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		// Each entry gives the entry's label, the names on the first list, and the names shown
		// after the second button.
		String[][] lists = {{"看过的记录", "志强", "雨涵,宇航"}, {"心动的记录", "家豪", "文博"}, {"交换资料的记录", "宇航", "浩然"},
				{"打招呼的记录", "明哲", "天佑"}};
		for (String[] expected : lists) {
			((View) withText(interaction.getWindow().getDecorView(), expected[0]).getParent()).performClick();
			Intent next = shadowOf(interaction).getNextStartedActivity();
			// Every entry opens a different activity, so the class is taken from the started
			// intent.
			Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			ListView users = screen.findViewById(R.id.user_list);
			Screens.waitFor(() -> names(users).equals(expected[1]));
			screen.findViewById(R.id.second_btn).performClick();
			Screens.waitFor(() -> names(users).equals(expected[2]));
		}
	}

	@Test
	public void aFirstListAnsweredAfterTheSecondButtonIsTappedIsNotShown() throws Exception {
		JsonObject seen = relation("see", 7, 1).deepCopy(); // 天佑 greeted and looked at 小红; nobody did so to him
		seen.addProperty("uid_src", 10);
		server.store.relations.add(seen);
		Screens.signIn(server, "13800000010");
		for (Class<? extends Activity> screen : java.util.Arrays.asList(InterationHelloActivity.class, InterationSeeActivity.class)) {
			Activity shown;
			// Setup sends the first list's request, and the tap switches to the second list, both
			// while this thread holds the lock on `server.store`. So the first reply can only
			// arrive after the switch.
			synchronized (server.store) { // the stand-in answers the first list only once the second button is tapped
				shown = Robolectric.buildActivity(screen).setup().get();
				shown.findViewById(R.id.second_btn).performClick();
			}
			Screens.settle();
			// An empty name list shows that the late first-list reply did not replace the second
			// list, which is empty for user 10.
			assertEquals("", names(shown.findViewById(R.id.user_list)));
		}
	}

	@Test
	public void theChannelIsRefusedForWantOfGoldAnExchangeCanBeRefusedAndEmptyTextIsNotSent() throws Exception {
		MenuActivity menu = Screens.signIn(server, "13800000005");
		// Both the balance and the count of gold moves are recorded, so a refused payment can be
		// shown to have changed neither.
		int gold = server.store.gold(5);
		int moves = server.store.goldMoves.size();
		MessageDetailActivity chat = openChat(menu, "小红");
		Screens.waitFor(() -> chat.findViewById(R.id.view).getVisibility() == View.VISIBLE);
		chat.findViewById(R.id.view).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The refusal comes as a new alert dialog whose text starts as shown; the wait polls
		// whichever dialog is newest.
		Screens.waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("金币不足"));
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.waitFor(() -> !refused.isShowing());
		// The refusal dialog's positive button opens the wallet screen.
		assertEquals(MyWalletActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
		// the dialog's button also asks again, and is refused again
		Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != refused);
		assertEquals(gold, server.store.gold(5));
		assertEquals(moves, server.store.goldMoves.size());
		// After the refusal the payment bar stays visible, so the channel is still closed.
		assertEquals(View.VISIBLE, chat.findViewById(R.id.view).getVisibility());

		MessageDetailActivity other = openChat(menu, "雨涵");
		PullToRefreshListView list = other.findViewById(R.id.message_list);
		Screens.waitFor(() -> rows(list).size() == 1);
		View request = row(list, 0);
		request.findViewById(R.id.change_no).performClick();
		assertEquals("已拒绝交换资料", ((TextView) request.findViewById(R.id.chenge_text)).getText().toString());
		Screens.waitFor(() -> "已拒绝交换资料".equals(last().get("mtext").getAsString()));
		// A refusal sets `opstatus` to 3 and sets the exchange relation from user 16 to user 5 to
		// status 3.
		assertEquals(3, message("雨涵请求与您交换资料").get("opstatus").getAsInt());
		assertEquals(3, relation("exchange", 16, 5).get("status").getAsInt());
		// The count is taken after the refusal's reply. Neither the second tap on the handled
		// request nor the blank send below may add a message.
		int count = server.store.messages.size();
		row(list, 0).findViewById(R.id.change_yes).performClick();
		Screens.waitFor(() -> ShadowToast.showedToast("已经处理过了"));

		EditText text = other.findViewById(R.id.text_edit);
		// Text made only of spaces counts as empty and is never sent.
		text.setText("  ");
		other.findViewById(R.id.send_btn).performClick();
		assertTrue(ShadowToast.showedToast("请输入内容"));
		assertEquals(count, server.store.messages.size());
	}

	private MessageDetailActivity openChat(MenuActivity menu, String name) throws Exception {
		PullToRefreshListView list = messageTab(menu);
		// The trailing space matches the whole nickname at the start of a row, where the time
		// follows it, rather than just its beginning.
		Screens.waitFor(() -> String.join("|", rows(list)).contains(name + " "));
		ListView rowsView = list.getRefreshableView();
		int index = 0;
		// The wait above ensures the name is present, so the search stops at the first row that
		// starts with it.
		while (!rows(list).get(index).startsWith(name + " ")) {
			index++;
		}
		rowsView.performItemClick(null, rowsView.getHeaderViewsCount() + index, 0);
		return Robolectric.buildActivity(MessageDetailActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
	}

	private static PullToRefreshListView messageTab(MenuActivity menu) throws InterruptedException {
		menu.findViewById(R.id.module_message).performClick();
		// The tab's fragment view is created asynchronously, so the list is only looked up once it
		// exists.
		Screens.waitFor(() -> menu.findViewById(R.id.message_list) != null);
		return menu.findViewById(R.id.message_list);
	}

	private JsonObject message(String text) {
		// Returns the first stored message with exactly this text; Optional.get throws when there
		// is none, which fails the test.
		return server.store.messages.stream().filter(m -> text.equals(m.get("mtext").getAsString())).findFirst().get();
	}

	private JsonObject relation(String kind, int from, int to) {
		// A relation must match kind, source user and target user, in that direction.
		return server.store.relations.stream().filter(r -> kind.equals(r.get("kind").getAsString())
				&& r.get("uid_src").getAsInt() == from && r.get("uid_dst").getAsInt() == to).findFirst().get();
	}

	private JsonObject last() {
		// The newest message is the one appended last; an empty store makes this throw.
		return server.store.messages.get(server.store.messages.size() - 1);
	}

	private static Adapter adapter(PullToRefreshListView list) {
		// A ListView with header or footer views wraps its adapter in HeaderViewListAdapter.
		// Unwrapping it gives only the data rows, so index 0 is the first conversation, while item
		// clicks still need the header offset.
		return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
	}

	private static View row(PullToRefreshListView list, int index) {
		// A null convertView asks for a new view bound to that row's data, not the one on screen.
		// Its text and buttons still reflect and act on that row.
		return adapter(list).getView(index, null, list.getRefreshableView());
	}

	/** Each data row's shown texts, on one line. */
	private static List<String> rows(PullToRefreshListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter(list).getCount(); i++) {
			// Trimming the row and joining its lines with spaces gives strings such as name, time
			// and text separated by single spaces. The assertions and the prefix match in openChat
			// compare against that form.
			rows.add(Screens.shownText(row(list, i)).trim().replace('\n', ' '));
		}
		return rows;
	}

	private static int faces(View row) {
		CharSequence text = ((TextView) row.findViewById(R.id.content)).getText();
		// A plain String carries no spans, so a row without faces counts 0.
		return text instanceof Spanned ? ((Spanned) text).getSpans(0, text.length(), ImageSpan.class).length : 0;
	}

	private static String names(ListView users) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < users.getAdapter().getCount(); i++) {
			names.add(((TextView) users.getAdapter().getView(i, null, users).findViewById(R.id.name)).getText().toString());
		}
		// Names are joined by commas, so an empty list gives "" and two users give "a,b".
		return String.join(",", names);
	}

	private static TextView withText(View view, String text) {
		// isShown skips hidden copies of a label, so the first visible match found depth-first is
		// returned.
		if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = withText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Screens.waitFor for a paused Choreographer: moves the clock on, so that frames and the layout they hold back run. */
	private static void waitAdvancingTheClock(BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms for up to ten seconds of real time. Each round also moves the looper
		// clock 20 ms, so the paused Choreographer's frames and the layout they hold back can run.
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	private static void scrollTo(PullToRefreshListView list, int position) throws InterruptedException {
		list.getRefreshableView().setSelection(position);
		// setSelection only takes effect on the next layout, so the wait for laid-out children
		// keeps the following drag from hitting an empty list.
		Screens.waitFor(() -> list.getRefreshableView().getChildCount() > 0);
	}

	/** A finger pulls the list by dy pixels (down when positive) and lets go. */
	private static void drag(View view, float dy) {
		long time = SystemClock.uptimeMillis();
		// The start height keeps the finger inside the list in both directions. For dy = -300 the
		// events go 400, 250, 100 and 100; for dy = 300 they go 50, 200, 350 and 350.
		float y = dy > 0 ? 50 : 400;
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		float[] ys = {y, y + dy / 2, y + dy, y + dy};
		for (int i = 0; i < actions.length; i++) {
			// All events share the down time and come 20 ms apart at x = 100. The last move and
			// the up event share a height, so the release adds no further travel.
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, actions[i], 100, ys[i], 0));
		}
	}
}
