/*
 * RecyclerView adapter that renders a list of OfferInfo items in two layouts. Active offers show
 * only their terms and cannot be tapped. Every other offer shows a headline, expiry date,
 * description, use-code line and applicability note, and a tap reports it through
 * OnOfferSelectedListener. The item count and the id-to-restaurant-name map are captured once in
 * the constructor. The "logged in" flag comes from AppUtil.isDineInMode and decides whether usage
 * counts are shown.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtil;
import app.util.TimeUtils;
import app.data.model.OfferInfo;
import app.order.service.RestaurantDao;
import app.config.AppSession;
import app.util2.TextUtils2;

import com.imenu4u.restaurant.lovinghut.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.OfferViewHolder> {


    /**
     * Looks up each row's views once, so binding only sets text and visibility.
     */
    public static class OfferViewHolder extends RecyclerView.ViewHolder {
        View rootView, divider;
        TextView couponCodeText, descriptionText, expiryText, useCodeText, noteText;
        TextView remainingUsageText;

        public OfferViewHolder(View view) {
            super(view);
            rootView=view;
            divider = view.findViewById(R.id.divider);
            couponCodeText = view.findViewById(R.id.txtViewCouponCode);
            descriptionText = view.findViewById(R.id.txtViewCouponDesc);
            expiryText = view.findViewById(R.id.txtViewExpiry);
            useCodeText = view.findViewById(R.id.txtViewUseCouponCode);
            remainingUsageText = view.findViewById(R.id.txtViewCPRemainingUsage);
            noteText = view.findViewById(R.id.txtViewNote);
        }
    }

    ArrayList<OfferInfo> offers;
    OnOfferSelectedListener listener;
    /**
     * Fixed at construction time from the list size, with a null list giving 0, so getItemCount
     * does not follow later changes to the list.
     */
    int itemCount = 0;
    String currency;
    SimpleDateFormat dateFormat;
    Map<Integer, String> restaurantNames;

    public OffersAdapter(ArrayList<OfferInfo> offers, Context context, OnOfferSelectedListener refreshListener) {
        this.listener = refreshListener;
        this.offers = offers;
        AppSession.getInstance(context).getCurrencySymbol();
        // The date format uses the "MM/dd/yyyy" pattern for the expiry line.
        dateFormat = TimeUtils.getDateFormat(context, "MM/dd/yyyy");
        itemCount = offers!=null?offers.size():0;
        currency = AppSession.getInstance(context).getCurrencySymbol();
        // isLoggedIn, declared further down, takes the dine-in mode value.
        isLoggedIn = AppUtil.isDineInMode(context);
        RestaurantDao restDao = new RestaurantDao(context);
        // Loaded once here; the note lookup in onBindViewHolder reads from this map.
        restaurantNames = restDao.getIdToNameMap();
    }

    @Override
    public void onBindViewHolder(OfferViewHolder holder, int position) {
        // The item is fetched by the holder's current adapter position, not by the position
        // argument.
        OfferInfo offer = offers.get(holder.getAdapterPosition());

        // Recycled rows may have been bound as inactive offers, so every optional view is hidden
        // and the click listener is cleared.
        if(offer.isActive()){
            holder.descriptionText.setText(offer.getTerms());
            holder.remainingUsageText.setVisibility(View.GONE);
            holder.useCodeText.setVisibility(View.GONE);
            holder.expiryText.setVisibility(View.GONE);
            holder.couponCodeText.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);
            holder.rootView.setOnClickListener(null);
            holder.noteText.setVisibility(View.GONE);
        }else {

            holder.couponCodeText.setText(offer.getHeadline());
            // getEndDate is treated as epoch milliseconds and printed with the MM/dd/yyyy format.
            holder.expiryText.setText("Valid till "+dateFormat.format(new Date(offer.getEndDate())));
            // The click handler reads the position back from the view tag at tap time and looks up
            // the offer from the list then.
            holder.rootView.setTag(position);
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onOfferSelected(offers.get((Integer) v.getTag()));
                }
            });

            // "BG" coupons show their subtitle instead of a generated description.
            if("BG".equalsIgnoreCase(offer.getCouponType())){
                holder.descriptionText.setText(offer.getSubtitle());
            }else{

                if("C".equalsIgnoreCase(offer.getPromoText()) && !isLoggedIn){
                    SpannableString redSpannable = new SpannableString(" (for registered user)");
                    // The span runs from 0 to 22, the full length of " (for registered user)", so
                    // the whole suffix is red.
                    redSpannable.setSpan(new ForegroundColorSpan(Color.RED), 0, 22, 0);
                    holder.descriptionText.setText(TextUtils.concat(offer.describeOffer(currency), redSpannable));
                }else {
                    // "C" in the terms url field marks a cashback offer; the max discount is its
                    // upper limit, shown only when positive.
                    boolean isCashback = "C".equalsIgnoreCase(offer.getTermsUrl());
                    String rateText = "";
                    if(isCashback){
                        if(offer.getMaxDiscount() > 0){
                            rateText = " (Max "+ TextUtils2.formatCurrency(offer.getMaxDiscount(), currency)+" cashback)";
                        }
                    }else{
                        if(offer.getMaxDiscount() > 0){
                            rateText = " (Max "+ TextUtils2.formatCurrency(offer.getMaxDiscount(), currency)+" discount)";
                        }
                    }

                    // For example, a non-cashback offer with max discount 5 gets " (Max " +
                    // formatCurrency(5, currency) + " discount)"; a max discount of 0 or less adds
                    // nothing.
                    holder.descriptionText.setText(offer.describeOffer(currency)+rateText);
                }
            }
            // The remaining usage count is shown only when isLoggedIn is true.
            if(isLoggedIn) {
                holder.remainingUsageText.setVisibility(View.VISIBLE);
                holder.remainingUsageText.setText("Remaining Usage: " + offer.getUsageCount());
            }else{
                holder.remainingUsageText.setVisibility(View.GONE);
            }
            holder.useCodeText.setVisibility(View.VISIBLE);
            holder.expiryText.setVisibility(View.VISIBLE);
            holder.couponCodeText.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);
            // The headline doubles as the code the user enters.
            holder.useCodeText.setText("Use Code: " + offer.getHeadline());
            String note = "";
            int notFor = offer.getGroupId();
            // A positive group id means any restaurant; otherwise the cashback amount is used as a
            // restaurant id, and an unknown id shows "null".
            if(notFor > 0){
                note = "Can be used with any restaurant";
            }else{
                String restName = restaurantNames.get(offer.getCashbackAmount());
                note ="Applicable for "+restName;
            }
            holder.noteText.setText(note);
            holder.noteText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public OfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_offers, parent, false);
        return new OfferViewHolder(v);
    }


    @Override
    public int getItemCount() {
        // Returns the count captured in the constructor.
        return itemCount;
    }

    boolean isLoggedIn = false;


    /**
     * Implemented by the host to receive the offer that was tapped; it is called only for offers
     * that are not active.
     */
    public interface OnOfferSelectedListener{
        void onOfferSelected(OfferInfo offer);
    }
}
