/*
 * Checks the launch screen's sign-in paths against the test server: a correct login, a rejected
 * password, a stored token that skips the form, and a server that cannot be reached. Each test
 * launches through Screens.launch and waits on whatever the asynchronous work changes, which is a
 * shown form, a token, a toast or loaded public data. It then inspects the next started activity
 * and AppApplication's static fields.
 */
package com.pridavio.rrhl.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.pridavio.rrhl.AppApplication;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.Screens;
import com.pridavio.rrhl.ServerTestBase;
import com.pridavio.rrhl.data.UserInfo;
import com.pridavio.rrhl.view.TitleBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ServerTestBase {

	@Before
	public void setUp() throws Exception {
		// AppApplication keeps public data and industries in static fields; clearing them first
		// means any value seen later was loaded by this test's own launch.
		AppApplication.mPublicData = null;
		AppApplication.mIndustry = null;
	}

	private Activity showLoginForm() throws Exception {
		Activity login = Screens.launch();
		// The form may appear only after startup work has finished, so the helper waits until it
		// is actually shown.
		Screens.waitFor(() -> login.findViewById(R.id.login_form).isShown());
		return login;
	}

	private void logIn(Activity login, String phone, String password) {
		((EditText) login.findViewById(R.id.phone)).setText(phone);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
	}

	@Test
	public void loggingInOpensTheMeetTabWithTheUserStored() throws Exception {
		Activity login = showLoginForm();
		logIn(login, "13800000001", "123456");
		// Login is asynchronous, and a token in the shared user info marks that it has completed.
		Screens.waitFor(() -> AppApplication.mUserInfo.getToken() != null);

		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
		// The token the app holds must be the one the server issued to user 1.
		assertEquals(1, server.store.userByToken(AppApplication.mUserInfo.getToken()).get("id").getAsInt());
		assertEquals("小红", AppApplication.decryptUserInfo().getNick_name());

		// The login screen only records the start of MenuActivity, so the menu is built from that
		// intent to check which tab it opens on.
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, next).setup().get();
		assertTrue(menu.findViewById(R.id.meet_image).isSelected());
		assertEquals("相遇", ((android.widget.TextView) ((TitleBar) menu.findViewById(R.id.title_bar)).findViewById(R.id.title_text)).getText().toString());
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageAndStays() throws Exception {
		Activity login = showLoginForm();
		logIn(login, "13800000001", "wrong1");
		Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		// A failed login starts no activity and leaves the token unset.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(AppApplication.mUserInfo.getToken());
	}

	@Test
	public void aStoredTokenGoesStraightOnWithThePublicDataLoaded() throws Exception {
		UserInfo user = new UserInfo();
		user.setToken("stored-token");
		// Storing an encrypted user with a token before launch makes the app skip the form and
		// load the public data instead.
		AppApplication.encryptUserInfo(user);

		Activity login = Screens.launch();
		Screens.waitFor(() -> AppApplication.mPublicData != null);

		assertEquals(MenuActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals(3, AppApplication.mPublicData.getD_CITY().size());
		assertEquals("计算机/互联网", AppApplication.mIndustry.getData().getD_INDUSTRY().get(0).getName());
		assertNotNull(AppApplication.mPublicData.getD_SYS_OPTION());
	}

	@Test
	public void anUnreachableServerShowsTheNetworkErrorAndTheForm() throws Exception {
		// Stopping the server before launch makes every request fail, so the form is still shown
		// with the network error toast and no public data is kept.
		server.stop();
		Activity login = showLoginForm();

		assertEquals(login.getString(R.string.err_net), ShadowToast.getTextOfLatestToast());
		assertNull(AppApplication.mPublicData);
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
