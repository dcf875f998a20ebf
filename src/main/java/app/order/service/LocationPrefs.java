package app.order.service;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import app.config.AppSession;
import app.data.model.MerchantInfo;
import app.data.model.PaymentRecord;
import app.database.tables.AppConfigTable;
import app.database.tables.AppStateStore;
import app.db.DatabaseHolder;
import app.util.AppUtil;
import app.util2.TextUtils2;

/**
 * The app's selections and settings: the app state row (AppStateStore: selected restaurant,
 * order in progress, delivery details, location filter), the app configuration row
 * (AppConfigTable: server ids, login, payment keys) and the rest in the preference store.
 * Every write drops AppSession's caches so the next read sees it.
 */
public class LocationPrefs {

	private final Context context;

	public LocationPrefs(Context context) {
		this.context = context.getApplicationContext();
		// The tables below write through AppDatabase.getDatabase(), which this opens.
		DatabaseHolder.getInstance(this.context);
	}

	private Preferences prefs() {
		return Preferences.getInstance(context);
	}

	private AppStateStore stateStore() {
		AppStateStore store = new AppStateStore(context);
		// The store's updates change the one existing row, so it is created on first use.
		if (store.getAppState() == null) {
			store.saveAppState(new PaymentRecord());
		}
		return store;
	}

	private AppConfigTable configTable() {
		AppConfigTable table = new AppConfigTable(context);
		if (table.loadAppConfig() == null) {
			table.saveAppConfig(new MerchantInfo());
		}
		return table;
	}

	private void changed() {
		AppSession.clearCache(context);
	}

	// ---- app configuration

	public MerchantInfo loadMerchantInfo() {
		return configTable().loadAppConfig();
	}

	public void saveServerConfig(int organizationId, int facilityId, String appConfigUrl) {
		configTable().updateOrgFacilityUrl(organizationId, facilityId, appConfigUrl);
		changed();
	}

	public void setPaymentConfig(String publicKey, String paymentProcessor) {
		configTable().setAdhocKeys(publicKey, paymentProcessor);
		changed();
	}

	public void saveFacilityName(String facilityName) {
		configTable().setFacilityName(facilityName);
		changed();
	}

	public void saveFcmToken(String token) {
		configTable().setGcmRegId(token);
		changed();
	}

	/** Logging out clears the stored login. */
	public void setLoggedIn(boolean loggedIn) {
		if (!loggedIn) {
			configTable().clearLoginCredentials();
			changed();
		}
	}

	// ---- app state

	public PaymentRecord loadPaymentRecord() {
		return stateStore().getAppState();
	}

	public void saveRestaurantId(int restaurantId) {
		stateStore().updateRestoId(restaurantId);
		changed();
	}

	public void saveRestaurantLabel(String restaurantName) {
		stateStore().updateRestoName(restaurantName);
		changed();
	}

	/** The order in progress (its local _id; 0 for none). */
	public void saveLocationId(int orderId) {
		stateStore().updateOrderId(orderId);
		changed();
	}

	/** The location that restaurants are searched around. */
	public void saveLocation(String address, double latitude, double longitude, String zipCode) {
		stateStore().updateFilter(address, latitude, longitude, zipCode);
		changed();
	}

	public boolean isLocationSet() {
		return !AppUtil.isBlank(loadPaymentRecord().getFilterAddress());
	}

	public double getLatitude() {
		return loadPaymentRecord().getFilterLat();
	}

	public double getLongitude() {
		return loadPaymentRecord().getFilterLng();
	}

	/** Delivery type, guests, corporate-delivery flag and the chosen location's id. */
	public void submitOrderInfo(String deliveryType, int guests, String corporateFlag, int locationId) {
		stateStore().updateDeliveryDetails(deliveryType, guests, corporateFlag, locationId);
		changed();
	}

	public void clearSelection(String deliveryType, String corporateFlag) {
		submitOrderInfo(deliveryType, 0, corporateFlag, 0);
	}

	// ---- preference store

	public void saveDefaultRestaurant(String name, String code) {
		prefs().putString("defaultRestaurantName", name);
		prefs().putString("defaultRestaurantCode", code);
	}

	public void saveStoreCode(String storeCode) {
		prefs().putString("storeCode", storeCode);
	}

	public void saveAddress(String address) {
		prefs().putString("restaurantAddress", address);
	}

	public void setPrimary(boolean primary) {
		prefs().putBoolean("locationPrimary", primary);
	}

	public void setLocationEnabled(boolean enabled) {
		prefs().putString("locationSetting", enabled ? "Y" : "N");
	}

	public String getLocationSetting() {
		return prefs().getString("locationSetting", "Y");
	}

	public void saveFcmTokenSyncTime(long time) {
		prefs().putLong("fcmTokenSyncTime", time);
	}

	public void setRegistrationFlag(String flag) {
		prefs().putString("registrationFlag", flag);
	}

	public String getRegistrationFlag() {
		return prefs().getString("registrationFlag");
	}

	public void setLoaded(boolean loaded) {
		prefs().putBoolean("restaurantsLoaded", loaded);
	}

	/** The cuisines of the restaurants loaded. */
	public void setCategories(Set<String> categories) {
		prefs().putStringSet("allCuisines", categories);
	}

	public SortedSet<String> getAllCuisines() {
		Set<String> values = prefs().getPrefs().getStringSet("allCuisines", null);
		return values == null ? null : new TreeSet<String>(values);
	}

	/** The cuisines the restaurant list is filtered by. */
	public void setSelectedCuisines(Set<String> cuisines) {
		prefs().putStringSet("selectedCuisines", cuisines);
	}

	public SortedSet<String> getSelectedCuisineSet() {
		return new TreeSet<String>(prefs().getPrefs().getStringSet("selectedCuisines", new HashSet<String>()));
	}

	public Set<String> getSelectedTypes() {
		return new HashSet<String>(prefs().getPrefs().getStringSet("selectedTypes", new HashSet<String>()));
	}

	/** Clears the restaurant-list filter selections. */
	public void clear() {
		prefs().getPrefs().edit().remove("selectedCuisines").remove("selectedTypes").commit();
	}

	public void setDeliveryConfig(String deliveryZone, int zoneDistance, String distanceUnit) {
		prefs().putString("deliveryZone", deliveryZone);
		prefs().putInt("zoneDistance", zoneDistance);
		prefs().putString("distanceUnit", distanceUnit);
	}

	public void setTestMode(String test) {
		prefs().putString("testMode", test);
	}

	public String getTestValue() {
		return prefs().getString("testMode");
	}

	public void setPromptShown(boolean shown) {
		prefs().putBoolean("closingDealsPromptShown", shown);
	}

	public boolean isPromptShown() {
		return prefs().getBoolean("closingDealsPromptShown");
	}

	public boolean isWifiOn() {
		return prefs().getBoolean("wifiOn");
	}

	public void setWifiOn(boolean on) {
		prefs().putBoolean("wifiOn", on);
	}

	public void setFbLikeDoNotAsk(boolean doNotAsk) {
		prefs().putBoolean("fbLikeDoNotAsk", doNotAsk);
	}

	public boolean canShowFbLikeNotification() {
		return !prefs().getBoolean("fbLikeDoNotAsk");
	}

	/** A change of the restaurant's technical properties is waiting to be shown. */
	public boolean isTechPropEnabled() {
		return prefs().getBoolean("hasChangesForTechProp");
	}

	public void setUpgradeDoNotAsk(boolean doNotAsk, int version) {
		prefs().putBoolean("upgradeDoNotAsk", doNotAsk);
		prefs().putInt("upgradeDoNotAskVersion", version);
	}

	/** The restaurant names a newer app version than this one, and the user did not decline it. */
	public boolean isUpgradeAvailable() {
		int latest = TextUtils2.parseInt(AppSession.getInstance(context).getAppVersion());
		int current;
		try {
			current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		if (prefs().getBoolean("upgradeDoNotAsk") && prefs().getInt("upgradeDoNotAskVersion") >= latest) {
			return false;
		}
		return latest > current;
	}
}
