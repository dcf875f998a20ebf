/*
 * Stores coupon offers in COUPON_MASTER, one row per OfferInfo, and reads them back by COUPON_ID.
 * createTable builds the full current schema for a fresh table, while upgrade adds, version by
 * version, the columns an existing table lacks. insertCoupon and getCoupon mirror each other: each
 * column is filled from one OfferInfo getter and read back into the matching setter. A change to
 * one side needs the same change on the other.
 */
package app.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.data.model.OfferInfo;
import app.db.AppDatabase;

public class CouponDao extends BaseDao {

  public CouponDao(Context context) {
    super (context);
  }

  public static final String TABLE        = "COUPON_MASTER";
  private static final String ID          = "COUPON_ID";
  private static final String RESTAURANT_ID = "RESTAURANT_ID";
  private static final String AMOUNT      = "DISCOUNT_AMT_NO";
  private static final String AMOUNT_TYPE = "DISCOUNT_AMT_NO_TYPE";
  private static final String TOTAL_AMT   = "DISCOUNT_TOTAL_AMT";
  private static final String START_DATE  = "START_DATE";
  private static final String END_DATE    = "END_DATE";
  private static final String PERSON      = "ALLOWED_NOOFUSAGE_PERSON";
  private static final String COUNT_LIMIT = "TOTAL_ALLOWED_NOOFUSAGE";
  private static final String USAGE_TYPE  = "USAGE_TYPE";
  private static final String STATUS      = "STATUS";
  private static final String COUPON_CODE	= "COUPON_CODE";
  private static final String COUPON_DESC	= "COUPON_DESC";
  private static final String NON_MON_ID	= "NON_MON_COUPON";
  private static final String MAX_ALLOWED_DISC = "MAX_ALLOWED_DISC";
  public static final String COUPON_TYPE = "COUPON_TYPE";
  public static final String BUY_ONE_MENU_ID = "BUY_ONE_MENU_ID";
  public static final String GET_ONE_MENU_ID = "GET_ONE_MENU_ID";
  public static final String EARNING_TYPE = "EARNING_TYPE";

  /**
   * Declares every column the upgrade steps add, so a table made here needs no upgrade. _id is the
   * autoincrement key whose value insertCoupon returns; it is separate from COUPON_ID, which
   * carries no unique constraint.
   */
  public void createTable(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE "+TABLE+" (_id \t\t\t\t\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT,"
        +ID						+" \t\t\t\t\tINTEGER,"
        +RESTAURANT_ID			+" \t\t\t\tINTEGER,"
        +AMOUNT					+" \t\t\t\tFLOAT,"
        +AMOUNT_TYPE			+" \t\tTEXT,"
        +TOTAL_AMT	            +" \t\t\tFLOAT,"
        +START_DATE			    +" \t\t\t\t\tLONG,"
        +END_DATE				+" \t\t\t\t\tLONG,"
        +PERSON					+" \tINTEGER,"
        +COUNT_LIMIT			+" \t\tINTEGER,"
        +USAGE_TYPE				+"\t\t\t\t\tTEXT,"
        +COUPON_CODE			+"\t\t\t\t\tTEXT,"
        +COUPON_DESC			+"\t\t\t\t\tTEXT,"
        +NON_MON_ID				+"\t\t\t\tTEXT,"
        +MAX_ALLOWED_DISC		+"\t\t\t\tFLOAT,"
        +COUPON_TYPE			+"\t\t\t\t\tTEXT,"
        +BUY_ONE_MENU_ID		+"\t\t\t\t\t    INTEGER,"
        +GET_ONE_MENU_ID		+"\t\t\t\t\t    INTEGER,"
        +EARNING_TYPE			+"\t\t\t\t\tTEXT,"
        +STATUS			        +"\t\t\t\t\t\tTEXT)");
  }

  /**
   * Each block runs when the stored schema predates the version in its test, so the steps
   * accumulate: oldVersion 130 skips the first four blocks and adds BUY_ONE_MENU_ID,
   * GET_ONE_MENU_ID and EARNING_TYPE. execSafely drops the duplicate-column error, so rerunning a
   * step on a table that already has the column is harmless. newVersion is not read.
   */
  public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    if (oldVersion < 105) {
      execSafely(db, "ALTER TABLE "+TABLE+" ADD COLUMN "+COUPON_CODE+" TEXT");
    }
    if (oldVersion < 106) {
      execSafely(db, "ALTER TABLE "+TABLE+" ADD COLUMN "+COUPON_DESC+" TEXT");
    }
    if (oldVersion < 115) {
      execSafely(db, "ALTER TABLE "+TABLE+" ADD COLUMN "+NON_MON_ID+" TEXT");
      execSafely(db, "ALTER TABLE "+TABLE+" ADD COLUMN "+MAX_ALLOWED_DISC+" FLOAT");
    }
    if (oldVersion < 129) {
      execSafely(db, "ALTER TABLE "+TABLE+" ADD COLUMN "+COUPON_TYPE+" TEXT");
    }
    if(oldVersion < 134){
      execSafely(db, "ALTER TABLE "+TABLE+" ADD COLUMN "+BUY_ONE_MENU_ID+" INTEGER");
      execSafely(db, "ALTER TABLE "+TABLE+" ADD COLUMN "+GET_ONE_MENU_ID+" INTEGER");
    }
    if(oldVersion < 142) {
      execSafely(db, "ALTER TABLE "+TABLE+" ADD COLUMN "+EARNING_TYPE+" TEXT");
    }
  }

  /**
   * Builds one row from the OfferInfo and returns its _id, or -1 on failure. An earlier row with
   * the same COUPON_ID is not replaced, so both remain.
   */
  public int insertCoupon(OfferInfo coupon) {
    ContentValues values = new ContentValues();
    values.put(ID,coupon.getCouponId());
    values.put(RESTAURANT_ID,coupon.getCashbackAmount());
    values.put(AMOUNT,coupon.getCouponValue());
    values.put(AMOUNT_TYPE,coupon.getValueType());
    values.put(TOTAL_AMT,coupon.getMinOrderAmount());
    values.put(START_DATE,coupon.getStartDate());
    values.put(END_DATE ,coupon.getEndDate());
    values.put(PERSON,coupon.getUsageCount());
    values.put(COUNT_LIMIT,coupon.getRankOrder());
    values.put(USAGE_TYPE,coupon.getPromoText());
    values.put(STATUS,coupon.getDiscountMode());
    values.put(COUPON_CODE,coupon.getHeadline());
    values.put(COUPON_DESC,coupon.getSubtitle());
    values.put(NON_MON_ID,coupon.getPromoCode());
    values.put(MAX_ALLOWED_DISC,coupon.getMaxDiscount());
    values.put(COUPON_TYPE,coupon.getCouponType());
    values.put(BUY_ONE_MENU_ID,coupon.getBuyItemId());
    values.put(GET_ONE_MENU_ID,coupon.getFreeItemId());
    values.put(EARNING_TYPE,coupon.getTermsUrl());
    return insertRow(TABLE, values);
  }

  /**
   * Removes every row with this COUPON_ID, so rows left by repeated inserts go together.
   */
  public void deleteCoupon (int id) {
    String selection = ID+"="+id;
    AppDatabase.getDatabase().delete(TABLE, selection, null);
  }

  /**
   * Returns null when no row has this COUPON_ID. With several matches only the first row the
   * cursor yields is read, and with no ORDER BY nothing fixes which one that is.
   */
  public OfferInfo getCoupon (int id) {
    OfferInfo coupon = null;
    Cursor cursor = null;
    try {
      String query = "SELECT * FROM "+TABLE+" WHERE "+ID+"="+id;
      cursor = AppDatabase.getDatabase().rawQuery(query, null);
      if (cursor.moveToFirst()) {
        coupon = new OfferInfo();
        // Columns are found by name, so the column order of SELECT * doesn't matter; a name absent
        // from the table gives index -1, which the cursor getters can't read.
        coupon.setCouponId(cursor.getInt(cursor.getColumnIndex(ID)));
        coupon.setCashbackAmount(cursor.getInt(cursor.getColumnIndex(RESTAURANT_ID)));
        coupon.setCouponValue(cursor.getFloat(cursor.getColumnIndex(AMOUNT)));
        coupon.setValueType(cursor.getString(cursor.getColumnIndex(AMOUNT_TYPE)));
        coupon.setMinOrderAmount(cursor.getFloat(cursor.getColumnIndex(TOTAL_AMT)));
        coupon.setStartDate(cursor.getLong(cursor.getColumnIndex(START_DATE)));
        coupon.setEndDate(cursor.getLong(cursor.getColumnIndex(END_DATE)));
        coupon.setUsageCount(cursor.getInt(cursor.getColumnIndex(PERSON)));
        coupon.setRankOrder(cursor.getInt(cursor.getColumnIndex(COUNT_LIMIT)));
        coupon.setPromoText(cursor.getString(cursor.getColumnIndex(USAGE_TYPE)));
        coupon.setDiscountMode(cursor.getString(cursor.getColumnIndex(STATUS)));
        coupon.setHeadline(cursor.getString(cursor.getColumnIndex(COUPON_CODE)));
        coupon.setSubtitle(cursor.getString(cursor.getColumnIndex(COUPON_DESC)));
        coupon.setPromoCode(cursor.getString(cursor.getColumnIndex(NON_MON_ID)));
        coupon.setMaxDiscount(cursor.getFloat(cursor.getColumnIndex(MAX_ALLOWED_DISC)));
        coupon.setCouponType(cursor.getString(cursor.getColumnIndex(COUPON_TYPE)));
        coupon.setBuyItemId(cursor.getInt(cursor.getColumnIndex(BUY_ONE_MENU_ID)));
        coupon.setFreeItemId(cursor.getInt(cursor.getColumnIndex(GET_ONE_MENU_ID)));
        coupon.setTermsUrl(cursor.getString(cursor.getColumnIndex(EARNING_TYPE)));
      }
    } finally {
      closeCursor(cursor);
    }
    return coupon;
  }
}
