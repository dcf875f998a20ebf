/*
 * Lists purchasable gift cards in a RecyclerView, one Order per row, with reused Order fields
 * supplying each card's texts and discount. The constructor captures the list, the session
 * currency symbol and the item count. onCreateViewHolder inflates a row whose views
 * GiftCardViewHolder caches, and onBindViewHolder fills them. The buy button reports the bound
 * Order to OnGiftCardActionListener.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.config.AppSession;
import app.data.model.Order;
import app.util.AppUtil;
import app.util.TimeUtils;
import app.util2.TextUtils2;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;
import java.util.Set;

public class RestaurantGiftCardAdapter extends RecyclerView.Adapter<RestaurantGiftCardAdapter.GiftCardViewHolder> {

    /**
     * Shared with the caller; binding and clicks read it by position.
     */
    ArrayList<Order> items;
    /**
     * Fixed at construction, 0 for a null list; later size changes to items are not reflected in
     * getItemCount.
     */
    int itemCount = 0;
    OnGiftCardActionListener listener;
    String currencySymbol;

    public RestaurantGiftCardAdapter(ArrayList<Order> items, Context context, OnGiftCardActionListener listener) {
        this.items = items;
        currencySymbol = AppSession.getInstance(context).getCurrencySymbol();
        TimeUtils.getDateFormat(context, "dd MMM yyyy");
        this.listener = listener;
        this.itemCount = items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(GiftCardViewHolder holder, int position) {
        // Reads by the holder's adapter position.
        Order o = items.get(holder.getAdapterPosition());

        String currentPrice = "$"+  TextUtils2.formatMoney(o.getTotal());
        SpannableString strikePrice =  new SpannableString(currentPrice);
        StrikethroughSpan span = new StrikethroughSpan();
        strikePrice.setSpan(span, 0, strikePrice.length(), 0);

        // Order fields carry card data here: customer name is the restaurant, note the
        // description, guest count the remaining quantity (3 gives "Only 3 left").
        holder.restaurantName.setText(o.getCustomerName());
        holder.description.setText(o.getNote());
        holder.remainingQty.setText("Only "+ o.getGuestCount() + " left");

        // Visibility is set in both branches because holders are recycled and may carry the
        // previous row's state; the same holds for the badge and note below.
        if(AppUtil.isBlank(o.getChannel())){
            holder.discountContainer.setVisibility(View.GONE);
        }else{
            holder.discountContainer.setVisibility(View.VISIBLE);
        }
        holder.physicalCouponText.setText(o.getChannel());
        // The position stored in the tag is what the click handler uses to find the Order.
        holder.buyButton.setTag(holder.getAdapterPosition());
        holder.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBuyClicked(items.get((int)v.getTag()));
            }
        });
        // The badge shows only when 0 < tip < total and displays total minus tip, e.g. total 25
        // and tip 20 give the currency symbol, formatMoney(5) and " Off".
        if(o.getTip()<=0 || o.getTip() == o.getTotal() || o.getTip()>o.getTotal()) {
            holder.discountBadge.setVisibility(View.GONE);
        }else{
            holder.discountBadge.setVisibility(View.VISIBLE);
            holder.discountBadge.setText(currencySymbol  + TextUtils2.formatMoney(o.getTotal() - o.getTip()) + " Off");
        }

        // A blank memo hides the custom note container; otherwise the memo is shown.
        if(AppUtil.isBlank(o.getMemo())){
            holder.customNoteContainer.setVisibility(View.GONE);
        }else {
            holder.customNoteContainer.setVisibility(View.VISIBLE);
            holder.customNote.setText(o.getMemo());
        }

    }

    @Override
    public GiftCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_gc4buy, parent, false);
        return new GiftCardViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // Returns the count captured in the constructor.
        return itemCount;
    }

    /**
     * Callbacks to the screen hosting the list; this adapter calls onBuyClicked from the buy
     * button.
     */
    public interface OnGiftCardActionListener {
        void onBuyClicked(Order order);
        void onSelectionChanged(Set<Integer> selected);
    }

    /**
     * Holds a row's views, looked up once when the row is inflated.
     */
    public static class GiftCardViewHolder extends RecyclerView.ViewHolder {

        TextView restaurantName;
        TextView description;
        TextView remainingQty;
        TextView discountBadge;
        TextView physicalCouponText;
        LinearLayout discountContainer;
        Button buyButton;
        TextView customNote;
        LinearLayout customNoteContainer;



        public GiftCardViewHolder(View itemView) {
            super(itemView);
            restaurantName = (TextView) itemView.findViewById(R.id.txtViewRestaurantName);
            description = (TextView) itemView.findViewById(R.id.txtViewDescription);
            remainingQty = (TextView) itemView.findViewById(R.id.txtViewRemainingQty);
            discountBadge = (TextView) itemView.findViewById(R.id.txtViewDiscBatch);
            physicalCouponText = (TextView) itemView.findViewById(R.id.tvPhysicalCoupun);
            discountContainer = (LinearLayout) itemView.findViewById(R.id.linear);
            buyButton = (Button) itemView.findViewById(R.id.btnBuyGiftCard);
            customNote = itemView.findViewById(R.id.tvCustomeNote);
            customNoteContainer = itemView.findViewById(R.id.layoutCustomeNote);

        }
    }
}
