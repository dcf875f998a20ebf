/*
 * Reads the option rows of one cart line and builds either a display string or the raw list.
 * buildOrderSummary groups consecutive rows by group id, writes one line per group with prices,
 * and appends the total scaled by the multiplier after "~". getOrderItems exposes the same DAO
 * query, and saveOrder uses it to compare option sets.
 */
package app.order.service;

import android.content.Context;

import app.base.BaseService;
import app.data.model.CartItem;
import app.database.tables.OrderDetailOptionDao;
import app.db.DatabaseHolder;
import app.util2.TextUtils2;

import java.util.ArrayList;

public class OrderSummaryBuilder extends BaseService {
    public OrderSummaryBuilder(Context context) {
        super(context);
    }

    /**
     * Builds a formatted summary string of order item options with their prices,
     * followed by "~" and the total option price.
     */
    public String buildOrderSummary(int paymentId, String currencyUnit, float multiplier) {
        // The true argument selects the excludeSteps form of the query.
        ArrayList<CartItem> orderItems = DatabaseHolder.getInstance(context).getFavoriteTable().getOptions(paymentId, true);
        StringBuilder summary = new StringBuilder();

        if (orderItems != null) {
            // Starting at -1 makes the first row always open a group, and count keeps a newline
            // from being written before it.
            int lastGroupId = -1;
            float totalPrice = 0;
            int count = 0;

            for (CartItem item : orderItems) {
                // The total is scaled by the multiplier, but the prices shown for each option are
                // not.
                totalPrice += item.getDiscount() * multiplier;

                // A change of group id opens a new line as "description - name"; later rows of the
                // same group are appended after ",". A price is shown only when it is above 0.
                if (lastGroupId != item.getMaxQuantity()) {
                    if (count > 0) {
                        summary.append("\n");
                    }
                    summary.append(item.getDescription());
                    summary.append(" - ");
                    summary.append(item.getName());
                    if (item.getDiscount() > 0) {
                        summary.append(":  ");
                        summary.append(currencyUnit);
                        summary.append(TextUtils2.formatMoney(item.getDiscount()));
                    }
                } else {
                    summary.append(",");
                    summary.append(item.getName());
                    if (item.getDiscount() > 0) {
                        summary.append(":  ");
                        summary.append(currencyUnit);
                        summary.append(TextUtils2.formatMoney(item.getDiscount()));
                    }
                }
                lastGroupId = item.getMaxQuantity();
                count++;
            }
            // The total is appended with default float formatting. For example, rows
            // (1,Size,Large,2.0), (1,Size,Extra,0) and (2,Sauce,Hot,0.5) with multiplier 2 give
            // two lines and "~5.0". An empty list gives "~0.0"; a null list gives null.
            return summary.toString() + "~" + totalPrice;
        } else {
            return null;
        }
    }

    /**
     * Gets the options of an order detail from the database.
     */
    public ArrayList<CartItem> getOrderItems(int paymentId, boolean excludeSteps) {
        // Delegates to the DAO; saveOrder passes false for excludeSteps.
        OrderDetailOptionDao dao = DatabaseHolder.getInstance(context).getFavoriteTable();
        return dao.getOptions(paymentId, excludeSteps);
    }
}
