package app.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.config.AppSession;
import app.data.model.Product;
import app.db.AppDatabase;

/**
 * Access to the MENUCATEGORY_MASTER table.
 */
public class MenuCategoryDao extends BaseDao {

    /**
     * Instantiates a new menu category dao.
     *
     * @param context the context
     */
    public MenuCategoryDao(Context context) {
        super(context);
    }

    /**
     * Converts a category to column values.
     *
     * @param category the category
     * @return the content values
     */
    private ContentValues toValues(Product category) {
        ContentValues values = new ContentValues();
        // Product fields are reused as holders for category columns; this mapping must stay the
        // exact mirror of fromCursor, or values land in the wrong column on the next read.
        values.put("CATEGORY_ID", category.getPosition());
        values.put("RESTAURANT_ID", category.getStock());
        values.put("SHORT_DESC", category.getSku());
        values.put("LONG_DESC", category.getCategory());
        values.put("SEQUENCE", category.getSortOrder());
        values.put("PRICE_LBL_1NAME", category.getLabel());
        values.put("PRICE_LBL_2NAME", category.getColor());
        values.put("PRICE_LBL_3NAME", category.getIcon());
        values.put("PRICE_LBL_1DESC", category.getSummary());
        values.put("PRICE_LBL_2DESC", category.getUnit());
        values.put("PRICE_LBL_3DESC", category.getGroup());
        values.put("IMAGE_FILE", category.getTagline());
        values.put("CATEGORY_TYPE", category.getBrand());
        values.put("LAST_MODIFIED_TIME", category.getUpdatedAt());
        values.put("CLOSING_DEALS_LIMIT", category.getRank());
        values.put("CLOSING_DEALS_ORDER_LIMIT", category.getRating());
        // Written from getFlag and read back through setFlag, so the two accessors must refer
        // to the same value for SHOW_IN_MENU_LIST to round-trip.
        values.put("SHOW_IN_MENU_LIST", category.getFlag());
        values.put("SINGLE_SELECT_DEAL", category.getMode());
        values.put("USAGE_TYPE", category.getNotes());
        return values;
    }

    /**
     * Builds a category from the current cursor row.
     *
     * @param menu cursor positioned on a MENUCATEGORY_MASTER row
     * @return the category
     */
    private Product fromCursor(Cursor menu) {
        Product category = new Product();
        category.setPosition(menu.getInt(menu.getColumnIndex("CATEGORY_ID")));
        category.setStock(menu.getInt(menu.getColumnIndex("RESTAURANT_ID")));
        category.setSku(menu.getString(menu.getColumnIndex("SHORT_DESC")));
        category.setCategory(menu.getString(menu.getColumnIndex("LONG_DESC")));
        category.setSortOrder(menu.getInt(menu.getColumnIndex("SEQUENCE")));
        category.setLabel(menu.getString(menu.getColumnIndex("PRICE_LBL_1NAME")));
        category.setColor(menu.getString(menu.getColumnIndex("PRICE_LBL_2NAME")));
        category.setIcon(menu.getString(menu.getColumnIndex("PRICE_LBL_3NAME")));
        category.setSummary(menu.getString(menu.getColumnIndex("PRICE_LBL_1DESC")));
        category.setUnit(menu.getString(menu.getColumnIndex("PRICE_LBL_2DESC")));
        category.setGroup(menu.getString(menu.getColumnIndex("PRICE_LBL_3DESC")));
        category.setTagline(menu.getString(menu.getColumnIndex("IMAGE_FILE")));
        category.setBrand(menu.getString(menu.getColumnIndex("CATEGORY_TYPE")));
        category.setUpdatedAt(menu.getLong(menu.getColumnIndex("LAST_MODIFIED_TIME")));
        category.setRank(menu.getInt(menu.getColumnIndex("CLOSING_DEALS_LIMIT")));
        // Read as a float because the limit is compared against a float subtotal in the
        // closing-deal queries.
        category.setRating(menu.getFloat(menu.getColumnIndex("CLOSING_DEALS_ORDER_LIMIT")));
        category.setFlag(menu.getString(menu.getColumnIndex("SHOW_IN_MENU_LIST")));
        category.setMode(menu.getString(menu.getColumnIndex("SINGLE_SELECT_DEAL")));
        category.setNotes(menu.getString(menu.getColumnIndex("USAGE_TYPE")));
        return category;
    }

    /**
     * Inserts a category.
     *
     * @param category the category
     */
    public void saveCategory(Product category) {
        insertRow("MENUCATEGORY_MASTER", toValues(category));
    }

    /**
     * Deletes all categories of a restaurant.
     *
     * @param restaurantId the restaurant id
     */
    public void deleteByRestaurant(int restaurantId) {
        // Every row of the restaurant is removed, typically before its categories are saved again.
        String whereClause = "RESTAURANT_ID=" + restaurantId;
        AppDatabase.getDatabase().delete("MENUCATEGORY_MASTER", whereClause, null);
    }

    /**
     * Finds the categories of a restaurant that have a closing-deal order limit.
     *
     * @param restId the restaurant id
     * @return the matching categories
     */
    public ArrayList<Product> findAllByRestaurant(int restId) {
        ArrayList<Product> toxs = new ArrayList<>();
        Cursor menu = null;
        try {
            String sql = "SELECT * FROM MENUCATEGORY_MASTER WHERE 1=1 AND RESTAURANT_ID=" + restId + "";
            // Rows with a NULL, zero or negative order limit are excluded, so only categories that
            // act as closing deals are returned.
            sql += " AND CLOSING_DEALS_ORDER_LIMIT > 0";
            menu = AppDatabase.getDatabase().rawQuery(sql, null);
            if (menu.moveToFirst()) {
                do {
                    toxs.add(fromCursor(menu));
                }
                while (menu.moveToNext());
            }
        } finally {
            closeCursor(menu);
        }
        return toxs;
    }

    /**
     * Finds the single-select deal with the lowest order limit that is not below the given amount.
     *
     * @param restId   the restaurant id
     * @param subtotal the amount to compare with the order limit
     * @return the category, or null if there is none
     */
    public Product findLowestSingleDeal(int restId, float subtotal) {
        Product res = null;
        Cursor menu = null;
        try {
            String sql = "SELECT * FROM MENUCATEGORY_MASTER WHERE 1=1 AND RESTAURANT_ID=" + restId + "";
            // The float is appended as Java prints it, e.g. 12.5f gives "12.5". Among
            // single-select deals with a limit at or above the amount, ascending order plus LIMIT
            // 1 yields the nearest one: limits 10, 20 and 30 with a subtotal of 15 give the 20
            // row.
            sql += " AND CLOSING_DEALS_ORDER_LIMIT > 0 AND CLOSING_DEALS_ORDER_LIMIT >= " + subtotal;
            sql += " AND SINGLE_SELECT_DEAL='" + "Y" + "'";
            sql += " ORDER BY CLOSING_DEALS_ORDER_LIMIT  ASC";
            sql += " LIMIT 1";
            menu = AppDatabase.getDatabase().rawQuery(sql, null);
            if (menu.moveToFirst()) {
                res = fromCursor(menu);
            }
        } finally {
            closeCursor(menu);
        }
        return res;
    }

    /**
     * Finds the closing deal with the highest order limit not above the given amount.
     *
     * @param restId         the restaurant id
     * @param isSingleSelect whether to look for single-select deals
     * @param subtotal       the amount to compare with the order limit
     * @return the category, or null if there is none
     */
    public Product findClosingDeal(int restId, boolean isSingleSelect, float subtotal) {
        Product res = null;
        Cursor menu = null;
        try {
            String sql = "SELECT * FROM MENUCATEGORY_MASTER WHERE 1=1 AND RESTAURANT_ID=" + restId + "";
            // Here the limit must be at or below the amount and the order is descending, so the
            // highest reached limit wins: limits 10, 20 and 30 with a subtotal of 25 give the 20
            // row. Only the first row of the cursor is read.
            sql += " AND CLOSING_DEALS_ORDER_LIMIT > 0 AND CLOSING_DEALS_ORDER_LIMIT <= " + subtotal;
            if (isSingleSelect) {
                // Rows whose SINGLE_SELECT_DEAL is NULL match neither 'Y' nor 'N' and are never
                // found.
                sql += " AND SINGLE_SELECT_DEAL='" + "Y" + "'";
            } else {
                sql += " AND SINGLE_SELECT_DEAL='" + "N" + "'";
            }
            sql += " ORDER BY CLOSING_DEALS_ORDER_LIMIT DESC";
            menu = AppDatabase.getDatabase().rawQuery(sql, null);
            if (menu.moveToFirst()) {
                res = fromCursor(menu);
            }
        } finally {
            closeCursor(menu);
        }
        return res;
    }

    /**
     * Finds a category by its id.
     *
     * @param catId the category id
     * @return the category, or null if there is none
     */
    public Product findByCategoryId(int catId) {
        Product res = null;
        Cursor rs = null;
        try {
            String sql = "SELECT * FROM MENUCATEGORY_MASTER WHERE CATEGORY_ID=" + catId + "";
            rs = AppDatabase.getDatabase().rawQuery(sql, null);

            if (rs.moveToFirst()) {
                res = fromCursor(rs);
            }
        } finally {
            closeCursor(rs);
        }
        return res;
    }

    /**
     * Finds the categories with the given ids.
     *
     * @param restId the restaurant id (not used in the query)
     * @param type   the category type (not used in the query)
     * @param catIds comma-separated category ids
     * @return the matching categories
     */
    public ArrayList<Product> findByCategoryIds(int restId, String type, String catIds) {
        ArrayList<Product> toxs = new ArrayList<>();
        Cursor rs = null;

        try {
            // catIds is placed into the statement as given, so it must be a non-empty
            // comma-separated list such as "3,7,9"; an empty string makes "IN ()" and the query
            // fails.
            String sql = "SELECT * FROM MENUCATEGORY_MASTER WHERE CATEGORY_ID IN (" + catIds + ")";
            sql += " ORDER BY CATEGORY_TYPE DESC,SEQUENCE ASC";
            rs = AppDatabase.getDatabase().rawQuery(sql, null);
            if (rs.moveToFirst()) {
                do {
                    toxs.add(fromCursor(rs));
                }
                while (rs.moveToNext());
            }
        } finally {
            closeCursor(rs);
        }
        return toxs;
    }

    /**
     * Finds the categories shown in the menu list of a restaurant.
     *
     * @param restId       the restaurant id
     * @param categoryType the category type
     * @param isCoupon     whether to look for coupon categories
     * @return the matching categories
     */
    public ArrayList<Product> findForMenu(int restId, String categoryType, boolean isCoupon) {
        ArrayList<Product> res = new ArrayList<>();
        ArrayList<String> args = new ArrayList<>();
        Cursor rs = null;
        try {
            String sql = "SELECT * FROM MENUCATEGORY_MASTER WHERE RESTAURANT_ID=" + restId + "";
            // Type "N" is left unfiltered for the "BT" and "ON" order types, so those show
            // categories of every type; any other type is always filtered.
            if ("N".equals(categoryType)) {
                // for the "BT" and "ON" order types the category type is not filtered
                if ("BT".equals(AppSession.getInstance(context).getServiceType()) || "ON".equals(AppSession.getInstance(context).getServiceType())) {
                } else {
                    sql += " AND CATEGORY_TYPE=?";
                    args.add(String.valueOf(categoryType));
                }
            } else {
                sql += " AND CATEGORY_TYPE=?";
                args.add(String.valueOf(categoryType));
            }

            if (isCoupon) {
                sql += " AND USAGE_TYPE='" + "CP" + "'";
            } else {
                // NULL and empty USAGE_TYPE count as regular menu categories, which covers rows
                // added before the column existed and rows given its '' default.
                sql += " AND (USAGE_TYPE = '" + "NL" + "' OR USAGE_TYPE IS NULL OR USAGE_TYPE = '') ";
            }
            // Only rows flagged 'Y' appear; the column defaults to 'Y', so rows inserted without a
            // value are shown.
            sql += " AND SHOW_IN_MENU_LIST = 'Y'";
            sql += " ORDER BY CATEGORY_TYPE DESC,SEQUENCE ASC";
            rs = AppDatabase.getDatabase().rawQuery(sql, args.toArray(new String[0]));
            if (rs.moveToFirst()) {
                do {
                    res.add(fromCursor(rs));
                }
                while (rs.moveToNext());
            }
        } finally {
            closeCursor(rs);
        }
        return res;
    }

    /**
     * Checks whether a restaurant has any categories.
     *
     * @param restaurantId the restaurant id
     * @return true if at least one category exists
     */
    public boolean hasCategories(int restaurantId) {
        Cursor cur = null;
        try {
            // Only existence matters, so at most two rows are fetched and just the first is
            // checked.
            String sql = "SELECT * FROM MENUCATEGORY_MASTER WHERE RESTAURANT_ID=" + restaurantId + " LIMIT 2";
            cur = AppDatabase.getDatabase().rawQuery(sql, null);
            return cur.moveToFirst();
        } finally {
            closeCursor(cur);
        }
    }

    /**
     * Creates the table.
     *
     * @param db the database
     */
    public void createTable(SQLiteDatabase db) {
        String TABLE_CATEGORY_MASTER = "CREATE TABLE MENUCATEGORY_MASTER (_id " + "\t\t\t\t\t\t"
                + "INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "CATEGORY_ID "
                + "\t\t\t\t"
                + "INTEGER,"
                + "RESTAURANT_ID "
                + "\t\t\t"
                + "INTEGER,"
                + "SHORT_DESC "
                + "\t\t\t\t"
                + "TEXT,"
                + "LONG_DESC"
                + "\t\t\t\t"
                + "TEXT,"
                + "SEQUENCE "
                + "\t\t\t\t"
                + "INTEGER,"
                + "PRICE_LBL_1NAME"
                + "\t\t\t"
                + "TEXT,"
                + "PRICE_LBL_2NAME"
                + "\t\t\t"
                + "TEXT,"
                + "PRICE_LBL_3NAME"
                + "\t\t\t"
                + "TEXT,"
                + "PRICE_LBL_1DESC"
                + "\t\t\t"
                + "TEXT,"
                + "PRICE_LBL_2DESC"
                + "\t\t\t"
                + "TEXT,"
                + "PRICE_LBL_3DESC"
                + "\t\t\t"
                + "TEXT,"
                + "IMAGE_FILE "
                + "\t\t\t\t"
                + "TEXT,"
                + "LAST_MODIFIED_TIME "
                + "\t\t"
                + "LONG,"
                + "CLOSING_DEALS_LIMIT          "
                + "INTEGER,"
                + "CLOSING_DEALS_ORDER_LIMIT "
                + "\t"
                + "FLOAT,"
                + "SHOW_IN_MENU_LIST "
                + "\t\t\t"
                + "TEXT DEFAULT 'Y',"
                + "SINGLE_SELECT_DEAL "
                + "\t\t\t"
                + "TEXT DEFAULT 'N',"
                + "USAGE_TYPE "
                + "\t\t\t\t"
                + "TEXT,"
                + "CATEGORY_TYPE "
                + "\t\t\t"
                + "TEXT)";
        db.execSQL(TABLE_CATEGORY_MASTER);
    }

    /**
     * Upgrade table.
     *
     * @param db         the database
     * @param oldVersion the old version
     * @param newVersion the new version
     */
    public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The steps are cumulative: a database at an older version runs every later block in
        // order, so new steps must be appended as a new block rather than added to an existing
        // one.
        if (oldVersion < 127) {
            execSafely(db, "ALTER TABLE MENUCATEGORY_MASTER ADD COLUMN CLOSING_DEALS_LIMIT INTEGER");
            // Added here as INTEGER, while createTable declares it FLOAT; fromCursor reads it with
            // getFloat, so stored values still come back as floats.
            execSafely(db, "ALTER TABLE MENUCATEGORY_MASTER ADD COLUMN CLOSING_DEALS_ORDER_LIMIT INTEGER");
            execSafely(db, "ALTER TABLE MENUCATEGORY_MASTER ADD COLUMN SHOW_IN_MENU_LIST TEXT DEFAULT 'Y'");
        }
        if (oldVersion < 128) {
            execSafely(db, "ALTER TABLE MENUCATEGORY_MASTER ADD COLUMN SINGLE_SELECT_DEAL TEXT DEFAULT 'N'");
            // execSafely is used for each statement so one failing step does not stop the ones
            // after it.
            execSafely(db, "ALTER TABLE MENUCATEGORY_MASTER MODIFY COLUMN CLOSING_DEALS_ORDER_LIMIT FLOAT");
        }
        if (oldVersion < 132) {
            // The '' default makes existing rows match the non-coupon filter in findForMenu.
            execSafely(db, "ALTER TABLE MENUCATEGORY_MASTER ADD COLUMN USAGE_TYPE TEXT DEFAULT ''");
        }
    }

    /**
     * Updates the image file of a category.
     *
     * @param categoryId the category id
     * @param imageFile  the image file
     */
    public void updateImageFile(int categoryId, String imageFile) {
        ContentValues values = new ContentValues();
        values.put("IMAGE_FILE", imageFile);
        // Every row with this CATEGORY_ID is updated, including rows of other restaurants that
        // share it.
        String whereClause = "CATEGORY_ID=" + categoryId;
        AppDatabase.getDatabase().update("MENUCATEGORY_MASTER", values, whereClause, null);
    }
}
