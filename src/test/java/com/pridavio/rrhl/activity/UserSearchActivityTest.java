/*
 * Robolectric tests that drive the member search screen against the test server. openSearch signs
 * in and launches the search activity from the intent the menu started. search types a keyword and
 * fires the IME search action. results builds the started result screen, waits for loading to end
 * and reads the listed UserInfo ids. The filter test sets each criterion through tagged rows
 * (answers in the latest MyDialog, wheel panels inside dialog_layout), then checks the shown
 * values, the Base64 JSON filter extra and the filtered ids.
 */
package com.pridavio.rrhl.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pridavio.rrhl.AppApplication;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.Screens;
import com.pridavio.rrhl.ServerTestBase;
import com.pridavio.rrhl.data.UserInfo;
import com.pridavio.rrhl.view.MyDialog;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserSearchActivityTest extends ServerTestBase {

	/** The search screen, opened from the Meet tab's title bar. */
	private UserSearchActivity openSearch(String mobile) throws Exception {
		MenuActivity menu = Screens.signIn(server, mobile);
		// The search screen is reached through the title bar's right button, so its intent carries
		// whatever extras the menu puts in it.
		menu.findViewById(R.id.title_right_btn).performClick();
		// getNextStartedActivity takes the intent off the shadow's queue, so each open needs its
		// own click.
		return Robolectric.buildActivity(UserSearchActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
	}

	/** Opens the result screen that the search screen started, and answers the member ids it lists once loaded. */
	private static List<Integer> results(Activity from, Class<? extends Activity> screen) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// This fails at once if the click started some other screen, before an activity is built
		// from the wrong intent.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		Activity result = Robolectric.buildActivity(screen, intent).setup().get();
		// pull_to_refresh_content is shown while the list loads. Reading rows before it hides
		// could see an empty adapter.
		Screens.waitFor(() -> !result.findViewById(R.id.pull_to_refresh_content).isShown());
		ListView list = (ListView) result.findViewById(android.R.id.list);
		// The ListView wraps its adapter for header and footer views. The wrapped adapter counts
		// only data rows, so index 0 is the first member.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < rows.getCount(); i++) {
			ids.add(((UserInfo) rows.getItem(i)).getId());
			// Each row's text must start with the same item's nick name and a newline, which ties
			// the row view to the UserInfo the adapter holds.
			assertTrue(Screens.shownText(rows.getView(i, null, list)).startsWith(((UserInfo) rows.getItem(i)).getNick_name() + "\n"));
		}
		return ids;
	}

	private static List<Integer> search(UserSearchActivity search, String keyword) throws Exception {
		EditText edit = (EditText) search.findViewById(R.id.text_edit);
		edit.setText(keyword);
		// Results come only through the search editor action, so setting the text alone would
		// start nothing.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		return results(search, UserSearchResultActivity.class);
	}

	@Test
	public void searchingByNicknameOrIdListsTheMatchesAndNoMatchListsNone() throws Exception {
		UserSearchActivity search = openSearch("13800000001");
		// A nickname fragment matches two members, a number matches that member's id, and an
		// unknown name yields an empty list rather than a failure.
		assertEquals(Arrays.asList(2, 11), search(search, "明"));
		assertEquals(Arrays.asList(15), search(search, "15"));
		assertEquals(Arrays.asList(), search(search, "张三"));
	}

	/** Opens the row's wheel panel, turns its first wheel to the item and confirms. */
	private static void wheel(UserSearchActivity search, String row, int item) {
		// Rows are looked up by view tag under the content root, so these tag strings must match
		// the tags the screen sets.
		search.findViewById(android.R.id.content).findViewWithTag(row).performClick();
		// The wheel panel is the first child of dialog_layout. Only wheel1 is turned, so any
		// second wheel keeps its default item.
		View panel = ((android.view.ViewGroup) search.findViewById(R.id.dialog_layout)).getChildAt(0);
		((WheelView) panel.findViewById(R.id.wheel1)).setCurrentItem(item);
		panel.findViewById(R.id.confirm).performClick();
	}

	private static void choose(UserSearchActivity search, String row, int answer) {
		search.findViewById(android.R.id.content).findViewWithTag(row).performClick();
		((MyDialog) ShadowDialog.getLatestDialog()).getContentView().findViewById(answer).performClick();
	}

	private static String shown(UserSearchActivity search, String row) {
		// The value shown for a row is the child tagged "fieldvalue" inside that row.
		return ((TextView) search.findViewById(android.R.id.content).findViewWithTag(row).findViewWithTag("fieldvalue")).getText().toString();
	}

	@Test
	public void filteringKeepsOnlyTheMembersThatMeetEverySetField() throws Exception {
		UserSearchActivity search = openSearch("13800000002");
		choose(search, "sex", R.id.famale);
		wheel(search, "education", 2);
		// 165 - 140 + 1 = 26. The assertion below expects item 26 to read as 165cm.
		wheel(search, "height", 165 - 140 + 1);
		wheel(search, "age", 0);
		choose(search, "marriage", R.id.no);
		wheel(search, "ind_code", 0);
		// Joining all six values with | lets one assertion report the whole form when it fails.
		assertEquals("女|本科以上|165cm~不限|不限~不限|否|软件工程师", String.join("|", shown(search, "sex"), shown(search, "education"),
				shown(search, "height"), shown(search, "age"), shown(search, "marriage"), shown(search, "ind_code")));

		search.findViewById(R.id.title_right_btn).performClick();
		// peek leaves the intent queued, so results() below can still consume it.
		Intent intent = shadowOf(search).peekNextStartedActivity();
		// The filter extra is Base64 of UTF-8 JSON. Decoding it checks what the screen sends, not
		// only what it shows.
		JsonObject filter = JsonParser.parseString(new String(Base64.decode(intent.getStringExtra("filter"), Base64.DEFAULT), "UTF-8")).getAsJsonObject();
		assertEquals("本科以上", filter.get("education").getAsString());
		// 佳慧 (20) is 女, 本科, 未婚 but 161cm: the height drops her
		assertEquals(Arrays.asList(15, 16, 22, 1), results(search, UserFilterResultActivity.class));

		// a province without cities and an industry without jobs offer one blank item
		Screens.addProvinceWithoutCitiesAndIndustryWithoutJobs();
		// The last D_CITY item is the province just added, which has no cities.
		wheel(search, "city_curr", AppApplication.mPublicData.getD_CITY().size() - 1);
		wheel(search, "ind_code", AppApplication.mIndustry.getData().getD_INDUSTRY().size() - 1);
		// "香港," with an empty city part and an empty industry value show the single blank item
		// each wheel offers.
		assertEquals("香港,|", shown(search, "city_curr") + "|" + shown(search, "ind_code"));
	}
}
