/*
 * Robolectric tests for the dish recharge, voucher topup and feedback screens. Before each test,
 * TestSupport starts the server and logs in "inreseller" with INR and IN. Each test sets text,
 * clicks, builds the next screen from the intent the previous one started, and polls with waitFor
 * because replies arrive from network threads.
 */
package com.telredex.recharge;

import static com.telredex.recharge.TestSupport.click;
import static com.telredex.recharge.TestSupport.loggedIn;
import static com.telredex.recharge.TestSupport.nextStarted;
import static com.telredex.recharge.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.telredex.rupay.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.RechargeServer;

/**
 * The en-rIN qualifier runs every test here against English-India resources.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rIN")
public class DishVoucherFeedbackTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		// The third argument is an empty mobile number.
		loggedIn("inreseller", "secret2", "", "INR", "IN");
	}

	/**
	 * Submitting the number starts the destination lookup. The screen is returned so the next
	 * started intent can be read from it.
	 */
	DishRecharge dishRecharge(String number) {
		DishRecharge dish = Robolectric.buildActivity(DishRecharge.class).setup().get();
		((EditText) dish.findViewById(R.id.editTextmobnumber)).setText(number);
		dish.findViewById(R.id.buttonsubmitphone).performClick();
		return dish;
	}

	void rechargeDish(DishRecharge dishRecharge, int position) throws Exception {
		// Builds Dish from the intent DishRecharge started, and requires its operator label to
		// read "Dish TV".
		Dish dish = Robolectric.buildActivity(Dish.class, nextStarted(dishRecharge)).setup().get();
		assertEquals("Dish TV", ((TextView) dish.findViewById(R.id.operatorNamedish)).getText().toString());
		((Spinner) dish.findViewById(R.id.spinner1pricedish)).setSelection(position);
		dish.findViewById(R.id.button1rechargedish).performClick();
	}

	@Test
	public void dishTvScreenRechargesAndShowsTheNewBalance() throws Exception {
		// Position 0 succeeds: the last toast is "New balance is2350.00", with no space, and an
		// earlier toast contained "successful".
		rechargeDish(dishRecharge("3012345678"), 0);
		waitFor(() -> "New balance is2350.00".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ShadowToast.showedToast("successful"));
	}

	@Test
	public void dishTvRefusals() throws Exception {
		// "12" draws the toast that DishDestinationInfo shows when the price list is empty or
		// missing.
		dishRecharge("12");
		waitFor(() -> "invalid number or insufficient balance".equals(ShadowToast.getTextOfLatestToast()));
		// Position 2 is accepted by the lookup but refused at the recharge step.
		rechargeDish(dishRecharge("3012345678"), 2);
		waitFor(() -> "Recharge failed".equals(ShadowToast.getTextOfLatestToast()));
	}

	VoucherTopUp voucher(VoucherTopUp v, String pin) throws Exception {
		((EditText) v.findViewById(R.id.editTextpin)).setText(pin);
		v.findViewById(R.id.buttonvoucher).performClick();
		return v;
	}

	@Test
	public void voucherCreditsTheAccountOnce() throws Exception {
		// Home is opened with an empty intent, and the voucher screen is reached by clicking the
		// button whose text is "Voucher Topup".
		TopUp topUp = Robolectric.buildActivity(TopUp.class, new Intent()).setup().get();
		click(topUp, "Voucher Topup");
		VoucherTopUp v = Robolectric.buildActivity(VoucherTopUp.class, nextStarted(topUp)).setup().get();
		TextView balance = (TextView) v.findViewById(R.id.txtBalance);
		voucher(v, "111122223333");
		// The first redemption of the PIN updates the balance line.
		waitFor(() -> balance.getText().toString().equals("Balance: INR 4166.67"));
		// The same PIN a second time is refused, so the account is credited once.
		voucher(v, "111122223333");
		waitFor(() -> "Voucher already used".equals(ShadowToast.getTextOfLatestToast()));
		// An unknown PIN gets its own message.
		voucher(v, "999");
		waitFor(() -> "Invalid voucher PIN".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void feedbackReachesTheServer() throws Exception {
		TopUp topUp = Robolectric.buildActivity(TopUp.class, new Intent()).setup().get();
		click(topUp, "Feedback");
		FeedBack feedBack = Robolectric.buildActivity(FeedBack.class, nextStarted(topUp)).setup().get();
		((EditText) feedBack.findViewById(R.id.editTextfeedback)).setText("Fast & easy");
		// The message contains "&", and the server must record it whole, as "[inreseller: Fast &
		// easy]".
		feedBack.findViewById(R.id.buttonfeedback).performClick();
		// FeedBack finishes only in its response callback, so this waits for a server reply.
		waitFor(feedBack::isFinishing);
		assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
		// RechargeServer.feedback collects what the server received, as "user: message".
		assertEquals("[inreseller: Fast & easy]", RechargeServer.feedback.toString());
	}

	@Test
	public void emptyPinOrMessageSendsNothing() throws Exception {
		// " " trims to an empty PIN, and the feedback field is left empty.
		VoucherTopUp v = voucher(Robolectric.buildActivity(VoucherTopUp.class).setup().get(), " ");
		FeedBack feedBack = Robolectric.buildActivity(FeedBack.class).setup().get();
		feedBack.findViewById(R.id.buttonfeedback).performClick();
		// Sleeping and then idling the main looper gives any late callback the chance to run
		// before asserting that nothing happened.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ShadowToast.shownToastCount());
		assertFalse(feedBack.isFinishing());
		// The balance line is only written on a successful reply, so it is still empty.
		assertEquals("", ((TextView) v.findViewById(R.id.txtBalance)).getText().toString());
	}
}
