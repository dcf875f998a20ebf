/*
 * Drives the ordering screens under Robolectric against one server started for the whole class,
 * clicking views found by id and then calling Screens.idle() so each click's work has run. Most
 * tests start with menuWithDineIn, which answers the order-type popup of the first menu visit.
 * They then open an item screen through MenuItemService or switch bottom-navigation tabs. Results
 * are read back from AppSession, OrderItemService, the favorite table, started intents, dialogs
 * and the Wi-Fi service of the application from Screens.app(). The helpers page, layOut and
 * chooseOption reach views inside fragments and nested RecyclerViews, which have no child views
 * until measured and laid out.
 */
package com.elvania.and.resto.and.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.imenu4u.restaurant.lovinghut.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import app.config.AppSession;
import app.data.model.PaymentRecord;
import app.data.model.PaymentSummary;
import app.db.DatabaseHolder;
import app.order.service.CouponService;
import app.order.service.LocationPrefs;
import app.order.service.MenuItemService;
import app.order.service.OrderItemService;
import app.order.service.OrderService;

/** Order type and guests, adding to the cart, editing a line, buffet, offers, More, Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class OrderingTest {

	/**
	 * Runs once before any test, so every test in this class talks to the same server.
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
		Screens.inlineTasks();
	}

	/** The first visit of the menu asks for the order type; dine-in takes the guests. */
	private MenuListActivity menuWithDineIn(int guests) throws Exception {
		MenuListActivity menu = Screens.openMenu(1);
		// The popup is taken as the latest dialog, so no other dialog may open between openMenu
		// and this line.
		Dialog popup = ShadowDialog.getLatestDialog();
		popup.findViewById(R.id.radioBtnDineIn).performClick();
		((EditText) popup.findViewById(R.id.editTxtDineInNoOfGuest)).setText(String.valueOf(guests));
		popup.findViewById(R.id.btnSaveNoOfGuest).performClick();
		// Lets the save finish before the caller reads the order type or guests back from the
		// session.
		Screens.idle();
		return menu;
	}

	private Add2OrderActivity openItem(Activity from, int menuId, int categoryId) throws Exception {
		// A line id of 0 and a null line open the screen for a new cart line; aCartLineIsEdited
		// passes an existing line's id and the line itself to edit it instead.
		new MenuItemService(from).startAddOrderActivity(menuId, categoryId, "M", 0, false, null);
		return (Add2OrderActivity) Screens.next();
	}

	/**
	 * Finds the AddToOrderFragment whose "position" argument matches the tab index and returns its
	 * view, or null if no page for that position is attached yet; callers select the tab and idle
	 * before asking for a later page.
	 */
	static View page(Add2OrderActivity screen, int position) {
		for (Fragment page : screen.getSupportFragmentManager().getFragments()) {
			if (page instanceof AddToOrderFragment && page.getArguments().getInt("position") == position) {
				return page.getView();
			}
		}
		return null;
	}

	@Test
	public void theOrderTypeAndGuestsAreKept() throws Exception {
		menuWithDineIn(3);

		// The values are read back through AppSession after the popup is saved, so the assertions
		// check what the session holds rather than the popup's fields.
		PaymentRecord state = AppSession.refreshPaymentRecord(Screens.app());
		assertEquals("D", state.getSelectedDeliveryType());
		assertEquals(3, state.getSelectedDineInNumberOfGuest());
	}

	/**
	 * Gives the view an exact 1080 by 1920 size and lays it out; a RecyclerView only creates its
	 * visible rows at layout, so without this getChildAt returns null.
	 */
	private static void layOut(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 1080, 1920);
	}

	/** Ticks a dish slot of an answer: every question here has one slot per dish to fill. */
	private static void chooseOption(View page, int question, int answer, int slot) {
		// The question index is a child position in rvOptionQue, the answer a child of that
		// question's own rvOptionAns, and the slot a child of that answer's layoutDishSelections;
		// each nested list is laid out before its children are read, and only rows that fit on
		// screen exist.
		RecyclerView questions = page.findViewById(R.id.rvOptionQue);
		layOut(questions);
		RecyclerView answers = questions.getChildAt(question).findViewById(R.id.rvOptionAns);
		layOut(answers);
		ViewGroup slots = answers.getChildAt(answer).findViewById(R.id.layoutDishSelections);
		slots.getChildAt(slot).performClick();
		Screens.idle();
	}

	@Test
	public void anItemGoesToTheCartWithItsPriceOptionOptionsQuantityAndNote() throws Exception {
		MenuListActivity menu = menuWithDineIn(2);
		Add2OrderActivity item = openItem(menu, 1101, 11);
		((TabLayout) item.findViewById(R.id.tabs)).getTabAt(1).select();
		Screens.idle();
		View large = page(item, 1);
		// Extra topping takes two: avocado and kimchi; spice level one: hot.
		chooseOption(large, 0, 0, 0);
		chooseOption(large, 0, 1, 1);
		chooseOption(large, 1, 1, 0);
		// The quantity starts at 1, so one click makes 2, the quantity asserted on the saved line.
		large.findViewById(R.id.btnPlusQty).performClick();
		assertEquals(View.VISIBLE, large.findViewById(R.id.editTextPrice1OrderNote).getVisibility());
		((EditText) large.findViewById(R.id.editTextPrice1OrderNote)).setText("no sesame");
		large.findViewById(R.id.btnAddToOrder).performClick();
		Screens.idle();

		int orderId = AppSession.getInstance(Screens.app()).getCurrentOrderId();
		ArrayList<PaymentSummary> lines = new OrderItemService(Screens.app()).getOrderItemList(orderId);
		assertEquals(1, lines.size());
		assertEquals(2, (int) lines.get(0).getMenuQuantity());
		assertEquals(14.0f, lines.get(0).getPrice(), 0.001f);
		assertEquals("no sesame", lines.get(0).getNote());
		// Three options are stored for the line: the two toppings plus the one spice level ticked
		// above.
		assertEquals(3, DatabaseHolder.getInstance(Screens.app()).getFavoriteTable().getOptions(lines.get(0).getId(), false).size());

		// The options menu is rebuilt after the add so the cart badge shows the new count.
		menu.invalidateOptionsMenu();
		Screens.idle();
		View badge = shadowOf(menu).getOptionsMenu().findItem(R.id.action_review_order).getActionView();
		// The badge counts the cart's lines.
		assertEquals("1", ((TextView) badge.findViewById(R.id.txtCartItems)).getText().toString());
	}

	@Test
	public void aCartLineIsEdited() throws Exception {
		MenuListActivity menu = menuWithDineIn(2);
		Add2OrderActivity item = openItem(menu, 1201, 12);
		// Adds the item with page 0's defaults, a quantity of 1.
		page(item, 0).findViewById(R.id.btnAddToOrder).performClick();
		Screens.idle();
		int orderId = AppSession.getInstance(Screens.app()).getCurrentOrderId();
		PaymentSummary line = new OrderItemService(Screens.app()).getOrderItemList(orderId).get(0);

		// The cart's edit: the same screen with the line.
		new MenuItemService(menu).startAddOrderActivity(1201, 12, "M", line.getId(), false, line);
		Add2OrderActivity edit = (Add2OrderActivity) Screens.next();
		View page = page(edit, 0);
		page.findViewById(R.id.btnPlusQty).performClick();
		page.findViewById(R.id.btnAddToOrder).performClick();
		Screens.idle();

		// The same line id now has quantity 2, the original 1 plus one click, so the edit updated
		// the line instead of adding a second one.
		assertEquals(2, (int) new OrderItemService(Screens.app()).getOrderItem(line.getId()).getMenuQuantity());
		// Saving an edit is followed by the cart screen being started.
		assertEquals(ReviewOrderActivity.class.getName(), shadowOf(Screens.app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aMissingOptionAndAQuantityPastTheMaximumAreRefused() throws Exception {
		MenuListActivity menu = menuWithDineIn(2);
		Add2OrderActivity item = openItem(menu, 1101, 11);
		View page = page(item, 0);
		// Twelve clicks from the starting quantity of 1 would reach 13; the field stops at 10, so
		// the last three clicks change nothing.
		for (int i = 0; i < 12; i++) {
			page.findViewById(R.id.btnPlusQty).performClick();
		}
		assertEquals("10", ((TextView) page.findViewById(R.id.etChangeQty)).getText().toString());

		// No option is ticked on this page, so the add is refused with a dialog and no order is
		// created, leaving the current order id at 0.
		page.findViewById(R.id.btnAddToOrder).performClick();
		Screens.idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, AppSession.getInstance(Screens.app()).getCurrentOrderId());
	}

	@Test
	public void theOffersTabListsTheCouponsAndOneIsUsed() throws Exception {
		MenuListActivity menu = menuWithDineIn(2);
		// Tab 2 is the offers list.
		menu.bottomNavigation.setCurrentItem(2);
		Screens.idle();

		RecyclerView coupons = menu.findViewById(R.id.listViewCouponList);
		// the closing deal's hint ahead of the coupon
		assertEquals(2, coupons.getAdapter().getItemCount());
		// Same exact-size layout as layOut, needed before the coupon row exists as a child.
		coupons.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		coupons.layout(0, 0, 1080, 1920);
		// Child 1 is the coupon row; child 0 is the hint counted above.
		coupons.getChildAt(1).performClick();
		Screens.idle();
		// The coupon dialog is looked up by the empty tag it is shown with.
		UseCouponDialog use = (UseCouponDialog) menu.getSupportFragmentManager().findFragmentByTag("");
		use.getView().findViewById(R.id.btnPlaceOrder4Coupon).performClick();
		Screens.idle();

		// Pressing place order in the dialog records the clicked coupon as the one in progress.
		assertEquals(501, new CouponService(Screens.app()).getInProgressCouponId());
	}

	/** The More tab's row with this label, clicked. */
	private static void clickEntry(MenuListActivity menu, String label) {
		// Each row is built afresh from the adapter rather than read from the list's children, so
		// rows outside the laid-out area can still be matched; the label is compared as a prefix,
		// so a row whose text continues past it still matches.
		ListView entries = menu.findViewById(R.id.listview);
		for (int i = 0; i < entries.getAdapter().getCount(); i++) {
			View row = entries.getAdapter().getView(i, null, entries);
			TextView text = row.findViewById(R.id.textViewProfileMenu);
			if (text.getText().toString().startsWith(label)) {
				row.performClick();
				Screens.idle();
				return;
			}
		}
		// Failing with the missing label makes a renamed or absent entry show up in the test
		// report.
		throw new AssertionError("no entry " + label);
	}

	/** The More tab of a dine-in order's menu. */
	private MenuListActivity moreTab() throws Exception {
		MenuListActivity menu = menuWithDineIn(2);
		// Tab 3 is the More list.
		menu.bottomNavigation.setCurrentItem(3);
		Screens.idle();
		return menu;
	}

	@Test
	public void theMoreTabsEntriesOpenTheirScreens() throws Exception {
		MenuListActivity menu = moreTab();

		clickEntry(menu, "Notifications");
		// Robolectric hands started intents out in order and removes each one, so every assertion
		// checks the screen that the click just before it started.
		assertEquals(NewNotificationActivity.class.getName(), shadowOf(Screens.app()).getNextStartedActivity().getComponent().getClassName());
		clickEntry(menu, "Restaurant Hours");
		assertEquals(RestoCalenderActivity.class.getName(), shadowOf(Screens.app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void onlyASignedInUsersGiftAMealEntryStartsAGift() throws Exception {
		MenuListActivity menu = moreTab();
		// Signed out, the entry only shows the sign-in prompt and leaves the gift value unset.
		clickEntry(menu, "Gift A Meal");
		TextView prompt = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txtViewDialogContent);
		assertEquals(Screens.app().getString(R.string.msgLoginUser), prompt.getText().toString());
		assertEquals("", new OrderService(Screens.app()).getGiftAMealValue());

		Screens.signIn();
		// Switching to tab 0 and back to tab 3 shows the More list again after signing in, before
		// the entry is clicked a second time.
		menu.bottomNavigation.setCurrentItem(0);
		menu.bottomNavigation.setCurrentItem(3);
		Screens.idle();
		clickEntry(menu, "Gift A Meal");
		// Signed in, the entry marks the order as a gift with "Y" and returns the navigation to
		// tab 0.
		assertEquals("Y", new OrderService(Screens.app()).getGiftAMealValue());
		assertEquals(0, menu.bottomNavigation.getCurrentItem());
	}

	@Test
	public void aBuffetRestaurantsEntryOpensTheBuffetScreen() throws Exception {
		MenuListActivity menu = moreTab();

		clickEntry(menu, "Lunch Buffet");
		Activity buffet = Screens.next();
		// The buffet screen's first line is filled from the restaurant's buffet data.
		assertEquals("Soups, salads and bowls", ((TextView) buffet.findViewById(R.id.txtViewBuffetLine1)).getText().toString());
	}

	@Test
	public void theWifiToggleAddsTheRestaurantsNetwork() throws Exception {
		MenuListActivity menu = moreTab();

		// The label reads WIFI(OFF) while Wi-Fi is off; the confirm dialog's positive button turns
		// it on.
		clickEntry(menu, "WIFI(OFF)");
		ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
		Screens.idle();

		assertTrue(new LocationPrefs(Screens.app()).isWifiOn());
		WifiManager wifi = (WifiManager) Screens.app().getSystemService(Context.WIFI_SERVICE);
		// Android stores a plain SSID wrapped in double quotes, so the expected value includes
		// them.
		assertEquals("\"GreenLeafGuest\"", wifi.getConfiguredNetworks().get(0).SSID);
	}
}
