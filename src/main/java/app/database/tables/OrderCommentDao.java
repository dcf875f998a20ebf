/*
 * Stores and reads order comments in the ORDER_COMMENT_MASTER table, moving each row to and from a
 * MessageInfo. The MessageInfo fields carry the columns: width holds ORDER_COMMENT_ID, height
 * ORDER_ID, title COMMENTS, date CREATED_TIME, author STATUS, version CREATED_BY, comment
 * COMMENT_FROM, and, on reads only, placeholder holds the row _id. createTable must have built the
 * table before the other methods run. The query, update and delete methods use the shared handle
 * from AppDatabase.getDatabase, not the database passed to createTable. Lookups go by ORDER_ID or
 * ORDER_COMMENT_ID, never by _id.
 */
package app.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.data.model.MessageInfo;
import app.db.AppDatabase;

import java.util.ArrayList;
import java.util.Date;

public class OrderCommentDao extends BaseDao {

	public OrderCommentDao(Context context) {
		super(context);
	}

    /**
     * CREATED_TIME is declared LONG, which SQLite gives numeric affinity. The epoch milliseconds
     * written by insertComment are therefore stored as integers and come back intact through
     * getLong.
     */
    public void createTable(SQLiteDatabase database) {
        database.execSQL(
                "CREATE TABLE ORDER_COMMENT_MASTER (_id \t\t\t\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT," +
                "ORDER_COMMENT_ID \t\tINTEGER," +
                "ORDER_ID \t\t\t\tINTEGER," +
                "COMMENTS \t\t\t\tTEXT," +
                "CREATED_TIME \t\t\tLONG," +
                "CREATED_BY \t\t\t\tINTEGER," +
                "COMMENT_FROM \t\t\tTEXT," +
                "STATUS \t\t\t\t\tTEXT)");
    }

    /**
     * No _id is put, so AUTOINCREMENT assigns it, and the int from insertRow is returned
     * unchanged. getDate must not be null, because its getTime call supplies CREATED_TIME in epoch
     * milliseconds.
     */
    public int insertComment(MessageInfo comment) {
        ContentValues values = new ContentValues();
        values.put("ORDER_COMMENT_ID",  comment.getWidth());
        values.put("ORDER_ID", 			comment.getHeight());
        values.put("COMMENTS", 			comment.getTitle());
        values.put("CREATED_TIME",  	comment.getDate().getTime());
        values.put("STATUS", 			comment.getAuthor());
        values.put("CREATED_BY", 		comment.getVersion());
        values.put("COMMENT_FROM", 		comment.getComment());
        return insertRow("ORDER_COMMENT_MASTER", values); 
    }
    
    /**
     * When comment_id is zero or less, where stays null and SQLiteDatabase.delete removes every
     * row in the table. A positive id removes every row with that ORDER_COMMENT_ID; there can be
     * more than one, since the column is not unique.
     */
    public void deleteComment(int comment_id) {
        String where = null;
        if (comment_id > 0) {
        	where = "ORDER_COMMENT_ID=" + comment_id;
        }
        SQLiteDatabase db = AppDatabase.getDatabase();
        db.delete("ORDER_COMMENT_MASTER", where, null);
    }


	/**
	 * The list is created before the cursor is checked, so an order with no comments gives an
	 * empty list rather than null. There is no ORDER BY, so rows arrive in whatever order SQLite
	 * yields them.
	 */
	public ArrayList<MessageInfo> getCommentsByOrder(int order_id) {
		String query = "SELECT * FROM ORDER_COMMENT_MASTER" +
				" WHERE ORDER_ID=" +  order_id;
		Cursor cursor = null;
		ArrayList<MessageInfo> values = null;
		SQLiteDatabase db = null;
		try {
			db = AppDatabase.getDatabase();
			cursor = db.rawQuery(query, null);
			values = new ArrayList<MessageInfo>();
			if (cursor.moveToFirst()) {
				do {
					MessageInfo info = new MessageInfo();
					// placeholder receives the table's own _id. width receives ORDER_COMMENT_ID,
					// which is the key that getComment, updateComment and deleteComment match on.
					info.setPlaceholder(cursor.getInt(cursor.getColumnIndex("_id")));
					info.setWidth(cursor.getInt(cursor.getColumnIndex("ORDER_COMMENT_ID")));
					info.setHeight(cursor.getInt(cursor.getColumnIndex("ORDER_ID")));
					info.setTitle(cursor.getString(cursor.getColumnIndex("COMMENTS")));
					info.setDate(new Date(cursor.getLong(cursor.getColumnIndex("CREATED_TIME"))));
					info.setAuthor(cursor.getString(cursor.getColumnIndex("STATUS")));
					info.setVersion(cursor.getInt(cursor.getColumnIndex("CREATED_BY")));
					info.setComment(cursor.getString(cursor.getColumnIndex("COMMENT_FROM")));
					values.add(info);
				} while(cursor.moveToNext());
			}
		}
		finally {
	        if (cursor != null) {
	        	cursor.close();
	        }
		}
		return values;
	}

	/**
	 * Only the first matching row is read, and any other rows sharing that ORDER_COMMENT_ID are
	 * ignored. result stays null when nothing matches.
	 */
	public MessageInfo getComment(int comment_id) {
		String query = "SELECT * FROM ORDER_COMMENT_MASTER" +
				" WHERE ORDER_COMMENT_ID=" +  comment_id;
		Cursor cursor = null;
		MessageInfo result = null;
        SQLiteDatabase db = null;

		try {
			db = AppDatabase.getDatabase();
			cursor = db.rawQuery(query, null);
			if (cursor.moveToFirst()) {
				result = new MessageInfo();
				result.setPlaceholder(cursor.getInt(cursor.getColumnIndex("_id")));
				result.setWidth(cursor.getInt(cursor.getColumnIndex("ORDER_COMMENT_ID")));
				result.setHeight(cursor.getInt(cursor.getColumnIndex("ORDER_ID")));
				result.setTitle(cursor.getString(cursor.getColumnIndex("COMMENTS")));
				result.setDate(new Date(cursor.getLong(cursor.getColumnIndex("CREATED_TIME"))));
				result.setAuthor(cursor.getString(cursor.getColumnIndex("STATUS")));
				result.setVersion(cursor.getInt(cursor.getColumnIndex("CREATED_BY")));
				result.setComment(cursor.getString(cursor.getColumnIndex("COMMENT_FROM")));
			}
		}
		finally {
	        if (cursor != null) {
	        	cursor.close();
	        }
		}
		return result;

		
	}

    /**
     * Only COMMENTS changes, taken from getTitle. The target is chosen by getWidth as
     * ORDER_COMMENT_ID, so a MessageInfo read back by getComment or getCommentsByOrder can be
     * passed straight in. Every row with that ORDER_COMMENT_ID is updated.
     */
    public void updateComment(MessageInfo comment)
    {
        ContentValues values = new ContentValues();
        values.put("COMMENTS",comment.getTitle());

        SQLiteDatabase db= AppDatabase.getDatabase();
        String where="ORDER_COMMENT_ID="+comment.getWidth();
        db.update("ORDER_COMMENT_MASTER",values, where, null);

    }

    public void upgradeTable(SQLiteDatabase database, int oldVersion,
            int newVersion) {
        // Nothing to migrate for this table.
    }

}
