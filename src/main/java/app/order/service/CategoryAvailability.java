/*
 * Decides when menu categories are offered, using category-to-calendar associations.
 * syncAssociations replaces a restaurant's stored associations with the server reply, and
 * parseAssociation turns each tilde-separated value into a SalesStats. The refunded field of that
 * record is later used as the calendar id for RestaurantCalendarDao lookups. describeHours turns
 * the calendars into readable hours. resolveStatus gives a category's status for a date and
 * delivery mode. joinAvailableItems applies resolveStatus to order items and lists those not
 * reported as "V".
 */
package app.order.service;

import android.content.Context;

import app.base.BaseService;
import app.exception.ServiceException;
import app.util.AppUtil;
import app.util.TimeUtils;
import app.config.AppSession;
import app.db.DatabaseHolder;
import app.database.tables.CalCatAssociationStore;
import app.database.tables.MenuItemDao;
import app.database.tables.RestaurantCalendarDao;
import app.data.model.AttributesList;
import app.data.model.OrderDetails;
import app.data.model.PaymentSummary;
import app.data.model.SalesStats;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CategoryAvailability extends BaseService {

    public CategoryAvailability(Context context) {
        super(context);
    }

    /**
     * Positions 0 to 4 become total, pending, refunded, completed and cancelled as ints, and
     * position 5 becomes revenue as a long. The refunded slot is the calendar id that
     * describeHours and resolveStatus pass to getCalendar.
     */
    private SalesStats parseAssociation(String[] params) {
        SalesStats association = new SalesStats();
        association.setTotal(AppUtil.parseIntSafe(AppUtil.getStringAt(params, 0)));
        association.setPending(AppUtil.parseIntSafe(AppUtil.getStringAt(params, 1)));
        association.setRefunded(AppUtil.parseIntSafe(AppUtil.getStringAt(params, 2)));
        association.setCompleted(AppUtil.parseIntSafe(AppUtil.getStringAt(params, 3)));
        association.setCancelled(AppUtil.parseIntSafe(AppUtil.getStringAt(params, 4)));
        association.setRevenue(AppUtil.parseLongSafe(AppUtil.getStringAt(params, 5)));
        return association;
    }

    /**
     * Returns the stored calendar associations of a restaurant's category.
     */
    public ArrayList<SalesStats> getAssociations(int restaurantId, int categoryId) {
        return DatabaseHolder.getInstance(context).
                getProfileTable().getAssociations(restaurantId, categoryId);
    }

    public void syncAssociations() throws ServiceException {
        Map<String, String> postParams = buildParams(AppSession.getInstance(context));
        postParams.put("restaurantId", String.valueOf(AppSession.getInstance(context).getRestaurantId()));
        AttributesList attributesList;
        // The flag is set before the try so the finally block clears it even when callService
        // throws. The exception is rethrown unchanged.
        Preferences.getInstance(context).putBoolean("hasChangesForCalCatAssociation", true);
        try {
            attributesList = callService(postParams, "a1020", "s2049").getExtras();

            // An empty reply keeps the stored associations. A non-empty one deletes all of the
            // restaurant's associations first, so any entry the server leaves out is gone
            // afterward. Every key is parsed here; no "status" key is skipped.
            if(!attributesList.isEmpty()) {
                // Replace the restaurant's local associations with the server data
                CalCatAssociationStore categoryStore = DatabaseHolder.getInstance(context).getProfileTable();
                categoryStore.deleteByRestaurant(AppSession.getInstance(context).getRestaurantId());
                HashMap<String, String> attributes = attributesList.getAttributes(0);
                Iterator<String> iterator = attributes.keySet().iterator();
                while(iterator.hasNext()) {
                    String key = iterator.next();
                    String serverVal = attributes.get(key);
                    SalesStats association = parseAssociation(serverVal.split("~"));
                    categoryStore.insertAssociation(association);
                }
            }
        } catch(ServiceException ex) {
            throw ex;
        } finally {
            Preferences prefsStore = Preferences.getInstance(context);
            prefsStore.putBoolean("hasChangesForCalCatAssociation", false);
        }
    }

    /**
     * When session dine-in is "Y" the result is empty. Otherwise each association gives one line,
     * with lines separated by newlines. Example: a 09:00–17:00 calendar with only the Mon and Wed
     * flags set gives "09:00 AM to 05:00 PM-Mon,Wed,". With all seven flags set it gives "09:00 AM
     * to 05:00 PM- All Day".
     */
    public String describeHours(int categoryId) {
        if ("Y".equalsIgnoreCase(AppSession.getInstance(context).getDineIn())) {
            return "";
        }
        ArrayList<SalesStats> calCategories = getAssociations(AppSession.getInstance(context).getRestaurantId(), categoryId);
        StringBuilder builder = new StringBuilder();
        RestaurantCalendarDao calendarDao = DatabaseHolder.getInstance(context).getRestaurantTable();
        SimpleDateFormat sdf = TimeUtils.getDateFormat(context, "hh:mm a");
        for (SalesStats salesStats : calCategories) {
            // The newline is added before the calendar lookup, so an association whose calendar is
            // missing still adds a separator.
            if (!AppUtil.isBlank(builder.toString())) {
                builder.append("\n");
            }


            OrderDetails calendar = calendarDao.getCalendar(salesStats.getRefunded());
            if(calendar == null) {
                continue;
            }
            builder.append(sdf.format(calendar.getOpenedAt()));
            builder.append(" to ");
            builder.append(sdf.format(calendar.getClosedAt()));
            builder.append("-");

            // The flags map in order: comment to Mon, phone to Tue, email to Wed, reference to
            // Thur, discount code to Fri, pickup label to Sat and address to Sun.
            if ("Y".equals(calendar.getComment()) && "Y".equals(calendar.getPhone()) && "Y".equals(calendar.getEmail())
                    && "Y".equals(calendar.getReference()) && "Y".equals(calendar.getDiscountCode())
                    && "Y".equals(calendar.getPickupLabel()) && "Y".equals(calendar.getAddress())) {
                builder.append(" All Day");
            } else {

                if ("Y".equals(calendar.getComment())) {
                    builder.append("Mon,");
                }

                if ("Y".equals(calendar.getPhone())) {
                    builder.append("Tue,");
                }
                if ("Y".equals(calendar.getEmail())) {
                    builder.append("Wed,");
                }
                if ("Y".equals(calendar.getReference())) {
                    builder.append("Thur,");
                }
                if ("Y".equals(calendar.getDiscountCode())) {
                    builder.append("Fri,");
                }
                if ("Y".equals(calendar.getPickupLabel())) {
                    builder.append("Sat,");
                }
                if ("Y".equals(calendar.getAddress())) {
                    builder.append("Sun");
                }
            }
        }
        return builder.toString();
    }

    /**
     * Returns "V" when the category is available, "I" when no association covers the date,
     * otherwise the delivery type label of the matching calendar.
     */
    public String resolveStatus(Date date, int categoryId, String deliveryMode) {

        CategoryAvailability categoryAvailability = new CategoryAvailability(context);
        ArrayList<SalesStats> calAssociations = categoryAvailability.getAssociations(AppSession.getInstance(context).getRestaurantId(), categoryId);
        // A category with no associations is reported as "V".
        if (calAssociations.size() <= 0) {
            return "V";
        }

        // Both copies start at date, and only hour and minute are replaced below, so date's
        // seconds carry into both bounds. Example: for 12:30:20 with open 11:00 and close 14:00,
        // the window is 11:00:20 to 14:00:20, inclusive, and the date falls inside.
        Calendar calTime = TimeUtils.getCalendar(context, new Date());
        calTime.setTime(date);
        Calendar calOpenTill = TimeUtils.getCalendar(context, new Date());
        calOpenTill.setTime(date);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, and this value is what isClosedOn
        // receives.
        int day = calTime.get(Calendar.DAY_OF_WEEK);
        RestaurantCalendarDao calendarDao = DatabaseHolder.getInstance(context).getRestaurantTable();
        for (SalesStats salesStats : calAssociations) {
            OrderDetails calendarDetail = calendarDao.getCalendar(salesStats.getRefunded());
            if (calendarDetail == null) {
                continue;
            }
            RestaurantSchedule restaurantSchedule = new RestaurantSchedule(context);
            // Only calendars for which isClosedOn returns true have their window checked. The
            // first window that contains date decides the result, and later associations are not
            // looked at.
            if (restaurantSchedule.isClosedOn(calendarDetail, day)) {
                calTime.set(Calendar.HOUR_OF_DAY, calendarDetail.getOpenedAt().getHours());
                calTime.set(Calendar.MINUTE, calendarDetail.getOpenedAt().getMinutes());

                calOpenTill.set(Calendar.HOUR_OF_DAY, calendarDetail.getClosedAt().getHours());
                calOpenTill.set(Calendar.MINUTE, calendarDetail.getClosedAt().getMinutes());

                if (date.getTime() >= calTime.getTime().getTime() && date.getTime() <= calOpenTill.getTime().getTime()) {
                    boolean serviceUnavailable = false;
                    // "D" with dine-in "Y", "T" with takeaway "Y" or "H" with home delivery "Y"
                    // gives "V". Any other mode or flag, including an unknown mode, returns the
                    // calendar's delivery type label.
                    if ("D".equals(deliveryMode)
                            && "Y".equalsIgnoreCase(calendarDetail.getDineIn())) {
                        serviceUnavailable = true;
                    } else if ("T".equals(deliveryMode)
                            && "Y".equalsIgnoreCase(calendarDetail.getTakeaway())) {
                        serviceUnavailable = true;
                    } else if ("H".equals(deliveryMode)
                            && "Y".equalsIgnoreCase(calendarDetail.getHomeDelivery())) {
                        serviceUnavailable = true;
                    }
                    return serviceUnavailable ? "V" : calendarDetail.getDeliveryTypeLabel(context);
                }
            }
        }
        // "I" is returned when no calendar both passes isClosedOn and contains date, which
        // includes the case where every lookup returned null.
        return "I";
    }

    /**
     * Lists the short descriptions of items whose status is not "V", compared case-insensitively,
     * joined by commas. Example: A gives "V", B gives "I" and C gives a label, so the result is
     * "B,C". An empty list gives "".
     */
    public String joinAvailableItems(Date date, ArrayList<PaymentSummary> items, String deliveryMode) {
        MenuItemDao menuItemDao = DatabaseHolder.getInstance(context).getCacheTable();
        StringBuilder invisibleItems = new StringBuilder();
        for (PaymentSummary item : items) {
            // Each item's category id is taken from getSeats on its menu item, which is looked up
            // by menu id at the adjusted current time.
            String status = resolveStatus(date, menuItemDao.findMenuItem(item.getMenuId(), null, TimeUtils.getAdjustedNow(context).getTime()).getSeats(), deliveryMode);
            if (!"V".equalsIgnoreCase(status)) {
                invisibleItems.append(item.getShortDesc());
                invisibleItems.append(",");
            }
        }
        if (invisibleItems.length() > 0) {
            // Removes the comma left after the last description.
            invisibleItems = invisibleItems.deleteCharAt(invisibleItems.length() - 1);
        }
        return invisibleItems.toString();
    }
}
