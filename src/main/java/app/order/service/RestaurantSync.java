/*
 * Keeps the local copy of restaurant records in step with a remote service reached through
 * BaseSync.callService, and offers small helpers built on those records. Each sync method builds
 * its request map from the AppSession, calls the service, takes the first row of the reply, and
 * splits every value in that row on '~' into positional fields. It then fills an OfferDetail from
 * those fields and writes it to the order table, storing a few values in LocationPrefs along the
 * way. checkForChanges is the entry point: it asks the service which data sets changed, runs the
 * matching sync here or in sibling services, and then stamps the restaurant's last-modified time.
 * While fetchRestaurants, syncRestaurant or syncTechProps runs, a Preferences boolean named after
 * the matching server flag is true, and a finally block sets it back to false.
 */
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
import app.data.model.AttributesList;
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

/**
 * Holds no state of its own: every method reaches the database, preferences and session through
 * the context inherited from BaseSync, so a new instance can be created wherever a context is
 * available, as callRestaurant does.
 */
public class RestaurantSync extends BaseSync {

    public RestaurantSync(Context context) {
        super(context);
    }

    /**
     * Reads one restaurant from the local order table by id, with no network call; callRestaurant
     * treats a null result as no restaurant.
     */
    public OfferDetail getRestaurant(int restaurantId) {
        return DatabaseHolder.getInstance(context).getOrderTable().findById(restaurantId);
    }

    /**
     * Refreshes stored restaurant records from a short ten-field record. Only the first row of the
     * reply is used, each value in that row is one record, and the map key is ignored. Rows are
     * written with updateRestaurant, whereas fetchRestaurants deletes rows and inserts them again.
     */
    public void syncRestaurant(int restaurantId) {
        Map<String, String> params = buildParams(AppSession.getInstance(context));
        params.put("restaurantId", String.valueOf(restaurantId));
        try {
            // The flag is raised before the request so it is already true while the request is in
            // flight; the finally block lowers it whether the call returns, throws
            // ServiceException, or fails while parsing.
            Preferences.getInstance(context).putBoolean("hasChangesForRestaurant", true);
            // The two code strings select the remote operation; this pair differs from the one in
            // fetchRestaurants only in its second code.
            Service serviceObj= callService(params, "a1019", "s2099");
            AttributesList list = serviceObj.getDataList();

            // An empty reply leaves the table untouched; only the flag is toggled.
            if(!list.isEmpty()) {
                HashMap<String, String> attributes = list.getAttributes(0);
                Set<String> keys = attributes.keySet();
                Iterator<String> it = keys.iterator();
                String reportName, menuData;
                String[] tokens;
                int j;
                OfferDetail restaurant;

                // Keys come from a HashMap, so records are visited in no defined order, and each
                // record is written on its own.
                while(it.hasNext()) {
                    reportName = it.next();
                    menuData = attributes.get(reportName);
                    // A record such as "3~Main~..." gives tokens[0] = "3" for the rank.
                    // String.split drops trailing empty strings, so a record that ends in empty
                    // fields yields fewer tokens than there are positions read below.
                    tokens = menuData.split("~");

                    j = 0;

                    restaurant = new OfferDetail();
                    // The layout here has ten positions: 0 rank, 1 label, 2 title, 3 subtitle, 4
                    // description, 5 logo, 6 and 7 latitude and longitude, 8 link and 9 callback.
                    // j is incremented after each read, so the order of the setters is the field
                    // order, and moving a line shifts every field after it.
                    restaurant.setRank(AppUtil.parseIntSafe(AppUtil.getStringAt(tokens, j++)));
                    restaurant.setLabel(AppUtil.getStringAt(tokens, j++));
                    restaurant.setTitle(AppUtil.getStringAt(tokens, j++));
                    restaurant.setSubtitle(AppUtil.getStringAt(tokens, j++));
                    restaurant.setDescription(AppUtil.getStringAt(tokens, j++));
                    restaurant.setLogo(AppUtil.getStringAt(tokens, j++));
                    restaurant.setLatitude(AppUtil.parseDoubleSafe(AppUtil.getStringAt(tokens, j++)));
                    restaurant.setLongitude(AppUtil.parseDoubleSafe(AppUtil.getStringAt(tokens, j++)));
                    restaurant.setLink(AppUtil.getStringAt(tokens, j++));
                    restaurant.setCallback(AppUtil.getStringAt(tokens, j++));

                    DatabaseHolder.getInstance(context).getOrderTable().updateRestaurant(restaurant);

                    // Called once per record, so when there are several records the stored code
                    // comes from the last record the iterator visits.
                    new LocationPrefs(context).saveStoreCode(restaurant.getStoreCode());

                }
            }
        } catch (ServiceException e) {
            throw e;
        } finally {
            // Runs on every exit path, including a rethrown ServiceException, so the flag is
            // lowered after a failed request too.
            Preferences.getInstance(context).putBoolean("hasChangesForRestaurant", false);
        }
    }

    /**
     * Returns every restaurant row in the order table, with no network access.
     */
    public ArrayList<OfferDetail> getAllRestaurants() {
        return DatabaseHolder.getInstance(context).getOrderTable().findAll();
    }

    /**
     * Serves the list from the local table and goes to the service only when the table holds no
     * rows. fetchRestaurants(0) returns null when the reply is empty, and that null is passed on
     * to the caller.
     */
    public ArrayList<OfferDetail> getRestaurantsOrFetch() {
        ArrayList<OfferDetail> restaurantList = getAllRestaurants();
        if (restaurantList.size() <= 0) {
            restaurantList = fetchRestaurants(0);
        }
        return restaurantList;
    }

    /**
     * Replaces stored restaurants with the full records from the service and returns the parsed
     * list, or null when the reply holds no rows. Each record also feeds LocationPrefs, the
     * WifiConnector and an app-config sync, so one call can start further work for each record.
     */
    public ArrayList<OfferDetail> fetchRestaurants(int restaurantId) {
        Map<String, String> params = buildParams(AppSession.getInstance(context));
        params.put("restaurantId", String.valueOf(restaurantId));
        // The _test value is read from LocationPrefs and sent exactly as stored.
        params.put("_test", new LocationPrefs(context).getTestValue());
        // Stays null unless the reply has rows, and null is what the caller receives for an empty
        // reply.
        ArrayList<OfferDetail> restaurantList = null;

        try {
            Preferences.getInstance(context).putBoolean("hasNewRestaurant", true);

            Service serviceObj= callService(params, "a1019", "s2001");
            AttributesList list = serviceObj.getDataList();
            if(!list.isEmpty()) {
                // Rows are deleted only after a non-empty reply, so a failed or empty request
                // keeps the old rows. The id passed in (0 from both getRestaurantsOrFetch and
                // checkForChanges) is handed to deleteRestaurant unchanged.
                DatabaseHolder.getInstance(context).getOrderTable().deleteRestaurant(restaurantId);
                HashMap<String, String> attributes = list.getAttributes(0);
                // The facilityName entry is not a record. It is saved separately and removed from
                // the map before the loop, so the loop never splits it into record fields.
                String companyName = attributes.get("facilityName");
                attributes.remove("facilityName");

                new LocationPrefs(context).saveFacilityName(companyName);
                // Created only for a non-empty reply; if facilityName was the only entry, the list
                // stays empty.
                restaurantList = new ArrayList<OfferDetail>();

                Set<String> keys = attributes.keySet();
                Iterator<String> it = keys.iterator();
                // The two defaults take the first non-blank value found at their positions and are
                // then kept, so later records cannot overwrite them. With HashMap iteration, which
                // record counts as first is not defined.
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
                    // Positions 0 to 8 match syncRestaurant's layout. From position 9 (phone)
                    // onward, the layout is the one syncTechProps reads from position 1, shifted
                    // by eight: address is read at 14 here and at 6 there, and the last field,
                    // iconText, at 171 here and 163 there.
                    restaurant.setRank(AppUtil.parseIntSafe(AppUtil.getStringAt(tokens, j++)));
                    restaurant.setLabel(AppUtil.getStringAt(tokens, j++));
                    restaurant.setTitle(AppUtil.getStringAt(tokens, j++));
                    restaurant.setSubtitle(AppUtil.getStringAt(tokens, j++));
                    restaurant.setDescription(AppUtil.getStringAt(tokens, j++));
                    restaurant.setLogo(AppUtil.getStringAt(tokens, j++));
                    restaurant.setLatitude(AppUtil.parseDoubleSafe(AppUtil.getStringAt(tokens, j++)));
                    restaurant.setLongitude(AppUtil.parseDoubleSafe(AppUtil.getStringAt(tokens, j++)));
                    restaurant.setLink(AppUtil.getStringAt(tokens, j++));
                    // Position 9 goes to phone here, while syncRestaurant stores its position 9 as
                    // the callback.
                    restaurant.setPhone(AppUtil.getStringAt(tokens, j++));
                    restaurant.setRating(AppUtil.parseFloatSafe(AppUtil.getStringAt(tokens, j++)));
                    restaurant.setWebsite(AppUtil.getStringAt(tokens, j++));
                    restaurant.setImageLink(AppUtil.getStringAt(tokens, j++));
                    // The raw value at position 13 is a currency word. currencyName turns it into
                    // one of three currency string resources before it is stored in the thumbnail
                    // field, so "euros" is stored as the Currency_Euro text.
                    restaurant.setThumbnail(currencyName(AppUtil.getStringAt(tokens, j++)));
                    // Position 14 is not stored on the record. It is saved to LocationPrefs after
                    // the insert, so with several records the saved address is the last visited
                    // record's. The record's own address comes from position 22.
                    String address = AppUtil.getStringAt(tokens, j++);
                    restaurant.setWidth(AppUtil.parseIntSafe(AppUtil.getStringAt(tokens, j++)));
                    restaurant.setEmail(AppUtil.getStringAt(tokens, j++));
                    restaurant.setDistance(AppUtil.parseFloatSafe(AppUtil.getStringAt(tokens, j++)));
                    restaurant.setScore(AppUtil.parseFloatSafe(AppUtil.getStringAt(tokens, j++)));
                    restaurant.setStreet(AppUtil.getStringAt(tokens, j++));
                    restaurant.setZipCode(AppUtil.getStringAt(tokens, j++));
                    restaurant.setName(AppUtil.getStringAt(tokens, j++));
                    restaurant.setAddress(AppUtil.getStringAt(tokens, j++));
                    restaurant.setCity(AppUtil.getStringAt(tokens, j++));
                    restaurant.setRegion(AppUtil.getStringAt(tokens, j++));
                    restaurant.setDistrict(AppUtil.getStringAt(tokens, j++));
                    restaurant.setProvider(AppUtil.getStringAt(tokens, j++));
                    restaurant.setFax(AppUtil.getStringAt(tokens, j++));
                    restaurant.setStatus(AppUtil.getStringAt(tokens, j++));
                    restaurant.setCategory(AppUtil.getStringAt(tokens, j++));
                    restaurant.setStartTime(AppUtil.parseLongSafe(AppUtil.getStringAt(tokens, j++)));
                    restaurant.setHeight(AppUtil.parseIntSafe(AppUtil.getStringAt(tokens, j++)));
                    restaurant.setCount(AppUtil.parseIntSafe(AppUtil.getStringAt(tokens, j++)));
                    restaurant.setWeight(AppUtil.parseFloatSafe(AppUtil.getStringAt(tokens, j++)));
                    restaurant.setCountry(AppUtil.getStringAt(tokens, j++));
                    restaurant.setState(AppUtil.getStringAt(tokens, j++));
                    restaurant.setBrand(AppUtil.getStringAt(tokens, j++));
                    restaurant.setModel(AppUtil.getStringAt(tokens, j++));
                    restaurant.setNotes(AppUtil.getStringAt(tokens, j++));
                    restaurant.setReference(AppUtil.getStringAt(tokens, j++));
                    restaurant.setKeyword(AppUtil.getStringAt(tokens, j++));
                    restaurant.setSku(AppUtil.getStringAt(tokens, j++));
                    restaurant.setBarcode(AppUtil.getStringAt(tokens, j++));
                    restaurant.setLandmark(AppUtil.getStringAt(tokens, j++));
                    restaurant.setPriceText(AppUtil.getStringAt(tokens, j++));
                    restaurant.setAmountText(AppUtil.getStringAt(tokens, j++));
                    restaurant.setFlag(AppUtil.getStringAt(tokens, j++));
                    restaurant.setColor(AppUtil.getStringAt(tokens, j++));
                    restaurant.setSize(AppUtil.getStringAt(tokens, j++));
                    restaurant.setMaterial(AppUtil.getStringAt(tokens, j++));
                    restaurant.setWarranty(AppUtil.getStringAt(tokens, j++));
                    restaurant.setOrigin(AppUtil.getStringAt(tokens, j++));
                    restaurant.setBadge(AppUtil.getStringAt(tokens, j++));
                    restaurant.setIconUrl(AppUtil.getStringAt(tokens, j++));
                    restaurant.setBannerUrl(AppUtil.getStringAt(tokens, j++));
                    restaurant.setShortText(AppUtil.getStringAt(tokens, j++));
                    restaurant.setLongText(AppUtil.getStringAt(tokens, j++));
                    restaurant.setImageAlt(AppUtil.getStringAt(tokens, j++));
                    restaurant.setTagList(AppUtil.getStringAt(tokens, j++));
                    restaurant.setCtaText(AppUtil.getStringAt(tokens, j++));
                    restaurant.setLinkUrl(AppUtil.getStringAt(tokens, j++));
                    restaurant.setPricing(AppUtil.getStringAt(tokens, j++));
                    restaurant.setAudience(AppUtil.getStringAt(tokens, j++));
                    restaurant.setVisibility(AppUtil.getStringAt(tokens, j++));
                    restaurant.setMethod(AppUtil.getStringAt(tokens, j++));
                    // Skips position 65. Adding or removing any bare increment shifts every later
                    // field by one, so the number of skips is part of the layout.
                    j++;
                    restaurant.setTier(AppUtil.getStringAt(tokens, j++));
                    restaurant.setVariant(AppUtil.getStringAt(tokens, j++));
                    restaurant.setApproval(AppUtil.getStringAt(tokens, j++));
                    // From here some fields go through TextUtils2 helpers, which take the token
                    // array and an index rather than a single token string.
                    restaurant.setMinAmount(TextUtils2.parseFloatArg(tokens, j++));
                    restaurant.setMaxAmount(TextUtils2.parseFloatArg(tokens, j++));
                    restaurant.setDeadline(AppUtil.getStringAt(tokens, j++));
                    restaurant.setLanguage(AppUtil.getStringAt(tokens, j++));
                    restaurant.setCreatedAt(TextUtils2.parseLongArg(tokens, j++));
                    j++;
                    restaurant.setUpdatedAt(AppUtil.getStringAt(tokens, j++));
                    restaurant.setTimezone(AppUtil.getStringAt(tokens, j++));
                    restaurant.setSchedule(AppUtil.getStringAt(tokens, j++));
                    restaurant.setPeriod(AppUtil.getStringAt(tokens, j++));
                    restaurant.setFrequency(AppUtil.getStringAt(tokens, j++));
                    restaurant.setRecipient(AppUtil.getStringAt(tokens, j++));
                    j++;
                    j++;
                    j++;
                    j++;
                    restaurant.setSender(AppUtil.getStringAt(tokens, j++));
                    restaurant.setShippingNote(AppUtil.getStringAt(tokens, j++));
                    restaurant.setTemplate(AppUtil.getStringAt(tokens, j++));
                    restaurant.setSubject(AppUtil.getStringAt(tokens, j++));
                    restaurant.setReplyTo(AppUtil.getStringAt(tokens, j++));
                    restaurant.setTagline(AppUtil.getStringAt(tokens, j++));
                    restaurant.setFooter(AppUtil.getStringAt(tokens, j++));
                    j++;
                    j++;
                    j++;
                    restaurant.setEnabled(AppUtil.getStringAt(tokens, j++));
                    restaurant.setHeader(AppUtil.getStringAt(tokens, j++));
                    j++;
                    restaurant.setPublished(AppUtil.getStringAt(tokens, j++));
                    j++;
                    j++;
                    j++;
                    restaurant.setApproved(AppUtil.getStringAt(tokens, j++));
                    restaurant.setDeleted(AppUtil.getStringAt(tokens, j++));
                    restaurant.setLocked(AppUtil.getStringAt(tokens, j++));
                    j++;
                    restaurant.setCouponCode(AppUtil.getStringAt(tokens, j++));
                    restaurant.setItemCount(AppUtil.parseIntSafe(AppUtil.getStringAt(tokens, j++)));
                    restaurant.setTheme(AppUtil.getStringAt(tokens, j++));
                    restaurant.setDiscountRate(AppUtil.parseFloatSafe(AppUtil.getStringAt(tokens, j++)));
                    restaurant.setComment(AppUtil.getStringAt(tokens, j++));
                    restaurant.setConfirmed(AppUtil.getStringAt(tokens, j++));

                    // Position 112 holds the default restaurant name and 113 its code. Both are
                    // read without advancing j, and the j++ after each moves past it, so the index
                    // stays in step even when a default is already set and its read is skipped.
                    if (AppUtil.isBlank(defaultRestaurantName)) {
                        defaultRestaurantName = TextUtils2.getArg(tokens, j);
                    }
                    j++;
                    if (AppUtil.isBlank(defaultRestaurantCode)) {
                        defaultRestaurantCode = TextUtils2.getArg(tokens, j);
                    }
                    j++;

                    restaurant.setMaxUses(TextUtils2.parseIntArg(tokens, j++));
                    restaurant.setNote2(TextUtils2.getArg(tokens, j++));
                    // Reads position 116 and advances on the next line, which has the same effect
                    // as the j++ form used elsewhere.
                    restaurant.setRef2(TextUtils2.getArg(tokens, j));
                    j++;
                    j++;
                    // Position 118 is stored as the callback. syncTechProps skips the matching
                    // position, so only this method and syncRestaurant set the callback.
                    restaurant.setCallback(TextUtils2.getArg(tokens, j++));
                    restaurant.setImageUrl(TextUtils2.getArg(tokens, j++));
                    restaurant.setMinQuantity(TextUtils2.parseIntArg(tokens, j++));
                    j++;
                    restaurant.setTheme2(TextUtils2.getArg(tokens, j++));
                    restaurant.setLayout(TextUtils2.getArg(tokens, j++));
                    restaurant.setSource(TextUtils2.getArg(tokens, j++));
                    restaurant.setFormat(TextUtils2.getArg(tokens, j++));
                    restaurant.setMode(TextUtils2.getArg(tokens, j++));
                    j++;
                    j++;
                    j++;
                    j++;
                    j++;
                    restaurant.setType(TextUtils2.getArg(tokens, j++));
                    // Position 133 is a timestamp that is not kept on the record; its value is
                    // passed to TimeUtils.saveDeltaFromTimestamp once for each record.
                    String lastModified = TextUtils2.getArg(tokens, j++);
                    TimeUtils.saveDeltaFromTimestamp(context, lastModified);
                    restaurant.setThumbnailAlt(TextUtils2.getArg(tokens, j++));
                    j++;
                    j++;
                    j++;
                    j++;
                    j++;
                    restaurant.setOrigin2(TextUtils2.getArg(tokens, j++));
                    j++;
                    j++;
                    j++;
                    j++;
                    j++;

                    restaurant.setState2(TextUtils2.getArg(tokens, j++));
                    restaurant.setArchived(TextUtils2.getArg(tokens, j++));
                    j++;
                    j++;
                    restaurant.setRule(TextUtils2.getArg(tokens, j++));

                    j++;
                    j++;

                    restaurant.setPriority(TextUtils2.getArg(tokens, j++));
                    restaurant.setCondition(TextUtils2.getArg(tokens, j++));
                    j++;
                    restaurant.setSummary(TextUtils2.getArg(tokens, j++));
                    restaurant.setServiceCharge(TextUtils2.getArg(tokens, j++));
                    restaurant.setWeightFactor(TextUtils2.parseFloatArg(tokens, j++));
                    restaurant.setPenalty(TextUtils2.parseFloatArg(tokens, j++));
                    j++;
                    j++;
                    j++;
                    j++;
                    j++;
                    j++;
                    j++;
                    restaurant.setShareUrl(TextUtils2.getArg(tokens, j++));
                    restaurant.setRuleText(TextUtils2.getArg(tokens, j++));
                    restaurant.setStatusNote(TextUtils2.getArg(tokens, j++));
                    restaurant.setSubLabel(TextUtils2.getArg(tokens, j++));
                    restaurant.setIconText(TextUtils2.getArg(tokens, j++));

                    // The rows were deleted before the loop, so every record is written with
                    // insertRestaurant.
                    DatabaseHolder.getInstance(context).getOrderTable().insertRestaurant(restaurant);

                    new LocationPrefs(context).saveAddress(address);

                    restaurantList.add(restaurant);

                    // Connects only when the Wi-Fi setting in LocationPrefs is on; syncTechProps
                    // connects without this check.
                    if (new LocationPrefs(context).isWifiOn()) {
                        new WifiConnector(context).connect(restaurant);
                    }
                    // In test mode the requested id and each record's store code are saved, so the
                    // stored store code comes from the last record visited.
                    if (AppUtil.isTestMode()) {
                        new LocationPrefs(context).saveRestaurantId(restaurantId);
                        new LocationPrefs(context).saveStoreCode(restaurant.getStoreCode());
                    }
                    // Called once per record, with the record's rank as the first argument; an
                    // exception from it leaves the loop, so the records after it are not
                    // processed.
                    new AppConfigSync(context).syncAppConfig(restaurant.getRank(), false);
                }
                // Saved once, after the loop. If no record had a non-blank value, what is saved is
                // the last record's value, or null when facilityName was the only entry.
                new LocationPrefs(context).saveDefaultRestaurant(defaultRestaurantName, defaultRestaurantCode);
                // Cleared only when rows were replaced; an empty reply leaves the cache alone,
                // which differs from syncTechProps.
                AppSession.clearCache(context);
            }
        } catch (ServiceException e) {
            throw e;
        } finally {
            Preferences.getInstance(context).putBoolean("hasNewRestaurant", false);
        }

        // null when the reply was empty; otherwise the records in iteration order.
        return restaurantList;
    }

    /**
     * Maps a record's currency word to a string resource, ignoring case: "EUROS" or "euros" gives
     * Currency_Euro, and "Rupees" gives Currency_Rs. Any other value falls back to
     * Currency_Dollar, including null, because equalsIgnoreCase(null) is false, so every input
     * gets one of the three strings.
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
     * Opens the phone dialer with the current restaurant's number filled in; ACTION_DIAL lets the
     * user confirm and does not place the call itself. The number is the description field of the
     * restaurant whose id the session holds, read from the local table.
     */
    public void callRestaurant(Activity activity) {
        String phoneNumber = null;
        RestaurantSync restaurantFacade= new RestaurantSync(context);
        OfferDetail currRestaurant = restaurantFacade.getRestaurant(AppSession.getInstance(context).getRestaurantId());

        // A missing restaurant or an empty description leaves phoneNumber null, which selects the
        // not-available message below.
        if (currRestaurant != null && currRestaurant.getDescription().length() > 0) {
            phoneNumber = currRestaurant.getDescription();
        }
        String msg = "Unable to make call!!";
        if (phoneNumber != null) {
            Intent phoneCallIntent = new Intent(Intent.ACTION_DIAL);
            phoneCallIntent.setData(Uri.parse("tel:" + phoneNumber));
            // resolveActivity returns null when no installed app handles the dial intent; the code
            // then falls through to the generic message instead of calling startActivity.
            if (context.getPackageManager().resolveActivity(phoneCallIntent, 0) != null) {
                activity.startActivity(phoneCallIntent);
                return;
            }
        } else {
            msg = context.getResources().getString(R.string.msgContactNotAvailable);
        }
        // Reached in both failure cases: with no dialer app the message is "Unable to make
        // call!!", and with no number it is the msgContactNotAvailable text.
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * isAlternate chose another call name for the same request; parsing and storage are
     * identical either way.
     */
    public void syncTechProps(boolean isAlternate) {
        // Re-reads detail records and writes them with updateDetails. The layout starts with rank
        // at 0 and phone at 1, so it lacks the eight positions (label through link) that
        // fetchRestaurants reads. Unlike fetchRestaurants, it does not delete or insert rows, does
        // not check the Wi-Fi setting and returns nothing; it clears the session cache and
        // broadcasts even when the reply is empty.
        Service serviceObj = null;
        Map<String, String> params = buildParams(AppSession.getInstance(context));
        // Set before the request and cleared in finally, as in the other sync methods.
        Preferences.getInstance(context).putBoolean("hasChangesForTechProp", true);
        try {
            if (isAlternate) {
                serviceObj= callService(params, "a1019", "s1018");
            } else {
                serviceObj= callService(params, "a1019", "s1018");
            }

            // Reached only if callService returned; a ServiceException skips straight to the
            // finally block.
            AttributesList list = serviceObj.getDataList();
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
                    restaurant.setRank(AppUtil.parseIntSafe(AppUtil.getStringAt(tokens, j++)));
                    restaurant.setPhone(AppUtil.getStringAt(tokens, j++));
                    restaurant.setRating(AppUtil.parseFloatSafe(AppUtil.getStringAt(tokens, j++)));
                    restaurant.setWebsite(AppUtil.getStringAt(tokens, j++));
                    restaurant.setImageLink(AppUtil.getStringAt(tokens, j++));
                    restaurant.setThumbnail(currencyName(AppUtil.getStringAt(tokens, j++)));
                    // Position 6 is kept out of the record and saved to LocationPrefs after the
                    // update, like position 14 in fetchRestaurants.
                    String address = AppUtil.getStringAt(tokens, j++);
                    restaurant.setWidth(AppUtil.parseIntSafe(tokens[j++]));
                    restaurant.setEmail(AppUtil.getStringAt(tokens, j++));
                    restaurant.setDistance(AppUtil.parseFloatSafe(tokens[j++]));
                    restaurant.setScore(AppUtil.parseFloatSafe(tokens[j++]));
                    restaurant.setStreet(AppUtil.getStringAt(tokens, j++));
                    restaurant.setZipCode(AppUtil.getStringAt(tokens, j++));
                    restaurant.setName(AppUtil.getStringAt(tokens, j++));
                    restaurant.setAddress(AppUtil.getStringAt(tokens, j++));
                    restaurant.setCity(AppUtil.getStringAt(tokens, j++));
                    restaurant.setRegion(AppUtil.getStringAt(tokens, j++));
                    restaurant.setDistrict(AppUtil.getStringAt(tokens, j++));
                    restaurant.setProvider(AppUtil.getStringAt(tokens, j++));
                    restaurant.setFax(AppUtil.getStringAt(tokens, j++));
                    restaurant.setStatus(AppUtil.getStringAt(tokens, j++));
                    restaurant.setCategory(AppUtil.getStringAt(tokens, j++));
                    restaurant.setStartTime(AppUtil.parseLongSafe(AppUtil.getStringAt(tokens, j++)));
                    restaurant.setHeight(AppUtil.parseIntSafe(AppUtil.getStringAt(tokens, j++)));
                    restaurant.setCount(AppUtil.parseIntSafe(AppUtil.getStringAt(tokens, j++)));
                    restaurant.setWeight(AppUtil.parseFloatSafe(AppUtil.getStringAt(tokens, j++)));
                    restaurant.setCountry(AppUtil.getStringAt(tokens, j++));
                    restaurant.setState(AppUtil.getStringAt(tokens, j++));
                    restaurant.setBrand(AppUtil.getStringAt(tokens, j++));
                    restaurant.setModel(AppUtil.getStringAt(tokens, j++));
                    restaurant.setNotes(AppUtil.getStringAt(tokens, j++));
                    restaurant.setReference(AppUtil.getStringAt(tokens, j++));
                    restaurant.setKeyword(AppUtil.getStringAt(tokens, j++));
                    restaurant.setSku(AppUtil.getStringAt(tokens, j++));
                    restaurant.setBarcode(AppUtil.getStringAt(tokens, j++));
                    restaurant.setLandmark(AppUtil.getStringAt(tokens, j++));
                    restaurant.setPriceText(AppUtil.getStringAt(tokens, j++));
                    restaurant.setAmountText(AppUtil.getStringAt(tokens, j++));
                    restaurant.setFlag(AppUtil.getStringAt(tokens, j++));
                    restaurant.setColor(AppUtil.getStringAt(tokens, j++));
                    restaurant.setSize(AppUtil.getStringAt(tokens, j++));
                    restaurant.setMaterial(AppUtil.getStringAt(tokens, j++));
                    restaurant.setWarranty(AppUtil.getStringAt(tokens, j++));
                    restaurant.setOrigin(AppUtil.getStringAt(tokens, j++));
                    restaurant.setBadge(AppUtil.getStringAt(tokens, j++));
                    restaurant.setIconUrl(AppUtil.getStringAt(tokens, j++));
                    restaurant.setBannerUrl(AppUtil.getStringAt(tokens, j++));
                    restaurant.setShortText(AppUtil.getStringAt(tokens, j++));
                    restaurant.setLongText(AppUtil.getStringAt(tokens, j++));
                    restaurant.setImageAlt(AppUtil.getStringAt(tokens, j++));
                    restaurant.setTagList(AppUtil.getStringAt(tokens, j++));
                    restaurant.setCtaText(AppUtil.getStringAt(tokens, j++));
                    restaurant.setLinkUrl(AppUtil.getStringAt(tokens, j++));
                    restaurant.setPricing(AppUtil.getStringAt(tokens, j++));
                    restaurant.setAudience(AppUtil.getStringAt(tokens, j++));
                    restaurant.setVisibility(AppUtil.getStringAt(tokens, j++));
                    restaurant.setMethod(AppUtil.getStringAt(tokens, j++));
                    j++;
                    restaurant.setTier(AppUtil.getStringAt(tokens, j++));
                    restaurant.setVariant(AppUtil.getStringAt(tokens, j++));
                    restaurant.setApproval(AppUtil.getStringAt(tokens, j++));
                    restaurant.setMinAmount(TextUtils2.parseFloatArg(tokens, j++));
                    restaurant.setMaxAmount(TextUtils2.parseFloatArg(tokens, j++));
                    restaurant.setDeadline(AppUtil.getStringAt(tokens, j++));
                    restaurant.setLanguage(AppUtil.getStringAt(tokens, j++));
                    restaurant.setCreatedAt(TextUtils2.parseLongArg(tokens, j++));
                    j++;
                    restaurant.setUpdatedAt(AppUtil.getStringAt(tokens, j++));
                    restaurant.setTimezone(AppUtil.getStringAt(tokens, j++));
                    restaurant.setSchedule(AppUtil.getStringAt(tokens, j++));
                    restaurant.setPeriod(AppUtil.getStringAt(tokens, j++));
                    restaurant.setFrequency(AppUtil.getStringAt(tokens, j++));
                    restaurant.setRecipient(AppUtil.getStringAt(tokens, j++));
                    j++;
                    j++;
                    j++;
                    j++;
                    restaurant.setSender(AppUtil.getStringAt(tokens, j++));
                    restaurant.setShippingNote(AppUtil.getStringAt(tokens, j++));
                    restaurant.setTemplate(AppUtil.getStringAt(tokens, j++));
                    restaurant.setSubject(AppUtil.getStringAt(tokens, j++));
                    restaurant.setReplyTo(AppUtil.getStringAt(tokens, j++));
                    restaurant.setTagline(AppUtil.getStringAt(tokens, j++));
                    restaurant.setFooter(AppUtil.getStringAt(tokens, j++));

                    j++;
                    j++;
                    j++;
                    restaurant.setEnabled(AppUtil.getStringAt(tokens, j++));
                    restaurant.setHeader(AppUtil.getStringAt(tokens, j++));
                    j++;
                    restaurant.setPublished(AppUtil.getStringAt(tokens, j++));
                    j++;
                    j++;
                    j++;
                    restaurant.setApproved(AppUtil.getStringAt(tokens, j++));
                    restaurant.setDeleted(AppUtil.getStringAt(tokens, j++));
                    restaurant.setLocked(AppUtil.getStringAt(tokens, j++));
                    j++;
                    restaurant.setCouponCode(AppUtil.getStringAt(tokens, j++));
                    restaurant.setItemCount(AppUtil.parseIntSafe(AppUtil.getStringAt(tokens, j++)));
                    restaurant.setTheme(AppUtil.getStringAt(tokens, j++));
                    restaurant.setDiscountRate(AppUtil.parseFloatSafe(AppUtil.getStringAt(tokens, j++)));
                    restaurant.setComment(AppUtil.getStringAt(tokens, j++));
                    restaurant.setConfirmed(AppUtil.getStringAt(tokens, j++));
                    // Same first-non-blank rule as in fetchRestaurants, here at positions 104 and
                    // 105.
                    if (AppUtil.isBlank(defaultRestaurantName)) {
                        defaultRestaurantName = TextUtils2.getArg(tokens, j);
                    }
                    j++;
                    if (AppUtil.isBlank(defaultRestaurantCode)) {
                        defaultRestaurantCode = TextUtils2.getArg(tokens, j);
                    }
                    j++;
                    restaurant.setMaxUses(TextUtils2.parseIntArg(tokens, j++));
                    restaurant.setNote2(TextUtils2.getArg(tokens, j++));
                    // Reads position 108. The next two increments skip 109 and 110, and 110
                    // matches the position where fetchRestaurants reads the callback.
                    restaurant.setRef2(TextUtils2.getArg(tokens, j++));
                    j++;
                    j++;
                    restaurant.setImageUrl(TextUtils2.getArg(tokens, j++));
                    restaurant.setMinQuantity(TextUtils2.parseIntArg(tokens, j++));
                    j++;
                    restaurant.setTheme2(TextUtils2.getArg(tokens, j++));
                    restaurant.setLayout(TextUtils2.getArg(tokens, j++));
                    restaurant.setSource(TextUtils2.getArg(tokens, j++));
                    restaurant.setFormat(TextUtils2.getArg(tokens, j++));
                    restaurant.setMode(TextUtils2.getArg(tokens, j++));

                    j++;
                    j++;
                    j++;
                    j++;
                    j++;
                    restaurant.setType(TextUtils2.getArg(tokens, j++));
                    // Position 125, which matches position 133 in fetchRestaurants.
                    String lastModified = TextUtils2.getArg(tokens, j++);
                    TimeUtils.saveDeltaFromTimestamp(context, lastModified);
                    restaurant.setThumbnailAlt(TextUtils2.getArg(tokens, j++));
                    j++;
                    j++;
                    j++;
                    j++;
                    j++;
                    restaurant.setOrigin2(TextUtils2.getArg(tokens, j++));
                    j++;
                    j++;
                    j++;
                    j++;
                    j++;
                    restaurant.setState2(TextUtils2.getArg(tokens, j++));
                    restaurant.setArchived(TextUtils2.getArg(tokens, j++));
                    j++;
                    j++;
                    restaurant.setRule(TextUtils2.getArg(tokens, j++));
                    j++;
                    j++;
                    restaurant.setPriority(TextUtils2.getArg(tokens, j++));
                    restaurant.setCondition(TextUtils2.getArg(tokens, j++));
                    j++;
                    restaurant.setSummary(TextUtils2.getArg(tokens, j++));
                    restaurant.setServiceCharge(TextUtils2.getArg(tokens, j++));
                    restaurant.setWeightFactor(TextUtils2.parseFloatArg(tokens, j++));
                    restaurant.setPenalty(TextUtils2.parseFloatArg(tokens, j++));
                    j++;
                    j++;
                    j++;
                    j++;
                    j++;
                    j++;
                    j++;
                    restaurant.setShareUrl(TextUtils2.getArg(tokens, j++));
                    restaurant.setRuleText(TextUtils2.getArg(tokens, j++));
                    restaurant.setStatusNote(TextUtils2.getArg(tokens, j++));
                    restaurant.setSubLabel(TextUtils2.getArg(tokens, j++));
                    restaurant.setIconText(TextUtils2.getArg(tokens, j++));
                    // Written with updateDetails rather than insertRestaurant, and no rows are
                    // deleted before the loop.
                    DatabaseHolder.getInstance(context).getOrderTable().updateDetails(restaurant);
                    new LocationPrefs(context).saveAddress(address);
                    // Connects for every record, without the Wi-Fi preference check that
                    // fetchRestaurants makes.
                    new WifiConnector(context).connect(restaurant);
                }
                new LocationPrefs(context).saveDefaultRestaurant(defaultRestaurantName, defaultRestaurantCode);
            }
            // Outside the non-empty check, so the cache is cleared and listeners are notified even
            // when the reply had no rows.
            AppSession.clearCache(context);
            // LocalBroadcastManager delivers the intent only within this app's process, to
            // receivers registered for the "OnTechPropChange" action. It is sent after the writes
            // above, so a receiver that reloads sees them.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("OnTechPropChange"));
        } catch (ServiceException e) {
            throw e;
        } finally {
            Preferences.getInstance(context).putBoolean("hasChangesForTechProp", false);
        }
    }

    /**
     * Stores the given time against the restaurant row (milliseconds since the epoch when called
     * from checkForChanges), then clears the session cache as the other writers here do.
     */
    public void updateLastModified(int restaurantId, long lastModified) {
        DatabaseHolder.getInstance(context).getOrderTable().updateLastModified(restaurantId, lastModified);
        AppSession.clearCache(context);
    }

    /**
     * Polls the service for a change report and replays only the data sets it marks. The order of
     * the checks is the order of the syncs: new restaurants, restaurant details, tech props, menu
     * categories, items and options, schedules, associations, banners, addresses, app config and
     * corporate addresses. An exception from any sync leaves the method, so later syncs and the
     * last-modified update do not run.
     */
    public void checkForChanges() {
        Map<String, String> params = buildParams(AppSession.getInstance(context));
        params.put("restaurantId", String.valueOf(AppSession.getInstance(context).getRestaurantId()));
        // Both the restaurant id and the tech-prop timestamp come from the current AppSession.
        params.put("lastModifiedTimeForTechProp", String.valueOf(AppSession.getInstance(context).getLastModifiedTimeForTechProp()));
        HashMap<String, String> respMap = null;

        Service serviceObj = callService(params, "a1019", "s2026");
        // These checks cover a null service object, a null data list and an empty one; in each
        // case respMap stays null and nothing further happens.
        if (serviceObj!=null && serviceObj.getDataList()!=null && serviceObj.getDataList().size()>0) {
            respMap = serviceObj.getDataList().get(0);
        }

        if (respMap != null) {
            boolean withChanges = false;

            // A flag is true only for "Y" in either case. A missing key gives null, and
            // "Y".equalsIgnoreCase(null) is false, so an absent flag means no change. For example,
            // {hasNewRestaurant=y, hasChangesForBanner=N} runs only fetchRestaurants, and only
            // outside test mode.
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

            // Passed on before any sync runs; fetchRestaurants and syncTechProps later call the
            // same method with each record's timestamp.
            TimeUtils.saveDeltaFromTimestamp(context, respMap.get("currentServerTime"));

            // In test mode a new-restaurant flag is ignored and does not set withChanges;
            // otherwise fetchRestaurants is called with 0 as the id.
            if (!AppUtil.isTestMode() && hasNewRestaurant) {
                fetchRestaurants(0);
                withChanges = true;
            }
            // This sync and the later ones read the restaurant id from the session at the moment
            // each is called.
            if (hasChangesForRestaurant) {
                syncRestaurant(AppSession.getInstance(context).getRestaurantId());
                withChanges = true;
            }
            // Runs after fetchRestaurants, so rows inserted there are already in the table when
            // updateDetails writes.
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
                new RestaurantSchedule(context).getScheduleList(AppSession.getInstance(context).getRestaurantId(), "", false);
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
                new AppConfigSync(context).syncAppConfig(AppSession.getInstance(context).getRestaurantId(), false);
                withChanges = true;
            }
            if (hasChanges4CorpDelAddress) {
                new DeliveryAddressService(context).getLocations();
                withChanges = true;
            }
            // True only when at least one sync ran.
            if (withChanges) {
                // The value stored is the device clock after all the syncs, in milliseconds since
                // the epoch, not the server time received above.
                updateLastModified(AppSession.getInstance(context).getRestaurantId(), new Date().getTime());
            }
        }
    }

}
