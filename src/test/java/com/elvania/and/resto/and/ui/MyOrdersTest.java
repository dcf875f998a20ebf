/*
 * Robolectric tests of the My Orders screens and the screens they open, each run against a freshly
 * started stub server. Most tests first place an order through the app's services with
 * placedOrder, which signs in, puts a Green Leaf bowl in the cart and places it. The tests then
 * launch MyOrdersActivity and act on the first row's buttons. Results are read from started
 * intents, dialogs, popups and the services' stored data.
 */
package com.elvania.and.resto.and.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.imenu4u.restaurant.lovinghut.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import app.config.AppSession;
import app.data.model.Invoice;
import app.data.model.OfferInfo;
import app.data.model.PaymentDetails;
import app.order.service.CouponService;
import app.order.service.MenuItemService;
import app.order.service.OrderItemService;
import app.order.service.OrderService;

/** My orders, opening one, reorder, note, favourite, comments, tracking, notifications. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {

	// A server per test: the orders placed in one test stay out of the next.
	@Before
	public void setUp() throws Exception {
		Screens.startServer();
		Screens.inlineTasks();
	}

	@After
	public void tearDown() {
		Screens.stopServer();
	}

	private PaymentDetails placedOrder() {
		// An order without a coupon: one bowl.
		return placedOrder(null);
	}

	/** A signed-in customer's order of one bowl at Green Leaf (two with a coupon), placed with the server, with the coupon of this code when one is given. */
	private PaymentDetails placedOrder(String couponCode) {
		// A session and an open menu come first, so the item service can find item 1101 and there
		// is a cart to add it to.
		Screens.signIn();
		Screens.openMenu(1);
		OrderItemService items = new OrderItemService(Screens.app());
		Invoice bowl = new MenuItemService(Screens.app()).getItem(1101, null);
		// two bowls reach the coupons' $20 minimum
		items.addItemToOrder(bowl, "", couponCode == null ? 1 : 2);
		OrderService orders = new OrderService(Screens.app());
		// The id is read after the item is added, so it names the cart the bowl went into.
		int orderId = AppSession.getInstance(Screens.app()).getCurrentOrderId();
		if (couponCode != null) {
			CouponService coupons = new CouponService(Screens.app());
			// Fetch, mark as in progress, then apply to the order: applyCoupon receives the order
			// as currently stored.
			OfferInfo coupon = coupons.fetchCouponByCode(couponCode, null);
			coupons.setInProgressCoupon(coupon, false);
			coupons.applyCoupon(coupon, orders.findOrder(orderId, null, 0, false, 0));
		}
		// Placing is done on a fresh copy of the order, re-read after the coupon was applied.
		orders.placeOrder(orders.findOrder(orderId, null, 0, false, 0), false);
		// The order is read again after placing, so the returned details reflect the placed order,
		// including its ids.
		return orders.findOrder(orderId, null, 0, false, 0);
	}

	private MyOrdersActivity myOrders(boolean allRestaurants) {
		// The isFromMasterSearch extra picks between every restaurant's orders (true) and the
		// plain list (false). Idling lets the list load before tests read it.
		MyOrdersActivity screen = Robolectric.buildActivity(MyOrdersActivity.class,
				new Intent(Screens.app(), MyOrdersActivity.class).putExtra("isFromMasterSearch", allRestaurants)).setup().get();
		Screens.idle();
		return screen;
	}

	private static View row(ListView list, int position) {
		// The row is built by the adapter directly, and tests click buttons inside it.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void myOrdersAreListedWithTheirStatus() {
		PaymentDetails order = placedOrder();
		// On another device the order is only on the server: the list of every restaurant's
		// orders fetches it.
		new OrderService(Screens.app()).removeOrder(0, order.getId());
		MyOrdersActivity screen = myOrders(true);

		ListView list = screen.findViewById(R.id.listViewMyOrders);
		assertEquals(1, list.getAdapter().getCount());
		// The fetched order has status "OP".
		assertEquals("OP", ((PaymentDetails) list.getAdapter().getItem(0)).getOrderStatus());
	}

	@Test
	public void anOrderOpensInTheReviewScreen() {
		PaymentDetails order = placedOrder();
		ListView list = myOrders(false).findViewById(R.id.listViewMyOrders);
		// Opening a row starts the review screen with the order's local id in "appOrderId".
		row(list, 0).performClick();

		Intent review = shadowOf(Screens.app()).getNextStartedActivity();
		assertEquals(ReviewOrderActivity.class.getName(), review.getComponent().getClassName());
		assertEquals(order.getId(), review.getIntExtra("appOrderId", 0));
	}

	@Test
	public void aPastOrderIsReorderedIntoANewCart() {
		PaymentDetails order = placedOrder();
		ListView list = myOrders(false).findViewById(R.id.listViewMyOrders);
		row(list, 0).findViewById(R.id.btnReOrder).performClick();
		// Reordering asks for confirmation. Answering yes builds a new cart with a new id, holding
		// the one ordered line.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
		Screens.idle();

		int cart = AppSession.getInstance(Screens.app()).getCurrentOrderId();
		assertTrue(cart > 0 && cart != order.getId());
		assertEquals(1, new OrderItemService(Screens.app()).getOrderItemList(cart).size());
	}

	@Test
	public void aPastOrderWithACouponKeptOnTheDeviceIsReorderedIntoTheReview() {
		PaymentDetails order = placedOrder("SAVE10");
		// The coupon with code SAVE10 has id 501.
		assertEquals(501, order.getAppliedCouponId());
		// off the stored menu, so the reorder loads the order from the server
		new app.database.tables.MenuItemDao(Screens.app()).deleteItems(101, 11);
		ListView list = myOrders(false).findViewById(R.id.listViewMyOrders);
		row(list, 0).findViewById(R.id.btnReOrder).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
		Screens.idle();

		// The reorder ends on the review screen instead of staying in My Orders.
		Intent review = shadowOf(Screens.app()).getNextStartedActivity();
		assertEquals(ReviewOrderActivity.class.getName(), review.getComponent().getClassName());
	}

	@Test
	public void aNoteIsAddedToAnOrder() {
		PaymentDetails order = placedOrder();
		ListView list = myOrders(false).findViewById(R.id.listViewMyOrders);
		// the restaurant's order-notes and order-comments flags
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.btnComments).getVisibility());
		row(list, 0).findViewById(R.id.btnNote).performClick();
		// The popup opens ready to edit an empty note; the done button saves it.
		View popup = shadowOf(Screens.app()).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.editTxtNote)).setText("Leave at the door");
		popup.findViewById(R.id.img_EditNote).performClick();

		// The note is read back from the stored order by its local id.
		assertEquals("Leave at the door", new OrderService(Screens.app()).getOrderNotes(order.getId()));
	}

	@Test
	public void aFavouriteIsMarkedWithATagListedAndUnmarked() {
		placedOrder();
		MyOrdersActivity screen = myOrders(false);
		ListView list = screen.findViewById(R.id.listViewMyOrders);
		row(list, 0).findViewById(R.id.btnMarkFavourite).performClick();
		android.app.Dialog tag = ShadowDialog.getLatestDialog();
		((EditText) tag.findViewById(R.id.editTxtFavouriteOrderTag)).setText("Friday bowl");
		tag.findViewById(R.id.btnSaveMarkFavouriteOrder).performClick();
		Screens.idle();

		TabLayout tabs = screen.findViewById(R.id.tabs);
		// Tab 1 is Favourites and tab 0 is the order history. The list view is looked up again
		// after every switch, because each tab shows its own list under the same id.
		tabs.getTabAt(1).select();
		Screens.idle();
		ListView favourites = screen.findViewById(R.id.listViewMyOrders);
		assertEquals(1, favourites.getAdapter().getCount());
		assertEquals("Friday bowl", ((PaymentDetails) favourites.getAdapter().getItem(0)).getTitle());

		// The same button on the order unmarks it, after a confirmation.
		tabs.getTabAt(0).select();
		Screens.idle();
		list = screen.findViewById(R.id.listViewMyOrders);
		row(list, 0).findViewById(R.id.btnMarkFavourite).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
		Screens.idle();
		tabs.getTabAt(1).select();
		Screens.idle();
		// After unmarking, the Favourites tab has nothing left and shows its empty state.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutDataNA).getVisibility());
	}

	@Test
	public void favouritesFetchedAfterTheTabIsLeftAreDropped() {
		placedOrder();
		MyOrdersActivity screen = myOrders(false);
		TabLayout tabs = screen.findViewById(R.id.tabs);
		tabs.getTabAt(1).select();
		Screens.idle();
		FavouriteOrdersFragment favourites = (FavouriteOrdersFragment) screen.currentFragment;
		// A favourites task is created by hand for the fragment and told it found favourites. This
		// stands for a fetch still running when the user leaves the tab.
		FavouriteOrdersFragment.LoadFavouritesTask fetch = favourites.new LoadFavouritesTask(screen, false);
		fetch.hasFavourites = true;
		// back to the history tab before the fetch ends
		tabs.getTabAt(0).select();
		Screens.idle();
		// The result is delivered after the switch to history, and the screen should stay on the
		// history fragment.
		fetch.onPostExecute(null);
		assertTrue(screen.currentFragment instanceof OrderHistoryFragment);
	}

	@Test
	public void aCommentIsSentAndTheConversationShown() {
		PaymentDetails order = placedOrder();
		Intent open = new Intent(Screens.app(), OrderCommentActivity.class)
				.putExtra("orderId", order.getServerOrderId()).putExtra("displayOrderId", order.getCount());
		OrderCommentActivity comments = Robolectric.buildActivity(OrderCommentActivity.class, open).setup().get();
		Screens.idle();
		((EditText) comments.findViewById(R.id.editTxtOrderComment)).setText("Extra napkins please");
		comments.findViewById(R.id.btnSendComment).performClick();
		Screens.idle();

		ListView conversation = comments.findViewById(R.id.listViewOrderComments);
		// After one comment is sent, the conversation holds exactly that one entry.
		assertEquals(1, conversation.getAdapter().getCount());
	}

	@Test
	public void trackingOpensTheOrderPage() throws Exception {
		PaymentDetails order = placedOrder();
		ListView list = myOrders(false).findViewById(R.id.listViewMyOrders);
		// Tapping the receipt text starts the web view on a tracking URL for the order.
		row(list, 0).findViewById(R.id.txtViewShowReceipt).performClick();

		Intent track = shadowOf(Screens.app()).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), track.getComponent().getClassName());
		assertTrue(track.getStringExtra("url").contains("tracko?trackorderId="));
		// The page is fetched over the network from the URL in the intent. It must show the
		// order's number, status OP and the single line "1 x Tofu Rice Bowl".
		String page = new String(new java.net.URL(track.getStringExtra("url")).openStream().readAllBytes());
		assertTrue(page, page.contains("Order " + order.getCount()) && page.contains("Status: OP") && page.contains("1 x Tofu Rice Bowl"));
	}

	@Test
	public void theNotificationsAreListed() {
		// The menu is opened first, then the notifications screen. It is expected to list exactly
		// one notification.
		Screens.openMenu(1);
		NewNotificationActivity screen = Robolectric.buildActivity(NewNotificationActivity.class).setup().get();
		Screens.idle();

		RecyclerView list = screen.findViewById(R.id.listViewNotifications);
		assertEquals(1, list.getAdapter().getItemCount());
	}

	@Test
	public void noOrdersShowTheEmptyStateAndAnItemOffTheMenuIsReloadedForTheReorder() {
		Screens.signIn();
		Screens.openMenu(1);
		MyOrdersActivity empty = myOrders(false);
		// Before any order is placed, My Orders shows its empty state.
		assertEquals(View.VISIBLE, empty.findViewById(R.id.layoutDataNA).getVisibility());

		// The ordered bowl is no longer on the stored menu: the reorder loads the order's items
		// from the server before the cart is rebuilt.
		PaymentDetails order = placedOrder();
		new app.database.tables.MenuItemDao(Screens.app()).deleteItems(101, 11);
		ListView list = myOrders(false).findViewById(R.id.listViewMyOrders);
		row(list, 0).findViewById(R.id.btnReOrder).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
		Screens.idle();

		int cart = AppSession.getInstance(Screens.app()).getCurrentOrderId();
		// The reorder makes a new cart and ends on the review screen, even though the bowl is gone
		// from the stored menu.
		assertTrue(cart > 0 && cart != order.getId());
		Intent review = shadowOf(Screens.app()).getNextStartedActivity();
		assertEquals(ReviewOrderActivity.class.getName(), review.getComponent().getClassName());
	}
}
