/*
 * Keeps a local table of restaurant records, reached through DatabaseHolder's menu table, in step
 * with a remote service, and answers lookups from that table. syncData sends the last sync time
 * kept in the "iMenu4u" preferences and stores the server clock delta. On a "Y" change flag it
 * runs a full reload through fetchItems, which empties the table and reinserts one record per
 * '~'-separated string, then saves the new sync time. Without that flag it falls back to
 * loadServerData, which only updates open status on existing rows. Most other methods pass
 * straight through to the table.
 */
package app.order.service;

import android.content.Context;
import android.content.SharedPreferences;

import app.config.AppSession;
import app.data.model.AttributesList;
import app.data.model.NoteList;
import app.data.model.OfferRule;
import app.data.model.ProfileDetails;
import app.database.tables.PersonDao;
import app.database.tables.RestaurantDeploymentDao;
import app.db.DatabaseHolder;
import app.util.AppUtil;
import app.util.TimeUtils;
import app.util2.TextUtils2;

import app.base.BaseService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class RestaurantDao extends BaseService {

    public RestaurantDao(Context context) {
        super(context);
    }

    /**
     * Returns -1 when no time was ever stored, and that -1 is sent to the server as is. Any other
     * value at or below zero is replaced by the server-adjusted current time and saved, so a
     * stored 0 yields now. The key "lastCyncTime" must match the one written in setLastSyncTime.
     */
    private long getLastSyncTime(){
        long timestamp = context.getSharedPreferences("iMenu4u", Context.MODE_PRIVATE).getLong("lastCyncTime", -1);
        if(timestamp <= 0 && timestamp != -1) {
            timestamp = TimeUtils.getAdjustedNow(context).getTime();
            setLastSyncTime(timestamp);
        }
        return timestamp;
    }

    /**
     * Downloads nothing itself. It builds three banner URLs as urlRoot plus file name plus
     * urlRoot2 and evicts each one from Universal Image Loader's memory and disk caches. Each
     * eviction has its own try, so a failure on one image is swallowed and the others are still
     * cleared.
     */
    public void downloadBanners() {
        String urlRoot = "https://images.example/RestoWeb/FileRendererServlet?fileName=30_";
        String urlRoot2 = "&imgLoc=misc";
        String[] bannerImages = {"master_banner_new_3.jpeg","master_banner_new_2.jpeg","master_banner_new_1.jpeg"};

        for(int i=0;i<bannerImages.length;i++){
            String imageUrl = urlRoot + bannerImages[i] + urlRoot2;
            try{
                // drop cached copies so the images are loaded again
                com.nostra13.universalimageloader.core.ImageLoader imgLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
                com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache(imageUrl, imgLoader.getMemoryCache());
                com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache(imageUrl, imgLoader.getDiskCache());
            }catch(Exception ex){
            }
        }
    }

    public void storeFloatValue(int id, float distance){
        DatabaseHolder.getInstance(context).getMenuTable().setDistance(id, distance);
    }

    public void storeLongValue(int id, long value, int uid){
        DatabaseHolder.getInstance(context).getMenuTable().updateModifiedAndUser(id, value, uid);
    }

    /**
     * Returns true when either the full reload or the open-status refresh ran. Only the first map
     * in the response extras is read, and a null or empty response leads straight to
     * loadServerData.
     */
    public boolean syncData(){
        boolean processedLocal = false;
        Map<String, String> dateParams = new HashMap<String, String>();
        dateParams.put("organizationId", String.valueOf(2));
        dateParams.put("lastCyncTime", String.valueOf(getLastSyncTime()));

        NoteList list = callService(dateParams, "a1047", "s2026");

        HashMap<String, String> map = null;
        if(list != null && list.getExtras() != null && list.getExtras().size() > 0){
            map = list.getExtras().get(0);
        }

        String currentServerTime = null;
        String hasChanges = null;
        if(map != null){
            currentServerTime = map.get("currentServerTime");
            // The server time delta is saved before the reload, so the getAdjustedNow value stored
            // below as the sync time already follows the server's clock.
            TimeUtils.saveDeltaFromTimestamp(context, currentServerTime);
            hasChanges = map.get("hasChanges4Rest4MasterApp");
            if("Y".equalsIgnoreCase(hasChanges)){
                RestaurantDao rs = new RestaurantDao(context);
                // fetchItems with a null filter and restaurant id 0 rebuilds the whole table. The
                // sync time is saved only after it returns, so if it throws, the exception leaves
                // syncData and the previous timestamp is sent again next time.
                rs.fetchItems(null, 0);
                setLastSyncTime(TimeUtils.getAdjustedNow(context).getTime());
                processedLocal = true;
                downloadBanners();
                // Only the full-reload path refreshes banners and app config; the status-only
                // fallback does neither.
                new AppConfigSync(context).syncAppConfig(0, false);
            }
        }
        if(!processedLocal)
            processedLocal = loadServerData();

        return processedLocal;
    }

    /**
     * commit writes synchronously, so the value is stored before the method returns.
     */
    public void setLastSyncTime(long timestamp){
        SharedPreferences pref = context.getSharedPreferences("iMenu4u", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putLong("lastCyncTime", timestamp);
        edit.commit();
    }

    public ArrayList<OfferRule> getAllItems(){
        return DatabaseHolder.getInstance(context).getMenuTable().getCreditDeployments();
    }

    public ArrayList<OfferRule> getItemsByCategory(String category){
        return DatabaseHolder.getInstance(context).getMenuTable().getDeploymentsIn(category);
    }

    public OfferRule getItemById(int id){
        return DatabaseHolder.getInstance(context).getMenuTable().getByDeploymentId(id);
    }

    /**
     * Returns the first local match for the restaurant id. On a local miss it returns the first
     * item from fetchItems, which replaces the entire table with the server's response, not just
     * this restaurant. Returns null when neither source has a match.
     */
    public OfferRule findItem(int restaurantId){
        OfferRule itemToSearch = null;
        //Check local first, if not found then fetch from server
        ArrayList<OfferRule> searchItems = DatabaseHolder.getInstance(context).getMenuTable().searchDeployments(restaurantId, null, null, null, null);

        if(searchItems != null && searchItems.size() > 0)
            itemToSearch = searchItems.get(0);

        if(itemToSearch == null){
            searchItems =  fetchItems(null, restaurantId);
            if(searchItems != null && searchItems.size() > 0)
                itemToSearch = searchItems.get(0);
        }
        return itemToSearch;
    }

    /**
     * Same local lookup as findItem but with no server fallback; returns null when nothing
     * matches.
     */
    public OfferRule findLocalItem(int restaurantId){
        OfferRule itemToSearch = null;
        ArrayList<OfferRule> searchItems = DatabaseHolder.getInstance(context).getMenuTable().searchDeployments(restaurantId, null, null, null, null);

        if(searchItems != null && searchItems.size() > 0)
            itemToSearch = searchItems.get(0);
        return itemToSearch;
    }

    public ArrayList<OfferRule> searchItems(int restaurantId, String name, SortedSet<String> categorySet, Set<String> cuisineSet, String exclude){
        return DatabaseHolder.getInstance(context).getMenuTable().searchDeployments(restaurantId, name, categorySet, cuisineSet, exclude);
    }

    /**
     * Requests the restaurant list from service s2001. When the response holds any attributes, it
     * replaces the local table with one OfferRule per map entry, then saves categories, payment
     * settings and delivery settings to LocationPrefs. Returns the inserted items, or null when
     * the response is empty; in that case the table and preferences are left untouched.
     */
    public ArrayList<OfferRule> fetchItems(String filter, int restaurantId) {
        ArrayList<OfferRule> itemList = null;
        ProfileDetails currentPerson = null;
        boolean updateCommon = false;
        int commonUserId = 0;
        boolean dineInMode = AppUtil.isDineInMode(context);
        Map<String, String> reqParams = new HashMap<String, String>();
        reqParams.put("organizationId", String.valueOf(2));
        reqParams.put("filter", filter);
        reqParams.put("groupName", "");
        reqParams.put("restaurantId", String.valueOf(restaurantId));
        // In dine-in mode the current person's contact fields are added. The person is read
        // without a null check, so one must exist here.
        if(dineInMode){
            UserAccountService acctService = new UserAccountService(context);
            currentPerson = acctService.getCurrentPerson();
            reqParams.put("emailId", currentPerson.getStreet());
            reqParams.put("phoneNo", currentPerson.getPhone());
            reqParams.put("socialKey", currentPerson.getWebsite());
            // A person with flags at or below zero sends their points as pId4CmnUsrId and sets
            // updateCommon, so the common user id from the response is saved at the end.
            if(currentPerson.getFlags() <= 0){
                reqParams.put("pId4CmnUsrId", String.valueOf(currentPerson.getPoints()));
                updateCommon = true;
            }
        }
        long validationTime = TimeUtils.getAdjustedNow(context).getTime();
        reqParams.put("validationTime", String.valueOf(validationTime));
        reqParams.put("_test", new LocationPrefs(context).getTestValue());

        // The "hasChanges4Rest4MasterApp" flag is true only while the request and rebuild run. The
        // finally block clears it whether they succeed or throw.
        Preferences.getInstance(context).putBoolean("hasChanges4Rest4MasterApp", true);

        try{
            NoteList dataList = callService(reqParams, "a1047", "s2001");

            AttributesList attributeList = dataList.getExtras();
            SortedSet<String> categorySet = new TreeSet<String>();
            if(!attributeList.isEmpty()){
                String publicKey = null;
                String cardStoreName = null;
                String deliveryZone = null;
                String distanceUnit = null;
                int zoneDistance = -1;

                HashMap<String, String> attributeMap = (HashMap<String, String>) attributeList.getAttributes(0);
                itemList = new ArrayList<OfferRule>();
                RestaurantDeploymentDao dao = DatabaseHolder.getInstance(context).getMenuTable();
                //Clean up Table
                dao.deleteAll();

                // The table is emptied before any record is parsed, so rows missing from the
                // response disappear. An exception partway through leaves only the rows inserted
                // so far.
                String[] params = null;
                for (String key : attributeMap.keySet()){
                    String value = attributeMap.get(key);

                    // each value is a '~' separated restaurant record
                    params = value.split("~");

                    OfferRule item = new OfferRule();
                    // Fields map by fixed position in the split record. Positions 24, 28 and 29
                    // are not read, and positions 21 to 23, 25, 32 and 33 feed the shared settings
                    // below rather than the item.
                    item.setPageSize(TextUtils2.parseIntArg(params, 0));
                    item.setPageIndex(TextUtils2.parseIntArg(params, 1));
                    item.setSequence(TextUtils2.parseIntArg(params, 2));
                    item.setSourceId(TextUtils2.getArg(params, 3));
                    item.setMaxPerUser(TextUtils2.parseIntArg(params, 4));
                    item.setMethod(TextUtils2.getArg(params, 5));
                    item.setPriority(TextUtils2.parseIntArg(params, 6));
                    item.setOwner(TextUtils2.getArg(params, 7));
                    item.setReason(TextUtils2.getArg(params, 8));
                    item.setToken(TextUtils2.getArg(params, 9));
                    item.setGroup(TextUtils2.getArg(params, 10));
                    item.setLongitude(TextUtils2.parseDoubleArg(params, 11));
                    item.setLatitude(TextUtils2.parseDoubleArg(params, 12));
                    item.setNote(TextUtils2.getArg(params, 13));
                    item.setZone(TextUtils2.getArg(params, 14));
                    item.setOrigin(TextUtils2.getArg(params, 15));
                    item.setSource(TextUtils2.getArg(params, 16));
                    item.setExpiresAt(TextUtils2.parseLongArg(params, 17));
                    item.setEnabled(TextUtils2.getArg(params, 18));
                    item.setActive(TextUtils2.getArg(params, 19));
                    item.setExtra(TextUtils2.getArg(params, 20));
                    // For public key, card store name and delivery zone, the first non-blank value
                    // across records wins, and zone distance keeps the first value other than -1.
                    // For example, public keys blank, "k1", "k2" give "k1". HashMap iteration
                    // order decides which record counts as first.
                    if(AppUtil.isBlank(publicKey))
                        publicKey = TextUtils2.getArg(params,21);
                    if(AppUtil.isBlank(cardStoreName))
                        cardStoreName = TextUtils2.getArg(params,22);
                    if(AppUtil.isBlank(deliveryZone))
                        deliveryZone = TextUtils2.getArg(params,23);
                    if(zoneDistance == -1)
                        zoneDistance = TextUtils2.parseIntArg(params,25);
                    item.setChannel(TextUtils2.getArg(params,26));
                    item.setExtra2(TextUtils2.getArg(params, 27));
                    item.setExtra3(TextUtils2.getArg(params, 30));
                    item.setMeta(TextUtils2.getArg(params, 31));
                    // Distance unit and common user id are overwritten on every record, so the
                    // last record iterated supplies both.
                    distanceUnit = TextUtils2.getArg(params, 32);
                    commonUserId = TextUtils2.parseIntArg(params, 33);
                    item.setDetail(TextUtils2.getArg(params, 34));

                    // insertDeployment returns the new row's key, which resetIndex writes back
                    // onto the item before it joins the returned list.
                    int primaryKey = dao.insertDeployment(item);
                    item.resetIndex(primaryKey);
                    itemList.add(item);
                    // Field 16 holds comma-separated categories. Each one is trimmed into a
                    // TreeSet, so "Thai, Indian" and "Indian" from two records give the sorted,
                    // de-duplicated set Indian, Thai.
                    String[] categories = AppUtil.isBlank(item.getSource())?null:item.getSource().split(",");
                    int catCount = categories != null?categories.length:0;
                    for(int i=0;i<catCount;i++){
                        categorySet.add(categories[i].trim());
                    }
                    try{
                        String urlRoot = "https://images.example/RestoWeb/FileRendererServlet?fileName=";
                        String urlRoot2 = "_logo.png&imgLoc=receipt_images";
                        // The logo URL is keyed by the item's page index. Evicting it from both
                        // caches makes the next display load the image again, and failures are
                        // ignored per item.
                        String imageUrl = urlRoot + item.getPageIndex() + urlRoot2;
                        com.nostra13.universalimageloader.core.ImageLoader imgLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
                        com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache(imageUrl, imgLoader.getMemoryCache());
                        com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache(imageUrl, imgLoader.getDiskCache());
                    }catch(Exception e){
                    }
                }
                // These preferences are written only after every record was inserted, so a failed
                // parse leaves the previous categories and settings in place.
                LocationPrefs prefs = new LocationPrefs(context);
                prefs.setCategories(categorySet);
                prefs.setLoaded(true);
                prefs.setPaymentConfig(publicKey, cardStoreName);
                prefs.setDeliveryConfig(deliveryZone, zoneDistance, distanceUnit);
                if(updateCommon)
                    new PersonDao(context).updateCommonUserId(commonUserId);

            }
        }catch(Exception e){
            // Rethrows the exception unchanged, so callers see the original exception after the
            // finally block has run.
            throw e;
        }finally{
            Preferences.getInstance(context).putBoolean("hasChanges4Rest4MasterApp", false);
        }
        return itemList;
    }

    public Map<Integer, String> getIdToNameMap(){
        return DatabaseHolder.getInstance(context).getMenuTable().getRestaurantNames();
    }

    /**
     * Refreshes open status without clearing the table. Service s2142 returns '~'-separated
     * records: field 0 is the row id, and fields 1 and 2 are passed to updateOpenStatus. Returns
     * true and marks LocationPrefs loaded only when the response has attributes.
     */
    public boolean loadServerData() {
        boolean processed = false;
        Map<String, String> reqParams = new HashMap<String, String>();
        reqParams.put("organizationId", String.valueOf(2));
        long validationTime = TimeUtils.getAdjustedNow(context).getTime();
        reqParams.put("validationTime", String.valueOf(validationTime));

        NoteList dataList = callService(reqParams, "a1047", "s2142");

        AttributesList attributeList = dataList.getExtras();
        if(!attributeList.isEmpty()) {

            HashMap<String, String> attributeMap = (HashMap<String, String>) attributeList.getAttributes(0);
            RestaurantDeploymentDao dao = DatabaseHolder.getInstance(context).getMenuTable();

            String[] params = null;
            for (String key : attributeMap.keySet()){
                String value = attributeMap.get(key);

                params = value.split("~");
                dao.updateOpenStatus(TextUtils2.parseIntArg(params, 0),TextUtils2.getArg(params, 1), TextUtils2.getArg(params, 2));
            }
            new LocationPrefs(context).setLoaded(true);
            processed = true;
        }
        return processed;
    }

    public String getCuisine(int restaurantId){
        return DatabaseHolder.getInstance(context).getMenuTable().getCuisine(restaurantId);
    }

    public int getFacilityId(int restaurantId){
        return DatabaseHolder.getInstance(context).getMenuTable().getFacilityId(restaurantId);
    }

    public String getFeatureRating(int restaurantId){
        return DatabaseHolder.getInstance(context).getMenuTable().getFeatureRating(restaurantId);
    }

    public String getRating(int restaurantId){
        return DatabaseHolder.getInstance(context).getMenuTable().getRating(restaurantId);
    }

    public ArrayList<OfferRule> getDeploymentsInList(String sqlIn){
        return DatabaseHolder.getInstance(context).getMenuTable().getDeploymentsInList(sqlIn);
    }

    public boolean hasItems(){
        return DatabaseHolder.getInstance(context).getMenuTable().hasDeployments();
    }

    /**
     * Resets distances on all rows without deleting them; reset below does the same for user ids.
     */
    public void clear(){
        DatabaseHolder.getInstance(context).getMenuTable().resetDistances();
    }

    public void reset(){
        DatabaseHolder.getInstance(context).getMenuTable().resetUserIds();
    }

    /**
     * Calls service s2163 with parameters built from the current AppSession. Returns true only
     * when the first response map's "status" equals "Y" ignoring case. Only then are its publicKey
     * and paymentProcessor saved to LocationPrefs; otherwise the stored payment settings stay as
     * they were.
     */
    public boolean checkPaymentEnabled(){

        boolean paymentEnabled = false;

        NoteList dataList = callService(buildParams(AppSession.getInstance(context)), "a1047", "s2163");

        HashMap<String, String> attributeMap = null;
        if(dataList != null && dataList.getExtras() != null && dataList.getExtras().size() > 0){
            attributeMap = dataList.getExtras().get(0);
        }

        if(attributeMap != null){
            String enabledIndicator = attributeMap.get("status");
            if("Y".equalsIgnoreCase(enabledIndicator)){
                paymentEnabled = true;
                new LocationPrefs(context).setPaymentConfig(attributeMap.get("publicKey"), attributeMap.get("paymentProcessor"));
            }
        }
        return paymentEnabled;
    }
}
