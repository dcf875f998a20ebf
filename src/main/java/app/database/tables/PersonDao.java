package app.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.data.model.ProfileDetails;
import app.db.AppDatabase;
import app.util.AppUtil;
import app.util2.TextUtils2;

public class PersonDao extends BaseDao {

    public PersonDao(Context context) {
        super(context);
    }

    public boolean insertPerson(ProfileDetails user) {
        ContentValues cv = new ContentValues();
        // The model's getters do not share names with the columns. This mapping must match
        // getPerson and updatePerson field for field, or values move to the wrong column on a
        // round trip.
        cv.put("PERSON_ID", user.getPoints());
        cv.put("PERSON_NAME", user.getName());
        cv.put("PHONE_NUMBER", user.getPhone());
        cv.put("ALTERNATE_PHONE_NUMBER", user.getCity());
        cv.put("EMAIL_ID", user.getStreet());
        // Address lines are stored in the schema of the local database in three fields as follows
        // (one line per field)
        cv.put("ADDRESS_LINE1", user.getCountry());
        cv.put("ADDRESS_LINE2", user.getRegion());
        cv.put("ADDRESS_LINE3", user.getLanguage());
        // Location is stored as a (longitude,latitude) doublet
        cv.put("LONGITUDE", user.getLongitude());
        cv.put("LATITUDE", user.getLatitude());
        cv.put("PHOTO_IMAGE", user.getAvatarUrl());
        cv.put("PERSON_TYPE", user.getPostcode());
        cv.put("SOCIAL_KEY", user.getWebsite());
        cv.put("SOCIAL_SOURCE", user.getTagline());
        // New value for USER schema v112: birth date
        cv.put("BIRTH_DATE", user.getTimestamp());
        cv.put("COMMON_USER_ID", user.getFlags());
        // insertRow is taken to return the new row id, so a value of 0 or less is reported as a
        // failed insert.
        if (insertRow("PERSON_DATA", cv) > 0) {
            return true;
        } else {
            return false;
        }
    }

    public void deleteAll() {
        clearTable("PERSON_DATA");
    }

    /**
     * Returns the COMMON_USER_ID of the first row, or 0 when the table is empty. A NULL column
     * also reads as 0 through getInt, so callers cannot tell "unset" from an empty table.
     */
    public int getCommonUserId() {
        Cursor c = null;
        try {
            final SQLiteDatabase db = AppDatabase.getDatabase();
            c = db.rawQuery("SELECT COMMON_USER_ID FROM PERSON_DATA", null);
            if (c.moveToFirst()) {
                return c.getInt(0);
            } else {
                return 0;
            }
        } finally {
            closeCursor(c);
        }
    }

    /**
     * Returns null when the table is empty, and only the first row is mapped. The _id column is
     * carried in the level field so that updatePerson can fall back to it.
     */
    public ProfileDetails getPerson() {
        ProfileDetails result = null;
        Cursor cursor = null;
        try {
            final SQLiteDatabase db = AppDatabase.getDatabase();
            cursor = db.rawQuery("SELECT * FROM PERSON_DATA WHERE 1=1", null);
            if (cursor.moveToFirst()) {
                result = new ProfileDetails();
                result.setLevel(cursor.getInt(cursor.getColumnIndex("_id")));
                result.setPoints(cursor.getInt(cursor.getColumnIndex("PERSON_ID")));
                result.setName(cursor.getString(cursor.getColumnIndex("PERSON_NAME")));
                result.setPhone(cursor.getString(cursor.getColumnIndex("PHONE_NUMBER")));
                result.setCity(cursor.getString(cursor.getColumnIndex("ALTERNATE_PHONE_NUMBER")));
                result.setStreet(cursor.getString(cursor.getColumnIndex("EMAIL_ID")));
                // Address lines are stored in the schema of the local database in three fields as follows
                // (one line per field)
                result.setCountry(cursor.getString(cursor.getColumnIndex("ADDRESS_LINE1")));
                result.setRegion(cursor.getString(cursor.getColumnIndex("ADDRESS_LINE2")));
                result.setLanguage(cursor.getString(cursor.getColumnIndex("ADDRESS_LINE3")));
                // Location is stored as a (longitude,latitude) doublet
                result.setLongitude(cursor.getDouble(cursor.getColumnIndex("LONGITUDE")));
                result.setLatitude(cursor.getDouble(cursor.getColumnIndex("LATITUDE")));
                result.setAvatarUrl(cursor.getString(cursor.getColumnIndex("PHOTO_IMAGE")));
                result.setPostcode(cursor.getString(cursor.getColumnIndex("PERSON_TYPE")));
                result.setWebsite(cursor.getString(cursor.getColumnIndex("SOCIAL_KEY")));
                result.setTagline(cursor.getString(cursor.getColumnIndex("SOCIAL_SOURCE")));
                // New value for USER schema v112: birth date
                result.setTimestamp(cursor.getLong(cursor.getColumnIndex("BIRTH_DATE")));
                result.setFlags(cursor.getInt(cursor.getColumnIndex("COMMON_USER_ID")));
            }
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    public void createTable(SQLiteDatabase db) {
        // STATUS is created here but never written or read by this class. COMMON_USER_ID is last
        // because upgrades append it last.
        String CREATE_PERSON_TABLE =
                "CREATE TABLE "
                        + "PERSON_DATA"
                        + " ("
                        + "_id \t\t\t\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "PERSON_ID \t\t\t\tINTEGER,"
                        + "PERSON_NAME \t\t\t\tTEXT,"
                        + "PHONE_NUMBER \t\t\tTEXT,"
                        + "ALTERNATE_PHONE_NUMBER \tTEXT,"
                        + "EMAIL_ID \t\t\t\tTEXT,"
                        // Address lines are stored in the schema of the local database in three fields as follows
                        // (one line per field)
                        + "ADDRESS_LINE1\t\t\tTEXT,"
                        + "ADDRESS_LINE2\t\t\tTEXT,"
                        + "ADDRESS_LINE3\t\t\tTEXT,"
                        // Location is stored as a (longitude,latitude) doublet
                        + "LONGITUDE\t\t\t\tDOUBLE,"
                        + "LATITUDE\t\t\t\t\tDOUBLE,"
                        + "PHOTO_IMAGE \t\t\t\tTEXT,"
                        + "STATUS \t\t\t\t\tTEXT,"
                        + "PERSON_TYPE \t\t\t\tTEXT,"
                        // New value for USER schema v112: birth date
                        + "BIRTH_DATE \t\t\t\tLONG,"
                        + "SOCIAL_KEY\t\t\t\tTEXT,"
                        + "SOCIAL_SOURCE\t\t\tTEXT,"
                        + "COMMON_USER_ID           INTEGER)";
        db.execSQL(CREATE_PERSON_TABLE);
    }

    public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps are cumulative and run in ascending version order, so a database several versions
        // behind gets every later step. A new column must be added both here and in createTable,
        // or fresh installs and upgraded installs end up with different schemas.
        if (oldVersion < 107) {
            db.execSQL("ALTER TABLE PERSON_DATA ADD COLUMN SOCIAL_KEY TEXT");
            db.execSQL("ALTER TABLE PERSON_DATA ADD COLUMN SOCIAL_SOURCE TEXT");
        }
        if (oldVersion < 112) {
            db.execSQL("ALTER TABLE PERSON_DATA ADD COLUMN BIRTH_DATE LONG");
        }
        if (oldVersion < 119) {
            // The name fix runs after the columns added for versions below 107 and 112, so on an
            // old database it sees the full table. It only touches PERSON_NAME, so it does not
            // depend on COMMON_USER_ID being present yet.
            fixPersonNames(db);
        }
        if (oldVersion < 138) {
            db.execSQL("ALTER TABLE PERSON_DATA ADD COLUMN COMMON_USER_ID INTEGER");
        }
    }

    /**
     * Passing a null WHERE clause updates every row. This, and the other update methods without a
     * WHERE clause, assume the table holds a single person.
     */
    public void updateCommonUserId(int commonUserId) {
        ContentValues cv = new ContentValues();
        cv.put("COMMON_USER_ID", commonUserId);
        AppDatabase.getDatabase().update("PERSON_DATA", cv, null, null);
    }

    /**
     * A blank name or email leaves that column as it was. If both are blank, no update is issued
     * at all.
     */
    public void updateNameAndEmail(String name, String email) {
        ContentValues cv = null;
        if (!AppUtil.isBlank(name)) {
            cv = new ContentValues();
            cv.put("PERSON_NAME", name);
        }
        if (!AppUtil.isBlank(email)) {
            if (cv == null) {
                cv = new ContentValues();
            }
            cv.put("EMAIL_ID", email);
        }
       if (cv != null) {
            AppDatabase.getDatabase().update("PERSON_DATA", cv, null, null);
        }
    }

    /**
     * PERSON_ID itself is not written here, because it is part of the match condition below.
     */
    public void updatePerson(ProfileDetails user) {
        ContentValues cv = new ContentValues();
        cv.put("PERSON_NAME", user.getName());
        cv.put("PHONE_NUMBER", user.getPhone());
        cv.put("ALTERNATE_PHONE_NUMBER", user.getCity());
        cv.put("EMAIL_ID", user.getStreet());
        // Address lines are stored in the schema of the local database in three fields as follows
        // (one line per field)
        cv.put("ADDRESS_LINE1", user.getCountry());
        cv.put("ADDRESS_LINE2", user.getRegion());
        cv.put("ADDRESS_LINE3", user.getLanguage());
        // Location is stored as a (longitude,latitude) doublet
        cv.put("LONGITUDE", user.getLongitude());
        cv.put("LATITUDE", user.getLatitude());
        cv.put("PHOTO_IMAGE", user.getAvatarUrl());
        cv.put("PERSON_TYPE", user.getPostcode());
        cv.put("SOCIAL_KEY", user.getWebsite());
        cv.put("SOCIAL_SOURCE", user.getTagline());
        // New value for USER schema v112: birth date
        cv.put("BIRTH_DATE", user.getTimestamp());
        cv.put("COMMON_USER_ID", user.getFlags());
        // Match on the person id when known, else on the local row id
        String where;
        // A person id of 0 or less means the row has no server id yet, so the row is matched by
        // its local _id instead. If both are unset the WHERE clause matches no row and nothing
        // changes.
        if (user.getPoints() > 0) {
            where = "PERSON_ID=" + user.getPoints();
        }
        else {
            where = "_id=" + user.getLevel();
        }
        AppDatabase.getDatabase().update("PERSON_DATA", cv, where, null);
    }

    /**
     * Updates the person id and common user id, and the contact details that are not blank
     * (or 0 for the birth date).
     * @param userId
     * Person ID of the user.
     * @param email
     * User's email
     * @param phone
     * User's phone
     * @param name
     * User's name
     * @param birthDate
     * User's birth date
     * @param commonUserId
     * Common user ID of the user.
     */
    public void updateContactDetails(int userId, String email, String phone, String name, long birthDate, int commonUserId) {
        // The person id and common user id are always overwritten, while the other fields change
        // only when supplied. The name is checked with TextUtils2.isEmptyOrNull rather than
        // AppUtil.isBlank, so a name made only of whitespace may still be stored.
        ContentValues cv = new ContentValues();
        cv.put("PERSON_ID", userId);
        cv.put("COMMON_USER_ID", commonUserId);
        if (!AppUtil.isBlank(email)) {
            cv.put("EMAIL_ID", email);
        }
        if (!AppUtil.isBlank(phone)) {
            cv.put("PHONE_NUMBER", phone);
        }
        if (!TextUtils2.isEmptyOrNull(name)) {
            cv.put("PERSON_NAME", name);
        }
        if (birthDate > 0) {
            cv.put("BIRTH_DATE", birthDate);
        }
        AppDatabase.getDatabase().update("PERSON_DATA", cv, null, null);
    }

    // Replaces all occurrences of "__" in the first person name with spaces and stores it in the database.
    public void fixPersonNames(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            try {
                // Only the first row's name is read, and the update below has no WHERE clause, so
                // that one fixed name is written to every row. With a null name, replace throws,
                // the exception is printed and the upgrade goes on with names unchanged.
                cursor = db.rawQuery("SELECT PERSON_NAME FROM PERSON_DATA", null);
                if (cursor.moveToFirst()) {
                    String name = cursor.getString(0);
                    ContentValues cv = new ContentValues();
                    cv.put("PERSON_NAME", name.replace("__", " "));
                    db.update("PERSON_DATA", cv, null, null);
                }
            } catch (Exception x) {
                x.printStackTrace();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Updates birth date in the person data.
     * @param birthDate
     * User birth date
     */
    public void updateBirthDate(long birthDate) {
        // A birth date of 0 or below counts as absent and leaves the stored value unchanged.
        if (birthDate > 0) {
            ContentValues cv = new ContentValues();
            cv.put("BIRTH_DATE", birthDate);
            AppDatabase.getDatabase().update("PERSON_DATA", cv, null, null);
        }
    }

    /**
     * Updates name, email and birth date in the person data, if these arguments are not blank (or 0
     * which is an implicit blank value, for the birth date).
     * @param name
     * Name argument, may be blank
     * @param email
     * Email argument, may be blank
     * @param birthDate
     * Birth date argument, may be 0
     */
    public void updateNameEmailBirthDate(String name, String email, long birthDate) {
        // The ContentValues object is built only once at least one field qualifies. This avoids an
        // update with no columns, which SQLiteDatabase rejects.
        ContentValues cv = null;
        if (!AppUtil.isBlank(name)) {
            cv = new ContentValues();
            cv.put("PERSON_NAME", name);
        }
        if (!AppUtil.isBlank(email)) {
            if (cv == null) {
                cv = new ContentValues();
            }
            cv.put("EMAIL_ID", email);
        }
        if (birthDate > 0) {
            if (cv == null) {
                cv = new ContentValues();
            }
            cv.put("BIRTH_DATE", birthDate);
        }
        if (cv != null) {
            AppDatabase.getDatabase().update("PERSON_DATA", cv, null, null);
        }
    }

}
