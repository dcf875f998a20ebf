/*
 * Shared helpers for the table DAOs, all going through the one handle from
 * AppDatabase.getDatabase(). They insert a row, wipe or update a whole table, read the newest
 * LAST_MODIFIED_TIME for a restaurant, and run schema statements whose errors are discarded.
 */
package app.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.AppDatabase;

public abstract class BaseDao {

    protected Context context;

    public BaseDao (Context context) {
        this.context = context;
    }

    /**
     * Returns the new row id narrowed to int, or -1 when SQLite rejects the insert.
     */
    protected int insertRow(String table, ContentValues values) {
        return (int) AppDatabase.getDatabase().insert(table, null, values);
    }

    protected void clearTable(String table) {
        AppDatabase.getDatabase().delete(table, null, null);
    }

    /**
     * The descending sort puts the largest value first, so this is the newest time for the
     * restaurant; 0 when it has no rows.
     */
    protected long getLastModifiedTime(int restaurantId, String table) {
        Cursor cursor = null;
        try {
            String query = "SELECT LAST_MODIFIED_TIME FROM " + table + " WHERE RESTAURANT_ID=" + restaurantId;
            query += " ORDER BY LAST_MODIFIED_TIME DESC";
            cursor = AppDatabase.getDatabase().rawQuery(query, null);
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
            return 0;
        } finally {
            closeCursor(cursor);
        }
    }

    protected void closeCursor(Cursor cursor) {
        if (cursor != null) cursor.close();
    }

    /**
     * With no where clause every row gets column set to id, and the count of changed rows is
     * returned.
     */
    protected int updateColumn(String tableName, String column, String id) {
        ContentValues values = new ContentValues();
        values.put(column, id);
        return AppDatabase.getDatabase().update(tableName, values, null, null);
    }

    // Runs the statement and ignores any failure (e.g. a column that already exists)
    protected void execSafely(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
        } catch (Throwable t) {
        }
    }
}
