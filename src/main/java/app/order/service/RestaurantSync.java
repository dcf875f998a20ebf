package app.order.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.config.AppSession;
import app.data.model.Attributes;
import app.data.model.NoteList;
import app.data.model.OfferDetail;
import app.data.model.Service;
import app.db.DatabaseHolder;
import app.exception.ServiceException;
import app.sync.BaseSync;
import app.util.AppUtil;
import app.util.TimeUtils;
import app.util2.TextUtils2;

import com.elvania.and.resto.and.ui.WifiConnector;
import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class RestaurantSync extends BaseSync {

    public RestaurantSync(Context context) {
        super(context);
    }

    public OfferDetail getRestaurant(int restaurantId) {
        return DatabaseHolder.getInstance(context).getRestaurantDao().getRestaurant(restaurantId);
    }

    public void syncRestaurant(int restaurantId) {
        Map<String, String> params = prepareParamsForMetaService(AppSession.getUser(context));
        params.put("restaurantId", String.valueOf(restaurantId));
        try {
            // The change flag is raised before the service call and cleared in finally. It
            // therefore stays true only while a sync is in flight, even when callService throws.
            new PreferenceStore(context).setFlag("hasChangesForRestaurant", true);
            Service serviceObj= callService(params, "a1019", "s2099");
            NoteList list = serviceObj.getDataList();

            if(!list.isEmpty()) {
                HashMap<String, String> attributes = list.getAttributes(0);
                Set<String> keys = attributes.keySet();
                Iterator<String> it = keys.iterator();
                String reportName, menuData;
                String[] tokens;
                int j;
                OfferDetail restaurant;

                while(it.hasNext()) {
                    reportName = it.next();
                    menuData = attributes.get(reportName);
                    // Each attribute value is one restaurant encoded as '~'-separated fields. The
                    // map key is not used beyond looking up its value, and iteration order follows
                    // the HashMap, not the server order.
                    tokens = menuData.split("~");

                    j = 0;

                    restaurant = new OfferDetail();
                    restaurant.setRestaurantId(AppUtil.parseInt(AppUtil.getToken(tokens, j++)));
                    restaurant.setRestaurantName(AppUtil.getToken(tokens, j++));
                    restaurant.setAddressLine1(AppUtil.getToken(tokens, j++));
                    restaurant.setAddressLine2(AppUtil.getToken(tokens, j++));
                    restaurant.setCity(AppUtil.getToken(tokens, j++));
                    restaurant.setState(AppUtil.getToken(tokens, j++));
                    restaurant.setLatitude(AppUtil.parseDouble(AppUtil.getToken(tokens, j++)));
                    restaurant.setLongitude(AppUtil.parseDouble(AppUtil.getToken(tokens, j++)));
                    restaurant.setZipCode(AppUtil.getToken(tokens, j++));
                    restaurant.setContactName(AppUtil.getToken(tokens, j++));

                    // This path updates an existing row with the short field set (id through
                    // contact name) and does not insert. A restaurant missing locally is not
                    // created here.
                    DatabaseHolder.getInstance(context).getRestaurantDao().updateRestaurant(restaurant);

                    // The store code is not parsed from the tokens in this method, so it is
                    // whatever a fresh OfferDetail holds unless updateRestaurant fills it in.
                    new LocationPrefs(context).saveStoreCode(restaurant.getStoreCode());

                }
            }
        } catch (ServiceException e) {
            throw e;
        } finally {
            new PreferenceStore(context).setFlag("hasChangesForRestaurant", false);
        }
    }

    public ArrayList<OfferDetail> getAllRestaurants() {
        return DatabaseHolder.getInstance(context).getRestaurantDao().getAllRestaurants();
    }

    /**
     * The server is hit only when the local table is empty. An empty fetch result makes this
     * return null rather than an empty list.
     */
    public ArrayList<OfferDetail> getRestaurantsOrFetch() {
        ArrayList<OfferDetail> restaurantList = getAllRestaurants();
        if (restaurantList.size() <= 0) {
            restaurantList = fetchRestaurants(0);
        }
        return restaurantList;
    }

    public ArrayList<OfferDetail> fetchRestaurants(int restaurantId) {
        Map<String, String> params = prepareParamsForMetaService(AppSession.getUser(context));
        params.put("restaurantId", String.valueOf(restaurantId));
        // The test value is sent on the full fetch only. The other service calls in this class do
        // not include it.
        params.put("_test", new LocationPrefs(context).getTestValue());
        ArrayList<OfferDetail> restaurantList = null;

        try {
            // The flag stays true for the whole fetch and is reset in the finally block. It is
            // reset whether the call succeeds, returns nothing, or throws.
            new PreferenceStore(context).setFlag("hasNewRestaurant", true);

            Service serviceObj= callService(params, "a1019", "s2001");
            NoteList list = serviceObj.getDataList();
            if(!list.isEmpty()) {
                // Stored restaurants matching the requested id are deleted only when the service
                // returned data. An empty response leaves the local table untouched, and the
                // method returns null rather than an empty list.
                DatabaseHolder.getInstance(context).getRestaurantDao().deleteRestaurants(restaurantId);
                HashMap<String, String> attributes = list.getAttributes(0);
                // The facility name shares the attribute map with the per-restaurant records. It
                // is taken out before iterating so the loop sees only '~'-separated restaurant
                // rows.
                String companyName = attributes.get("facilityName");
                attributes.remove("facilityName");

                new LocationPrefs(context).saveFacilityName(companyName);
                restaurantList = new ArrayList<OfferDetail>();

                Set<String> keys = attributes.keySet();
                Iterator<String> it = keys.iterator();
                String reportName, menuData, defaultRestaurantName = null, defaultRestaurantCode = null;
                String[] tokens;
                int j;
                OfferDetail restaurant;

                // each record is a '~' separated field list; positions not used here are skipped with j++
                while (it.hasNext()) {
                    reportName = it.next();
                    menuData = attributes.get(reportName);
                    tokens = menuData.split("~");

                    j = 0;

                    restaurant = new OfferDetail();
                    restaurant.setRestaurantId(AppUtil.parseInt(AppUtil.getToken(tokens, j++)));
                    restaurant.setRestaurantName(AppUtil.getToken(tokens, j++));
                    restaurant.setAddressLine1(AppUtil.getToken(tokens, j++));
                    restaurant.setAddressLine2(AppUtil.getToken(tokens, j++));
                    restaurant.setCity(AppUtil.getToken(tokens, j++));
                    restaurant.setState(AppUtil.getToken(tokens, j++));
                    restaurant.setLatitude(AppUtil.parseDouble(AppUtil.getToken(tokens, j++)));
                    restaurant.setLongitude(AppUtil.parseDouble(AppUtil.getToken(tokens, j++)));
                    restaurant.setZipCode(AppUtil.getToken(tokens, j++));
                    restaurant.setTimeZone(AppUtil.getToken(tokens, j++));
                    restaurant.setTaxRate(AppUtil.parseFloat(AppUtil.getToken(tokens, j++)));
                    restaurant.setTaxLabel(AppUtil.getToken(tokens, j++));
                    restaurant.setCountry(AppUtil.getToken(tokens, j++));
                    restaurant.setCurrencySymbol(currencyName(AppUtil.getToken(tokens, j++)));
                    // The address is kept in a local instead of on the OfferDetail. It is written
                    // to LocationPrefs after the insert, so with several records only the last
                    // address remains stored.
                    String address = AppUtil.getToken(tokens, j++);
                    restaurant.setPrepTime(AppUtil.parseInt(AppUtil.getToken(tokens, j++)));
                    restaurant.setServiceTypes(AppUtil.getToken(tokens, j++));
                    restaurant.setMinOrderAmount(AppUtil.parseFloat(AppUtil.getToken(tokens, j++)));
                    restaurant.setDeliveryCharge(AppUtil.parseFloat(AppUtil.getToken(tokens, j++)));
                    restaurant.setDeliveryEnabled(AppUtil.getToken(tokens, j++));
                    restaurant.setPickupEnabled(AppUtil.getToken(tokens, j++));
                    restaurant.setDineInEnabled(AppUtil.getToken(tokens, j++));
                    restaurant.setCurbsideEnabled(AppUtil.getToken(tokens, j++));
                    restaurant.setCateringEnabled(AppUtil.getToken(tokens, j++));
                    restaurant.setTipEnabled(AppUtil.getToken(tokens, j++));
                    restaurant.setCouponEnabled(AppUtil.getToken(tokens, j++));
                    restaurant.setCommentsEnabled(AppUtil.getToken(tokens, j++));
                    restaurant.setConvenienceFeeEnabled(AppUtil.getToken(tokens, j++));
                    restaurant.setAdvanceOrderEnabled(AppUtil.getToken(tokens, j++));
                    restaurant.setDistanceUnit(AppUtil.getToken(tokens, j++));
                    restaurant.setDeliveryRadius(AppUtil.parseLong(AppUtil.getToken(tokens, j++)));
                    restaurant.setMaxAdvanceDays(AppUtil.parseInt(AppUtil.getToken(tokens, j++)));
                    restaurant.setLeadTime(AppUtil.parseInt(AppUtil.getToken(tokens, j++)));
                    restaurant.setMaxOrderAmount(AppUtil.parseFloat(AppUtil.getToken(tokens, j++)));
                    restaurant.setPaymentGateway(AppUtil.getToken(tokens, j++));
                    restaurant.setPaymentMode(AppUtil.getToken(tokens, j++));
                    restaurant.setReceiptFooter(AppUtil.getToken(tokens, j++));
                    restaurant.setAboutText(AppUtil.getToken(tokens, j++));
                    restaurant.setFacebookLink(AppUtil.getToken(tokens, j++));
                    restaurant.setTwitterLink(AppUtil.getToken(tokens, j++));
                    restaurant.setInstagramLink(AppUtil.getToken(tokens, j++));
                    restaurant.setYelpLink(AppUtil.getToken(tokens, j++));
                    restaurant.setWebsiteLink(AppUtil.getToken(tokens, j++));
                    restaurant.setEmail(AppUtil.getToken(tokens, j++));
                    restaurant.setOrderEmail(AppUtil.getToken(tokens, j++));
                    restaurant.setSmsNumber(AppUtil.getToken(tokens, j++));
                    restaurant.setDisclaimer(AppUtil.getToken(tokens, j++));
                    restaurant.setBackgroundColor(AppUtil.getToken(tokens, j++));
                    restaurant.setHeaderColor(AppUtil.getToken(tokens, j++));
                    restaurant.setTextColor(AppUtil.getToken(tokens, j++));
                    restaurant.setButtonColor(AppUtil.getToken(tokens, j++));
                    restaurant.setButtonTextColor(AppUtil.getToken(tokens, j++));
                    restaurant.setHighlightColor(AppUtil.getToken(tokens, j++));
                    restaurant.setFontName(AppUtil.getToken(tokens, j++));
                    restaurant.setThemeName(AppUtil.getToken(tokens, j++));
                    restaurant.setThemeLayout(AppUtil.getToken(tokens, j++));
                    restaurant.setThemeStyle(AppUtil.getToken(tokens, j++));
                    restaurant.setThemeIcon(AppUtil.getToken(tokens, j++));
                    restaurant.setLogoImage(AppUtil.getToken(tokens, j++));
                    restaurant.setSplashImage(AppUtil.getToken(tokens, j++));
                    restaurant.setCoverImage(AppUtil.getToken(tokens, j++));
                    restaurant.setTermsLink(AppUtil.getToken(tokens, j++));
                    restaurant.setPrivacyLink(AppUtil.getToken(tokens, j++));
                    restaurant.setTableServiceEnabled(AppUtil.getToken(tokens, j++));
                    restaurant.setShowMenuPrices(AppUtil.getToken(tokens, j++));
                    // Bare j++ lines step over positions this parser does not store. They must
                    // stay, because every later field is read by absolute position. Dropping one
                    // shifts every following value into the wrong setter.
                    j++;
                    restaurant.setWelcomeMessage(AppUtil.getToken(tokens, j++));
                    restaurant.setOrderMessage(AppUtil.getToken(tokens, j++));
                    restaurant.setClosedMessage(AppUtil.getToken(tokens, j++));
                    restaurant.setShowCalories(TextUtils2.getFlag(tokens, j++));
                    restaurant.setShowSpiceLevel(TextUtils2.getFlag(tokens, j++));
                    restaurant.setRewardsEnabled(AppUtil.getToken(tokens, j++));
                    restaurant.setRewardsRate(AppUtil.getToken(tokens, j++));
                    restaurant.setRewardsPoints(TextUtils2.getLong(tokens, j++));
                    j++;
                    restaurant.setGiftCardEnabled(AppUtil.getToken(tokens, j++));
                    restaurant.setLoyaltyProgram(AppUtil.getToken(tokens, j++));
                    restaurant.setReferralEnabled(AppUtil.getToken(tokens, j++));
                    restaurant.setDeliveryPartner(AppUtil.getToken(tokens, j++));
                    restaurant.setDeliveryProvider(AppUtil.getToken(tokens, j++));
                    restaurant.setDeliveryZone(AppUtil.getToken(tokens, j++));
                    j++;
                    j++;
                    j++;
                    j++;
                    restaurant.setNotifyMode(AppUtil.getToken(tokens, j++));
                    restaurant.setNotifyEmail(AppUtil.getToken(tokens, j++));
                    restaurant.setNotifyPhone(AppUtil.getToken(tokens, j++));
                    restaurant.setPrinterName(AppUtil.getToken(tokens, j++));
                    restaurant.setPrinterType(AppUtil.getToken(tokens, j++));
                    restaurant.setCurbsideInstructions(AppUtil.getToken(tokens, j++));
                    restaurant.setDineInInstructions(AppUtil.getToken(tokens, j++));
                    j++;
                    j++;
                    j++;
                    restaurant.setSchedulingMode(AppUtil.getToken(tokens, j++));
                    restaurant.setMaxItemsPerOrder(AppUtil.getToken(tokens, j++));
                    j++;
                    restaurant.setSeatingCapacity(AppUtil.getToken(tokens, j++));
                    j++;
                    j++;
                    j++;
                    restaurant.setDeliveryMinimum(AppUtil.getToken(tokens, j++));
                    restaurant.setFreeDeliveryAbove(AppUtil.getToken(tokens, j++));
                    restaurant.setDeliveryNote(AppUtil.getToken(tokens, j++));
                    j++;
                    restaurant.setCountryCode(AppUtil.getToken(tokens, j++));
                    restaurant.setTaxMode(AppUtil.parseInt(AppUtil.getToken(tokens, j++)));
                    restaurant.setGuestCheckoutAllowed(AppUtil.getToken(tokens, j++));
                    restaurant.setLoyaltyRate(AppUtil.parseFloat(AppUtil.getToken(tokens, j++)));
                    restaurant.setSpecialInstructionsAllowed(AppUtil.getToken(tokens, j++));
                    restaurant.setDefaultOrderType(AppUtil.getToken(tokens, j++));

                    // Only the first record with a non-blank value sets the default restaurant
                    // name. Later records still step over this position, so their value is read
                    // but ignored.
                    if (AppUtil.isBlank(defaultRestaurantName)) {
                        defaultRestaurantName = TextUtils2.getString(tokens, j);
                    }
                    j++;
                    // The default restaurant code works the same way: the first non-blank value
                    // across the records wins, independent of which record supplied the name.
                    if (AppUtil.isBlank(defaultRestaurantCode)) {
                        defaultRestaurantCode = TextUtils2.getString(tokens, j);
                    }
                    j++;

                    restaurant.setMaxGuests(TextUtils2.getInt(tokens, j++));
                    restaurant.setDeliveryHours(TextUtils2.getString(tokens, j++));
                    // The index is advanced on the next line rather than in this call. The net
                    // step is the same as j++ inside the call, so the field after pickup hours is
                    // still skipped as usual.
                    restaurant.setPickupHours(TextUtils2.getString(tokens, j));
                    j++;
                    j++;
                    // Contact name is read here in fetchRestaurants, but syncTechProps skips this
                    // position without reading it. Tech-prop updates therefore do not carry a
                    // contact name.
                    restaurant.setContactName(TextUtils2.getString(tokens, j++));
                    restaurant.setOrderPrefix(TextUtils2.getString(tokens, j++));
                    restaurant.setTableCount(TextUtils2.getInt(tokens, j++));
                    j++;
                    restaurant.setDefaultLanguage(TextUtils2.getString(tokens, j++));
                    restaurant.setFeatureFlags(TextUtils2.getString(tokens, j++));
                    restaurant.setLocaleCode(TextUtils2.getString(tokens, j++));
                    restaurant.setPaymentProcessor(TextUtils2.getString(tokens, j++));
                    restaurant.setMerchantName(TextUtils2.getString(tokens, j++));
                    j++;
                    j++;
                    j++;
                    j++;
                    j++;
                    restaurant.setCurrencyCode(TextUtils2.getString(tokens, j++));
                    // The same timestamp token is sent to TimeUtils as the server clock and also
                    // stored as the record's last-modified time. When there are several records,
                    // the last one processed decides the server time.
                    String lastModified = TextUtils2.getString(tokens, j++);
                    TimeUtils.setServerTime(context, lastModified);
                    restaurant.setLastModifiedTime(TextUtils2.getString(tokens, j++));
                    j++;
                    j++;
                    j++;
                    j++;
                    j++;
                    restaurant.setDeliveryTaxable(TextUtils2.getString(tokens, j++));
                    j++;
                    j++;
                    j++;
                    j++;
                    j++;

                    restaurant.setCashPaymentAllowed(TextUtils2.getString(tokens, j++));
                    restaurant.setCardPaymentAllowed(TextUtils2.getString(tokens, j++));
                    j++;
                    j++;
                    restaurant.setOnlinePaymentAllowed(TextUtils2.getString(tokens, j++));

                    j++;
                    j++;

                    restaurant.setTipPercentages(TextUtils2.getString(tokens, j++));
                    restaurant.setDefaultTip(TextUtils2.getString(tokens, j++));
                    j++;
                    restaurant.setMenuLayout(TextUtils2.getString(tokens, j++));
                    restaurant.setReceiptHeader(TextUtils2.getString(tokens, j++));
                    restaurant.setShowOrderStatus(TextUtils2.getFlag(tokens, j++));
                    restaurant.setShowEstimatedTime(TextUtils2.getFlag(tokens, j++));
                    j++;
                    j++;
                    j++;
                    j++;
                    j++;
                    j++;
                    j++;
                    restaurant.setKioskMode(TextUtils2.getString(tokens, j++));
                    restaurant.setMenuStyle(TextUtils2.getString(tokens, j++));
                    restaurant.setDeliveryFeeType(TextUtils2.getString(tokens, j++));
                    restaurant.setCheckoutMode(TextUtils2.getString(tokens, j++));
                    restaurant.setKitchenDisplayEnabled(TextUtils2.getString(tokens, j++));

                    DatabaseHolder.getInstance(context).getRestaurantDao().insertRestaurant(restaurant);

                    new LocationPrefs(context).saveAddress(address);

                    restaurantList.add(restaurant);

                    // The Wi-Fi connection is attempted once per restaurant record and only when
                    // that preference is on. syncTechProps connects without checking the
                    // preference.
                    if (new LocationPrefs(context).isWifiSetupEnabled()) {
                        new WifiConnector(context).connect(restaurant);
                    }
                    // In test mode the requested id (0 when called from getRestaurantsOrFetch) is
                    // saved, not the parsed restaurant id. The store code saved is the one from
                    // the last record processed.
                    if (AppUtil.isTestMode()) {
                        new LocationPrefs(context).saveRestaurantId(restaurantId);
                        new LocationPrefs(context).saveStoreCode(restaurant.getStoreCode());
                    }
                    // App config is synced per restaurant inside the loop, so each record triggers
                    // its own network call before the next record is parsed.
                    new AppConfigSync(context).syncAppConfig(restaurant.getRestaurantId(), false);
                }
                // The defaults are saved after the loop, so a name and code found in any record
                // are kept. Both values can still be null if every record left them blank.
                new LocationPrefs(context).saveDefaultRestaurant(defaultRestaurantName, defaultRestaurantCode);
                // The session cache is cleared only after all inserts, so readers that cache
                // restaurant data pick up the new rows. An empty response skips the clear.
                AppSession.clearCache(context);
            }
        } catch (ServiceException e) {
            throw e;
        } finally {
            new PreferenceStore(context).setFlag("hasNewRestaurant", false);
        }

        return restaurantList;
    }

    /**
     * Maps the server's currency word to a localized symbol, ignoring case. Any value other than
     * EUROS or RUPEES, including null or empty, falls back to the dollar string.
     */
    private String currencyName(String code) {

        String currencyCode = "";
        if ("EUROS".equalsIgnoreCase(code)) {
            currencyCode = context.getResources().getString(R.string.Currency_Euro);
        } else if ("RUPEES".equalsIgnoreCase(code)) {
            currencyCode = context.getResources().getString(R.string.Currency_Rs);
        } else {
            currencyCode = context.getResources().getString(R.string.Currency_Dollar);
        }
        return currencyCode;
    }

    /**
     * Opens the dialer, not a direct call, so no call permission is needed. If no app can handle
     * ACTION_DIAL, a generic failure toast is shown instead.
     */
    public void callRestaurant(Activity activity) {
        String phoneNumber = null;
        RestaurantSync restaurantFacade= new RestaurantSync(context);
        OfferDetail currRestaurant = restaurantFacade.getRestaurant(AppSession.getSession(context).getRestaurantId());

        // An empty phone number is treated like a missing restaurant and leads to the "contact not
        // available" message.
        if (currRestaurant != null && currRestaurant.getPhoneNumber().length() > 0) {
            phoneNumber = currRestaurant.getPhoneNumber();
        }
        String msg = "Unable to make call!!";
        if (phoneNumber != null) {
            Intent phoneCallIntent = new Intent(Intent.ACTION_DIAL);
            phoneCallIntent.setData(Uri.parse("tel:" + phoneNumber));
            // Starting an intent with no resolving activity would throw ActivityNotFoundException.
            // The resolve check avoids that and falls through to the toast.
            if (context.getPackageManager().resolveActivity(phoneCallIntent, 0) != null) {
                activity.startActivity(phoneCallIntent);
                return;
            }
        } else {
            msg = context.getResources().getString(R.string.msgContactNotAvailable);
        }
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * When isAlternate is true the same request goes through callServiceAlternate. Parsing and
     * storage are identical either way.
     */
    public void syncTechProps(boolean isAlternate) {
        Service serviceObj = null;
        Map<String, String> params = prepareParamsForMetaService(AppSession.getUser(context));
        // This flag is raised before the try, unlike the other syncs, but it is still cleared by
        // the finally block on every exit path.
        new PreferenceStore(context).setFlag("hasChangesForTechProp", true);
        try {
            if (isAlternate) {
                serviceObj= callServiceAlternate(params, "a1019", "s1018");
            } else {
                serviceObj= callService(params, "a1019", "s1018");
            }

            NoteList list = serviceObj.getDataList();
            if(!list.isEmpty()) {
                HashMap<String, String> attributes = list.getAttributes(0);
                Set<String> keys = attributes.keySet();
                Iterator<String> it = keys.iterator();
                String reportName, menuData, defaultRestaurantName = null, defaultRestaurantCode = null;
                String[] tokens;
                int j;
                OfferDetail restaurant;
                // each record is a '~' separated field list; positions not used here are skipped with j++
                while (it.hasNext()) {
                    reportName = it.next();
                    menuData = attributes.get(reportName);
                    tokens = menuData.split("~");
                    j = 0;
                    restaurant = new OfferDetail();
                    // The tech-props record has the same layout as the full record from
                    // fetchRestaurants with the name and address fields removed. Its first token
                    // is the restaurant id, and the time zone follows straight after it. Any index
                    // added or removed in one parser has to be mirrored in the other.
                    restaurant.setRestaurantId(AppUtil.parseInt(AppUtil.getToken(tokens, j++)));
                    restaurant.setTimeZone(AppUtil.getToken(tokens, j++));
                    restaurant.setTaxRate(AppUtil.parseFloat(AppUtil.getToken(tokens, j++)));
                    restaurant.setTaxLabel(AppUtil.getToken(tokens, j++));
                    restaurant.setCountry(AppUtil.getToken(tokens, j++));
                    restaurant.setCurrencySymbol(currencyName(AppUtil.getToken(tokens, j++)));
                    String address = AppUtil.getToken(tokens, j++);
                    // This pass reads prep time, minimum order and delivery charge by direct array
                    // index rather than through getToken, so a record cut short before these
                    // positions throws ArrayIndexOutOfBoundsException and stops the whole loop
                    // instead of yielding a default.
                    restaurant.setPrepTime(AppUtil.parseInt(tokens[j++]));
                    restaurant.setServiceTypes(AppUtil.getToken(tokens, j++));
                    restaurant.setMinOrderAmount(AppUtil.parseFloat(tokens[j++]));
                    restaurant.setDeliveryCharge(AppUtil.parseFloat(tokens[j++]));
                    restaurant.setDeliveryEnabled(AppUtil.getToken(tokens, j++));
                    restaurant.setPickupEnabled(AppUtil.getToken(tokens, j++));
                    restaurant.setDineInEnabled(AppUtil.getToken(tokens, j++));
                    restaurant.setCurbsideEnabled(AppUtil.getToken(tokens, j++));
                    restaurant.setCateringEnabled(AppUtil.getToken(tokens, j++));
                    restaurant.setTipEnabled(AppUtil.getToken(tokens, j++));
                    restaurant.setCouponEnabled(AppUtil.getToken(tokens, j++));
                    restaurant.setCommentsEnabled(AppUtil.getToken(tokens, j++));
                    restaurant.setConvenienceFeeEnabled(AppUtil.getToken(tokens, j++));
                    restaurant.setAdvanceOrderEnabled(AppUtil.getToken(tokens, j++));
                    restaurant.setDistanceUnit(AppUtil.getToken(tokens, j++));
                    restaurant.setDeliveryRadius(AppUtil.parseLong(AppUtil.getToken(tokens, j++)));
                    restaurant.setMaxAdvanceDays(AppUtil.parseInt(AppUtil.getToken(tokens, j++)));
                    restaurant.setLeadTime(AppUtil.parseInt(AppUtil.getToken(tokens, j++)));
                    restaurant.setMaxOrderAmount(AppUtil.parseFloat(AppUtil.getToken(tokens, j++)));
                    restaurant.setPaymentGateway(AppUtil.getToken(tokens, j++));
                    restaurant.setPaymentMode(AppUtil.getToken(tokens, j++));
                    restaurant.setReceiptFooter(AppUtil.getToken(tokens, j++));
                    restaurant.setAboutText(AppUtil.getToken(tokens, j++));
                    restaurant.setFacebookLink(AppUtil.getToken(tokens, j++));
                    restaurant.setTwitterLink(AppUtil.getToken(tokens, j++));
                    restaurant.setInstagramLink(AppUtil.getToken(tokens, j++));
                    restaurant.setYelpLink(AppUtil.getToken(tokens, j++));
                    restaurant.setWebsiteLink(AppUtil.getToken(tokens, j++));
                    restaurant.setEmail(AppUtil.getToken(tokens, j++));
                    restaurant.setOrderEmail(AppUtil.getToken(tokens, j++));
                    restaurant.setSmsNumber(AppUtil.getToken(tokens, j++));
                    restaurant.setDisclaimer(AppUtil.getToken(tokens, j++));
                    restaurant.setBackgroundColor(AppUtil.getToken(tokens, j++));
                    restaurant.setHeaderColor(AppUtil.getToken(tokens, j++));
                    restaurant.setTextColor(AppUtil.getToken(tokens, j++));
                    restaurant.setButtonColor(AppUtil.getToken(tokens, j++));
                    restaurant.setButtonTextColor(AppUtil.getToken(tokens, j++));
                    restaurant.setHighlightColor(AppUtil.getToken(tokens, j++));
                    restaurant.setFontName(AppUtil.getToken(tokens, j++));
                    restaurant.setThemeName(AppUtil.getToken(tokens, j++));
                    restaurant.setThemeLayout(AppUtil.getToken(tokens, j++));
                    restaurant.setThemeStyle(AppUtil.getToken(tokens, j++));
                    restaurant.setThemeIcon(AppUtil.getToken(tokens, j++));
                    restaurant.setLogoImage(AppUtil.getToken(tokens, j++));
                    restaurant.setSplashImage(AppUtil.getToken(tokens, j++));
                    restaurant.setCoverImage(AppUtil.getToken(tokens, j++));
                    restaurant.setTermsLink(AppUtil.getToken(tokens, j++));
                    restaurant.setPrivacyLink(AppUtil.getToken(tokens, j++));
                    restaurant.setTableServiceEnabled(AppUtil.getToken(tokens, j++));
                    restaurant.setShowMenuPrices(AppUtil.getToken(tokens, j++));
                    j++;
                    restaurant.setWelcomeMessage(AppUtil.getToken(tokens, j++));
                    restaurant.setOrderMessage(AppUtil.getToken(tokens, j++));
                    restaurant.setClosedMessage(AppUtil.getToken(tokens, j++));
                    restaurant.setShowCalories(TextUtils2.getFlag(tokens, j++));
                    restaurant.setShowSpiceLevel(TextUtils2.getFlag(tokens, j++));
                    restaurant.setRewardsEnabled(AppUtil.getToken(tokens, j++));
                    restaurant.setRewardsRate(AppUtil.getToken(tokens, j++));
                    restaurant.setRewardsPoints(TextUtils2.getLong(tokens, j++));
                    j++;
                    restaurant.setGiftCardEnabled(AppUtil.getToken(tokens, j++));
                    restaurant.setLoyaltyProgram(AppUtil.getToken(tokens, j++));
                    restaurant.setReferralEnabled(AppUtil.getToken(tokens, j++));
                    restaurant.setDeliveryPartner(AppUtil.getToken(tokens, j++));
                    restaurant.setDeliveryProvider(AppUtil.getToken(tokens, j++));
                    restaurant.setDeliveryZone(AppUtil.getToken(tokens, j++));
                    j++;
                    j++;
                    j++;
                    j++;
                    restaurant.setNotifyMode(AppUtil.getToken(tokens, j++));
                    restaurant.setNotifyEmail(AppUtil.getToken(tokens, j++));
                    restaurant.setNotifyPhone(AppUtil.getToken(tokens, j++));
                    restaurant.setPrinterName(AppUtil.getToken(tokens, j++));
                    restaurant.setPrinterType(AppUtil.getToken(tokens, j++));
                    restaurant.setCurbsideInstructions(AppUtil.getToken(tokens, j++));
                    restaurant.setDineInInstructions(AppUtil.getToken(tokens, j++));

                    j++;
                    j++;
                    j++;
                    restaurant.setSchedulingMode(AppUtil.getToken(tokens, j++));
                    restaurant.setMaxItemsPerOrder(AppUtil.getToken(tokens, j++));
                    j++;
                    restaurant.setSeatingCapacity(AppUtil.getToken(tokens, j++));
                    j++;
                    j++;
                    j++;
                    restaurant.setDeliveryMinimum(AppUtil.getToken(tokens, j++));
                    restaurant.setFreeDeliveryAbove(AppUtil.getToken(tokens, j++));
                    restaurant.setDeliveryNote(AppUtil.getToken(tokens, j++));
                    j++;
                    restaurant.setCountryCode(AppUtil.getToken(tokens, j++));
                    restaurant.setTaxMode(AppUtil.parseInt(AppUtil.getToken(tokens, j++)));
                    restaurant.setGuestCheckoutAllowed(AppUtil.getToken(tokens, j++));
                    restaurant.setLoyaltyRate(AppUtil.parseFloat(AppUtil.getToken(tokens, j++)));
                    restaurant.setSpecialInstructionsAllowed(AppUtil.getToken(tokens, j++));
                    restaurant.setDefaultOrderType(AppUtil.getToken(tokens, j++));
                    if (AppUtil.isBlank(defaultRestaurantName)) {
                        defaultRestaurantName = TextUtils2.getString(tokens, j);
                    }
                    j++;
                    if (AppUtil.isBlank(defaultRestaurantCode)) {
                        defaultRestaurantCode = TextUtils2.getString(tokens, j);
                    }
                    j++;
                    restaurant.setMaxGuests(TextUtils2.getInt(tokens, j++));
                    restaurant.setDeliveryHours(TextUtils2.getString(tokens, j++));
                    restaurant.setPickupHours(TextUtils2.getString(tokens, j++));
                    j++;
                    j++;
                    restaurant.setOrderPrefix(TextUtils2.getString(tokens, j++));
                    restaurant.setTableCount(TextUtils2.getInt(tokens, j++));
                    j++;
                    restaurant.setDefaultLanguage(TextUtils2.getString(tokens, j++));
                    restaurant.setFeatureFlags(TextUtils2.getString(tokens, j++));
                    restaurant.setLocaleCode(TextUtils2.getString(tokens, j++));
                    restaurant.setPaymentProcessor(TextUtils2.getString(tokens, j++));
                    restaurant.setMerchantName(TextUtils2.getString(tokens, j++));

                    j++;
                    j++;
                    j++;
                    j++;
                    j++;
                    restaurant.setCurrencyCode(TextUtils2.getString(tokens, j++));
                    String lastModified = TextUtils2.getString(tokens, j++);
                    TimeUtils.setServerTime(context, lastModified);
                    restaurant.setLastModifiedTime(TextUtils2.getString(tokens, j++));
                    j++;
                    j++;
                    j++;
                    j++;
                    j++;
                    restaurant.setDeliveryTaxable(TextUtils2.getString(tokens, j++));
                    j++;
                    j++;
                    j++;
                    j++;
                    j++;
                    restaurant.setCashPaymentAllowed(TextUtils2.getString(tokens, j++));
                    restaurant.setCardPaymentAllowed(TextUtils2.getString(tokens, j++));
                    j++;
                    j++;
                    restaurant.setOnlinePaymentAllowed(TextUtils2.getString(tokens, j++));
                    j++;
                    j++;
                    restaurant.setTipPercentages(TextUtils2.getString(tokens, j++));
                    restaurant.setDefaultTip(TextUtils2.getString(tokens, j++));
                    j++;
                    restaurant.setMenuLayout(TextUtils2.getString(tokens, j++));
                    restaurant.setReceiptHeader(TextUtils2.getString(tokens, j++));
                    restaurant.setShowOrderStatus(TextUtils2.getFlag(tokens, j++));
                    restaurant.setShowEstimatedTime(TextUtils2.getFlag(tokens, j++));
                    j++;
                    j++;
                    j++;
                    j++;
                    j++;
                    j++;
                    j++;
                    restaurant.setKioskMode(TextUtils2.getString(tokens, j++));
                    restaurant.setMenuStyle(TextUtils2.getString(tokens, j++));
                    restaurant.setDeliveryFeeType(TextUtils2.getString(tokens, j++));
                    restaurant.setCheckoutMode(TextUtils2.getString(tokens, j++));
                    restaurant.setKitchenDisplayEnabled(TextUtils2.getString(tokens, j++));
                    // Only the tech-prop columns are updated. The restaurant must already exist
                    // locally, because this path never inserts.
                    DatabaseHolder.getInstance(context).getRestaurantDao().updateTechProps(restaurant);
                    new LocationPrefs(context).saveAddress(address);
                    new WifiConnector(context).connect(restaurant);
                }
                new LocationPrefs(context).saveDefaultRestaurant(defaultRestaurantName, defaultRestaurantCode);
            }
            // The cache clear and the OnTechPropChange broadcast run even when the response list
            // is empty, so listeners are notified after every successful call.
            AppSession.clearCache(context);
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("OnTechPropChange"));
        } catch (ServiceException e) {
            throw e;
        } finally {
            new PreferenceStore(context).setFlag("hasChangesForTechProp", false);
        }
    }

    /**
     * Stores the time of a completed change check for the restaurant, then clears the session
     * cache so the next session read sees the new value.
     */
    public void updateLastModified(int restaurantId, long lastModified) {
        DatabaseHolder.getInstance(context).getRestaurantDao().updateLastModifiedTime(restaurantId, lastModified);
        AppSession.clearCache(context);
    }

    public void checkForChanges() {
        Map<String, String> params = prepareParamsForMetaService(AppSession.getUser(context));
        params.put("restaurantId", String.valueOf(AppSession.getSession(context).getRestaurantId()));
        // The server compares this timestamp against its own to decide which hasChanges flags to
        // return. A stale value simply yields more 'Y' flags.
        params.put("lastModifiedTimeForTechProp", String.valueOf(AppSession.getSession(context).getLastModifiedTimeForTechProp()));
        HashMap<String, String> respMap = null;

        Service serviceObj = callService(params, "a1019", "s2026");
        // A null service object, null list or empty list leaves respMap null, and the method then
        // does nothing.
        if (serviceObj!=null && serviceObj.getDataList()!=null && serviceObj.getDataList().size()>0) {
            respMap = (Attributes) serviceObj.getDataList().get(0);
        }

        if (respMap != null) {
            boolean withChanges = false;

            // Each flag is true only for "Y" in any case. A missing key or any other value counts
            // as no change.
            boolean hasChangesForMenuCategory = "Y".equalsIgnoreCase(respMap.get("hasChangesForMenuCategory"));
            boolean hasChangesForMenuItem = "Y".equalsIgnoreCase(respMap.get("hasChangesForMenuItem"));
            boolean hasChangesForRestCal = "Y".equalsIgnoreCase(respMap.get("hasChangesForRestCal"));
            boolean hasChangesForMenuOption = "Y".equalsIgnoreCase(respMap.get("hasChangesForMenuOption"));

            boolean hasChangesForTechProp = "Y".equalsIgnoreCase(respMap.get("hasChangesForTechProp"));
            boolean hasNewRestaurant = "Y".equalsIgnoreCase(respMap.get("hasNewRestaurant"));
            boolean hasChangesForCalCatAssociation = "Y".equalsIgnoreCase(respMap.get("hasChangesForCalCatAssociation"));
            boolean hasChangesForDelAddrConfig = "Y".equalsIgnoreCase(respMap.get("hasChangesForDelAddrConfig"));
            boolean hasChangesForBanner = "Y".equalsIgnoreCase(respMap.get("hasChangesForBanner"));
            boolean hasChangesForAppConfig = "Y".equalsIgnoreCase(respMap.get("hasChangesForAppConfig"));
            boolean hasChangesForRestaurant = "Y".equalsIgnoreCase(respMap.get("hasChangesForRestaurant"));
            boolean hasChanges4CorpDelAddress = "Y".equalsIgnoreCase(respMap.get("hasChanges4CorpDelAddress"));

            // The server clock is updated before any sync runs. Syncs that parse restaurant rows
            // may overwrite it again with the record's timestamp.
            TimeUtils.setServerTime(context, respMap.get("currentServerTime"));

            // New restaurants are never refetched in test mode, because the test-mode fetch
            // overwrites the saved restaurant id and store code.
            if (!AppUtil.isTestMode() && hasNewRestaurant) {
                fetchRestaurants(0);
                withChanges = true;
            }
            // Restaurant and tech-prop syncs run before menu and calendar syncs. A
            // ServiceException from any step propagates and skips all later steps as well as the
            // last-modified update.
            if (hasChangesForRestaurant) {
                syncRestaurant(AppSession.getSession(context).getRestaurantId());
                withChanges = true;
            }
            if (hasChangesForTechProp) {
                syncTechProps(false);
                withChanges = true;
            }
            if (hasChangesForMenuCategory) {
                new MenuCategoryService(context).getAllCategories();
                withChanges = true;
            }
            if (hasChangesForMenuItem) {
                new MenuItemService(context).fetchItems(0);
                withChanges = true;
            }
            if (hasChangesForMenuOption) {
                new MenuOptionService(context).fetchOptions(0);
                withChanges = true;
            }
            if (hasChangesForRestCal) {
                new RestaurantSchedule(context).getScheduleList(AppSession.getSession(context).getRestaurantId(), "", false);
                withChanges = true;
            }
            if (hasChangesForCalCatAssociation) {
                new CategoryAvailability(context).syncAssociations();
                withChanges = true;
            }
            if (hasChangesForBanner) {
                new BannerManager(context).syncBanners();
                withChanges = true;
            }
            if (hasChangesForDelAddrConfig) {
                new AddressService(context).refreshDeliveryAddresses();
                withChanges = true;
            }
            if (hasChangesForAppConfig) {
                new AppConfigSync(context).syncAppConfig(AppSession.getSession(context).getRestaurantId(), false);
                withChanges = true;
            }
            if (hasChanges4CorpDelAddress) {
                new DeliveryAddressService(context).getLocations();
                withChanges = true;
            }
            // The last-modified time is the device clock, not the server time, and it is written
            // only when at least one sync ran without throwing.
            if (withChanges) {
                updateLastModified(AppSession.getSession(context).getRestaurantId(), new Date().getTime());
            }
        }
    }

}
