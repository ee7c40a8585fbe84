/*
 * Drives the app in Robolectric tests. It starts a StandInServer and exposes the server's origin
 * through the "rrhl.server" system property, launches the activity named by the package's launch
 * intent, and signs a stored user in. AsyncTasks and ImageLoader work on real threads, so waitFor
 * and settle poll the main looper with short sleeps until a condition holds or both pools are
 * idle. The other helpers read what a screen shows from its view tree.
 */
package com.pridavio.rrhl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pridavio.rrhl.activity.MenuActivity;
import com.pridavio.rrhl.data.City;
import com.pridavio.rrhl.data.UserInfo;
import com.pridavio.rrhl.http.data.DIndustryResult;
import com.pridavio.rrhl.server.StandInServer;
import com.pridavio.rrhl.util.ImageLoader;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** Test helpers: the stand-in server, the launcher, a signed-in user, waiting for AsyncTasks, and what a screen shows. */
public final class Screens {

	private Screens() {
	}

	/** Starts the stand-in server and points the app's "rrhl.server" setting at it. */
	public static StandInServer startServer() throws Exception {
		StandInServer server = StandInServer.start();
		// Set before any activity is launched, so the app's requests reach this server.
		System.setProperty("rrhl.server", server.origin());
		return server;
	}

	/** Starts the manifest's launcher activity. */
	public static Activity launch() throws Exception {
		android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The launcher class comes from the manifest, so tests follow whichever activity it names.
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, intent).setup().get();
	}

	/**
	 * Signs the seed user with this mobile in as after a log-in (a fresh token, the user stored), runs the
	 * launcher, which loads the public data and goes on, and starts the MenuActivity it opens; answers it once the
	 * Meet tab's own requests (the list, the daily gold) have ended.
	 */
	public static MenuActivity signIn(StandInServer server, String mobile) throws Exception {
		// Clearing the public data lets the wait below tell when the launcher has loaded it again.
		AppApplication.mPublicData = null;
		// newSession answers the user as JSON with a fresh token, and encryptUserInfo stores it as
		// after a log-in.
		AppApplication.encryptUserInfo(new Gson().fromJson(server.store.newSession(server.store.userByMobile(mobile)), UserInfo.class));
		Activity login = launch();
		waitFor(() -> AppApplication.mPublicData != null);
		// The launcher only records that MenuActivity was started; the activity is built here from
		// that intent.
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		settle();
		return menu;
	}

	/**
	 * Waits until no AsyncTask and no image load runs or waits, and runs what they posted: none of them may post
	 * into the next test while Robolectric resets the main looper.
	 */
	public static void settle() throws InterruptedException {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// The pool is private, so it is read by reflection under its field name.
		ThreadPoolExecutor images = ReflectionHelpers.getStaticField(ImageLoader.class, "EXECUTOR");
		BooleanSupplier idle = () -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty()
				&& images.getActiveCount() == 0 && images.getQueue().isEmpty();
		do { // the results run here may start new tasks: wait for those too
			waitFor(idle);
			shadowOf(Looper.getMainLooper()).idle();
		} while (!idle.getAsBoolean());
	}

	/**
	 * A test's last step: lets the screens' requests end (so that none answers into the next test) and stops the
	 * stand-in server.
	 */
	public static void stop(StandInServer server) throws InterruptedException {
		settle();
		server.stop();
	}

	/** Runs the main looper until the condition holds (AsyncTasks work on real threads), at most ten seconds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling first runs what background threads posted, so the condition sees their
			// results.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// The short sleep gives real threads time to work before the next check; the deadline
			// turns a never-true condition into an AssertionError after ten seconds.
			Thread.sleep(20);
		}
	}

	/** The names of a member list's rows that show their check mark. */
	public static String ticked(ViewGroup list) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Rows without a check view are skipped.
			View check = list.getChildAt(i).findViewById(R.id.recommend_list_check);
			if (check != null && check.getVisibility() == View.VISIBLE) {
				names.append(((TextView) list.getChildAt(i).findViewById(R.id.recommend_list_name)).getText()).append(' ');
			}
		}
		// Names are joined with single spaces and the trailing space is trimmed; with no ticked
		// rows the result is an empty string.
		return names.toString().trim();
	}

	/** The texts and hints of the shown text views, one a line. */
	public static String shownText(View view) {
		StringBuilder text = new StringBuilder();
		collect(view, text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		// A view that is not visible hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			// An empty text falls back to the hint, which is what an empty field shows.
			CharSequence shown = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
			if (shown != null && shown.length() > 0) {
				text.append(shown).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Recursion is depth-first, so lines follow the order of the views in the tree.
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	/** Adds a province without cities (香港) and an industry without jobs (自由职业) to the loaded options. */
	public static void addProvinceWithoutCitiesAndIndustryWithoutJobs() {
		City province = new City();
		province.setName("香港");
		province.setCities(new ArrayList<City>());
		// Adds to the loaded lists in place, so the public data and the industries must be loaded
		// first.
		AppApplication.mPublicData.getD_CITY().add(province);
		DIndustryResult.D_Industry industry = new DIndustryResult.D_Industry();
		industry.setName("自由职业");
		industry.setSublist(new ArrayList<DIndustryResult.Sublist>());
		AppApplication.mIndustry.getData().getD_INDUSTRY().add(industry);
	}
}
