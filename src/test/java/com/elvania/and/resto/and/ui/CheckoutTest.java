/*
 * Robolectric tests that walk a dine-in order from the menu through the cart and the staged
 * checkout screen to a placed order. They check amounts in the local store, on screen and as
 * received by the stub server. One server serves the whole class, so the service-charge test
 * restores the restaurant data in finally, and realClock resets the server clock after every test.
 * The package-visible static helpers chain together: cartWith builds the order and openCart shows
 * it. pastBenefits passes the time, tip and coupon steps, asGuest fills the guest form, and
 * payAtRestaurant places the order.
 */
package com.elvania.and.resto.and.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.stream.Collectors;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.imenu4u.restaurant.lovinghut.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.config.AppSession;
import app.data.model.PaymentDetails;
import app.db.AppDatabase;
import app.order.service.MenuItemService;
import app.order.service.OrderItemService;
import app.order.service.OrderService;
import stubs.server.RestoServer;

/** The cart, the fund-raiser code, the closing deals and the checkout steps. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

	@BeforeClass
	public static void startServer() throws Exception {
		// Started once for the class: orders and reports from one test stay on the server for the
		// tests that follow.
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

	/** The menu with a dine-in order holding the given items (menu id, category id). */
	static MenuListActivity cartWith(int... items) throws Exception {
		// Opening the menu shows the order-type dialog; dine-in with two guests is chosen, so
		// Place Order later leads to FinalizeOrderActivity.
		MenuListActivity menu = Screens.openMenu(1);
		Dialog popup = ShadowDialog.getLatestDialog();
		popup.findViewById(R.id.radioBtnDineIn).performClick();
		((EditText) popup.findViewById(R.id.editTxtDineInNoOfGuest)).setText("2");
		popup.findViewById(R.id.btnSaveNoOfGuest).performClick();
		Screens.idle();
		// Items come in (menu id, category id) pairs; an odd count would index past the end on
		// items[i + 1].
		for (int i = 0; i < items.length; i += 2) {
			new MenuItemService(menu).startAddOrderActivity(items[i], items[i + 1], "M", 0, false, null);
			Add2OrderActivity item = (Add2OrderActivity) Screens.next();
			// The item screen may hold several page fragments; only the one at position 0 is the
			// opened item, and its Add button is pressed.
			for (Fragment page : item.getSupportFragmentManager().getFragments()) {
				if (page instanceof AddToOrderFragment && page.getArguments().getInt("position") == 0) {
					page.getView().findViewById(R.id.btnAddToOrder).performClick();
				}
			}
			Screens.idle();
		}
		return menu;
	}

	/** The cart screen, opened from the menu's cart button. */
	static ReviewOrderActivity openCart(MenuListActivity menu) {
		// The options menu is rebuilt and idled first, so the cart action exists before it is
		// clicked.
		menu.invalidateOptionsMenu();
		Screens.idle();
		shadowOf(menu).clickMenuItem(R.id.action_review_order);
		return (ReviewOrderActivity) Screens.next();
	}

	static View row(ReviewOrderActivity cart, int position) {
		ListView list = cart.findViewById(R.id.listViewOrderDetailList);
		// The list carries header views, so its adapter is a HeaderViewListAdapter; the wrapped
		// adapter is used so that position 0 is the first order line, not a header.
		OrderItemsAdapter adapter = (OrderItemsAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		return adapter.getView(position, null, list);
	}

	static int lines() {
		// Counts the current order's lines in the store, not on screen.
		return new OrderItemService(Screens.app()).getOrderItemList(AppSession.getInstance(Screens.app()).getCurrentOrderId()).size();
	}

	@Test
	public void theCartDeletesALineAndClearsTheOrder() throws Exception {
		MenuListActivity menu = cartWith(1102, 11, 1201, 12);
		ReviewOrderActivity cart = openCart(menu);
		assertEquals(2, lines());

		// Row 1 is the second item added, 1201; removal asks for confirmation first.
		row(cart, 1).findViewById(R.id.txtViewRemoveItem).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
		assertEquals(1, lines());
		ListView list = cart.findViewById(R.id.listViewOrderDetailList);
		assertEquals(1, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());

		// The clear action is clicked and its confirmation is delivered by calling
		// onOrderClearConfirmed(true) directly; afterwards the session holds no current order,
		// read as id 0.
		shadowOf(cart).clickMenuItem(R.id.action_clear_order);
		Screens.idle();
		cart.onOrderClearConfirmed(true);
		Screens.idle();
		assertEquals(0, AppSession.getInstance(Screens.app()).getCurrentOrderId());
	}

	@Test
	public void aLineIsEditedFromTheCart() throws Exception {
		ReviewOrderActivity cart = openCart(cartWith(1201, 12));
		row(cart, 0).findViewById(R.id.txtViewEditItem).performClick();
		Add2OrderActivity edit = (Add2OrderActivity) Screens.next();
		for (Fragment page : edit.getSupportFragmentManager().getFragments()) {
			if (page instanceof AddToOrderFragment && page.getArguments().getInt("position") == 0) {
				// Plus raises the quantity from 1 to 2 before Add saves the line back.
				page.getView().findViewById(R.id.btnPlusQty).performClick();
				page.getView().findViewById(R.id.btnAddToOrder).performClick();
			}
		}
		Screens.idle();
		int orderId = AppSession.getInstance(Screens.app()).getCurrentOrderId();
		assertEquals(2, (int) new OrderItemService(Screens.app()).getOrderItemList(orderId).get(0).getMenuQuantity());
	}

	@Test
	public void aFundRaiserCodeIsCheckedByTheServerAndKept() throws Exception {
		ReviewOrderActivity cart = openCart(cartWith(1201, 12));
		cart.findViewById(R.id.txtViewLblFrCode).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.editTxtFavouriteOrderTag)).setText("BAND2024");
		// Saving sends the code to the server, whose answer gives the order its subtitle; the code
		// itself is kept as the label.
		dialog.findViewById(R.id.btnSaveMarkFavouriteOrder).performClick();
		Screens.idle();

		PaymentDetails order = new OrderService(Screens.app()).findOrder(AppSession.getInstance(Screens.app()).getCurrentOrderId(), null, -1, false, 0);
		assertEquals("BAND2024", order.getLabel());
		assertEquals("Springfield school band", order.getSubtitle());
	}

	/** The row at a position of a list, laid out. */
	static View cell(RecyclerView list, int position) {
		// Measured and laid out at a fixed 1080 by 4000 so the RecyclerView binds its visible
		// holders; a position that does not fit in that height gets no holder, and
		// findViewHolderForAdapterPosition then returns null.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 4000);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	static View slot(FinalizeOrderActivity checkout, int position) {
		// The time-slot cell, narrowed to its tappable text.
		return cell(checkout.findViewById(R.id.rvTimeSlot), position).findViewById(R.id.txtTimeSlot);
	}

	/** The checkout of a cart: the first slot, no tip, no coupon. */
	static FinalizeOrderActivity pastBenefits(ReviewOrderActivity cart) {
		cart.findViewById(R.id.btnPlaceOrder).performClick();
		FinalizeOrderActivity checkout = (FinalizeOrderActivity) Screens.next();
		// A slot must be chosen before Time Continue moves on; the three buttons then pass the
		// time, tip and coupon steps in that order, each followed by idle so the next step's views
		// exist.
		slot(checkout, 0).performClick();
		for (int button : new int[] {R.id.btnTimeContinue, R.id.btnContinueOnTip, R.id.btnContinueOnCoupon}) {
			checkout.findViewById(button).performClick();
			Screens.idle();
		}
		return checkout;
	}

	static void asGuest(FinalizeOrderActivity checkout) {
		((EditText) checkout.findViewById(R.id.editTxtRegUserName)).setText("Test Guest");
		((EditText) checkout.findViewById(R.id.editTxtRegUserMobNo)).setText("2175550188");
		((EditText) checkout.findViewById(R.id.editTxtGuestEmailId)).setText("guest@example.com");
		// A well-formed email leaves the field with no error, and the summary follows.
		checkout.findViewById(R.id.btnGuestContinue).performClick();
		Screens.idle();
	}

	/** Paid at the restaurant from the summary: the order placed. */
	static OrderPlacedActivity payAtRestaurant(FinalizeOrderActivity checkout) {
		// Payment Continue leads to the payment options, and Pay at Restaurant asks for
		// confirmation; the dialog's positive button places the order.
		checkout.findViewById(R.id.btnPaymentContinue).performClick();
		Screens.idle();
		checkout.findViewById(R.id.btnPayAtRestaurant).performClick();
		Screens.idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
		Screens.idle();
		return (OrderPlacedActivity) Screens.next();
	}

	@Test
	public void theCheckoutStepsPlaceAnOrderPaidAtTheRestaurant() throws Exception {
		// Two $12 bowls: 24.00 of food, the base of every amount below.
		ReviewOrderActivity cart = openCart(cartWith(1102, 11, 1102, 11));
		cart.findViewById(R.id.btnPlaceOrder).performClick();
		FinalizeOrderActivity checkout = (FinalizeOrderActivity) Screens.next();

		slot(checkout, 0).performClick();
		checkout.findViewById(R.id.btnTimeContinue).performClick();
		Screens.idle();
		// Choosing a slot and continuing moves the step to the tip.
		assertTrue(checkout.currentFragment instanceof TipFragment);

		checkout.findViewById(R.id.radioBtn10).performClick();
		checkout.findViewById(R.id.btnContinueOnTip).performClick();
		Screens.idle();
		// The 10% button takes its share of the 24.00 subtotal: 2.40.
		assertEquals(2.4f, order().getTipAmount(), 0.001f);

		((EditText) checkout.findViewById(R.id.editTxtCouponCode)).setText("SAVE10");
		checkout.findViewById(R.id.btnContinueOnCoupon).performClick();
		Screens.idle();
		// The first press applies SAVE10 as coupon 501, 10% of 24.00 or 2.40 off; the second press
		// moves past the coupon step.
		assertEquals(501, order().getAppliedCouponId());
		assertEquals(2.4f, order().getDiscount(), 0.001f);
		checkout.findViewById(R.id.btnContinueOnCoupon).performClick();
		Screens.idle();

		((EditText) checkout.findViewById(R.id.editTxtRegUserName)).setText("Test Guest");
		((EditText) checkout.findViewById(R.id.editTxtRegUserMobNo)).setText("2175550188");
		((EditText) checkout.findViewById(R.id.editTxtGuestEmailId)).setText("guest@example.com");
		TextInputLayout guestEmail = checkout.findViewById(R.id.textInputLayoutGuestEmailId);
		checkout.findViewById(R.id.btnGuestContinue).performClick();
		Screens.idle();
		// No error on the email layout means the guest form passed validation.
		assertFalse(guestEmail.isErrorEnabled());
		// 24.00 of bowls, 8.25% tax, a 10% tip, 10% off with the coupon
		assertEquals("$1.98", ((TextView) checkout.findViewById(R.id.txtViewOrderTaxAmount)).getText().toString());
		// The total is 24.00 + 1.98 tax (8.25% of 24.00) + 2.40 tip - 2.40 discount = 25.98.
		assertEquals("$25.98", ((TextView) checkout.findViewById(R.id.txtViewTotalBillAmount)).getText().toString());

		checkout.findViewById(R.id.btnPaymentContinue).performClick();
		Screens.idle();
		checkout.findViewById(R.id.btnPayAtRestaurant).performClick();
		Screens.idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
		Screens.idle();
		OrderPlacedActivity placed = (OrderPlacedActivity) Screens.next();
		// The placed-order screen shows the new order's id after a colon.
		assertEquals(": 1", ((TextView) placed.findViewById(R.id.txtViewOrderId)).getText().toString());
		// The server receives the same total as a string.
		assertEquals("25.98", Screens.server.lastOrder("totalAmt"));
	}

	@Test
	public void aClosingDealIsOfferedBeforeTheSummaryAndTaken() throws Exception {
		// 27.00 of food reaches the 25.00 of the restaurant's closing deals
		FinalizeOrderActivity checkout = pastBenefits(openCart(cartWith(1102, 11, 1102, 11, 1201, 12)));
		asGuest(checkout);
		int before = lines();
		CloseOrderDealsDialogFragment deals = null;
		// Keeps the last deals dialog among the shown fragments; if none is shown it stays null,
		// and the next line throws.
		for (Fragment shown : checkout.getSupportFragmentManager().getFragments()) {
			deals = shown instanceof CloseOrderDealsDialogFragment ? (CloseOrderDealsDialogFragment) shown : deals;
		}
		assertTrue(deals.getDialog().isShowing());

		// Row 0 is the group's header, so row 1 is the first deal item, menu 1301; Continue adds
		// it and closes the dialog.
		cell(deals.dealsList, 1).findViewById(R.id.btnAddItem).performClick();
		deals.getDialog().findViewById(R.id.btnContinue4ClosedDeal).performClick();
		Screens.idle();
		assertEquals(before + 1, lines());
		assertTrue(new OrderItemService(Screens.app()).getOrderItemList(AppSession.getInstance(Screens.app()).getCurrentOrderId()).stream().anyMatch(line -> line.getMenuId() == 1301));
		// Once the dialog has closed, checkout has moved on to the payment summary.
		assertTrue(!deals.isAdded() && checkout.currentFragment instanceof PaymentSummaryFragment);
	}

	@Test
	public void aFreeDealRefusedWithACouponLeavesThePaidDealToBeReplaced() throws Exception {
		MenuListActivity menu = cartWith(1102, 11, 1102, 11, 1201, 12);
		// a pick-one group at 25.00: two desserts and a free cookie that this restaurant gives
		// with no coupon
		SQLiteDatabase db = AppDatabase.getDatabase();
		// A second deal group, category 14, single-select with an order limit of 25, is written
		// straight into the local tables with 1401 at 2.00, 1402 free and 1403 at 3.00; the
		// restaurant row then forbids a coupon together with a deal.
		db.execSQL("INSERT INTO MENUCATEGORY_MASTER (CATEGORY_ID, RESTAURANT_ID, LONG_DESC, CLOSING_DEALS_LIMIT, CLOSING_DEALS_ORDER_LIMIT, SINGLE_SELECT_DEAL) VALUES (14, 101, 'Pick one', 3, 25, 'Y')");
		db.execSQL("INSERT INTO MENUITEM_MASTER (MENU_ID, RESTAURANT_ID, CATEGORY_ID, SHORT_DESC, SEQUENCE, PRICE1, EXPIRATION_DATE) VALUES (1401, 101, 14, 'Tea cake', 1, 2.0, 0), (1402, 101, 14, 'Cookie', 2, 0, 0), (1403, 101, 14, 'Fruit cup', 3, 3.0, 0)");
		db.execSQL("UPDATE RESTAURANT_DATA SET ALLOW_COUPON_WITH_DEAL='N'");
		// The session's cached data is dropped, so the new group and the changed coupon rule are
		// read.
		AppSession.clearCache(Screens.app());
		ReviewOrderActivity cart = openCart(menu);
		cart.findViewById(R.id.btnPlaceOrder).performClick();
		FinalizeOrderActivity checkout = (FinalizeOrderActivity) Screens.next();
		slot(checkout, 0).performClick();
		// The coupon step is driven separately from pastBenefits, so that SAVE10 is applied before
		// the deals appear.
		for (int button : new int[] {R.id.btnTimeContinue, R.id.btnContinueOnTip}) {
			checkout.findViewById(button).performClick();
			Screens.idle();
		}
		((EditText) checkout.findViewById(R.id.editTxtCouponCode)).setText("SAVE10");
		checkout.findViewById(R.id.btnContinueOnCoupon).performClick();
		Screens.idle();
		checkout.findViewById(R.id.btnContinueOnCoupon).performClick();
		Screens.idle();
		asGuest(checkout);
		CloseOrderDealsDialogFragment deals = null;
		for (Fragment shown : checkout.getSupportFragmentManager().getFragments()) {
			deals = shown instanceof CloseOrderDealsDialogFragment ? (CloseOrderDealsDialogFragment) shown : deals;
		}

		// rows: the first group's header and dessert, then this group's header and its three
		cell(deals.dealsList, 3).findViewById(R.id.btnAddItem).performClick();
		// Row 3 added the tea cake; row 4's free cookie is refused with a dialog because a coupon
		// is applied; row 5's fruit cup then replaces the tea cake, since the group allows one
		// pick.
		cell(deals.dealsList, 4).findViewById(R.id.btnAddItem).performClick();
		assertEquals("You can not get this free deal with coupon applied",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtViewDialogContent)).getText().toString());
		cell(deals.dealsList, 5).findViewById(R.id.btnAddItem).performClick();
		List<Integer> menus = new OrderItemService(Screens.app()).getOrderItemList(AppSession.getInstance(Screens.app()).getCurrentOrderId())
				.stream().map(line -> line.getMenuId()).collect(Collectors.toList());
		assertTrue(menus.toString(), menus.contains(1403) && !menus.contains(1401));
	}

	@Test
	public void aSecondMessageWithinTheSameSecondShowsNoBlankSheet() throws Exception {
		ReviewOrderActivity cart = openCart(cartWith(1102, 11));
		cart.findViewById(R.id.btnPlaceOrder).performClick();
		FinalizeOrderActivity checkout = (FinalizeOrderActivity) Screens.next();
		// no time chosen yet: each tap on the summary tab asks for one
		checkout.findViewById(R.id.txtViewSummary).performClick();
		// Both taps land before idle lets either message show, so two requests for a sheet are
		// pending at once.
		checkout.findViewById(R.id.txtViewSummary).performClick();
		Screens.idle();
		int sheets = 0;
		for (Fragment shown : checkout.getSupportFragmentManager().getFragments()) {
			if (shown instanceof CommonBottomSheet) {
				sheets++;
				assertTrue(((CommonBottomSheet) shown).sheetView != null);
			}
		}
		// Exactly one bottom sheet must be shown, with its view set rather than left blank.
		assertEquals(1, sheets);
	}

	@Test
	public void theCheckoutRefusesAClosedRestaurantALateHourTooBigATipAndAnUnknownCoupon() throws Exception {
		// the server's clock at 23:58 on Christmas Eve 2024: the earliest order is ready on the
		// restaurant's holiday, no slot is left today, the day after is open
		RestoServer.clockAt(ZonedDateTime.of(2024, 12, 24, 23, 58, 0, 0, ZoneId.of("America/Chicago")).toInstant().toEpochMilli());
		ReviewOrderActivity cart = openCart(cartWith(1102, 11, 1102, 11));
		cart.findViewById(R.id.btnPlaceOrder).performClick();
		FinalizeOrderActivity checkout = (FinalizeOrderActivity) Screens.next();
		TextView closed = checkout.findViewById(R.id.textViewRestoClose);
		// On opening, checkout reports the holiday, and Time Continue leaves it on the time step.
		assertEquals(Screens.app().getString(R.string.msgRestoHoliday), closed.getText().toString());
		checkout.findViewById(R.id.btnTimeContinue).performClick();
		Screens.idle();
		assertTrue(checkout.currentFragment instanceof TimeSelectorFragment);

		RecyclerView dates = checkout.findViewById(R.id.futureDateRecyclerView);
		// Date cell 0 is the holiday.
		cell(dates, 0).performClick();
		// the closed day has no slot to scroll to
		Screens.idle();
		// Once that day is picked, the label switches to the plain closed message.
		assertEquals(Screens.app().getString(R.string.lblRestaurantClose), closed.getText().toString());
		// Cell 2 is an open day, and its first slot is chosen.
		cell(dates, 2).performClick();
		slot(checkout, 0).performClick();
		checkout.findViewById(R.id.btnTimeContinue).performClick();
		Screens.idle();
		// a tip over the restaurant's $20 limit is cleared and the step stays
		EditText tip = checkout.findViewById(R.id.editTxtTip);
		// A touch-down reaches the tip field before typing, as a user's tap on it would.
		tip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		tip.setText("25");
		checkout.findViewById(R.id.btnContinueOnTip).performClick();
		Screens.idle();
		assertTrue(checkout.currentFragment instanceof TipFragment);
		assertEquals("", tip.getText().toString());
		// A second Continue with the emptied field passes the tip step.
		checkout.findViewById(R.id.btnContinueOnTip).performClick();
		Screens.idle();
		((EditText) checkout.findViewById(R.id.editTxtCouponCode)).setText("NOSUCHCODE");
		// An unknown code keeps the coupon step up with an alert, and no coupon is attached, read
		// as id 0.
		checkout.findViewById(R.id.btnContinueOnCoupon).performClick();
		Screens.idle();
		assertTrue(checkout.currentFragment instanceof BenefitsFragment);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(0, order().getAppliedCouponId());
	}

	@Test
	public void theServiceChargeIsRaisedOnTheSummaryAndSentWithTheOrder() throws Exception {
		// P10 is set on the shared server's restaurant 101; the finally block below removes it so
		// later tests see no service charge.
		Screens.server.updateRestaurant(101, "serviceCharge", "P10");
		try {
			FinalizeOrderActivity checkout = pastBenefits(openCart(cartWith(1102, 11, 1102, 11)));
			asGuest(checkout);
			// 10% of the 24.00 subtotal is 2.40.
			assertEquals("$2.40", ((TextView) checkout.findViewById(R.id.txtViewCustServiceCharges)).getText().toString());
			checkout.findViewById(R.id.ivCustServiceChargeChange).performClick();
			Screens.idle();
			Dialog charge = ShadowDialog.getLatestDialog();
			// One tap on plus, then Update, raises the charge by 0.50 to 2.90.
			charge.findViewById(R.id.btnPlusCharge).performClick();
			charge.findViewById(R.id.btnUpdate).performClick();
			Screens.idle();
			assertEquals("$2.90", ((TextView) checkout.findViewById(R.id.txtViewCustServiceCharges)).getText().toString());

			payAtRestaurant(checkout);
			// The server receives the raised charge as 2.9.
			assertEquals("2.9", Screens.server.lastOrder("serviceCharge"));
		} finally {
			Screens.server.updateRestaurant(101, "serviceCharge", null);
		}
	}

	@After
	public void realClock() {
		// Runs after every test, so the clock fixed by the holiday test does not carry into the
		// next one on the shared server.
		RestoServer.clockAt(0);
	}

	static PaymentDetails order() {
		// Re-read from the store on each call, so every assertion sees the order as it stands
		// after the last step.
		return new OrderService(Screens.app()).findOrder(AppSession.getInstance(Screens.app()).getCurrentOrderId(), null, -1, false, 0);
	}
}
