/*
 * Stores and reads per-restaurant delivery charge rules in the DELIVERY_ADDRESS_CONFIG table,
 * moving each row to and from a Portion object. insertConfig and readConfig pair Portion getters
 * and setters with the same columns, so a change on one side must be made on the other. Rows with
 * DISTANCE above zero and rows with DISTANCE equal to zero are kept apart by every query:
 * getSortedConfigs returns either kind as a sorted list, getConfigsGroupedByDistance groups the
 * first kind by DISTANCE, and getConfigsGroupedByZip groups the second kind by ZIP_CODE. All three
 * query methods return null, not an empty collection, when no row matches.
 */
package app.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.AppDatabase;
import app.data.model.Portion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * DOC: Act as a service api to communicate with database
 */
public class DeliveryAddressConfigTable extends BaseDao {

    public DeliveryAddressConfigTable(Context ctx) {
        super(ctx);
    }

    /**
     * Builds the full current schema in one statement for a fresh database; the same column list
     * is repeated in the first block of upgradeTable, so a column added here has to be handled
     * there too.
     */
    public void createTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE DELIVERY_ADDRESS_CONFIG ("
                +"_id \t\t\t\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT,"
                +"DEL_ADDRESS_CONFIG_ID \tINTEGER,"
                +"RESTAURANT_ID \t\t\tINTEGER,"
                +"ZIP_CODE \t\t\t\tTEXT,"
                +"DISTANCE \t\t\t\tFLOAT,"
                +"CHARGES \t\t\t\t\tFLOAT,"
                +"CHARGES_TYPE \t\t    TEXT,"
                +"MAX_ORDER_TOTAL \t\t\t\tFLOAT,"
                +"MIN_ORDER_TOTAL \t\t\tFLOAT,"
                +"LAST_MODIFIED_TIME \t\tLONG)";
        db.execSQL(sql);


    }

    /**
     * The version checks are cumulative and run in order: from oldVersion 100 both blocks run,
     * from 120 only the second, and from 126 upward neither; upgradeVersion is not read.
     */
    public void upgradeTable(SQLiteDatabase db, int oldVersion, int upgradeVersion) {

        if(oldVersion<109){
            // Databases older than 109 get the table with the full current column set, which
            // already includes the three columns the next block adds.
            String sql = "CREATE TABLE DELIVERY_ADDRESS_CONFIG ("
                    +"_id \t\t\t\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT,"
                    +"DEL_ADDRESS_CONFIG_ID \tINTEGER,"
                    +"RESTAURANT_ID \t\t\tINTEGER,"
                    +"ZIP_CODE \t\t\t\tTEXT,"
                    +"DISTANCE \t\t\t\tFLOAT,"
                    +"CHARGES \t\t\t\t\tFLOAT,"
                    +"CHARGES_TYPE \t\t    TEXT,"
                    +"MAX_ORDER_TOTAL \t\t\t\tFLOAT,"
                    +"MIN_ORDER_TOTAL \t\t\tFLOAT,"
                    +"LAST_MODIFIED_TIME \t\tLONG)";
            db.execSQL(sql);
        }

        // These statements go through execSafely rather than db.execSQL; when oldVersion is below
        // 109 the create above has already made all three columns.
        if(oldVersion<126){
            execSafely(db, "ALTER TABLE DELIVERY_ADDRESS_CONFIG"
                    +" ADD COLUMN CHARGES_TYPE TEXT");

            execSafely(db, "ALTER TABLE DELIVERY_ADDRESS_CONFIG"
                    +" ADD COLUMN MAX_ORDER_TOTAL FLOAT");

            execSafely(db, "ALTER TABLE DELIVERY_ADDRESS_CONFIG"
                    +" ADD COLUMN MIN_ORDER_TOTAL FLOAT");

        }
    }

    /**
     * Maps getSequence to DEL_ADDRESS_CONFIG_ID, getMaxCount to RESTAURANT_ID, getLabel to
     * ZIP_CODE, getStock to DISTANCE and getPrice to CHARGES, and so on; _id is left to
     * AUTOINCREMENT and the method returns whatever insertRow returns.
     */
    public int insertConfig(Portion dac){

        ContentValues values 	= new ContentValues();
        values.put("DEL_ADDRESS_CONFIG_ID", dac.getSequence());
        values.put("RESTAURANT_ID", dac.getMaxCount());
        values.put("ZIP_CODE", dac.getLabel());
        values.put("DISTANCE", dac.getStock());
        values.put("CHARGES", dac.getPrice());
        values.put("LAST_MODIFIED_TIME", dac.getCost());
        values.put("CHARGES_TYPE", dac.getUnit());
        values.put("MAX_ORDER_TOTAL", dac.getMargin());
        values.put("MIN_ORDER_TOTAL", dac.getTax());

        return insertRow("DELIVERY_ADDRESS_CONFIG", values);
    }

    /**
     * Removes every rule row for the restaurant, both the distance kind and the zip kind;
     * restaurantId is concatenated straight into the where text.
     */
    public void deleteConfigsForRestaurant(int restaurantId) {
		SQLiteDatabase db = AppDatabase.getDatabase();
		String where = "RESTAURANT_ID=" + restaurantId;
		db.delete("DELIVERY_ADDRESS_CONFIG", where, null);
    }

    /**
     * Picks one kind of rule by the flag and returns it sorted, or null when the restaurant has
     * none of that kind.
     */
    public ArrayList<Portion> getSortedConfigs(int restaurantId, boolean distance_pricing) {
		ArrayList<Portion> values = null;

		Cursor cursor = null;

		try {
			String sql = "SELECT * FROM DELIVERY_ADDRESS_CONFIG"
					+ " WHERE 1=1 AND RESTAURANT_ID="+restaurantId;

			// Example: rows (DISTANCE 5, MAX 100), (2, 300) and (2, 50) come back as (2, 50), (2,
			// 300), (5, 100), because DISTANCE sorts first and MAX_ORDER_TOTAL breaks ties.
			if(distance_pricing){
				sql+= " AND DISTANCE > 0";
				sql+= " ORDER BY DISTANCE ASC,MAX_ORDER_TOTAL ASC";
			}else{
				sql+= " AND DISTANCE = 0";
				// Every row in this branch has DISTANCE 0, so the first sort key always ties and
				// the order comes from MAX_ORDER_TOTAL alone.
				sql+= " ORDER BY DISTANCE ASC,MAX_ORDER_TOTAL ASC";
			}


			cursor = AppDatabase.getDatabase().rawQuery(sql, null);
			// values is created only when a first row exists, which is why an empty result is null
			// rather than an empty list.
			if (cursor.moveToFirst()) {
				values = new ArrayList<Portion>();
				do {
					values.add(readConfig(cursor));
				} while (cursor.moveToNext());
			}
		} finally {
			// Runs even when rawQuery or readConfig throws, so the cursor is always handed to
			// closeCursor.
			closeCursor(cursor);
		}
		return values;
	}

    /**
     * Groups distance rows (DISTANCE > 0) of one restaurant by their DISTANCE value, each group
     * kept in ascending MAX_ORDER_TOTAL order.
     */
    public LinkedHashMap<Float, ArrayList<Portion>> getConfigsGroupedByDistance(int restaurantId){
        LinkedHashMap<Float, ArrayList<Portion>> values = null;

        Cursor cursor = null;

        try {
            String sql = "SELECT * FROM DELIVERY_ADDRESS_CONFIG"
                    + " WHERE 1=1 AND RESTAURANT_ID="+restaurantId;

            sql+= " AND DISTANCE > 0";
            sql+= " ORDER BY DISTANCE ASC,MAX_ORDER_TOTAL ASC";


            cursor = AppDatabase.getDatabase().rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                // A LinkedHashMap keeps keys in first-insertion order, and rows arrive sorted by
                // DISTANCE, so iteration runs from the smallest distance up; e.g. distances 2, 2,
                // 5 give {2.0: [a, b], 5.0: [c]}.
                values = new LinkedHashMap<Float, ArrayList<Portion>>();
                do {

                    Portion portion = readConfig(cursor);

                    ArrayList<Portion> portions;
                    Float stock;

                    // For a distance already seen, the row is appended to that key's existing
                    // list; the put below then stores the same list reference again, and
                    // re-putting a key does not move it in a LinkedHashMap.
                    if(values.containsKey(portion.getStock())){
                        portions = values.get(portion.getStock());
                        if(portions==null)
                            portions = new ArrayList<Portion>();

                        portions.add(portion);

                        stock = portion.getStock();
                    }else{
                        portions = new ArrayList<Portion>();
                        portions.add(portion);

                        stock = portion.getStock();
                    }

                    values.put(stock, portions);

                } while (cursor.moveToNext());
            }
        } finally {
            closeCursor(cursor);
        }
        return values;
    }

    /**
     * Groups zip-code rows (DISTANCE = 0) of one restaurant by ZIP_CODE, each list in ascending
     * MAX_ORDER_TOTAL order; a HashMap gives no order between the zip keys.
     */
    public HashMap<String, ArrayList<Portion>> getConfigsGroupedByZip(int restaurantId){
        HashMap<String, ArrayList<Portion>> values = null;

        Cursor cursor = null;

        try {
            String sql = "SELECT * FROM DELIVERY_ADDRESS_CONFIG"
                    + " WHERE 1=1 AND RESTAURANT_ID="+restaurantId;

            sql+= " AND DISTANCE=0";
            sql+= " ORDER BY MAX_ORDER_TOTAL ASC";


            cursor = AppDatabase.getDatabase().rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                values = new HashMap<String, ArrayList<Portion>>();
                do {

                    Portion portion = readConfig(cursor);

                    ArrayList<Portion> portions;
                    String zip;

                    // A NULL ZIP_CODE comes back from getString as null and becomes the map's null
                    // key, which HashMap accepts.
                    if(values.containsKey(portion.getLabel())){
                        portions = values.get(portion.getLabel());
                        if(portions==null)
                            portions = new ArrayList<Portion>();

                        portions.add(portion);

                        zip = portion.getLabel();
                    }else{
                        portions = new ArrayList<Portion>();
                        portions.add(portion);

                        zip = portion.getLabel();
                    }

                    values.put(zip, portions);

                } while (cursor.moveToNext());
            }
        } finally {
            closeCursor(cursor);
        }
        return values;
    }

	/**
	 * Public so all three queries can share it; it looks each column up by name, so it works with
	 * SELECT * in any column order. _id goes to setBatch, a value insertConfig never writes.
	 */
	public Portion readConfig(Cursor cursor) {
		Portion dac = new Portion();
		dac.setBatch(cursor.getInt(cursor.getColumnIndex("_id")));
        dac.setSequence(cursor.getInt(cursor.getColumnIndex("DEL_ADDRESS_CONFIG_ID")));
        dac.setMaxCount(cursor.getInt(cursor.getColumnIndex("RESTAURANT_ID")));
        dac.setLabel(cursor.getString(cursor.getColumnIndex("ZIP_CODE")));
        dac.setStock(cursor.getFloat(cursor.getColumnIndex("DISTANCE")));
        dac.setPrice(cursor.getFloat(cursor.getColumnIndex("CHARGES")));
        dac.setCost(cursor.getLong(cursor.getColumnIndex("LAST_MODIFIED_TIME")));
        dac.setUnit(cursor.getString(cursor.getColumnIndex("CHARGES_TYPE")));
        dac.setMargin(cursor.getFloat(cursor.getColumnIndex("MAX_ORDER_TOTAL")));
        dac.setTax(cursor.getFloat(cursor.getColumnIndex("MIN_ORDER_TOTAL")));

		return dac;
	}

}
