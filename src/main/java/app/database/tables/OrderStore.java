/*
 * Maps rows of the ORDER_MASTER SQLite table to and from PaymentDetails objects, and offers
 * targeted column updates, lookups, listings and schema setup for that table. Every full-row read
 * goes through readOrder, which copies each named column of the cursor's current row into a fresh
 * PaymentDetails. insertOrder and updateOrder do the reverse, filling one ContentValues with
 * nearly every column. The many small update methods each write only a few columns and find their
 * row by the autoincrement _id or by ORDER_ID, and they differ in which key they prefer.
 * createTable builds the current schema for a new database, while upgradeTable appends columns
 * step by step to older ones, so a new column must be added in both places as well as in readOrder
 * and the writers.
 */
package app.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.data.model.PaymentDetails;
import app.db.AppDatabase;
import app.util.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Runtime row work goes through the shared AppDatabase.getDatabase() handle. Only createTable and
 * upgradeTable act on the SQLiteDatabase passed to them, and insertOrder goes through the
 * inherited insertRow.
 */
public class OrderStore extends BaseDao {
    /**
     * The context is handed to BaseDao, and listTodayOrders later reads the inherited context
     * field to work out the day boundary.
     */
    public OrderStore(final Context context) {
        super(context);
    }

    /**
     * Columns are looked up by name rather than position, so rows from a table whose later columns
     * were appended by upgradeTable read the same as rows from a freshly created table.
     * getColumnIndex gives -1 for a column the cursor lacks, and the typed getters then fail, so
     * the cursor must carry every column listed here. That is why callers use SELECT * and why
     * getNotes reads NOTES on its own. The cursor is neither moved nor closed here.
     */
    private PaymentDetails readOrder(final Cursor cursor) {
        final PaymentDetails mOrder = new PaymentDetails();
        mOrder.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        mOrder.setServerOrderId(cursor.getInt(cursor.getColumnIndex("ORDER_ID")));
        mOrder.setCount(cursor.getInt(cursor.getColumnIndex("DISPLAY_ORDER_ID")));
        mOrder.setRestaurantId(cursor.getInt(cursor.getColumnIndex("RESTAURANT_ID")));
        mOrder.setKind(cursor.getInt(cursor.getColumnIndex("CUSTOMER_ID")));
        mOrder.setAppliedCouponId(cursor.getInt(cursor.getColumnIndex("APPLIED_COUPON_ID")));
        mOrder.setOrderStatus(cursor.getString(cursor.getColumnIndex("ORDER_STATUS")));
        mOrder.setTimestamp(cursor.getLong(cursor.getColumnIndex("ORDER_DATE")));
        mOrder.setSubtotal(cursor.getFloat(cursor.getColumnIndex("TOTAL_AMOUNT")));
        mOrder.setTipAmount(cursor.getFloat(cursor.getColumnIndex("TIP_AMOUNT")));
        mOrder.setTaxAmount(cursor.getFloat(cursor.getColumnIndex("TAX_AMOUNT")));
        mOrder.setDiscount(cursor.getFloat(cursor.getColumnIndex("DISCOUNT_AMOUNT")));
        mOrder.setDueDate(cursor.getLong(cursor.getColumnIndex("EXP_DELIVERY")));
        mOrder.setComments(cursor.getString(cursor.getColumnIndex("COMMENTS")));
        mOrder.setNotes(cursor.getString(cursor.getColumnIndex("NOTES")));
        mOrder.setNote(cursor.getString(cursor.getColumnIndex("ORDER_TYPE")));
        mOrder.setLabel(cursor.getString(cursor.getColumnIndex("FR_CODE")));
        mOrder.setHint(cursor.getString(cursor.getColumnIndex("FR_COMMENTS")));
        mOrder.setSubtitle(cursor.getString(cursor.getColumnIndex("FR_TITLE")));
        mOrder.setUnit(cursor.getString(cursor.getColumnIndex("DELIVERY_TYPE")));
        mOrder.setFlags(cursor.getInt(cursor.getColumnIndex("DELIVERY_ADDRESS_ID")));
        mOrder.setAmount(cursor.getFloat(cursor.getColumnIndex("DEL_CHARGES")));
        mOrder.setLoyaltyAmount(cursor.getFloat(cursor.getColumnIndex("LOYALTY_AMOUNT_APPLIED")));
        mOrder.setPoints(cursor.getInt(cursor.getColumnIndex("LOYALTY_POINT_CONSUMED")));
        mOrder.setMessage(cursor.getString(cursor.getColumnIndex("FAVOURITE_ORDERS")));
        mOrder.setTitle(cursor.getString(cursor.getColumnIndex("FAVOURITE_ORDER_TAG")));
        mOrder.setPaymentStatus(cursor.getString(cursor.getColumnIndex("PAYMENT_STATUS")));
        mOrder.setReceiptCode(cursor.getString(cursor.getColumnIndex("PAYMENT_COMMENTS")));
        mOrder.setSignature(cursor.getString(cursor.getColumnIndex("REFUND_STATUS")));
        mOrder.setAccountNumber(cursor.getString(cursor.getColumnIndex("REFUND_COMMENTS")));
        mOrder.setBankName(cursor.getString(cursor.getColumnIndex("PAYMENT_TRANSACTION_NUMBER")));
        mOrder.setMerchant(cursor.getString(cursor.getColumnIndex("REFUND_TRANSACTION_NUMBER")));
        mOrder.setConvenienceFee(cursor.getFloat(cursor.getColumnIndex("CARD_CONV_CHARGES")));
        mOrder.setStartTime(cursor.getLong(cursor.getColumnIndex("CREATED_TIME")));
        mOrder.setDescription(cursor.getString(cursor.getColumnIndex("ASAP_FLAG")));
        mOrder.setDeduction(cursor.getFloat(cursor.getColumnIndex("CREDIT_APPLIED")));
        mOrder.setIndex(cursor.getInt(cursor.getColumnIndex("DELAY_TIME")));
        mOrder.setCurrency(cursor.getString(cursor.getColumnIndex("TIP_IN_CASH")));
        mOrder.setSortOrder(cursor.getInt(cursor.getColumnIndex("DINEIN_NUMBER_OF_GUEST")));
        mOrder.setToken(cursor.getString(cursor.getColumnIndex("SMS_PERMISSION")));
        mOrder.setReference(cursor.getString(cursor.getColumnIndex("EMAIL_PERMISSION")));
        mOrder.setAdhocDiscount(cursor.getFloat(cursor.getColumnIndex("ADHOC_DISCOUNT")));
        mOrder.setTag(cursor.getString(cursor.getColumnIndex("BUSSINESS_NAME")));
        mOrder.setService(cursor.getFloat(cursor.getColumnIndex("SERVICE_CHARGE")));
        mOrder.setSurcharge(cursor.getFloat(cursor.getColumnIndex("UNDER_VALUE_DELIVERY_CHARGE")));
        mOrder.setAddress(cursor.getString(cursor.getColumnIndex("CCZIPCODE")));
        mOrder.setDeliveryStatus(cursor.getString(cursor.getColumnIndex("DELIVERY_STATUS")));
        mOrder.setRate(cursor.getDouble(cursor.getColumnIndex("DEL_DISTANCE")));
        return mOrder;
    }

    /**
     * Writes the totals for the row with this _id and leaves every other column unchanged.
     */
    public void updateAmounts(final int id, float totalAmount, float taxAmount, String orderType, float loyaltyAmount, int loyaltyPoint, boolean syncDB, final float serviceCharge) {
        final ContentValues values = new ContentValues();
        values.put("TOTAL_AMOUNT", Float.valueOf(totalAmount));
        values.put("TAX_AMOUNT", Float.valueOf(taxAmount));
        values.put("SERVICE_CHARGE", Float.valueOf(serviceCharge));
        // ORDER_TYPE is only touched when orderType equals C ignoring case. For example, "c" is
        // stored as "c", while "D" or null leaves the stored type as it was.
        if ("C".equalsIgnoreCase(orderType)) {
            values.put("ORDER_TYPE", orderType);
        }
        // With syncDB true the loyalty arguments are ignored, so the previously stored loyalty
        // values stay.
        if (!syncDB) {
            values.put("LOYALTY_AMOUNT_APPLIED", Float.valueOf(loyaltyAmount));
            values.put("LOYALTY_POINT_CONSUMED", Integer.valueOf(loyaltyPoint));
        }
        // update returns the number of affected rows, which is discarded here. An _id that matches
        // no row changes nothing and raises no error.
        AppDatabase.getDatabase().update("ORDER_MASTER", values, "_id=" + id, null);
    }

    /**
     * id takes precedence: any positive id targets that row by _id and orderId is ignored. With an
     * id of 0 or less the row is found by ORDER_ID instead, so (0, 512, s) matches every row whose
     * ORDER_ID is 512.
     */
    public void updateDeliveryStatus(int id, int orderId, String deliveryStatus) {
        final ContentValues values = new ContentValues();
        values.put("DELIVERY_STATUS", deliveryStatus);
        String whereClause = null;
        if (id > 0) {
            whereClause = "_id=" + id;
        } else {
            whereClause = "ORDER_ID=" + orderId;
        }
        AppDatabase.getDatabase().update("ORDER_MASTER", values, whereClause, null);
    }

    /**
     * Matches by ORDER_ID rather than _id and returns how many rows changed, so a result of 0
     * tells the caller that no row carries that ORDER_ID.
     */
    public int updateDelayTime(int orderId, int delayTime) {
        final ContentValues values = new ContentValues();
        values.put("DELAY_TIME", Integer.valueOf(delayTime));
        return AppDatabase.getDatabase().update("ORDER_MASTER", values, "ORDER_ID=" + orderId, null);
    }

    /**
     * Both columns are always written together, so passing a new discount also replaces the stored
     * coupon id for the row with this _id.
     */
    public void updateDiscount(int id, float discount, int couponId) {
        ContentValues values = new ContentValues();
        values.put("DISCOUNT_AMOUNT", Float.valueOf(discount));
        values.put("APPLIED_COUPON_ID", Integer.valueOf(couponId));

        AppDatabase.getDatabase().update("ORDER_MASTER", values, "_id=" + id, null);
    }

    /**
     * orderId comes before id in the parameter list. The second argument is the _id that selects
     * the row, and the first becomes its ORDER_ID. Afterwards the row can also be reached by the
     * methods that match on ORDER_ID, and listOrders with onlyOrderId includes it once the value
     * is above 0.
     */
    public void updateOrderIdsAndDate(final int orderId, final int id, final int displayOrderId, final long orderDate) {
        final ContentValues values = new ContentValues();
        values.put("ORDER_ID", Integer.valueOf(orderId));
        values.put("DISPLAY_ORDER_ID", Integer.valueOf(displayOrderId));
        values.put("ORDER_DATE", Long.valueOf(orderDate));
        final String whereClause = "_id=" + id;
        AppDatabase.getDatabase().update("ORDER_MASTER", values, whereClause, null);
    }

    /**
     * startTime is stored in ORDER_DATE, the column that listOrders and listTodayOrders sort by.
     * deliverTime goes to EXP_DELIVERY, the column that listTodayOrders filters on.
     */
    public void updateDeliveryTimes(final int id, final long deliverTime, final long startTime, final String asapFlag) {
        final ContentValues values = new ContentValues();
        values.put("EXP_DELIVERY", Long.valueOf(deliverTime));
        values.put("ORDER_DATE", Long.valueOf(startTime));
        values.put("ASAP_FLAG", asapFlag);
        final String whereClause = "_id=" + id;
        AppDatabase.getDatabase().update("ORDER_MASTER", values, whereClause, null);
    }

    /**
     * Writes the same column set as insertOrder, read from the same getters. BUSSINESS_NAME and
     * DELAY_TIME are not included, so their stored values survive this call.
     */
    public int updateOrder(final PaymentDetails mOrder) {
        final ContentValues values = new ContentValues();
        values.put("ORDER_ID", Integer.valueOf(mOrder.getServerOrderId()));
        values.put("DISPLAY_ORDER_ID", Integer.valueOf(mOrder.getCount()));
        values.put("RESTAURANT_ID", Integer.valueOf(mOrder.getRestaurantId()));
        values.put("CUSTOMER_ID", Integer.valueOf(mOrder.getKind()));
        values.put("APPLIED_COUPON_ID", Integer.valueOf(mOrder.getAppliedCouponId()));
        values.put("ORDER_STATUS", mOrder.getOrderStatus());
        values.put("ORDER_DATE", Long.valueOf(mOrder.getTimestamp()));
        values.put("TOTAL_AMOUNT", Float.valueOf(mOrder.getSubtotal()));
        values.put("TIP_AMOUNT", Float.valueOf(mOrder.getTipAmount()));
        values.put("TAX_AMOUNT", Float.valueOf(mOrder.getTaxAmount()));
        values.put("DISCOUNT_AMOUNT", Float.valueOf(mOrder.getDiscount()));
        values.put("EXP_DELIVERY", Long.valueOf(mOrder.getDueDate()));
        values.put("COMMENTS", mOrder.getComments());
        values.put("NOTES", mOrder.getNotes());
        values.put("ORDER_TYPE", mOrder.getNote());
        values.put("FR_CODE", mOrder.getLabel());
        values.put("FR_COMMENTS", mOrder.getHint());
        values.put("FR_TITLE", mOrder.getSubtitle());
        values.put("DELIVERY_TYPE", mOrder.getUnit());
        values.put("DELIVERY_ADDRESS_ID", Integer.valueOf(mOrder.getFlags()));
        values.put("LOYALTY_AMOUNT_APPLIED", Float.valueOf(mOrder.getLoyaltyAmount()));
        values.put("DEL_CHARGES", Float.valueOf(mOrder.getAmount()));
        values.put("LOYALTY_POINT_CONSUMED", Integer.valueOf(mOrder.getPoints()));
        values.put("FAVOURITE_ORDERS", mOrder.getMessage());
        values.put("FAVOURITE_ORDER_TAG", mOrder.getTitle());
        values.put("PAYMENT_STATUS", mOrder.getPaymentStatus());
        values.put("PAYMENT_COMMENTS", mOrder.getReceiptCode());
        values.put("REFUND_STATUS", mOrder.getSignature());
        values.put("REFUND_COMMENTS", mOrder.getAccountNumber());
        values.put("PAYMENT_TRANSACTION_NUMBER", mOrder.getBankName());
        values.put("REFUND_TRANSACTION_NUMBER", mOrder.getMerchant());
        values.put("CARD_CONV_CHARGES", Float.valueOf(mOrder.getConvenienceFee()));
        values.put("CREATED_TIME", Long.valueOf(mOrder.getStartTime()));
        values.put("ASAP_FLAG", mOrder.getDescription());
        values.put("CREDIT_APPLIED", Float.valueOf(mOrder.getDeduction()));
        values.put("TIP_IN_CASH", mOrder.getCurrency());
        values.put("DINEIN_NUMBER_OF_GUEST", Integer.valueOf(mOrder.getSortOrder()));
        values.put("SMS_PERMISSION", mOrder.getToken());
        values.put("EMAIL_PERMISSION", mOrder.getReference());
        values.put("ADHOC_DISCOUNT", Float.valueOf(mOrder.getAdhocDiscount()));
        values.put("SERVICE_CHARGE", Float.valueOf(mOrder.getService()));
        values.put("UNDER_VALUE_DELIVERY_CHARGE", Float.valueOf(mOrder.getSurcharge()));
        values.put("CCZIPCODE", mOrder.getAddress());
        values.put("DELIVERY_STATUS", mOrder.getDeliveryStatus());
        values.put("DEL_DISTANCE", Double.valueOf(mOrder.getRate()));
        // The row is chosen by the ORDER_ID taken from getServerOrderId(), not by _id. ORDER_ID has no
        // unique constraint, so every matching row is overwritten and the returned count can
        // exceed one. A value of 0 matches all rows still at 0, such as rows reset by resetOrder.
        final int rowCount = AppDatabase.getDatabase().update("ORDER_MASTER", values, "ORDER_ID=" + mOrder.getServerOrderId(), null);
        return rowCount;
    }

    /**
     * Uses the same key choice as updateDeliveryStatus: a positive id selects by _id, and
     * otherwise ORDER_ID is used.
     */
    public void updateOrderStatus(int id, int orderId, String status) {
        final ContentValues values = new ContentValues();
        values.put("ORDER_STATUS", status);
        String whereClause = null;
        if (id > 0) {
            whereClause = "_id=" + id;
        } else {
            whereClause = "ORDER_ID=" + orderId;
        }
        AppDatabase.getDatabase().update("ORDER_MASTER", values, whereClause, null);
    }


    /**
     * tipInCash is stored as given in TIP_IN_CASH next to the amount, and both columns are
     * replaced together.
     */
    public void updateTip(final int id, float tip, final String tipInCash) {
        final ContentValues values = new ContentValues();
        values.put("TIP_AMOUNT", Float.valueOf(tip));
        values.put("TIP_IN_CASH", tipInCash);
        AppDatabase.getDatabase().update("ORDER_MASTER", values, "_id=" + id, null);
    }

    /**
     * Stores the payment outcome fields for the row with this _id. The refund status, comments and
     * transaction number columns are not touched here.
     */
    public void updatePayment(int id, final String transactionStatus, final String comments, final String transactionNumber, float convenienceAmount) {
        final ContentValues values = new ContentValues();
        values.put("PAYMENT_STATUS", transactionStatus);
        values.put("PAYMENT_COMMENTS", comments);
        values.put("PAYMENT_TRANSACTION_NUMBER", transactionNumber);
        values.put("CARD_CONV_CHARGES", Float.valueOf(convenienceAmount));
        final String whereClause = "_id=" + id;
        AppDatabase.getDatabase().update("ORDER_MASTER", values, whereClause, null);
    }

    public void updatePermissions(final int id, String sms_permission, final String email_permission) {
        final ContentValues values = new ContentValues();
        values.put("SMS_PERMISSION", sms_permission);
        values.put("EMAIL_PERMISSION", email_permission);
        AppDatabase.getDatabase().update("ORDER_MASTER", values, "_id =" + id, null);
    }

    /**
     * Key precedence is the reverse of updateOrderStatus: a positive orderId wins and selects by
     * ORDER_ID, and only otherwise is id used. For example, (0, 7, n) updates the row with _id 7.
     */
    public void updateNotes(int orderId, int id, String notes) {
        final ContentValues values = new ContentValues();
        values.put("NOTES", notes);
        String whereClause = null;
        if (orderId > 0) {
            whereClause = "ORDER_ID=" + orderId;
        } else {
            whereClause = "_id=" + id;
        }
        AppDatabase.getDatabase().update("ORDER_MASTER", values, whereClause, null);
    }

    /**
     * _id is left out of the values, so SQLite assigns the next autoincrement key. The return
     * value is whatever the inherited insertRow gives back for ORDER_MASTER.
     */
    public int insertOrder(final PaymentDetails mOrder) {
        final ContentValues values = new ContentValues();
        values.put("ORDER_ID", Integer.valueOf(mOrder.getServerOrderId()));
        values.put("DISPLAY_ORDER_ID", Integer.valueOf(mOrder.getCount()));
        values.put("RESTAURANT_ID", Integer.valueOf(mOrder.getRestaurantId()));
        values.put("CUSTOMER_ID", Integer.valueOf(mOrder.getKind()));
        values.put("APPLIED_COUPON_ID", Integer.valueOf(mOrder.getAppliedCouponId()));
        values.put("ORDER_STATUS", mOrder.getOrderStatus());
        values.put("ORDER_DATE", Long.valueOf(mOrder.getTimestamp()));
        values.put("TOTAL_AMOUNT", Float.valueOf(mOrder.getSubtotal()));
        values.put("TIP_AMOUNT", Float.valueOf(mOrder.getTipAmount()));
        values.put("TAX_AMOUNT", Float.valueOf(mOrder.getTaxAmount()));
        values.put("DISCOUNT_AMOUNT", Float.valueOf(mOrder.getDiscount()));
        values.put("EXP_DELIVERY", Long.valueOf(mOrder.getDueDate()));
        values.put("COMMENTS", mOrder.getComments());
        values.put("NOTES", mOrder.getNotes());
        values.put("ORDER_TYPE", mOrder.getNote());
        values.put("FR_CODE", mOrder.getLabel());
        values.put("FR_COMMENTS", mOrder.getHint());
        values.put("FR_TITLE", mOrder.getSubtitle());
        values.put("DELIVERY_TYPE", mOrder.getUnit());
        values.put("DELIVERY_ADDRESS_ID", Integer.valueOf(mOrder.getFlags()));
        values.put("LOYALTY_AMOUNT_APPLIED", Float.valueOf(mOrder.getLoyaltyAmount()));
        values.put("DEL_CHARGES", Float.valueOf(mOrder.getAmount()));
        values.put("LOYALTY_POINT_CONSUMED", Integer.valueOf(mOrder.getPoints()));
        values.put("FAVOURITE_ORDERS", mOrder.getMessage());
        values.put("FAVOURITE_ORDER_TAG", mOrder.getTitle());
        values.put("PAYMENT_STATUS", mOrder.getPaymentStatus());
        values.put("PAYMENT_COMMENTS", mOrder.getReceiptCode());
        values.put("REFUND_STATUS", mOrder.getSignature());
        values.put("REFUND_COMMENTS", mOrder.getAccountNumber());
        values.put("PAYMENT_TRANSACTION_NUMBER", mOrder.getBankName());
        values.put("REFUND_TRANSACTION_NUMBER", mOrder.getMerchant());
        values.put("CARD_CONV_CHARGES", Float.valueOf(mOrder.getConvenienceFee()));
        values.put("CREATED_TIME", Long.valueOf(mOrder.getStartTime()));
        values.put("ASAP_FLAG", mOrder.getDescription());
        values.put("CREDIT_APPLIED", Float.valueOf(mOrder.getDeduction()));
        values.put("TIP_IN_CASH", mOrder.getCurrency());
        values.put("DINEIN_NUMBER_OF_GUEST", Integer.valueOf(mOrder.getSortOrder()));
        values.put("SMS_PERMISSION", mOrder.getToken());
        values.put("EMAIL_PERMISSION", mOrder.getReference());
        values.put("ADHOC_DISCOUNT", Float.valueOf(mOrder.getAdhocDiscount()));
        values.put("SERVICE_CHARGE", Float.valueOf(mOrder.getService()));
        values.put("UNDER_VALUE_DELIVERY_CHARGE", Float.valueOf(mOrder.getSurcharge()));
        values.put("CCZIPCODE", mOrder.getAddress());
        values.put("DELIVERY_STATUS", mOrder.getDeliveryStatus());
        values.put("DEL_DISTANCE", Double.valueOf(mOrder.getRate()));
        final int rowCount = insertRow("ORDER_MASTER", values);
        return rowCount;
    }

    /**
     * A positive orderId deletes every row with that ORDER_ID; otherwise only the row whose _id
     * equals id is removed. With both arguments at 0 the clause is _id=0, which no row inserted
     * through insertOrder has, so nothing is deleted.
     */
    public void deleteOrder(final int orderId, final int id) {
        String whereClause = null;
        if (orderId > 0) {
            whereClause = "ORDER_ID=" + orderId;
        } else {
            whereClause = "_id=" + id;
        }
        AppDatabase.getDatabase().delete("ORDER_MASTER", whereClause, null);
    }

    /**
     * Returns the first row matching all the given filters, or null when none matches. A null
     * orderStatus, a false loadFavouriteOrder and a restaurantId of 0 or less each drop their
     * filter, and id is preferred over orderId. For example, id 5, status "OP" and restaurantId 3
     * build "... AND ORDER_STATUS=? AND RESTAURANT_ID =3 AND _id=5" with "OP" bound. With neither
     * key positive there is no ORDER BY, so whichever matching row SQLite returns first is used.
     */
    public PaymentDetails findOrder(int id, final String orderStatus, final int orderId, final boolean loadFavouriteOrder, final int restaurantId) {
        PaymentDetails mOrder = null;
        Cursor cursor = null;
        try {
            // WHERE 1=1 lets every later filter be appended the same way, with a leading AND.
            String sql = "SELECT * FROM ORDER_MASTER WHERE 1=1";
            String[] selectionArgs = null;
            if (orderStatus != null) {
                // This assignment replaces the whole string, so it must stay before the appends
                // below or their filters would be lost. Only the status is bound as a parameter;
                // the numeric filters are concatenated into the text.
                sql = "SELECT * FROM ORDER_MASTER WHERE 1=1 AND ORDER_STATUS=?";
                selectionArgs = new String[]{orderStatus};
            }
            if (loadFavouriteOrder) {
                sql += " AND FAVOURITE_ORDERS='Y'";
            }
            if (restaurantId > 0) {
                sql += " AND RESTAURANT_ID =" + restaurantId;
            }
            if (id > 0) {
                sql += " AND _id=" + id;
            } else if (orderId > 0) {
                sql += " AND ORDER_ID=" + orderId;
            }
            cursor = AppDatabase.getDatabase().rawQuery(sql, selectionArgs);
            // Only the first row is read even when several match. The finally block closes the
            // cursor whether reading succeeds or throws.
            if (cursor.moveToFirst()) {
                mOrder = readOrder(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mOrder;
    }

    /**
     * Returns every matching row in a new list, newest ORDER_DATE first, or an empty list when
     * nothing matches. For example, restaurantId 4 with noCurrent true and the other flags false
     * gives "... WHERE 1=1 AND RESTAURANT_ID =4 AND ORDER_STATUS!='OCL' AND ORDER_STATUS!='NP'
     * ORDER BY ORDER_DATE DESC".
     */
    public ArrayList<PaymentDetails> listOrders(final int restaurantId, final boolean noCurrent, final boolean onlyOrderId, final boolean loadFavouriteOrder) {
        final ArrayList<PaymentDetails> list = new ArrayList<PaymentDetails>();
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM ORDER_MASTER WHERE 1=1";
            if (restaurantId > 0) {
                // This replaces the base query, so it has to come before the appended filters.
                sql = "SELECT * FROM ORDER_MASTER WHERE 1=1 AND RESTAURANT_ID =" + restaurantId;
            }
            if (noCurrent) {
                sql += " AND ORDER_STATUS!='OCL'";
            }
            // NP rows are always excluded, whatever the flags. Because a comparison with NULL is
            // not true in SQL, rows whose ORDER_STATUS is NULL are excluded as well.
            sql += " AND ORDER_STATUS!='NP'";
            if (onlyOrderId) {
                // Skips rows whose ORDER_ID is still 0 or less, such as rows reset by resetOrder.
                sql += " AND ORDER_ID>0";
            }
            if (loadFavouriteOrder) {
                sql += " AND FAVOURITE_ORDERS='Y'";
            }
            sql += " ORDER BY ORDER_DATE DESC";
            cursor = AppDatabase.getDatabase().rawQuery(sql, null);
            // moveToFirst is checked before the do-while so that an empty result never calls
            // readOrder on an invalid cursor position.
            if (cursor.moveToFirst()) {
                do {
                    final PaymentDetails mOrder = readOrder(cursor);
                    list.add(mOrder);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Returns the restaurant's rows with status OP or OPR whose EXP_DELIVERY falls at or after the
     * start of the current day, newest ORDER_DATE first. Unlike listOrders, restaurantId is always
     * applied, so passing 0 matches only rows stored with RESTAURANT_ID 0.
     */
    public ArrayList<PaymentDetails> listTodayOrders(final int restaurantId) {
        final ArrayList<PaymentDetails> list = new ArrayList<PaymentDetails>();
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM ORDER_MASTER WHERE 1=1 AND RESTAURANT_ID =" + restaurantId;
            // The parentheses keep the OR inside the AND chain. Without them, any OPR row would
            // match regardless of restaurant or date.
            sql += " AND (ORDER_STATUS='OP' OR ORDER_STATUS='OPR')";
            // The instant given to getCalendar is replaced by setTime, so the day comes from
            // getAdjustedNow, interpreted in the calendar that getCalendar returns.
            Calendar cal = TimeUtils.getCalendar(context, new Date());
            cal.setTime(TimeUtils.getAdjustedNow(context));
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            // The cutoff is that day's midnight plus one millisecond. For an adjusted time of
            // 14:30 the bound is 00:00:00.001 on the same day, so an order due exactly at
            // 00:00:00.000 is left out, while anything later that day or afterwards is kept.
            cal.set(Calendar.MILLISECOND, 1);

            // The bound is compared as a millisecond count, so EXP_DELIVERY must hold values on
            // the same scale for the filter to mean the current day.
            sql += " AND EXP_DELIVERY >= " + cal.getTime().getTime();

            sql += " ORDER BY ORDER_DATE DESC";
            cursor = AppDatabase.getDatabase().rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                do {
                    final PaymentDetails mOrder = readOrder(cursor);
                    list.add(mOrder);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Reads only NOTES, so it cannot use readOrder. Returns null both when no row has this _id and
     * when the stored NOTES is NULL.
     */
    public String getNotes(final int id) {
        String notes = null;
        Cursor cursor = null;
        try {
            final String sql = "SELECT NOTES FROM ORDER_MASTER WHERE _id=" + id;
            cursor = AppDatabase.getDatabase().rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                notes = cursor.getString(cursor.getColumnIndex("NOTES"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return notes;
    }

    /**
     * Reports whether at least one row passes the filters, without reading any of them. categoryId
     * is compared against RESTAURANT_ID, and a value of 0 or less drops that filter, as do a null
     * status and a false loadFavouriteOrder.
     */
    public boolean hasOrders(final String orderStatus, final int categoryId, final boolean loadFavouriteOrder) {
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM ORDER_MASTER where 1=1 ";
            String[] selectionArgs = null;
            if (orderStatus != null) {
                // Replacing the string here only keeps the later filters because it happens before
                // the appends below.
                sql = "SELECT * FROM ORDER_MASTER where 1=1 AND ORDER_STATUS=?";
                selectionArgs = new String[]{orderStatus};
            }
            if (loadFavouriteOrder) {
                sql += " AND FAVOURITE_ORDERS='Y'";
            }
            if (categoryId > 0) {
                sql += " AND RESTAURANT_ID=" + categoryId;
            }
            cursor = AppDatabase.getDatabase().rawQuery(sql, selectionArgs);
            // The boolean is computed before the finally block closes the cursor, so the cursor is
            // closed on both the true and false paths.
            return cursor.moveToFirst();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Builds ORDER_MASTER with every column at once for a new database; the tabs and spaces inside
     * the string are only whitespace to SQLite. AUTOINCREMENT keeps _id values from being reused
     * after deletes. SQLite maps the declared type names to affinities, so LONG gets NUMERIC
     * affinity while FLOAT and DOUBLE get REAL.
     */
    public void createTable(final SQLiteDatabase db) {
        final String query = "CREATE TABLE ORDER_MASTER (_id \t\t\t\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT," +
                "ORDER_ID \t\t\t\tINTEGER," +
                "DISPLAY_ORDER_ID\t\t\tINTEGER," +
                "RESTAURANT_ID \t\t\tINTEGER," +
                "CUSTOMER_ID \t\t\t\tINTEGER," +
                "APPLIED_COUPON_ID\t\tINTEGER," +
                "ORDER_STATUS \t\t\tTEXT," +
                "ORDER_DATE \t\t\t\tLONG," +
                "TOTAL_AMOUNT \t\t\tFLOAT," +
                "TIP_AMOUNT \t\t\t\tFLOAT," +
                "TAX_AMOUNT \t\t\t\tFLOAT," +
                "DISCOUNT_AMOUNT \t\t\tFLOAT," +
                "EXP_DELIVERY \t\t\tLONG," +
                "COMMENTS\t\t\t\t\tTEXT," +
                "NOTES\t\t\t\t\tTEXT," +
                "FR_TITLE\t\t\t\t\tTEXT," +
                "FR_CODE\t\t\t\t\tTEXT," +
                "FR_COMMENTS\t\t\t\tTEXT," +
                "ORDER_TYPE\t\t\t\tTEXT," +
                "DELIVERY_ADDRESS_ID\t\tINTEGER," +
                "DEL_CHARGES\t\t\t\tFLOAT," +
                "LOYALTY_AMOUNT_APPLIED \tFLOAT," +
                "LOYALTY_POINT_CONSUMED\tINTEGER," +
                "FAVOURITE_ORDERS\t\t\tTEXT," +
                "FAVOURITE_ORDER_TAG\t\tTEXT," +
                "PAYMENT_STATUS\t\t\tTEXT," +
                "PAYMENT_COMMENTS\t\t\tTEXT," +
                "REFUND_STATUS\t\t\tTEXT," +
                "REFUND_COMMENTS\t\t\tTEXT," +
                "PAYMENT_TRANSACTION_NUMBER\t\tTEXT," +
                "REFUND_TRANSACTION_NUMBER\t\tTEXT," +
                "CARD_CONV_CHARGES\t\t\t\tFLOAT," +
                "CREATED_TIME\t\t\t\tLONG," +
                "ASAP_FLAG\t\t\t\tTEXT," +
                "CREDIT_APPLIED\t\t\tFLOAT," +
                "DELAY_TIME\t\t  \t\tINTEGER," +
                "DINEIN_NUMBER_OF_GUEST       INTEGER," +
                "TIP_IN_CASH\t\t\t\tTEXT," +
                "DELIVERY_TYPE\t\t\t" + "TEXT," +
                "SMS_PERMISSION            TEXT," +
                "EMAIL_PERMISSION          TEXT," +
                "BUSSINESS_NAME           TEXT," +
                "ADHOC_DISCOUNT\t\t\t FLOAT," +
                "SERVICE_CHARGE            FLOAT," +
                "UNDER_VALUE_DELIVERY_CHARGE FLOAT," +
                "CCZIPCODE                 TEXT," +
                "DELIVERY_STATUS           TEXT," +
                "DEL_DISTANCE              DOUBLE)";
        db.execSQL(query);
    }

    /**
     * Each block is a separate if rather than an else-if, so an older database runs every block
     * above its version in turn. From version 105, the blocks for 106 through 143 run and the
     * first three are skipped; from 143 or later, nothing runs. A column added to createTable
     * needs a matching block here with a new threshold. Otherwise upgraded installs lack the
     * column, and readOrder would fail on them if it reads that column.
     */
    public void upgradeTable(final SQLiteDatabase db, int fromVersion, final int toVersion) {
        if (fromVersion < 100) {
            // ALTER TABLE ADD COLUMN appends at the end of the table, so upgraded tables end up
            // with a different column order from new ones. readOrder's lookups by name make that
            // harmless.
            execSafely(db, "ALTER TABLE ORDER_MASTER ADD COLUMN LOYALTY_AMOUNT_APPLIED FLOAT");
            execSafely(db, "ALTER TABLE ORDER_MASTER ADD COLUMN LOYALTY_POINT_CONSUMED INTEGER");
        }

        if (fromVersion < 101) {
            execSafely(db, "ALTER TABLE ORDER_MASTER ADD COLUMN FAVOURITE_ORDERS TEXT");
            execSafely(db, "ALTER TABLE ORDER_MASTER ADD COLUMN FAVOURITE_ORDER_TAG TEXT");
        }

        if (fromVersion < 103) {
            execSafely(db, "ALTER TABLE ORDER_MASTER ADD COLUMN PAYMENT_STATUS TEXT");
            execSafely(db, "ALTER TABLE ORDER_MASTER ADD COLUMN PAYMENT_COMMENTS TEXT");
            execSafely(db, "ALTER TABLE ORDER_MASTER ADD COLUMN REFUND_STATUS TEXT");
            execSafely(db, "ALTER TABLE ORDER_MASTER ADD COLUMN REFUND_COMMENTS TEXT");
        }

        if (fromVersion < 106) {
            execSafely(db, "ALTER TABLE ORDER_MASTER ADD COLUMN PAYMENT_TRANSACTION_NUMBER TEXT");
            execSafely(db, "ALTER TABLE ORDER_MASTER ADD COLUMN REFUND_TRANSACTION_NUMBER TEXT");
        }

        if (fromVersion < 108) {
            execSafely(db, "ALTER TABLE ORDER_MASTER ADD COLUMN CARD_CONV_CHARGES FLOAT");
            execSafely(db, "ALTER TABLE ORDER_MASTER ADD COLUMN CREATED_TIME LONG");
            execSafely(db, "ALTER TABLE ORDER_MASTER ADD COLUMN ASAP_FLAG TEXT");
        }

        if (fromVersion < 111) {
            execSafely(db, "ALTER TABLE ORDER_MASTER ADD COLUMN CREDIT_APPLIED FLOAT");
        }
        if (fromVersion < 117) {
            execSafely(db, "ALTER TABLE ORDER_MASTER ADD COLUMN DELAY_TIME INTEGER");
        }
        if (fromVersion < 121) {
            execSafely(db, "ALTER TABLE ORDER_MASTER ADD COLUMN TIP_IN_CASH TEXT");
            execSafely(db, "ALTER TABLE ORDER_MASTER ADD COLUMN DELIVERY_TYPE TEXT");
        }

        if (fromVersion < 130) {
            execSafely(db, "ALTER TABLE ORDER_MASTER ADD COLUMN DINEIN_NUMBER_OF_GUEST INTEGER");
        }

        if (fromVersion < 133) {
            execSafely(db, "ALTER TABLE ORDER_MASTER ADD COLUMN SMS_PERMISSION TEXT");
            execSafely(db, "ALTER TABLE ORDER_MASTER ADD COLUMN EMAIL_PERMISSION TEXT");
        }

        if (fromVersion < 134) {
            execSafely(db, "ALTER TABLE ORDER_MASTER ADD COLUMN ADHOC_DISCOUNT FLOAT");
        }

        if (fromVersion < 136) {
            execSafely(db, "ALTER TABLE ORDER_MASTER ADD COLUMN BUSSINESS_NAME TEXT");
        }

        if (fromVersion < 141) {
            execSafely(db, "ALTER TABLE ORDER_MASTER ADD COLUMN SERVICE_CHARGE FLOAT");
            execSafely(db, "ALTER TABLE ORDER_MASTER ADD COLUMN UNDER_VALUE_DELIVERY_CHARGE FLOAT");
        }

        if (fromVersion < 142) {
            execSafely(db, "ALTER TABLE ORDER_MASTER ADD COLUMN CCZIPCODE TEXT");
            execSafely(db, "ALTER TABLE ORDER_MASTER ADD COLUMN DELIVERY_STATUS TEXT");
        }

        if (fromVersion < 143) {
            execSafely(db, "ALTER TABLE ORDER_MASTER ADD COLUMN DEL_DISTANCE DOUBLE");
        }
    }

    /**
     * Zeroes both order ids and sets the status to OIP for the row with this _id. Afterwards the
     * row is only reachable by _id: findOrder and deleteOrder fall back from an orderId of 0, and
     * listOrders with onlyOrderId drops it.
     */
    public void resetOrder(final int id) {
        final ContentValues values = new ContentValues();
        values.put("ORDER_ID", Integer.valueOf(0));
        values.put("DISPLAY_ORDER_ID", Integer.valueOf(0));
        values.put("ORDER_STATUS", "OIP");
        final String whereClause = "_id=" + id;
        AppDatabase.getDatabase().update("ORDER_MASTER", values, whereClause, null);
    }

    /**
     * Writes only ADHOC_DISCOUNT for the row with this _id. insertOrder and updateOrder also set
     * this column, so the last write wins.
     */
    public void updateAdhocDiscount(final int id, final float adHocDiscount) {
        final ContentValues values = new ContentValues();
        values.put("ADHOC_DISCOUNT", Float.valueOf(adHocDiscount));
        AppDatabase.getDatabase().update("ORDER_MASTER", values, "_id =" + id, null);
    }

    /**
     * Replaces CREDIT_APPLIED for the row with this _id, and no other column changes.
     */
    public void updateCreditApplied(int id, float creditApplied) {
        ContentValues values = new ContentValues();
        values.put("CREDIT_APPLIED", Float.valueOf(creditApplied));
        AppDatabase.getDatabase().update("ORDER_MASTER", values,  "_id=" + id, null);
    }

    /**
     * The orderId argument is matched against _id. Apart from createTable, this is the only place
     * that writes BUSSINESS_NAME; insertOrder and updateOrder leave it alone.
     */
    public void updateBusinessName(final int orderId, final String businessName) {
        final ContentValues values = new ContentValues();
        values.put("BUSSINESS_NAME", businessName);
        final String whereClause = "_id=" + orderId;
        AppDatabase.getDatabase().update("ORDER_MASTER", values, whereClause, null);
    }

    public void updateComments(final int id, final String comments) {
        final ContentValues values = new ContentValues();
        values.put("COMMENTS", comments);
        AppDatabase.getDatabase().update("ORDER_MASTER", values, "_id =" + id, null);
    }

    public void updateTotal(final int id, final float totalAmount) {
        final ContentValues values = new ContentValues();
        values.put("TOTAL_AMOUNT", Float.valueOf(totalAmount));
        AppDatabase.getDatabase().update("ORDER_MASTER", values, "_id =" + id, null);
    }

    /** How many stored rows carry this order's server ORDER_ID. */
    public int countOrder(final PaymentDetails mOrder) {
        Cursor cursor = null;
        try {
            cursor = AppDatabase.getDatabase().rawQuery("SELECT COUNT(*) FROM ORDER_MASTER WHERE ORDER_ID=?",
                    new String[] {String.valueOf(mOrder.getServerOrderId())});
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Writes only SERVICE_CHARGE. updateAmounts also writes this column, so whichever call runs
     * later decides its value.
     */
    public void updateServiceCharge(final int id, final float serviceCharge) {
        final ContentValues values = new ContentValues();
        values.put("SERVICE_CHARGE", Float.valueOf(serviceCharge));
        AppDatabase.getDatabase().update("ORDER_MASTER", values, "_id =" + id, null);
    }

    /**
     * orderId is matched against _id, and all four delivery figures are replaced together.
     * DELIVERY_TYPE and the guest count are left as they were.
     */
    public void updateDeliveryCharges(int orderId, int deliveryAddressId, float deliveryCharges, float underValueDeliveryCharge, double distance) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("DEL_CHARGES", deliveryCharges);
        contentValues.put("DELIVERY_ADDRESS_ID", deliveryAddressId);
        contentValues.put("UNDER_VALUE_DELIVERY_CHARGE", underValueDeliveryCharge);
        contentValues.put("DEL_DISTANCE", distance);
        String whereClause = "_id=" + orderId;
        AppDatabase.getDatabase().update("ORDER_MASTER", contentValues, whereClause, null);
    }

    /**
     * Overlaps updateDeliveryCharges on DELIVERY_ADDRESS_ID and DEL_CHARGES, so whichever runs
     * last decides those two columns. This method does not touch UNDER_VALUE_DELIVERY_CHARGE or
     * DEL_DISTANCE.
     */
    public void updateDeliveryInfo(final int id, final String deliveryType, final int noOfGuests, final int deliveryAddressId, final float deliveryCharges) {
        final ContentValues values = new ContentValues();
        values.put("DELIVERY_TYPE", deliveryType);
        values.put("DELIVERY_ADDRESS_ID", Integer.valueOf(deliveryAddressId));
        values.put("DEL_CHARGES", Float.valueOf(deliveryCharges));
        values.put("DINEIN_NUMBER_OF_GUEST", Integer.valueOf(noOfGuests));
        final String whereClause = "_id=" + id;
        AppDatabase.getDatabase().update("ORDER_MASTER", values, whereClause, null);
    }

    /**
     * Matched by _id. findOrder, listOrders and hasOrders only select favourites whose
     * FAVOURITE_ORDERS is exactly 'Y', and SQLite's default = comparison is case-sensitive. So
     * message must be Y for these filters to include the row; any other value, including
     * lower-case y, leaves it out.
     */
    public void updateFavourite(final int orderId, final String message, final String title) {
        final ContentValues values = new ContentValues();
        values.put("FAVOURITE_ORDERS", message);
        values.put("FAVOURITE_ORDER_TAG", title);
        AppDatabase.getDatabase().update("ORDER_MASTER", values, "_id=" + orderId, null);
    }

    /**
     * Matched by _id. frMessage goes to FR_COMMENTS and frTitle to FR_TITLE, which is the reverse
     * of the parameter order.
     */
    public void updateFrDetails(final int orderId, final String frCode, final String frMessage, final String frTitle) {
        final ContentValues values = new ContentValues();
        values.put("FR_CODE", frCode);
        values.put("FR_TITLE", frTitle);
        values.put("FR_COMMENTS", frMessage);
        final String whereClause = "_id=" + orderId;
        AppDatabase.getDatabase().update("ORDER_MASTER", values, whereClause, null);
    }

    /**
     * Writes the loyalty pair unconditionally, unlike updateAmounts, which skips these two columns
     * when syncDB is true.
     */
    public void updateLoyalty(final int id, float loyaltyAmount, final int loyaltyPoint) {
        final ContentValues values = new ContentValues();
        values.put("LOYALTY_AMOUNT_APPLIED", Float.valueOf(loyaltyAmount));
        values.put("LOYALTY_POINT_CONSUMED", Integer.valueOf(loyaltyPoint));
        AppDatabase.getDatabase().update("ORDER_MASTER", values, "_id=" + id, null);
    }
}
