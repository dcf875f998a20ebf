/*
 * Saves feedback records from Ticket objects into the FEEDBACK_MASTER table, updates them and
 * clears them per restaurant. insertFeedback and updateFeedback pair the same Ticket getters with
 * the same columns, except that the update uses FEEDBACK_ID, taken from getSeat, as its match key
 * instead of writing it. updateFeedback returns the number of rows changed, which tells a caller
 * whether a record with that FEEDBACK_ID existed. Nothing here reads rows back except the
 * inherited getLastModifiedTime.
 */
package app.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.db.AppDatabase;
import app.data.model.Ticket;

/**
 * DOC: Act as a service api to communicate with database
 */
public class FeedbackMasterTable extends BaseDao {

    public FeedbackMasterTable(Context ctx) {
        super(ctx);
    }

    public void createTable(SQLiteDatabase db){
        String sql = "CREATE TABLE FEEDBACK_MASTER ("
                +"_id \t\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT,"
                +"FEEDBACK_ID \t\tINTEGER,"
                +"RESTAURANT_ID \tINTEGER,"
                +"LINK_ID \t\t\tINTEGER,"
                +"PERSON_ID \t\tINTEGER,"
                +"FEEDBACK \t\tTEXT,"
                +"FEEDBACK_REPLY \tTEXT,"
                +"FULL_NAME \t\tTEXT,"
                +"EMAIL_ID \t\tTEXT,"
                +"CONTACTNO \t\tTEXT,"
                +"FB_TYPE \t\t\tTEXT,"
                +"RATING \t\t\tTEXT,"
                +"CREATED_TIME \tLONG,"
                +"LAST_MODIFIED_TIME LONG,"
                +"FB_STATUS \t\tTEXT)";
        db.execSQL(sql);
    }

    /**
     * Checks are cumulative; below 115 the create already includes RATING, and the 116 block then
     * adds RATING again through execSafely.
     */
    public void upgradeTable(SQLiteDatabase db, int oldVersion, int upgradeVersion){

        if(oldVersion<115){
            String sql = "CREATE TABLE FEEDBACK_MASTER ("
                    +"_id \t\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT,"
                    +"FEEDBACK_ID \t\tINTEGER,"
                    +"RESTAURANT_ID \tINTEGER,"
                    +"LINK_ID \t\t\tINTEGER,"
                    +"PERSON_ID \t\tINTEGER,"
                    +"FEEDBACK \t\tTEXT,"
                    +"FEEDBACK_REPLY \tTEXT,"
                    +"FULL_NAME \t\tTEXT,"
                    +"EMAIL_ID \t\tTEXT,"
                    +"CONTACTNO \t\tTEXT,"
                    +"FB_TYPE \t\t\tTEXT,"
                    +"RATING \t\t\tTEXT,"
                    +"CREATED_TIME \tLONG,"
                    +"LAST_MODIFIED_TIME LONG,"
                    +"FB_STATUS \t\tTEXT)";
            db.execSQL(sql);
        }

        if(oldVersion<116){
            execSafely(db, "ALTER TABLE FEEDBACK_MASTER ADD COLUMN RATING TEXT");
        }
    }

    /**
     * FULL_NAME gets no value here and stays NULL; RATING comes from getReference and FEEDBACK_ID
     * from getSeat.
     */
    public int insertFeedback(Ticket ticket){

        ContentValues values 	= new ContentValues();
        values.put("FEEDBACK_ID", ticket.getSeat());
        values.put("RESTAURANT_ID", ticket.getCovers());
        values.put("LINK_ID", ticket.getPriority());
        values.put("PERSON_ID", ticket.getNumber());
        values.put("FEEDBACK", ticket.getKitchenNote());
        values.put("FEEDBACK_REPLY", ticket.getServer());
        values.put("EMAIL_ID", ticket.getCustomer());
        values.put("CONTACTNO", ticket.getCourse());
        values.put("FB_TYPE", ticket.getPrinter());
        values.put("FB_STATUS", ticket.getStatus());
        values.put("CREATED_TIME", ticket.getCreatedAt());
        values.put("LAST_MODIFIED_TIME", ticket.getUpdatedAt());
        values.put("RATING", ticket.getReference());

        return insertRow("FEEDBACK_MASTER", values);
    }

    /**
     * SQLiteDatabase.update returns the number of rows changed: 0 when no row has this
     * FEEDBACK_ID, more than 1 if the id is stored on several rows.
     */
    public int updateFeedback(Ticket ticket){
        ContentValues values 	= new ContentValues();
        values.put("RESTAURANT_ID", ticket.getCovers());
        values.put("LINK_ID", ticket.getPriority());
        values.put("PERSON_ID", ticket.getNumber());
        values.put("FEEDBACK", ticket.getKitchenNote());
        values.put("FEEDBACK_REPLY", ticket.getServer());
        values.put("EMAIL_ID", ticket.getCustomer());
        values.put("CONTACTNO", ticket.getCourse());
        values.put("FB_TYPE", ticket.getPrinter());
        values.put("FB_STATUS", ticket.getStatus());
        values.put("CREATED_TIME", ticket.getCreatedAt());
        values.put("LAST_MODIFIED_TIME", ticket.getUpdatedAt());
        values.put("RATING", ticket.getReference());


        String where = "FEEDBACK_ID=" + ticket.getSeat();
        SQLiteDatabase db = AppDatabase.getDatabase();
        int count = db.update("FEEDBACK_MASTER", values, where, null);
        return count;
    }

    /**
     * Removes all feedback rows for the restaurant; the id is concatenated into the where text.
     */
    public void deleteFeedbackForRestaurant(int restaurantId) {
        SQLiteDatabase db = AppDatabase.getDatabase();
        String where = "RESTAURANT_ID=" + restaurantId;
        db.delete("FEEDBACK_MASTER", where, null);
    }

    // Delegates to the shared last-modified lookup for this table.
    public long getFeedbackCount(int restaurantId) {
        // The result is whatever getLastModifiedTime gives for this restaurant and table; no rows
        // are counted here.
        return getLastModifiedTime(restaurantId, "FEEDBACK_MASTER");
    }

}
