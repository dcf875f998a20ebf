/*
 * Keeps favourite restaurant ids in the RESTAURANT_FAVOURITE table, one row for each
 * insertFavourite call. Repeated inserts of an id are allowed: getFavouriteIds folds them into a
 * Set and deleteFavourite removes every row with that id.
 */
package app.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.AppDatabase;

import java.util.HashSet;
import java.util.Set;

public class RestaurantFavouriteTable extends BaseDao {

    public RestaurantFavouriteTable(Context ctx) {
        super(ctx);
    }

    public void createTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE RESTAURANT_FAVOURITE (_id"
                + " \t\t\t         INTEGER PRIMARY KEY AUTOINCREMENT, RESTAURANT_ID"
                + " \t\t INTEGER)";
        db.execSQL(sql);
    }

    public void deleteAllFavourites() {
        SQLiteDatabase db = AppDatabase.getDatabase();
        // The condition "1" is true for every row, so the delete empties the table.
        String where = "1";
        db.delete("RESTAURANT_FAVOURITE", where, null);
    }

    public void deleteFavourite(int restaurantId) {
        String where = "RESTAURANT_ID=" + restaurantId;

        SQLiteDatabase db = AppDatabase.getDatabase();
        db.delete("RESTAURANT_FAVOURITE", where, null);
    }

    /**
     * Does not check for an existing row, so the same id can be stored more than once.
     */
    public void insertFavourite(int restaurantId) {
        ContentValues values = new ContentValues();
        values.put("RESTAURANT_ID", restaurantId);

        insertRow("RESTAURANT_FAVOURITE", values);
    }

    /**
     * Only databases older than 119 get the table here; newer ones already have it.
     */
    public void upgradeTable(SQLiteDatabase db, int oldVersion, int upgradeVersion){

        if(oldVersion<119){
            String sql = "CREATE TABLE RESTAURANT_FAVOURITE (_id"
                    + " \t\t\t         INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "RESTAURANT_ID \t\t INTEGER)";
            db.execSQL(sql);
        }

    }

    /**
     * Returns an empty set, never null, when there are no favourites; duplicate rows count once.
     */
    public Set<Integer> getFavouriteIds() {
        Set<Integer> values = new HashSet<>();

        Cursor cursor = null;

        try {
            String sql = "SELECT RESTAURANT_ID FROM RESTAURANT_FAVOURITE";

            cursor = AppDatabase.getDatabase().rawQuery(sql, null);

            if (cursor.moveToFirst()) {
                do {
                    values.add(cursor.getInt(cursor.getColumnIndex("RESTAURANT_ID")));
                } while (cursor.moveToNext());
            }

        } finally {
            closeCursor(cursor);
        }
        return values;
    }

}
