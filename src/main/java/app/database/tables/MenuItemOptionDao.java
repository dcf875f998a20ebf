/*
 * Stores and reads menu item option rows in the SQLite table MENUITEM_OPTION_MASTER, carrying each
 * row in a TextLayout object. saveOption copies the columns out of a TextLayout into ContentValues
 * for insertRow, and fromCursor maps a cursor row back onto the same setters, so the two column
 * lists must stay in step. The query methods build SQL text from the given ids and optional text
 * filters and run it on the database from AppDatabase.getDatabase(). Each query closes its cursor
 * in a finally block through closeCursor. createTable builds the full schema for a new database,
 * while upgrade adds columns step by step to databases created at older schema versions.
 */
package app.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.AppDatabase;
import app.data.model.TextLayout;
import app.util.AppUtil;

import java.util.ArrayList;

/**
 * Menu item options repository.
 */
public class MenuItemOptionDao extends BaseDao {
    /**
     * Creates dao.
     */
    public MenuItemOptionDao(final Context context) {
        // The context goes only to BaseDao; this class keeps no state of its own.
        super(context);
    }

    /**
     * Reads item option from cursor.
     */
    private TextLayout fromCursor(final Cursor cursor) {
        // Maps the row the cursor is on, so the caller must first position it with moveToFirst or
        // moveToNext. Each column index is looked up by name, so the SELECT * queries work
        // whatever the physical column order. Every column named here must exist in the table,
        // which createTable gives new databases and upgrade gives old ones.
        final TextLayout option = new TextLayout();
        // The three integer id columns go into the page index, row index and page count fields,
        // and saveOption writes them back from the matching getters.
        option.setPageIndex(cursor.getInt(cursor.getColumnIndex("MENU_OPTION_ID")));
        option.setRowIndex(cursor.getInt(cursor.getColumnIndex("MENU_ID")));
        option.setPageCount(cursor.getInt(cursor.getColumnIndex("RESTAURANT_ID")));
        option.setStyle(cursor.getString(cursor.getColumnIndex("OPTION_DESC")));
        option.setTitle(cursor.getString(cursor.getColumnIndex("OPTION_1")));
        option.setAuthor(cursor.getString(cursor.getColumnIndex("OPTION_2")));
        option.setLogo(cursor.getString(cursor.getColumnIndex("OPTION_3")));
        option.setHeader(cursor.getString(cursor.getColumnIndex("OPTION_4")));
        option.setIcon(cursor.getString(cursor.getColumnIndex("OPTION_5")));
        // The STATUS text is kept in the font family field; saveOption reads it back from
        // getFontFamily.
        option.setFontFamily(cursor.getString(cursor.getColumnIndex("STATUS")));
        // Read as a long to match the LONG column created by createTable and the long that
        // resetLastModified and saveOption write.
        option.setTimestamp(cursor.getLong(cursor.getColumnIndex("LAST_MODIFIED_TIME")));
        // The PRICE_n columns are read as floats into layout fields; PRICE_1 to PRICE_5 go into
        // left, top, right, bottom and width in that order.
        option.setLeft(cursor.getFloat(cursor.getColumnIndex("PRICE_1")));
        option.setTop(cursor.getFloat(cursor.getColumnIndex("PRICE_2")));
        option.setRight(cursor.getFloat(cursor.getColumnIndex("PRICE_3")));
        option.setBottom(cursor.getFloat(cursor.getColumnIndex("PRICE_4")));
        option.setWidth(cursor.getFloat(cursor.getColumnIndex("PRICE_5")));
        option.setTooltip(cursor.getString(cursor.getColumnIndex("SINGLE_SELECT")));
        option.setZIndex(cursor.getInt(cursor.getColumnIndex("DISP_SEQUENCE")));
        option.setLine1(cursor.getString(cursor.getColumnIndex("OPTION_6")));
        option.setLine2(cursor.getString(cursor.getColumnIndex("OPTION_7")));
        option.setLine3(cursor.getString(cursor.getColumnIndex("OPTION_8")));
        option.setLine4(cursor.getString(cursor.getColumnIndex("OPTION_9")));
        option.setNote(cursor.getString(cursor.getColumnIndex("OPTION_10")));
        option.setHeight(cursor.getFloat(cursor.getColumnIndex("PRICE_6")));
        option.setPaddingLeft(cursor.getFloat(cursor.getColumnIndex("PRICE_7")));
        option.setPaddingTop(cursor.getFloat(cursor.getColumnIndex("PRICE_8")));
        option.setPaddingRight(cursor.getFloat(cursor.getColumnIndex("PRICE_9")));
        option.setMarginLeft(cursor.getFloat(cursor.getColumnIndex("PRICE_10")));
        // PRICE_LBL is the text that listOptions filters on when it is given a price.
        option.setAltText(cursor.getString(cursor.getColumnIndex("PRICE_LBL")));
        option.setLink(cursor.getString(cursor.getColumnIndex("OPTION_11")));
        option.setTag(cursor.getString(cursor.getColumnIndex("OPTION_12")));
        option.setCode(cursor.getString(cursor.getColumnIndex("OPTION_13")));
        option.setLabel(cursor.getString(cursor.getColumnIndex("OPTION_14")));
        option.setSummary(cursor.getString(cursor.getColumnIndex("OPTION_15")));
        option.setHint(cursor.getString(cursor.getColumnIndex("OPTION_16")));
        option.setSource(cursor.getString(cursor.getColumnIndex("OPTION_17")));
        option.setTarget(cursor.getString(cursor.getColumnIndex("OPTION_18")));
        option.setOwner(cursor.getString(cursor.getColumnIndex("OPTION_19")));
        option.setExtra(cursor.getString(cursor.getColumnIndex("OPTION_20")));
        option.setComment(cursor.getString(cursor.getColumnIndex("OPTION_21")));
        option.setRemark(cursor.getString(cursor.getColumnIndex("OPTION_22")));
        option.setCaption(cursor.getString(cursor.getColumnIndex("OPTION_23")));
        option.setSubtitle(cursor.getString(cursor.getColumnIndex("OPTION_24")));
        option.setFooter(cursor.getString(cursor.getColumnIndex("OPTION_25")));
        option.setMarginTop(cursor.getFloat(cursor.getColumnIndex("PRICE_11")));
        option.setMarginRight(cursor.getFloat(cursor.getColumnIndex("PRICE_12")));
        option.setMarginBottom(cursor.getFloat(cursor.getColumnIndex("PRICE_13")));
        option.setSpacing(cursor.getFloat(cursor.getColumnIndex("PRICE_14")));
        option.setLineSpacing(cursor.getFloat(cursor.getColumnIndex("PRICE_15")));
        option.setScaleX(cursor.getFloat(cursor.getColumnIndex("PRICE_16")));
        option.setScaleY(cursor.getFloat(cursor.getColumnIndex("PRICE_17")));
        option.setRotation(cursor.getFloat(cursor.getColumnIndex("PRICE_18")));
        option.setOpacity(cursor.getFloat(cursor.getColumnIndex("PRICE_19")));
        option.setWeight(cursor.getFloat(cursor.getColumnIndex("PRICE_20")));
        option.setFontSize(cursor.getFloat(cursor.getColumnIndex("PRICE_21")));
        option.setLineHeight(cursor.getFloat(cursor.getColumnIndex("PRICE_22")));
        option.setLetterSpacing(cursor.getFloat(cursor.getColumnIndex("PRICE_23")));
        option.setVerticalOffset(cursor.getFloat(cursor.getColumnIndex("PRICE_24")));
        option.setIndent(cursor.getFloat(cursor.getColumnIndex("PRICE_25")));
        // MAX_SELECTION_NUMBER goes into depth; listSelectable returns only rows where this column
        // is above zero.
        option.setDepth(cursor.getInt(cursor.getColumnIndex("MAX_SELECTION_NUMBER")));
        return option;
    }

    /**
     * Resets the last modified time of all options to 0.
     */
    private void resetLastModified(final SQLiteDatabase db) {
        // Sets LAST_MODIFIED_TIME to 0 on every row of the table, with no filter by menu or
        // restaurant; upgrade calls it for databases older than schema step 111.
        final ContentValues values = new ContentValues();
        values.put("LAST_MODIFIED_TIME", 0);
        // A null where clause makes SQLiteDatabase.update match all rows, so the whole table is
        // reset in one statement.
        db.update("MENUITEM_OPTION_MASTER", values, null, null);
    }

    /**
     * Saves menu item option.
     */
    public void saveOption(final TextLayout option) {
        // Always inserts a new row and never updates one. createTable puts no unique constraint on
        // MENU_OPTION_ID, so the table itself does not stop two rows from holding the same option
        // id.
        final ContentValues values = new ContentValues();
        // Each key here must match the column name that fromCursor reads; otherwise a saved value
        // would not come back on the next query.
        values.put("MENU_OPTION_ID", option.getPageIndex());
        values.put("MENU_ID", option.getRowIndex());
        values.put("RESTAURANT_ID", option.getPageCount());
        values.put("OPTION_DESC", option.getStyle());
        values.put("OPTION_1", option.getTitle());
        values.put("OPTION_2", option.getAuthor());
        values.put("OPTION_3", option.getLogo());
        values.put("OPTION_4", option.getHeader());
        values.put("OPTION_5", option.getIcon());
        values.put("STATUS", option.getFontFamily());
        // The timestamp is stored as given, with no current time filled in here.
        values.put("LAST_MODIFIED_TIME", option.getTimestamp());
        values.put("PRICE_1", option.getLeft());
        values.put("PRICE_2", option.getTop());
        values.put("PRICE_3", option.getRight());
        values.put("PRICE_4", option.getBottom());
        values.put("PRICE_5", option.getWidth());
        values.put("SINGLE_SELECT", option.getTooltip());
        values.put("DISP_SEQUENCE", option.getZIndex());
        values.put("OPTION_6", option.getLine1());
        values.put("OPTION_7", option.getLine2());
        values.put("OPTION_8", option.getLine3());
        values.put("OPTION_9", option.getLine4());
        values.put("OPTION_10", option.getNote());
        values.put("PRICE_6", option.getHeight());
        values.put("PRICE_7", option.getPaddingLeft());
        values.put("PRICE_8", option.getPaddingTop());
        values.put("PRICE_9", option.getPaddingRight());
        values.put("PRICE_10", option.getMarginLeft());
        values.put("PRICE_LBL", option.getAltText());
        values.put("OPTION_11", option.getLink());
        values.put("OPTION_12", option.getTag());
        values.put("OPTION_13", option.getCode());
        values.put("OPTION_14", option.getLabel());
        values.put("OPTION_15", option.getSummary());
        values.put("OPTION_16", option.getHint());
        values.put("OPTION_17", option.getSource());
        values.put("OPTION_18", option.getTarget());
        values.put("OPTION_19", option.getOwner());
        values.put("OPTION_20", option.getExtra());
        values.put("OPTION_21", option.getComment());
        values.put("OPTION_22", option.getRemark());
        values.put("OPTION_23", option.getCaption());
        values.put("OPTION_24", option.getSubtitle());
        values.put("OPTION_25", option.getFooter());
        values.put("PRICE_11", option.getMarginTop());
        values.put("PRICE_12", option.getMarginRight());
        values.put("PRICE_13", option.getMarginBottom());
        values.put("PRICE_14", option.getSpacing());
        values.put("PRICE_15", option.getLineSpacing());
        values.put("PRICE_16", option.getScaleX());
        values.put("PRICE_17", option.getScaleY());
        values.put("PRICE_18", option.getRotation());
        values.put("PRICE_19", option.getOpacity());
        values.put("PRICE_20", option.getWeight());
        values.put("PRICE_21", option.getFontSize());
        values.put("PRICE_22", option.getLineHeight());
        values.put("PRICE_23", option.getLetterSpacing());
        values.put("PRICE_24", option.getVerticalOffset());
        values.put("PRICE_25", option.getIndent());
        values.put("MAX_SELECTION_NUMBER", option.getDepth());
        // insertRow comes from BaseDao and receives the finished ContentValues with all mapped
        // columns filled in.
        insertRow("MENUITEM_OPTION_MASTER", values);
    }

    /**
     * Deletes options for given menu item.
     * @param menuItemId Menu item identifier; when not positive, all options of the restaurant are deleted.
     * @param restaurantId Restaurant identifier.
     */
    public void deleteForMenu(final int menuItemId, final int restaurantId) {
        // A positive menuItemId wins, and restaurantId is then ignored. For example, (5, 9)
        // deletes every row with MENU_ID=5 whatever its restaurant, while (0, 9) or (-1, 9)
        // deletes every row with RESTAURANT_ID=9.
        final String condition = menuItemId > 0 ? "MENU_ID=" + menuItemId
            : "RESTAURANT_ID=" + restaurantId;
        final SQLiteDatabase db = AppDatabase.getDatabase();
        // The ids are joined into the where text as ints, so no selection arguments are passed.
        db.delete("MENUITEM_OPTION_MASTER", condition, null);
    }

    /**
     * Finds option by id and, optionally, by any of its option values.
     * @param pageIndex Option identifier.
     * @param search Search keyword (optional).
     * @return Found option or null if it does not exist.
     */
    public TextLayout findOption(final int pageIndex, final String search) {
        // Stays null unless a matching row is found, which is the documented not-found result.
        TextLayout option = null;
        Cursor cursor = null;
        try {
            // The option id alone forms the base filter; the optional search text only narrows it
            // further.
            String sql = "SELECT * FROM MENUITEM_OPTION_MASTER"
                + " WHERE MENU_OPTION_ID=" + pageIndex;
            // When AppUtil.isBlank reports the search blank, the text filter is skipped and only
            // the option id decides the match.
            if (!AppUtil.isBlank(search)) {
                // Doubling each single quote keeps the text inside the SQL string literal, so
                // O'Hara becomes O''Hara in the query.
                final String str = search.replace("'", "''");
                // An exact, case-sensitive equality test against each of OPTION_1 to OPTION_25,
                // joined by OR. A search for Large matches a row whose OPTION_7 is Large but not
                // one whose value is Large cup, and OPTION_DESC is never searched.
                sql += " AND (OPTION_1"
                    + "='" + str + "' OR OPTION_2"
                    + "='" + str + "' OR OPTION_3"
                    + "='" + str + "' OR OPTION_4"
                    + "='" + str + "' OR OPTION_5"
                    + "='" + str + "' OR OPTION_6"
                    + "='" + str + "' OR OPTION_7"
                    + "='" + str + "' OR OPTION_8"
                    + "='" + str + "' OR OPTION_9"
                    + "='" + str + "' OR OPTION_10"
                    + "='" + str + "' OR OPTION_11"
                    + "='" + str + "' OR OPTION_12"
                    + "='" + str + "' OR OPTION_13"
                    + "='" + str + "' OR OPTION_14"
                    + "='" + str + "' OR OPTION_15"
                    + "='" + str + "' OR OPTION_16"
                    + "='" + str + "' OR OPTION_17"
                    + "='" + str + "' OR OPTION_18"
                    + "='" + str + "' OR OPTION_19"
                    + "='" + str + "' OR OPTION_20"
                    + "='" + str + "' OR OPTION_21"
                    + "='" + str + "' OR OPTION_22"
                    + "='" + str + "' OR OPTION_23"
                    + "='" + str + "' OR OPTION_24"
                    + "='" + str + "' OR OPTION_25"
                    + "='" + str + "')";
            }
            final SQLiteDatabase db = AppDatabase.getDatabase();
            // A raw query is used because the where text is built by hand above, so no selection
            // arguments are passed.
            cursor = db.rawQuery(sql, null);
            // moveToFirst returns false on an empty result, which leaves option null. If several
            // rows match, only the first one the cursor yields is mapped.
            if (cursor.moveToFirst()) {
                option = fromCursor(cursor);
            }
        } finally {
            // Runs on success and on exception alike. If rawQuery throws, cursor is still null
            // when it reaches closeCursor.
            closeCursor(cursor);
        }
        return option;
    }

    /**
     * Gets items options.
     * @param menuId Menu item id.
     * @param price Price label (optional).
     * @return Items options list.
     */
    public ArrayList<TextLayout> listOptions(final int menuId, final String price) {
        // Returns the option rows of one menu item, ordered by display sequence, optionally
        // narrowed by a price label.
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM MENUITEM_OPTION_MASTER"
                + " WHERE MENU_ID=" + menuId;
            // The filter keeps rows whose PRICE_LBL equals the given label or equals the
            // four-letter text null. For price Small, rows labelled Small or null are kept and
            // rows labelled Large are dropped. A column holding SQL NULL matches neither test, so
            // such rows also drop out once a price is given.
            if (!AppUtil.isBlank(price)) {
                // Single quotes are doubled so the label stays inside its SQL string literal.
                final String label = price.replace("'", "''");
                sql += " AND (PRICE_LBL='" + label + "' OR PRICE_LBL='null')";
            }
            // Ascending display order; SQLite sorts NULL before every number, so rows without a
            // DISP_SEQUENCE come first.
            sql += " ORDER BY DISP_SEQUENCE ASC";
            final SQLiteDatabase db = AppDatabase.getDatabase();
            cursor = db.rawQuery(sql, null);
            // An empty list, never null, is returned when the menu item has no matching rows.
            final ArrayList<TextLayout> items = new ArrayList<TextLayout>();
            if (cursor.moveToFirst()) {
                // A do-while is used because moveToFirst has already placed the cursor on the
                // first row, which must be mapped before moveToNext is called.
                do {
                    final TextLayout item = fromCursor(cursor);
                    items.add(item);
                }
                while (cursor.moveToNext());
            }
            // The list holds mapped TextLayout objects built from the cursor values, so it is
            // returned before the finally block closes the cursor.
            return items;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Selectable options.
     * @param menuId Menu item id.
     * @return Items options list.
     */
    public ArrayList<TextLayout> listSelectable(final int menuId) {
        // Same query shape as listOptions, without the price filter and restricted to options with
        // a selection limit.
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM MENUITEM_OPTION_MASTER"
                + " WHERE MENU_ID=" + menuId;
            // Keeps rows whose MAX_SELECTION_NUMBER is 1 or more. A row holding 0, a negative
            // value, or NULL is left out, since a NULL comparison is never true. That includes
            // rows that existed before upgrade added the column and were never given a value.
            sql += " AND (MAX_SELECTION_NUMBER > 0)";
            sql += " ORDER BY DISP_SEQUENCE ASC";
            final SQLiteDatabase db = AppDatabase.getDatabase();
            cursor = db.rawQuery(sql, null);
            final ArrayList<TextLayout> items = new ArrayList<TextLayout>();
            if (cursor.moveToFirst()) {
                do {
                    final TextLayout item = fromCursor(cursor);
                    items.add(item);
                }
                while (cursor.moveToNext());
            }
            return items;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * @return true if any options exist.
     */
    public boolean hasOptions(final int menuId) {
        // Reports whether the menu item has at least one option row, whatever its price label or
        // selection limit.
        Cursor cursor = null;
        try {
            final String sql =
                "SELECT * FROM MENUITEM_OPTION_MASTER"
                + " WHERE MENU_ID=" + menuId;
            final SQLiteDatabase db = AppDatabase.getDatabase();
            cursor = db.rawQuery(sql, null);
            // No column is read; moveToFirst returning true is enough to prove a row exists, and
            // false means none.
            return cursor.moveToFirst();
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Builds the complete current schema in one statement, including every column that upgrade
     * adds, so a new database needs no upgrade steps. The _id autoincrement key is the only column
     * that fromCursor and saveOption do not touch. The tabs inside the strings are plain
     * whitespace to SQLite.
     */
    public void createTable(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE MENUITEM_OPTION_MASTER ("
                + "_id \t\t\t\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT,"
                + "MENU_OPTION_ID\t\t\tINTEGER,"
                + "MENU_ID \t\t\t\t\tINTEGER,"
                + "RESTAURANT_ID \t\t\tINTEGER,"
                + "OPTION_DESC \t\t\t\tTEXT,"
                + "OPTION_1 \t\t\t\tTEXT,"
                + "OPTION_2 \t\t\t\tTEXT,"
                + "OPTION_3 \t\t\t\tTEXT,"
                + "OPTION_4 \t\t\t\tTEXT,"
                + "OPTION_5 \t\t\t\tTEXT,"
                + "OPTION_6 \t\t\t\tTEXT,"
                + "OPTION_7 \t\t\t\tTEXT,"
                + "OPTION_8 \t\t\t\tTEXT,"
                + "OPTION_9 \t\t\t\tTEXT,"
                + "OPTION_10 \t\t\t\tTEXT,"
                + "OPTION_11 \t\t\t\tTEXT,"
                + "OPTION_12 \t\t\t\tTEXT,"
                + "OPTION_13 \t\t\t\tTEXT,"
                + "OPTION_14 \t\t\t\tTEXT,"
                + "OPTION_15 \t\t\t\tTEXT,"
                + "OPTION_16\t\t\t\tTEXT,"
                + "OPTION_17 \t\t\t\tTEXT,"
                + "OPTION_18 \t\t\t\tTEXT,"
                + "OPTION_19 \t\t\t\tTEXT,"
                + "OPTION_20 \t\t\t\tTEXT,"
                + "OPTION_21 \t\t\t\tTEXT,"
                + "OPTION_22 \t\t\t\tTEXT,"
                + "OPTION_23 \t\t\t\tTEXT,"
                + "OPTION_24 \t\t\t\tTEXT,"
                + "OPTION_25 \t\t\t\tTEXT,"
                + "PRICE_1 \t\t\t\t\tFLOAT,"
                + "PRICE_2 \t\t\t\t\tFLOAT,"
                + "PRICE_3 \t\t\t\t\tFLOAT,"
                + "PRICE_4 \t\t\t\t\tFLOAT,"
                + "PRICE_5 \t\t\t\t\tFLOAT,"
                + "PRICE_6\t\t\t\t\tFLOAT,"
                + "PRICE_7 \t\t\t\t\tFLOAT,"
                + "PRICE_8 \t\t\t\t\tFLOAT,"
                + "PRICE_9 \t\t\t\t\tFLOAT,"
                + "PRICE_10 \t\t\t\tFLOAT,"
                + "PRICE_11 \t\t\t\tFLOAT,"
                + "PRICE_12 \t\t\t\tFLOAT,"
                + "PRICE_13 \t\t\t\tFLOAT,"
                + "PRICE_14 \t\t\t\tFLOAT,"
                + "PRICE_15 \t\t\t\tFLOAT,"
                + "PRICE_16\t\t\t\t\tFLOAT,"
                + "PRICE_17 \t\t\t\tFLOAT,"
                + "PRICE_18 \t\t\t\tFLOAT,"
                + "PRICE_19 \t\t\t\tFLOAT,"
                + "PRICE_20 \t\t\t\tFLOAT,"
                + "PRICE_21 \t\t\t\tFLOAT,"
                + "PRICE_22 \t\t\t\tFLOAT,"
                + "PRICE_23 \t\t\t\tFLOAT,"
                + "PRICE_24 \t\t\t\tFLOAT,"
                + "PRICE_25 \t\t\t\tFLOAT,"
                + "STATUS \t\t\t\t\tTEXT,"
                + "SINGLE_SELECT \t\t\tTEXT,"
                + "DISP_SEQUENCE \t\t\tINTEGER,"
                + "PRICE_LBL \t\t\t\tTEXT,"
                + "MAX_SELECTION_NUMBER  \t\tINTEGER,"
                + "LAST_MODIFIED_TIME \t\tLONG)");
    }

    /**
     * Each block is tested only against oldVersion and runs in ascending order. A database at 100
     * runs every block, while one at 111 runs only the 114 and 132 blocks. SQLite's ADD COLUMN
     * leaves existing rows with NULL in the new column.
     */
    public void upgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {

        // Adds the first five PRICE columns that fromCursor reads as floats.
        if (oldVersion < 101) {
            execSafely(db, "ALTER TABLE MENUITEM_OPTION_MASTER ADD COLUMN PRICE_1 FLOAT");
            execSafely(db, "ALTER TABLE MENUITEM_OPTION_MASTER ADD COLUMN PRICE_2 FLOAT");
            execSafely(db, "ALTER TABLE MENUITEM_OPTION_MASTER ADD COLUMN PRICE_3 FLOAT");
            execSafely(db, "ALTER TABLE MENUITEM_OPTION_MASTER ADD COLUMN PRICE_4 FLOAT");
            execSafely(db, "ALTER TABLE MENUITEM_OPTION_MASTER ADD COLUMN PRICE_5 FLOAT");
        }
        if (oldVersion < 102) {
            // SINGLE_SELECT is added as text; fromCursor reads it into the tooltip field.
            execSafely(db, "ALTER TABLE MENUITEM_OPTION_MASTER ADD COLUMN SINGLE_SELECT TEXT");
        }
        if (oldVersion < 108) {
            // DISP_SEQUENCE is the sort key of listOptions and listSelectable. Older rows hold
            // NULL here and therefore sort first.
            execSafely(db, "ALTER TABLE MENUITEM_OPTION_MASTER ADD COLUMN DISP_SEQUENCE INTEGER");
        }
        if (oldVersion < 110) {
            // Adds OPTION_6 to OPTION_10 and PRICE_6 to PRICE_10 together at schema step 110.
            execSafely(db, "ALTER TABLE MENUITEM_OPTION_MASTER ADD COLUMN OPTION_6 TEXT");
            execSafely(db, "ALTER TABLE MENUITEM_OPTION_MASTER ADD COLUMN OPTION_7 TEXT");
            execSafely(db, "ALTER TABLE MENUITEM_OPTION_MASTER ADD COLUMN OPTION_8 TEXT");
            execSafely(db, "ALTER TABLE MENUITEM_OPTION_MASTER ADD COLUMN OPTION_9 TEXT");
            execSafely(db, "ALTER TABLE MENUITEM_OPTION_MASTER ADD COLUMN OPTION_10 TEXT");
            execSafely(db, "ALTER TABLE MENUITEM_OPTION_MASTER ADD COLUMN PRICE_6 FLOAT");
            execSafely(db, "ALTER TABLE MENUITEM_OPTION_MASTER ADD COLUMN PRICE_7 FLOAT");
            execSafely(db, "ALTER TABLE MENUITEM_OPTION_MASTER ADD COLUMN PRICE_8 FLOAT");
            execSafely(db, "ALTER TABLE MENUITEM_OPTION_MASTER ADD COLUMN PRICE_9 FLOAT");
            execSafely(db, "ALTER TABLE MENUITEM_OPTION_MASTER ADD COLUMN PRICE_10 FLOAT");
        }
        if (oldVersion < 111) {
            // Zeroes LAST_MODIFIED_TIME on every existing row. The update touches only that
            // column, which already exists, so its place before the PRICE_LBL column is added does
            // not affect it.
            resetLastModified(db);
            // Existing rows get NULL in PRICE_LBL, which the price filter in listOptions does not
            // match.
            execSafely(db, "ALTER TABLE MENUITEM_OPTION_MASTER ADD COLUMN PRICE_LBL TEXT");
        }
        if (oldVersion < 114) {
            // The tab is whitespace in SQL, so these statements add columns named exactly OPTION_n
            // and PRICE_n with the types TEXT and FLOAT.
            execSafely(db, "ALTER TABLE MENUITEM_OPTION_MASTER ADD COLUMN OPTION_11\tTEXT");
            execSafely(db, "ALTER TABLE MENUITEM_OPTION_MASTER ADD COLUMN OPTION_12\tTEXT");
            execSafely(db, "ALTER TABLE MENUITEM_OPTION_MASTER ADD COLUMN OPTION_13\tTEXT");
            execSafely(db, "ALTER TABLE MENUITEM_OPTION_MASTER ADD COLUMN OPTION_14\tTEXT");
            execSafely(db, "ALTER TABLE MENUITEM_OPTION_MASTER ADD COLUMN OPTION_15 \tTEXT");
            execSafely(db, "ALTER TABLE MENUITEM_OPTION_MASTER ADD COLUMN OPTION_16\tTEXT");
            execSafely(db, "ALTER TABLE MENUITEM_OPTION_MASTER ADD COLUMN OPTION_17\tTEXT");
            execSafely(db, "ALTER TABLE MENUITEM_OPTION_MASTER ADD COLUMN OPTION_18 \tTEXT");
            execSafely(db, "ALTER TABLE MENUITEM_OPTION_MASTER ADD COLUMN OPTION_19 \tTEXT");
            execSafely(db, "ALTER TABLE MENUITEM_OPTION_MASTER ADD COLUMN OPTION_20\tTEXT");
            execSafely(db, "ALTER TABLE MENUITEM_OPTION_MASTER ADD COLUMN OPTION_21 \tTEXT");
            execSafely(db, "ALTER TABLE MENUITEM_OPTION_MASTER ADD COLUMN OPTION_22 \tTEXT");
            execSafely(db, "ALTER TABLE MENUITEM_OPTION_MASTER ADD COLUMN OPTION_23 \tTEXT");
            execSafely(db, "ALTER TABLE MENUITEM_OPTION_MASTER ADD COLUMN OPTION_24 \tTEXT");
            execSafely(db, "ALTER TABLE MENUITEM_OPTION_MASTER ADD COLUMN OPTION_25 \tTEXT");
            execSafely(db, "ALTER TABLE MENUITEM_OPTION_MASTER ADD COLUMN PRICE_11 \tFLOAT");
            execSafely(db, "ALTER TABLE MENUITEM_OPTION_MASTER ADD COLUMN PRICE_12 \tFLOAT");
            execSafely(db, "ALTER TABLE MENUITEM_OPTION_MASTER ADD COLUMN PRICE_13 \tFLOAT");
            execSafely(db, "ALTER TABLE MENUITEM_OPTION_MASTER ADD COLUMN PRICE_14\t\tFLOAT");
            execSafely(db, "ALTER TABLE MENUITEM_OPTION_MASTER ADD COLUMN PRICE_15 \tFLOAT");
            execSafely(db, "ALTER TABLE MENUITEM_OPTION_MASTER ADD COLUMN PRICE_16 \tFLOAT");
            execSafely(db, "ALTER TABLE MENUITEM_OPTION_MASTER ADD COLUMN PRICE_17 \tFLOAT");
            execSafely(db, "ALTER TABLE MENUITEM_OPTION_MASTER ADD COLUMN PRICE_18 \tFLOAT");
            execSafely(db, "ALTER TABLE MENUITEM_OPTION_MASTER ADD COLUMN PRICE_19 \tFLOAT");
            execSafely(db, "ALTER TABLE MENUITEM_OPTION_MASTER ADD COLUMN PRICE_20 \tFLOAT");
            execSafely(db, "ALTER TABLE MENUITEM_OPTION_MASTER ADD COLUMN PRICE_21 \tFLOAT");
            execSafely(db, "ALTER TABLE MENUITEM_OPTION_MASTER ADD COLUMN PRICE_22 \tFLOAT");
            execSafely(db, "ALTER TABLE MENUITEM_OPTION_MASTER ADD COLUMN PRICE_23 \tFLOAT");
            execSafely(db, "ALTER TABLE MENUITEM_OPTION_MASTER ADD COLUMN PRICE_24 \tFLOAT");
            execSafely(db, "ALTER TABLE MENUITEM_OPTION_MASTER ADD COLUMN PRICE_25 \tFLOAT");
        }
        if (oldVersion < 132) {
            // Rows that exist before this step hold NULL here, so listSelectable skips them until
            // a value above zero is saved.
            execSafely(db, "ALTER TABLE MENUITEM_OPTION_MASTER ADD COLUMN MAX_SELECTION_NUMBER INTEGER ");
        }
    }
}
