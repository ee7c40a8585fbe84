/*
 * Launches the app against a StandInServer, waits until the login form shows or the launcher
 * starts another activity, then prints the launcher activity's class name and visible texts.
 */
package com.pridavio.rrhl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): runs the app in Robolectric against the stand-in server and prints what the first
 * screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Screens.startServer();
		Activity activity = Screens.launch();
		// waitFor allows ten seconds, and a timeout fails with an AssertionError.
		Screens.waitFor(() -> activity.findViewById(R.id.login_form).isShown() || shadowOf(activity).getNextStartedActivity() != null);
		System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
		System.out.println(Screens.shownText(activity.getWindow().getDecorView()));
	}
}
