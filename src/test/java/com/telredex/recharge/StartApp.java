/*
 * Brings up the in-memory RechargeServer, launches whichever activity the manifest marks as
 * launcher, and prints every TextView in its window as "id: text" to standard output. It asserts
 * nothing, so it serves as a look at the first screen.
 */
package com.telredex.recharge;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.RechargeServer;

/** Starts the app as the host does: the stand-in server, then the manifest's launcher activity; prints its screen. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// start() does its work once per JVM and does not reset accounts if an earlier test
		// already started the server.
		RechargeServer.start();
		Activity activity = TestSupport.launch();
		System.out.println("== " + activity.getClass().getName());
		print(activity.getWindow().getDecorView());
	}

	static void print(View v) {
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// Views without an id report View.NO_ID (-1), so they print as "-" rather than asking
			// Resources for a name.
			String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "-";
			// Empty text falls back to the hint in brackets, so blank input fields still show
			// their purpose; a view with no hint prints "[null]".
			System.out.println(id + ": " + (t.getText().length() > 0 ? t.getText() : "[" + t.getHint() + "]"));
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
