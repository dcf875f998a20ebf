/*
 * Keeps delivery addresses in the DELIVERY_ADDRESS table and moves them to and from Dish objects,
 * with insertAddress, updateAddress and readAddress all using the same pairing of Dish getters and
 * setters to columns. Rows fall into two groups by ADDRESS_TYPE: those marked 'LOCATIONS' or
 * 'DUMMY' are served by getLocations and deleteLocationAddresses, and the rest by getAddresses and
 * deleteAddresses. Reads and single deletes find rows by DEL_ADDRESS_ID, but updateAddress matches
 * on the local _id, which readAddress stores through setQuantity. The list queries return an empty
 * list when nothing matches, while getAddress returns null.
 */
package app.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.AppDatabase;
import app.data.model.Dish;

import java.util.ArrayList;

/**
 * DOC: Act as a service api to communicate with database
 */
public class DeliveryAddressTable extends BaseDao {

    public DeliveryAddressTable(Context ctx) {
        super(ctx);
    }

    /**
     * Schema for a fresh database; it includes a DISTANCE column that none of the insert, update
     * or read methods here write or read.
     */
    public void createTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE DELIVERY_ADDRESS ("
                +"_id \t\t\t\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT,"
                +"DEL_ADDRESS_ID \t\t\tINTEGER,"
                +"PERSON_ID\t\t\t\tINTEGER,"
                +"TITLE \t\t\t\t\tTEXT,"
                +"INSTRUCTIONS \t\t\tTEXT,"
                +"ADDRESS_LINE1\t\t\tTEXT,"
                +"ADDRESS_LINE2 \t\t\tTEXT,"
                +"ADDRESS_LINE3 \t\t\tTEXT,"
                +"ADDRESS_CITY \t\t\tTEXT,"
                +"ADDRESS_STATE \t\t\tTEXT,"
                +"ADDRESS_PIN \t\t\t\tTEXT,"
                +"PHONE1 \t\t\t\t\tTEXT,"
                +"PHONE2 \t\t\t\t\tTEXT,"
                +"ONETIME_USE \t\t\t\tTEXT,"
                +"LATITUDE \t\t\t\tDOUBLE,"
                +"LONGITUDE \t\t\t\tDOUBLE,"
                +"DISTANCE \t\t\t\tDOUBLE,"
                +"RESTAURANT_ID \t\t\tINTEGER,"
                +"STATUS \t\t\t\t\tTEXT,"
                +"LOCATION_INSTRUCTION     TEXT,"
                +"ADDRESS_TYPE             TEXT)";
        db.execSQL(sql);
    }

    /**
     * Checks are cumulative: from oldVersion 130 both the 131 and 132 blocks run, from 108 all
     * three run; upgradeVersion is not read.
     */
    public void upgradeTable(SQLiteDatabase db, int oldVersion, int upgradeVersion) {
        if(oldVersion<109){
            execSafely(db, "ALTER TABLE DELIVERY_ADDRESS"
                    +" ADD COLUMN LATITUDE DOUBLE");

            execSafely(db, "ALTER TABLE DELIVERY_ADDRESS"
                    +" ADD COLUMN LONGITUDE DOUBLE");

            execSafely(db, "ALTER TABLE DELIVERY_ADDRESS"
                    +" ADD COLUMN RESTAURANT_ID INTEGER");

            // Empties the table once the columns are added; rows kept from before would hold NULL
            // in RESTAURANT_ID, which no RESTAURANT_ID= filter in this class matches.
            db.delete("DELIVERY_ADDRESS", null, null);
        }

        if(oldVersion<131){
            execSafely(db, "ALTER TABLE DELIVERY_ADDRESS"
                    +" ADD COLUMN ADDRESS_TYPE TEXT");
        }

        if(oldVersion<132){
            execSafely(db, "ALTER TABLE DELIVERY_ADDRESS"
                    +" ADD COLUMN LOCATION_INSTRUCTION TEXT");
        }
    }

    /**
     * _id is left to AUTOINCREMENT; the server id comes from getServings, RESTAURANT_ID from
     * getRank, and LATITUDE and LONGITUDE from getPrice and getCost, the same pairing
     * updateAddress writes.
     */
    public int insertAddress(Dish order){

        ContentValues values 	= new ContentValues();
        values.put("DEL_ADDRESS_ID", order.getServings());
        values.put("PERSON_ID", order.getSortOrder());
        values.put("TITLE", order.getCategory());
        values.put("INSTRUCTIONS", order.getCuisine());
        values.put("ADDRESS_LINE1", order.getThumbnail());
        values.put("ADDRESS_LINE2", order.getSummary());
        values.put("ADDRESS_LINE3", order.getTags());
        values.put("ADDRESS_CITY", order.getCode());
        values.put("ADDRESS_STATE", order.getUnit());
        values.put("ADDRESS_PIN", order.getColor());
        values.put("PHONE1", order.getSize());
        values.put("PHONE2", order.getBrand());
        values.put("ONETIME_USE", order.getAllergens());
        values.put("STATUS", order.getOrigin());
        values.put("LATITUDE", order.getPrice());
        values.put("LONGITUDE", order.getCost());
        values.put("RESTAURANT_ID", order.getRank());
        values.put("ADDRESS_TYPE", order.getNotes());
        values.put("LOCATION_INSTRUCTION", order.getVendor());

        return insertRow("DELIVERY_ADDRESS", values);
    }

    /**
     * A restaurantId or exceptAddressId of zero or less drops that filter: (0, 0) deletes every
     * non-location address of all restaurants, while (7, 42) deletes restaurant 7's non-location
     * addresses except DEL_ADDRESS_ID 42.
     */
    public void deleteAddresses(int restaurantId, int exceptAddressId) {
        SQLiteDatabase db = AppDatabase.getDatabase();

        // The IS NULL test is needed because in SQL a NULL ADDRESS_TYPE makes NOT IN evaluate to
        // NULL, not true, so untyped rows would otherwise survive the delete.
        String where = " (ADDRESS_TYPE IS NULL OR ADDRESS_TYPE NOT IN ('LOCATIONS','DUMMY')) ";

        if(restaurantId>0)
            where += " AND RESTAURANT_ID=" + restaurantId;

        if(exceptAddressId>0)
            where += " AND DEL_ADDRESS_ID !="+exceptAddressId;

        db.delete("DELIVERY_ADDRESS", where, null);
    }

    /**
     * Covers exactly the rows that deleteAddresses leaves alone: the restaurant's 'LOCATIONS' and
     * 'DUMMY' rows.
     */
    public void deleteLocationAddresses(int restaurantId) {
        SQLiteDatabase db = AppDatabase.getDatabase();
        String where =  "RESTAURANT_ID=" + restaurantId + " AND ADDRESS_TYPE IN ('LOCATIONS','DUMMY') ";
        db.delete("DELIVERY_ADDRESS", where, null);
    }

    /**
     * Matches on the server id alone, so it removes every row with that DEL_ADDRESS_ID, of any
     * restaurant or address type.
     */
    public void deleteAddress(int deliveryAddressId) {
        SQLiteDatabase db = AppDatabase.getDatabase();
        String where = "DEL_ADDRESS_ID=" + deliveryAddressId;
        db.delete("DELIVERY_ADDRESS", where, null);
    }

    /**
     * Returns the first row with that DEL_ADDRESS_ID, or null when there is none.
     */
    public Dish getAddress(int deliveryAddressId) {
        Dish address = null;
        Cursor cursor = null;

        try {
            String sql = "SELECT * FROM DELIVERY_ADDRESS"
                    + " WHERE DEL_ADDRESS_ID="+deliveryAddressId;


            cursor = AppDatabase.getDatabase().rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                address = readAddress(cursor);
            }
        } finally {
            closeCursor(cursor);
        }
        return address;
    }

    /**
     * Returns the restaurant's reusable addresses: ONETIME_USE must be 'N', the type must be
     * neither 'LOCATIONS' nor 'DUMMY', and STATUS must not be 'D'.
     */
    public ArrayList<Dish> getAddresses(int restaurantId) {
        ArrayList<Dish> values = new ArrayList<>();

        Cursor cursor = null;

        try {
            String sql = "SELECT * FROM DELIVERY_ADDRESS"
                    + " WHERE 1=1 "
                    + " AND RESTAURANT_ID="+restaurantId;

            sql+= " AND ONETIME_USE='N'";

            // A row whose ADDRESS_TYPE or STATUS is NULL makes these != comparisons NULL rather
            // than true, so such rows are left out here, unlike in deleteAddresses, which treats a
            // NULL type as an ordinary address.
            sql+= " AND ADDRESS_TYPE != 'LOCATIONS'";
            sql+= " AND ADDRESS_TYPE != 'DUMMY'";

            sql+= " AND STATUS != 'D'";

            cursor = AppDatabase.getDatabase().rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                // Replaces the list made at the start; with no rows the initial empty list is
                // returned, never null.
                values = new ArrayList<>();
                do {
                    values.add(readAddress(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            closeCursor(cursor);
        }
        return values;
    }

    /**
     * Returns the restaurant's 'LOCATIONS' and 'DUMMY' rows with ONETIME_USE 'N'; a
     * deliveryAddressId above zero narrows this to that one address, e.g. (7, 42) yields at most
     * the rows with DEL_ADDRESS_ID 42.
     */
    public ArrayList<Dish> getLocations(int restaurantId, int deliveryAddressId) {
        ArrayList<Dish> values = new ArrayList<>();

        Cursor cursor = null;

        try {
            String sql = "SELECT * FROM DELIVERY_ADDRESS"
                    + " WHERE 1=1 "
                    + " AND RESTAURANT_ID="+restaurantId;

            sql+= " AND ONETIME_USE='N'";

            sql+= " AND ADDRESS_TYPE IN ('LOCATIONS','DUMMY')";

            if(deliveryAddressId>0)
                sql += " AND DEL_ADDRESS_ID="+deliveryAddressId;

            cursor = AppDatabase.getDatabase().rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                values = new ArrayList<>();
                do {
                    values.add(readAddress(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            closeCursor(cursor);
        }
        return values;
    }

    /**
     * Rewrites every mapped column, DEL_ADDRESS_ID included, on the row whose _id equals
     * getQuantity; a Dish whose getQuantity matches no stored _id changes nothing.
     */
    public void updateAddress(Dish address) {

        ContentValues values 	= new ContentValues();
        values.put("DEL_ADDRESS_ID", address.getServings());
        values.put("PERSON_ID", address.getSortOrder());
        values.put("TITLE", address.getCategory());
        values.put("INSTRUCTIONS", address.getCuisine());
        values.put("ADDRESS_LINE1", address.getThumbnail());
        values.put("ADDRESS_LINE2", address.getSummary());
        values.put("ADDRESS_LINE3", address.getTags());
        values.put("ADDRESS_CITY", address.getCode());
        values.put("ADDRESS_STATE", address.getUnit());
        values.put("ADDRESS_PIN", address.getColor());
        values.put("PHONE1", address.getSize());
        values.put("PHONE2", address.getBrand());
        values.put("ONETIME_USE", address.getAllergens());
        values.put("STATUS", address.getOrigin());
        values.put("LATITUDE", address.getPrice());
        values.put("LONGITUDE", address.getCost());
        values.put("RESTAURANT_ID", address.getRank());
        values.put("ADDRESS_TYPE", address.getNotes());
        values.put("LOCATION_INSTRUCTION", address.getVendor());

        String where = "_id=" + String.valueOf(address.getQuantity());
        AppDatabase.getDatabase().update("DELIVERY_ADDRESS", values, where, null);
    }

    /**
     * Mirrors the pairing used by insertAddress and updateAddress, and also fills setQuantity from
     * _id so the object can later be passed to updateAddress; LATITUDE and LONGITUDE are read as
     * doubles.
     */
    private Dish readAddress(Cursor cursor)
    {
        Dish address = new Dish();
        address.setQuantity(cursor.getInt(cursor.getColumnIndex("_id")));
        address.setServings(cursor.getInt(cursor.getColumnIndex("DEL_ADDRESS_ID")));
        address.setSortOrder(cursor.getInt(cursor.getColumnIndex("PERSON_ID")));
        address.setCategory(cursor.getString(cursor.getColumnIndex("TITLE")));
        address.setCuisine(cursor.getString(cursor.getColumnIndex("INSTRUCTIONS")));
        address.setThumbnail(cursor.getString(cursor.getColumnIndex("ADDRESS_LINE1")));
        address.setSummary(cursor.getString(cursor.getColumnIndex("ADDRESS_LINE2")));
        address.setTags(cursor.getString(cursor.getColumnIndex("ADDRESS_LINE3")));
        address.setCode(cursor.getString(cursor.getColumnIndex("ADDRESS_CITY")));
        address.setUnit(cursor.getString(cursor.getColumnIndex("ADDRESS_STATE")));
        address.setColor(cursor.getString(cursor.getColumnIndex("ADDRESS_PIN")));
        address.setSize(cursor.getString(cursor.getColumnIndex("PHONE1")));
        address.setBrand(cursor.getString(cursor.getColumnIndex("PHONE2")));
        address.setAllergens(cursor.getString(cursor.getColumnIndex("ONETIME_USE")));
        address.setOrigin(cursor.getString(cursor.getColumnIndex("STATUS")));
        address.setPrice(cursor.getDouble(cursor.getColumnIndex("LATITUDE")));
        address.setCost(cursor.getDouble(cursor.getColumnIndex("LONGITUDE")));
        address.setRank(cursor.getInt(cursor.getColumnIndex("RESTAURANT_ID")));
        address.setNotes(cursor.getString(cursor.getColumnIndex("ADDRESS_TYPE")));
        address.setVendor(cursor.getString(cursor.getColumnIndex("LOCATION_INSTRUCTION")));

        return address;
    }

}
