/*
 * Keeps the app's merchant configuration in the APP_CONFIG_DATA table and converts it to and from
 * a MerchantInfo object. createAppConfigTable builds the full schema for a new database.
 * upgradeAppConfigTable adds columns step by step to databases from older schema versions, so both
 * paths must end with the same columns. saveAppConfig inserts a row, loadAppConfig reads the first
 * row back, and the other setters change chosen columns through updates that have no WHERE clause.
 * Reads and writes use the shared database from AppDatabase.getDatabase(), while create and
 * upgrade work on the SQLiteDatabase passed to them.
 */
package app.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.data.model.MerchantInfo;
import app.db.AppDatabase;
import app.util.AppUtil;

/**
 * App configuration table. Updates are applied to every row of the table.
 */
public class AppConfigTable extends BaseDao {

	public AppConfigTable(Context context) {
		super(context);
	}

	/**
	 * Moves the configuration to another organization and facility. APP_CONFIG_URL is put into the
	 * update only when AppUtil.isBlank rejects the URL, so a blank or missing URL changes the two
	 * IDs and keeps the stored URL.
	 */
	public void updateOrgFacilityUrl(int organizationId, int facilityId, String appConfigUrl) {
		ContentValues values = new ContentValues();
		values.put("ORGANIZATION_ID", organizationId);
		values.put("FACILITY_ID", facilityId);
		if (!AppUtil.isBlank(appConfigUrl)) {
			values.put("APP_CONFIG_URL", appConfigUrl);
		}
		// A null where clause makes SQLite update every row, so each stored configuration row gets
		// the new IDs.
		AppDatabase.getDatabase().update("APP_CONFIG_DATA", values, null, null);
	}

	/**
	 * Changes only the password column, through BaseDao's updateColumn. saveLogin instead changes
	 * the login ID, password, person ID and debug mode together.
	 */
	public void setLoginPassword(String loginPassword) {
		updateColumn("APP_CONFIG_DATA", "USER_LOGIN_PASSWORD", loginPassword);
	}

	/**
	 * Copies each MerchantInfo field listed below into one new row. DATE_FORMAT, TIMEZONE, TIP,
	 * TAX, LAST_SYNC_TIME and CURRENCY_TYPE are not written, so they stay NULL in that row.
	 * Existing rows are not removed here, and loadAppConfig returns only the first row its query
	 * yields.
	 */
	public void saveAppConfig(MerchantInfo merchantData) {
		ContentValues values = new ContentValues();
		values.put("ORGANIZATION_ID", merchantData.getOrganizationId());
		values.put("FACILITY_ID", merchantData.getFacilityId());
		values.put("USER_LOGIN_ID", merchantData.getUserLoginId());
		values.put("USER_LOGIN_PASSWORD", merchantData.getUserLoginPassword());
		values.put("CURRENT_LOGIN_PERSON_ID", merchantData.getCurrentLoginPersonId());
		values.put("FACILITY_NAME", merchantData.getFacilityName());
		values.put("GCM_APP_REG_ID", merchantData.getGcmAppRegId());
		values.put("DEBUG_MODE", merchantData.getDebugMode());
		values.put("CATERING_SUPPORT", merchantData.getCateringSupport());
		values.put("URL_OFFLINE_SUPPORT", merchantData.getUrlOfflineSupport());
		values.put("FEATURE_ORDER", merchantData.getFeatureOrder());
		values.put("FEATURE_COUPON", merchantData.getFeatureCoupon());
		values.put("FEATURE_FUNDRAISER", merchantData.getFeatureFundraiser());
		values.put("FEATURE_LOYALTIPOINT", merchantData.getFeatureLoyaltiPoint());
		values.put("FEATURE_COMMUNICATION", merchantData.getFeatureCommunication());
		values.put("FEATURE_ORDER_NOTES", merchantData.getFeatureOrderNotes());
		values.put("FEATURE_ORDER_COMMENTS", merchantData.getFeatureOrderComments());
		values.put("APP_CONFIG_URL", merchantData.getAppConfigUrl());
		values.put("FEATURE_PAYMENT_GATEWAY", merchantData.getFeaturePaymentGateway());
		values.put("FEATURE_BUFFET", merchantData.getFeatureBuffet());
		values.put("FEATURE_WIFI", merchantData.getFeatureWifi());
		values.put("FEATURE_REFERRAL", merchantData.getFeatureReferral());
		values.put("ADHOC_PUBLIC_KEY", merchantData.getAdhocPublicKey());
		values.put("ADHOC_PAYMENT_PROCESSOR", merchantData.getAdhocPaymentProcessor());
		values.put("MASTER_BUY_GIFTCARD_FEATURE", merchantData.getMasterBuyGiftcardFeature());
		values.put("FORCE_UPGRADE_VERSION_CODE", merchantData.getForceUpgradeVersionCode());
		values.put("MASTER_REFERRAL_FEATURE", merchantData.getMasterReferralFeature());

		insertRow("APP_CONFIG_DATA", values);
	}

	/**
	 * Rebuilds a MerchantInfo from the first row of APP_CONFIG_DATA and returns null when the
	 * table is empty. Columns are found by name, so every column read here must exist. On an
	 * upgraded database that depends on upgradeAppConfigTable having added it.
	 */
	public MerchantInfo loadAppConfig() {
		MerchantInfo merchantData = null;

		Cursor cursor = null;
		try {
			cursor = AppDatabase.getDatabase().rawQuery("SELECT * FROM APP_CONFIG_DATA", null);

			// moveToFirst is false on an empty result, so merchantData stays null.
			if (cursor.moveToFirst()) {
				merchantData = new MerchantInfo();
				merchantData.setOrganizationId(cursor.getInt(cursor.getColumnIndex("ORGANIZATION_ID")));
				merchantData.setFacilityId(cursor.getInt(cursor.getColumnIndex("FACILITY_ID")));
				merchantData.setUserLoginId(cursor.getString(cursor.getColumnIndex("USER_LOGIN_ID")));
				merchantData.setUserLoginPassword(cursor.getString(cursor.getColumnIndex("USER_LOGIN_PASSWORD")));
				merchantData.setCurrentLoginPersonId(cursor.getInt(cursor.getColumnIndex("CURRENT_LOGIN_PERSON_ID")));
				merchantData.setFacilityName(cursor.getString(cursor.getColumnIndex("FACILITY_NAME")));
				merchantData.setGcmAppRegId(cursor.getString(cursor.getColumnIndex("GCM_APP_REG_ID")));
				merchantData.setDebugMode(cursor.getString(cursor.getColumnIndex("DEBUG_MODE")));
				merchantData.setCateringSupport(cursor.getString(cursor.getColumnIndex("CATERING_SUPPORT")));
				merchantData.setUrlOfflineSupport(cursor.getString(cursor.getColumnIndex("URL_OFFLINE_SUPPORT")));
				merchantData.setFeatureOrder(cursor.getString(cursor.getColumnIndex("FEATURE_ORDER")));
				merchantData.setFeatureCoupon(cursor.getString(cursor.getColumnIndex("FEATURE_COUPON")));
				merchantData.setFeatureFundraiser(cursor.getString(cursor.getColumnIndex("FEATURE_FUNDRAISER")));
				merchantData.setFeatureLoyaltiPoint(cursor.getString(cursor.getColumnIndex("FEATURE_LOYALTIPOINT")));
				merchantData.setFeatureCommunication(cursor.getString(cursor.getColumnIndex("FEATURE_COMMUNICATION")));
				merchantData.setFeatureOrderNotes(cursor.getString(cursor.getColumnIndex("FEATURE_ORDER_NOTES")));
				merchantData.setFeatureOrderComments(cursor.getString(cursor.getColumnIndex("FEATURE_ORDER_COMMENTS")));
				merchantData.setAppConfigUrl(cursor.getString(cursor.getColumnIndex("APP_CONFIG_URL")));
				merchantData.setFeaturePaymentGateway(cursor.getString(cursor.getColumnIndex("FEATURE_PAYMENT_GATEWAY")));
				merchantData.setFeatureBuffet(cursor.getString(cursor.getColumnIndex("FEATURE_BUFFET")));
				merchantData.setFeatureWifi(cursor.getString(cursor.getColumnIndex("FEATURE_WIFI")));
				merchantData.setFeatureReferral(cursor.getString(cursor.getColumnIndex("FEATURE_REFERRAL")));
				merchantData.setAdhocPublicKey(cursor.getString(cursor.getColumnIndex("ADHOC_PUBLIC_KEY")));
				merchantData.setAdhocPaymentProcessor(cursor.getString(cursor.getColumnIndex("ADHOC_PAYMENT_PROCESSOR")));
				merchantData.setMasterBuyGiftcardFeature(cursor.getString(cursor.getColumnIndex("MASTER_BUY_GIFTCARD_FEATURE")));
				merchantData.setForceUpgradeVersionCode(cursor.getInt(cursor.getColumnIndex("FORCE_UPGRADE_VERSION_CODE")));
				merchantData.setMasterReferralFeature(cursor.getString(cursor.getColumnIndex("MASTER_REFERRAL_FEATURE")));
			}
		} finally {
			// Runs even when a read throws, so the cursor is released on every path.
			closeCursor(cursor);
		}

		return merchantData;
	}

	/**
	 * Schema for a new database. It already contains every column the upgrade steps add. A new
	 * column must be added both here and as a new step in upgradeAppConfigTable. TIMEZONE, TAX and
	 * CURRENCY_TYPE are defined here but are neither written by saveAppConfig nor read by
	 * loadAppConfig.
	 */
	public void createAppConfigTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE APP_CONFIG_DATA ("
				+ "ORGANIZATION_ID 			INTEGER,"
				+ "FACILITY_ID 				INTEGER,"
				+ "DATE_FORMAT 				TEXT,"
				+ "TIMEZONE 				TEXT,"
				+ "USER_LOGIN_ID 			TEXT,"
				+ "USER_LOGIN_PASSWORD 		TEXT,"
				+ "CURRENT_LOGIN_PERSON_ID 	INTEGER,"
				+ "FACILITY_NAME 			TEXT,"
				+ "GCM_APP_REG_ID 			TEXT,"
				+ "TIP 						TEXT,"
				+ "DEBUG_MODE				TEXT,"
				+ "TAX 						FLOAT,"
				+ "CATERING_SUPPORT 		TEXT,"
				+ "URL_OFFLINE_SUPPORT 		TEXT,"
				+ "FEATURE_ORDER 			TEXT,"
				+ "FEATURE_COUPON 			TEXT,"
				+ "FEATURE_FUNDRAISER 		TEXT,"
				+ "FEATURE_LOYALTIPOINT 	TEXT,"
				+ "FEATURE_COMMUNICATION 	TEXT,"
				+ "FEATURE_ORDER_NOTES  	TEXT,"
				+ "FEATURE_ORDER_COMMENTS  	TEXT,"
				+ "FEATURE_PAYMENT_GATEWAY 	TEXT,"
				+ "FEATURE_BUFFET			TEXT,"
				+ "APP_CONFIG_URL  			TEXT,"
				+ "FEATURE_WIFI				TEXT,"
				+ "FEATURE_REFERRAL			TEXT,"
				+ "LAST_SYNC_TIME			LONG,"
				+ "ADHOC_PUBLIC_KEY			TEXT,"
				+ "ADHOC_PAYMENT_PROCESSOR	TEXT,"
				+ "MASTER_BUY_GIFTCARD_FEATURE	TEXT,"
				+ "FORCE_UPGRADE_VERSION_CODE	INTEGER,"
				+ "MASTER_REFERRAL_FEATURE	TEXT,"
				+ "CURRENCY_TYPE 			TEXT)");

	}

	/**
	 * Adds the columns introduced after the stored schema version. The checks are separate ifs,
	 * not else-if, so an old database passes through every later step. For example, with
	 * oldVersion 110 the blocks for 111, 115, 125, 126 and 138 run, and the blocks for 100 through
	 * 104 do not. A new column belongs in a new block with a higher threshold: databases already
	 * past an existing threshold would never get a column added to that block.
	 */
	public void upgradeAppConfigTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < 100) {
			execSafely(db, "ALTER TABLE APP_CONFIG_DATA ADD COLUMN CATERING_SUPPORT TEXT");
			execSafely(db, "ALTER TABLE APP_CONFIG_DATA ADD COLUMN URL_OFFLINE_SUPPORT TEXT");
			execSafely(db, "ALTER TABLE APP_CONFIG_DATA ADD COLUMN FEATURE_ORDER TEXT");
			execSafely(db, "ALTER TABLE APP_CONFIG_DATA ADD COLUMN FEATURE_COUPON TEXT");
			execSafely(db, "ALTER TABLE APP_CONFIG_DATA ADD COLUMN FEATURE_FUNDRAISER TEXT");
			execSafely(db, "ALTER TABLE APP_CONFIG_DATA ADD COLUMN FEATURE_LOYALTIPOINT TEXT");
			execSafely(db, "ALTER TABLE APP_CONFIG_DATA ADD COLUMN FEATURE_COMMUNICATION TEXT");
		}

		if (oldVersion < 101) {
			execSafely(db, "ALTER TABLE APP_CONFIG_DATA ADD COLUMN FEATURE_ORDER_NOTES TEXT");
			execSafely(db, "ALTER TABLE APP_CONFIG_DATA ADD COLUMN FEATURE_ORDER_COMMENTS TEXT");
		}

		if (oldVersion < 102) {
			execSafely(db, "ALTER TABLE APP_CONFIG_DATA ADD COLUMN APP_CONFIG_URL TEXT");
		}

		if (oldVersion < 103) {
			execSafely(db, "ALTER TABLE APP_CONFIG_DATA ADD COLUMN FEATURE_PAYMENT_GATEWAY TEXT");
			execSafely(db, "ALTER TABLE APP_CONFIG_DATA ADD COLUMN FEATURE_BUFFET TEXT");
		}

		if (oldVersion < 104) {
			execSafely(db, "ALTER TABLE APP_CONFIG_DATA ADD COLUMN FEATURE_WIFI TEXT");
		}

		if (oldVersion < 111) {
			execSafely(db, "ALTER TABLE APP_CONFIG_DATA ADD COLUMN FEATURE_REFERRAL TEXT");
		}

		if (oldVersion < 115) {
			execSafely(db, "ALTER TABLE APP_CONFIG_DATA ADD COLUMN LAST_SYNC_TIME LONG");
		}

		if (oldVersion < 125) {
			execSafely(db, "ALTER TABLE APP_CONFIG_DATA ADD COLUMN ADHOC_PUBLIC_KEY TEXT");
			execSafely(db, "ALTER TABLE APP_CONFIG_DATA ADD COLUMN ADHOC_PAYMENT_PROCESSOR TEXT");
		}
		
		if (oldVersion < 126) {
			execSafely(db, "ALTER TABLE APP_CONFIG_DATA ADD COLUMN MASTER_BUY_GIFTCARD_FEATURE TEXT");
			execSafely(db, "ALTER TABLE APP_CONFIG_DATA ADD COLUMN FORCE_UPGRADE_VERSION_CODE INTEGER");
		}
		
		if (oldVersion < 138) {
			execSafely(db, "ALTER TABLE APP_CONFIG_DATA ADD COLUMN MASTER_REFERRAL_FEATURE TEXT");
		}
	}

	/**
	 * Logs the user out by setting the login ID and password to empty strings, not NULL, and the
	 * person ID to 0. Organization, facility, debug and feature settings are left as they are.
	 */
	public void clearLoginCredentials() {
		ContentValues values = new ContentValues();
		values.put("USER_LOGIN_ID", "");
		values.put("USER_LOGIN_PASSWORD", "");
		values.put("CURRENT_LOGIN_PERSON_ID", 0);
		AppDatabase.getDatabase().update("APP_CONFIG_DATA", values, null, null);
	}

	/**
	 * Sets both ad hoc payment columns in one update of every row. A null argument stores NULL.
	 */
	public void setAdhocKeys(String adhocPublicKey, String processor) {
		ContentValues values = new ContentValues();
		values.put("ADHOC_PUBLIC_KEY", adhocPublicKey);
		values.put("ADHOC_PAYMENT_PROCESSOR", processor);
		AppDatabase.getDatabase().update("APP_CONFIG_DATA", values, null, null);
	}

	/**
	 * Changes only DEBUG_MODE. saveLogin also sets this column, together with the credentials.
	 */
	public void setDebugMode(String debugMode) {
		ContentValues values = new ContentValues();
		values.put("DEBUG_MODE", debugMode);
		AppDatabase.getDatabase().update("APP_CONFIG_DATA", values, null, null);
	}

	public void setFacilityName(String facilityName) {
		updateColumn("APP_CONFIG_DATA", "FACILITY_NAME", facilityName);
	}

	/**
	 * Stores the registration ID given by the caller in GCM_APP_REG_ID of every row.
	 */
	public void setGcmRegId(String gcmRegId) {
		ContentValues values = new ContentValues();
		values.put("GCM_APP_REG_ID", gcmRegId);

		AppDatabase.getDatabase().update("APP_CONFIG_DATA", values, null, null);
	}

	/**
	 * Writes the three master settings in a single update, so they change together.
	 * setMasterReferralFeature changes only the last of the three.
	 */
	public void setMasterFeatures(String masterBuyGCFeature, int forceUpgradeVerCode, String masterRefFeature) {
		ContentValues values = new ContentValues();
		values.put("MASTER_BUY_GIFTCARD_FEATURE", masterBuyGCFeature);
		values.put("FORCE_UPGRADE_VERSION_CODE", forceUpgradeVerCode);
		values.put("MASTER_REFERRAL_FEATURE", masterRefFeature);

		AppDatabase.getDatabase().update("APP_CONFIG_DATA", values, null, null);
	}

	public void setMasterReferralFeature(String masterRefFeature) {
		ContentValues values = new ContentValues();
		values.put("MASTER_REFERRAL_FEATURE", masterRefFeature);

		AppDatabase.getDatabase().update("APP_CONFIG_DATA", values, null, null);
	}

	/**
	 * Records a login in one update that sets the ID, password, person ID and debug mode.
	 * clearLoginCredentials resets the first three but leaves DEBUG_MODE alone.
	 */
	public void saveLogin(int personId, String loginId, String loginPassword, String debugMode) {
		ContentValues values = new ContentValues();
		values.put("USER_LOGIN_ID", loginId);
		values.put("USER_LOGIN_PASSWORD", loginPassword);
		values.put("CURRENT_LOGIN_PERSON_ID", personId);
		values.put("DEBUG_MODE", debugMode);

		AppDatabase.getDatabase().update("APP_CONFIG_DATA", values, null, null);
	}

}
