/*
 * Covers the main menu screen: switching between its five tabs, the double back press that leaves
 * the app, and the crash handler ending the process. A temporary SecurityManager turns System.exit
 * calls into exceptions, so the tests can see the exit status without stopping the test JVM. The
 * previous manager and crash handler are always restored in finally blocks.
 */
package com.pridavio.rrhl.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.pridavio.rrhl.AppApplication;
import com.pridavio.rrhl.R;
import com.pridavio.rrhl.Screens;
import com.pridavio.rrhl.ServerTestBase;
import com.pridavio.rrhl.fragment.DiscoveryFragment;
import com.pridavio.rrhl.fragment.MeetFragment;
import com.pridavio.rrhl.fragment.MessageFragment;
import com.pridavio.rrhl.fragment.MineFragment;
import com.pridavio.rrhl.fragment.ShakeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest extends ServerTestBase {

	private static Fragment shown(MenuActivity menu, int tab) {
		// Tab fragments are tagged fragment plus the tab's view id, and a fragment that is found
		// but detached counts as not shown.
		Fragment fragment = menu.getSupportFragmentManager().findFragmentByTag("fragment" + tab);
		return fragment != null && !fragment.isDetached() ? fragment : null;
	}

	@Test
	public void theFiveTabsSwitchTheirFragmentsAndTitles() throws Exception {
		MenuActivity menu = Screens.signIn(server, "13800000001");
		int[] tabs = {R.id.module_message, R.id.module_discovery, R.id.module_mine, R.id.module_shake, R.id.module_meet};
		int[] icons = {R.id.message_image, R.id.discovery_image, R.id.mine_image, R.id.shake_iamge, R.id.meet_image};
		Class<?>[] fragments = {MessageFragment.class, DiscoveryFragment.class, MineFragment.class, ShakeFragment.class, MeetFragment.class};
		String[] titles = {"消息", "发现", "我的", "摇一摇", "相遇"};
		assertTrue(shown(menu, R.id.module_meet) instanceof MeetFragment);
		// With the choreographer paused, frame callbacks run only while the main looper is idled,
		// which the loop does after each click.
		ShadowChoreographer.setPaused(true);
		for (int i = 0; i < tabs.length; i++) {
			// The first switch leaves Meet, the starting tab; each later one leaves the tab
			// clicked before it.
			int previous = i == 0 ? R.id.module_meet : tabs[i - 1];
			menu.findViewById(tabs[i]).performClick();
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			assertTrue(fragments[i].isInstance(shown(menu, tabs[i])));
			assertNull(shown(menu, previous));
			assertTrue(menu.findViewById(icons[i]).isSelected());
			assertEquals(titles[i], ((TextView) menu.findViewById(R.id.title_text)).getText().toString());
		}
		// Once the loop has ended back on Meet, the shake icon of the previous tab is no longer
		// selected.
		assertFalse(menu.findViewById(R.id.shake_iamge).isSelected());
	}

	@Test
	public void backOnceWarnsAndTwiceExits() throws Exception {
		MenuActivity menu = Screens.signIn(server, "13800000001");
		// The first back press only warns and keeps the screen open.
		menu.onBackPressed();
		assertTrue(ShadowToast.showedToast("再按一次退出程序"));
		assertFalse(menu.isFinishing());
		SecurityManager before = System.getSecurityManager();
		// checkExit throws, so System.exit comes back as a SecurityException carrying the status.
		// checkPermission allows everything else, including putting the previous manager back.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			menu.onBackPressed();
			fail("the second back press exits");
		} catch (SecurityException exit) {
			assertEquals("exit 0", exit.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		// The screen is marked finishing before the exit call is made.
		assertTrue(menu.isFinishing());
	}

	@Test
	public void aCrashWithNoOpenScreenForItsNoticeEndsTheProcess() throws Exception {
		// Keeps the handler the app installed, so the test can call it directly and restore it
		// afterwards.
		Thread.UncaughtExceptionHandler crash = Thread.getDefaultUncaughtExceptionHandler();
		List<Integer> exits = new CopyOnWriteArrayList<Integer>();
		SecurityManager before = System.getSecurityManager();
		// the handler's own thread ends with the SecurityException below, which must not reach the handler again
		Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				exits.add(status);
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			// With the activity list empty, there is no screen to show a crash notice on.
			AppApplication.mActivityList.clear();
			crash.uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
			// The exit is requested from another thread, so the test waits for checkExit to record
			// it.
			Screens.waitFor(() -> exits.size() == 1);
			// A screen that has been finished does not count as open, so the second crash must end
			// the process too.
			Activity closed = Robolectric.buildActivity(FanKuiActivity.class).setup().get();
			closed.finish();
			crash.uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
			Screens.waitFor(() -> exits.size() == 2);
		} finally {
			System.setSecurityManager(before);
			Thread.setDefaultUncaughtExceptionHandler(crash);
		}
		// The first exit uses status 0.
		assertEquals(0, (int) exits.get(0));
	}
}
