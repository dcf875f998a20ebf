package app.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.data.model.OrderLine;
import app.db.AppDatabase;

/**
 * Access to the GEOFENCE_DATA table.
 */
public class GeofenceDao extends BaseDao {

    /**
     * Instantiates a new geofence dao.
     *
     * @param context the context
     */
    public GeofenceDao(Context context) {
        super(context);
    }

    /**
     * Builds a geofence entry from the current cursor row.
     *
     * @param check cursor positioned on a GEOFENCE_DATA row
     * @return the geofence entry
     */
    private OrderLine fromCursor(Cursor check) {
        OrderLine ol = new OrderLine();
        // The OrderLine fields are reused as plain holders for geofence columns: quantity holds
        // NOTIFICATION_ID, sequence RESTAURANT_ID, code SCHEDULER_MSG, label COUPON_CODE and
        // unitPrice the radius; saveGeofence must keep the same pairing.
        ol.setQuantity(check.getInt(check.getColumnIndex("NOTIFICATION_ID")));
        ol.setSequence(check.getInt(check.getColumnIndex("RESTAURANT_ID")));
        ol.setCode(check.getString(check.getColumnIndex("SCHEDULER_MSG")));
        ol.setLabel(check.getString(check.getColumnIndex("COUPON_CODE")));
        ol.setUnitPrice(check.getFloat(check.getColumnIndex("GEOFENCE_RADIOUS")));
        return ol;
    }

    /**
     * Inserts a geofence entry.
     *
     * @param ol the geofence entry
     * @return true if the row was inserted
     */
    public boolean saveGeofence(OrderLine ol) {
        ContentValues menuNameValues = new ContentValues();
        menuNameValues.put("NOTIFICATION_ID", ol.getQuantity());
        menuNameValues.put("RESTAURANT_ID", ol.getSequence());
        menuNameValues.put("SCHEDULER_MSG", ol.getCode());
        menuNameValues.put("COUPON_CODE", ol.getLabel());
        menuNameValues.put("GEOFENCE_RADIOUS", ol.getUnitPrice());
        // insertRow's result is treated as a row id, so any value above zero counts as inserted
        // and zero or negative as failure.
        return insertRow("GEOFENCE_DATA", menuNameValues) > 0;
    }

    /**
     * Finds the geofence entry of a restaurant.
     *
     * @param resId the restaurant id
     * @return the first matching entry, or null if there is none
     */
    public OrderLine findByRestaurantId(int resId) {
        OrderLine res = null;
        Cursor cur = null;
        try {
            // Only the first row is read, so if a restaurant has several geofence rows the one
            // returned depends on the order SQLite yields them in.
            String sql = "SELECT * FROM GEOFENCE_DATA WHERE RESTAURANT_ID=" + resId + "";
            cur = AppDatabase.getDatabase().rawQuery(sql, null);
            if (cur.moveToFirst()) {
                res = fromCursor(cur);
            }
        } finally {
            closeCursor(cur);
        }
        return res;
    }

    /**
     * Creates the table.
     *
     * @param db the database
     */
    public void createTable(SQLiteDatabase db) {
        String TABLE_GEOFENCE_DATA = "CREATE TABLE GEOFENCE_DATA (_id " + "\t\t\t\t\t\t\t"
                + "INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "NOTIFICATION_ID "
                + "\t\t\t\t"
                + "INTEGER,"
                + "RESTAURANT_ID "
                + "\t\t\t\t"
                + "INTEGER,"
                + "SCHEDULER_MSG "
                + "\t\t\t\t"
                + "TEXT,"
                + "COUPON_CODE "
                + "\t\t\t\t    "
                + "TEXT,"
                + "GEOFENCE_RADIOUS             " + "FLOAT)";
        db.execSQL(TABLE_GEOFENCE_DATA);
    }

    /**
     * Upgrades the table by creating it.
     *
     * @param db         the database
     * @param oldVersion the old version
     * @param newVersion the new version
     */
    public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // This builds the table with the same statement as createTable, so it only succeeds when
        // GEOFENCE_DATA does not exist yet; on an existing table execSQL throws.
        String TABLE_GEOFENCE_DATA = "CREATE TABLE GEOFENCE_DATA (_id " + "\t\t\t\t\t\t\t"
                + "INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "NOTIFICATION_ID "
                + "\t\t\t\t"
                + "INTEGER,"
                + "RESTAURANT_ID "
                + "\t\t\t\t"
                + "INTEGER,"
                + "SCHEDULER_MSG "
                + "\t\t\t\t"
                + "TEXT,"
                + "COUPON_CODE "
                + "\t\t\t\t    "
                + "TEXT,"
                + "GEOFENCE_RADIOUS             " + "FLOAT)";
        db.execSQL(TABLE_GEOFENCE_DATA);
    }
}
