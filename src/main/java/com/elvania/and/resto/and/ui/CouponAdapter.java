/*
 * Supplies the rows of a coupon list, each showing a title, an expiry line and a note on where the
 * coupon can be used. The constructor reads the restaurant id-to-name map, the date format and the
 * usage-display setting once. getView then reuses each row through the ViewHolder kept in the
 * view's tag and rebuilds both styled text blocks on every call. Each shown coupon also gets its
 * caption set from the name map, so the adapter writes to the list items it displays.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.util.AppUtil;
import app.util.TimeUtils;
import app.order.service.RestaurantDao;
import app.data.model.OfferInfo;

import com.imenu4u.restaurant.lovinghut.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Map;

public class CouponAdapter extends BaseAdapter {
    ArrayList<OfferInfo> coupons;
    private LayoutInflater inflater=null;
    SpannableString titleText, expiryText;
    Map<Integer,String> restaurantNames;
    SimpleDateFormat dateFormat;
    boolean showUsage = false;

    public CouponAdapter(ArrayList<OfferInfo> coupons, Context context) {
        this.coupons = coupons;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Typeface fontType = Typeface.createFromAsset(context.getAssets(), "font.otf");
        dateFormat = TimeUtils.getDateFormat(context,"MMM-dd-yyyy");

        // Remaining usage is only added to the expiry text when the login type equals 1.
        showUsage = AppUtil.getLoginType(context) == 1;

        RestaurantDao rd = new RestaurantDao(context);
        // Read once per adapter and used on every getView call, both for the caption and for the
        // "Applicable for" note.
        restaurantNames = rd.getIdToNameMap();
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the list shows no rows instead of failing.
        return coupons != null ?coupons.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return coupons != null? coupons.get(position) : position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View vi, ViewGroup parent) {
        ViewHolder holder;
        // A null view means there is no recycled row, so the layout is inflated and its two text
        // views are cached in a new holder; a recycled row takes the holder back from its tag.
        if (vi == null) {
            vi = inflater.inflate(R.layout.listview_coupon4masterapp_layout, parent, false);
            holder = new ViewHolder();
            holder.couponTitle = (TextView) vi.findViewById(R.id.textViewCoupon);
            holder.noteText = (TextView) vi.findViewById(R.id.txtViewNote);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }
        OfferInfo coupon = coupons.get(position);
        // The name is looked up by the coupon's getCashbackAmount value and stored as its caption,
        // changing the coupon object itself each time the row is drawn.
        coupon.setCaption(restaurantNames.get(coupon.getCashbackAmount()));
        // The leading newline puts the expiry date (pattern MMM-dd-yyyy) on its own line under the
        // title; with showUsage a second line adds the usage count.
        String exp = "\nExpires on "+ dateFormat.format(coupon.getEndDate())  +(showUsage?"\nRemaining Usage- "+coupon.getUsageCount():"");

        expiryText = new SpannableString(exp);
        // Both spans cover the whole expiry string, so it shows in italics at 0.8 of the title's
        // size.
        expiryText.setSpan(new StyleSpan(Typeface.ITALIC), 0, exp.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        expiryText.setSpan(new RelativeSizeSpan(0.8f), 0, exp.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // Only type "BG" (any case) puts the headline before the subtitle, joined by ": ", which
        // also gives the bolding below a colon to find.
        if("BG".equalsIgnoreCase(coupon.getCouponType())){
            titleText = new SpannableString(coupon.getHeadline()+": "+coupon.getSubtitle());
        }else {
            titleText = new SpannableString(coupon.getSubtitle());
        }

        // Only the first colon counts, and it must be past index 0; for "Lunch: 10% off" the index
        // is 5, so "Lunch" is bold, while a title with no colon, or one starting with a colon,
        // stays plain.
        int colonIndex = titleText.toString().indexOf(":");
        if(colonIndex >0){
            titleText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, colonIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        holder.couponTitle.setText(TextUtils.concat(titleText,expiryText));
        // A positive group id marks a coupon valid at any restaurant; otherwise the named
        // restaurant is shown.
        if(coupon.getGroupId() >0){
            holder.noteText.setText("Can be used with any restaurant");
        }else {
            holder.noteText.setText("Applicable for " + restaurantNames.get(coupon.getCashbackAmount()));
        }
        return vi;
    }



    /**
     * Holds a row's two text views so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        TextView couponTitle;
        TextView noteText;

    }

}
