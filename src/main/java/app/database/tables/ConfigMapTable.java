/*
 * Stores named configuration values per organization, facility and restaurant in
 * APP_CONFIG_MAP_DATA, each with an integer form and a text form. Rows are added one at a time,
 * deleted per restaurant and looked up by name, and only the text form is read back here.
 */
package app.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.AppDatabase;

public class ConfigMapTable extends BaseDao {

	public ConfigMapTable(Context context) {
		super(context);
	}

	public int saveConfigMapping(int orgId, int facId, int restaurantId, String configName, int configVal, String configRawVal) {
		ContentValues values = new ContentValues();
		values.put("ORGANIZATION_ID", orgId);
		values.put("FACILITY_ID", facId);
		values.put("RESTAURANT_ID", restaurantId);
		values.put("CONFIG_NAME", configName);
		values.put("CONFIG_VAL", configVal);
		values.put("CONFIG_RAW_VAL", configRawVal);
		return insertRow("APP_CONFIG_MAP_DATA", values);
	}

	/**
	 * Deletes a restaurant's mappings under every organization and facility, because only
	 * RESTAURANT_ID is matched.
	 */
	public void deleteRestaurantConfig(int restaurantId) {
		AppDatabase.getDatabase().delete("APP_CONFIG_MAP_DATA", "RESTAURANT_ID = " + restaurantId, null);
	}

	/**
	 * Returns CONFIG_RAW_VAL of the first matching row, or an empty string when no row matches. A
	 * restaurantId of 0 or less drops the restaurant filter, so a row for any restaurant under
	 * that organization and facility can answer.
	 */
	public String getConfigRawValue(int orgId, int facId, int restaurantId, String configName) {
		Cursor cursor = null;
		try {
			String sql = "SELECT * FROM APP_CONFIG_MAP_DATA WHERE 1=1";
			sql += " AND ORGANIZATION_ID = " + orgId;
			sql += " AND FACILITY_ID = " + facId;
			if (restaurantId > 0) {
				sql += " AND RESTAURANT_ID = " + restaurantId;
			}
			sql += " AND CONFIG_NAME = ?";

			// configName is bound as a parameter. String.valueOf turns a null name into the text
			// "null".
			cursor = AppDatabase.getDatabase().rawQuery(sql, new String[] { String.valueOf(configName) });

			if (cursor.moveToFirst()) {
				String rawValue = cursor.getString(cursor.getColumnIndex("CONFIG_RAW_VAL"));
				return rawValue;
			}
			return "";
		} finally {
			closeCursor(cursor);
		}
	}

	public void createConfigMapTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE APP_CONFIG_MAP_DATA ("
				+ "_ID 	INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "ORGANIZATION_ID	 	INTEGER,"
				+ "FACILITY_ID		 	INTEGER,"
				+ "RESTAURANT_ID		INTEGER,"
				+ "CONFIG_NAME 			TEXT,"
				+ "CONFIG_RAW_VAL 		TEXT,"
				+ "CONFIG_VAL 			INTEGER)");
	}

	/**
	 * Databases older than version 113 lack this table, so it is created here. The columns must
	 * stay identical to those in createConfigMapTable.
	 */
	public void upgradeConfigMapTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < 113) {
			db.execSQL("CREATE TABLE APP_CONFIG_MAP_DATA ("
					+ "_ID 	INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "ORGANIZATION_ID	 	INTEGER,"
					+ "FACILITY_ID		 	INTEGER,"
					+ "RESTAURANT_ID		INTEGER,"
					+ "CONFIG_NAME 			TEXT,"
					+ "CONFIG_RAW_VAL 		TEXT,"
					+ "CONFIG_VAL 			INTEGER)");
		}
	}
}
