/*
 * Keeps the app's current selection and filter state in APP_STATE_DATA, which the code treats as a
 * single row. saveAppState inserts that row from a PaymentRecord. The update methods change
 * individual columns with no WHERE clause, so they touch every row. getAppState reads back only
 * the first row the query returns. An update made before any row exists changes nothing, so
 * saveAppState has to run first; createTable builds the full schema for new databases, while
 * upgradeTable brings older ones up to the same columns.
 */
package app.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.AppDatabase;
import app.data.model.PaymentRecord;

/**
 * Current resto/delivery selection and filter state.
 */
public class AppStateStore extends BaseDao {

    public AppStateStore(Context context) {
        super(context);
    }

    /**
     * New databases get every column here, so any column added to this list also needs a matching
     * ALTER in upgradeTable or upgraded databases will lack it.
     */
    public void createTable(SQLiteDatabase db) {
        String q = "CREATE TABLE APP_STATE_DATA ("+
                "SELECTED_RESTO_NAME \t\t\tTEXT,"+
                "SELECTED_RESTO_ID  \t\t\tINTEGER,"+
                "SELECTED_DELIVERY_TYPE \t\tTEXT,"+
                "RESTO_UPDATE_INPROGRESS \t\tTEXT,"+
                "FILTER_CITY\t\t\t \t\tTEXT,"+
                "FILTER_ADDRESS\t\t\t \tTEXT,"+
                "FILTER_LAT\t\t\t \t\tDOUBLE,"+
                "FILTER_LNG\t\t\t \t\tDOUBLE,"+
                "FILTER_ZIPCODE\t\t \t\tTEXT,"+
                "LAST_RATEUS_TIME  \t\t\tLONG,"+
                "SELECTED_DINEIN_NUMBER_OF_GUEST  \t\t\tINTEGER,"+
                "CURRENT_ORDERID_INPROGRESS  \tINTEGER,"+
                "CORPORATE_DELIVERY_ID  \tINTEGER,"+
                "CORPORATE_DELIVERY_FLAG     TEXT)";

        db.execSQL(q);
    }

    /**
     * The version checks are separate ifs rather than else-ifs, so an old database runs every band
     * above its version: upgrading from 110 runs the 117, 118, 119, 130 and 132 blocks, adding
     * nine columns in that order before the final ALTER.
     */
    public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 107) {
            execSafely(db,"ALTER TABLE APP_STATE_DATA ADD COLUMN RESTO_UPDATE_INPROGRESS TEXT");
        }
        if (oldVersion < 117) {
            execSafely(db,"ALTER TABLE APP_STATE_DATA ADD COLUMN FILTER_CITY \t\tTEXT");
            execSafely(db,"ALTER TABLE APP_STATE_DATA ADD COLUMN FILTER_ADDRESS \tTEXT");
            execSafely(db,"ALTER TABLE APP_STATE_DATA ADD COLUMN FILTER_LAT\t\tDOUBLE");
            execSafely(db,"ALTER TABLE APP_STATE_DATA ADD COLUMN FILTER_LNG \t\tDOUBLE");
        }
        if (oldVersion < 118) {
            execSafely(db,"ALTER TABLE APP_STATE_DATA ADD COLUMN FILTER_ZIPCODE TEXT");
        }
        if (oldVersion < 119) {
            execSafely(db,"ALTER TABLE APP_STATE_DATA ADD COLUMN LAST_RATEUS_TIME LONG");
        }
        if (oldVersion < 130) {
            execSafely(db,"ALTER TABLE APP_STATE_DATA ADD COLUMN SELECTED_DINEIN_NUMBER_OF_GUEST INTEGER");
        }
        if (oldVersion < 132) {
            execSafely(db,"ALTER TABLE APP_STATE_DATA ADD COLUMN CORPORATE_DELIVERY_ID  \tINTEGER ");
            execSafely(db,"ALTER TABLE APP_STATE_DATA ADD COLUMN CORPORATE_DELIVERY_FLAG TEXT");
        }
        // Run on every upgrade; execSafely leaves it harmless where the column already exists.
        execSafely(db,"ALTER TABLE APP_STATE_DATA ADD COLUMN CURRENT_ORDERID_INPROGRESS INTEGER");
    }

    /**
     * Returns null when the table is empty; otherwise it copies the first row into a new
     * PaymentRecord. getColumnIndex returns -1 for a column that is not there, so every column
     * named here has to exist in the table.
     */
    public PaymentRecord getAppState() {
        PaymentRecord pp = null;
        String q = "SELECT * FROM APP_STATE_DATA";
        Cursor c = null;
        try{
            c =  AppDatabase.getDatabase().rawQuery(q, null);
            if( c.moveToFirst()){
                pp = new PaymentRecord();
                pp.setSelectedRestoName(c.getString(c.getColumnIndex("SELECTED_RESTO_NAME")));
                pp.setSelectedRestoId(c.getInt(c.getColumnIndex("SELECTED_RESTO_ID")));
                pp.setCurrentOrderIdInProgress(c.getInt(c.getColumnIndex("CURRENT_ORDERID_INPROGRESS")));
                pp.setSelectedDeliveryType(c.getString(c.getColumnIndex("SELECTED_DELIVERY_TYPE")));
                pp.setFilterCity(c.getString(c.getColumnIndex("FILTER_CITY")));
                pp.setFilterAddress(c.getString(c.getColumnIndex("FILTER_ADDRESS")));
                pp.setFilterLat(c.getDouble(c.getColumnIndex("FILTER_LAT")));
                pp.setFilterLng(c.getDouble(c.getColumnIndex("FILTER_LNG")));
                pp.setFilterZipcode(c.getString(c.getColumnIndex("FILTER_ZIPCODE")));
                pp.setLastRateUsTime(c.getLong(c.getColumnIndex("LAST_RATEUS_TIME")));
                pp.setSelectedDineInNumberOfGuest(c.getInt(c.getColumnIndex("SELECTED_DINEIN_NUMBER_OF_GUEST")));
                pp.setCorporateDeliveryFlag(c.getString(c.getColumnIndex("CORPORATE_DELIVERY_FLAG")));
                pp.setCorporateDeliveryId(c.getInt(c.getColumnIndex("CORPORATE_DELIVERY_ID")));
            }
        }
        finally{
            // closeCursor runs in finally, so the cursor is handed back even if one of the column
            // reads throws.
            closeCursor(c);
        }
        return pp;
    }

    /**
     * The null whereClause writes the id into every row; on an empty table no row is affected and
     * the id is not stored.
     */
    public void updateOrderId(int orderId) {
        ContentValues cv = new ContentValues();
        cv.put("CURRENT_ORDERID_INPROGRESS", orderId);
        AppDatabase.getDatabase().update("APP_STATE_DATA", cv,null,null);
    }

    /**
     * Address, coordinates and zipcode are written together, but FILTER_CITY is left as it was;
     * only saveAppState writes FILTER_CITY.
     */
    public void updateFilter(String address,double lat,double lng,String pin) {
        ContentValues cv = new ContentValues();
        cv.put("FILTER_ADDRESS", address);
        cv.put("FILTER_LAT", lat);
        cv.put("FILTER_LNG", lng);
        cv.put("FILTER_ZIPCODE", pin);
        AppDatabase.getDatabase().update("APP_STATE_DATA", cv,null,null);
    }

    public void updateLastRateUsTime(long time) {
        ContentValues cv = new ContentValues();
        cv.put("LAST_RATEUS_TIME", time);
        AppDatabase.getDatabase().update("APP_STATE_DATA", cv,null,null);
    }

    /**
     * Values map by position, not by parameter name: the String third argument goes to
     * CORPORATE_DELIVERY_FLAG (TEXT) and the int fourth argument goes to CORPORATE_DELIVERY_ID
     * (INTEGER).
     */
    public void updateDeliveryDetails(String deliveryType,int noOfGuest,String corporateId,int corporateName) {
        ContentValues cv = new ContentValues();
        cv.put("SELECTED_DELIVERY_TYPE", deliveryType);
        cv.put("SELECTED_DINEIN_NUMBER_OF_GUEST", noOfGuest);
        cv.put("CORPORATE_DELIVERY_FLAG", corporateId);
        cv.put("CORPORATE_DELIVERY_ID", corporateName);
        AppDatabase.getDatabase().update("APP_STATE_DATA", cv,null,null);
    }

    /**
     * The resto id and name are written by separate calls, so a caller that switches restaurants
     * has to make both calls to keep the pair consistent.
     */
    public void updateRestoId(int restoId) {
        ContentValues cv = new ContentValues();
        cv.put("SELECTED_RESTO_ID", restoId);
        AppDatabase.getDatabase().update("APP_STATE_DATA", cv,null,null);
    }

    public void updateRestoName(String restoName) {
        ContentValues cv = new ContentValues();
        cv.put("SELECTED_RESTO_NAME", restoName);
        AppDatabase.getDatabase().update("APP_STATE_DATA", cv,null,null);
    }


    /**
     * Inserts rather than updates, so each call adds another row; getAppState keeps reading
     * whichever row comes first, and the update methods change all of them.
     */
    public void saveAppState(PaymentRecord pp) {
        ContentValues cv = new ContentValues();
        cv.put("SELECTED_RESTO_NAME", pp.getSelectedRestoName());
        cv.put("SELECTED_RESTO_ID", pp.getSelectedRestoId());
        cv.put("CURRENT_ORDERID_INPROGRESS", pp.getCurrentOrderIdInProgress());
        cv.put("SELECTED_DELIVERY_TYPE", pp.getSelectedDeliveryType());
        cv.put("FILTER_CITY", pp.getFilterCity());
        cv.put("FILTER_ADDRESS", pp.getFilterAddress());
        cv.put("FILTER_LAT", pp.getFilterLat());
        cv.put("FILTER_LNG", pp.getFilterLng());
        cv.put("FILTER_ZIPCODE", pp.getFilterZipcode());
        cv.put("LAST_RATEUS_TIME", pp.getLastRateUsTime());
        cv.put("SELECTED_DINEIN_NUMBER_OF_GUEST", pp.getSelectedDineInNumberOfGuest());
        cv.put("CORPORATE_DELIVERY_FLAG", pp.getCorporateDeliveryFlag());
        cv.put("CORPORATE_DELIVERY_ID", pp.getCorporateDeliveryId());
        insertRow("APP_STATE_DATA",cv);
    }
}
