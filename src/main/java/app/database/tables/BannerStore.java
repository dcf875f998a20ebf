/*
 * Stores promotional banners in BANNER_MASTER and uses OrderRecord to carry them: each banner
 * column is filled from a fixed OrderRecord property and read back into that same property, for
 * example BANNER_ID from guest count and BANNER_HEADING from customer name. insertBanner and
 * updateBanner write rows, and updateBanner and hasBanner find rows by BANNER_ID. getBanners and
 * countUnreadBanners select one restaurant's banners against a time given in milliseconds.
 * setAllReadStatus sets the read flag on every stored banner.
 */
package app.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.db.AppDatabase;
import app.data.model.OrderRecord;

/**
 * {@code BANNER_MASTER}: promotional banners per resto + time window.
 */
public class BannerStore extends BaseDao {

    public BannerStore(Context context) {
        super(context);
    }

    /**
     * This column list is repeated in upgradeTable, and databases upgraded from before 115 get
     * their table from that copy, so the two texts have to stay identical.
     */
    public void createTable(SQLiteDatabase db) {
        String bannerMaster = "CREATE TABLE BANNER_MASTER ("+
                "_id \t\t\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT,"+
                "BANNER_ID \t\t\tINTEGER,"+
                "RESTAURANT_ID \t\tINTEGER,"+
                "BANNER_HEADING \t\tTEXT,"+
                "BANNER_DESC \t\t\tTEXT,"+
                "BANNER_IMG \t\t\tTEXT,"+
                "START_DATE \t\t\tLONG,"+
                "END_DATE \t\t\tLONG,"+
                "CREATED_TIME\t\t\tLONG,"+
                "LAST_MODIFIED_TIME\tLONG,"+
                "BANNER_TYPE \t\t\tTEXT,"+
                "BANNER_BG_COLOR \t\tTEXT,"+
                "TEXT_SIZE \t\t\tINTEGER,"+
                "FONT_TYPE \t\t\tTEXT,"+
                "OPACITY \t\t\t\tFLOAT,"+
                "READ_STATUS \t\t\tTEXT,"+
                "NOTIF_TYPE \t\t\tTEXT,"+
                "BANNER_TXT_COLOR\t\tTEXT)";

        db.execSQL(bannerMaster);
    }
    public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Databases older than 115 get the table created here with the full current schema. The
        // later ALTER blocks still run for them and name columns this CREATE already made, which
        // SQLite rejects as duplicates; those statements go through execSafely rather than
        // db.execSQL.
        if (oldVersion < 115) {
            String bannerMaster = "CREATE TABLE BANNER_MASTER ("+
                    "_id \t\t\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT,"+
                    "BANNER_ID \t\t\tINTEGER,"+
                    "RESTAURANT_ID \t\tINTEGER,"+
                    "BANNER_HEADING \t\tTEXT,"+
                    "BANNER_DESC \t\t\tTEXT,"+
                    "BANNER_IMG \t\t\tTEXT,"+
                    "START_DATE \t\t\tLONG,"+
                    "END_DATE \t\t\tLONG,"+
                    "CREATED_TIME\t\t\tLONG,"+
                    "LAST_MODIFIED_TIME\tLONG,"+
                    "BANNER_TYPE \t\t\tTEXT,"+
                    "BANNER_BG_COLOR \t\tTEXT,"+
                    "TEXT_SIZE \t\t\tINTEGER,"+
                    "FONT_TYPE \t\t\tTEXT,"+
                    "OPACITY \t\t\t\tFLOAT,"+
                    "READ_STATUS \t\t\tTEXT,"+
                    "NOTIF_TYPE \t\t\tTEXT,"+
                    "BANNER_TXT_COLOR\t\tTEXT)";

            db.execSQL(bannerMaster);
        }
        // For databases at 115 or 116, this adds the text-style columns to an existing table.
        if (oldVersion < 117) {
            execSafely(db,"ALTER TABLE BANNER_MASTER ADD COLUMN TEXT_SIZE INTEGER");
            execSafely(db,"ALTER TABLE BANNER_MASTER ADD COLUMN FONT_TYPE TEXT");
            execSafely(db,"ALTER TABLE BANNER_MASTER ADD COLUMN OPACITY FLOAT");
        }
        // Existing rows get null in the new columns; because countUnreadBanners requires
        // READ_STATUS='N', those rows are not counted as unread.
        if (oldVersion < 129) {
            execSafely(db,"ALTER TABLE BANNER_MASTER ADD COLUMN READ_STATUS TEXT");
            execSafely(db,"ALTER TABLE BANNER_MASTER ADD COLUMN NOTIF_TYPE TEXT");
        }

    }

    /**
     * Each OrderRecord property lands in a fixed column, and readBanner reads it back into the
     * same property; for example, getStartTime is stored as END_DATE and setStartTime later
     * receives END_DATE. updateBanner repeats this pairing, so changing one column means editing
     * all three methods. Nothing here checks for an existing BANNER_ID; hasBanner answers that.
     */
    public int insertBanner(OrderRecord order) {
        ContentValues cv = new ContentValues();
        cv.put("BANNER_ID", order.getGuestCount());
        cv.put("RESTAURANT_ID", order.getRestaurantId());
        cv.put("BANNER_HEADING", order.getCustomerName());
        cv.put("BANNER_DESC", order.getServiceType());
        cv.put("BANNER_IMG", order.getAddress());
        cv.put("START_DATE", order.getCreatedAt());
        cv.put("END_DATE", order.getStartTime());
        cv.put("CREATED_TIME", order.getEndTime());
        cv.put("BANNER_TYPE", order.getPaymentMethod());
        cv.put("BANNER_BG_COLOR", order.getPlacedAt());
        cv.put("BANNER_TXT_COLOR", order.getNotes());
        cv.put("LAST_MODIFIED_TIME", order.getDeliveredAt());
        cv.put("TEXT_SIZE", order.getStatus());
        cv.put("FONT_TYPE", order.getReceiptCode());
        cv.put("OPACITY", order.getRating());
        cv.put("READ_STATUS", order.getTrackingUrl());
        cv.put("NOTIF_TYPE", order.getTableLabel());
        return insertRow("BANNER_MASTER",cv);
    }

    /**
     * Rewrites the rows whose BANNER_ID equals the record's guest count and returns how many rows
     * changed, which is 0 when none match. READ_STATUS and NOTIF_TYPE are not among the values, so
     * an updated banner keeps its stored read flag and notification type.
     */
    public int updateBanner(OrderRecord order) {
        ContentValues cv = new ContentValues();
        cv.put("BANNER_ID", order.getGuestCount());
        cv.put("RESTAURANT_ID", order.getRestaurantId());
        cv.put("BANNER_HEADING", order.getCustomerName());
        cv.put("BANNER_DESC", order.getServiceType());
        cv.put("BANNER_IMG", order.getAddress());
        cv.put("START_DATE", order.getCreatedAt());
        cv.put("END_DATE", order.getStartTime());
        cv.put("CREATED_TIME", order.getEndTime());
        cv.put("BANNER_TYPE", order.getPaymentMethod());
        cv.put("BANNER_BG_COLOR", order.getPlacedAt());
        cv.put("BANNER_TXT_COLOR", order.getNotes());
        cv.put("LAST_MODIFIED_TIME", order.getDeliveredAt());
        cv.put("TEXT_SIZE", order.getStatus());
        cv.put("FONT_TYPE", order.getReceiptCode());
        cv.put("OPACITY", order.getRating());
        String whr =  "BANNER_ID="+order.getGuestCount();
        return AppDatabase.getDatabase().update("BANNER_MASTER",cv, whr,null);
    }


    /**
     * An aggregate with no GROUP BY always returns exactly one row, so moveToFirst succeeds even
     * when nothing matches; count(BANNER_ID) leaves out rows whose BANNER_ID is null.
     */
    public int countUnreadBanners(int restId, long timeInMillis) {
        int count = 0;
        // START_DATE=0 marks a banner without a time window
        String selectQuery = "SELECT count(BANNER_ID) FROM BANNER_MASTER WHERE 1=1"
                +" AND RESTAURANT_ID="+restId
                +" AND READ_STATUS='N'"
                +" AND ((START_DATE=0) || ("+timeInMillis+">="+
                "START_DATE AND "+timeInMillis+"<=END_DATE))" ;
        Cursor c =null;
        SQLiteDatabase db = AppDatabase.getDatabase();
        try{
            c =  db.rawQuery(selectQuery, null);
            if( c.moveToFirst()){
                count = c.getInt(0);
            }
        }
        finally{
            // The null check covers rawQuery throwing before c is assigned; this class closes
            // cursors directly instead of through closeCursor.
            if(c!=null){
                c.close();
            }
        }

        return count;
    }

    /**
     * Returns an empty list rather than null when nothing matches. Rows are ordered newest
     * CREATED_TIME first, and since insertBanner fills CREATED_TIME from getEndTime, callers see
     * that ordering key through getEndTime on each returned record.
     */
    public ArrayList<OrderRecord> getBanners(int restId, long timeInMillis) {
        ArrayList<OrderRecord> bannerList = new ArrayList<>();
        String selectQuery = "SELECT * FROM BANNER_MASTER WHERE 1=1"
                +" AND RESTAURANT_ID="+restId
                +" AND ((START_DATE=0) || ("+timeInMillis+">=START_DATE AND "+timeInMillis+"<=END_DATE))"
                +" ORDER BY CREATED_TIME DESC";

        Cursor c =null;
        SQLiteDatabase db = AppDatabase.getDatabase();
        try{
            c =  db.rawQuery(selectQuery, null);
            if( c.moveToFirst()){
                do {
                    OrderRecord order = readBanner(c);
                    bannerList.add(order);
                } while (c.moveToNext());
            }
        }
        finally{
            if(c!=null){
                c.close();
            }
        }

        return bannerList;
    }

    /**
     * The null where clause covers every banner of every restaurant, not only the ones getBanners
     * returns for a single restaurant.
     */
    public void setAllReadStatus(String status) {
        ContentValues cv = new ContentValues();
        cv.put("READ_STATUS", status);
        String whr = null;
        AppDatabase.getDatabase().update("BANNER_MASTER",cv, whr,null);
    }

    /**
     * Matches BANNER_ID across all restaurants; only existence matters, so finding a first row is
     * enough.
     */
    public boolean hasBanner(int bannerId) {
        boolean hasBanner = false;
        String selectQuery = "SELECT BANNER_ID FROM BANNER_MASTER WHERE BANNER_ID="+bannerId;
        Cursor c =null;
        SQLiteDatabase db = AppDatabase.getDatabase();
        try{
            c =  db.rawQuery(selectQuery, null);
            if( c.moveToFirst()){
                hasBanner = true;
            }
        }
        finally{
            if(c!=null){
                c.close();
            }
        }

        return hasBanner;
    }

    /**
     * Reverses insertBanner's mapping column by column and also copies the row key _id into the
     * order number.
     */
    private OrderRecord readBanner(Cursor localCursor) {
        OrderRecord order = new OrderRecord();
        order.setOrderNumber(localCursor.getInt(localCursor.getColumnIndex("_id")));
        order.setGuestCount(localCursor.getInt(localCursor.getColumnIndex("BANNER_ID")));
        order.setRestaurantId(localCursor.getInt(localCursor.getColumnIndex("RESTAURANT_ID")));
        order.setCustomerName(localCursor.getString(localCursor.getColumnIndex("BANNER_HEADING")));
        order.setServiceType(localCursor.getString(localCursor.getColumnIndex("BANNER_DESC")));
        order.setAddress(localCursor.getString(localCursor.getColumnIndex("BANNER_IMG")));
        order.setCreatedAt(localCursor.getLong(localCursor.getColumnIndex("START_DATE")));
        order.setStartTime(localCursor.getLong(localCursor.getColumnIndex("END_DATE")));
        order.setEndTime(localCursor.getLong(localCursor.getColumnIndex("CREATED_TIME")));
        order.setDeliveredAt(localCursor.getLong(localCursor.getColumnIndex("LAST_MODIFIED_TIME")));
        order.setPaymentMethod(localCursor.getString(localCursor.getColumnIndex("BANNER_TYPE")));
        order.setPlacedAt(localCursor.getString(localCursor.getColumnIndex("BANNER_BG_COLOR")));
        order.setNotes(localCursor.getString(localCursor.getColumnIndex("BANNER_TXT_COLOR")));
        order.setStatus(localCursor.getInt(localCursor.getColumnIndex("TEXT_SIZE")));
        order.setReceiptCode(localCursor.getString(localCursor.getColumnIndex("FONT_TYPE")));
        order.setRating(localCursor.getFloat(localCursor.getColumnIndex("OPACITY")));
        order.setTrackingUrl(localCursor.getString(localCursor.getColumnIndex("READ_STATUS")));
        order.setTableLabel(localCursor.getString(localCursor.getColumnIndex("NOTIF_TYPE")));
        return order;
    }
}
