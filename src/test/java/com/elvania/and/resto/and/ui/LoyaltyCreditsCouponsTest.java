/*
 * Robolectric tests of loyalty points, credits and coupons, each run against a freshly started
 * stub server with a location already set. Points are built up by posting orders straight to the
 * server with orderAtGreenLeaf, bypassing the ordering screens. The tests then open the points,
 * credits or coupons screens and check what they show. Several static helpers here, such as
 * answerYes, text, host and checkPoints, are package-visible, and answerYes is also used by
 * GiftCardsTest.
 */
package com.elvania.and.resto.and.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.imenu4u.restaurant.lovinghut.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.base.BaseService;
import app.config.AppSession;
import app.data.model.OfferInfo;
import app.order.service.CouponService;
import app.order.service.CreditService;
import app.order.service.LocationPrefs;
import app.order.service.LoyaltyApi;
import app.order.service.UserAccountService;

/** Loyalty points, credits and coupons across restaurants. */
@RunWith(RobolectricTestRunner.class)
public class LoyaltyCreditsCouponsTest {
	/**
	 * The phone for guest orders and lookups. Guest orders carry customer id 0 together with this
	 * phone.
	 */
	static final String GUEST = "2175550177";

	/** A fresh server for each test: its points, credits and people don't carry over. */
	@Before
	public void setUp() throws Exception {
		// Starting the server here rather than once per class keeps points and credits from one
		// test out of the next. tearDown stops it after each test.
		Screens.startServer();
		Screens.inlineTasks();
		Screens.restaurantsAround("12 Market Street, Springfield", 39.7817, -89.6501, "62701");
	}

	@After
	public void tearDown() {
		Screens.stopServer();
	}

	/** Two Tofu Rice Bowls at Green Leaf Kitchen (23 points), paying with some points. */
	static void orderAtGreenLeaf(int customerId, String phone, int pointsUsed) {
		// The map's entries become the request parameters. Item 1101 is ordered with quantity 2,
		// and the given number of points is spent on the order.
		Map<String, String> order = new HashMap<>();
		order.put("restaurantId", "101");
		order.put("customerId", String.valueOf(customerId));
		order.put("guestUserPhone", phone);
		order.put("guestUserName", "Pat");
		order.put("menuIds", "1101");
		order.put("menuQtys", "2");
		order.put("loyaltyPointConsumed", String.valueOf(pointsUsed));
		// The call goes through BaseService directly, so the order exists on the server without
		// any screen being opened.
		new BaseService(Screens.app()).callService(order, "a1022", "s003");
	}

	static String text(View view) {
		StringBuilder out = new StringBuilder();
		// ProgramRun.collect gathers the text of the view and its children into the builder.
		// Assertions can then use contains without knowing a row's layout.
		ProgramRun.collect(view, out);
		return out.toString();
	}

	static AppCompatActivity host() {
		ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
		// The app theme is set before setup, so it is in place when the activity is created. The
		// resulting activity serves as the context for the services that open screens.
		controller.get().setTheme(R.style.AppTheme);
		return controller.setup().get();
	}

	static LoyaltyPoint4MasterAppActivity checkPoints(String phone) throws Exception {
		// The screen that openLoyaltyScreen starts is picked up with Screens.next. The phone is
		// typed and checked, and idling lets the result load before the screen is returned.
		new LoyaltyApi(host()).openLoyaltyScreen(false);
		LoyaltyPoint4MasterAppActivity screen = (LoyaltyPoint4MasterAppActivity) Screens.next();
		ProgramRun.type(screen, R.id.editTxtLP, phone);
		screen.findViewById(R.id.btnChekLoyalityPoint).performClick();
		Screens.idle();
		return screen;
	}

	/** Yes on the latest confirmation dialog (AlertDialogBuilder). */
	static void answerYes() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button is a view in the dialog's custom layout, found by id, not
		// AlertDialog's own button.
		dialog.findViewById(R.id.btnPositive).performClick();
		Screens.idle();
	}

	@Test
	public void pointsPerRestaurantByPhone() throws Exception {
		// One guest order at Green Leaf Kitchen should show as a single row with 23 points. The
		// empty-state layout should then be hidden.
		orderAtGreenLeaf(0, GUEST, 0);
		LoyaltyPoint4MasterAppActivity screen = checkPoints(GUEST);
		ListView list = screen.findViewById(R.id.listViewLP4AllRest);
		assertEquals(1, list.getAdapter().getCount());
		String row = text(list.getAdapter().getView(0, null, list));
		assertTrue(row, row.contains("23") && row.contains("Green Leaf Kitchen"));
		assertEquals(View.GONE, screen.findViewById(R.id.layoutDataNA).getVisibility());
	}

	@Test
	public void pointsSummaryPopupAndHistoryTabs() throws Exception {
		Screens.signIn();
		int me = AppSession.getInstance(Screens.app()).getPersonId();
		// Two orders, the second spending 10 points: 23 + 23 − 10 = 36 available. The popup then
		// says 14 points to go, and 36 + 14 = 50.
		orderAtGreenLeaf(me, "", 0);
		orderAtGreenLeaf(me, "", 10);

		// the menu's Profile tab, "Your Loyalty Points"
		MenuListActivity menu = Screens.openMenu(1);
		// Item 1 of the bottom navigation is the Profile tab. Every row of its list whose text
		// contains the entry's title is clicked.
		menu.bottomNavigation.setCurrentItem(1);
		Screens.idle();
		ListView entries = menu.findViewById(R.id.listView_userProfile);
		for (int i = 0; i < entries.getAdapter().getCount(); i++) {
			View row = entries.getAdapter().getView(i, null, entries);
			if (text(row).contains("Your Loyalty Points")) {
				row.performClick();
			}
		}
		Screens.idle();
		Dialog popup = ShadowDialog.getLatestDialog();
		assertEquals("36", ((TextView) popup.findViewById(R.id.txtViewAvailablePoint)).getText().toString());
		assertEquals("14 points away for free food.", ((TextView) popup.findViewById(R.id.txtLblLPMsg)).getText().toString());

		// the history arrives after the screen's first frame, as from a network
		List<Runnable> network = new ArrayList<>();
		// Background tasks are collected in a list instead of running. This lets Screens.next
		// return the history screen before its data arrives.
		ShadowPausedAsyncTask.overrideExecutor(network::add);
		popup.findViewById(R.id.btnLPHistory).performClick();
		FragmentActivity detail = (FragmentActivity) Screens.next();
		// Running the held tasks and idling then delivers the history as a late network reply
		// would.
		network.forEach(Runnable::run);
		Screens.idle();
		assertTrue(text(detail.getWindow().getDecorView()).contains("Total Balance: 36"));
		ViewPager pager = detail.findViewById(R.id.container);
		int[] rows = new int[3];
		for (int tab = 0; tab < 3; tab++) {
			// Each tab's fragment is taken from the pager adapter. The page order is All,
			// Redeemed, Earned.
			LoyaltyPointsFragment page = (LoyaltyPointsFragment) ((LoyaltyPointsHistoryFragment.HistoryPagerAdapter) pager.getAdapter()).getItem(tab);
			rows[tab] = page.listView.getAdapter().getCount();
		}
		// The counts follow from the two orders: both earned points (Earned 2), one spent points
		// (Redeemed 1), and All shows all three entries.
		assertEquals("All, Redeemed, Earned", "3 1 2", rows[0] + " " + rows[1] + " " + rows[2]);
	}

	@Test
	public void creditsByRestaurantAndPickingARestaurantOpensItsMenu() throws Exception {
		Screens.signIn();
		// The saved restaurant is 101, set before the two credit codes are fetched. They are
		// expected to give $5.00 and $3.00 credits.
		new LocationPrefs(Screens.app()).saveRestaurantId(101);
		new CreditService(Screens.app()).fetchCreditByCode("WELCOME5");
		new CreditService(Screens.app()).fetchCreditByCode("ANYPLACE3");

		new CreditService(host()).openCreditsScreen(true);
		Credits4MasterAppActivity screen = (Credits4MasterAppActivity) Screens.next();
		ExpandableListView list = screen.findViewById(R.id.listViewCredit4AllRest);
		ExpandableListAdapter groups = list.getExpandableListAdapter();
		assertEquals(2, groups.getGroupCount());
		View other = null;
		StringBuilder all = new StringBuilder();
		// Of the two credit groups, the one whose restaurant-names label is visible is kept as
		// other. Tapping that label opens its restaurant list.
		for (int g = 0; g < 2; g++) {
			View group = groups.getGroupView(g, false, null, list);
			all.append(text(group));
			if (group.findViewById(R.id.txtViewLblCreditRestNames).getVisibility() == View.VISIBLE) {
				other = group;
			}
		}
		assertTrue(all.toString(), all.toString().contains("Green Leaf Kitchen") && all.toString().contains("$5.00")
				&& all.toString().contains("$3.00"));

		other.findViewById(R.id.txtViewLblCreditRestNames).performClick();
		Screens.idle();
		// The restaurant list is a dialog fragment found by its tag.
		CreditRestaurantListDialog dialog = (CreditRestaurantListDialog) screen.getSupportFragmentManager()
				.findFragmentByTag("Credit Supported Restaurant");
		ListView restaurants = dialog.rootView.findViewById(R.id.listviewCreditRestList);
		// The loop records the list position of Harbor Noodle House, and that position is then
		// clicked.
		int harbor = -1;
		for (int i = 0; i < restaurants.getAdapter().getCount(); i++) {
			if (text(restaurants.getAdapter().getView(i, null, restaurants)).contains("Harbor Noodle House")) {
				harbor = i;
			}
		}
		restaurants.performItemClick(null, harbor, harbor);
		Screens.idle();
		// After the click is confirmed, the menu activity is started and the session's restaurant
		// becomes 102.
		answerYes();

		Intent menu = shadowOf(Screens.app()).getNextStartedActivity();
		assertEquals(MenuListActivity.class.getName(), menu.getComponent().getClassName());
		assertEquals(102, AppSession.getInstance(Screens.app()).getRestaurantId());
	}

	@Test
	public void allCouponsAndOrderingWithOne() throws Exception {
		new CouponService(host()).openCouponsScreen(true);
		Coupons4MasterAppActivity screen = (Coupons4MasterAppActivity) Screens.next();
		ListView list = screen.findViewById(R.id.listViewCoupons4AllRest);
		// A single coupon is listed across restaurants, and its row names Green Leaf Kitchen.
		assertEquals(1, list.getAdapter().getCount());
		String row = text(list.getAdapter().getView(0, null, list));
		assertTrue(row, row.contains("10% off orders over $20") && row.contains("Applicable for Green Leaf Kitchen"));

		list.performItemClick(null, 0, 0);
		String question = ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txtViewDialogContent)).getText().toString();
		assertEquals("Do you want to place order in Green Leaf Kitchen with this coupon?", question);
		// Confirming the question makes coupon 501 the one in progress and starts the menu
		// activity.
		answerYes();

		assertEquals(501, new CouponService(Screens.app()).getInProgressCouponId());
		Intent menu = shadowOf(Screens.app()).getNextStartedActivity();
		assertEquals(MenuListActivity.class.getName(), menu.getComponent().getClassName());
	}

	/** The Offers tab's add button (the floating menu's own button outside test mode), then the code. */
	static void addCoupon(MenuListActivity menu, String code) {
		// Item 2 of the bottom navigation is the Offers tab. Every visible FloatingActionButton
		// child of the floating menu is clicked.
		menu.bottomNavigation.setCurrentItem(2);
		Screens.idle();
		FloatingActionMenu fab = menu.findViewById(R.id.floatingMenuOffers);
		for (int i = 0; i < fab.getChildCount(); i++) {
			View child = fab.getChildAt(i);
			if (child instanceof FloatingActionButton && child.getVisibility() == View.VISIBLE) {
				child.performClick();
			}
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) dialog.findViewById(R.id.editTxtFavouriteOrderTag)).setText(code);
		dialog.findViewById(R.id.btnSaveMarkFavouriteOrder).performClick();
		Screens.idle();
	}

	@Test
	public void theOffersAddButtonAddsAPersonalCouponByCode() {
		Screens.signIn();
		MenuListActivity menu = Screens.openMenu(1);
		addCoupon(menu, "NOSUCHCODE");
		String message = ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txtViewDialogContent)).getText().toString();
		// An unknown code leaves an "Invalid Coupon Code" message in a dialog.
		assertEquals("Invalid Coupon Code", message);

		// The code is typed in lower case, and the added coupon is later found in the Offers list
		// under the headline "NOODLE2".
		addCoupon(menu, "noodle2");
		assertEquals("Coupon added successfully", ShadowToast.getTextOfLatestToast());
		RecyclerView list = menu.findViewById(R.id.listViewCouponList);
		List<String> codes = new ArrayList<>();
		for (OfferInfo offer : ((OffersAdapter) list.getAdapter()).offers) {
			codes.add(offer.getHeadline());
		}
		assertTrue(codes.toString(), codes.contains("NOODLE2"));
	}

	@Test
	public void noPointsAndAnUnknownPhone() throws Exception {
		Screens.signIn();
		// The signed-in user's data is reset with these flags before the lookups.
		new UserAccountService(Screens.app()).resetUserData(true, false, true, false);
		for (String phone : new String[] {"2175550199", "2175550000"}) {
			LoyaltyPoint4MasterAppActivity screen = checkPoints(phone);
			// For both phones, the empty-state layout shows and the list gets no adapter at all,
			// not an empty one.
			assertEquals(phone, View.VISIBLE, screen.findViewById(R.id.layoutDataNA).getVisibility());
			ListView list = screen.findViewById(R.id.listViewLP4AllRest);
			assertEquals(phone, null, list.getAdapter());
		}

	}
}
