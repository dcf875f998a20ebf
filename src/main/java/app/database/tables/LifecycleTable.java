/*
 * Adds lifecycle events as rows of APP_LIFECYCLE_DATA, each holding a message, a type and the time
 * it was inserted.
 */
package app.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

public class LifecycleTable extends BaseDao {

	public LifecycleTable(Context context) {
		super(context);
	}

	public void insertLifecycleEvent(String message, String type) {
		// Milliseconds since the epoch, taken at insert time rather than supplied by the caller.
		long now = new Date().getTime();
		ContentValues values = new ContentValues();
		values.put("MESSAGE", message);
		values.put("CREATED_TIME", now);
		values.put("TYPE", type);
		insertRow("APP_LIFECYCLE_DATA", values);
	}

	public void createLifecycleTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE APP_LIFECYCLE_DATA ("
				+ "_id 				INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "MESSAGE 			TEXT,"
				+ "CREATED_TIME 	LONG,"
				+ "TYPE 			TEXT)");
	}
}
