/*
 * Keeps rows in CAL_CAT_ASSOCIATION that link a calendar to a category within a restaurant. Each
 * row travels in a SalesStats object whose counters hold the ids: total is ASSOCIATION_ID, pending
 * is RESTAURANT_ID, completed is CATEGORY_ID, cancelled is MENU_ID, refunded is CALENDAR_ID and
 * revenue is LAST_MODIFIED_TIME. Rows are added one at a time, read back per restaurant and
 * category, and removed per restaurant. getCategoryIds turns a list of calendar ids into the set
 * of categories they cover.
 */
package app.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import app.db.AppDatabase;
import app.data.model.SalesStats;

/**
 * {@code CAL_CAT_ASSOCIATION}: calendar-to-category mapping.
 */
public class CalCatAssociationStore extends BaseDao {

    public CalCatAssociationStore(Context context) {
        super(context);
    }

    public void createTable(SQLiteDatabase db) {
        String cal_cat_asso ="CREATE TABLE CAL_CAT_ASSOCIATION ("+
                "_id \t\t\t\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT,"+
                "ASSOCIATION_ID \t\t\tINTEGER,"+
                "RESTAURANT_ID \t\t\tINTEGER,"+
                "CATEGORY_ID \t\t\t\tINTEGER,"+
                "MENU_ID\t\t\t\t\tINTEGER,"+
                "CALENDAR_ID \t\t\t\tINTEGER,"+
                "LAST_MODIFIED_TIME \t\tLONG)";

        db.execSQL(cal_cat_asso);
    }

    /**
     * Databases older than 108 get the table created with the same columns as createTable. There
     * are no ALTER steps, so the two CREATE texts must stay identical.
     */
    public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion < 108) {
                String cal_cat_asso ="CREATE TABLE CAL_CAT_ASSOCIATION ("+
                        "_id \t\t\t\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT,"+
                        "ASSOCIATION_ID \t\t\tINTEGER,"+
                        "RESTAURANT_ID \t\t\tINTEGER,"+
                        "CATEGORY_ID \t\t\t\tINTEGER,"+
                        "MENU_ID\t\t\t\t\tINTEGER,"+
                        "CALENDAR_ID \t\t\t\tINTEGER,"+
                        "LAST_MODIFIED_TIME \t\tLONG)";

                db.execSQL(cal_cat_asso);

            }
    }

    /**
     * Nothing checks for an existing row, so inserting the same association twice stores two rows
     * and getAssociations then returns both.
     */
    public void insertAssociation(SalesStats sc) {
        ContentValues cv = new ContentValues();
        cv.put("ASSOCIATION_ID", sc.getTotal());
        cv.put("RESTAURANT_ID", sc.getPending());
        cv.put("CATEGORY_ID", sc.getCompleted());
        cv.put("MENU_ID", sc.getCancelled());
        cv.put("CALENDAR_ID", sc.getRefunded());
        cv.put("LAST_MODIFIED_TIME", sc.getRevenue());
        insertRow("CAL_CAT_ASSOCIATION",cv);
    }

    /**
     * Reverses insertAssociation's mapping and also puts the row key _id into the batch size.
     */
    private SalesStats readAssociation(Cursor typeCursor) {
        SalesStats sc = new SalesStats();
        sc.setBatchSize(typeCursor.getInt(typeCursor.getColumnIndex("_id")));
        sc.setTotal(typeCursor.getInt(typeCursor.getColumnIndex("ASSOCIATION_ID")));
        sc.setPending(typeCursor.getInt(typeCursor.getColumnIndex("RESTAURANT_ID")));
        sc.setCompleted(typeCursor.getInt(typeCursor.getColumnIndex("CATEGORY_ID")));
        sc.setCancelled(typeCursor.getInt(typeCursor.getColumnIndex("MENU_ID")));
        sc.setRefunded(typeCursor.getInt(typeCursor.getColumnIndex("CALENDAR_ID")));
        sc.setRevenue(typeCursor.getLong(typeCursor.getColumnIndex("LAST_MODIFIED_TIME")));
        return sc;
    }


    /**
     * The menuId argument is compared with CATEGORY_ID, not MENU_ID. The method returns an empty
     * list when no row matches.
     */
    public ArrayList<SalesStats> getAssociations( int restId, int menuId) {
        ArrayList<SalesStats> calendarList = new ArrayList<>();
        String selectQuery = "SELECT * FROM CAL_CAT_ASSOCIATION WHERE 1=1"
                +" AND RESTAURANT_ID="+restId
                +" AND CATEGORY_ID="+menuId;

        Cursor c =null;
        SQLiteDatabase db = AppDatabase.getDatabase();
        try{
            c =  db.rawQuery(selectQuery, null);
            if( c.moveToFirst()){
                do {
                    SalesStats sc = readAssociation(c);
                    calendarList.add(sc);
                } while (c.moveToNext());
            }
        }
        finally{
            closeCursor(c);
        }

        return calendarList;
    }

    /**
     * Removes every association of the restaurant, whatever its category or calendar.
     */
    public void deleteByRestaurant(int restId) {
        AppDatabase.getDatabase().delete("CAL_CAT_ASSOCIATION",
                "RESTAURANT_ID="+restId,null);
    }

    /**
     * The argument is pasted into the IN list unchanged, so it has to be plain numbers such as
     * 3,5. The HashSet drops repeats: if calendars 3 and 5 both map to category 12, the result is
     * {12}.
     */
    public Set<Integer> getCategoryIds(String calBasedMenuIds) {
        Set<Integer> catIdSet = new HashSet<>();
        // calBasedMenuIds is a comma-separated list of calendar ids
        String selectQuery = "SELECT CATEGORY_ID FROM CAL_CAT_ASSOCIATION WHERE 1=1"
                +" AND CALENDAR_ID IN ("+calBasedMenuIds+")";

        Cursor c =null;
        SQLiteDatabase db = AppDatabase.getDatabase();
        try{
            c =  db.rawQuery(selectQuery, null);
            if( c.moveToFirst()){
                do {
                    int catId = c.getInt(0);
                    catIdSet.add(catId);
                } while (c.moveToNext());
            }
        }
        finally{
            closeCursor(c);
        }

        return catIdSet;
    }
}
