/*
 * Persists order line items in ORDER_DETAIL_MASTER as PaymentSummary objects and answers yes/no
 * and count questions about an order's lines. The row reads go through fromCursor, which copies
 * the ten table columns by name, so plain selects and joins with MENUITEM_MASTER can share it.
 * Each query method gets the shared handle from AppDatabase.getDatabase, walks the cursor and
 * closes it in a finally block, so a failed read still releases the cursor. createTable builds the
 * current schema for new databases, and upgradeTable adds columns introduced since older schema
 * versions; the two must describe the same columns.
 */
package app.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.data.model.PaymentSummary;
import app.db.AppDatabase;
import app.util2.TextUtils2;

import java.util.ArrayList;

public class OrderDetailDao extends BaseDao {
    public OrderDetailDao(Context context) {
        super(context);
    }

    /**
     * Each column index is looked up by name, so this works for SELECT * and for joins that add
     * extra columns. Every listed column must be in the result, though: getColumnIndex returns -1
     * for a missing one and the read then fails.
     */
    private PaymentSummary fromCursor(Cursor cursor) {
        PaymentSummary detailCur = new PaymentSummary();
        detailCur.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        detailCur.setOrderDetailId(cursor.getInt(cursor.getColumnIndex("ORDER_DETAIL_ID")));
        detailCur.setOrderId(cursor.getInt(cursor.getColumnIndex("ORDER_ID")));
        detailCur.setMenuId(cursor.getInt(cursor.getColumnIndex("MENU_ID")));
        detailCur.setMenuQuantity(cursor.getFloat(cursor.getColumnIndex("MENU_QUANTITY")));
        detailCur.setPrice(cursor.getFloat(cursor.getColumnIndex("PRICE")));
        detailCur.setPriceLabel(cursor.getString(cursor.getColumnIndex("PRICE_LABEL")));
        detailCur.setLoyaltyAmountApplied(cursor.getFloat(cursor.getColumnIndex("LOYALTY_AMOUNT_APPLIED")));
        detailCur.setNote(cursor.getString(cursor.getColumnIndex("ORDER_NOTES")));
        detailCur.setClosedDealMenu(cursor.getString(cursor.getColumnIndex("CLOSED_DEAL_MENU")));
        return detailCur;
    }

    /**
     * True when the order has at least one line that is free (PRICE stored as 0) and marked
     * CLOSED_DEAL_MENU 'Y'. Only whether a first row exists is checked.
     */
    public boolean hasClosedFreeItems(int order_id) {
        boolean result = false;
        // WHERE 1=1 lets each later condition be appended starting with AND.
        String query = "SELECT * FROM ORDER_DETAIL_MASTER WHERE 1=1";
        query += " AND ORDER_ID =" + order_id;
        query += " AND PRICE=0";
        query += " AND CLOSED_DEAL_MENU='Y'";
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = AppDatabase.getDatabase();
            cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                result = true;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * AUTOINCREMENT assigns _id, and the int from insertRow is returned. Every key is put, so a
     * null getClosedDealMenu is written as NULL explicitly and the column default 'N' does not
     * apply.
     */
    public int insertDetail(PaymentSummary detail) {
        ContentValues values = new ContentValues();
        values.put("ORDER_DETAIL_ID", detail.getOrderDetailId());
        values.put("ORDER_ID", detail.getOrderId());
        values.put("MENU_ID", detail.getMenuId());
        values.put("MENU_QUANTITY", detail.getMenuQuantity());
        values.put("PRICE", detail.getPrice());
        values.put("PRICE_LABEL", detail.getPriceLabel());
        values.put("LOYALTY_AMOUNT_APPLIED", detail.getLoyaltyAmountApplied());
        values.put("ORDER_NOTES", detail.getNote());
        values.put("CLOSED_DEAL_MENU", detail.getClosedDealMenu());
        return insertRow("ORDER_DETAIL_MASTER", values);
    }

    /**
     * Removes every line of the order at once. Rows in ORDER_DETAIL_OPTION_MASTER that point at
     * these lines are not touched here.
     */
    public void deleteByOrderId(int order_id) {
        String where = "ORDER_ID=" + order_id;
        SQLiteDatabase db = AppDatabase.getDatabase();
        db.delete("ORDER_DETAIL_MASTER", where, null);
    }

    /**
     * Matches the table's _id, not ORDER_DETAIL_ID, so pass the value that fromCursor put into
     * setId.
     */
    public void deleteById(int order_detail_id) {
        String where = "_id=" + order_detail_id;
        SQLiteDatabase db = AppDatabase.getDatabase();
        db.delete("ORDER_DETAIL_MASTER", where, null);
    }

    /**
     * Counts DISTINCT _id, and because _id is the primary key this equals the number of lines in
     * the order. With no lines the single result row holds 0.
     */
    public int countByOrder(int order_id) {
        String query = "SELECT count(DISTINCT _id) FROM ORDER_DETAIL_MASTER WHERE ORDER_ID="+order_id;
        Cursor cursor = null;
        int result = 0;
        SQLiteDatabase db = null;
        try {
            db = AppDatabase.getDatabase();
            cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
    /**
     * Builds a comma list such as "12,40,7" with each menu id once. With no rows the result is an
     * empty string.
     */
    public String getMenuIdsByOrder(int order_id) {
        String query = "SELECT DISTINCT MENU_ID FROM ORDER_DETAIL_MASTER WHERE ORDER_ID="+order_id;
        Cursor cursor = null;
        StringBuilder menuIdsStr = null;
        SQLiteDatabase db = null;
        try {
            db = AppDatabase.getDatabase();
            cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                do {
                    if (menuIdsStr == null) {
                        menuIdsStr = new StringBuilder();
                        menuIdsStr.append(cursor.getInt(0));
                    }
                    else {
                        menuIdsStr.append(",");
                        menuIdsStr.append(cursor.getInt(0));
                    }
                }
                while (cursor.moveToNext());
            }

        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return menuIdsStr == null ? "" : menuIdsStr.toString();
    }

    /**
     * Returns Cursor.getCount over the full rows, which gives the same figure as countByOrder.
     * When there are no rows moveToFirst fails and 0 is returned. The early return still runs the
     * finally block, so the cursor is closed.
     */
    public int getDetailCount(int order_id) {
        String query = "SELECT * FROM ORDER_DETAIL_MASTER WHERE ORDER_ID=" + order_id;
        Cursor cursor = null;
        int result = 0;
        SQLiteDatabase db = null;
        try {
            db = AppDatabase.getDatabase();
            cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                return cursor.getCount();
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * When order_detail_id is zero or less, no _id filter is added and the first row of the whole
     * table, in SQLite's order, is returned. Otherwise the method returns the matching line, or
     * null when none exists.
     */
    public PaymentSummary getDetail(int order_detail_id) {
        String query = "SELECT * FROM ORDER_DETAIL_MASTER WHERE 1=1";
        if (order_detail_id > 0) {
            query += " AND _id=" + order_detail_id;
        }
        Cursor cursor = null;
        PaymentSummary detail = null;
        SQLiteDatabase db = null;
        try {
            db = AppDatabase.getDatabase();
            cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                detail = fromCursor(cursor);
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return detail;
    }

    /**
     * Each filter is applied only when given: an id above zero, or a non-empty price_label. The
     * ids are joined into the SQL text, while price_label is bound as the one ? argument, so args
     * stays null unless that placeholder exists. For example, searchDetails(5, 0, null) returns
     * every line of order 5. When nothing matches the result is null, not an empty list.
     */
    public ArrayList<PaymentSummary> searchDetails(int order_id, int menu_id, String price_label) {
        String query = "SELECT * FROM ORDER_DETAIL_MASTER WHERE 1=1";
        String[] args = null;
        if (order_id > 0) {
            query += " AND ORDER_ID=" + order_id;
        }
        if (menu_id > 0) {
            query += " AND MENU_ID=" + menu_id;
        }
        if (!TextUtils2.isEmpty(price_label)) {
            query += " AND PRICE_LABEL=?";
            args = new String[]{price_label};
        }
        Cursor cursor = null;
        ArrayList<PaymentSummary> details = null;
        SQLiteDatabase db = null;
        try {
            db = AppDatabase.getDatabase();
            cursor = db.rawQuery(query, args);
            if (cursor.moveToFirst()) {
                details = new ArrayList<PaymentSummary>();
                do {
                    PaymentSummary detail = fromCursor(cursor);
                    details.add(detail);
                }
                while (cursor.moveToNext());
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return details;
    }

    /**
     * The inner join drops any line whose MENU_ID has no MENUITEM_MASTER row. Newest lines come
     * first because of the descending _id order. Unlike searchDetails, this returns an empty list
     * when nothing matches.
     */
    public ArrayList<PaymentSummary> getDetailsWithNames(int order_id) {
        String query = "SELECT M.SHORT_DESC,OD.* FROM MENUITEM_MASTER M";
                query += " INNER JOIN ORDER_DETAIL_MASTER OD ON M.MENU_ID=OD.MENU_ID";
                query += " WHERE OD.ORDER_ID=" + order_id;
                query += " ORDER BY OD._id DESC";
        Cursor cursor = null;
        ArrayList<PaymentSummary> details = new ArrayList<PaymentSummary>();
        SQLiteDatabase db = null;
        try {
            db = AppDatabase.getDatabase();
            cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    PaymentSummary detail = fromCursor(cursor);
                    // SHORT_DESC exists only in this joined result, so it is read here rather than
                    // in fromCursor.
                    detail.setShortDesc(cursor.getString(cursor.getColumnIndex("SHORT_DESC")));
                    details.add(detail);
                }
                while (cursor.moveToNext());
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return details;
    }

    /**
     * True when any line of the order belongs to a menu item whose category has USAGE_TYPE 'CP'.
     * The category is reached by joining through MENUITEM_MASTER to MENUCATEGORY_MASTER.
     */
    public boolean hasPromoItems(int order_id) {
        String query = "SELECT * FROM ORDER_DETAIL_MASTER OD";
        query += " INNER JOIN MENUITEM_MASTER M ON OD.MENU_ID = M.MENU_ID  ";
        query += " INNER JOIN MENUCATEGORY_MASTER MC ON M.CATEGORY_ID = MC.CATEGORY_ID ";
        query += " WHERE 1=1 AND OD.ORDER_ID="+order_id;
        query += " AND MC.USAGE_TYPE='CP'";
        Cursor cursor = null;
        boolean promoFound = false;
        SQLiteDatabase db = null;
        try {
            db = AppDatabase.getDatabase();
            cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                promoFound = true;
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return promoFound;
    }

    /**
     * True when at least one line of the order joins to a MENUITEM_MASTER row. Lines whose MENU_ID
     * has no menu item do not count.
     */
    public boolean hasMenuItems(int order_id) {
        String query = "SELECT * FROM ORDER_DETAIL_MASTER OD"
                + " INNER JOIN MENUITEM_MASTER M ON OD.MENU_ID=M.MENU_ID"
                + " WHERE ORDER_ID=" + order_id;
        Cursor cursor = null;
        boolean promoFound = false;
        SQLiteDatabase db = null;
        try {
            db = AppDatabase.getDatabase();
            cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                promoFound = true;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return promoFound;
    }

    /**
     * CLOSED_DEAL_MENU defaults to 'N' only when an insert leaves that column out. The columns
     * created here must match those read by fromCursor.
     */
    public void createTable(SQLiteDatabase database) {
        database.execSQL(
                "CREATE TABLE ORDER_DETAIL_MASTER (_id \t\t\t\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT," +
                "ORDER_DETAIL_ID \t\t\tINTEGER," +
                "ORDER_ID \t\t\t\tINTEGER," +
                "MENU_ID \t\t\t\t\tINTEGER," +
                "MENU_QUANTITY \t\t\tFLOAT," +
                "PRICE \t\t\t\t\tFLOAT," +
                "LOYALTY_AMOUNT_APPLIED \tFLOAT," +
                "ORDER_NOTES  \t\t\tTEXT," +
                "CLOSED_DEAL_MENU\t\t    TEXT DEFAULT 'N'," +
                "PRICE_LABEL \t\t\t\tTEXT)");
    }

    /**
     * The version checks are independent, so an old database receives every step it lacks in one
     * pass. From 99 both blocks run and add LOYALTY_AMOUNT_APPLIED, ORDER_NOTES and
     * CLOSED_DEAL_MENU; from 110 only the CLOSED_DEAL_MENU step runs. newVersion is not consulted.
     */
    public void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion < 100) {
            execSafely(database, "ALTER TABLE ORDER_DETAIL_MASTER ADD COLUMN LOYALTY_AMOUNT_APPLIED FLOAT");
            execSafely(database, "ALTER TABLE ORDER_DETAIL_MASTER ADD COLUMN ORDER_NOTES TEXT");
        }
        if (oldVersion < 127) {
            execSafely(database, "ALTER TABLE ORDER_DETAIL_MASTER ADD COLUMN CLOSED_DEAL_MENU TEXT DEFAULT 'N'");
        }
    }

    /**
     * Writes quantity, notes and the deal flag. PRICE is overwritten only when closed_price is
     * positive, so passing 0 keeps the stored price. Returns the number of rows changed, which is
     * 0 when no row has detail.getId() as its _id.
     */
    public int updateDetail(PaymentSummary detail, float closed_price) {
        ContentValues values = new ContentValues();
        values.put("MENU_QUANTITY", detail.getMenuQuantity());
        values.put("ORDER_NOTES",detail.getNote());
        values.put("CLOSED_DEAL_MENU", detail.getClosedDealMenu());
        if (closed_price > 0) {
            values.put("PRICE", closed_price);
        }
        String where = "_id=" + detail.getId();
        SQLiteDatabase db = AppDatabase.getDatabase();
        return db.update("ORDER_DETAIL_MASTER", values, where, null);
    }
}
