/*
 * Keeps restaurant settings in the SQLite table RESTAURANT_DATA and converts its rows to and from
 * OfferDetail objects, whose property names differ from the column names they carry.
 * insertRestaurant writes one row, and readRestaurant rebuilds an object from a row using the same
 * column-to-property pairing; findById and findAll run SELECT * and pass each row they keep
 * through readRestaurant. updateRestaurant and updateDetails rewrite separate groups of columns on
 * rows matched by RESTAURANT_ID, which every keyed method takes from getRank or an int argument.
 * createTable builds the full schema for a new database, and upgrade brings an older table forward
 * column by column before zeroing every row's TECH_PROP_LAST_MODIFIED_TIME.
 */
package app.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.data.model.OfferDetail;
import app.db.AppDatabase;

import java.util.ArrayList;

/**
 * Data access for RESTAURANT_DATA, built on BaseDao, which supplies insertRow, closeCursor and
 * execSafely. The schema methods act on the SQLiteDatabase passed to them. Queries, updates and
 * deletes fetch the handle from AppDatabase.getDatabase() on each call, and insertion goes through
 * insertRow.
 */
public class RestaurantDao extends BaseDao {

    /**
     * The context goes straight to BaseDao; this class declares no fields of its own, so instances
     * hold no row state between calls.
     */
    public RestaurantDao(Context context) {
        super(context);
    }

    /**
     * Builds one OfferDetail from the cursor's current row without moving the cursor, so callers
     * position it first: findById after moveToFirst, and findAll on each step of its loop. Columns
     * are looked up by name through getColumnIndex rather than by position. That keeps the read
     * correct both for tables from createTable and for tables grown by upgrade, whose ALTER TABLE
     * columns sit in a different order. Every column named here has to be present in the result
     * set; upgrade supplies the ones that older schemas lack.
     */
    private OfferDetail readRestaurant(Cursor cursor) {

        OfferDetail restaurant = new OfferDetail();

        // RESTAURANT_ID lands in rank, the value that every update, delete and lookup in this
        // class matches rows on; a row stored with RESTAURANT_ID 42 comes back with getRank()
        // returning 42.
        restaurant.setRank(cursor.getInt(cursor.getColumnIndex("RESTAURANT_ID")));
        restaurant.setLabel(cursor.getString(cursor.getColumnIndex("RESTAURANT_NAME")));
        restaurant.setTitle(cursor.getString(cursor.getColumnIndex("ADDRESS_LINE1")));
        restaurant.setSubtitle(cursor.getString(cursor.getColumnIndex("ADDRESS_LINE2")));
        restaurant.setDescription(cursor.getString(cursor.getColumnIndex("PHONE_NO")));
        restaurant.setLogo(cursor.getString(cursor.getColumnIndex("EMAIL_ID")));

        // The coordinates are read with getDouble to match their DOUBLE columns, which SQLite
        // gives REAL affinity, so they keep full double precision instead of being narrowed as
        // getFloat would narrow them.
        restaurant.setLatitude(cursor.getDouble(cursor.getColumnIndex("LATITUDE")));
        restaurant.setLongitude(cursor.getDouble(cursor.getColumnIndex("LONGITUDE")));
        restaurant.setLink(cursor.getString(cursor.getColumnIndex("ZIP_CODE")));
        restaurant.setWebsite(cursor.getString(cursor.getColumnIndex("DATE_FORMAT")));
        restaurant.setPhone(cursor.getString(cursor.getColumnIndex("TIMEZONE")));
        restaurant.setImageLink(cursor.getString(cursor.getColumnIndex("TIP")));
        // TAX is declared FLOAT and read with getFloat into rating. The other FLOAT columns
        // further down follow the same pattern, so those properties hold float precision; these
        // are MINIMUM_DEL_AMOUNT, DELIVERY_CHARGES, MAX_TIP_AMOUNT, the two referral discounts,
        // MAX_AMOUNT_PAYBY_RESTAURANT and the two under-value charge columns.
        restaurant.setRating(cursor.getFloat(cursor.getColumnIndex("TAX")));
        restaurant.setThumbnail(cursor.getString(cursor.getColumnIndex("CURRENCY_TYPE")));
        restaurant.setWidth(cursor.getInt(cursor.getColumnIndex("ORDER_DELIVERY_TIME")));
        // SHOW_MENUIMAGES has a schema default of 'Y', but that default only fills a row when an
        // INSERT leaves the column out; this read returns whatever value the row actually holds.
        restaurant.setEmail(cursor.getString(cursor.getColumnIndex("SHOW_MENUIMAGES")));
        restaurant.setDistance(cursor.getFloat(cursor.getColumnIndex("MINIMUM_DEL_AMOUNT")));
        restaurant.setScore(cursor.getFloat(cursor.getColumnIndex("DELIVERY_CHARGES")));
        restaurant.setStreet(cursor.getString(cursor.getColumnIndex("CATERING_SUPPORT")));
        restaurant.setZipCode(cursor.getString(cursor.getColumnIndex("URL_OFFLINE_SUPPORT")));
        restaurant.setName(cursor.getString(cursor.getColumnIndex("FEATURE_ORDER")));
        restaurant.setAddress(cursor.getString(cursor.getColumnIndex("FEATURE_COUPON")));
        restaurant.setCity(cursor.getString(cursor.getColumnIndex("FEATURE_FUNDRAISER")));
        restaurant.setRegion(cursor.getString(cursor.getColumnIndex("FEATURE_LOYALTIPOINT")));
        restaurant.setDistrict(cursor.getString(cursor.getColumnIndex("FEATURE_COMMUNICATION")));
        restaurant.setProvider(cursor.getString(cursor.getColumnIndex("DELIVERY_OPTION_DINEIN")));
        restaurant.setFax(cursor.getString(cursor.getColumnIndex("DELIVERY_OPTION_CARRYOUT")));
        restaurant.setStatus(cursor.getString(cursor.getColumnIndex("DELIVERY_OPTION_DELIVERY")));
        restaurant.setCategory(cursor.getString(cursor.getColumnIndex("ALLOWABLE_ZIP_CODES")));

        restaurant.setHeight(cursor.getInt(cursor.getColumnIndex("ORDER_PICKUP_TIME")));
        restaurant.setCount(cursor.getInt(cursor.getColumnIndex("ORDER_DINEIN_TIME")));
        restaurant.setWeight(cursor.getFloat(cursor.getColumnIndex("MAX_TIP_AMOUNT")));
        restaurant.setCountry(cursor.getString(cursor.getColumnIndex("FEATURE_ORDER_NOTES")));
        restaurant.setState(cursor.getString(cursor.getColumnIndex("FEATURE_ORDER_COMMENTS")));
        restaurant.setBrand(cursor.getString(cursor.getColumnIndex("RESTAURANT_REVIEW_URL")));
        restaurant.setModel(cursor.getString(cursor.getColumnIndex("BUFFET_SUPPORT")));
        restaurant.setNotes(cursor.getString(cursor.getColumnIndex("BUFFET_BTN_NAME")));
        restaurant.setReference(cursor.getString(cursor.getColumnIndex("BUFFET_BTN_ALERT")));
        restaurant.setKeyword(cursor.getString(cursor.getColumnIndex("CURR_ANDROID_APP_VERSION")));
        // TECH_PROP_LAST_MODIFIED_TIME is read with getLong into startTime. It holds one of three
        // values: the last value insertRestaurant or updateDetails wrote from getStartTime, the
        // time updateLastModified set for this RESTAURANT_ID, or 0 after upgrade has run
        // resetLastModified over the whole table.
        restaurant.setStartTime(cursor.getLong(cursor.getColumnIndex("TECH_PROP_LAST_MODIFIED_TIME")));
        restaurant.setSku(cursor.getString(cursor.getColumnIndex("ANDROID_APP_URL")));
        restaurant.setBarcode(cursor.getString(cursor.getColumnIndex("ALLOW_COUPON_AND_LOYALTIPOINTS")));
        restaurant.setLandmark(cursor.getString(cursor.getColumnIndex("FEATURE_PAYMENT_GATEWAY")));
        restaurant.setPriceText(cursor.getString(cursor.getColumnIndex("PAYMENT_CONFIG")));
        restaurant.setAmountText(cursor.getString(cursor.getColumnIndex("PAYMENT_PUBLISHERKEY")));
        restaurant.setFlag(cursor.getString(cursor.getColumnIndex("FEATURE_BUFFET")));
        restaurant.setColor(cursor.getString(cursor.getColumnIndex("BUFFET_LINE1")));
        restaurant.setSize(cursor.getString(cursor.getColumnIndex("BUFFET_LINE2")));
        restaurant.setMaterial(cursor.getString(cursor.getColumnIndex("BUFFET_LINE3")));
        restaurant.setWarranty(cursor.getString(cursor.getColumnIndex("BUFFET_IMAGE1")));
        restaurant.setOrigin(cursor.getString(cursor.getColumnIndex("BUFFET_IMAGE2")));
        restaurant.setBadge(cursor.getString(cursor.getColumnIndex("BUFFET_IMAGE3")));
        restaurant.setIconUrl(cursor.getString(cursor.getColumnIndex("FEATURE_WIFI")));
        restaurant.setBannerUrl(cursor.getString(cursor.getColumnIndex("WIFI_SSID")));
        restaurant.setShortText(cursor.getString(cursor.getColumnIndex("WIFI_SECURITY_MODE")));
        restaurant.setLongText(cursor.getString(cursor.getColumnIndex("WIFI_PASSWORD")));
        restaurant.setImageAlt(cursor.getString(cursor.getColumnIndex("WIFI_MODE")));
        restaurant.setTagList(cursor.getString(cursor.getColumnIndex("PAYMENT_PROCESSOR")));
        restaurant.setCtaText(cursor.getString(cursor.getColumnIndex("THIRD_PARTY_DELIVERY_URL")));
        restaurant.setLinkUrl(cursor.getString(cursor.getColumnIndex("DEFAULT_VEG_NONVEG")));
        restaurant.setPricing(cursor.getString(cursor.getColumnIndex("VEG_NONVEG_INDICATOR")));
        restaurant.setAudience(cursor.getString(cursor.getColumnIndex("CARD_CONV_FEES")));
        restaurant.setVisibility(cursor.getString(cursor.getColumnIndex("TEST_MODE")));
        restaurant.setMethod(cursor.getString(cursor.getColumnIndex("FACEBOOK_PAGE_URL")));
        restaurant.setTier(cursor.getString(cursor.getColumnIndex("IOS_APP_URL")));
        restaurant.setVariant(cursor.getString(cursor.getColumnIndex("REFERRAL_BENEFITS")));
        restaurant.setApproval(cursor.getString(cursor.getColumnIndex("FEATURE_REFERRAL")));
        // Both referral discount columns are FLOAT and come back through getFloat into minAmount
        // and maxAmount, matching getMinAmount and getMaxAmount on the write side.
        restaurant.setMinAmount(cursor.getFloat(cursor.getColumnIndex("REFERRAL_CUST_DISC")));
        restaurant.setMaxAmount(cursor.getFloat(cursor.getColumnIndex("REFERRAL_CUST_FRND_DISC")));
        restaurant.setDeadline(cursor.getString(cursor.getColumnIndex("REFERRAL_BENEFITS_TYPE")));
        restaurant.setLanguage(cursor.getString(cursor.getColumnIndex("REFERRAL_MSG")));
        // REFERRAL_ENDDATE is declared LONG and is read with getLong into createdAt, so whole
        // numbers outside the int range are kept intact on the way back.
        restaurant.setCreatedAt(cursor.getLong(cursor.getColumnIndex("REFERRAL_ENDDATE")));
        restaurant.setUpdatedAt(cursor.getString(cursor.getColumnIndex("RESTAURANT_WSITE_URL")));
        restaurant.setTimezone(cursor.getString(cursor.getColumnIndex("ONLY_TODAYS_ORDER")));
        restaurant.setSchedule(cursor.getString(cursor.getColumnIndex("PAYMENT_MODE")));
        restaurant.setPeriod(cursor.getString(cursor.getColumnIndex("EARN_LOYALTIPOINTS_WITHCOUPON")));
        restaurant.setFrequency(cursor.getString(cursor.getColumnIndex("FACEBOOK_SHARE_URL")));
        restaurant.setRecipient(cursor.getString(cursor.getColumnIndex("FACEBOOK_SHARE_TEXT")));
        restaurant.setSender(cursor.getString(cursor.getColumnIndex("PAYMENT_OPTION_FOR_DINEIN")));
        restaurant.setShippingNote(cursor.getString(cursor.getColumnIndex("PAYMENT_OPTION_FOR_CARRYOUT")));
        restaurant.setTemplate(cursor.getString(cursor.getColumnIndex("PAYMENT_OPTION_FOR_DELIVERY")));
        restaurant.setSubject(cursor.getString(cursor.getColumnIndex("SUSPEND_ORDER")));
        restaurant.setReplyTo(cursor.getString(cursor.getColumnIndex("SUSPEND_ORDER_REASONS")));
        restaurant.setTagline(cursor.getString(cursor.getColumnIndex("DEL_DISTANCE_UNIT")));
        restaurant.setFooter(cursor.getString(cursor.getColumnIndex("FORCED_UPGRADE_ANDROID_VERSION")));
        restaurant.setEnabled(cursor.getString(cursor.getColumnIndex("SHOW_DEL_TYPE_ICONS")));
        restaurant.setHeader(cursor.getString(cursor.getColumnIndex("ONLY_CC_FOR_GIFTCARD")));
        restaurant.setPublished(cursor.getString(cursor.getColumnIndex("SHOW_ORDER_BANNER")));
        restaurant.setApproved(cursor.getString(cursor.getColumnIndex("FEATURE_GIFTCARD")));
        restaurant.setDeleted(cursor.getString(cursor.getColumnIndex("FEATURE_GIFTAMEAL")));
        restaurant.setLocked(cursor.getString(cursor.getColumnIndex("FEATURE_CREDIT")));
        restaurant.setCouponCode(cursor.getString(cursor.getColumnIndex("DEFAULT_TIP")));
        restaurant.setItemCount(cursor.getInt(cursor.getColumnIndex("TIME_SLOT_INTERVAL")));
        restaurant.setDiscountRate(cursor.getFloat(cursor.getColumnIndex("MAX_AMOUNT_PAYBY_RESTAURANT")));
        restaurant.setTheme(cursor.getString(cursor.getColumnIndex("ANDROID_PAY_FEATURE")));
        restaurant.setComment(cursor.getString(cursor.getColumnIndex("ANDROIDPAY_MODE")));
        restaurant.setConfirmed(cursor.getString(cursor.getColumnIndex("ALLOW_DISCOUNT_ONLY_CC")));
        restaurant.setMaxUses(cursor.getInt(cursor.getColumnIndex("MAX_DAYS_ADVANCE_ORDER")));
        restaurant.setNote2(cursor.getString(cursor.getColumnIndex("FEATURE_BUY_GIFTCARD")));
        restaurant.setRef2(cursor.getString(cursor.getColumnIndex("SHOW_CLOSING_DEALS_POPUP")));
        // STATE is read into callback. It belongs to the small group of columns that
        // updateRestaurant rewrites, not to the larger group handled by updateDetails.
        restaurant.setCallback(cursor.getString(cursor.getColumnIndex("STATE")));
        restaurant.setMinQuantity(cursor.getInt(cursor.getColumnIndex("MAX_DAYS_ADVANCE_CATERING_ORDER")));
        restaurant.setImageUrl(cursor.getString(cursor.getColumnIndex("ONLY_TODAYS_CATERING_ORDER")));
        restaurant.setTheme2(cursor.getString(cursor.getColumnIndex("DELIVERY_POPUP")));
        restaurant.setLayout(cursor.getString(cursor.getColumnIndex("FEEDBACK_FEATURE")));
        restaurant.setSource(cursor.getString(cursor.getColumnIndex("LIKE_AND_SHARE_FEATURE")));
        restaurant.setFormat(cursor.getString(cursor.getColumnIndex("SERVICE_CHARGE_MESSAGE")));
        restaurant.setMode(cursor.getString(cursor.getColumnIndex("MENU_IMAGE_MESSAGE_FEATURE")));
        restaurant.setType(cursor.getString(cursor.getColumnIndex("DELIVERY_OPTION_CORPORATE_DELIVERY")));
        restaurant.setThumbnailAlt(cursor.getString(cursor.getColumnIndex("TODAYS_ORDER_FOR_RESTAURANT")));
        restaurant.setOrigin2(cursor.getString(cursor.getColumnIndex("ALLOW_COUPON_WITH_DEAL")));
        restaurant.setState2(cursor.getString(cursor.getColumnIndex("FEATURE_RATING")));
        restaurant.setArchived(cursor.getString(cursor.getColumnIndex("FEATURE_BUYVOUCHER")));
        restaurant.setRule(cursor.getString(cursor.getColumnIndex("GCM_SERVER_API_KEY")));
        restaurant.setPriority(cursor.getString(cursor.getColumnIndex("TIP_LABEL_NAME")));
        restaurant.setCondition(cursor.getString(cursor.getColumnIndex("TIP_DISPLAY_MESSAGE")));
        // MIN_TIP_AMOUNT, SERVICE_CHARGE and MIN_SERVICE_CHARGE are TEXT columns and come back as
        // strings. The two neighbouring charge columns, UNDER_VALUE_DELIVERY_CHARGE and
        // MIN_DELIVERY_AMOUNT_WITH_CHARGE, are FLOAT and are read with getFloat.
        restaurant.setSummary(cursor.getString(cursor.getColumnIndex("MIN_TIP_AMOUNT")));
        restaurant.setServiceCharge(cursor.getString(cursor.getColumnIndex("SERVICE_CHARGE")));
        restaurant.setWeightFactor(cursor.getFloat(cursor.getColumnIndex("UNDER_VALUE_DELIVERY_CHARGE")));
        restaurant.setPenalty(cursor.getFloat(cursor.getColumnIndex("MIN_DELIVERY_AMOUNT_WITH_CHARGE")));
        restaurant.setShareUrl(cursor.getString(cursor.getColumnIndex("MIN_SERVICE_CHARGE")));
        restaurant.setRuleText(cursor.getString(cursor.getColumnIndex("PRE_DISCOUNT_TAX_CALCULATION")));
        restaurant.setStatusNote(cursor.getString(cursor.getColumnIndex("ENABLE_ZIPCODE_CC")));
        restaurant.setSubLabel(cursor.getString(cursor.getColumnIndex("DELIVERY_PARTNER")));
        restaurant.setIconText(cursor.getString(cursor.getColumnIndex("PRE_VALIDATION_WITH_DELIVERY_PARTNER")));

        // The object is created fresh on each call and copies only values out of the cursor, so it
        // stays usable after the caller closes the cursor.
        return restaurant;
    }

    /**
     * Sets TECH_PROP_LAST_MODIFIED_TIME to 0 on every row, because a null where clause makes
     * SQLiteDatabase.update apply to the whole table; an empty table is left as it is. It writes
     * through the db handed to upgrade rather than AppDatabase.getDatabase(), so the reset goes
     * through the same handle as the ALTER statements before it.
     */
    private void resetLastModified(SQLiteDatabase db) {
        ContentValues dummyValues = new ContentValues();
        // The int 0 is stored in the LONG column and reads back through getLong as 0L.
        dummyValues.put("TECH_PROP_LAST_MODIFIED_TIME", 0);
        db.update("RESTAURANT_DATA", dummyValues, null, null);
    }

    /**
     * Writes one new row holding every column that readRestaurant reads, pairing each column with
     * the getter that matches the setter used there. No existing row is replaced, because
     * RESTAURANT_ID has no unique constraint. Inserting a rank that is already stored therefore
     * adds a second row. findById then returns whichever match the query yields first, while
     * updates and deletes by that id affect both rows.
     */
    public void insertRestaurant(OfferDetail restaurant) {
        ContentValues values = new ContentValues();
        // _id is not put, so SQLite assigns it from AUTOINCREMENT; RESTAURANT_ID carries the rank
        // that later lookups, updates and deletes match on.
        values.put("RESTAURANT_ID", restaurant.getRank());
        values.put("RESTAURANT_NAME", restaurant.getLabel());
        values.put("ADDRESS_LINE1", restaurant.getTitle());
        values.put("ADDRESS_LINE2", restaurant.getSubtitle());
        values.put("ZIP_CODE", restaurant.getLink());
        values.put("PHONE_NO", restaurant.getDescription());
        values.put("EMAIL_ID", restaurant.getLogo());
        values.put("LATITUDE", restaurant.getLatitude());
        values.put("LONGITUDE", restaurant.getLongitude());
        values.put("DATE_FORMAT", restaurant.getWebsite());
        values.put("TIMEZONE", restaurant.getPhone());
        values.put("TIP", restaurant.getImageLink());
        values.put("TAX", restaurant.getRating());
        values.put("CURRENCY_TYPE", restaurant.getThumbnail());
        values.put("ORDER_DELIVERY_TIME", restaurant.getWidth());
        values.put("SHOW_MENUIMAGES", restaurant.getEmail());
        values.put("MINIMUM_DEL_AMOUNT", restaurant.getDistance());
        values.put("DELIVERY_CHARGES", restaurant.getScore());
        values.put("CATERING_SUPPORT", restaurant.getStreet());
        values.put("URL_OFFLINE_SUPPORT", restaurant.getZipCode());
        values.put("FEATURE_ORDER", restaurant.getName());
        values.put("FEATURE_COUPON", restaurant.getAddress());
        values.put("FEATURE_FUNDRAISER", restaurant.getCity());
        values.put("FEATURE_LOYALTIPOINT", restaurant.getRegion());
        values.put("FEATURE_COMMUNICATION", restaurant.getDistrict());
        values.put("DELIVERY_OPTION_DINEIN", restaurant.getProvider());
        values.put("DELIVERY_OPTION_CARRYOUT", restaurant.getFax());
        values.put("DELIVERY_OPTION_DELIVERY", restaurant.getStatus());
        values.put("ALLOWABLE_ZIP_CODES", restaurant.getCategory());

        values.put("ORDER_PICKUP_TIME", restaurant.getHeight());
        values.put("ORDER_DINEIN_TIME", restaurant.getCount());
        values.put("MAX_TIP_AMOUNT", restaurant.getWeight());
        values.put("FEATURE_ORDER_NOTES", restaurant.getCountry());
        values.put("FEATURE_ORDER_COMMENTS", restaurant.getState());
        values.put("RESTAURANT_REVIEW_URL", restaurant.getBrand());
        values.put("BUFFET_SUPPORT", restaurant.getModel());
        values.put("BUFFET_BTN_NAME", restaurant.getNotes());
        values.put("BUFFET_BTN_ALERT", restaurant.getReference());
        values.put("CURR_ANDROID_APP_VERSION", restaurant.getKeyword());
        // The initial TECH_PROP_LAST_MODIFIED_TIME comes from getStartTime, so the caller decides
        // it. updateLastModified can change it later without rewriting the other columns.
        values.put("TECH_PROP_LAST_MODIFIED_TIME", restaurant.getStartTime());
        values.put("ANDROID_APP_URL", restaurant.getSku());
        values.put("ALLOW_COUPON_AND_LOYALTIPOINTS", restaurant.getBarcode());
        values.put("FEATURE_PAYMENT_GATEWAY", restaurant.getLandmark());
        values.put("PAYMENT_CONFIG", restaurant.getPriceText());
        values.put("PAYMENT_PUBLISHERKEY", restaurant.getAmountText());
        values.put("FEATURE_BUFFET", restaurant.getFlag());
        values.put("BUFFET_LINE1", restaurant.getColor());
        values.put("BUFFET_LINE2", restaurant.getSize());
        values.put("BUFFET_LINE3", restaurant.getMaterial());
        values.put("BUFFET_IMAGE1", restaurant.getWarranty());
        values.put("BUFFET_IMAGE2", restaurant.getOrigin());
        values.put("BUFFET_IMAGE3", restaurant.getBadge());
        values.put("FEATURE_WIFI", restaurant.getIconUrl());
        values.put("WIFI_SSID", restaurant.getBannerUrl());
        values.put("WIFI_SECURITY_MODE", restaurant.getShortText());
        values.put("WIFI_PASSWORD", restaurant.getLongText());
        values.put("WIFI_MODE", restaurant.getImageAlt());
        values.put("PAYMENT_PROCESSOR", restaurant.getTagList());
        values.put("THIRD_PARTY_DELIVERY_URL", restaurant.getCtaText());
        values.put("DEFAULT_VEG_NONVEG", restaurant.getLinkUrl());
        values.put("VEG_NONVEG_INDICATOR", restaurant.getPricing());
        values.put("CARD_CONV_FEES", restaurant.getAudience());
        values.put("TEST_MODE", restaurant.getVisibility());
        values.put("FACEBOOK_PAGE_URL", restaurant.getMethod());
        values.put("IOS_APP_URL", restaurant.getTier());
        values.put("REFERRAL_BENEFITS", restaurant.getVariant());
        values.put("FEATURE_REFERRAL", restaurant.getApproval());
        values.put("REFERRAL_CUST_DISC", restaurant.getMinAmount());
        values.put("REFERRAL_CUST_FRND_DISC", restaurant.getMaxAmount());
        values.put("REFERRAL_BENEFITS_TYPE", restaurant.getDeadline());
        values.put("REFERRAL_MSG", restaurant.getLanguage());
        values.put("REFERRAL_ENDDATE", restaurant.getCreatedAt());
        values.put("RESTAURANT_WSITE_URL", restaurant.getUpdatedAt());
        values.put("ONLY_TODAYS_ORDER", restaurant.getTimezone());
        values.put("PAYMENT_MODE", restaurant.getSchedule());
        values.put("EARN_LOYALTIPOINTS_WITHCOUPON", restaurant.getPeriod());
        values.put("FACEBOOK_SHARE_URL", restaurant.getFrequency());
        values.put("FACEBOOK_SHARE_TEXT", restaurant.getRecipient());
        values.put("PAYMENT_OPTION_FOR_DINEIN", restaurant.getSender());
        values.put("PAYMENT_OPTION_FOR_CARRYOUT", restaurant.getShippingNote());
        values.put("PAYMENT_OPTION_FOR_DELIVERY", restaurant.getTemplate());
        values.put("SUSPEND_ORDER", restaurant.getSubject());
        values.put("SUSPEND_ORDER_REASONS", restaurant.getReplyTo());
        values.put("DEL_DISTANCE_UNIT", restaurant.getTagline());
        values.put("FORCED_UPGRADE_ANDROID_VERSION", restaurant.getFooter());
        values.put("SHOW_DEL_TYPE_ICONS", restaurant.getEnabled());
        values.put("ONLY_CC_FOR_GIFTCARD", restaurant.getHeader());
        values.put("SHOW_ORDER_BANNER", restaurant.getPublished());
        values.put("FEATURE_GIFTCARD", restaurant.getApproved());
        values.put("FEATURE_GIFTAMEAL", restaurant.getDeleted());
        values.put("FEATURE_CREDIT", restaurant.getLocked());
        values.put("DEFAULT_TIP", restaurant.getCouponCode());
        values.put("TIME_SLOT_INTERVAL", restaurant.getItemCount());
        values.put("MAX_AMOUNT_PAYBY_RESTAURANT", restaurant.getDiscountRate());
        values.put("ANDROID_PAY_FEATURE", restaurant.getTheme());
        values.put("ANDROIDPAY_MODE", restaurant.getComment());
        values.put("ALLOW_DISCOUNT_ONLY_CC",restaurant.getConfirmed());
        values.put("MAX_DAYS_ADVANCE_ORDER", restaurant.getMaxUses());
        values.put("FEATURE_BUY_GIFTCARD", restaurant.getNote2());
        values.put("SHOW_CLOSING_DEALS_POPUP", restaurant.getRef2());
        values.put("STATE", restaurant.getCallback());
        values.put("MAX_DAYS_ADVANCE_CATERING_ORDER", restaurant.getMinQuantity());
        values.put("ONLY_TODAYS_CATERING_ORDER", restaurant.getImageUrl());
        values.put("DELIVERY_POPUP", restaurant.getTheme2());
        values.put("FEEDBACK_FEATURE", restaurant.getLayout());
        values.put("LIKE_AND_SHARE_FEATURE", restaurant.getSource());
        values.put("SERVICE_CHARGE_MESSAGE", restaurant.getFormat());
        values.put("MENU_IMAGE_MESSAGE_FEATURE", restaurant.getMode());
        values.put("DELIVERY_OPTION_CORPORATE_DELIVERY", restaurant.getType());
        values.put("TODAYS_ORDER_FOR_RESTAURANT", restaurant.getThumbnailAlt());
        values.put("ALLOW_COUPON_WITH_DEAL", restaurant.getOrigin2());
        values.put("FEATURE_RATING", restaurant.getState2());
        values.put("FEATURE_BUYVOUCHER", restaurant.getArchived());
        values.put("GCM_SERVER_API_KEY", restaurant.getRule());
        values.put("TIP_LABEL_NAME", restaurant.getPriority());
        values.put("TIP_DISPLAY_MESSAGE", restaurant.getCondition());
        values.put("MIN_TIP_AMOUNT", restaurant.getSummary());
        values.put("SERVICE_CHARGE", restaurant.getServiceCharge());
        values.put("UNDER_VALUE_DELIVERY_CHARGE", restaurant.getWeightFactor());
        values.put("MIN_DELIVERY_AMOUNT_WITH_CHARGE", restaurant.getPenalty());
        values.put("MIN_SERVICE_CHARGE",restaurant.getShareUrl());
        values.put("PRE_DISCOUNT_TAX_CALCULATION",restaurant.getRuleText());
        values.put("ENABLE_ZIPCODE_CC",restaurant.getStatusNote());
        values.put("DELIVERY_PARTNER",restaurant.getSubLabel());
        values.put("PRE_VALIDATION_WITH_DELIVERY_PARTNER",restaurant.getIconText());

        insertRow("RESTAURANT_DATA", values);
    }

    // A non-positive id removes every row of the table.
    public void deleteRestaurant(int rank) {
        // The where clause is built from the int: rank 12 gives "RESTAURANT_ID=12", while 0 or -3
        // give null. Because rank is an int, the appended text is always a plain number.
        String where = (rank > 0) ? ("RESTAURANT_ID=" + rank) : null;
        // SQLiteDatabase.delete with a null where clause empties the table. With the id clause it
        // removes every row holding that id, which can be more than one because RESTAURANT_ID is
        // not unique. The number of removed rows is not passed back to the caller.
        AppDatabase.getDatabase().delete("RESTAURANT_DATA", where, null);
    }

    /**
     * Returns the OfferDetail for the given RESTAURANT_ID, or null when no row matches. Unlike
     * deleteRestaurant, a non-positive id gets no special meaning here: findById(0) simply looks
     * for rows whose RESTAURANT_ID is 0.
     */
    public OfferDetail findById(int id) {
        Cursor cursor = null;
        OfferDetail restaurant = null;
        try {
            // The int id is appended as text, so id 5 produces "SELECT * FROM RESTAURANT_DATA
            // WHERE RESTAURANT_ID=5". SELECT * returns every column, which readRestaurant needs
            // because it looks each one up by name.
            String sql = "SELECT * FROM RESTAURANT_DATA WHERE RESTAURANT_ID=" + id;
            cursor = AppDatabase.getDatabase().rawQuery(sql, null);
            // moveToFirst returns false for an empty result, which leaves restaurant null. When
            // several rows share the id, only the row the query yields first is read and the rest
            // are ignored.
            if (cursor.moveToFirst()) {
                restaurant = readRestaurant(cursor);
            }
        } finally {
            // This call sits in finally, so the cursor reaches closeCursor even if readRestaurant
            // throws partway through a row.
            closeCursor(cursor);
        }
        return restaurant;
    }

    /**
     * Returns one OfferDetail per row of RESTAURANT_DATA, or an empty list when the table has no
     * rows, so the result is never null. The query has no ORDER BY, so SQLite does not guarantee
     * the order of the list.
     */
    public ArrayList<OfferDetail> findAll() {
        ArrayList<OfferDetail> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // With no where clause every row is read; rows that share a RESTAURANT_ID become
            // separate list entries.
            cursor = AppDatabase.getDatabase().rawQuery("SELECT * FROM RESTAURANT_DATA", null);
            // On an empty table moveToFirst returns false, and the empty list created at the start
            // of the method is what gets returned.
            if (cursor.moveToFirst()) {
                list = new ArrayList<>();
                // The do-while reads the row that moveToFirst already positioned on before
                // advancing, so the first row is not skipped. moveToNext returns false after the
                // last row, which ends the loop.
                do {
                    list.add(readRestaurant(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    /**
     * Creates RESTAURANT_DATA with its full column set on the given database. A table built here
     * already has every column that upgrade's ALTER statements add. The statement is a plain
     * CREATE TABLE without IF NOT EXISTS, so running it when the table already exists makes
     * execSQL throw an SQLException.
     */
    public void createTable(SQLiteDatabase db) {
        // _id INTEGER PRIMARY KEY AUTOINCREMENT is the row's own key. RESTAURANT_ID is an ordinary
        // INTEGER with no uniqueness, so it serves as the lookup key only because the methods here
        // match on it. SQLite derives each column's affinity from its declared type name: DOUBLE
        // and FLOAT get REAL, and LONG, which contains none of INT, CHAR, CLOB, TEXT, BLOB, REAL,
        // FLOA or DOUB, gets NUMERIC, which still stores whole numbers as integers. The tabs and
        // spaces between names and types do not affect parsing.
        String sql = "CREATE TABLE RESTAURANT_DATA ("
                + "_id 					INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "RESTAURANT_ID 		INTEGER,"
                + "RESTAURANT_NAME 		TEXT,"
                + "ADDRESS_LINE1		TEXT,"
                + "ADDRESS_LINE2 		TEXT,"
                + "ZIP_CODE 		INTEGER,"
                + "PHONE_NO			TEXT,"
                + "EMAIL_ID 			TEXT,"
                + "LATITUDE 			DOUBLE,"
                + "LONGITUDE 			DOUBLE,"
                + "DATE_FORMAT 		TEXT,"
                + "TIMEZONE			TEXT,"
                + "TIP				TEXT,"
                + "TAX				FLOAT,"
                + "CURRENCY_TYPE		TEXT,"
                + "SHOW_MENUIMAGES               TEXT DEFAULT 'Y',"
                + "MINIMUM_DEL_AMOUNT	FLOAT,"
                + "DELIVERY_CHARGES		FLOAT,"
                + "CATERING_SUPPORT		TEXT,"
                + "URL_OFFLINE_SUPPORT	TEXT,"
                + "FEATURE_ORDER		TEXT,"
                + "FEATURE_COUPON		TEXT,"
                + "FEATURE_FUNDRAISER	TEXT,"
                + "FEATURE_LOYALTIPOINT	TEXT,"
                + "FEATURE_COMMUNICATION	TEXT,"
                + "DELIVERY_OPTION_DINEIN		TEXT,"
                + "DELIVERY_OPTION_CARRYOUT	TEXT,"
                + "DELIVERY_OPTION_DELIVERY		TEXT,"
                + "DELIVERY_OPTION_CORPORATE_DELIVERY		TEXT,"
                + "ALLOWABLE_ZIP_CODES		TEXT,"

                + "ORDER_PICKUP_TIME  			INTEGER,"
                + "ORDER_DINEIN_TIME  			INTEGER,"
                + "MAX_TIP_AMOUNT  				FLOAT,"
                + "FEATURE_ORDER_NOTES  		TEXT,"
                + "FEATURE_ORDER_COMMENTS  		TEXT,"
                + "FEATURE_PAYMENT_GATEWAY 		TEXT,"
                + "RESTAURANT_REVIEW_URL  		TEXT,"
                + "BUFFET_SUPPORT  				TEXT,"
                + "BUFFET_BTN_NAME  			TEXT,"
                + "BUFFET_BTN_ALERT  			TEXT,"
                + "TECH_PROP_LAST_MODIFIED_TIME LONG,"
                + "CURR_ANDROID_APP_VERSION  	TEXT,"
                + "ANDROID_APP_URL  			TEXT,"
                + "ALLOW_COUPON_AND_LOYALTIPOINTS	TEXT,"
                + "PAYMENT_CONFIG				TEXT,"
                + "PAYMENT_PUBLISHERKEY 		TEXT,"
                + "BUFFET_LINE1					TEXT,"
                + "BUFFET_LINE2					TEXT,"
                + "BUFFET_LINE3					TEXT,"
                + "BUFFET_IMAGE1				TEXT,"
                + "BUFFET_IMAGE2				TEXT,"
                + "BUFFET_IMAGE3				TEXT,"
                + "FEATURE_BUFFET				TEXT,"
                + "FEATURE_WIFI					TEXT,"
                + "WIFI_SSID					TEXT,"
                + "WIFI_SECURITY_MODE			TEXT,"
                + "WIFI_PASSWORD				TEXT,"
                + "WIFI_MODE					TEXT,"
                + "PAYMENT_PROCESSOR			TEXT,"
                + "THIRD_PARTY_DELIVERY_URL		TEXT,"
                + "DEFAULT_VEG_NONVEG			TEXT,"
                + "VEG_NONVEG_INDICATOR			TEXT,"
                + "CARD_CONV_FEES				TEXT,"
                + "TEST_MODE					TEXT,"
                + "FACEBOOK_PAGE_URL			TEXT,"
                + "IOS_APP_URL					TEXT,"
                + "REFERRAL_BENEFITS			TEXT,"
                + "FEATURE_REFERRAL				TEXT,"
                + "REFERRAL_CUST_DISC  			FLOAT,"
                + "REFERRAL_CUST_FRND_DISC  	FLOAT,"
                + "REFERRAL_BENEFITS_TYPE  		TEXT,"
                + "REFERRAL_MSG  				TEXT,"
                + "REFERRAL_ENDDATE  			LONG,"
                + "RESTAURANT_WSITE_URL  		TEXT,"
                + "ONLY_TODAYS_ORDER  			TEXT,"
                + "PAYMENT_MODE  				TEXT,"
                + "EARN_LOYALTIPOINTS_WITHCOUPON TEXT,"
                + "FACEBOOK_SHARE_URL  			TEXT,"
                + "FACEBOOK_SHARE_TEXT  		TEXT,"
                + "PAYMENT_OPTION_FOR_DINEIN  	TEXT,"
                + "PAYMENT_OPTION_FOR_CARRYOUT 	TEXT,"
                + "PAYMENT_OPTION_FOR_DELIVERY 	TEXT,"
                + "SUSPEND_ORDER 				TEXT,"
                + "SUSPEND_ORDER_REASONS 		TEXT,"
                + "DEL_DISTANCE_UNIT 		TEXT,"
                + "SHOW_DEL_TYPE_ICONS 		TEXT,"
                + "FORCED_UPGRADE_ANDROID_VERSION 		TEXT,"
                + "ONLY_CC_FOR_GIFTCARD 		TEXT,"
                + "SHOW_ORDER_BANNER 			TEXT,"
                + "FEATURE_GIFTCARD 			TEXT,"
                + "FEATURE_GIFTAMEAL 			TEXT,"
                + "FEATURE_CREDIT 			    TEXT,"
                + "DEFAULT_TIP                	TEXT,"
                + "ANDROID_PAY_FEATURE          TEXT,"
                + "ANDROIDPAY_MODE              TEXT,"

                + "ORDER_DELIVERY_TIME 			INTEGER,"
                + "TIME_SLOT_INTERVAL           INTEGER,"
                + "MAX_AMOUNT_PAYBY_RESTAURANT   FLOAT,"
                + "MAX_DAYS_ADVANCE_ORDER        INTEGER,"
                + "FEATURE_BUY_GIFTCARD          TEXT,"
                + "STATE                        TEXT,"
                + "MAX_DAYS_ADVANCE_CATERING_ORDER     INTEGER,"
                + "ONLY_TODAYS_CATERING_ORDER          TEXT,"
                + "SHOW_CLOSING_DEALS_POPUP      TEXT DEFAULT 'Y',"
                + "ALLOW_DISCOUNT_ONLY_CC  TEXT,"
                + "TIP_AS_SERVICE                TEXT,"
                + "DELIVERY_POPUP                TEXT,"
                + "FEEDBACK_FEATURE              TEXT,"
                + "LIKE_AND_SHARE_FEATURE        TEXT,"
                + "SERVICE_CHARGE_MESSAGE        TEXT,"
                + "TODAYS_ORDER_FOR_RESTAURANT   TEXT,"
                + "MENU_IMAGE_MESSAGE_FEATURE    TEXT,"
                + "ALLOW_COUPON_WITH_DEAL        TEXT,"
                + "FEATURE_RATING                TEXT,"
                + "FEATURE_BUYVOUCHER           TEXT,"
                + "GCM_SERVER_API_KEY           TEXT,"
                + "TIP_LABEL_NAME               TEXT,"
                + "TIP_DISPLAY_MESSAGE          TEXT,"
                + "TIP_WITH_IMENU4U             TEXT,"
                + "MIN_TIP_AMOUNT               TEXT,"
                + "SERVICE_CHARGE               TEXT,"
                + "UNDER_VALUE_DELIVERY_CHARGE  FLOAT,"
                + "MIN_DELIVERY_AMOUNT_WITH_CHARGE FLOAT,"
                + "MIN_SERVICE_CHARGE            TEXT,"
                + "PRE_DISCOUNT_TAX_CALCULATION  TEXT,"
                + "ENABLE_ZIPCODE_CC             TEXT,"
                + "DELIVERY_PARTNER               TEXT,"
                + "PRE_VALIDATION_WITH_DELIVERY_PARTNER TEXT"
                + ")";
        db.execSQL(sql);
    }

    // Each block adds the columns introduced after the given schema version.
    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // The blocks are separate ifs, not else-ifs, so every block whose bound is above
        // oldVersion runs, oldest first. For example, oldVersion 140 runs the 141, 142 and 143
        // blocks, while oldVersion 99 runs all of them. An oldVersion of 143 or more adds no
        // columns and goes straight to resetLastModified.
        if (oldVersion < 100) {
            // ALTER TABLE ADD COLUMN appends the new column after the existing ones and gives
            // existing rows NULL, or the declared DEFAULT where there is one. The added columns
            // therefore end up in a different order from createTable's list. Readers cope with
            // this because SELECT * is used and columns are found by name.
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN CATERING_SUPPORT TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN URL_OFFLINE_SUPPORT TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN FEATURE_ORDER TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN FEATURE_COUPON TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN FEATURE_FUNDRAISER TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN FEATURE_LOYALTIPOINT TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN FEATURE_COMMUNICATION TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN DELIVERY_OPTION_DINEIN TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN DELIVERY_OPTION_CARRYOUT TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN DELIVERY_OPTION_DELIVERY TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN ALLOWABLE_ZIP_CODES TEXT");
        }

        if (oldVersion < 101) {
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN ORDER_PICKUP_TIME INTEGER");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN ORDER_DINEIN_TIME INTEGER");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN MAX_TIP_AMOUNT FLOAT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN FEATURE_ORDER_NOTES TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN FEATURE_ORDER_COMMENTS TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN RESTAURANT_REVIEW_URL TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN BUFFET_SUPPORT TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN BUFFET_BTN_NAME TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN BUFFET_BTN_ALERT TEXT");
        }

        if (oldVersion < 102) {
            // This block adds TECH_PROP_LAST_MODIFIED_TIME, the column that resetLastModified
            // writes at the end of upgrade. That is why the reset must come after the blocks: on a
            // table older than 102 it would otherwise name a column that does not exist yet.
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN TECH_PROP_LAST_MODIFIED_TIME LONG");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN CURR_ANDROID_APP_VERSION TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN ANDROID_APP_URL TEXT");
        }

        if (oldVersion < 103) {
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN ALLOW_COUPON_AND_LOYALTIPOINTS TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN FEATURE_PAYMENT_GATEWAY TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN PAYMENT_CONFIG TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN PAYMENT_PUBLISHERKEY TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN BUFFET_LINE1 TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN BUFFET_LINE2 TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN BUFFET_LINE3 TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN BUFFET_IMAGE1 TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN BUFFET_IMAGE2 TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN BUFFET_IMAGE3 TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN FEATURE_BUFFET TEXT");
        }

        if (oldVersion < 104) {
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN FEATURE_WIFI TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN WIFI_SSID TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN WIFI_SECURITY_MODE TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN WIFI_PASSWORD TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN WIFI_MODE TEXT");
        }

        // A version with no block of its own adds nothing to this table. For example, oldVersion
        // 104 and 105 both start at the 106 block, and 109 and 110 both start at the 111 block.
        if (oldVersion < 106) {
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN PAYMENT_PROCESSOR TEXT");
        }

        if (oldVersion < 107) {
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN THIRD_PARTY_DELIVERY_URL TEXT");
        }

        if (oldVersion < 108) {
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN DEFAULT_VEG_NONVEG TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN VEG_NONVEG_INDICATOR TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN CARD_CONV_FEES TEXT");
        }

        if (oldVersion < 109) {
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN TEST_MODE TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN FACEBOOK_PAGE_URL TEXT");
        }

        if (oldVersion < 111) {
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN IOS_APP_URL TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN REFERRAL_BENEFITS TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN FEATURE_REFERRAL TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN REFERRAL_CUST_DISC FLOAT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN REFERRAL_CUST_FRND_DISC FLOAT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN REFERRAL_BENEFITS_TYPE TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN REFERRAL_MSG TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN REFERRAL_ENDDATE LONG");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN RESTAURANT_WSITE_URL TEXT");
        }

        if (oldVersion < 113) {
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN ONLY_TODAYS_ORDER TEXT");
        }

        if (oldVersion < 114) {
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN PAYMENT_MODE TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN EARN_LOYALTIPOINTS_WITHCOUPON TEXT");
        }

        if (oldVersion < 115) {
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN FACEBOOK_SHARE_URL TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN FACEBOOK_SHARE_TEXT TEXT");
        }

        if (oldVersion < 117) {
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN PAYMENT_OPTION_FOR_DINEIN TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN PAYMENT_OPTION_FOR_CARRYOUT TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN PAYMENT_OPTION_FOR_DELIVERY TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN SUSPEND_ORDER TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN SUSPEND_ORDER_REASONS TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN DEL_DISTANCE_UNIT TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN FORCED_UPGRADE_ANDROID_VERSION TEXT");
        }

        if (oldVersion < 119) {
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN SHOW_DEL_TYPE_ICONS TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN ONLY_CC_FOR_GIFTCARD TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN SHOW_ORDER_BANNER TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN FEATURE_GIFTCARD TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN FEATURE_GIFTAMEAL TEXT");
        }

        if (oldVersion < 120) {
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN FEATURE_CREDIT TEXT");
        }

        if (oldVersion < 121) {
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN DEFAULT_TIP TEXT");
        }
        if (oldVersion < 122) {
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN TIME_SLOT_INTERVAL INTEGER");
        }
        if(oldVersion < 123){
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN MAX_AMOUNT_PAYBY_RESTAURANT FLOAT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN ANDROID_PAY_FEATURE TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN ANDROIDPAY_MODE TEXT");
        }
        if (oldVersion < 125) {
             execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN ALLOW_DISCOUNT_ONLY_CC  TEXT");
        }

        if(oldVersion < 126){
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN MAX_DAYS_ADVANCE_ORDER  INTEGER");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN FEATURE_BUY_GIFTCARD  TEXT");
        }

        if (oldVersion < 127) {
            // Because of DEFAULT 'Y', SQLite fills the new column with 'Y' on every existing row
            // rather than NULL, which matches the default createTable declares for new tables.
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN SHOW_CLOSING_DEALS_POPUP TEXT DEFAULT 'Y'");
        }

        if (oldVersion < 129) {
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN STATE  TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA MODIFY COLUMN ZIP_CODE TEXT");
        }

        if (oldVersion < 130) {
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN MAX_DAYS_ADVANCE_CATERING_ORDER INTEGER");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN ONLY_TODAYS_CATERING_ORDER TEXT");

        }

        if (oldVersion < 131) {
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN TIP_AS_SERVICE TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN DELIVERY_POPUP TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN FEEDBACK_FEATURE TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN LIKE_AND_SHARE_FEATURE TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN SERVICE_CHARGE_MESSAGE TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN MENU_IMAGE_MESSAGE_FEATURE TEXT");
        }

        if(oldVersion<132){
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN DELIVERY_OPTION_CORPORATE_DELIVERY TEXT");
        }

        if (oldVersion < 134) {
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN TODAYS_ORDER_FOR_RESTAURANT TEXT");
        }

        if (oldVersion < 137) {
            execSafely(db,"ALTER TABLE RESTAURANT_DATA ADD COLUMN FEATURE_RATING TEXT");
            // SQLite treats the COLUMN keyword in ALTER TABLE ADD as optional, so this statement
            // adds ALLOW_COUPON_WITH_DEAL just as its neighbours add theirs.
            execSafely(db,"ALTER TABLE RESTAURANT_DATA ADD ALLOW_COUPON_WITH_DEAL TEXT");
            execSafely(db,"ALTER TABLE RESTAURANT_DATA ADD COLUMN FEATURE_BUYVOUCHER TEXT");
        }

        if (oldVersion < 139) {
            execSafely(db,"ALTER TABLE RESTAURANT_DATA ADD COLUMN GCM_SERVER_API_KEY TEXT");
        }

        if(oldVersion < 140) {
            execSafely(db,"ALTER TABLE RESTAURANT_DATA ADD COLUMN TIP_LABEL_NAME TEXT");
            execSafely(db,"ALTER TABLE RESTAURANT_DATA ADD COLUMN TIP_DISPLAY_MESSAGE TEXT");
            execSafely(db,"ALTER TABLE RESTAURANT_DATA ADD COLUMN TIP_WITH_IMENU4U TEXT");
        }

        if(oldVersion < 141) {
            execSafely(db,"ALTER TABLE RESTAURANT_DATA ADD COLUMN MIN_TIP_AMOUNT TEXT");
            execSafely(db,"ALTER TABLE RESTAURANT_DATA ADD COLUMN SERVICE_CHARGE TEXT");
            execSafely(db,"ALTER TABLE RESTAURANT_DATA ADD COLUMN UNDER_VALUE_DELIVERY_CHARGE FLOAT");
            execSafely(db,"ALTER TABLE RESTAURANT_DATA ADD COLUMN MIN_DELIVERY_AMOUNT_WITH_CHARGE FLOAT");
        }

        if(oldVersion < 142) {
            execSafely(db,"ALTER TABLE RESTAURANT_DATA ADD COLUMN MIN_SERVICE_CHARGE TEXT");
            execSafely(db,"ALTER TABLE RESTAURANT_DATA ADD COLUMN PRE_DISCOUNT_TAX_CALCULATION TEXT");
            execSafely(db,"ALTER TABLE RESTAURANT_DATA ADD COLUMN ENABLE_ZIPCODE_CC TEXT");
        }

        // A column added in a block like this also has to appear in createTable, readRestaurant,
        // insertRestaurant and one of the two update methods. Otherwise readRestaurant's name
        // lookups and the write methods fall out of step with the table.
        if(oldVersion<143) {
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN DELIVERY_PARTNER TEXT");
            execSafely(db, "ALTER TABLE RESTAURANT_DATA ADD COLUMN PRE_VALIDATION_WITH_DELIVERY_PARTNER TEXT");
        }

        // Runs after all the blocks and whatever oldVersion is, so every upgrade call leaves each
        // row's TECH_PROP_LAST_MODIFIED_TIME at 0. The value stays 0 until updateLastModified,
        // insertRestaurant or updateDetails stores a new one.
        resetLastModified(db);
    }

    /**
     * Changes only TECH_PROP_LAST_MODIFIED_TIME, on rows whose RESTAURANT_ID equals id. For id 7
     * and time 1500, the where clause is "RESTAURANT_ID=7" and every matching row gets 1500. If no
     * row has that id, nothing is written and no row is created, since update never inserts.
     */
    public void updateLastModified(int id, long time) {
        ContentValues values = new ContentValues();
        values.put("TECH_PROP_LAST_MODIFIED_TIME", time);
        AppDatabase.getDatabase().update("RESTAURANT_DATA", values, "RESTAURANT_ID=" + id, null);
    }

    /**
     * Rewrites nine columns on rows whose RESTAURANT_ID equals getRank(): RESTAURANT_NAME, both
     * address lines, ZIP_CODE, PHONE_NO, EMAIL_ID, LATITUDE, LONGITUDE and STATE. Every other
     * column is left as stored. RESTAURANT_ID itself is not among the values put, so this method
     * cannot move a row to another id.
     */
    public void updateRestaurant(OfferDetail restaurant) {

        ContentValues values = new ContentValues();

        values.put("RESTAURANT_NAME", restaurant.getLabel());
        values.put("ADDRESS_LINE1", restaurant.getTitle());
        values.put("ADDRESS_LINE2", restaurant.getSubtitle());
        values.put("ZIP_CODE", restaurant.getLink());
        values.put("PHONE_NO", restaurant.getDescription());
        values.put("EMAIL_ID", restaurant.getLogo());
        values.put("LATITUDE", restaurant.getLatitude());
        values.put("LONGITUDE", restaurant.getLongitude());
        // STATE is written only here and in insertRestaurant; updateDetails leaves it alone, so a
        // changed value has to come through one of those two methods.
        values.put("STATE", restaurant.getCallback());

        // If no row holds that id, the update matches nothing and adds nothing, so a row must
        // already exist from insertRestaurant. The affected-row count that update returns is
        // discarded.
        AppDatabase.getDatabase().update("RESTAURANT_DATA", values, "RESTAURANT_ID=" + restaurant.getRank(), null);
    }

    /**
     * Rewrites every column that insertRestaurant writes except RESTAURANT_ID and the nine handled
     * by updateRestaurant, on rows whose RESTAURANT_ID equals getRank(). Between them, the two
     * update methods cover the same columns as insertRestaurant apart from the id, so refreshing
     * every stored value of an existing row takes a call to each.
     */
    public void updateDetails(OfferDetail restaurant) {

        ContentValues values = new ContentValues();

        values.put("TIP", restaurant.getImageLink());
        values.put("TAX", restaurant.getRating());
        values.put("DATE_FORMAT", restaurant.getWebsite());
        values.put("TIMEZONE", restaurant.getPhone());
        values.put("CURRENCY_TYPE", restaurant.getThumbnail());

        values.put("ORDER_DELIVERY_TIME", restaurant.getWidth());
        values.put("SHOW_MENUIMAGES", restaurant.getEmail());
        values.put("MINIMUM_DEL_AMOUNT", restaurant.getDistance());
        values.put("DELIVERY_CHARGES", restaurant.getScore());
        values.put("CATERING_SUPPORT", restaurant.getStreet());
        values.put("URL_OFFLINE_SUPPORT", restaurant.getZipCode());

        values.put("FEATURE_ORDER", restaurant.getName());
        values.put("FEATURE_COUPON", restaurant.getAddress());
        values.put("FEATURE_FUNDRAISER", restaurant.getCity());
        values.put("FEATURE_LOYALTIPOINT", restaurant.getRegion());
        values.put("FEATURE_COMMUNICATION", restaurant.getDistrict());

        values.put("DELIVERY_OPTION_DINEIN", restaurant.getProvider());
        values.put("DELIVERY_OPTION_CARRYOUT", restaurant.getFax());
        values.put("DELIVERY_OPTION_DELIVERY", restaurant.getStatus());
        values.put("ALLOWABLE_ZIP_CODES", restaurant.getCategory());

        values.put("ORDER_PICKUP_TIME", restaurant.getHeight());
        values.put("ORDER_DINEIN_TIME", restaurant.getCount());
        values.put("MAX_TIP_AMOUNT", restaurant.getWeight());
        values.put("FEATURE_ORDER_NOTES", restaurant.getCountry());
        values.put("FEATURE_ORDER_COMMENTS", restaurant.getState());
        values.put("RESTAURANT_REVIEW_URL", restaurant.getBrand());
        values.put("BUFFET_SUPPORT", restaurant.getModel());
        values.put("BUFFET_BTN_NAME", restaurant.getNotes());
        values.put("BUFFET_BTN_ALERT", restaurant.getReference());
        values.put("CURR_ANDROID_APP_VERSION", restaurant.getKeyword());
        // Unlike updateRestaurant, this method overwrites TECH_PROP_LAST_MODIFIED_TIME from
        // getStartTime. That replaces any time set by updateLastModified and any 0 left behind by
        // upgrade.
        values.put("TECH_PROP_LAST_MODIFIED_TIME", restaurant.getStartTime());
        values.put("ANDROID_APP_URL", restaurant.getSku());
        values.put("ALLOW_COUPON_AND_LOYALTIPOINTS", restaurant.getBarcode());

        values.put("FEATURE_PAYMENT_GATEWAY", restaurant.getLandmark());
        values.put("PAYMENT_CONFIG", restaurant.getPriceText());
        values.put("PAYMENT_PUBLISHERKEY", restaurant.getAmountText());
        values.put("FEATURE_BUFFET", restaurant.getFlag());
        values.put("BUFFET_LINE1", restaurant.getColor());
        values.put("BUFFET_LINE2", restaurant.getSize());
        values.put("BUFFET_LINE3", restaurant.getMaterial());
        values.put("BUFFET_IMAGE1", restaurant.getWarranty());
        values.put("BUFFET_IMAGE2", restaurant.getOrigin());
        values.put("BUFFET_IMAGE3", restaurant.getBadge());

        values.put("FEATURE_WIFI", restaurant.getIconUrl());
        values.put("WIFI_SSID", restaurant.getBannerUrl());
        values.put("WIFI_SECURITY_MODE", restaurant.getShortText());
        values.put("WIFI_PASSWORD", restaurant.getLongText());
        values.put("WIFI_MODE", restaurant.getImageAlt());

        values.put("PAYMENT_PROCESSOR", restaurant.getTagList());
        values.put("THIRD_PARTY_DELIVERY_URL", restaurant.getCtaText());

        values.put("DEFAULT_VEG_NONVEG", restaurant.getLinkUrl());
        values.put("VEG_NONVEG_INDICATOR", restaurant.getPricing());
        values.put("CARD_CONV_FEES", restaurant.getAudience());

        values.put("TEST_MODE", restaurant.getVisibility());
        values.put("FACEBOOK_PAGE_URL", restaurant.getMethod());

        values.put("IOS_APP_URL", restaurant.getTier());
        values.put("REFERRAL_BENEFITS", restaurant.getVariant());
        values.put("FEATURE_REFERRAL", restaurant.getApproval());
        values.put("REFERRAL_CUST_DISC", restaurant.getMinAmount());
        values.put("REFERRAL_CUST_FRND_DISC", restaurant.getMaxAmount());
        values.put("REFERRAL_BENEFITS_TYPE", restaurant.getDeadline());
        values.put("REFERRAL_MSG", restaurant.getLanguage());
        values.put("REFERRAL_ENDDATE", restaurant.getCreatedAt());
        values.put("RESTAURANT_WSITE_URL", restaurant.getUpdatedAt());

        values.put("ONLY_TODAYS_ORDER", restaurant.getTimezone());

        values.put("PAYMENT_MODE", restaurant.getSchedule());
        values.put("EARN_LOYALTIPOINTS_WITHCOUPON", restaurant.getPeriod());

        values.put("FACEBOOK_SHARE_URL", restaurant.getFrequency());
        values.put("FACEBOOK_SHARE_TEXT", restaurant.getRecipient());
        values.put("PAYMENT_OPTION_FOR_DINEIN", restaurant.getSender());
        values.put("PAYMENT_OPTION_FOR_CARRYOUT", restaurant.getShippingNote());
        values.put("PAYMENT_OPTION_FOR_DELIVERY", restaurant.getTemplate());
        values.put("SUSPEND_ORDER", restaurant.getSubject());
        values.put("SUSPEND_ORDER_REASONS", restaurant.getReplyTo());
        values.put("DEL_DISTANCE_UNIT", restaurant.getTagline());

        values.put("FORCED_UPGRADE_ANDROID_VERSION", restaurant.getFooter());

        values.put("SHOW_DEL_TYPE_ICONS", restaurant.getEnabled());
        values.put("ONLY_CC_FOR_GIFTCARD", restaurant.getHeader());
        values.put("SHOW_ORDER_BANNER", restaurant.getPublished());
        values.put("FEATURE_GIFTCARD", restaurant.getApproved());
        values.put("FEATURE_GIFTAMEAL", restaurant.getDeleted());

        values.put("FEATURE_CREDIT", restaurant.getLocked());
        values.put("DEFAULT_TIP", restaurant.getCouponCode());
        values.put("TIME_SLOT_INTERVAL", restaurant.getItemCount());
        values.put("MAX_AMOUNT_PAYBY_RESTAURANT", restaurant.getDiscountRate());
        values.put("ANDROID_PAY_FEATURE", restaurant.getTheme());
        values.put("ANDROIDPAY_MODE", restaurant.getComment());
        values.put("ALLOW_DISCOUNT_ONLY_CC",restaurant.getConfirmed());
        values.put("MAX_DAYS_ADVANCE_ORDER", restaurant.getMaxUses());
        values.put("FEATURE_BUY_GIFTCARD", restaurant.getNote2());
        values.put("SHOW_CLOSING_DEALS_POPUP", restaurant.getRef2());
        values.put("MAX_DAYS_ADVANCE_CATERING_ORDER", restaurant.getMinQuantity());
        values.put("ONLY_TODAYS_CATERING_ORDER", restaurant.getImageUrl());

        values.put("DELIVERY_POPUP", restaurant.getTheme2());
        values.put("FEEDBACK_FEATURE", restaurant.getLayout());
        values.put("LIKE_AND_SHARE_FEATURE", restaurant.getSource());
        values.put("SERVICE_CHARGE_MESSAGE", restaurant.getFormat());
        values.put("MENU_IMAGE_MESSAGE_FEATURE", restaurant.getMode());

        values.put("DELIVERY_OPTION_CORPORATE_DELIVERY", restaurant.getType());
        values.put("TODAYS_ORDER_FOR_RESTAURANT", restaurant.getThumbnailAlt());
        values.put("ALLOW_COUPON_WITH_DEAL", restaurant.getOrigin2());
        values.put("FEATURE_RATING", restaurant.getState2());
        values.put("FEATURE_BUYVOUCHER",restaurant.getArchived());
        values.put("GCM_SERVER_API_KEY",restaurant.getRule());
        values.put("TIP_LABEL_NAME", restaurant.getPriority());
        values.put("TIP_DISPLAY_MESSAGE", restaurant.getCondition());
        values.put("MIN_TIP_AMOUNT", restaurant.getSummary());
        values.put("SERVICE_CHARGE", restaurant.getServiceCharge());
        values.put("UNDER_VALUE_DELIVERY_CHARGE", restaurant.getWeightFactor());
        values.put("MIN_DELIVERY_AMOUNT_WITH_CHARGE", restaurant.getPenalty());
        values.put("MIN_SERVICE_CHARGE", restaurant.getShareUrl());
        values.put("PRE_DISCOUNT_TAX_CALCULATION",restaurant.getRuleText());
        values.put("ENABLE_ZIPCODE_CC",restaurant.getStatusNote());
        values.put("DELIVERY_PARTNER",restaurant.getSubLabel());
        values.put("PRE_VALIDATION_WITH_DELIVERY_PARTNER",restaurant.getIconText());

        // This is the same keyed update as in updateRestaurant: with no matching row nothing
        // changes, and every row that shares the id receives all of these values.
        AppDatabase.getDatabase().update("RESTAURANT_DATA", values, "RESTAURANT_ID=" + restaurant.getRank(), null);
    }
}
