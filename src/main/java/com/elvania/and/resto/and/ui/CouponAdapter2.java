/*
 * Supplies rows for an Android list of offers. Each offer is drawn as one styled CheckedTextView
 * whose text joins a title, an expiry or eligibility note, an error line and a maximum-value note.
 * A mode flag passed to the constructor chooses between two layouts. The plain mode shows the end
 * date and, for a logged-in user, the remaining usage. The benefit mode asks CouponService for an
 * error message per offer, shows any message in red and disables rows that have one. Login state,
 * date format and mode are fixed when the adapter is built.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import app.util.AppUtil;
import app.util.TimeUtils;
import app.util2.TextUtils2;
import app.config.AppSession;
import app.data.model.PaymentDetails;
import app.data.model.OfferInfo;
import app.order.service.CouponService;

import com.imenu4u.restaurant.lovinghut.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class CouponAdapter2 extends BaseAdapter {

    private LayoutInflater inflater = null;
    Context context = null;
    boolean benefitMode = false;
    ArrayList<OfferInfo> items;
    boolean loggedIn = false;
    SimpleDateFormat dateFormat;
    /**
     * These three span fields are rebuilt in each getView call and only serve that call. In plain
     * mode detailSpan is never assigned, so it stays null and adds nothing to the row.
     */
    SpannableString titleSpan;
    SpannableString expirySpan;
    SpannableString detailSpan;
    PaymentDetails session;

    // Class constructor
    public CouponAdapter2(ArrayList<OfferInfo> items, Context context, boolean benefitMode, PaymentDetails session) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater)context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Typeface myFont = Typeface.createFromAsset(context.getAssets(), "font.otf");
        this.benefitMode = benefitMode;
        dateFormat = TimeUtils.getDateFormat(context, "dd-MMM");
        // Login type 1 counts as logged in. It is read once here, so rows keep this state until a
        // new adapter is built.
        loggedIn = AppUtil.getLoginType(context) == 1;
        this.session = session;
    }


    // Holds the row's text view
    static class CouponViewHolder{
        CheckedTextView label;
    }

    // Returns total count of offers
    @Override
    public int getCount() {
        return items != null ? items.size():0;
    }

    // Returns item from a particular position
    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : position;
    }

    // Returns the item Id based on position
    @Override
    public long getItemId(int position) {
        return position;
    }


    // binds data to the coupon
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CouponViewHolder holder = null;
        // Recycled rows carry their holder as the tag, so findViewById runs only when a row is
        // first inflated. The layout depends only on the mode, which is fixed per adapter, so a
        // recycled view has the right layout.
        if (convertView == null) {
            convertView =  inflater.inflate((benefitMode?R.layout.listview_row_benefit_new:R.layout.listview_item_coupon_layout_new), parent, false);
            holder = new CouponViewHolder();
            holder.label = (CheckedTextView)convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        }
        else {
            holder = (CouponViewHolder) convertView.getTag();
        }

        OfferInfo item = items.get(position);
        if(!benefitMode) {
            String expiryText = "\nExpires on " + dateFormat.format(item.getEndDate());
            if(loggedIn) {
                expiryText += "\nRemaining Usage- " + item.getUsageCount();
            }
            // Italic and 80% size cover the whole expiry text, including the usage line when it is
            // present.
            expirySpan = new SpannableString(expiryText);
            expirySpan.setSpan(new StyleSpan(Typeface.ITALIC), 0, expiryText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            expirySpan.setSpan(new RelativeSizeSpan(0.8f), 0, expiryText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        titleSpan = new SpannableString(item.getSubtitle());
        if(benefitMode) {
            CouponService service = new CouponService(this.context);
            String errMsg = service.getCouponErrorMessage(item, session);
            // An offer whose promo text is "C" gets a red note when the user is not logged in; the
            // span end 22 is the full length of that note. In every other case the expiry span is
            // cleared, so a value from an earlier row is not reused.
            if("C".equalsIgnoreCase(item.getPromoText()) && !loggedIn) {
                expirySpan = new SpannableString(" (for registered user)");
                expirySpan.setSpan(new ForegroundColorSpan(Color.RED), 0, 22, 0);
            } else {
                expirySpan = null;
            }
            // A non-blank error from CouponService becomes a red line under the title; a blank one
            // clears detailSpan.
            if(!AppUtil.isBlank(errMsg)) {
                errMsg = "\n" + errMsg ;
                detailSpan = new SpannableString(errMsg);
                detailSpan.setSpan(new RelativeSizeSpan(1.0f), 0, detailSpan.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                detailSpan.setSpan(new ForegroundColorSpan(Color.RED), 0, detailSpan.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            } else {
                detailSpan = null;
            }
        }
        // Bold covers the text before the first colon, e.g. "FREE: dessert" bolds "FREE". A colon
        // at index 0, or no colon, leaves the title plain.
        int colonIndex = item.getSubtitle().indexOf(":");
        if(colonIndex > 0) {
            titleSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, colonIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        String maxValue = "";
        // A terms value of "C" labels the cap as cashback and any other value labels it as
        // discount. A max discount of zero or less adds no note.
        if(item.getTermsUrl().equalsIgnoreCase("C")) {
            if(item.getMaxDiscount() > 0 ) {
                maxValue = " (Max " + TextUtils2.formatCurrency(item.getMaxDiscount(), AppSession.getInstance(context).getCurrencySymbol()) + " cashback)";
            }
        } else {
            if (item.getMaxDiscount() > 0) {
                maxValue = " (Max " + TextUtils2.formatCurrency(item.getMaxDiscount(), AppSession.getInstance(context).getCurrencySymbol()) + " discount)";
            }
        }

        // Null spans are replaced by empty strings, so concat keeps the styling of the parts that
        // are present.
        holder.label.setText(TextUtils.concat(titleSpan
                , expirySpan == null?"":expirySpan
                , detailSpan == null?"":detailSpan
                , maxValue));
        return convertView;
    }

    // Handles if the coupon is enabled or disabled
    @Override
    public boolean isEnabled(int position) {
        // Uses the same CouponService check as getView, so a row showing a red error is also a row
        // that cannot be selected. In plain mode every row is enabled.
        if(benefitMode) {
            CouponService service = new CouponService(context);
            String errMsg = service.getCouponErrorMessage((OfferInfo)getItem(position), session);
            return AppUtil.isBlank(errMsg);
        }
        return true;
    }
}
