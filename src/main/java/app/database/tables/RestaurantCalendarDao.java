/*
 * Keeps RESTAURANT_CAL rows, each mapped to an OrderDetails, and answers queries over them by
 * CALENDAR_ID, restaurant, calendar type, time window and CORPORATE_DELIVERY_ADDRESS_ID.
 * insertCalendar flattens an OrderDetails into a row and toCalendar rebuilds one from a SELECT *
 * cursor row, so the two column-to-property pairings must stay in step. Queries are built as
 * strings starting from WHERE 1=1, so each optional filter can be appended with AND; only the
 * calendar type is passed as a bound argument. upgrade adds missing columns and then zeroes every
 * LAST_MODIFIED_TIME.
 */
package app.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.data.model.OrderDetails;
import app.db.AppDatabase;
import app.util.AppUtil;
import app.util.TimeUtils;

import java.util.ArrayList;
import java.util.Date;

public class RestaurantCalendarDao extends BaseDao {

  public RestaurantCalendarDao(Context context) {
    super (context);
  }

  //--------------column names ------------------
  private static final String TABLE_CALENDAR           = "RESTAURANT_CAL";
  private static final String CALENDAR_ID              = "CALENDAR_ID";
  private static final String RESTAURANT_ID            = "RESTAURANT_ID";
  private static final String CALENDAR_TAG             = "CALENDAR_TAG";
  private static final String START_TIME               = "START_TIME";
  private static final String END_TIME                 = "END_TIME";
  private static final String ORDER_END_TIME           = "ORDER_END_TIME";
  private static final String CALENDAR_TYPE            = "CALENDAR_TYPE";
  private static final String SUNDAY                   = "SUNDAY";
  private static final String MONDAY                   = "MONDAY";
  private static final String TUESDAY                  = "TUESDAY";
  private static final String WEDNESDAY                = "WEDNESDAY";
  private static final String THURSDAY                 = "THURSDAY";
  private static final String FRIDAY                   = "FRIDAY";
  private static final String SATURDAY                 = "SATURDAY";
  private static final String DELIVERY_OPTION_DINEIN   = "DELIVERY_OPTION_DINEIN";
  private static final String DELIVERY_OPTION_CARRYOUT = "DELIVERY_OPTION_CARRYOUT";
  private static final String DELIVERY_OPTION_DELIVERY = "DELIVERY_OPTION_DELIVERY";
  private static final String LAST_MODIFIED_TIME       = "LAST_MODIFIED_TIME";
  private static final String CORPORATE_ADDRESS_ID     = "CORPORATE_DELIVERY_ADDRESS_ID";
  private static final String ORDER_START_TIME         = "ORDER_START_TIME";
  private static final String PREPARATION_TIME         = "PREPARATION_TIME";

  /**
   * Needs a cursor positioned on a row that carries every column, as SELECT * gives. The three
   * time columns pass through TimeUtils.getCalendarFromMillis with this DAO's context, while
   * ORDER_START_TIME is wrapped in a plain Date.
   */
  private OrderDetails toCalendar(Cursor cursor) {
    OrderDetails calendar = new OrderDetails();
    calendar.setSequence(cursor.getInt(cursor.getColumnIndex(CALENDAR_ID)));
    calendar.setCovers(cursor.getInt(cursor.getColumnIndex(RESTAURANT_ID)));
    calendar.setCode(cursor.getString(cursor.getColumnIndex(CALENDAR_TAG)));
    calendar.setOpenedAt(TimeUtils.getCalendarFromMillis(context, cursor.getLong(cursor.getColumnIndex(START_TIME))).getTime());
    calendar.setClosedAt(TimeUtils.getCalendarFromMillis(context, cursor.getLong(cursor.getColumnIndex(END_TIME))).getTime());
    calendar.setDueAt(TimeUtils.getCalendarFromMillis(context, cursor.getLong(cursor.getColumnIndex(ORDER_END_TIME))).getTime());
    calendar.setSeatingArea(cursor.getString(cursor.getColumnIndex(CALENDAR_TYPE)));
    calendar.setAddress(cursor.getString(cursor.getColumnIndex(SUNDAY)));
    calendar.setComment(cursor.getString(cursor.getColumnIndex(MONDAY)));
    calendar.setPhone(cursor.getString(cursor.getColumnIndex(TUESDAY)));
    calendar.setEmail(cursor.getString(cursor.getColumnIndex(WEDNESDAY)));
    calendar.setReference(cursor.getString(cursor.getColumnIndex(THURSDAY)));
    calendar.setDiscountCode(cursor.getString(cursor.getColumnIndex(FRIDAY)));
    calendar.setPickupLabel(cursor.getString(cursor.getColumnIndex(SATURDAY)));
    calendar.setElapsedMillis(cursor.getLong(cursor.getColumnIndex(LAST_MODIFIED_TIME)));
    calendar.setDineIn(cursor.getString(cursor.getColumnIndex(DELIVERY_OPTION_DINEIN)));
    calendar.setTakeaway(cursor.getString(cursor.getColumnIndex(DELIVERY_OPTION_CARRYOUT)));
    calendar.setHomeDelivery(cursor.getString(cursor.getColumnIndex(DELIVERY_OPTION_DELIVERY)));
    // ORDER_START_TIME is declared TEXT, so the millis stored by insertCalendar are kept as text
    // and getLong converts them back to a number.
    calendar.setLastModifiedAt(new Date(cursor.getLong(cursor.getColumnIndex(ORDER_START_TIME))));
    calendar.setQueuePosition(cursor.getInt(cursor.getColumnIndex(CORPORATE_ADDRESS_ID)));
    calendar.setPartySize(cursor.getInt(cursor.getColumnIndex(PREPARATION_TIME)));
    return calendar;
  }

  /**
   * Sets LAST_MODIFIED_TIME to 0 on all rows, so BaseDao.getLastModifiedTime then returns 0 for
   * any restaurant that has rows here.
   */
  private void clearLastModified (SQLiteDatabase db) {
    ContentValues values = new ContentValues();
    values.put(LAST_MODIFIED_TIME, 0);
    db.update(TABLE_CALENDAR, values, null, null);
  }

  /**
   * Holds every column that upgrade adds, so a table created here already has the current schema
   * and needs no upgrade steps.
   */
  public void createTable(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE " + TABLE_CALENDAR + " (_id \t\t\t\t\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT,"
        + CALENDAR_ID           + " \t\t\t\t\tINTEGER,"
        + RESTAURANT_ID         + " \t\t\t\tINTEGER,"
        + CALENDAR_TAG          + " \t\t\t\tTEXT,"
        + START_TIME            + " \t\t\t\t\tLONG,"
        + END_TIME              + " \t\t\t\t\tLONG,"
        + ORDER_END_TIME        + " \t\t\t\tLONG,"
        + CALENDAR_TYPE         + " \t\t\t\tTEXT,"
        + SUNDAY                + "\t\t\t\t\t\tTEXT,"
        + MONDAY                + "\t\t\t\t\t\tTEXT,"
        + TUESDAY               + "\t\t\t\t\t\tTEXT,"
        + WEDNESDAY             + "\t\t\t\t\tTEXT,"
        + THURSDAY              + "\t\t\t\t\t\tTEXT,"
        + FRIDAY                + "\t\t\t\t\t\tTEXT,"
        + SATURDAY              + "\t\t\t\t\t\tTEXT,"
        + DELIVERY_OPTION_DINEIN + "\t\tTEXT,"
        + DELIVERY_OPTION_CARRYOUT + "\t\tTEXT,"
        + DELIVERY_OPTION_DELIVERY + "\t\tTEXT,"
        + LAST_MODIFIED_TIME + " \t\t\tLONG,"
        + CORPORATE_ADDRESS_ID+"  INTEGER,"
        + PREPARATION_TIME+"             INTEGER,"
        + ORDER_START_TIME+"             TEXT)");
  }

  /**
   * Steps accumulate by the stored version: oldVersion 110 skips the first block and adds
   * ORDER_START_TIME, CORPORATE_DELIVERY_ADDRESS_ID and PREPARATION_TIME. execSafely discards
   * duplicate-column errors, so a repeated step is harmless.
   */
  public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    if(oldVersion < 104) {
      execSafely(db, "ALTER TABLE " + TABLE_CALENDAR + " ADD COLUMN " + DELIVERY_OPTION_DINEIN + " TEXT");
      execSafely(db, "ALTER TABLE " + TABLE_CALENDAR + " ADD COLUMN "+DELIVERY_OPTION_CARRYOUT+" TEXT");
      execSafely(db, "ALTER TABLE " + TABLE_CALENDAR + " ADD COLUMN "+DELIVERY_OPTION_DELIVERY+" TEXT");
    }

    if (oldVersion < 124) {
      execSafely (db, "ALTER TABLE "+TABLE_CALENDAR+" ADD COLUMN "+ORDER_START_TIME+" TEXT");
    }
    if(oldVersion < 133){
      execSafely(db, "ALTER TABLE "+TABLE_CALENDAR+" ADD COLUMN "+CORPORATE_ADDRESS_ID+"  INTEGER");
      execSafely(db, "ALTER TABLE "+TABLE_CALENDAR+" ADD COLUMN "+PREPARATION_TIME+"   INTEGER");
    }

    // Runs on every upgrade whatever the versions, after the column changes.
    clearLastModified(db);
  }

  /**
   * Returns the new _id narrowed to int, or -1 if the insert fails; an existing row with the same
   * CALENDAR_ID is not replaced.
   */
  public int insertCalendar(OrderDetails calendar) {
    ContentValues values = new ContentValues();
    values.put(CALENDAR_ID       , calendar.getSequence());
    values.put(RESTAURANT_ID     , calendar.getCovers());
    values.put(CALENDAR_TAG      , calendar.getCode());
    // The four Date getters are dereferenced here, so each must be set on the OrderDetails before
    // inserting or a NullPointerException follows. Times are stored as epoch milliseconds.
    values.put(START_TIME        , calendar.getOpenedAt().getTime());
    values.put(END_TIME          , calendar.getClosedAt().getTime());
    values.put(ORDER_END_TIME    , calendar.getDueAt().getTime());
    values.put(CALENDAR_TYPE     , calendar.getSeatingArea());
    values.put(SUNDAY            , calendar.getAddress());
    values.put(MONDAY            , calendar.getComment());
    values.put(TUESDAY           , calendar.getPhone());
    values.put(WEDNESDAY         , calendar.getEmail());
    values.put(THURSDAY          , calendar.getReference());
    values.put(FRIDAY            , calendar.getDiscountCode());
    values.put(SATURDAY          , calendar.getPickupLabel());
    values.put(LAST_MODIFIED_TIME, calendar.getElapsedMillis());
    values.put(DELIVERY_OPTION_DINEIN, calendar.getDineIn());
    values.put(DELIVERY_OPTION_CARRYOUT, calendar.getTakeaway());
    values.put(DELIVERY_OPTION_DELIVERY, calendar.getHomeDelivery());
    values.put(CORPORATE_ADDRESS_ID,calendar.getQueuePosition());
    values.put(ORDER_START_TIME, calendar.getLastModifiedAt().getTime());
    values.put(PREPARATION_TIME, calendar.getPartySize());
    return insertRow(TABLE_CALENDAR, values);
  }

  /**
   * The restaurant filter always applies, and the type is added as a bound argument only when it
   * is not blank. For example, ("LUNCH", 5) deletes rows with RESTAURANT_ID=5 AND
   * CALENDAR_TYPE='LUNCH', while a blank type deletes all of restaurant 5's rows.
   */
  public void deleteCalendars (String calendarType, int restaurantId) {
    String selection = RESTAURANT_ID+"="+restaurantId;
    String[] selectionArgs = null;
    if (!AppUtil.isBlank(calendarType)) {
      selection += " AND "+CALENDAR_TYPE+"=?";
      selectionArgs = new String[] {calendarType};
    }
    AppDatabase.getDatabase().delete(TABLE_CALENDAR, selection, selectionArgs);
  }

  /**
   * Returns null when no row has this CALENDAR_ID; with duplicates the first row the cursor yields
   * is used.
   */
  public OrderDetails getCalendar (int id) {
    Cursor cursor = null;
    try {
      String query = "SELECT * FROM "+TABLE_CALENDAR+" WHERE 1=1"
          +" AND "+CALENDAR_ID+"="+id;

      cursor = AppDatabase.getDatabase().rawQuery(query, null);
      if (cursor.moveToFirst()) {
        return toCalendar(cursor);
      }
      return null;
    } finally {
      closeCursor(cursor);
    }
  }

  /**
   * Joins the matching CALENDAR_ID values with commas: rows 3 and 7 give "3,7", and no rows give
   * an empty string. A restaurantId of 0 or less drops the restaurant filter, but the address
   * filter always applies, so deliveryId 0 selects only rows stored with 0.
   */
  public String getCalendarIds (int restaurantId, int deliveryId) {
    StringBuilder sb = new StringBuilder();
    Cursor cursor = null;
    try {
      String query = null;
      if (restaurantId > 0) {
        query = "SELECT "+CALENDAR_ID+" FROM "+TABLE_CALENDAR+" WHERE 1=1"
                +" AND "+RESTAURANT_ID+"="+restaurantId;
      } else {
        query = "SELECT "+CALENDAR_ID+" FROM "+TABLE_CALENDAR+" WHERE 1=1";
      }

      query += " AND "+CORPORATE_ADDRESS_ID+"="+deliveryId;

      cursor = AppDatabase.getDatabase().rawQuery(query, null);
      if (cursor.moveToFirst()) {
        // The separator starts empty so that no comma precedes the first id.
        String separator = "";
        do {
          sb.append(separator);
          sb.append(cursor.getInt(0));
          separator = ",";
        } while (cursor.moveToNext());
      }
    } finally {
      closeCursor(cursor);
    }
    return sb.toString();
  }

  /**
   * Returns matches ordered by START_TIME ascending, or an empty list when none match.
   */
  public ArrayList<OrderDetails> getCalendars (int restaurantId, String calendarType, long start, long until, int corporateAddressId, boolean allAddresses) {
    ArrayList<OrderDetails> calendars = new ArrayList<OrderDetails>();
    Cursor cursor = null;
    try {
      String query = "SELECT * FROM "+TABLE_CALENDAR+" WHERE 1=1";
      String[] selectionArgs = null;

      // This replaces the whole query instead of appending to it, so it must stay before the other
      // filters.
      if (restaurantId > 0) {
        query = "SELECT * FROM "+TABLE_CALENDAR+" WHERE 1=1"
                +" AND "+RESTAURANT_ID+"="+restaurantId;
      }
      // selectionArgs has room for this one placeholder only; adding another ? filter needs a
      // larger array.
      if (!AppUtil.isBlank(calendarType)) {
        query += " AND "+CALENDAR_TYPE+"=?";
        selectionArgs = new String[] {calendarType};
      }
      // Both bounds must be positive or the window is ignored. Only rows lying wholly inside it
      // are kept: with start 1000 and until 2000, a row spanning 900 to 1500 is dropped.
      if (start > 0 && until > 0) {
        query += " AND "+START_TIME+" >="+start;
        query += " AND "+END_TIME+" <="+until;
      }
      // With allAddresses false, a positive id matches that address only and any other value
      // matches rows stored as 0. In SQL, =0 does not match NULL, so rows whose column is NULL are
      // left out as well.
      if(!allAddresses){
        if(corporateAddressId>0)
          query+= " AND "+CORPORATE_ADDRESS_ID+"="+corporateAddressId;
        else
          query += " AND "+CORPORATE_ADDRESS_ID+"=0";
      }
      query += " ORDER BY "+START_TIME+" ASC";
      cursor = AppDatabase.getDatabase().rawQuery(query, selectionArgs);
      if (cursor.moveToFirst()) {
        do {	calendars.add(toCalendar(cursor));
        } while (cursor.moveToNext());
      }
    } finally {
      closeCursor(cursor);
    }
    return calendars;
  }
}
