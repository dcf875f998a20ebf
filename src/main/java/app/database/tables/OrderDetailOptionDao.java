/*
 * Stores the options chosen for each order line in ORDER_DETAIL_OPTION_MASTER, mapping them onto
 * CartItem fields. quantity holds _id, rank ORDER_DETAIL_OPTION_ID, priceCents ORDER_DETAIL_ID,
 * maxQuantity MENU_OPTION_ID, name MENU_OPTION, discount PRICE and description OPTION_DESC.
 * Options belong to a line through ORDER_DETAIL_ID, so reads and bulk deletes use that key.
 * readOption is shared by the lookups, and getOptions decides whether the description joined from
 * MENUITEM_OPTION_MASTER is present.
 */
package app.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.data.model.CartItem;
import app.db.AppDatabase;

import java.util.ArrayList;

public class OrderDetailOptionDao extends BaseDao {
	
	public OrderDetailOptionDao(Context context) {
		super(context);
	}

	/**
	 * include_desc must match the query that produced the cursor. OPTION_DESC exists only in the
	 * joined select built by getOptions, so asking for it on a plain select makes getColumnIndex
	 * return -1 and the read fails.
	 */
	private CartItem readOption(Cursor cursor, boolean include_desc) {
		CartItem option = new CartItem();
		option.setQuantity(cursor.getInt(cursor.getColumnIndex("_id")));
		option.setRank(cursor.getInt(cursor.getColumnIndex("ORDER_DETAIL_OPTION_ID")));
		option.setPriceCents(cursor.getInt(cursor.getColumnIndex("ORDER_DETAIL_ID")));
		option.setMaxQuantity(cursor.getInt(cursor.getColumnIndex("MENU_OPTION_ID")));
		option.setName(cursor.getString(cursor.getColumnIndex("MENU_OPTION")));
		option.setDiscount(cursor.getFloat(cursor.getColumnIndex("PRICE")));
		if (include_desc) {
			option.setDescription(cursor.getString(cursor.getColumnIndex("OPTION_DESC")));
		}
		return option;
	}

	/**
	 * The result of insertRow is discarded, so the caller does not learn the new _id.
	 */
	public void insertOption(CartItem option) {
		ContentValues values = new ContentValues();
		values.put("ORDER_DETAIL_OPTION_ID",option.getRank());
		values.put("ORDER_DETAIL_ID",option.getPriceCents());
		values.put("MENU_OPTION_ID",option.getMaxQuantity());
		values.put("MENU_OPTION",option.getName());
		values.put("PRICE",option.getDiscount());
		insertRow("ORDER_DETAIL_OPTION_MASTER", values); 
	}
	/**
	 * A positive order_detail_id takes precedence: it deletes every option of that line and
	 * ignores order_detail_option_id. Otherwise a single option is removed by _id; for example,
	 * deleteOption(0, 14) removes the row whose _id is 14.
	 */
	public void deleteOption(int order_detail_id, int order_detail_option_id) {
        String where = null;
        if (order_detail_id > 0) {
        	where = "ORDER_DETAIL_ID=" + order_detail_id;
        }
        else {
        	where = "_id=" + order_detail_option_id;
        }
        SQLiteDatabase db = AppDatabase.getDatabase();
        db.delete("ORDER_DETAIL_OPTION_MASTER", where, null);		
	}
	/**
	 * Without descriptions the table is read alone. With descriptions it is inner-joined to
	 * MENUITEM_OPTION_MASTER, which drops any option whose MENU_OPTION_ID has no match there. Both
	 * queries sort by MENU_OPTION_ID, and the method returns null rather than an empty list when
	 * there are no options.
	 */
	public ArrayList<CartItem> getOptions(int order_detail_id, boolean include_desc) {
		String query = "SELECT * FROM ORDER_DETAIL_OPTION_MASTER" +
				" WHERE ORDER_DETAIL_ID=" + order_detail_id;
		if (!include_desc) {
			query += " ORDER BY MENU_OPTION_ID ASC";
		}
		else {
			// The whole query string is replaced here, not appended to, so the plain select built
			// above is discarded.
			query = "SELECT MO.OPTION_DESC,OD.* FROM ORDER_DETAIL_OPTION_MASTER OD INNER JOIN MENUITEM_OPTION_MASTER MO"
					+ " ON OD.MENU_OPTION_ID=MO.MENU_OPTION_ID"
					+ " WHERE OD.ORDER_DETAIL_ID=" + order_detail_id;
			query += " ORDER BY OD.MENU_OPTION_ID ASC";
		}
		Cursor cursor = null;
		ArrayList<CartItem> options = null;
        SQLiteDatabase db = null;
		try {
			db = AppDatabase.getDatabase();
			cursor = db.rawQuery(query, null);
			if (cursor.moveToFirst()) {
				options = new ArrayList<CartItem>();
				do {
					CartItem option = readOption(cursor,include_desc);
					options.add(option);
				} while(cursor.moveToNext());
			}
		}
		finally {
	        closeCursor(cursor);
		}
		return options;
	}
	/**
	 * True when the line has at least one option row; the rows themselves are not read.
	 */
	public boolean hasOptions(int order_detail_id) {
		String query = "SELECT * FROM ORDER_DETAIL_OPTION_MASTER" +
				" WHERE ORDER_DETAIL_ID=" + order_detail_id;
		boolean result = false;
		Cursor cursor = null;
        SQLiteDatabase db = null;
		try {
			db = AppDatabase.getDatabase();
			cursor = db.rawQuery(query, null);
			if (cursor.moveToFirst()) {
				result = true;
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
     * PRICE is created here for new databases, and upgradeTable adds it to databases older than
     * version 101.
     */
    public void createTable(SQLiteDatabase database) {
        database.execSQL(
                "CREATE TABLE ORDER_DETAIL_OPTION_MASTER (_id \t\t\t\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT," +
                "ORDER_DETAIL_OPTION_ID \tINTEGER," +
                "ORDER_DETAIL_ID \t\t\tINTEGER," +
                "MENU_OPTION_ID \t\t\tINTEGER," +
                "PRICE \t\t\t\t\tFLOAT," +
                "MENU_OPTION \t\t\t\tTEXT)");
    }

    public void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion < 101) {
            execSafely(database, "ALTER TABLE ORDER_DETAIL_OPTION_MASTER ADD COLUMN PRICE FLOAT");
        }
    }

}
