/*
 * Keeps the banner list shown for a restaurant. syncBanners pulls banner records from a remote
 * service, turns each tilde-separated value into a record with parseBanner, and updates or inserts
 * it in the BannerStore. It then sends a local "RefreshBanner" broadcast. getBanners merges three
 * sources in display order: a test-mode notice, banners built on each call for today's orders, and
 * the stored banners. The "hasChangesForBanner" preference is true while a sync runs.
 */
package app.order.service;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.base.BaseService;
import app.exception.ServiceException;
import app.util.AppUtil;
import app.util.TimeUtils;
import app.config.AppSession;
import app.db.DatabaseHolder;
import app.database.tables.BannerStore;
import app.data.model.AttributesList;
import app.data.model.OrderRecord;
import app.data.model.PaymentDetails;
import app.util2.TextUtils2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BannerManager extends BaseService {

    public BannerManager(Context context) {
        super(context);
    }

    /**
     * Empties the restaurant directory before fresh banner data is stored. listFiles returns null
     * when the path is not a readable directory, so a missing folder just returns. A failed delete
     * is ignored.
     */
    private void clearCache() {
        File[] files = new File(AppUtil.getRestaurantDir(context)).listFiles();
        if(files == null) {
            return;
        }
        for(File file : files) {
            file.delete();
        }
    }

    /**
     * Builds an in-memory banner that is never stored, for the test-mode and order banners.
     * Status, placed-at, notes, rating and the "NB" label are fixed for every call.
     */
    private OrderRecord buildBanner(String customerName, String serviceType,
                                    String address, String cancelReason, long updatedAt, long lastSyncedAt) {
        OrderRecord banner = new OrderRecord();
        banner.setCustomerName(customerName);
        banner.setServiceType(serviceType);
        banner.setStatus(20);
        banner.setPlacedAt("FFFFFF");
        banner.setNotes("000000");
        banner.setAddress(address);
        banner.setRating(90);
        banner.setCancelReason(cancelReason);
        banner.setUpdatedAt(updatedAt);
        banner.setLastSyncedAt(lastSyncedAt);
        banner.setTableLabel("NB");
        return banner;
    }

    /**
     * Stores a device-made banner with its end time from the adjusted clock, tracking URL "N" and
     * created-at 0, and returns insertBanner's result. saveBanner builds the same record but
     * discards that result.
     */
    public int addBanner(int restaurantId, String customerName, String serviceType, String tableLabel) {
        OrderRecord banner = new OrderRecord();
        banner.setRestaurantId(restaurantId);
        banner.setTableLabel(tableLabel);
        banner.setCustomerName(customerName);
        banner.setServiceType(serviceType);
        banner.setEndTime(TimeUtils.getAdjustedNow(context).getTime());
        banner.setTrackingUrl("N");
        banner.setCreatedAt(0);
        return DatabaseHolder.getInstance(context).getTokenTable().insertBanner(banner);
    }

    public void saveBanner(int restaurantId, String customerName, String serviceType, String tableLabel) {
        OrderRecord banner = new OrderRecord();
        banner.setRestaurantId(restaurantId);
        banner.setTableLabel(tableLabel);
        banner.setCustomerName(customerName);
        banner.setServiceType(serviceType);
        banner.setEndTime(TimeUtils.getAdjustedNow(context).getTime());
        banner.setTrackingUrl("N");
        banner.setCreatedAt(0);
        DatabaseHolder.getInstance(context).getTokenTable().insertBanner(banner);
    }

    /**
     * Fields by position are: 0 guest count, 1 created-at, 2 start, 3 end, 4 payment method, 5
     * name, 6 service type, 7 address, 8 placed-at, 9 notes, 10 delivered-at, 11 status, 12
     * receipt code, 13 rating. Position 0 is the key syncBanners matches on.
     */
    public OrderRecord parseBanner(String[] params, int restaurantId) {
        OrderRecord banner = new OrderRecord();
        banner.setGuestCount(TextUtils2.parseIntArg(params,0));
        banner.setCreatedAt(TextUtils2.parseLongArg(params,1));
        banner.setStartTime(TextUtils2.parseLongArg(params,2));
        banner.setEndTime(TextUtils2.parseLongArg(params,3));
        banner.setPaymentMethod(TextUtils2.getArg(params, 4));
        banner.setCustomerName(TextUtils2.getArg(params, 5));
        banner.setServiceType(TextUtils2.getArg(params,6));
        banner.setAddress(TextUtils2.getArg(params,7));
        banner.setPlacedAt(TextUtils2.getArg(params,8));
        banner.setNotes(TextUtils2.getArg(params,9));
        banner.setDeliveredAt(TextUtils2.parseLongArg(params,10));
        banner.setStatus(TextUtils2.parseIntArg(params,11));
        banner.setReceiptCode(TextUtils2.getArg(params,12));
        banner.setRating(TextUtils2.parseFloatArg(params,13));
        banner.setRestaurantId(restaurantId);
        banner.setTableLabel("NB");
        return banner;
    }

    public boolean syncBanners() throws ServiceException {
        // A ServiceException from the call reaches the caller only after the finally block has
        // reset the flag. Every path that completes normally returns false.
        Map<String, String> postParams = buildParams(AppSession.getInstance(context));
        int restaurantId = AppSession.getInstance(context).getRestaurantId();
        postParams.put("restaurantId", String.valueOf(restaurantId));
        AttributesList attributesList = null;
        try {
            // Mark the banner sync as in progress until the finally block clears it
            Preferences prefsStore = Preferences.getInstance(context);
            prefsStore.putBoolean("hasChangesForBanner", true);
            attributesList = callService(postParams, "a1019", "s2083").getExtras();
            // An empty reply changes nothing locally: the cache is kept and no broadcast is sent.
            if(!attributesList.isEmpty()) {
                HashMap<String, String> attributes = attributesList.getAttributes(0);
                Iterator<String> iterator = attributes.keySet().iterator();
                BannerStore bannerStore = DatabaseHolder.getInstance(context).getTokenTable();
                clearCache();
                while(iterator.hasNext()) {
                    String key = iterator.next();
                    String serverVal = attributes.get(key);
                    if("status".equals(key)) {
                        // The "status" entry is not a banner. Removing it through the iterator
                        // keeps the iteration from failing with ConcurrentModificationException.
                        iterator.remove();
                    } else {
                        OrderRecord banner = parseBanner(serverVal.split("~"), restaurantId);
                        // The banner is matched on guest count. An existing banner is updated;
                        // otherwise it is inserted with tracking URL "N", the same marker
                        // addBanner uses.
                        if(bannerStore.hasBanner(banner.getGuestCount())) {
                            bannerStore.updateBanner(banner);
                        } else {
                            banner.setTrackingUrl("N");
                            bannerStore.insertBanner(banner);
                        }
                    }
                }
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("RefreshBanner"));
            }
        } catch(ServiceException ex) {
            throw ex;
        } finally {
            Preferences prefsStore = Preferences.getInstance(context);
            prefsStore.putBoolean("hasChangesForBanner", false);
        }
        return false;
    }

    /**
     * Order banners are rebuilt on each call and never saved. The test-mode notice is inserted at
     * index 0 and the stored banners are appended last.
     */
    public ArrayList<OrderRecord> getBanners(int restaurantId, long timestamp) {

        ArrayList<OrderRecord> banners = new ArrayList<OrderRecord>();
        if ("Y".equals(AppSession.getInstance(context).getTestMode())) {
            banners.add(0, buildBanner("Coming Soon !!!", "App is running in test mode and not ready to take real orders.", "test", "TM", 0, 0));
        }
        if ("Y".equals(AppSession.getInstance(context).getOrderingEnabled())) {
            ArrayList<PaymentDetails> paymentDetailsList = DatabaseHolder.getInstance(context).getCartTable().listTodayOrders(restaurantId);
            if (paymentDetailsList.size() > 0) {
                SimpleDateFormat sdf = TimeUtils.getDateFormat(context, "hh:mm a MMM dd");
                for (PaymentDetails paymentDetails : paymentDetailsList) {
                    // The order's index acts as a delay in minutes. When it is positive, dueDate
                    // is moved later, while getDueDate still gives the original time.
                    int delay = paymentDetails.getIndex();
                    long dueDate = paymentDetails.getDueDate();
                    if (delay > 0) {
                        dueDate = AppUtil.addMinutesToTime(context, paymentDetails.getDueDate(), delay);
                    }
                    String displayText;
                    // Checked in order: a blank countdown gives the apology with the estimated
                    // time, a positive delay gives the new time, and otherwise the original due
                    // time is shown. Example: due 10:00 with delay 15 and a countdown still
                    // running gives "Now order will be ready by 10:15 AM" plus the month and day.
                    if (AppUtil.isBlank(AppUtil.getCountdownText(context, dueDate))) {
                        displayText = "Getting delayed. Sorry for inconvenience. Estimated time was " + sdf.format(new Date(dueDate));
                    } else if (delay > 0) {
                        displayText = "Getting delayed. Now order will be ready by " + sdf.format(new Date(dueDate));

                    } else {
                        displayText = " Order will be ready by " + sdf.format(new Date(paymentDetails.getDueDate()));
                    }
                    // updatedAt gets the shifted due time and lastSyncedAt the original, so the
                    // two differ only when a delay applied.
                    banners.add(buildBanner("Order Id " + String.valueOf(paymentDetails.getCount()), displayText, "", "OW", dueDate, paymentDetails.getDueDate()));
                }
            }
        }

        BannerStore bannerStore = DatabaseHolder.getInstance(context).getTokenTable();
        banners.addAll(bannerStore.getBanners(restaurantId, timestamp));
        return banners;
    }

    /**
     * Only stored banners are counted; the generated test-mode and order banners are not.
     */
    public int countBanners(int restaurantId, long timestamp) {
        BannerStore bannerStore = DatabaseHolder.getInstance(context).getTokenTable();
        return bannerStore.countUnreadBanners(restaurantId, timestamp);
    }

    /**
     * The ids string is passed to setAllReadStatus unchanged, in whatever format that store method
     * parses.
     */
    public void removeBanner(String ids) {
        BannerStore bannerStore = DatabaseHolder.getInstance(context).getTokenTable();
        bannerStore.setAllReadStatus(ids);
    }
}
