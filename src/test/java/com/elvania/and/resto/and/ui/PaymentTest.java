/*
 * Tests the payment step of checkout under Robolectric with a new server for each test, which
 * starts with card payments declined. paymentStep walks from the menu through order type, two item
 * adds, the cart, a time slot, tip, coupon and either the signed-in step (with the gift form when
 * asked) or the guest form, and stops at PaymentFormFragment. pay fills the card form and returns
 * the alert it raises, and paidByCard switches approval on and goes on to OrderPlacedActivity,
 * which the order-placed and receipt tests build on. Checks read the order through
 * CheckoutTest.order(), the server's record of the last order, started intents, toasts and the
 * clipboard.
 */
package com.elvania.and.resto.and.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.imenu4u.restaurant.lovinghut.R;

import io.card.payment.CardIOActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.order.service.CreditService;
import app.order.service.MenuItemService;
import app.order.service.OrderService;
import app.util.AppUtil;
import stubs.server.RestoServer;

/**
 * Paying at Green Leaf Kitchen (101), whose card payments the replacement server
 * decides: the card form, credits and a gift card's balance, card.io, Google Pay, the order placed
 * screen and the e-receipts.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	/** A fresh server for each test: its people, orders and credits don't carry over. */
	@Before
	public void setUp() throws Exception {
		Screens.startServer();
		Screens.inlineTasks();
	}

	@After
	public void tearDown() {
		// Turns approval off after every test, so the next test gets declined card payments unless
		// it switches them on itself.
		RestoServer.cardPaymentsApproved(false);
		Screens.stopServer();
	}

	/** Two peanut noodle bowls to eat in at Green Leaf Kitchen, through the checkout steps to the payment form. */
	private static FinalizeOrderActivity paymentStep() throws Exception {
		// Not a gift.
		return paymentStep(false);
	}

	/** The same, as a meal gifted to a friend when asked. */
	private static FinalizeOrderActivity paymentStep(boolean gift) throws Exception {
		MenuListActivity menu = Screens.openMenu(1);
		Dialog popup = ShadowDialog.getLatestDialog();
		popup.findViewById(R.id.radioBtnDineIn).performClick();
		// The guest count is typed through the popup's content root, the same field menuWithDineIn
		// in OrderingTest fills directly.
		type(popup.findViewById(android.R.id.content), R.id.editTxtDineInNoOfGuest, "2");
		popup.findViewById(R.id.btnSaveNoOfGuest).performClick();
		Screens.idle();
		// The More tab's gift entry is triggered straight through onItemClick; signed out it only
		// asks to sign in, so gift callers sign in first.
		if (gift) {
			((MoreMenuFragment) AccountTest.tab(menu, 3)).onItemClick(MenuItemType.GIFT_MEAL);
		}
		for (int i = 0; i < 2; i++) {
			// A line id of 0 and no line add a new cart line each time, and each call opens its
			// own Add2OrderActivity.
			new MenuItemService(menu).startAddOrderActivity(1102, 11, "M", 0, false, null);
			Add2OrderActivity item = (Add2OrderActivity) Screens.next();
			for (Fragment page : item.getSupportFragmentManager().getFragments()) {
				if (page instanceof AddToOrderFragment && page.getArguments().getInt("position") == 0) {
					page.getView().findViewById(R.id.btnAddToOrder).performClick();
				}
			}
			Screens.idle();
		}
		// The cart's place order button starts FinalizeOrderActivity, whose first fragment is the
		// time selector.
		ReviewOrderActivity cart = CheckoutTest.openCart(menu);
		cart.findViewById(R.id.btnPlaceOrder).performClick();
		FinalizeOrderActivity checkout = (FinalizeOrderActivity) Screens.next();
		// the first date in the strip with slots (none left today shortly before midnight)
		TimeSelectorFragment time = (TimeSelectorFragment) checkout.currentFragment;
		// Starting at date position 1, each pass lays the date strip out at 1080 by 400 so its
		// view holders exist, then clicks the next date, until the fragment has a non-empty slot
		// list.
		for (int day = 1; time.timeSlotList == null || time.timeSlotList.isEmpty(); day++) {
			RecyclerView dates = checkout.findViewById(R.id.futureDateRecyclerView);
			dates.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
			dates.layout(0, 0, 1080, 400);
			dates.findViewHolderForAdapterPosition(day).itemView.performClick();
		}
		// Takes the first slot, then passes the time, tip and coupon steps, idling after each
		// click so the next fragment is in place.
		CheckoutTest.slot(checkout, 0).performClick();
		click(checkout, R.id.btnTimeContinue);
		click(checkout, R.id.btnContinueOnTip);
		click(checkout, R.id.btnContinueOnCoupon);
		View root = checkout.getWindow().getDecorView();
		// A login type of 1 takes the signed-in step; any other value takes the guest form.
		if (AppUtil.getLoginType(Screens.app()) == 1) {
			click(checkout, R.id.btnRegUserContinue);
			// The gift form only appears when the gift entry was chosen on the menu.
			if (checkout.currentFragment instanceof GiftMealFragment) {
				type(root, R.id.editTxtFriendEmail, "friend@example.com");
				type(root, R.id.editTxtFriendMobile, "2175550177");
				type(root, R.id.editTxtGiftMsg, "Lunch is on me");
				click(checkout, R.id.btnGiftaMealContinue);
			}
		} else {
			type(root, R.id.editTxtRegUserName, "Test Guest");
			type(root, R.id.editTxtRegUserMobNo, "2175550188");
			type(root, R.id.editTxtGuestEmailId, "guest@example.com");
			click(checkout, R.id.btnGuestContinue);
		}
		click(checkout, R.id.btnPaymentContinue);
		// Fails here if any earlier step did not advance, rather than at a later lookup.
		assertTrue(checkout.currentFragment instanceof PaymentFormFragment);
		return checkout;
	}

	private static void click(View screen, int id) {
		screen.findViewById(id).performClick();
		Screens.idle();
	}

	/**
	 * A separate overload because an activity is not a View; both click and then idle.
	 */
	private static void click(FinalizeOrderActivity screen, int id) {
		screen.findViewById(id).performClick();
		Screens.idle();
	}

	/**
	 * Sets the text directly; no key events are sent.
	 */
	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/** The card form filled and paid; the alert it answers with. */
	private static String pay(FinalizeOrderActivity checkout, String number, String expiry) {
		View form = checkout.getWindow().getDecorView();
		type(form, R.id.editTxtName, "Test Guest");
		type(form, R.id.editTxtCardNumber, number);
		type(form, R.id.editTxtExpiryDate, expiry);
		type(form, R.id.editTxtCVC, "123");
		// pay runs several times within one test, so the static lastClickTime is zeroed before
		// each Pay Now click instead of keeping the previous click's time.
		PaymentFormFragment.lastClickTime = 0;
		click(checkout, R.id.btnPayNow);
		return message();
	}

	/**
	 * Reads the content text of the most recent alert dialog, whichever screen showed it.
	 */
	private static String message() {
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txtViewDialogContent)).getText().toString();
	}

	@Test
	public void theCardFormRejectsABadNumberAnExpiredCardAndADeclinedPayment() throws Exception {
		FinalizeOrderActivity checkout = paymentStep();
		// The rejected number differs from the accepted one only in its last digit.
		assertEquals("The card number that you entered is invalid", pay(checkout, "4242424242424241", "12/35"));
		// A valid number with an expiry already past is refused before any payment.
		assertEquals("The expiration date that you entered is invalid", pay(checkout, "4242424242424242", "01/20"));

		// With approval off, the valid card first gets a confirmation, and answering yes leads to
		// the decline alert, payment status "E" and no new screen.
		assertTrue(pay(checkout, "4242424242424242", "12/35").endsWith("Proceed with the order?"));
		LoyaltyCreditsCouponsTest.answerYes();
		assertEquals("Card declined.\nYou can Retry Payment by Credit Card or Pay At Restaurant.", message());
		assertEquals("E", CheckoutTest.order().getPaymentStatus());
		assertEquals(null, shadowOf(Screens.app()).getNextStartedActivity());
	}

	/** The card paid at the stand-in gateway (the test-only switch); the order placed screen. */
	static OrderPlacedActivity paidByCard() throws Exception {
		// Approval must be on before the card is paid, as tearDown switches it back off.
		RestoServer.cardPaymentsApproved(true);
		FinalizeOrderActivity checkout = paymentStep();
		pay(checkout, "4242424242424242", "12/35");
		LoyaltyCreditsCouponsTest.answerYes();
		return (OrderPlacedActivity) Screens.next();
	}

	@Test
	public void anApprovedCardPaysTheOrder() throws Exception {
		OrderPlacedActivity placed = paidByCard();
		assertEquals("D", CheckoutTest.order().getPaymentStatus());
		assertEquals(": " + Screens.server.lastOrder("displayOrderId"), text(placed, R.id.txtViewOrderId));
		// The time must be a colon, two-digit hour and minute with AM or PM, a comma, a
		// three-letter word and a two-digit number; the message shows the actual text if it fails.
		assertTrue(text(placed, R.id.txtViewExpDelTime), text(placed, R.id.txtViewExpDelTime).matches(": \\d\\d:\\d\\d [AP]M, \\w{3} \\d\\d"));
		// 24.00 of bowls, a point a dollar
		assertEquals(": 24", text(placed, R.id.txtViewLPEarned));
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void aGiftedMealIsPaidByCardAndSentWithTheFriendsDetails() throws Exception {
		Screens.signIn();
		RestoServer.cardPaymentsApproved(true);
		FinalizeOrderActivity checkout = paymentStep(true);
		// The friend's email is kept in OrderService before payment.
		assertEquals("friend@example.com", new OrderService(Screens.app()).getFriendEmail());
		// A gift cannot be paid at the restaurant; the alert says so and the card form is used
		// next.
		click(checkout, R.id.btnPayAtRestaurant);
		assertEquals(Screens.app().getString(R.string.lblGiftAMealForce), message());
		pay(checkout, "4242424242424242", "12/35");
		LoyaltyCreditsCouponsTest.answerYes();
		assertTrue(Screens.next() instanceof OrderPlacedActivity);
		// The server's record of the order carries the friend's email and message typed in the
		// gift form.
		assertEquals("friend@example.com", Screens.server.lastOrder("giftEmailId"));
		assertEquals("Lunch is on me", Screens.server.lastOrder("giftMessage"));
	}

	@Test
	public void theScanButtonOpensCardIo() throws Exception {
		FinalizeOrderActivity checkout = paymentStep();
		click(checkout, R.id.btnScanCreditCard);
		Intent scan = shadowOf(checkout).getNextStartedActivity();
		assertEquals(CardIOActivity.class.getName(), scan.getComponent().getClassName());
		// The scan intent asks card.io to require an expiry date.
		assertTrue(scan.getBooleanExtra("io.card.payment.requireExpiry", false));
	}

	/** The credits the payment form offers (ApplyCreditFragment): the first row chosen and used. */
	private static void useFirstCredit(FinalizeOrderActivity checkout) {
		// The credit list fragment is found by its "Use Credit" tag, and it must hold exactly one
		// row before that row is built from the adapter and clicked.
		ApplyCreditFragment credits = (ApplyCreditFragment) checkout.getSupportFragmentManager().findFragmentByTag("Use Credit");
		ListView list = credits.creditListView;
		assertEquals(1, list.getCount());
		list.getAdapter().getView(0, null, list).performClick();
		click(credits.rootView, R.id.btnUseCredit);
	}

	private static String total(FinalizeOrderActivity checkout) {
		return ((TextView) checkout.findViewById(R.id.txtViewTotalBillAmount)).getText().toString();
	}

	@Test
	public void creditsAreAppliedAtThePaymentStep() throws Exception {
		Screens.signIn();
		FinalizeOrderActivity checkout = paymentStep();
		// Fetching the code adds the credit before the gift card option opens the credit list.
		new CreditService(Screens.app()).fetchCreditByCode("ANYPLACE3");
		click(checkout, R.id.radioGiftCard);
		useFirstCredit(checkout);
		// 24.00 of bowls and 8.25% tax, less the $3 credit
		assertEquals(3f, CheckoutTest.order().getDeduction(), 0.001f);
		// 24.00 plus 8.25% tax is 25.98, and 25.98 less 3.00 gives 22.98.
		assertEquals("$22.98", total(checkout));
	}

	@Test
	public void aGiftCardsBalanceIsAppliedAtThePaymentStep() throws Exception {
		Screens.signIn();
		FinalizeOrderActivity checkout = paymentStep();
		click(checkout, R.id.radioGiftCard);
		// an unknown code is refused, then the real one is attached
		for (String code : new String[] {"GC-9999", "GC-1001"}) {
			ApplyCreditFragment credits = (ApplyCreditFragment) checkout.getSupportFragmentManager().findFragmentByTag("Use Credit");
			click(credits.rootView, R.id.btnUseGiftCard);
			GiftCardDialog ask = (GiftCardDialog) checkout.getSupportFragmentManager().findFragmentByTag("Use Gift Card");
			type(ask.rootView, R.id.editTxtGCCode, code);
			click(ask.rootView, R.id.btnProceed);
			assertEquals("Do you want to attach this gift card to your account?", message());
			LoyaltyCreditsCouponsTest.answerYes();
		}
		// The latest toast reports the real card attached, and the earlier invalid-code toast was
		// shown too.
		assertEquals("Gift Card attached successfully.", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowToast.showedToast("Invalid gift card"));
		useFirstCredit(checkout);
		// the card's $25 off 24.00 of bowls and 8.25% tax
		assertEquals(25f, CheckoutTest.order().getDeduction(), 0.001f);
		// 25.98 less the card's 25.00 leaves 0.98.
		assertEquals("$0.98", total(checkout));
	}

	@Test
	public void theOrderPlacedScreenTakesFeedbackAndOffersACoupon() throws Exception {
		OrderPlacedActivity placed = paidByCard();
		// The coupon offer popup is taken before the feedback click, while it is still the latest
		// popup window.
		PopupWindow offer = shadowOf(Screens.app()).getLatestPopupWindow();
		click(placed.getWindow().getDecorView(), R.id.btnGiveusFeedback);
		assertEquals(FeedbackActivity.class.getName(), shadowOf(placed).getNextStartedActivity().getComponent().getClassName());

		View popup = offer.getContentView();
		assertEquals("$2 off your next noodle order", ((TextView) popup.findViewById(R.id.txtViewCoupon)).getText().toString());
		click(popup, R.id.btnCopy);
		// Copying puts the coupon code on the clipboard.
		assertEquals("NOODLE2", ((ClipboardManager) placed.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
		click(popup, R.id.btnEmailId);
		type(popup, R.id.editTextEmail, "guest@example.com");
		click(popup, R.id.btnSend);
		assertEquals("Email send successfully.", ShadowToast.getTextOfLatestToast());
		// Sending the email closes the offer popup.
		assertTrue(!offer.isShowing());
	}

	@Test
	public void theReceiptsListOpensAReceipt() throws Exception {
		Screens.signIn();
		// Back from the order placed screen starts the menu again.
		paidByCard().onBackPressed();
		MenuListActivity menu = (MenuListActivity) Screens.next();
		((ProfileFragment) AccountTest.tab(menu, 1)).onItemClick(MenuItemType.RECEIPTS);
		ReceiptActivity receipts = (ReceiptActivity) Screens.next();
		ListView list = receipts.findViewById(R.id.listViewMyOrders);
		// The server is new for this test, so the order just paid is the only receipt.
		assertEquals(1, list.getCount());
		TextView number = list.getAdapter().getView(0, null, list).findViewById(R.id.txtViewOrderNo);
		assertEquals("OrderId: " + Screens.server.lastOrder("displayOrderId"), number.getText().toString());
		// Clicking the receipt opens a web page titled with the same display order id.
		shadowOf(list).performItemClick(0);
		Intent page = shadowOf(receipts).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("Order " + Screens.server.lastOrder("displayOrderId"), page.getStringExtra("title"));
	}

	@Test
	public void googlePayShowsAsUnavailable() throws Exception {
		FinalizeOrderActivity checkout = paymentStep();
		// The platform pay option is hidden while the credit card option stays visible.
		assertEquals(View.GONE, checkout.findViewById(R.id.radioAndroidPay).getVisibility());
		assertEquals(View.VISIBLE, checkout.findViewById(R.id.radioCrediCard).getVisibility());
	}
}
