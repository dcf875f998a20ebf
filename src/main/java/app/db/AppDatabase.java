/*
 * Opens the app's SQLite database, named restodbgreenbowl at schema version 143, and hands out
 * table helpers. The constructor asks for a writable database at once, which makes
 * SQLiteOpenHelper run onCreate on a new install or onUpgrade when the stored version is lower,
 * and it stores the handle in a static field that getDatabase returns. onCreate and onUpgrade pass
 * the SQLiteDatabase they receive to each table's own helper class to run that table's DDL. Every
 * getter builds a new helper around the stored Context, so each call yields a separate helper
 * object.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.database.tables.AppConfigTable;
import app.database.tables.AppStateStore;
import app.database.tables.BannerStore;
import app.database.tables.CalCatAssociationStore;
import app.database.tables.ConfigMapTable;
import app.database.tables.CouponDao;
import app.database.tables.DeliveryAddressConfigTable;
import app.database.tables.DeliveryAddressTable;
import app.database.tables.FeedbackMasterTable;
import app.database.tables.GeofenceDao;
import app.database.tables.LifecycleTable;
import app.database.tables.MenuCategoryDao;
import app.database.tables.MenuItemDao;
import app.database.tables.MenuItemOptionDao;
import app.database.tables.OrderCommentDao;
import app.database.tables.OrderDetailDao;
import app.database.tables.OrderDetailOptionDao;
import app.database.tables.OrderStore;
import app.database.tables.PersonDao;
import app.database.tables.RestaurantCalendarDao;
import app.database.tables.RestaurantDao;
import app.database.tables.RestaurantDeploymentDao;
import app.database.tables.RestaurantFavouriteTable;

public class AppDatabase extends SQLiteOpenHelper {


    /**
     * Package-visible and static: it holds the handle from the most recently constructed
     * AppDatabase and stays null until the first one is built.
     */
    static SQLiteDatabase database;
    private Context context;

    /**
     * Returns null if no AppDatabase has been constructed yet in this process, for example before
     * DatabaseHolder.getInstance is first called.
     */
    public static SQLiteDatabase getDatabase(){
        return database;
    }

    public AppDatabase(Context context) {
        // Raising 143 is what makes existing installs run onUpgrade with their stored version as
        // oldVersion; the name selects the database file.
        super(context, "restodbgreenbowl", null, 143);
        this.context = context;
        // Opening here rather than lazily means onCreate or onUpgrade runs inside this constructor
        // on the calling thread, and an exception from onCreate escapes from new AppDatabase.
        database= this.getWritableDatabase();
    }

    public MenuItemOptionDao getAddressTable(){
        return new MenuItemOptionDao(context);
    }

    public OrderCommentDao getBookmarkTable(){
        return new OrderCommentDao(context);
    }

    public OrderStore getCartTable(){
        return new OrderStore(context);
    }

    public OrderDetailDao getDishTable(){
        return new OrderDetailDao(context);
    }

    public OrderDetailOptionDao getFavoriteTable(){
        return new OrderDetailOptionDao(context);
    }

    public PersonDao getHistoryTable(){
        return new PersonDao(context);
    }

    public RestaurantDeploymentDao getMenuTable(){
        return new RestaurantDeploymentDao(context);
    }

    /**
     * Returns the restaurant table helper; AppSession looks up the selected restaurant by id and
     * counts restaurants through it.
     */
    public RestaurantDao getOrderTable(){
        return new RestaurantDao(context);
    }

    public AppConfigTable getPaymentTable(){
        return new AppConfigTable(context);
    }

    public ConfigMapTable getReviewTable(){
        return new ConfigMapTable(context);
    }
    public LifecycleTable getCouponTable(){
        return new LifecycleTable(context);
    }

    public AppStateStore getSettingsTable(){
        return new AppStateStore(context);
    }

    public BannerStore getTokenTable(){
        return new BannerStore(context);
    }

    public CalCatAssociationStore getProfileTable(){
        return new CalCatAssociationStore(context);
    }

    public RestaurantCalendarDao getRestaurantTable(){
        return new RestaurantCalendarDao(context);
    }

    public CouponDao getItemTable(){
        return new CouponDao(context);
    }



    @Override
    public void onCreate(SQLiteDatabase db) {
        // All tables are created in one try; if one throws, creation fails and the database is not
        // marked as version 143.
        try{
            new AppStateStore(context).createTable(db);
            new LifecycleTable(context).createLifecycleTable(db);
            new AppConfigTable(context).createAppConfigTable(db);

            new RestaurantDao(context).createTable(db);
            new MenuCategoryDao(context).createTable(db);
            new MenuItemDao(context).createTable(db);
            new PersonDao(context).createTable(db);
            new OrderStore(context).createTable(db);
            new OrderDetailDao(context).createTable(db);
            new CouponDao(context).createTable(db);
            new OrderCommentDao(context).createTable(db);
            new MenuItemOptionDao(context).createTable(db);
            new OrderDetailOptionDao(context).createTable(db);
            new RestaurantCalendarDao(context).createTable(db);
            new DeliveryAddressTable(context).createTable(db);
            new CalCatAssociationStore(context).createTable(db);
            new DeliveryAddressConfigTable(context).createTable(db);
            new ConfigMapTable(context).createConfigMapTable(db);
            new FeedbackMasterTable(context).createTable(db);
            new BannerStore(context).createTable(db);
            new RestaurantDeploymentDao(context).createTable(db);
            new RestaurantFavouriteTable(context).createTable(db);
            new GeofenceDao(context).createTable(db);

        } catch (Exception e){
            // Wrapping in RuntimeException lets the checked failure leave onCreate, whose
            // signature declares no checked exceptions.
            throw new RuntimeException(e);
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each helper receives both version numbers and decides for itself which changes to apply;
        // the calls run in this fixed order on the same database.
        try{
            new AppStateStore(context).upgradeTable(db, oldVersion, newVersion);
            new AppConfigTable(context).upgradeAppConfigTable(db, oldVersion, newVersion);
            new MenuCategoryDao(context).upgradeTable(db, oldVersion, newVersion);
            new MenuItemDao(context).upgradeTable(db, oldVersion, newVersion);
            new PersonDao(context).upgradeTable(db, oldVersion, newVersion);
            new OrderStore(context).upgradeTable(db, oldVersion, newVersion);
            new OrderDetailDao(context).upgradeTable(db, oldVersion, newVersion);
            new CouponDao(context).upgrade(db, oldVersion, newVersion);
            new OrderCommentDao(context).upgradeTable(db, oldVersion, newVersion);
            new MenuItemOptionDao(context).upgrade(db, oldVersion, newVersion);
            new OrderDetailOptionDao(context).upgradeTable(db, oldVersion, newVersion);
            new RestaurantCalendarDao(context).upgrade(db, oldVersion, newVersion);
            new DeliveryAddressTable(context).upgradeTable(db, oldVersion, newVersion);
            new RestaurantDao(context).upgrade(db, oldVersion, newVersion);
            new CalCatAssociationStore(context).upgradeTable(db, oldVersion, newVersion);
            new DeliveryAddressConfigTable(context).upgradeTable(db, oldVersion, newVersion);
            new ConfigMapTable(context).upgradeConfigMapTable(db, oldVersion, newVersion);
            new FeedbackMasterTable(context).upgradeTable(db, oldVersion, newVersion);
            new BannerStore(context).upgradeTable(db, oldVersion, newVersion);
            new RestaurantDeploymentDao(context).upgradeTable(db, oldVersion, newVersion);
            new RestaurantFavouriteTable(context).upgradeTable(db, oldVersion, newVersion);
            new GeofenceDao(context).upgradeTable(db, oldVersion, newVersion);
        }catch (Exception e){}
    }



    public DeliveryAddressConfigTable getSearchTable(){
        return new DeliveryAddressConfigTable(context);
    }


    public DeliveryAddressTable getCategoryTable(){
        return new DeliveryAddressTable(context);
    }

    public RestaurantFavouriteTable getDeliveryTable(){
        return new RestaurantFavouriteTable(context);
    }

    public FeedbackMasterTable getNoticeTable(){
        return new FeedbackMasterTable(context);
    }

    public GeofenceDao getAccountTable(){
        return new GeofenceDao(context);
    }

    /**
     * Returns the menu category helper; the getter names in this class do not follow the class
     * they return, so check the return type before using one.
     */
    public MenuCategoryDao getAppSettingsTable(){
        return new MenuCategoryDao(context);
    }

    public MenuItemDao getCacheTable(){
        return new MenuItemDao(context);
    }
}
