/*
 * Builds a cart the way the app does: sign-in, restaurant and menu sync, adding item 1101 twice,
 * and recomputing the order total. Each test then places, pays, lists, tips, comments on or
 * discounts that order against the stub server. Every test starts from the helper, so every order
 * here holds the same two bowls.
 */
package app.order.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.config.AppSession;
import app.data.model.Invoice;
import app.data.model.MessageInfo;
import app.data.model.OfferInfo;
import app.data.model.PaymentDetails;
import app.db.DatabaseHolder;

/** The cart, the order placed for payment at the restaurant, the order history, and a coupon. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest extends ServerTestBase {

    /** Signs in, syncs the menu and puts two Tofu Rice Bowls (11.50 each) in the cart. */
    private PaymentDetails cartWithTwoBowls(String phone) {
        signIn(phone);
        new RestaurantSync(context).fetchRestaurants(0);
        new MenuItemService(context).fetchItems(0);
        // The item is read from the local cache table that fetchItems filled just above, so the
        // menu sync must run first.
        Invoice bowl = DatabaseHolder.getInstance(context).getCacheTable().findByMenuId(1101);
        new OrderItemService(context).addItemToOrder(bowl, "", 2);
        // addItemToOrder has to come first, since the order is then found through the current
        // order id held by the session.
        PaymentDetails order = new OrderService(context).findOrder(AppSession.getInstance(context).getCurrentOrderId(), null, -1, false, 0);
        new OrderItemService(context).updateOrderTotal(order);
        return order;
    }

    @Test
    public void orderPaidAtTheRestaurantIsInTheOrderHistory() {
        PaymentDetails order = cartWithTwoBowls("2175550111");
        OrderService orders = new OrderService(context);

        assertEquals("Y", orders.placeOrder(order, false)[0]);
        // the placed order is received: "Order Received" in the orders list
        assertEquals("DOR", orders.findOrder(order.getId(), null, -1, false, 0).getDeliveryStatus());
        assertTrue(orders.payOrder(order, false));

        // Deleting the local orders before fetching means the history can only come from the
        // server's copy.
        orders.deleteAllOrders(false);
        assertTrue(orders.fetchOrdersFromServer(false));
        ArrayList<PaymentDetails> history = orders.listOrders(101, false, false, false);
        assertEquals(1, history.size());
        // two bowls at 11.50 with 8.25% tax
        assertEquals(24.9f, history.get(0).getSubtotal(), 0.001f);
    }

    @Test
    public void aTipIsSavedOnADeviceThatWritesDecimalsWithAComma() {
        PaymentDetails order = cartWithTwoBowls("2175550112");
        Locale before = Locale.getDefault();
        // A German default locale writes decimals with a comma, so a number-to-text step that uses
        // the default locale would produce 2,49; the read-back must still give 2.49.
        Locale.setDefault(Locale.GERMANY);
        try {
            new OrderService(context).updateItemPrice(order.getId(), 2.49f, "10");
        } finally {
            Locale.setDefault(before);
        }
        assertEquals(2.49f, new OrderService(context).findOrder(order.getId(), null, -1, false, 0).getTipAmount(), 0.001f);
    }

    @Test
    public void commentOnAPlacedOrderIsSentAndSynced() {
        PaymentDetails order = cartWithTwoBowls("2175550112");
        new OrderService(context).placeOrder(order, false);
        OrderCommentService comments = new OrderCommentService(context);
        MessageInfo comment = new MessageInfo();
        // The comment is keyed to the server order id, which placeOrder above must have filled in
        // on the order object.
        comment.setHeight(order.getServerOrderId());
        comment.setTitle("Extra napkins please");
        comment.setDate(new Date());

        assertTrue(comments.sendComment(comment).getWidth() > 0);
        // Removing the local copy before syncing means the comment that is read back comes from
        // the server.
        comments.deleteComment(comment.getWidth());
        assertTrue(comments.syncOrderComments(order.getServerOrderId()));
        assertEquals("Extra napkins please", comments.getComments(order.getServerOrderId()).get(0).getTitle());
    }

    @Test
    public void couponCodeGivesItsDiscount() {
        PaymentDetails order = cartWithTwoBowls("2175550113");
        CouponService coupons = new CouponService(context);

        OfferInfo coupon = coupons.fetchCouponByCode("SAVE10", "2175550113");
        assertEquals(501, coupon.getCouponId());
        // The expected 2.30 equals one tenth of the bowls' pre-tax 23.00 (2 × 11.50).
        assertEquals(2.3f, coupons.applyCoupon(coupon, order), 0.001f);
    }
}
