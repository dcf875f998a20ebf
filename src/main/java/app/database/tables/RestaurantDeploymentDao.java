/*
 * Stores and queries restaurant deployment rows in the RESTAURANT_DEPLOYMENT SQLite table, mapping
 * each row to and from an OfferRule through a fixed pairing of columns and accessors.
 * insertDeployment and readDeployment share that pairing, so a new column needs matching lines in
 * both as well as in createTable and upgradeTable. Queries run on AppDatabase.getDatabase() with
 * SQL built by string concatenation; each row goes through readDeployment, and the cursor is
 * closed in a finally block. Update methods change single columns, keyed by either DEPLOYMENT_ID
 * or RESTAURANT_ID. createTable and upgradeTable work on the SQLiteDatabase passed in rather than
 * on AppDatabase.
 */
package app.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.data.model.OfferRule;
import app.db.AppDatabase;
import app.order.service.Preferences;
import app.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

/**
 * Data access object for the RESTAURANT_DEPLOYMENT table
 */
public class RestaurantDeploymentDao extends BaseDao {
	
	public RestaurantDeploymentDao(Context ctx) {
		super(ctx);
	}

	/**
	 * Read deployment information from the cursor
	 * <p>
	 * @param cursor
	 * @return restaurant deployment
	 */
	private OfferRule readDeployment(Cursor cursor) {
		// Each column goes into the OfferRule accessor paired with it here, and insertDeployment
		// must use the same pairing. LASTMODIFIED_TIME is written on insert but never read back,
		// so nothing on the result comes from that column.
		OfferRule deployment = new OfferRule();
		
		deployment.resetIndex(cursor.getInt(cursor.getColumnIndex("_id")));
		deployment.setSequence(cursor.getInt(cursor.getColumnIndex("DEPLOYMENT_ID")));
		// A constant, not a column, so every deployment read here has page size 2 whatever was
		// stored.
		deployment.setPageSize(2);
		deployment.setPageIndex(cursor.getInt(cursor.getColumnIndex("FACILITY_ID")));
		deployment.setMaxPerUser(cursor.getInt(cursor.getColumnIndex("RESTAURANT_ID")));
		deployment.setSourceId(cursor.getString(cursor.getColumnIndex("BUSINESS_TAG")));
		deployment.setMethod(cursor.getString(cursor.getColumnIndex("SERVER_URL")));
		deployment.setOwner(cursor.getString(cursor.getColumnIndex("CITY")));
		deployment.setReason(cursor.getString(cursor.getColumnIndex("AREA")));
		deployment.setToken(cursor.getString(cursor.getColumnIndex("FILTERS")));
		deployment.setPriority(cursor.getInt(cursor.getColumnIndex("REST_USER_ID")));
		
		deployment.setGroup(cursor.getString(cursor.getColumnIndex("ZIPCODE")));
		deployment.setLongitude(cursor.getDouble(cursor.getColumnIndex("LONGITUDE")));
		
		deployment.setLatitude(cursor.getDouble(cursor.getColumnIndex("LATTITUDE")));
    	deployment.setNote(cursor.getString(cursor.getColumnIndex("DEL_TYPE_DINEIN")));
    	deployment.setZone(cursor.getString(cursor.getColumnIndex("DEL_TYPE_CARRYOUT")));
    	deployment.setOrigin(cursor.getString(cursor.getColumnIndex("DEL_TYPE_DELIVERY")));
    	deployment.setMultiplier(cursor.getFloat(cursor.getColumnIndex("DISTANCE2REST")));
    	deployment.setSource(cursor.getString(cursor.getColumnIndex("CUISINE")));
    	
    	deployment.setEnabled(cursor.getString(cursor.getColumnIndex("REST_OPEN_STATUS")));
    	deployment.setActive(cursor.getString(cursor.getColumnIndex("CREDIT_FEATURE")));
    	deployment.setExtra(cursor.getString(cursor.getColumnIndex("NEXT_OPEN_TIME")));
    	
    	deployment.setChannel(cursor.getString(cursor.getColumnIndex("STATE")));
    	
    	deployment.setExtra2(cursor.getString(cursor.getColumnIndex("PHONE_NO")));
    	
    	deployment.setExtra3(cursor.getString(cursor.getColumnIndex("RATING")));
    	deployment.setMeta(cursor.getString(cursor.getColumnIndex("FEATURE_RATING")));
    	
    	deployment.setDetail(cursor.getString(cursor.getColumnIndex("CATERING_SUPPORT")));
    	
		return deployment;
	}
	
	
	/**
	 * Mark the restaurant as modified for the given user
	 * <p>
	 * @param restId
	 * @param timestamp
	 * @param userId
	 */
	public void updateModifiedAndUser(int restId, long timestamp, int userId) {
		ContentValues values = new ContentValues();
		
		// Paired with REST_USER_ID because the "LV" sort in searchDeployments keeps only rows with
		// a positive REST_USER_ID and orders them by this time.
		values.put("LASTMODIFIED_TIME", timestamp);
		values.put("REST_USER_ID", userId);
		
		// Matches on DEPLOYMENT_ID even though the parameter is named restId, whereas
		// updateOpenStatus matches on RESTAURANT_ID.
		AppDatabase.getDatabase().update("RESTAURANT_DEPLOYMENT", values, "DEPLOYMENT_ID=" + restId, null);
	}
	
	
	/**
	 * Update the restaurant open status and next open date time
	 * <p>
	 * @param restId
	 * @param status
	 * @param nextOpenDateTime
	 */
	public void updateOpenStatus(int restId, String status, String nextOpenDateTime) {
		ContentValues values = new ContentValues();
		
		values.put("REST_OPEN_STATUS", status);
		values.put("NEXT_OPEN_TIME", nextOpenDateTime);
		
		// Every row sharing this RESTAURANT_ID is updated, not just one deployment.
		AppDatabase.getDatabase().update("RESTAURANT_DEPLOYMENT", values, "RESTAURANT_ID=" + restId, null);
	}
	
	public void setLastSyncTime(long time) {
		// The key is used exactly as spelled here, so any reader of this preference must use the
		// same string.
		Preferences.getInstance(context).putLong("lastCyncTime", time);
	}
	
	/**
	 * Insert the deployment information
	 * <p>
	 * @param deployment
	 * @return
	 */
	public int insertDeployment(OfferRule deployment) {
		// _id is left out so SQLite's AUTOINCREMENT assigns it. Putting a null value stores NULL
		// explicitly, so the schema defaults for REST_OPEN_STATUS and CREDIT_FEATURE do not apply
		// to rows inserted here.
		ContentValues values = new ContentValues();
		
		values.put("DEPLOYMENT_ID", deployment.getSequence());
		values.put("FACILITY_ID", deployment.getPageIndex());
		values.put("RESTAURANT_ID", deployment.getMaxPerUser());
		values.put("BUSINESS_TAG", deployment.getSourceId());
		values.put("SERVER_URL", deployment.getMethod());
		values.put("CITY", deployment.getOwner());
		values.put("AREA", deployment.getReason());
		values.put("FILTERS", deployment.getToken());
		values.put("REST_USER_ID", deployment.getPriority());
		values.put("ZIPCODE", deployment.getGroup());
		values.put("LONGITUDE", deployment.getLongitude());
		
		values.put("LATTITUDE", deployment.getLatitude());
		values.put("DEL_TYPE_DINEIN", deployment.getNote());
		values.put("DEL_TYPE_CARRYOUT", deployment.getZone());
		values.put("DEL_TYPE_DELIVERY", deployment.getOrigin());
		values.put("DISTANCE2REST", deployment.getMultiplier());
		values.put("CUISINE", deployment.getSource());
		values.put("LASTMODIFIED_TIME", deployment.getExpiresAt());
		
		values.put("REST_OPEN_STATUS", deployment.getEnabled());
		values.put("CREDIT_FEATURE", deployment.getActive());
		values.put("NEXT_OPEN_TIME", deployment.getExtra());
		
		values.put("STATE", deployment.getChannel());
		
		values.put("PHONE_NO", deployment.getExtra2());
		
		values.put("RATING", deployment.getExtra3());
		values.put("FEATURE_RATING", deployment.getMeta());
		
		values.put("CATERING_SUPPORT", deployment.getDetail());
		
		return insertRow("RESTAURANT_DEPLOYMENT", values);
	}
	
	/**
	 * Delete all deployments from the table
	 */
	public void deleteAll() {
		// A null where clause deletes every row; the AUTOINCREMENT counter for _id is not reset by
		// this.
		AppDatabase.getDatabase().delete("RESTAURANT_DEPLOYMENT", null, null);
	}
	
	/**
	 * Get the credit based deployments
	 * <p>
	 * @return deployments
	 */
	public ArrayList<OfferRule> getCreditDeployments() {
		String script = "SELECT * FROM RESTAURANT_DEPLOYMENT WHERE CREDIT_FEATURE='Y'";
		
		// Created before the query, so the method returns an empty list, never null, when no row
		// has CREDIT_FEATURE 'Y'.
		ArrayList<OfferRule> deployments = new ArrayList<OfferRule>();
		
		Cursor cursor = null;
		
		try {
			cursor = AppDatabase.getDatabase().rawQuery(script, null);
			
			if (cursor.moveToFirst()) {
				do {
					OfferRule deployment = readDeployment(cursor);
					
					deployments.add(deployment);
					
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
			
		return deployments;
	}
	
	/**
	 * Get the favorite restaurants
	 * <p>
	 * @return deployments
	 */
	public ArrayList<OfferRule> getFavouriteDeployments() {
		String script = "SELECT RD.* FROM RESTAURANT_DEPLOYMENT AS RD JOIN RESTAURANT_FAVOURITE AS RF ON RD.RESTAURANT_ID = RF.RESTAURANT_ID";
		
		// Unlike getCreditDeployments, this stays null when the join finds no rows, so callers
		// must check for null. A restaurant listed more than once in RESTAURANT_FAVOURITE, or with
		// several deployments, appears once per matching pair.
		ArrayList<OfferRule> deployments = null;
		
		Cursor cursor = null;
		
		try {
			cursor = AppDatabase.getDatabase().rawQuery(script, null);
			
			if (cursor.moveToFirst()) {
				deployments = new ArrayList<OfferRule>();
				
				do {
					OfferRule deployment = readDeployment(cursor);
					
					deployments.add(deployment);
					
				} while (cursor.moveToNext());
			}
		} finally {
			closeCursor(cursor);
		}
			
		return deployments;
	}
	
	/**
	 * Get the restaurants in the given identifiers
	 * <p>
	 * @param restIds
	 * @return deployments
	 */
	public ArrayList<OfferRule> getDeploymentsIn(String restIds) {
		ArrayList<OfferRule> deployments = new ArrayList<OfferRule>();
		
		Cursor cursor = null;
		
		try {
			// restIds goes into the IN list verbatim, so it must already be a comma-separated list
			// of ids such as "3,7,12".
			String script = "SELECT * FROM RESTAURANT_DEPLOYMENT WHERE RESTAURANT_ID IN (" + restIds + ")";
			
			cursor = AppDatabase.getDatabase().rawQuery(script, null);
			
			if (cursor.moveToFirst()) {
				do {
					OfferRule deployment = readDeployment(cursor);
					
					deployments.add(deployment);
					
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
			
		return deployments;
	}
	
	
	/**
	 * Get the deployments by the given identifier
	 * <p>
	 * @param deploymentId
	 * @return deployment
	 */
	public OfferRule getByDeploymentId(int deploymentId) {
		OfferRule deployment = null;
		
		Cursor cursor = null;
		
		try {
			String script = "SELECT * FROM RESTAURANT_DEPLOYMENT WHERE DEPLOYMENT_ID=" + deploymentId;
			
			cursor = AppDatabase.getDatabase().rawQuery(script, null);
			
			// Only the first matching row is read; null is returned when none matches.
			if (cursor.moveToFirst()) {
				deployment = readDeployment(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
			
		return deployment;
	}
	
	/**
	 * Search deployments from all the restaurants with the keyword
	 * <p>
	 * @param term
	 * @param cuisines
	 * @return List of restaurants
	 */
	public ArrayList<OfferRule> searchDeployments(int restId, String term, SortedSet<String> cuisines, Set<String> deliveryTypeChoices, String sortingKey) {
		ArrayList<OfferRule> deployments = null;
		
		Cursor cursor = null;
		
		try {
			// The always-true 1=1 lets every later filter begin with " AND " without tracking
			// whether it is the first.
			String script = "SELECT * FROM RESTAURANT_DEPLOYMENT WHERE 1=1 ";
			
			if (restId > 0) {
				// Replaces rather than appends to the base string, which is only correct because
				// this runs before any other clause is added.
				script = "SELECT * FROM RESTAURANT_DEPLOYMENT WHERE 1=1 " + " AND " + "RESTAURANT_ID" + "=" + restId;
			}
			
			if (!AppUtil.isBlank(term)) {
				// Doubling quotes keeps the term inside the SQL literal: "Joe's" becomes "Joe''s".
				// LIKE's own % and _ are not escaped, so they still act as wildcards.
				String safeTerm = term.replaceAll("'", "''");
				
				script += " AND (" +
						"BUSINESS_TAG" + " LIKE '%" + safeTerm + "%'" + " OR " + 
						"FILTERS" + " LIKE '%" + safeTerm + "%'" + " OR " + 
						"CITY" + " LIKE '%" + safeTerm + "%'" + " OR " + 
						"ZIPCODE" + " LIKE '%" + safeTerm + "%'" + " OR " + 
						"AREA" + " LIKE '%" + safeTerm + "%'" + 
						")";
			} 
			
			// Add the cuisines also
			if (cuisines != null && cuisines.size() > 0) {
				StringBuilder sb = new StringBuilder();
			    boolean isFirst = true;
			    
			    for (String cuisine : cuisines) {
			        // Cuisines are ORed in the set's sorted order; {"Indian", "Thai"} yields
			        // CUISINE LIKE '%Indian%' OR CUISINE LIKE '%Thai%', wrapped in parentheses by
			        // the next line so the OR stays inside the AND chain.
			        sb.append((isFirst ? "CUISINE LIKE " + "'%" + cuisine.replaceAll("'", "''") + "%'" : " OR CUISINE LIKE " + "'%" + cuisine.replaceAll("'", "''") + "%'"));    
			        isFirst = false;
			    }
			    
			    script += " AND (" + sb.toString() + ")";
			}
			
			// Delivery type selection
			if (deliveryTypeChoices != null && deliveryTypeChoices.size() > 0) {
				// Only the codes D, T and H are recognised; a set holding only other codes builds
				// an empty string and adds no filter. For {"D", "H"} the clause becomes
				// (DEL_TYPE_DINEIN='Y' OR DEL_TYPE_DELIVERY='Y').
				String deliveryTypeScript = "";
			    
				if (deliveryTypeChoices.contains("D")) {
					deliveryTypeScript = "DEL_TYPE_DINEIN='Y'";
				}
			    
				if (deliveryTypeChoices.contains("T")) {
					deliveryTypeScript += AppUtil.isBlank(deliveryTypeScript) ? "DEL_TYPE_CARRYOUT='Y'" : " OR DEL_TYPE_CARRYOUT='Y'";
				}
			    
				if (deliveryTypeChoices.contains("H")) {
					deliveryTypeScript += AppUtil.isBlank(deliveryTypeScript) ? "DEL_TYPE_DELIVERY='Y'" : " OR DEL_TYPE_DELIVERY='Y'";
				}
			    
				if (!AppUtil.isBlank(deliveryTypeScript)) {
					script += " AND (" + deliveryTypeScript + ")";
				}
			}
			
			// Add the sort by order
			if ("SD".equalsIgnoreCase(sortingKey)) {
				script += " ORDER BY DISTANCE2REST ASC";
			} else if ("LV".equalsIgnoreCase(sortingKey)) {
				// This branch also adds a WHERE condition, so the sort step must stay after all
				// other filters and before anything appended after ORDER BY.
				script += " AND REST_USER_ID > 0 ORDER BY LASTMODIFIED_TIME DESC";
			} else {
				script += " ORDER BY BUSINESS_TAG ASC";			// default order
			}
			
			cursor = AppDatabase.getDatabase().rawQuery(script, null);
			
			if (cursor.moveToFirst()) {
				// As in getFavouriteDeployments, the list is null rather than empty when nothing
				// matches.
				deployments = new ArrayList<OfferRule>();
				
				do {
					OfferRule deployment = readDeployment(cursor);
	    			
					deployments.add(deployment);
					
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
			
		return deployments;
	}

	/**
	 * Get the restaurant names as a map
	 * <p>
	 * @return restaurant names
	 */
	public Map<Integer, String> getRestaurantNames() {
		Map<Integer, String> restaurants = new HashMap<Integer, String>();
		
		Cursor cursor = null;
		
		try {
			String script = "SELECT RESTAURANT_ID,BUSINESS_TAG FROM RESTAURANT_DEPLOYMENT";
			
			cursor = AppDatabase.getDatabase().rawQuery(script, null);
			
			if (cursor.moveToFirst()) {
				do {
					// HashMap.put overwrites, so when several rows share a RESTAURANT_ID the name
					// from the last row the cursor visits wins.
					restaurants.put(cursor.getInt(cursor.getColumnIndex("RESTAURANT_ID")), cursor.getString(cursor.getColumnIndex("BUSINESS_TAG")));
					
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
			
		return restaurants;
	}

	/**
	 * Walks every matching row and keeps the last one's CUISINE, returning "" when none matches;
	 * getString can still give null for a NULL column. The IN list holds a single int, so it acts
	 * as an equality test.
	 */
	public String getCuisine(int rest) {
		Cursor cursor = null;
		
		String cuisine = "";
		
		try {
			String script = "SELECT CUISINE FROM RESTAURANT_DEPLOYMENT WHERE RESTAURANT_ID IN (" + rest + ")";
			
			cursor = AppDatabase.getDatabase().rawQuery(script, null);
			
			if (cursor.moveToFirst()) {
				do {
					cuisine = cursor.getString(0);
					
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
			
		return cuisine;
	}
	
	/**
	 * Same last-row rule as getCuisine, with 0 returned when the restaurant has no row.
	 */
	public int getFacilityId(int rest) {
		Cursor cursor = null;
		
		int facility = 0;
		
		try {
			String script = "SELECT FACILITY_ID FROM RESTAURANT_DEPLOYMENT WHERE RESTAURANT_ID=" + rest;
			
			cursor = AppDatabase.getDatabase().rawQuery(script, null);
			
			if (cursor.moveToFirst()) {
				do {
					facility = cursor.getInt(0);
					
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
			
		return facility;
	}
	
	/**
	 * Follows getCuisine: last matching row's FEATURE_RATING, or "" when none matches.
	 */
	public String getFeatureRating(int rest) {
		Cursor cursor = null;
		
		String rating = "";
		
		try {
			String script = "SELECT FEATURE_RATING FROM RESTAURANT_DEPLOYMENT WHERE RESTAURANT_ID IN (" + rest + ")";
			
			cursor = AppDatabase.getDatabase().rawQuery(script, null);
			
			if (cursor.moveToFirst()) {
				do {
					rating = cursor.getString(0);
					
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
			
		return rating;
	}
	
	/**
	 * Follows getCuisine for the RATING column.
	 */
	public String getRating(int rest) {
		Cursor cursor = null;
		
		String rating = "";
		
		try {
			String script = "SELECT RATING FROM RESTAURANT_DEPLOYMENT WHERE RESTAURANT_ID IN (" + rest + ")";
			
			cursor = AppDatabase.getDatabase().rawQuery(script, null);
			
			if (cursor.moveToFirst()) {
				do {
					rating = cursor.getString(0);
					
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
			
		return rating;
	}
	
	/**
	 * Get the restaurants in the given identifiers
	 * <p>
	 * @param restIds
	 * @return deployments
	 */
	public ArrayList<OfferRule> getDeploymentsInList(String restIds) {
		// Runs the same query and builds the same list as getDeploymentsIn.
		ArrayList<OfferRule> deployments = new ArrayList<OfferRule>();
		
		Cursor cursor = null;
		
		try {
			String script = "SELECT * FROM RESTAURANT_DEPLOYMENT WHERE RESTAURANT_ID IN (" + restIds + ")";
			
			cursor = AppDatabase.getDatabase().rawQuery(script, null);
			
			if (cursor.moveToFirst()) {
				do {
					OfferRule deployment = readDeployment(cursor);
					
					deployments.add(deployment);
					
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
			
		return deployments;
	}
	
	/**
	 * LIMIT 1 reads at most one row; the result is whether the table holds any row at all. The
	 * return value is computed before the finally block closes the cursor.
	 */
	public boolean hasDeployments() {
		Cursor cursor = null;
		
		try {
			String script = "SELECT * FROM RESTAURANT_DEPLOYMENT LIMIT 1";
			
			cursor = AppDatabase.getDatabase().rawQuery(script, null);
			
			return cursor.moveToFirst();

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
     * Creates the restaurant deployment table
     * <p>
     * @param db
     */
    public void createTable(SQLiteDatabase db) {
    	// The tab characters inside the string are only SQL whitespace and are not part of the
    	// column names. The defaults on REST_OPEN_STATUS and CREDIT_FEATURE take effect only when
    	// an insert omits the column.
    	db.execSQL("CREATE TABLE RESTAURANT_DEPLOYMENT ("
            + "_id \t\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT,"
            + "DEPLOYMENT_ID \tINTEGER,"
            + "FACILITY_ID \t\tINTEGER,"
            + "RESTAURANT_ID \tINTEGER,"
            + "BUSINESS_TAG \tTEXT,"
            + "SERVER_URL \t\tTEXT,"
            + "CITY \t\t\tTEXT,"
            + "AREA \t\t\tTEXT,"
            + "FILTERS \t\t\tTEXT,"
            + "ZIPCODE \t\t\tTEXT,"
            + "LASTMODIFIED_TIME LONG,"
            
            + "LONGITUDE \t\t\tDOUBLE,"
            + "LATTITUDE \t\t\tDOUBLE,"
            + "DEL_TYPE_DINEIN \t\tTEXT,"
            + "DEL_TYPE_CARRYOUT \tTEXT,"
            + "DEL_TYPE_DELIVERY \tTEXT,"
            + "DISTANCE2REST\t\tFLOAT,"
            + "CUISINE \t\t\t\tTEXT,"
            
            + "REST_OPEN_STATUS  \tTEXT DEFAULT 'Y',"
            
            + "CREDIT_FEATURE       TEXT DEFAULT 'N',"
            
            + "REST_USER_ID \t    INTEGER,"
            
            + "STATE \t\t\t\tTEXT,"
            
            + "NEXT_OPEN_TIME\t\tTEXT,"
            
            + "PHONE_NO             TEXT,"
            
            + "RATING               TEXT,"
            + "FEATURE_RATING       TEXT,"
            
            + "CATERING_SUPPORT     TEXT"
            + ")");
    }
	
    /**
     * Upgrades the restaurant deployment table from the old version
     * <p>
     * @param db
     * @param oldVersion
     * @param newVersion
     */
	public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The checks are independent ifs, not else-ifs, so a database at any old version runs
		// every later step in order; oldVersion 130, for example, adds PHONE_NO, RATING,
		// FEATURE_RATING and CATERING_SUPPORT.
		if (oldVersion < 116) {
			// Below 116 the table is created with its full current schema, and the ADD COLUMN
			// statements that follow then name columns it already has.
			createTable(db);
		}
		
		if (oldVersion < 117) {
			execSafely(db, "ALTER TABLE RESTAURANT_DEPLOYMENT ADD COLUMN LONGITUDE DOUBLE");
	    	execSafely(db, "ALTER TABLE RESTAURANT_DEPLOYMENT ADD COLUMN LATTITUDE DOUBLE");
	    	execSafely(db, "ALTER TABLE RESTAURANT_DEPLOYMENT ADD COLUMN DEL_TYPE_DINEIN TEXT");
	    	execSafely(db, "ALTER TABLE RESTAURANT_DEPLOYMENT ADD COLUMN DEL_TYPE_CARRYOUT TEXT");
	    	execSafely(db, "ALTER TABLE RESTAURANT_DEPLOYMENT ADD COLUMN DEL_TYPE_DELIVERY TEXT");
	    	execSafely(db, "ALTER TABLE RESTAURANT_DEPLOYMENT ADD COLUMN DISTANCE2REST FLOAT");
	    	execSafely(db, "ALTER TABLE RESTAURANT_DEPLOYMENT ADD COLUMN CUISINE TEXT");
		}
		
		if (oldVersion < 122) {
	    	execSafely(db, "ALTER TABLE RESTAURANT_DEPLOYMENT ADD COLUMN REST_OPEN_STATUS TEXT DEFAULT 'Y'");
		}
    	
    	if (oldVersion < 124) {
    		execSafely(db, "ALTER TABLE RESTAURANT_DEPLOYMENT ADD COLUMN CREDIT_FEATURE TEXT DEFAULT 'N'");
    	}
    	
    	if (oldVersion < 125) {
    		execSafely(db, "ALTER TABLE RESTAURANT_DEPLOYMENT ADD COLUMN NEXT_OPEN_TIME TEXT");
    	}
    	
    	if (oldVersion < 129) {
    		execSafely(db, "ALTER TABLE RESTAURANT_DEPLOYMENT ADD COLUMN STATE TEXT");
    	}
    	
    	if (oldVersion < 132) {
    		execSafely(db, "ALTER TABLE RESTAURANT_DEPLOYMENT ADD COLUMN PHONE_NO TEXT");
    	}
    	
    	if (oldVersion < 137) {
    		execSafely(db, "ALTER TABLE RESTAURANT_DEPLOYMENT ADD COLUMN RATING TEXT");
    		execSafely(db, "ALTER TABLE RESTAURANT_DEPLOYMENT ADD COLUMN FEATURE_RATING TEXT");
    	}
    	
    	if (oldVersion < 142) {
    		execSafely(db, "ALTER TABLE RESTAURANT_DEPLOYMENT ADD COLUMN CATERING_SUPPORT TEXT");
    	}
    	
    	// Runs on every upgrade regardless of the version gap, storing -1 through setLastSyncTime.
    	setLastSyncTime(-1);
	}
	
	/**
	 * Sets DISTANCE2REST to 0 on every row, so the "SD" sort in searchDeployments has no distance
	 * order until setDistance runs again.
	 */
	public void resetDistances() {
		ContentValues values = new ContentValues();
		
		values.put("DISTANCE2REST", 0);
		
		AppDatabase.getDatabase().update("RESTAURANT_DEPLOYMENT", values, null, null);
	}
	
	/**
	 * With every REST_USER_ID at 0, the "LV" sort's REST_USER_ID > 0 filter matches nothing until
	 * updateModifiedAndUser stores a positive id.
	 */
	public void resetUserIds() {
		ContentValues values = new ContentValues();
		
		values.put("REST_USER_ID", 0);
		
		AppDatabase.getDatabase().update("RESTAURANT_DEPLOYMENT", values, null, null);
	}
	
	public void setDistance(int rest, float distance) {
		ContentValues values = new ContentValues();
		
		values.put("DISTANCE2REST", distance);
		
		// Matches on DEPLOYMENT_ID even though the parameter is named rest, like
		// updateModifiedAndUser.
		AppDatabase.getDatabase().update("RESTAURANT_DEPLOYMENT", values, "DEPLOYMENT_ID=" + rest, null);
	}
}
