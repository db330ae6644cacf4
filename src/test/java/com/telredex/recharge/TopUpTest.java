/*
 * Robolectric tests of the TopUp screen against RechargeServer. Each test seeds the stored login,
 * currency and country, then opens TopUp with a "balance" extra. The tests check the balance line,
 * the currency icon or country flag, and the settings menu's hand-off to LoginActivity. setUp
 * resets the server first, so accounts hold the balances reset() sets.
 */
package com.telredex.recharge;

import static com.telredex.recharge.TestSupport.loggedIn;
import static com.telredex.recharge.TestSupport.nextStarted;
import static com.telredex.recharge.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.telredex.rupay.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TopUpTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	TopUp home(String balance) {
		return Robolectric.buildActivity(TopUp.class, new Intent().putExtra("balance", balance)).setup().get();
	}

	@Test
	public void homeShowsTheServersBalanceAndTheCurrencyIcon() throws Exception {
		loggedIn("usreseller", "secret1", "", "USD", "US");
		TopUp topUp = home("0");
		// The extra is "0" but the wait expects 40.00, the balance reset() gives usreseller, so
		// the text must come from the server's answer.
		waitFor(() -> topUp.balanceView.getText().toString().equals("Balance: USD 40.00"));
		// getCreatedFromResId names the resource behind the background drawable, here the dollar
		// icon chosen for USD.
		assertEquals(R.drawable.dollar, shadowOf(topUp.flag.getBackground()).getCreatedFromResId());
	}

	@Test
	public void otherCurrenciesShowTheCountrysFlag() throws Exception {
		loggedIn("inreseller", "secret2", "", "INR", "IN");
		TopUp topUp = home("2500.00");
		// Here the extra 2500.00 and inreseller's server balance of 2500 agree, so the check holds
		// whichever source filled the text.
		waitFor(() -> topUp.balanceView.getText().toString().equals("Balance: INR 2500.00"));
		// For a non-USD currency the flag goes in as the ImageView's image, with no background.
		assertNull(topUp.flag.getBackground());
		assertNotNull(topUp.flag.getDrawable());
	}

	@Test
	public void settingsOpensLoginFilledWithTheStoredUser() throws Exception {
		loggedIn("usreseller", "secret1", "12125550100", "USD", "US");
		TopUp topUp = home("40.00");
		// clickMenuItem dispatches the options-menu selection without opening the menu.
		shadowOf(topUp).clickMenuItem(R.id.action_settings);
		Intent settings = nextStarted(topUp);
		assertEquals(LoginActivity.class.getName(), settings.getComponent().getClassName());
		// The intent TopUp sent is replayed into a fresh LoginActivity, so the asserts check that
		// it fills its fields from what loggedIn stored.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, settings).setup().get();
		assertEquals("usreseller", ((EditText) login.findViewById(R.id.userid)).getText().toString());
		assertEquals("secret1", ((EditText) login.findViewById(R.id.password)).getText().toString());
		assertEquals("12125550100", ((EditText) login.findViewById(R.id.mobile)).getText().toString());
	}
}
