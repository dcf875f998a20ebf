/*
 * Stores and loads rows of the MENUITEM_MASTER SQLite table, carrying each row in an Invoice
 * object whose properties are paired one-to-one with table columns. toContentValues turns an
 * Invoice into column values for inserts, and readMenuItem turns the current cursor row back into
 * an Invoice. Each query method builds its SQL, runs it on AppDatabase.getDatabase(), passes
 * matching rows to readMenuItem and releases the cursor in a finally block so it is closed even
 * when reading throws. Queries that join MENUCATEGORY_MASTER also fill the category and
 * price-label fields. createTable builds the full schema for new databases, and upgradeTable adds
 * later columns to older ones.
 */
package app.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.config.AppSession;
import app.data.model.Invoice;
import app.db.AppDatabase;
import app.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class MenuItemDao extends BaseDao {

    public MenuItemDao(Context context) {
        super(context);
    }

    /**
     * Maps each Invoice getter to one column, and readMenuItem reads the same pairs back, so a
     * column added here needs its matching setter call there. _id is left out so SQLite assigns it
     * through AUTOINCREMENT.
     */
    private ContentValues toContentValues(Invoice item) {
        ContentValues values = new ContentValues();
        values.put("MENU_ID", item.getOrderNumber());
        values.put("RESTAURANT_ID", item.getGuestCount());
        values.put("CATEGORY_ID", item.getSeats());
        values.put("SHORT_DESC", item.getCustomerName());
        values.put("LONG_DESC", item.getPaymentMethod());
        values.put("SEQUENCE", item.getItemCount());
        values.put("PRICE1", item.getSubtotal());
        values.put("PRICE2", item.getTaxAmount());
        values.put("PRICE3", item.getTipAmount());
        values.put("IMAGE_FILE", item.getCardType());
        values.put("LAST_MODIFIED_TIME", item.getIssuedAt());
        values.put("VNTYPE", item.getReceiptCode());
        values.put("MIN_ORDER_QTY", item.getDiscountCount());
        values.put("PREP_TIME_DAY", item.getPrintCount());
        values.put("PREP_TIME_MINUTES", item.getCopies());
        values.put("EXPIRATION_DATE", item.getDueAt());
        values.put("MAX_ORDER_QTY", item.getServiceCharge());
        return values;
    }

    /**
     * includePriceLabels may be true only when the cursor carries the joined columns, because
     * getColumnIndex gives -1 for an absent column and the getters cannot read that index.
     * includeMenuLabels is not read from the cursor; it is stored directly as the paid flag.
     */
    private Invoice readMenuItem(Cursor cursor, boolean includePriceLabels, boolean includeMenuLabels) {
        Invoice item = new Invoice();
        item.setOrderNumber(cursor.getInt(cursor.getColumnIndex("MENU_ID")));
        item.setGuestCount(cursor.getInt(cursor.getColumnIndex("RESTAURANT_ID")));
        item.setSeats(cursor.getInt(cursor.getColumnIndex("CATEGORY_ID")));
        item.setCustomerName(cursor.getString(cursor.getColumnIndex("SHORT_DESC")));
        item.setPaymentMethod(cursor.getString(cursor.getColumnIndex("LONG_DESC")));
        item.setItemCount(cursor.getInt(cursor.getColumnIndex("SEQUENCE")));
        item.setSubtotal(cursor.getFloat(cursor.getColumnIndex("PRICE1")));
        item.setTaxAmount(cursor.getFloat(cursor.getColumnIndex("PRICE2")));
        item.setTipAmount(cursor.getFloat(cursor.getColumnIndex("PRICE3")));
        item.setCardType(cursor.getString(cursor.getColumnIndex("IMAGE_FILE")));
        item.setIssuedAt(cursor.getLong(cursor.getColumnIndex("LAST_MODIFIED_TIME")));
        item.setReceiptCode(cursor.getString(cursor.getColumnIndex("VNTYPE")));
        item.setPaid(includeMenuLabels);

        // Category columns are only present when the query joined MENUCATEGORY_MASTER
        if (includePriceLabels) {
            item.setFooter(cursor.getString(cursor.getColumnIndex("PRICE_LBL_1NAME")));
            item.setHeader(cursor.getString(cursor.getColumnIndex("PRICE_LBL_2NAME")));
            item.setTrailer(cursor.getString(cursor.getColumnIndex("PRICE_LBL_3NAME")));
            item.setMessage(cursor.getString(cursor.getColumnIndex("CATEGORY_SHORT_DESC")));
            item.setRemark(cursor.getString(cursor.getColumnIndex("CATEGORY_LONG_DESC")));
        }

        // Android cursors return 0 for NULL numeric values, so rows written before upgradeTable
        // added these columns read as 0; an EXPIRATION_DATE of 0 is what the queries treat as
        // never expiring.
        item.setDiscountCount(cursor.getInt(cursor.getColumnIndex("MIN_ORDER_QTY")));
        item.setPrintCount(cursor.getInt(cursor.getColumnIndex("PREP_TIME_DAY")));
        item.setCopies(cursor.getInt(cursor.getColumnIndex("PREP_TIME_MINUTES")));
        item.setDueAt(cursor.getLong(cursor.getColumnIndex("EXPIRATION_DATE")));
        item.setServiceCharge(cursor.getInt(cursor.getColumnIndex("MAX_ORDER_QTY")));
        return item;
    }

    public void insertMenuItem(Invoice item) {
        insertRow("MENUITEM_MASTER", toContentValues(item));
    }

    /**
     * A positive categoryId wins and restaurantId is then ignored: (5, 0) deletes every row of
     * restaurant 5, while (5, 12) deletes only rows of category 12.
     */
    public void deleteItems(int restaurantId, int categoryId) {
        String where = categoryId > 0 ? "CATEGORY_ID=" + categoryId : "RESTAURANT_ID=" + restaurantId;
        AppDatabase.getDatabase().delete("MENUITEM_MASTER", where, null);
    }

    /**
     * Returns the first matching row, or null if none. With a blank category it looks up MENU_ID
     * alone; otherwise it joins the category and requires the category text to equal any of its
     * three price-label names. The date filter keeps rows whose expiry is 0 or not before date:
     * with date 1000, expiries 0 and 1500 pass, 900 does not.
     */
    public Invoice findMenuItem(int itemId, String category, long date) {
        Invoice item = null;
        Cursor cursor = null;
        try {
            String sql;
            String[] args = null;
            if (AppUtil.isBlank(category)) {
                sql = "SELECT MI.*  FROM MENUITEM_MASTER MI WHERE MENU_ID=" + itemId +
                        " AND (MI.EXPIRATION_DATE=0 OR MI.EXPIRATION_DATE >=" + date + ")";
            }
            else {
                sql = "SELECT MI.*,MC.SHORT_DESC AS CATEGORY_SHORT_DESC,MC.LONG_DESC AS CATEGORY_LONG_DESC," +
                        "MC.PRICE_LBL_1NAME,MC.PRICE_LBL_2NAME,MC.PRICE_LBL_3NAME " +
                        "FROM MENUITEM_MASTER MI " +
                        "JOIN MENUCATEGORY_MASTER MC ON MI.CATEGORY_ID = MC.CATEGORY_ID " +
                        "WHERE MI.MENU_ID=" + itemId +
                        " AND (MC.PRICE_LBL_1NAME=? OR " +
                        "MC.PRICE_LBL_2NAME=? OR " +
                        "MC.PRICE_LBL_3NAME=?)" +
                        " AND (MI.EXPIRATION_DATE=0 OR MI.EXPIRATION_DATE >=" + date + ")";
                // The same value is bound once for each of the three ? placeholders, in order.
                args = new String[]{category, category, category};
            }

            cursor = AppDatabase.getDatabase().rawQuery(sql, args);
            if (cursor.moveToFirst()) {
                // The label columns exist only in the join branch, so this flag repeats that
                // branch's condition.
                item = readMenuItem(cursor, !AppUtil.isBlank(category), false);
            }
        } finally {
            closeCursor(cursor);
        }
        return item;
    }

    /**
     * Unlike findMenuItem, there is no expiry filter; the first row with this MENU_ID is returned,
     * or null.
     */
    public Invoice findByMenuId(int itemId) {
        Invoice item = null;
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM MENUITEM_MASTER WHERE MENU_ID=" + itemId;
            cursor = AppDatabase.getDatabase().rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                item = readMenuItem(cursor, false, false);
            }
        } finally {
            closeCursor(cursor);
        }
        return item;
    }

    /**
     * itemIds is placed verbatim inside IN (...), so it must be a comma-separated id list such as
     * "3,7,9". Only the first row is read: the item with the largest PREP_TIME_DAY, ties broken by
     * the largest PREP_TIME_MINUTES; null if none match.
     */
    public Invoice findByMenuIds(String itemIds) {
        Invoice item = null;
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM MENUITEM_MASTER WHERE MENU_ID IN (" + itemIds + ")" +
                    " ORDER BY PREP_TIME_DAY DESC,PREP_TIME_MINUTES DESC";
            cursor = AppDatabase.getDatabase().rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                item = readMenuItem(cursor, false, false);
            }
        } finally {
            closeCursor(cursor);
        }
        return item;
    }

    /**
     * Returns null rather than an empty list when nothing matches, so callers must check for null.
     * A limit of 0 or less adds no LIMIT clause.
     */
    public ArrayList<Invoice> listByCategory(int categoryId, int limit, long date, boolean includeMenuLabels) {
        ArrayList<Invoice> items = null;
        Cursor cursor = null;
        try {
            String sql = "SELECT MI.* FROM MENUITEM_MASTER MI WHERE CATEGORY_ID=" + categoryId +
                    " AND (MI.EXPIRATION_DATE=0 OR MI.EXPIRATION_DATE >=" + date + ")" +
                    " ORDER BY MI.SEQUENCE ASC";
            if (limit > 0) {
                sql += " LIMIT " + limit;
            }
            cursor = AppDatabase.getDatabase().rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                items = new ArrayList<>();
                do {
                    items.add(readMenuItem(cursor, false, includeMenuLabels));
                } while (cursor.moveToNext());
            }
        } finally {
            closeCursor(cursor);
        }
        return items;
    }

    /**
     * Groups matching items into lists keyed by CATEGORY_ID. A positive categoryId reads just that
     * category with no join and no service, query or date filter; otherwise restaurantId, service,
     * query, fromBot and date all narrow the joined query. An empty map, never null, comes back
     * when no rows match.
     */
    public HashMap<Integer, ArrayList<Invoice>> groupByCategory(int categoryId, int restaurantId, String service, String query, long date, boolean fromBot) {
        HashMap<Integer, ArrayList<Invoice>> itemMap = new HashMap<>();
        ArrayList<String> args = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql;
            if (categoryId > 0) {
                sql = "SELECT MI.* FROM MENUITEM_MASTER MI" +
                        " WHERE CATEGORY_ID=" + categoryId +
                        " ORDER BY MI.SEQUENCE ASC";
            } else {
                sql = "SELECT MI.*,MC.SHORT_DESC AS CATEGORY_SHORT_DESC,MC.LONG_DESC AS CATEGORY_LONG_DESC," +
                        "MC.PRICE_LBL_1NAME,MC.PRICE_LBL_2NAME,MC.PRICE_LBL_3NAME FROM MENUITEM_MASTER MI " +
                        "  JOIN MENUCATEGORY_MASTER MC ON MI.CATEGORY_ID = MC.CATEGORY_ID " +
                        "WHERE MI.RESTAURANT_ID=" + restaurantId;
                // For "N" the CATEGORY_TYPE filter is added only when the session service type is
                // neither "BT" nor "ON"; with either of those, categories of every type are
                // returned.
                if ("N".equals(service)) {
                    if (!"BT".equals(AppSession.getInstance(context).getServiceType()) &&
                            !"ON".equals(AppSession.getInstance(context).getServiceType())) {
                        sql += " AND MC.CATEGORY_TYPE=?";
                        args.add(service);
                    }
                } else {
                    // Any service value other than "N", including null, always adds the filter;
                    // String.valueOf turns null into the text "null".
                    sql += " AND MC.CATEGORY_TYPE=?";
                    args.add(String.valueOf(service));
                }
                if (!AppUtil.isBlank(query)) {
                    sql += " AND MI.SHORT_DESC LIKE ?";
                    // Wrapping in % matches the text anywhere in SHORT_DESC, so "tea" also matches
                    // "Iced tea".
                    args.add("%" + query + "%");
                }
                sql += " AND MC.SHOW_IN_MENU_LIST='Y'";
                // fromBot switches between only "CP" categories and every category except "CP".
                if (fromBot)
                    sql += " AND MC.USAGE_TYPE='" + "CP" + "'";
                else
                    sql += " AND MC.USAGE_TYPE !='" + "CP" + "'";
                sql += " AND (MI.EXPIRATION_DATE=0 OR MI.EXPIRATION_DATE >=" + date + ")" +
                        " ORDER BY MC.CATEGORY_TYPE DESC,MC.SEQUENCE ASC,MI.SEQUENCE ASC";
            }
            // args holds the bound values in the order their ? placeholders were appended; with
            // none it is an empty array.
            cursor = AppDatabase.getDatabase().rawQuery(sql, args.toArray(new String[0]));
            if (cursor.moveToFirst()) {
                // Category columns come only from the joined query used when categoryId is 0 or
                // less.
                boolean includeCategory = (categoryId <= 0);
                do {
                    int menuCategoryId = cursor.getInt(cursor.getColumnIndex("CATEGORY_ID"));
                    ArrayList<Invoice> items = itemMap.get(menuCategoryId);
                    if (items == null) {
                        items = new ArrayList<>();
                    }
                    items.add(readMenuItem(cursor, includeCategory, false));
                    // Putting back an existing list changes nothing, but a newly created list is
                    // only stored by this call. HashMap keeps no key order, so the ORDER BY fixes
                    // the order within each list, not between categories.
                    itemMap.put(menuCategoryId, items);
                } while (cursor.moveToNext());
            }
        } finally {
            closeCursor(cursor);
        }
        return itemMap;
    }

    /**
     * Only whether a row exists matters; the LIMIT stops the query reading the restaurant's whole
     * menu.
     */
    public boolean hasItemsForRestaurant(int restaurantId) {
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM MENUITEM_MASTER WHERE RESTAURANT_ID=" + restaurantId + " LIMIT 2";
            cursor = AppDatabase.getDatabase().rawQuery(sql, null);
            if (cursor.moveToFirst()) return true;
        } finally {
            closeCursor(cursor);
        }
        return false;
    }

    public void createTable(SQLiteDatabase db) {
        // Declares every column upgradeTable adds, so a freshly created table needs no upgrade
        // steps.
        db.execSQL("CREATE TABLE MENUITEM_MASTER (" +
                "_id \t\t\t\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT," +
                "MENU_ID \t\t\t\t\tINTEGER," +
                "RESTAURANT_ID \t\t\tINTEGER," +
                "CATEGORY_ID \t\t\t\tINTEGER," +
                "SHORT_DESC \t\t\t\tTEXT," +
                "LONG_DESC\t\t\t\tTEXT," +
                "SEQUENCE \t\t\t\tINTEGER," +
                "PRICE1\t\t\t\t\tFLOAT," +
                "PRICE2\t\t\t\t\tFLOAT," +
                "PRICE3\t\t\t\t\tFLOAT," +
                "LAST_MODIFIED_TIME \t\tLONG," +
                "VNTYPE\t\t\t\t\tTEXT," +
                "MIN_ORDER_QTY \t\t\tINTEGER," +
                "PREP_TIME_DAY            INTEGER," +
                "PREP_TIME_MINUTES \t\tINTEGER," +
                "SINGLE_SELECT\t\t    TEXT," +
                "EXPIRATION_DATE \t\t    LONG," +
                "IMAGE_FILE \t\t\t\tTEXT," +
                "MAX_ORDER_QTY            INTEGER)");
    }

    /**
     * Each block runs when the old version is below its threshold, so a database at version 120
     * gets the 126, 127 and 131 blocks in that order, while one at 130 gets only the last.
     * Existing rows hold NULL in each added column.
     */
    public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 119) {
            execSafely(db, "ALTER TABLE MENUITEM_MASTER ADD COLUMN MIN_ORDER_QTY INTEGER");
        }
        if (oldVersion < 126) {
            execSafely(db, "ALTER TABLE MENUITEM_MASTER ADD COLUMN PREP_TIME_DAY INTEGER");
            execSafely(db, "ALTER TABLE MENUITEM_MASTER ADD COLUMN PREP_TIME_MINUTES INTEGER");
        }
        if (oldVersion < 127) {
            execSafely(db, "ALTER TABLE MENUITEM_MASTER ADD COLUMN SINGLE_SELECT TEXT");
            execSafely(db, "ALTER TABLE MENUITEM_MASTER ADD COLUMN EXPIRATION_DATE LONG");
        }
        if (oldVersion < 131) {
            execSafely(db, "ALTER TABLE MENUITEM_MASTER ADD COLUMN MAX_ORDER_QTY INTEGER");
            execSafely(db, "ALTER TABLE MENUITEM_MASTER ADD COLUMN IMAGE_FILE TEXT");
        }
    }

    public void updateImageFile(int itemId, String imageFile) {
        ContentValues values = new ContentValues();
        values.put("IMAGE_FILE", imageFile);
        String where = "MENU_ID=" + itemId;
        // Updates every row with this MENU_ID; if none exists, nothing changes and no row is
        // inserted.
        AppDatabase.getDatabase().update("MENUITEM_MASTER", values, where, null);
    }
}
