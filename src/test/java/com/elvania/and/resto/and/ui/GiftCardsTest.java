/*
 * Robolectric tests that drive the gift-card and voucher screens against the stub server. Each
 * test signs in first, then reaches a screen through the menu's More tab and fills forms through
 * the views. Card payments go through the helpers here, which type a fixed test card and tap pay.
 * The server declines card payments unless a test turns approval on, and the @After method turns
 * it off again. One server serves the whole class, so a test that needs approval must set it
 * itself.
 */
package com.elvania.and.resto.and.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.imenu4u.restaurant.lovinghut.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.RestoServer;

/**
 * Buying gift cards, a card's balance, history, link and recharge, buying vouchers. The
 * restaurant is Green Leaf Kitchen (101), whose card payments the replacement server decides.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftCardsTest {

	/**
	 * The server starts once for the whole class. Anything a test changes on it, such as a link or
	 * a recharge, is still there for the tests that run after it.
	 */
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
		// These run before every test, so each test starts signed in.
		Screens.inlineTasks();
		Screens.signIn();
	}

	@After
	public void declineAgain() {
		// Approval is a setting on the shared server. Turning it off after each test stops it
		// leaking into the next test, which would otherwise see payments approved.
		RestoServer.cardPaymentsApproved(false);
	}

	/** The menu open; the More tab's entry clicked. */
	private static FragmentActivity fromMore(MenuItemType entry) throws Exception {
		// Tab index 3 of the menu is the one cast to the More fragment. Screens.next returns the
		// activity that the entry's click started.
		MenuListActivity menu = Screens.openMenu(1);
		((MoreMenuFragment) AccountTest.tab(menu, 3)).onItemClick(entry);
		return (FragmentActivity) Screens.next();
	}

	private static GiftCardActivity cardEntered(String code) throws Exception {
		// The gift-card screen opens with its code dialog, found by the "GCCODE" tag. The helper
		// types the code and taps proceed, and idling lets the lookup's result reach the screen
		// before it is returned.
		GiftCardActivity screen = (GiftCardActivity) fromMore(MenuItemType.GIFT_CARD);
		GiftCardDialog ask = (GiftCardDialog) screen.getSupportFragmentManager().findFragmentByTag("GCCODE");
		((EditText) ask.rootView.findViewById(R.id.editTxtGCCode)).setText(code);
		ask.rootView.findViewById(R.id.btnProceed).performClick();
		Screens.idle();
		return screen;
	}

	private static Fragment shown(FragmentActivity screen) {
		// The step a screen is on is whichever fragment sits in fragmentContainer. The helpers
		// below read each step's views from it.
		return screen.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
	}

	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	private static void click(View root, int id) {
		root.findViewById(id).performClick();
		// Idling after each click lets the work the click starts finish before the test reads the
		// screen.
		Screens.idle();
	}

	private static View row(RecyclerView list, int position) {
		// A RecyclerView creates no child views until it is measured and laid out, so the list is
		// given a 1080x1920 frame first. The position then counts only the rows that fit in that
		// frame.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		return list.getChildAt(position);
	}

	/** The card form of PaymentFormFragment, filled and paid. */
	private static void payByCard(FragmentActivity screen) {
		View form = shown(screen).getView();
		type(form, R.id.editTxtName, "Test User");
		type(form, R.id.editTxtCardNumber, "4242424242424242");
		type(form, R.id.editTxtExpiryDate, "12/35");
		type(form, R.id.editTxtCVC, "123");
		// the pay button ignores a second tap within the same second (a static guard)
		PaymentFormFragment.lastClickTime = 0;
		click(form, R.id.btnPayNow);
	}

	private static String dialogMessage() {
		// The text is read from the dialog's own content view, not from an AlertDialog message.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return ((TextView) dialog.findViewById(R.id.txtViewDialogContent)).getText().toString();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** From the gift-card screen: the list, a card's quantity and buyer, the card form. */
	private static BuyGiftCardActivity buyOneCard() throws Exception {
		// The gift-card screen always opens with the code dialog, so the dialog is cancelled
		// before the buy button can be used.
		GiftCardActivity cards = (GiftCardActivity) fromMore(MenuItemType.GIFT_CARD);
		((GiftCardDialog) cards.getSupportFragmentManager().findFragmentByTag("GCCODE")).rootView.findViewById(R.id.btnCancel).performClick();
		click(cards.getWindow().getDecorView(), R.id.btnGcBuy);
		BuyGiftCardActivity buy = (BuyGiftCardActivity) Screens.next();
		RecyclerView list = buy.findViewById(R.id.listViewGC4Buy);
		// Exactly one offer is expected, and it is Green Leaf Kitchen's.
		assertEquals(1, list.getAdapter().getItemCount());
		View offer = row(list, 0);
		assertEquals("Green Leaf Kitchen", text(offer, R.id.txtViewRestaurantName));
		click(offer, R.id.btnBuyGiftCard);

		View details = shown(buy).getView();
		// The total line is quantity × price = total, so one card at $50.00 gives "1 X $50.00 =
		// $50.00". startsWith lets more text follow it.
		assertTrue(text(details, R.id.txtViewTotalPrice), text(details, R.id.txtViewTotalPrice).startsWith("1 X $50.00 = $50.00"));
		type(details, R.id.editTxtBuyerName, "Test User");
		type(details, R.id.editTxtBuyerMobile, "2175550199");
		type(details, R.id.editTxtBuyerEmailId, "test.user@example.com");
		click(details, R.id.btnProcced2Checkout);
		// The helper returns whatever fragment the payment leaves on screen, so callers decide
		// what success or failure looks like.
		payByCard(buy);
		return buy;
	}

	@Test
	public void aGiftCardIsBoughtOnceTheCardIsApproved() throws Exception {
		BuyGiftCardActivity declined = buyOneCard();
		// With approval off, the purchase fails with an error dialog. The card form stays on
		// screen so the payment can be tried again.
		assertEquals("Error occured while buying gift card.Please try again", dialogMessage());
		assertTrue(shown(declined) instanceof PaymentFormFragment);

		// The retry starts from the menu again rather than re-tapping pay on the declined form.
		RestoServer.cardPaymentsApproved(true);
		BuyGiftCardActivity paid = buyOneCard();
		View ack = shown(paid).getView();
		assertEquals("Gift Card sent to test.user@example.com", text(ack, R.id.txtViewHeader4Email));
		String number = text(row(ack.findViewById(R.id.listviewGCDetails), 0), R.id.txtViewGCNumber);
		// The pattern needs the number text to end with a space, "GC-" and at least one digit. Any
		// label before it is allowed.
		assertTrue(number, number.matches(".* GC-\\d+"));
	}

	@Test
	public void aGiftCardsBalanceAndHistoryAreShown() throws Exception {
		// Card GC-2001 shows a $22.00 balance. Its history has two entries in all: one paid and
		// one added.
		GiftCardActivity screen = cardEntered("GC-2001");

		assertTrue(text(screen.getWindow().getDecorView(), R.id.txtViewGcBalance).endsWith("$22.00"));
		GcHistoryFragment history = (GcHistoryFragment) shown(screen);
		assertEquals(2, history.allTab.creditsList.getAdapter().getCount());
		assertEquals(1, history.paidTab.creditsList.getAdapter().getCount());
		assertEquals(1, history.addedTab.creditsList.getAdapter().getCount());
	}

	@Test
	public void aGiftCardIsLinkedToMyAccount() throws Exception {
		GiftCardActivity screen = cardEntered("GC-1001");
		click(screen.getWindow().getDecorView(), R.id.btnGcLink);
		View link = shown(screen).getView();
		// A successful link puts a confirmation in the error text view and relabels the link
		// button "Attached".
		click(link, R.id.btnLinkGC2User);

		assertEquals("Gift card attached to your account successfully", text(link, R.id.txtViewError));
		assertEquals("Attached", text(link, R.id.btnLinkGC2User));
	}

	@Test
	public void aGiftCardIsRechargedWithOneOfTheServersOptions() throws Exception {
		RestoServer.cardPaymentsApproved(true);
		GiftCardActivity screen = cardEntered("GC-1001");
		click(screen.getWindow().getDecorView(), R.id.btnGcRecharge);
		ListView options = shown(screen).getView().findViewById(R.id.listViewRechargeDeals);
		// The count is written as two plus one: the server's two recharge options and one further
		// row in the list.
		assertEquals(2 + 1, options.getCount());
		// The first option's row is built directly by the adapter, and its recharge button is
		// clicked there.
		click(options.getAdapter().getView(0, null, options), R.id.btnRechargeDeal);
		payByCard(screen);

		// After the approved payment, the screen shows history again. The balance reads $50.00 and
		// the added tab holds two entries.
		assertTrue(text(screen.getWindow().getDecorView(), R.id.txtViewGcBalance).endsWith("$50.00"));
		assertEquals(2, ((GcHistoryFragment) shown(screen)).addedTab.creditsList.getAdapter().getCount());
	}

	/** The voucher list (Green Leaf's only), one voucher in the cart. */
	private static VoucherActivity voucherInCart() throws Exception {
		VoucherActivity screen = (VoucherActivity) fromMore(MenuItemType.BUY_VOUCHER);
		// The voucher list is expected to hold a single voucher, "Lunch for two", with a single
		// filter. Tapping buy puts it in the cart.
		RecyclerView list = screen.findViewById(R.id.recyclerview4Buyvoucherlist);
		assertEquals(1, list.getAdapter().getItemCount());
		View voucher = row(list, 0);
		assertEquals("Lunch for two", text(voucher, R.id.txtViewRestaurantName));
		assertEquals(1, ((ListView) screen.findViewById(R.id.listviewFilters)).getCount());
		click(voucher, R.id.btnBuyVoucher);
		return screen;
	}

	@Test
	public void vouchersAreBoughtFromTheCart() throws Exception {
		RestoServer.cardPaymentsApproved(true);
		VoucherActivity screen = voucherInCart();
		// The count badge shows one voucher. The floating button opens the cart, where one voucher
		// totals $30.00.
		assertEquals("1", text(screen.getWindow().getDecorView(), R.id.txtViewVoucherCount));
		click(screen.getWindow().getDecorView(), R.id.fabMenuCategory);
		View cart = shown(screen).getView();
		assertEquals("$30.00", text(cart, R.id.txtViewTotalAmount));
		click(cart, R.id.btnCheckout);

		View buyer = shown(screen).getView();
		type(buyer, R.id.editTxtBuyerName, "Test User");
		type(buyer, R.id.editTxtBuyerEmailId, "test.user@example.com");
		type(buyer, R.id.editTxtBuyerMobileNo, "2175550199");
		// The buyer's details are needed before the card form appears. Approval was turned on
		// first, so the payment goes through.
		click(buyer, R.id.btnproceedtopay);
		payByCard(screen);

		View done = shown(screen).getView();
		assertEquals("Green Leaf Kitchen Voucher purchased successfully.", text(done, R.id.txtViewHeading2));
		// The voucher number issued by the server starts with "LUNCH2-".
		assertTrue(text(done, R.id.tvVoucherNumber), text(done, R.id.tvVoucherNumber).startsWith("LUNCH2-"));
	}

	@Test
	public void anUnknownGiftCardAndAnEmptyVoucherCart() throws Exception {
		// An unknown code leaves a validation message in an alert dialog instead of showing a
		// balance.
		cardEntered("GC-0000");
		assertEquals("Please enter a valid gift card code.", dialogMessage());

		VoucherActivity screen = voucherInCart();
		click(screen.getWindow().getDecorView(), R.id.fabMenuCategory);
		View cart = shown(screen).getView();
		ListView lines = cart.findViewById(R.id.listViewVoucherList);
		// Removing the only cart line asks for confirmation. After answering yes, the total drops
		// to $0.00.
		click(lines.getAdapter().getView(0, null, lines), R.id.imgViewRemoveVoucher);
		LoyaltyCreditsCouponsTest.answerYes();
		assertEquals("$0.00", text(cart, R.id.txtViewTotalAmount));
	}
}
