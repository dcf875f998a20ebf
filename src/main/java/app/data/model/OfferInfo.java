/*
 * Carries one coupon through the app as plain properties, a Parcelable form and one derived text.
 * Values go in through setters, come out through getters and are copied field by field into and
 * out of a Parcel, so a coupon handed to another screen arrives with the same field values it had
 * before. describeOffer is the only method that computes anything: it builds a display string from
 * couponValue, valueType and minOrderAmount, using the currency symbol it is given.
 */
package app.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.util2.TextUtils2;

/**
 * One coupon: a COUPON_MASTER row (app.database.tables.CouponDao) or a coupon parsed from the server
 * by CouponService.parseCoupon. Each field notes its column; the last ones have no column. It is
 * passed between screens as a Parcelable: the Parcel constructor reads the fields in the order
 * writeToParcel writes them.
 */
public class OfferInfo implements Parcelable {
    private int couponId; // COUPON_ID
    /**
     * An int holding the restaurant id from RESTAURANT_ID.
     */
    private int cashbackAmount; // RESTAURANT_ID
    private float couponValue; // DISCOUNT_AMT_NO
    private String valueType; // DISCOUNT_AMT_NO_TYPE: "P" percent, "A" amount
    private float minOrderAmount; // DISCOUNT_TOTAL_AMT: minimum order total
    private long startDate; // START_DATE
    private long endDate; // END_DATE
    private int usageCount; // ALLOWED_NOOFUSAGE_PERSON: remaining uses
    /**
     * TOTAL_ALLOWED_NOOFUSAGE is the overall use limit, kept apart from usageCount, which holds
     * the remaining uses.
     */
    private int rankOrder; // TOTAL_ALLOWED_NOOFUSAGE
    private String promoText; // USAGE_TYPE: "C" for registered customers
    private String discountMode; // STATUS
    private String headline; // COUPON_CODE
    private String subtitle; // COUPON_DESC
    private String promoCode; // NON_MON_COUPON
    private float maxDiscount; // MAX_ALLOWED_DISC
    private String couponType; // COUPON_TYPE: "BG" buy-get, "FD" free delivery, "PM" personalized
    private int buyItemId; // BUY_ONE_MENU_ID
    private int freeItemId; // GET_ONE_MENU_ID
    private String termsUrl; // EARNING_TYPE: "C" cashback, "D" discount
    private int groupId; // no column: above 0 for a coupon of any restaurant
    private String groupKey; // no column
    private float buyItemPrice; // no column
    private float freeItemPrice; // no column
    private String terms; // no column: terms text, or the text of a deal hint
    private boolean active; // no column: true for a deal hint (MenuItemService.getDealHints)
    private String caption; // no column: the restaurant name shown with the coupon

    /**
     * Leaves every field at 0, false or null for the setters to fill.
     */
    public OfferInfo() {
    }

    /**
     * Reads 26 values with the same types and in the same order as writeToParcel; moving, adding
     * or dropping one on either side shifts every later read, so for example an int read where a
     * float was written gives a wrong number instead of an error.
     */
    protected OfferInfo(Parcel in) {
        couponId = in.readInt();
        cashbackAmount = in.readInt();
        couponValue = in.readFloat();
        // readString gives back null where null was written, so text that was never set survives
        // the round trip as null.
        valueType = in.readString();
        minOrderAmount = in.readFloat();
        startDate = in.readLong();
        endDate = in.readLong();
        usageCount = in.readInt();
        rankOrder = in.readInt();
        promoText = in.readString();
        discountMode = in.readString();
        headline = in.readString();
        subtitle = in.readString();
        promoCode = in.readString();
        maxDiscount = in.readFloat();
        couponType = in.readString();
        buyItemId = in.readInt();
        freeItemId = in.readInt();
        termsUrl = in.readString();
        groupId = in.readInt();
        groupKey = in.readString();
        buyItemPrice = in.readFloat();
        freeItemPrice = in.readFloat();
        terms = in.readString();
        // Any non-zero byte reads as true; writeToParcel only writes 1 or 0.
        active = in.readByte() != 0;
        caption = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every field is written, including those with no column, so the buy and free prices,
        // terms, hint flag and caption all reach the receiving screen.
        dest.writeInt(couponId);
        dest.writeInt(cashbackAmount);
        dest.writeFloat(couponValue);
        dest.writeString(valueType);
        dest.writeFloat(minOrderAmount);
        dest.writeLong(startDate);
        dest.writeLong(endDate);
        dest.writeInt(usageCount);
        dest.writeInt(rankOrder);
        dest.writeString(promoText);
        dest.writeString(discountMode);
        dest.writeString(headline);
        dest.writeString(subtitle);
        dest.writeString(promoCode);
        dest.writeFloat(maxDiscount);
        dest.writeString(couponType);
        dest.writeInt(buyItemId);
        dest.writeInt(freeItemId);
        dest.writeString(termsUrl);
        dest.writeInt(groupId);
        dest.writeString(groupKey);
        dest.writeFloat(buyItemPrice);
        dest.writeFloat(freeItemPrice);
        dest.writeString(terms);
        // A boolean is written as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeString(caption);
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no special content flag is reported.
        return 0;
    }

    /**
     * Android uses this to rebuild coupons from a Parcel: createFromParcel builds one through the
     * Parcel constructor, and newArray returns an array of the given size filled with nulls.
     */
    public static final Creator<OfferInfo> CREATOR = new Creator<OfferInfo>() {
        @Override
        public OfferInfo createFromParcel(Parcel in) {
            return new OfferInfo(in);
        }

        @Override
        public OfferInfo[] newArray(int size) {
            return new OfferInfo[size];
        }
    };

    public int getCouponId() {
        return couponId;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    /**
     * Returns the RESTAURANT_ID value.
     */
    public int getCashbackAmount() {
        return cashbackAmount;
    }

    public void setCashbackAmount(int cashbackAmount) {
        this.cashbackAmount = cashbackAmount;
    }

    public float getCouponValue() {
        return couponValue;
    }

    public void setCouponValue(float couponValue) {
        this.couponValue = couponValue;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    /**
     * Returns the minimum order total; describeOffer mentions it only when it is above 0.
     */
    public float getMinOrderAmount() {
        return minOrderAmount;
    }

    public void setMinOrderAmount(float minOrderAmount) {
        this.minOrderAmount = minOrderAmount;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public int getUsageCount() {
        return usageCount;
    }

    public void setUsageCount(int usageCount) {
        this.usageCount = usageCount;
    }

    public int getRankOrder() {
        return rankOrder;
    }

    public void setRankOrder(int rankOrder) {
        this.rankOrder = rankOrder;
    }

    public String getPromoText() {
        return promoText;
    }

    public void setPromoText(String promoText) {
        this.promoText = promoText;
    }

    public String getDiscountMode() {
        return discountMode;
    }

    public void setDiscountMode(String discountMode) {
        this.discountMode = discountMode;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public float getMaxDiscount() {
        return maxDiscount;
    }

    public void setMaxDiscount(float maxDiscount) {
        this.maxDiscount = maxDiscount;
    }

    public String getCouponType() {
        return couponType;
    }

    public void setCouponType(String couponType) {
        this.couponType = couponType;
    }

    public int getBuyItemId() {
        return buyItemId;
    }

    public void setBuyItemId(int buyItemId) {
        this.buyItemId = buyItemId;
    }

    public int getFreeItemId() {
        return freeItemId;
    }

    public void setFreeItemId(int freeItemId) {
        this.freeItemId = freeItemId;
    }

    public String getTermsUrl() {
        return termsUrl;
    }

    public void setTermsUrl(String termsUrl) {
        this.termsUrl = termsUrl;
    }

    /**
     * Above 0 only when setGroupId was given such a value; 0 until then.
     */
    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getGroupKey() {
        return groupKey;
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public void setBuyItemPrice(float buyItemPrice) {
        this.buyItemPrice = buyItemPrice;
    }

    public void setFreeItemPrice(float freeItemPrice) {
        this.freeItemPrice = freeItemPrice;
    }

    public String getTerms() {
        return terms;
    }

    public void setTerms(String terms) {
        this.terms = terms;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    /**
     * The offer in words: "10% off" for a percent coupon, otherwise the amount in the given
     * currency, e.g. "$5.00 off"; a minimum order total is added when set.
     */
    public String describeOffer(String currencySymbol) {
        // equalsIgnoreCase accepts "P" or "p" and is false for null, so a null or any other
        // valueType takes the currency form: couponValue 10 with "P" gives the formatted 10
        // followed by "% off", and 5 with "A" gives 5 formatted with the currency symbol followed
        // by " off".
        String text = "P".equalsIgnoreCase(valueType) ? TextUtils2.formatDecimal(couponValue) + "% off"
                : TextUtils2.formatCurrency(couponValue, currencySymbol) + " off";
        // A minimum of 0 or below adds nothing; with minOrderAmount 20 and "$", the text " on
        // minimum order of " and 20 formatted with that symbol are appended.
        if (minOrderAmount > 0) {
            text += " on minimum order of " + TextUtils2.formatCurrency(minOrderAmount, currencySymbol);
        }
        return text;
    }
}
