package com.elvania.and.resto.and.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.imenu4u.restaurant.lovinghut.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Issue 11: the card form's checks at the payment step; Google Pay.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	@BeforeClass
	public static void startServer() throws Exception {
		Screens.startServer();
	}

	@AfterClass
	public static void stopServer() {
		Screens.stopServer();
	}

	@Before
	public void setUp() {
		Screens.inlineTasks();
	}

	/** Two bowls to eat in, through the checkout steps to the payment form. */
	private static FinalizeOrderActivity paymentStep() throws Exception {
		ReviewOrderActivity cart = CheckoutTest.openCart(CheckoutTest.cartWith(1102, 11, 1102, 11));
		cart.findViewById(R.id.btnPlaceOrder).performClick();
		FinalizeOrderActivity checkout = (FinalizeOrderActivity) Screens.next();
		CheckoutTest.slot(checkout, 0).performClick();
		click(checkout, R.id.btnTimeContinue);
		click(checkout, R.id.btnContinueOnTip);
		click(checkout, R.id.btnContinueOnCoupon);
		type(checkout, R.id.editTxtRegUserName, "Test Guest");
		type(checkout, R.id.editTxtRegUserMobNo, "2175550188");
		type(checkout, R.id.editTxtGuestEmailId, "guest@example.com");
		click(checkout, R.id.btnGuestContinue);
		click(checkout, R.id.btnPaymentContinue);
		assertTrue(checkout.currentFragment instanceof PaymentFormFragment);
		return checkout;
	}

	private static void click(FinalizeOrderActivity screen, int id) {
		screen.findViewById(id).performClick();
		Screens.idle();
	}

	private static void type(FinalizeOrderActivity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** The card form filled and paid; the alert it answers with. */
	private static String pay(FinalizeOrderActivity checkout, String number, String expiry) {
		type(checkout, R.id.editTxtName, "Test Guest");
		type(checkout, R.id.editTxtCardNumber, number);
		type(checkout, R.id.editTxtExpiryDate, expiry);
		type(checkout, R.id.editTxtCVC, "123");
		PaymentFormFragment.lastClickTime = 0;
		click(checkout, R.id.btnPayNow);
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txtViewDialogContent)).getText().toString();
	}

	@Test
	public void theCardFormRejectsABadNumberAndAnExpiredCard() throws Exception {
		FinalizeOrderActivity checkout = paymentStep();
		assertEquals("The card number that you entered is invalid", pay(checkout, "4242424242424241", "12/35"));
		assertEquals("The expiration date that you entered is invalid", pay(checkout, "4242424242424242", "01/20"));
	}

	@Test
	public void googlePayShowsAsUnavailable() throws Exception {
		FinalizeOrderActivity checkout = paymentStep();
		assertEquals(View.GONE, checkout.findViewById(R.id.radioAndroidPay).getVisibility());
		assertEquals(View.VISIBLE, checkout.findViewById(R.id.radioCrediCard).getVisibility());
	}
}
