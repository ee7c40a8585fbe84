/*
 * Drives the Meet tab's broker ranking and contact-invitation screens against the test server,
 * checking both what the screens show and what the server stores. Each test starts signed in
 * through setUp and clicks an entry on the menu. Robolectric only records started activities, so
 * the next screen is built from the intent that MemberPageTest.started takes from the queue. The
 * nested Contacts provider serves a fixed three-person address book, but only the invitation test
 * registers it; the search test leaves it out and so finds no one. The invitation flow is checked
 * end to end: a registered number is refused, then come the search, the confirmation dialog, the
 * SMS and the delivery report that makes the server record the invitation.
 */
package com.pridavio.rrhl.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pridavio.rrhl.R;
import com.pridavio.rrhl.Screens;
import com.pridavio.rrhl.ServerTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The Meet tab's broker ranking and invitations of the phone's contacts by SMS. */
@RunWith(RobolectricTestRunner.class)
public class BrokersInviteTest extends ServerTestBase {
	private MenuActivity menu;

	/** The phone's address book: name, number, sort key. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Builds the cursor with whatever columns the caller asks for, while each row below
			// always has seven values, so MatrixCursor.addRow accepts the rows only for a
			// seven-column projection and fills them by position, not by column name.
			MatrixCursor cursor = new MatrixCursor(projection);
			// URI, selection, arguments and sort order are all ignored: every query returns these
			// three contacts in this order, with the numbers written in three different styles.
			String[][] rows = {{"李娜", "138 0000 0001", "li na"}, {"王芳", "+86 139-1234-0002", "wang fang"}, {"张伟", "13912340001", "zhang wei"}};
			for (int i = 0; i < rows.length; i++) {
				// For i = 2 this adds 3, the third name, number and sort key, 3, 0 and key2.
				cursor.addRow(new Object[] {i + 1, rows[i][0], rows[i][1], rows[i][2], i + 1, 0L, "key" + i});
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		/**
		 * Writes are not supported: insert returns null, and delete and update report that no rows
		 * were touched.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		// Every test starts on the Meet screen of the same signed-in account; waiting for
		// manager_layout ensures the tab's content exists before any click.
		menu = Screens.signIn(server, "13800000009");
		Screens.waitFor(() -> menu.findViewById(R.id.manager_layout) != null);
	}

	@Test
	public void theRankingListsTheBrokersByTheirMembersAndOpensOne() throws Exception {
		menu.findViewById(R.id.manager_layout).performClick();
		// The click only records the start of BrokersActivity, so the screen is built here from
		// that recorded intent.
		BrokersActivity brokers = Robolectric.buildActivity(BrokersActivity.class, MemberPageTest.started(menu, BrokersActivity.class)).setup().get();
		// The ranking loads asynchronously, and rank_name1 exists only once it has arrived.
		Screens.waitFor(() -> brokers.findViewById(R.id.rank_name1) != null);

		// Each slot reads rank, name and member count on separate lines, ordered by member count:
		// 5, 2, 0.
		assertEquals("第1名\n大明\n会员:5\n", Screens.shownText(brokers.findViewById(R.id.manager_01)));
		assertEquals("第2名\n志强\n会员:2\n", Screens.shownText(brokers.findViewById(R.id.manager_02)));
		assertEquals("第3名\n丽华\n会员:0\n", Screens.shownText(brokers.findViewById(R.id.manager_03)));
		brokers.findViewById(R.id.manager_01).performClick();
		// The top broker's page is opened by user id, here 2, passed under INTENT_USERID.
		assertEquals(2, MemberPageTest.started(brokers, UserDetailActivity1.class).getIntExtra("INTENT_USERID", 0));
	}

	@Test
	public void aRankingOfTwoBrokersShowsBoth() throws Exception {
		// Clearing the isbroker flag of user 25 leaves two brokers, and the third slot is then
		// hidden rather than shown empty.
		server.store.user(25).addProperty("isbroker", 0);
		menu.findViewById(R.id.manager_layout).performClick();
		BrokersActivity brokers = Robolectric.buildActivity(BrokersActivity.class, MemberPageTest.started(menu, BrokersActivity.class)).setup().get();
		Screens.waitFor(() -> brokers.findViewById(R.id.rank_name1) != null);

		assertEquals("第1名\n大明\n会员:5\n", Screens.shownText(brokers.findViewById(R.id.manager_01)));
		assertEquals("第2名\n志强\n会员:2\n", Screens.shownText(brokers.findViewById(R.id.manager_02)));
		assertEquals(View.INVISIBLE, brokers.findViewById(R.id.manager_03).getVisibility());
	}

	@Test
	public void aContactIsInvitedBySmsAndARegisteredOneIsRefused() throws Exception {
		// Registers Contacts under the contacts authority so that the invitation screen's
		// address-book query reaches it; without this step the book is empty, which the last test
		// relies on.
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		menu.findViewById(R.id.invite_layout).performClick();
		InviteActivity invite = Robolectric.buildActivity(InviteActivity.class, MemberPageTest.started(menu, InviteActivity.class)).setup().get();
		ListView list = invite.findViewById(R.id.acbuwa_list);
		// Contacts load asynchronously, and the list is ready when all three rows are laid out.
		Screens.waitFor(() -> list.getChildCount() == 3);

		assertEquals(View.VISIBLE, invite.findViewById(R.id.fast_scroller).getVisibility());
		// Rows are grouped under the upper-case first letter of the sort key, and numbers are
		// shown as bare digits, with the +86 prefix, spaces and dashes removed.
		assertEquals("L\n李娜\n13800000001\nW\n王芳\n13912340002\nZ\n张伟\n13912340001\n", Screens.shownText(list));

		// The first contact's number is already registered on the server, so clicking it only
		// shows a toast and sends no SMS.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Screens.waitFor(() -> ShadowToast.showedToast("该手机号已注册人人婚猎，无需邀请"));
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

		((EditText) invite.findViewById(R.id.search)).setText("zw");
		LinearLayout found = invite.findViewById(R.id.search_item);
		assertEquals("张伟\n", Screens.shownText(found));
		((View) found.getChildAt(0)).performClick();
		// ProgressDialog is a subclass of AlertDialog, so a progress dialog could be the latest
		// one; the wait holds out for the confirmation dialog itself.
		Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否发短信通知对方?", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.waitFor(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);
		assertEquals("13912340001", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertTrue(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText().startsWith("嗨，我在人人婚猎上推荐了你"));
		Screens.settle();
		// Even after all pending work has run, nothing is stored yet, because sending the SMS
		// alone records no invitation.
		assertTrue(server.store.invitations.isEmpty());
		// the phone reports the message sent, and only then is the invitation recorded
		shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent().send(Activity.RESULT_OK);
		// The screen finishes once the delivery report is handled, and exactly one invitation then
		// holds the contact's number.
		Screens.waitFor(invite::isFinishing);
		assertEquals("13912340001", server.store.invitations.get(0).get("mobile").getAsString());
		assertEquals(1, server.store.invitations.size());
	}

	@Test
	public void searchingAnEmptyAddressBookFindsNoOne() throws Exception {
		// No Contacts provider is registered here, so the address book is empty and a search lists
		// nothing.
		menu.findViewById(R.id.invite_layout).performClick();
		InviteActivity invite = Robolectric.buildActivity(InviteActivity.class, MemberPageTest.started(menu, InviteActivity.class)).setup().get();
		((EditText) invite.findViewById(R.id.search)).setText("zw");
		assertEquals(0, ((LinearLayout) invite.findViewById(R.id.search_item)).getChildCount());
	}
}
