/*
 * Robolectric tests for the mobile and DTH recharge flow from TopUp. They cover number entry, the
 * destination lookup, choosing a price and confirming it, the receipt and notification, refusals,
 * a topup slower than the client timeout, the country picker, changing operator, and PriceObj's
 * display text. Each test logs in a reseller and walks the screens by building each one from the
 * intent the previous one started.
 */
package com.telredex.recharge;

import static com.telredex.recharge.TestSupport.click;
import static com.telredex.recharge.TestSupport.loggedIn;
import static com.telredex.recharge.TestSupport.nextStarted;
import static com.telredex.recharge.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telredex.rupay.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.RechargeServer;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	/** From home, the button with this text opens MobileRecharge. */
	MobileRecharge fromHome(String button) throws Exception {
		// An empty "balance" extra is enough for TopUp to open.
		TopUp topUp = Robolectric.buildActivity(TopUp.class, new Intent().putExtra("balance", "")).setup().get();
		click(topUp, button);
		return Robolectric.buildActivity(MobileRecharge.class, nextStarted(topUp)).setup().get();
	}

	/** Types the number, submits it and opens the Recharge screen that destination_info leads to. */
	Recharge submit(MobileRecharge mobile, String number) throws Exception {
		((EditText) mobile.findViewById(R.id.editTextmobnumber)).setText(number);
		mobile.findViewById(R.id.buttonsubmitphone).performClick();
		// Assumes the lookup succeeded; a refusal starts no Recharge, and nextStarted then has
		// nothing to return.
		return Robolectric.buildActivity(Recharge.class, nextStarted(mobile)).setup().get();
	}

	/** Picks the price at this position, confirms, and waits for the answer to topup. */
	void recharge(Recharge recharge, int position) throws Exception {
		((Spinner) recharge.findViewById(R.id.spinner1price)).setSelection(position);
		// The price is taken from the spinner position, and the request goes out only after the
		// dialog's positive button is pressed.
		recharge.findViewById(R.id.button1recharge).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void mobileRechargeChargesTheBalanceAndShowsTheReceipt() throws Exception {
		loggedIn("usreseller", "secret1", "12125550100", "USD", "US");
		MobileRecharge mobile = fromHome("Mobile Recharge");
		assertEquals("Enter Mobile number", ((EditText) mobile.findViewById(R.id.editTextmobnumber)).getHint());
		// The country line comes from the "US" login, and its spacing is exact ("United States
		// +1").
		assertEquals("United States   +1", text(mobile, R.id.editTextcountrysignup));
		Recharge recharge = submit(mobile, "2125551234");
		assertEquals("United States", text(recharge, R.id.textViewcname));
		// The shown number is the dialling code followed by the typed digits: "1" + "2125551234"
		// gives "12125551234".
		assertEquals("12125551234", text(recharge, R.id.textViewmobnumber));
		assertEquals("AT&T", text(recharge, R.id.operatorName));
		recharge(recharge, 1);
		Intent receipt = nextStarted(recharge);
		NotificationManager nm = (NotificationManager) recharge.getSystemService(Context.NOTIFICATION_SERVICE);
		// A successful topup posts exactly one notification.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		ReceiptActivity receiptActivity = Robolectric.buildActivity(ReceiptActivity.class, receipt).setup().get();
		assertEquals("Recharge of 20 USD to 12125551234 successful", text(receiptActivity, R.id.messageText));
		assertEquals("12125551234", text(receiptActivity, R.id.toNum));
		assertEquals("20 USD", text(receiptActivity, R.id.amount));
		// The starting balance of 40.00, less the 20 USD price, leaves "USD 20.00".
		assertEquals("USD 20.00", text(receiptActivity, R.id.balance));
		receiptActivity.findViewById(R.id.closeBtn).performClick();
		assertTrue(receiptActivity.isFinishing());
	}

	@Test
	public void refusedTopupChargesNothing() throws Exception {
		loggedIn("usreseller", "secret1", "", "USD", "US");
		Recharge recharge = submit(fromHome("Mobile Recharge"), "2125551234");
		recharge(recharge, 2);
		// Position 2 is refused with code 6 in the toast, and the balance afterwards is still
		// 40.00.
		waitFor(() -> "Unable to process[6]:Insufficient balance".equals(ShadowToast.getTextOfLatestToast()));
		TopUp topUp = Robolectric.buildActivity(TopUp.class, new Intent()).setup().get();
		waitFor(() -> topUp.balanceView.getText().toString().equals("Balance: USD 40.00"));
	}

	@Test
	public void slowTopupIsSentOnce() throws Exception {
		loggedIn("usreseller", "secret1", "", "USD", "US");
		Recharge recharge = submit(fromHome("Mobile Recharge"), "2125551234");
		RechargeServer.delayMillis = 31000; // longer than Recharge's 30 s timeout
		recharge(recharge, 1);
		// The wait is raised to 45 s. The later balance of 20.00 shows the server charged exactly
		// once despite the client error.
		waitFor(45000, () -> "network error".equals(ShadowToast.getTextOfLatestToast()));
		RechargeServer.delayMillis = 0;
		TopUp topUp = Robolectric.buildActivity(TopUp.class, new Intent()).setup().get();
		waitFor(() -> topUp.balanceView.getText().toString().equals("Balance: USD 20.00"));
	}

	@Test
	public void unknownNumberIsRefused() throws Exception {
		loggedIn("usreseller", "secret1", "", "USD", "US");
		MobileRecharge mobile = fromHome("Mobile Recharge");
		((EditText) mobile.findViewById(R.id.editTextmobnumber)).setText("12");
		mobile.findViewById(R.id.buttonsubmitphone).performClick();
		// The typed "12" goes out with the +1 prefix, so the server reports "112".
		waitFor(() -> "Unable to process:Unknown number 112".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The country picker: names filtered by their start, the pick returned as "code,ISO" and dialled. */
	Recharge pickIndia(MobileRecharge mobile, String number) throws Exception {
		mobile.findViewById(R.id.flag).performClick();
		Intent pick = shadowOf(mobile).getNextStartedActivity();
		CountryListActivity list = Robolectric.buildActivity(CountryListActivity.class, pick).setup().get();
		((EditText) list.findViewById(R.id.countrysearch)).setText("Ind");
		ListView countries = (ListView) list.findViewById(R.id.listView_country);
		// The search matches names that start with "Ind", which leaves India and Indonesia.
		assertEquals(2, countries.getCount()); // India, Indonesia
		shadowOf(countries).populateItems();
		assertEquals("India", ((TextView) countries.getChildAt(0).findViewById(R.id.txtViewCountryName)).getText().toString());
		shadowOf(countries).performItemClick(0);
		// The picker returns "code,ISO", which here is "91,IN".
		assertEquals("91,IN", shadowOf(list).getResultIntent().getStringExtra("code"));
		// Robolectric does not deliver the result itself, so the test passes it back to
		// MobileRecharge.
		shadowOf(mobile).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		assertEquals("India  +91", text(mobile, R.id.editTextcountrysignup));
		return submit(mobile, number);
	}

	@Test
	public void countryPickerDialsThePickedCode() throws Exception {
		loggedIn("usreseller", "secret1", "", "USD", "US");
		// The leading 0 is dropped: "91" + "9812345678" gives "919812345678".
		Recharge recharge = pickIndia(fromHome("Mobile Recharge"), "09812345678");
		assertEquals("India", text(recharge, R.id.textViewcname));
		assertEquals("919812345678", text(recharge, R.id.textViewmobnumber));
		assertEquals("Airtel", text(recharge, R.id.operatorName));
	}

	@Test
	public void changeOperatorShowsThePickedOperator() throws Exception {
		loggedIn("usreseller", "secret1", "", "USD", "US");
		// Without a leading 0 the dialled number comes out the same.
		Recharge recharge = pickIndia(fromHome("Mobile Recharge"), "9812345678");
		recharge.findViewById(R.id.buttonchangeOperator).performClick();
		OperatorList operators = Robolectric.buildActivity(OperatorList.class, nextStarted(recharge)).setup().get();
		ListView list = (ListView) operators.findViewById(R.id.listView1oplist);
		// The operator list fills in when its reply arrives, so the test waits for the adapter.
		waitFor(() -> list.getAdapter() != null);
		// The item at index 1 is "Jio", by its toString.
		assertEquals("Jio", list.getAdapter().getItem(1).toString());
		shadowOf(list).performItemClick(1);
		Recharge jio = Robolectric.buildActivity(Recharge.class, nextStarted(operators)).setup().get();
		assertEquals("Jio", text(jio, R.id.operatorName));
		assertEquals("919812345678", text(jio, R.id.textViewmobnumber));
	}

	@Test
	@Config(qualifiers = "en-rIN")
	public void dishTvFromHomeHidesChangeOperatorAndRecharges() throws Exception {
		// The INR reseller opens the DTH variant of MobileRecharge.
		loggedIn("inreseller", "secret2", "", "INR", "IN");
		MobileRecharge dth = fromHome("Dish TV Recharge");
		// The DTH screen changes the number hint.
		assertEquals("Enter DTH number", ((EditText) dth.findViewById(R.id.editTextmobnumber)).getHint());
		Recharge recharge = submit(dth, "3012345678");
		assertEquals("Dish TV", text(recharge, R.id.operatorName));
		// Dish TV offers no operator change, so the button is INVISIBLE.
		assertEquals(View.INVISIBLE, recharge.findViewById(R.id.buttonchangeOperator).getVisibility());
		recharge(recharge, 0);
		// The receipt intent carries the new balance as "new_bal".
		assertEquals("2350.00", nextStarted(recharge).getStringExtra("new_bal"));
	}

	@Test
	public void priceShowsRoundedWithBothCurrencies() {
		// PriceObj(price, product) with output currency USD and billing currency INR: "833.33333"
		// rounds to 833.33, giving "10 USD    833.33 INR" with four spaces.
		PriceObj price = new PriceObj("833.33333", "10");
		price.setOutput_curr("USD");
		price.setBilling_curr("INR");
		assertEquals("10 USD    833.33 INR", price.toString());
	}
}
