/*
 * Robolectric tests that drive the delivery-address screens through their views against a stub
 * server, then read the outcome back through the order and address services. Each checkout test
 * builds a signed-in home-delivery cart with one item and presses Place Order to reach the address
 * sheet. It acts on the sheet, then hands the sheet's result back to the cart itself through
 * returnTo. Saved addresses are written straight through DeliveryAddressService before the sheet
 * opens, so they are already its first row. The profile tests reach the same address list from the
 * account tab and pass results back from the add and edit screens in the same way.
 */
package com.elvania.and.resto.and.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.imenu4u.restaurant.lovinghut.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import app.config.AppSession;
import app.data.model.Dish;
import app.data.model.PaymentDetails;
import app.order.service.DeliveryAddressService;
import app.order.service.MenuItemService;
import app.order.service.OrderService;
import app.util.AppUtil;

/** Delivery addresses at checkout and from the profile, the map pick, the delivery-charge table. */
@RunWith(RobolectricTestRunner.class)
public class AddressesTest {

	/** A fresh server for each test: its people and address books don't carry over. */
	@Before
	public void setUp() throws Exception {
		// A server per test means every test signs in and builds its cart from nothing;
		// CheckoutTest instead starts one server for its whole class.
		Screens.startServer();
		Screens.inlineTasks();
	}

	@After
	public void tearDown() {
		// Stopped after every test so the next setUp can start a new one.
		Screens.stopServer();
	}

	/** Signed in, restaurant 101's menu, home delivery picked (the restaurant's own, confirmed). */
	private static MenuListActivity menuWithHomeDelivery() {
		Screens.signIn();
		MenuListActivity menu = Screens.openMenu(1);
		// The order-type dialog is the latest one shown once the menu opens; the radio button must
		// be picked before the positive button confirms it.
		ShadowDialog.getLatestDialog().findViewById(R.id.radioBtnHomeDel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
		Screens.idle();
		return menu;
	}

	/** Signed in, restaurant 101's menu with home delivery, a $12 bowl in the cart, the cart open. */
	private static ReviewOrderActivity cartForDelivery() throws Exception {
		MenuListActivity menu = menuWithHomeDelivery();
		// Opens the item screen for menu item 1102 of category 11 straight from the service, not
		// through the menu list; the helper's doc calls it a $12 bowl, and the charge assertions
		// below depend on that price.
		new MenuItemService(menu).startAddOrderActivity(1102, 11, "M", 0, false, null);
		Add2OrderActivity item = (Add2OrderActivity) Screens.next();
		// Page 0 of the item screen holds the Add button for the item that was opened.
		OrderingTest.page(item, 0).findViewById(R.id.btnAddToOrder).performClick();
		Screens.idle();
		// Earlier starts are cleared so that Screens.next() below returns the cart, not the item
		// screen still queued.
		shadowOf(Screens.app()).clearNextStartedActivities();
		menu.openReviewOrder();
		return (ReviewOrderActivity) Screens.next();
	}

	/** Place Order: the address sheet of the order flow. */
	private static OrderDeliveryAddressActivity placeOrder(ReviewOrderActivity cart) {
		// With home delivery chosen, Place Order leads to the address sheet, while CheckoutTest's
		// dine-in carts go to FinalizeOrderActivity.
		cart.findViewById(R.id.btnPlaceOrder).performClick();
		return (OrderDeliveryAddressActivity) Screens.next();
	}

	private static Fragment shown(FragmentActivity activity) {
		// The fragment now in the sheet's container: the add form when no address is saved, the
		// address list after one is.
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
	}

	/** A list row, clicked as the user taps it. */
	private static void tapRow(Activity activity, int position) {
		ListView list = activity.findViewById(R.id.listviewAddressList);
		// A row is built with no recycled view and its own click listener is fired, so the row's
		// handler runs rather than the ListView's item-click path; position 0 is the first saved
		// address.
		list.getAdapter().getView(position, null, list).performClick();
		Screens.idle();
	}

	private static void type(View form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	private static void fill(View form, String line, String city, String state, String pin) {
		type(form, R.id.editTxtAddressLine1, line);
		type(form, R.id.editTxtAddressCity, city);
		type(form, R.id.editTxtAddressState, state);
		type(form, R.id.editTxtAddressPIN, pin);
		// Every form gets the same contact number, so a test that leaves the zip empty fails the
		// required-field check on the zip alone.
		type(form, R.id.editTxtPersonContactNo, "2175550199");
	}

	/** The sheet's answer handed back to the cart, as Android does on finish. */
	private static void returnTo(ReviewOrderActivity cart, Activity sheet) {
		Intent request = new Intent(cart, OrderDeliveryAddressActivity.class);
		// Robolectric's receiveResult matches this request against the intents the cart started
		// for result, so only the target class needs to agree; the sheet's own result code and
		// data are passed on as they were set.
		shadowOf(cart).receiveResult(request, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
		Screens.idle();
	}

	private static Dish savedAddress(String line, String pin) {
		// A Dish object carries the address into the local store; the city, state and phone are
		// fixed, and only the street and the zip vary between tests.
		Dish address = new Dish();
		address.setCategory("HOME");
		address.setThumbnail(line);
		address.setCode("Springfield");
		address.setUnit("IL");
		address.setColor(pin);
		address.setSize("2175550199");
		address.setRank(101);
		// Tied to the signed-in person, so it must run after Screens.signIn(), which every caller
		// reaches through menuWithHomeDelivery.
		address.setSortOrder(AppSession.getInstance(Screens.app()).getPersonId());
		address.setAllergens("N");
		address.setNotes("");
		address.setOrigin("E");
		// After saving, getServings() is read back as the address's key: the tests compare it with
		// the order's flags and pass it to getAddress.
		new DeliveryAddressService(Screens.app()).saveAddress(address);
		return address;
	}

	private static PaymentDetails order() {
		// Re-read from the store on each call, so values set after the sheet closes are seen.
		return new OrderService(Screens.app()).findOrder(AppSession.getInstance(Screens.app()).getCurrentOrderId(), null, -1, false, 0);
	}

	@Test
	public void atCheckoutASavedAddressIsPickedWithItsCharges() throws Exception {
		ReviewOrderActivity cart = cartForDelivery();
		// Saved after the cart is built but before Place Order, so the sheet's list already holds
		// it at row 0.
		Dish saved = savedAddress("55 Elm Street", "62701");
		OrderDeliveryAddressActivity sheet = placeOrder(cart);

		tapRow(sheet, 0);
		// Done closes the sheet; its result must then reach the cart before the charges are
		// applied and checkout starts.
		sheet.findViewById(R.id.btnDoneAddress).performClick();
		assertTrue(sheet.isFinishing());
		returnTo(cart, sheet);

		// The zip rule of 62701 charges $2.50; the $12 order is under the $15 threshold: $1.50 more.
		PaymentDetails order = order();
		// The order's flags now hold the picked address's key.
		assertEquals(saved.getServings(), order.getFlags());
		assertEquals(2.5f, order.getAmount(), 0.001f);
		assertEquals(1.5f, order.getSurcharge(), 0.001f);
		// With an address set, the cart goes straight on to the checkout steps.
		assertEquals(FinalizeOrderActivity.class.getName(), shadowOf(Screens.app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void atCheckoutATypedAddressIsAddedAndPicked() throws Exception {
		ReviewOrderActivity cart = cartForDelivery();
		OrderDeliveryAddressActivity sheet = placeOrder(cart);
		// No saved address: the sheet opens on the form.
		View form = shown(sheet).getView();
		fill(form, "55 Elm Street", "Springfield", "IL", "62701");
		// Saving the typed address stores it and swaps the form for the address list, from which
		// Done returns it.
		form.findViewById(R.id.btnSaveAddress).performClick();
		Screens.idle();

		assertTrue(shown(sheet) instanceof DeliveryAddressFragment);
		sheet.findViewById(R.id.btnDoneAddress).performClick();
		returnTo(cart, sheet);
		// The address is looked up by the key the order now carries, which shows the typed one was
		// both saved and picked.
		Dish added = new DeliveryAddressService(Screens.app()).getAddress(order().getFlags());
		assertEquals("55 Elm Street", added.getThumbnail());
		assertEquals(2.5f, order().getAmount(), 0.001f);
	}

	@Test
	public void atCheckoutASuggestedAddressFillsTheForm() throws Exception {
		OrderDeliveryAddressActivity sheet = placeOrder(cartForDelivery());
		AddAddressFragment form = (AddAddressFragment) shown(sheet);
		AutoCompleteTextView line = form.getView().findViewById(R.id.editTxtAddressLine1);
		// Typing part of a known street starts the suggestion lookup; idle lets it finish.
		line.setText("55 Elm");
		Screens.idle();

		// A spare ListView reads the dropdown's adapter, so the suggestions can be counted and one
		// passed to the listener without showing the popup.
		ListView suggestions = new ListView(sheet);
		suggestions.setAdapter(line.getAdapter());
		assertEquals(1, suggestions.getCount());
		// The dropdown's listener is called for suggestion 0 as a tap on it would be; it fills the
		// city and zip as well as the line.
		line.getOnItemClickListener().onItemClick(suggestions, line, 0, 0);
		Screens.idle();
		assertEquals("55 Elm Street", line.getText().toString());
		assertEquals("Springfield", ((TextView) form.getView().findViewById(R.id.editTxtAddressCity)).getText().toString());
		assertEquals("62701", ((TextView) form.getView().findViewById(R.id.editTxtAddressPIN)).getText().toString());
	}

	@Test
	public void aPlacePickedOnTheMapFillsTheForm() throws Exception {
		OrderDeliveryAddressActivity sheet = placeOrder(cartForDelivery());
		shown(sheet).getView().findViewById(R.id.btnSaveAddressMap).performClick();
		// The map button starts the picker for result; its intent is kept so the reply can be
		// matched to it.
		Intent pick = shadowOf(sheet).getNextStartedActivityForResult().intent;
		assertTrue(Screens.next() instanceof PickAddressFrmMapActivity);

		// What the map screen returns for a tap at 39.7901,-89.6555: its reverse geocoding.
		Map<String, String> place = AppUtil.reverseGeocodeAddress(Screens.app(), 39.7901, -89.6555);
		Intent result = new Intent();
		// Only these four keys are copied: the extras the form reads from the picker's reply.
		for (String key : new String[] {"addressLine", "addressCity", "addressState", "addressPin"}) {
			result.putExtra(key, place.get(key));
		}
		shadowOf(sheet).receiveResult(pick, Activity.RESULT_OK, result);
		Screens.idle();

		View form = shown(sheet).getView();
		// The line is trimmed, so surrounding spaces in the filled text do not count; the zip is
		// compared as it is.
		assertEquals("55 Elm Street", ((TextView) form.findViewById(R.id.editTxtAddressLine1)).getText().toString().trim());
		assertEquals("62701", ((TextView) form.findViewById(R.id.editTxtAddressPIN)).getText().toString());
	}

	@Test
	public void anUndeliverableOrIncompleteAddressIsRefused() throws Exception {
		ReviewOrderActivity cart = cartForDelivery();
		// Zip 62629 lies outside the delivery area, as the toast below confirms.
		savedAddress("900 Prairie Road", "62629");
		OrderDeliveryAddressActivity sheet = placeOrder(cart);
		// A saved address out of the delivery area: refused, and reported to the restaurant.
		tapRow(sheet, 0);
		assertEquals("We don't provide delivery for this zipcode.Sorry for inconvenience!!", ShadowToast.getTextOfLatestToast());
		// The server logs a report under DN that names the refused street.
		assertTrue(Screens.server.reports("DN").get(0).contains("900 Prairie Road"));

		// Add New swaps the empty form into the same sheet.
		sheet.findViewById(R.id.txtViewAddNewAddress).performClick();
		Screens.idle();
		View form = shown(sheet).getView();
		// The zip is left empty, so the required-field check fires before any delivery lookup.
		fill(form, "900 Prairie Road", "Chatham", "IL", "");
		form.findViewById(R.id.btnSaveAddress).performClick();
		Screens.idle();
		assertEquals(Screens.app().getString(R.string.requiredFieldValidationString), ShadowToast.getTextOfLatestToast());

		// A typed one: carry-out is offered instead, and taken.
		type(form, R.id.editTxtAddressPIN, "62629");
		form.findViewById(R.id.btnSaveAddress).performClick();
		Screens.idle();
		// The negative button takes carry-out: the payment record's delivery type becomes T, and
		// the sheet closes without an address.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnNegative).performClick();
		assertEquals("T", AppSession.refreshPaymentRecord(Screens.app()).getSelectedDeliveryType());
		assertTrue(sheet.isFinishing());
	}

	/** The profile tab's "addresses" entry. */
	private static DeliveryAddressActivity myAddresses(MenuListActivity menu) throws Exception {
		// Tab 1 of the menu screen is the profile.
		ProfileFragment profile = (ProfileFragment) AccountTest.tab(menu, 1);
		shadowOf(Screens.app()).clearNextStartedActivities();
		// The entry is chosen by calling onItemClick directly with the delivery-address type.
		profile.onItemClick(MenuItemType.DELIVERY_ADDRESS);
		return (DeliveryAddressActivity) Screens.next();
	}

	@Test
	public void theProfileListsAndAddsAddresses() throws Exception {
		MenuListActivity menu = menuWithHomeDelivery();
		savedAddress("12 Market Street", "62701");
		DeliveryAddressActivity list = myAddresses(menu);
		assertEquals(1, ((ListView) list.findViewById(R.id.listviewAddressList)).getCount());

		list.findViewById(R.id.btnAddNewAddress).performClick();
		// The add screen is started for result; the kept intent matches its reply below.
		Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
		AddDeliveryAddressActivity add = (AddDeliveryAddressActivity) Screens.next();
		// The add screen is an activity, not a fragment, so its content root serves as the form
		// view.
		fill(add.findViewById(android.R.id.content), "55 Elm Street", "Springfield", "IL", "62701");
		add.findViewById(R.id.btnSaveAddress).performClick();
		Screens.idle();
		// The latest toast is the assertion's message, so a validation refusal shows why the
		// screen stayed open.
		assertTrue(ShadowToast.getTextOfLatestToast(), add.isFinishing());
		// Handing back the result makes the list reload: two rows on screen and two in the store.
		shadowOf(list).receiveResult(open, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		Screens.idle();

		assertEquals(2, ((ListView) list.findViewById(R.id.listviewAddressList)).getCount());
		assertEquals(2, new DeliveryAddressService(Screens.app()).getAllAddresses().size());
	}

	@Test
	public void theProfileEditsAndDeletesAnAddress() throws Exception {
		MenuListActivity menu = menuWithHomeDelivery();
		Dish saved = savedAddress("12 Market Street", "62701");
		DeliveryAddressActivity list = myAddresses(menu);

		// Action 2 opens the address, chosen by its key, in the edit screen, prefilled from the
		// store.
		list.onMenuSelected(0, 2, saved.getServings());
		Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
		AddDeliveryAddressActivity edit = (AddDeliveryAddressActivity) Screens.next();
		assertEquals("12 Market Street", edit.addressLine1.getText().toString());
		// Only the delivery instructions change; they are read back through getCuisine.
		type(edit.findViewById(android.R.id.content), R.id.editTxtDelInstructions, "Ring twice");
		edit.findViewById(R.id.btnSaveAddress).performClick();
		Screens.idle();
		assertTrue(ShadowToast.getTextOfLatestToast(), edit.isFinishing());
		shadowOf(list).receiveResult(open, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("Ring twice", new DeliveryAddressService(Screens.app()).getAddress(saved.getServings()).getCuisine());

		// Action 1 deletes after a confirm dialog; with no address left, the empty-state layout
		// shows.
		list.onMenuSelected(0, 1, saved.getServings());
		ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
		Screens.idle();
		assertEquals(0, new DeliveryAddressService(Screens.app()).getAllAddresses().size());
		assertEquals(View.VISIBLE, list.findViewById(R.id.layoutDataNA).getVisibility());
	}

	@Test
	public void theDeliveryChargeTableShowsTheRules() throws Exception {
		DeliveryAddressActivity list = myAddresses(menuWithHomeDelivery());
		// The charges button shows a dialog fragment listing the restaurant's charge rules; at
		// least one row is expected.
		list.findViewById(R.id.btnShowDelChargesInfo).performClick();
		Screens.idle();

		DeliveryChargesDialog table = (DeliveryChargesDialog) list.getSupportFragmentManager().findFragmentByTag("");
		RecyclerView rows = table.getView().findViewById(R.id.recylerviewDelCharges);
		assertNotNull(rows.getAdapter());
		assertTrue(rows.getAdapter().getItemCount() > 0);
	}
}
