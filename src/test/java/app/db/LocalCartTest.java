/*
 * Saves one order, one line of that order and one option of that line through the cart, dish and
 * favorite tables of the DatabaseHolder database, then reads each row back. The ids chain the rows
 * together: the order id returned by the first insert goes on the line, and the line id goes on
 * the option. Each insert therefore depends on the one before it.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;

import app.data.model.CartItem;
import app.data.model.PaymentDetails;
import app.data.model.PaymentSummary;

/** The local cart: an order, its line and the line's option, saved and read back through the tables OrderService uses. */
@RunWith(RobolectricTestRunner.class)
public class LocalCartTest {
    private AppDatabase db;

    @Before
    public void openDatabase() throws Exception {
        // Each test has a new application; drop the holder's database of an earlier one.
        Field holder = DatabaseHolder.class.getDeclaredField("instance");
        holder.setAccessible(true);
        holder.set(null, null);
        Context context = RuntimeEnvironment.getApplication();
        db = DatabaseHolder.getInstance(context);
    }

    @Test
    public void cartSavedAndReadBack() {
        PaymentDetails order = new PaymentDetails();
        order.setServerOrderId(5001);      // server order id
        order.setRestaurantId(7);           // restaurant
        order.setUnit("T");          // take-away
        order.setSubtotal(12.5f);
        order.setLoyaltyAmount(1.5f);          // loyalty deduction
        order.setDeduction(2f);      // credit applied
        order.setSurcharge(3f);      // under-value delivery charge
        // insertOrder returns the new row's id, which every later insert, update and lookup in
        // this test keys on.
        int orderId = db.getCartTable().insertOrder(order);

        PaymentSummary line = new PaymentSummary();
        line.setOrderId(orderId);
        line.setMenuId(42);
        line.setMenuQuantity(2);
        line.setPrice(5.25f);
        line.setPriceLabel("Large");
        int lineId = db.getDishTable().insertDetail(line);

        CartItem option = new CartItem();
        option.setPriceCents(lineId);   // ORDER_DETAIL_ID
        option.setMaxQuantity(9);       // MENU_OPTION_ID
        option.setName("Extra cheese");
        option.setDiscount(0.75f);      // PRICE
        db.getFavoriteTable().insertOption(option);
        // Replaces the stored subtotal of 12.5 with 13.75, the value the read-back below expects;
        // the total is passed in here and is not worked out from the line and option prices.
        db.getCartTable().updateTotal(orderId, 13.75f);

        PaymentDetails stored = db.getCartTable().findOrder(orderId, null, 0, false, 0);
        assertEquals("T", stored.getUnit());
        assertEquals(13.75f, stored.getSubtotal(), 0.001f);
        assertEquals(1.5f, stored.getLoyaltyAmount(), 0.001f);
        assertEquals(2f, stored.getDeduction(), 0.001f);
        assertEquals(3f, stored.getSurcharge(), 0.001f);
        // Counts the stored rows that match the in-memory order object; exactly one is expected
        // after the insert and the total update.
        assertEquals(1, db.getCartTable().countOrder(order));

        ArrayList<PaymentSummary> lines = db.getDishTable().searchDetails(orderId, 0, null);
        assertEquals(1, lines.size());
        assertEquals(42, lines.get(0).getMenuId());
        // The quantity was set as the integer 2 but is read back as a float, so it is compared
        // with a tolerance.
        assertEquals(2f, lines.get(0).getMenuQuantity(), 0.001f);
        assertEquals("Large", lines.get(0).getPriceLabel());

        ArrayList<CartItem> options = db.getFavoriteTable().getOptions(lineId, false);
        assertEquals(1, options.size());
        assertEquals("Extra cheese", options.get(0).getName());
        assertEquals(0.75f, options.get(0).getDiscount(), 0.001f);
        // hasOptions must agree with getOptions and return true once one option row exists for the
        // line.
        assertTrue(db.getFavoriteTable().hasOptions(lineId));
    }
}
