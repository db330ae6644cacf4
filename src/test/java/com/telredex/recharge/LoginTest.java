/*
 * Robolectric tests for the login screen launched through TestSupport. They cover the field hints,
 * a successful login that stores the user, currency and country and opens TopUp with the balance,
 * local refusal of short fields, the no-mobile confirmation dialog, server refusal of a wrong
 * password, a password with "&" and "+", and two network failures switched on through
 * RechargeServer flags.
 */
package com.telredex.recharge;

import static com.telredex.recharge.TestSupport.click;
import static com.telredex.recharge.TestSupport.nextStarted;
import static com.telredex.recharge.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.example.iconnectpay.CallShareConfig;
import com.telredex.rupay.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.RechargeServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	Activity login;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		// launch returns the launcher activity, which the first test checks is LoginActivity.
		login = TestSupport.launch();
	}

	/**
	 * Fills all three fields; the mobile number may be "".
	 */
	void type(String userid, String password, String mobile) {
		((EditText) login.findViewById(R.id.userid)).setText(userid);
		((EditText) login.findViewById(R.id.password)).setText(password);
		((EditText) login.findViewById(R.id.mobile)).setText(mobile);
	}

	@Test
	public void launcherShowsTheLoginFields() {
		assertTrue(login instanceof LoginActivity);
		assertEquals("User ID", ((TextView) login.findViewById(R.id.userid)).getHint().toString());
		assertEquals("Password", ((TextView) login.findViewById(R.id.password)).getHint().toString());
		assertEquals("Mobile number", ((TextView) login.findViewById(R.id.mobile)).getHint().toString());
	}

	@Test
	public void loginStoresTheUserAndOpensHomeWithTheBalance() throws Exception {
		type("usreseller", "secret1", "12125550100");
		click(login, "Login");
		// The next intent the login screen started must target TopUp.
		Intent home = nextStarted(login);
		assertEquals(TopUp.class.getName(), home.getComponent().getClassName());
		// The balance reaches TopUp as the string extra "40.00".
		assertEquals("40.00", home.getStringExtra("balance"));
		Context app = RuntimeEnvironment.getApplication();
		assertEquals("usreseller", CallShareConfig.loaduserConfig(app).getUserid());
		assertEquals("12125550100", CallShareConfig.loaduserConfig(app).getMobile());
		// Currency and country are read back from the stored config after login.
		assertEquals("USD", CallShareConfig.getCurrency(app));
		assertEquals("US", CallShareConfig.getCountry(app));
		TopUp topUp = Robolectric.buildActivity(TopUp.class, home).setup().get();
		// TopUp fills its balance line asynchronously, hence the polling.
		waitFor(() -> topUp.balanceView.getText().toString().equals("Balance: USD 40.00"));
	}

	@Test
	public void shortFieldsAreRefused() throws Exception {
		// A two-character user id is refused with a local toast, before any request is made.
		type("us", "secret1", "12125550100");
		click(login, "Login");
		assertEquals("Enter a valid Data", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noMobileAsksThenLogsIn() throws Exception {
		type("inreseller", "secret2", "");
		click(login, "Login");
		// With no mobile number, login first asks for confirmation; the positive button goes on
		// with the login.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Do you want to continue without mobile number",
				shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The INR reseller starts with a balance of 2500.00.
		assertEquals("2500.00", nextStarted(login).getStringExtra("balance"));
		assertEquals("INR", CallShareConfig.getCurrency(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		// The server's refusal text is toasted, and no next screen is started.
		type("usreseller", "wrong12", "12125550100");
		click(login, "Login");
		waitFor(() -> "Invalid userid or password".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void passwordWithSymbolsLogsIn() throws Exception {
		// Checks that "&" and "+" in the password do not break the login request.
		type("gbreseller", "p&ss+w0rd", "447412345678");
		click(login, "Login");
		assertEquals("30.00", nextStarted(login).getStringExtra("balance"));
	}

	@Test
	public void networkErrorsEndTheWait() throws Exception {
		LoginActivity activity = (LoginActivity) login;
		// With rechargeDown the login request fails, the progress dialog closes, and "network
		// error" is toasted.
		RechargeServer.rechargeDown = true;
		type("usreseller", "secret1", "12125550100");
		click(login, "Login");
		waitFor(() -> !activity.progress.isShowing());
		assertEquals("network error", ShadowToast.getTextOfLatestToast());
		RechargeServer.rechargeDown = false;
		// With currencyDown the user is already stored, yet no screen opens. The count of 2 is one
		// toast for each failed attempt.
		RechargeServer.currencyDown = true;
		click(login, "Login");
		waitFor(() -> !activity.progress.isShowing());
		assertEquals("usreseller", CallShareConfig.loaduserConfig(RuntimeEnvironment.getApplication()).getUserid());
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
