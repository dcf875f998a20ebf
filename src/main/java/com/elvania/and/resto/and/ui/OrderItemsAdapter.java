/*
 * Binds each PaymentSummary line of an order into a row showing quantity, unit price, variant,
 * option text, comment and a line total, priced in the currency code of the session's restaurant.
 * Remove and edit taps go back to the MenuCallback: onMenuSelected(position, 1, 0) for remove
 * and onMenuSelected(position, 2, 0) for edit. A remove is confirmed in a dialog unless only one
 * line is left. The readOnly flag decides both whether rows are enabled and whether those buttons
 * get handlers or are hidden.
 */
package com.elvania.and.resto.and.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.config.AppSession;
import app.data.model.PaymentSummary;
import app.order.service.OrderSummaryBuilder;
import app.order.service.RestaurantSync;
import app.util.AppUtil;
import app.util.ThemeColors;
import app.util2.TextUtils2;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;

public class OrderItemsAdapter extends BaseListAdapter {

    /**
     * The caller's list is held by reference, so removeItem changes the caller's list as well.
     */
    ArrayList<PaymentSummary> items;
    MenuCallback listener;
    boolean readOnly;
    /**
     * The restaurant's currency symbol (its CURRENCY_TYPE column); every price in a row is
     * prefixed with it.
     */
    String currencySymbol;
    /**
     * When true, the remove confirmation warns that loyalty points have to be applied again.
     */
    Boolean loyaltyApplied;

    @SuppressWarnings("unchecked")
    public OrderItemsAdapter(ArrayList<PaymentSummary> items, Context context, MenuCallback listener, boolean readOnly, boolean loyaltyApplied) {
        super(context, null);
        this.items = items;
        this.listener = listener;
        this.readOnly = readOnly;
        RestaurantSync restaurantSync = new RestaurantSync(context);
        int siteId = AppSession.getInstance(context).getRestaurantId();
        // Looked up once, when the adapter is built, from the restaurant whose id is in the app
        // session.
        currencySymbol = restaurantSync.getRestaurant(siteId).getThumbnail();
        this.loyaltyApplied = loyaltyApplied;
    }

    public void confirmRemove(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String message = "Do you want to remove menu from order?";
        if (loyaltyApplied) {
            message += " Loyalty points will be removed and need to apply again!!";
        }
        builder.setMessage(message).setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Action code 1 is the remove code; the listener receives the row position and
                // does the removal itself.
                listener.onMenuSelected(position, 1, 0);
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog errorDialog = builder.create();
        String appName = AppSession.getInstance(context).getFacilityName();
        // The dialog title is the session's app title when it is not blank, otherwise the app_name
        // string resource.
        errorDialog.setTitle(!AppUtil.isBlank(appName) ? appName : context.getResources().getString(R.string.app_name));
        errorDialog.show();
    }

    public PaymentSummary removeItem(int position) {
        // Returns null when there is no list; an index outside the list throws, as
        // ArrayList.remove does.
        if (items != null) return items.remove(position);
        return null;
    }

    public int getCount() {
        return items != null ? items.size() : 0;
    }

    public Object getItem(int position) {
        // With no list, the boxed position is returned instead of an item.
        return items != null ? items.get(position) : position;
    }

    public long getItemId(int position) {
        return position;
    }

    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    public boolean isEnabled(int position) {
        // Rows are enabled only when readOnly is true, the same condition under which getView
        // wires up the remove and edit buttons.
        return readOnly;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        OrderItemViewHolder holder = null;
        View v = null;
        // New rows are inflated and themed once, with their views cached in a holder; recycled
        // rows reuse that holder from the tag.
        if (null == convertView) {
            v = inflater.inflate(R.layout.listview_item_review_order_layout, parent, false);
            v.findViewById(R.id.listviewItemReviewLinearLayout).setBackgroundColor(ThemeColors.getColor2(context, "APP_CUST_BACKGROUND_COLOR"));
            holder = new OrderItemViewHolder();
            holder.itemName = (TextView) v.findViewById(R.id.txtViewItemName);
            holder.quantityText = (TextView) v.findViewById(R.id.txtViewQty);
            holder.totalPriceText = (TextView) v.findViewById(R.id.txtViewItemTotalPrice);
            holder.unitPriceText = (TextView) v.findViewById(R.id.txtViewPrice);
            holder.removeButton = (ImageView) v.findViewById(R.id.txtViewRemoveItem);
            holder.editButton = (ImageView) v.findViewById(R.id.txtViewEditItem);
            holder.optionsText = (TextView) v.findViewById(R.id.txtViewOptionsDesc);
            holder.optionsText.setTextColor(ThemeColors.getColor2(context, "APP_CUST_BODY_TEXT_COLOR"));
            holder.notesText = (TextView) v.findViewById(R.id.txtViewOrderNotes);
            holder.notesText.setTextColor(ThemeColors.getColor2(context, "APP_CUST_BODY_TEXT_COLOR"));
            v.findViewById(R.id.line);
            ImageView imageViewVegNonveg = (ImageView) v.findViewById(R.id.imageViewVegNonveg);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (OrderItemViewHolder) v.getTag();
        }

        PaymentSummary item = items.get(position);

        // Lines whose edit flag equals "Y" in any letter case get the edit button disabled.
        v.findViewById(R.id.txtViewEditItem).setEnabled(!"Y".equalsIgnoreCase(item.getClosedDealMenu()));

        holder.itemName.setText(TextUtils2.formatDecimal(item.getMenuQuantity()) + " X " + item.getShortDesc() + " - " + currencySymbol + TextUtils2.formatMoney(item.getPrice()) + (AppUtil.isBlank(item.getPriceLabel()) ? "" : " (" + item.getPriceLabel() + ")"));

        OrderSummaryBuilder orderSummaryBuilder = new OrderSummaryBuilder(context);
        String orderSummary = orderSummaryBuilder.buildOrderSummary(item.getMenuId(), currencySymbol, item.getMenuQuantity());

        String orderOptionsDesc = "";
        float optionsTotal = 0;
        // The summary is split on "~" into option text and option total. For example, "Extra
        // cheese~1.50" gives the text "Extra cheese" and an optionsTotal of 1.5; a blank summary
        // leaves the text empty and the total at 0.
        if (!AppUtil.isBlank(orderSummary)) {
            String arr[] = orderSummary.split("~");
            orderOptionsDesc = arr[0];
            optionsTotal = AppUtil.parseFloatSafe(arr[1]);

        }

        holder.quantityText.setText(TextUtils2.formatDecimal(item.getMenuQuantity()) + " X ");
        holder.unitPriceText.setText("-" + currencySymbol + TextUtils2.formatMoney(item.getPrice()) + (AppUtil.isBlank(item.getPriceLabel()) ? "" : " (" + item.getPriceLabel() + ")"));

        // Unit price times quantity, plus the option total once. For example, 4.00 × 2 + 1.50
        // gives 9.50.
        float totalPriceVal = (item.getPrice() * item.getMenuQuantity()) + optionsTotal;
        holder.totalPriceText.setText(currencySymbol + TextUtils2.formatMoney(totalPriceVal));

        if (!AppUtil.isBlank(orderOptionsDesc)) {
            holder.optionsText.setText(orderOptionsDesc);
            holder.optionsText.setVisibility(View.VISIBLE);
        } else {
            holder.optionsText.setVisibility(View.GONE);
        }

        if (!AppUtil.isBlank(item.getNote())) {
            holder.notesText.setVisibility(View.VISIBLE);
            holder.notesText.setText("Comment:- " + item.getNote());
        } else {
            holder.notesText.setVisibility(View.GONE);
        }

        // The listeners are replaced on every bind, so a recycled row always acts on its current
        // position.
        if (readOnly) {
            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // When more than one line is left, a confirmation dialog is shown first. The
                    // last line is sent for removal straight away, without one.
                    if (getCount() > 1) {
                        confirmRemove(position);
                    } else {
                        listener.onMenuSelected(position, 1, 0);
                    }
                }
            });
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    listener.onMenuSelected(position, 2, 0);
                }
            });
        } else {
            // When readOnly is false both buttons are hidden, and for this adapter the flag never
            // changes.
            holder.removeButton.setVisibility(View.GONE);
            holder.editButton.setVisibility(View.GONE);
        }
        return v;
    }

    /**
     * Caches the row's views so a recycled row skips repeated findViewById calls.
     */
    static class OrderItemViewHolder {
        TextView itemName;
        TextView quantityText;
        TextView totalPriceText;
        TextView unitPriceText;
        TextView optionsText;
        TextView notesText;
        ImageView removeButton;
        ImageView editButton;
    }

}
