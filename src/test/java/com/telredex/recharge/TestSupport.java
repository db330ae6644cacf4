/*
 * Helpers that Robolectric tests share. They start and reset RechargeServer, launch the manifest's
 * launcher activity, seed the stored login, and find and click views by their exact text. waitFor
 * is the piece the rest leans on: it polls a condition while idling the main looper, so work the
 * app queues on the main thread can run while a test waits for a server answer. nextStarted builds
 * on it to wait for the next activity the app starts.
 */
package com.telredex.recharge;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.iconnectpay.CallShareConfig;
import com.telredex.model.UserProfile;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubs.RechargeServer;

/** Starts the stand-in server, and waits for answers by running the main looper. */
class TestSupport {

	/**
	 * start() resets only on its first call in the JVM. The explicit reset() restores initial
	 * balances and unused vouchers even when an earlier test spent them.
	 */
	static void startServer() throws Exception {
		RechargeServer.start();
		RechargeServer.reset();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		waitFor(15000, done);
	}

	/**
	 * Checks the condition first, then sleeps 20 ms and idles the main looper before each recheck.
	 * The one-argument form gives up after 15000 ms of wall-clock time.
	 */
	static void waitFor(long millis, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean()) {
			// Fails the test with "timed out" once the deadline passes while the condition is
			// still false.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Starts the activity that the manifest names as launcher, as a user starts the app. */
	static Activity launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Asks the package manager for the intent whose activity carries the launcher category in
		// the manifest, as the home screen would.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs create, start, post-create, resume and visible in turn, so the views exist
		// and are attached before the caller inspects them.
		return Robolectric.buildActivity(cls, launch).setup().get();
	}

	/** What LoginActivity stores on a successful login. */
	static void loggedIn(String userid, String password, String mobile, String currency, String country) {
		Context app = RuntimeEnvironment.getApplication();
		UserProfile user = new UserProfile();
		user.setUserid(userid);
		user.setPassword(password);
		user.setMobile(mobile);
		CallShareConfig.saveUserConfig(app, user);
		CallShareConfig.saveCurrency(app, currency);
		CallShareConfig.saveCountry(app, country);
	}

	/**
	 * Depth-first search for the first TextView whose whole text equals the string; buttons count,
	 * since they extend TextView. Returns null when nothing matches.
	 */
	static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	static void click(Activity a, String text) {
		// A missing label makes withText return null, so this throws NullPointerException instead
		// of clicking nothing.
		withText(a.getWindow().getDecorView(), text).performClick();
	}

	static Intent nextStarted(Activity a) throws InterruptedException {
		// The one-element array lets the lambda hand back the intent it saw, since a captured
		// local must be effectively final.
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so repeated calls walk through
		// started activities in order.
		waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}
}
