/*
 * Builds and reads a local cache of restaurant calendar entries and turns it into text and checks
 * for ordering. getSchedules posts a request, parses each "~"-separated row with parseFacility,
 * and replaces the cached rows of one calendar type with the result. The other public methods read
 * that cache by type: "OP" rows feed weekly hours, orderable facilities and same-day preparation
 * checks, "HL" rows give holidays, and the first "CD" row gives weekly off days. A preference
 * flag, "hasChangesForRestCal", is true while a fetch runs, and openCalendarActivity refuses to
 * open the calendar screen while it is set.
 */
package app.order.service;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.base.BaseService;
import app.util.AppUtil;
import app.util.TimeUtils;
import app.config.AppSession;
import app.db.DatabaseHolder;
import app.database.tables.RestaurantCalendarDao;
import app.data.model.AttributesList;
import app.data.model.Invoice;
import app.data.model.OrderDetails;
import app.data.model.PaymentDetails;

import com.elvania.and.resto.and.ui.RestoCalenderActivity;
import com.imenu4u.restaurant.lovinghut.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Declares no fields of its own; its state lives in the calendar database table, the session and
 * the one preference flag.
 */
public class RestaurantSchedule extends BaseService {

    public RestaurantSchedule(Context context) {
        super(context);
    }

    private  ArrayList<OrderDetails> getSchedules(int restId, int facilityId, int organizationId, String calenderType, boolean isForDisplay) {
        // Request parameters start from the session user's info, and the calendar-specific keys
        // are added on top.
        Map<String, String> paramValue   = buildParams(AppSession.getInstance(context));

        paramValue.put("restaurantId",String.valueOf(restId));
        paramValue.put("calenderType",calenderType);
        // Both ids go out only when both are positive; getScheduleList passes 0 and 0, so that
        // path never sends them.
        if (facilityId>0 && organizationId > 0) {
            paramValue.put("organizationId", String.valueOf(organizationId));
            paramValue.put("facilityId", String.valueOf(facilityId));
        }
        Preferences preferenceStore = Preferences.getInstance(context);
        // Set before the try so the finally block clears it on every outcome: a list, a null
        // return or a thrown error.
        preferenceStore.putBoolean("hasChangesForRestCal",true);

        try {
            AttributesList reponse = null;
            // Both branches use the same action codes; only the request method differs.
            if (!isForDisplay) {
                 reponse = callService(paramValue,   "a1026", "s2017").getExtras();
            }else{
                 reponse = callService(paramValue,   "a1026", "s2017").getExtras();
            }
            // An empty response returns null before the delete, so rows already cached for this
            // type are kept.
            if (reponse.isEmpty()) return  null;
            RestaurantCalendarDao restaurantCalendarDao = DatabaseHolder.getInstance(context).getRestaurantTable();
            ArrayList<OrderDetails> facilityList = null;
            // Old rows of this type for the restaurant are removed before inserting, so the cache
            // holds only the latest server set for that type.
            restaurantCalendarDao.deleteCalendars(calenderType,restId);
            // Only the first attribute record is read, and each of its values is one schedule row.
            // HashMap iteration order is unspecified, so the returned list need not follow server
            // order.
            HashMap<String, String> scheduleMap = reponse.getAttributes(0);
            Iterator<String> scheduleTokens = scheduleMap.keySet().iterator();
            facilityList = new ArrayList<>();
            while (scheduleTokens.hasNext()) {
                String scheduleList = scheduleMap.get(scheduleTokens.next());
                // A row splits into positional fields on "~", and parseFacility maps position 0
                // through 20 onto one OrderDetails.
                String[] scheduleAtt = scheduleList.split("~");
                OrderDetails orderDetails = parseFacility(scheduleAtt);
                restaurantCalendarDao.insertCalendar(orderDetails);
                facilityList.add(orderDetails);
            }
            return facilityList;
        } catch (Throwable thrown) {
            // Written as a throw so the compiler sees that this path ends; rethrowUnchecked never
            // returns normally.
            throw rethrowUnchecked(thrown);
        }finally{
            preferenceStore.putBoolean("hasChangesForRestCal",false);
        }
    }

    private OrderDetails parseFacility(String[] scheduleAtt){
        OrderDetails orderDetails = new OrderDetails();
        orderDetails.setSequence(AppUtil.parseIntSafe(AppUtil.getStringAt(scheduleAtt, 0)));
        orderDetails.setCovers(AppUtil.parseIntSafe(AppUtil.getStringAt(scheduleAtt,1)));
        orderDetails.setCode( AppUtil.getStringAt(scheduleAtt,2));
        // Start, end, created and last-order times arrive as epoch milliseconds and are wrapped in
        // Date.
        orderDetails.setOpenedAt(new Date(AppUtil.parseLongSafe(AppUtil.getStringAt(scheduleAtt, 3))));
        orderDetails.setClosedAt(new Date(AppUtil.parseLongSafe(AppUtil.getStringAt(scheduleAtt, 4))));
        orderDetails.setDueAt(new Date(AppUtil.parseLongSafe(AppUtil.getStringAt(scheduleAtt, 5))));
        orderDetails.setSeatingArea( AppUtil.getStringAt(scheduleAtt,6));
        orderDetails.setAddress( AppUtil.getStringAt(scheduleAtt,7));
        orderDetails.setComment( AppUtil.getStringAt(scheduleAtt,8));
        orderDetails.setPhone( AppUtil.getStringAt(scheduleAtt,9));
        orderDetails.setEmail( AppUtil.getStringAt(scheduleAtt,10));
        orderDetails.setReference( AppUtil.getStringAt(scheduleAtt,11));
        orderDetails.setDiscountCode( AppUtil.getStringAt(scheduleAtt,12));
        orderDetails.setPickupLabel( AppUtil.getStringAt(scheduleAtt,13));
        orderDetails.setElapsedMillis(AppUtil.parseLongSafe(AppUtil.getStringAt(scheduleAtt, 14)));
        orderDetails.setDineIn( AppUtil.getStringAt(scheduleAtt,15));
        orderDetails.setTakeaway( AppUtil.getStringAt(scheduleAtt,16));
        orderDetails.setHomeDelivery( AppUtil.getStringAt(scheduleAtt,17));
        // A zero here yields Date(0); getOrderTimeMessage treats a last order time whose getTime()
        // is at most 0 as absent.
        orderDetails.setLastModifiedAt(new Date(AppUtil.parseLongSafe(AppUtil.getStringAt(scheduleAtt, 18))));
        orderDetails.setQueuePosition( AppUtil.parseIntSafe(AppUtil.getStringAt(scheduleAtt,19)));
        orderDetails.setPartySize( AppUtil.parseIntSafe(AppUtil.getStringAt(scheduleAtt,20)));
        return orderDetails;
    }

    /**
     * Returns either the weekly-off line alone, or three sections listing each entry's time range
     * and description under every service it offers. One entry can appear in up to three sections.
     */
    private StringBuilder buildHoursText( OrderDetails closedOn, ArrayList<OrderDetails> scheduleList, int dayNum){
        // isClosedOn is true when closedOn's flag for dayNum is "Y". That short-circuits all
        // per-service text for that day.
        if (closedOn != null && isClosedOn(closedOn,dayNum) ) {
            return new StringBuilder().append("Facility is closed due to weekly Off.");
        }

        StringBuilder takeOut = new StringBuilder();
        StringBuilder dinein = new StringBuilder();
        StringBuilder delivery= new StringBuilder();

        // The pattern gives 12-hour times with an AM/PM marker, for example "09:30 AM to 02:00
        // PM".
        SimpleDateFormat dateFormat = TimeUtils.getDateFormat(context, "hh:mm a");
        if (scheduleList != null){
            Iterator<OrderDetails> scheduleIt = scheduleList.iterator();
            while (scheduleIt.hasNext()){
                OrderDetails orderDetails =scheduleIt.next();
                if ("Y".equals(orderDetails.getTakeaway())){
                    takeOut.append("    ");
                    takeOut.append(dateFormat.format(orderDetails.getOpenedAt()) + " to " + dateFormat.format(orderDetails.getClosedAt()));
                    takeOut.append(" - ");
                    takeOut.append(orderDetails.getCode());
                    takeOut.append("\n");
                }
                if ("Y".equals(orderDetails.getDineIn())){
                    dinein.append("    ");
                    dinein.append(dateFormat.format(orderDetails.getOpenedAt()) + " to " + dateFormat.format(orderDetails.getClosedAt()));
                    dinein.append(" - ");
                    dinein.append(orderDetails.getCode());
                    dinein.append("\n");
                }
                if ("Y".equals(orderDetails.getHomeDelivery())){
                    delivery.append("    ");
                    delivery.append(dateFormat.format(orderDetails.getOpenedAt()) + " to " + dateFormat.format(orderDetails.getClosedAt()));
                    delivery.append(" - ");
                    delivery.append(orderDetails.getCode());
                    delivery.append("\n");
                }
            }
        }

        // Headers are inserted only after the loop, because the emptiness test must see just the
        // entry lines. For example, with no delivery entries the section reads "Delivery:\n    Not
        // Available".
        String header = "Dine In:\n";
        if (dinein.length()<=0){
            header +="    Not Available";
        }
        dinein.insert(0, header);

        header = "Carry Out:\n";
        if (takeOut.length()<=0){
            header +="    Not Available";
        }
        takeOut.insert(0, header);

        header = "Delivery:\n";
        if (delivery.length()<=0){
            header +="    Not Available";
        }
        delivery.insert(0, header);

        // Sections always come out in the order Dine In, Carry Out, Delivery, whatever the order
        // of the input entries.
        return dinein.append("\n").append(takeOut).append("\n").append(delivery);
    }

    private ArrayList<OrderDetails> getHolidays(int restId){
        // Holidays from today through the next six days
        Calendar  startDate = TimeUtils.getCalendar(context, new Date());
        startDate.setTime(TimeUtils.getAdjustedNow(context));
        // Clearing the time fields makes the range start at midnight of the adjusted current day.
        startDate.set(Calendar.HOUR_OF_DAY, 0);
        startDate.set(Calendar.MINUTE, 0);
        startDate.set(Calendar.SECOND, 0);
        startDate.set(Calendar.MILLISECOND, 0);

        Calendar  endDate = TimeUtils.getCalendar(context, new Date());
        endDate.setTime(TimeUtils.getAdjustedNow(context));
        // Six days added to today, ending at 23:59:59, covers seven calendar days including today.
        endDate.add(Calendar.DATE,6);
        endDate.set(Calendar.HOUR_OF_DAY, 23);
        endDate.set(Calendar.MINUTE, 59);
        endDate.set(Calendar.SECOND, 59);

        // The range goes to the DAO as epoch milliseconds.
        return getFacilities(restId, "HL", startDate.getTime().getTime(),endDate.getTime().getTime());
    }

    /**
     * Creates the day's list on first use. A null orderDetails still stores the list, so the day
     * gets a key even when no entry applies to it.
     */
    private void addToDay(Map<Integer, ArrayList<OrderDetails>> scheduleMap, OrderDetails orderDetails, int day){
        ArrayList<OrderDetails> orderDetailsArrayList = scheduleMap.get(day);
        if (orderDetailsArrayList == null){
            orderDetailsArrayList = new ArrayList<>();
        }
        if (orderDetails != null) {
            orderDetailsArrayList.add(orderDetails);
        }
        scheduleMap.put(day,orderDetailsArrayList);
    }

    public OrderDetails getFacility(int restId, String calType){
        // Returns the first row the DAO yields for this type, or null when there is none.
        ArrayList<OrderDetails> orderDetails =  DatabaseHolder.getInstance(context).getRestaurantTable().getCalendars(restId,calType,0,0,0, false);
        if (orderDetails!=null && orderDetails.size()>0)
            return orderDetails.get(0);
        else
            return null;
    }
    public ArrayList<OrderDetails> getFacilities(int restId, String calType,long fromDate, long toDate){
        return DatabaseHolder.getInstance(context).getRestaurantTable().getCalendars(restId, calType, fromDate, toDate, 0, true);
    }
    public  ArrayList<OrderDetails> getOrFetchFacilities(int restId, int facilityId, int organizationId, String calType){
        ArrayList<OrderDetails> orderDetailsList =DatabaseHolder.getInstance(context).getRestaurantTable().getCalendars(restId,calType,0,0,0, false);
        // Only a non-null empty list triggers a server fetch; a null list is returned as is.
        if (orderDetailsList!=null && orderDetailsList.size()<=0){
            //Bad Data - No Calendar Data
            return  getSchedules(restId,facilityId,organizationId,calType,false);
        }
        return orderDetailsList;
    }

    public ArrayList<OrderDetails> getScheduleList(int restId, String calType,boolean isForDisplay){
        return getSchedules(restId,0,0,calType,isForDisplay);
    }

    /**
     * Returns strings in the form "DayName~text", starting from today's weekday. It returns null
     * only when there are no "OP" rows, no holidays in the coming week and no "CD" row.
     */
    public ArrayList<String> getWeeklyHours(int restId) {
        ArrayList<OrderDetails> siList =   new RestaurantSchedule(context).getFacilities(restId,"OP",0,0);
        OrderDetails closedOn = new RestaurantSchedule(context).getFacility(restId,"CD");

        ArrayList<OrderDetails> holdays  = getHolidays(restId);
        // With holidays or a "CD" row but no "OP" rows, scheduleMap stays empty and the method
        // returns an empty list.
        if (siList.size() <=0 && holdays.size()<=0 && closedOn==null) return null;

        ArrayList<String> dayList = new ArrayList<>();

        StringBuilder dayMsg = null;

        Calendar today = TimeUtils.getCalendar(context, new Date());
        today.setTime(TimeUtils.getAdjustedNow(context));
        // Calendar numbers the weekdays 1 for SUNDAY through 7 for SATURDAY; this is the starting
        // day for the output.
        int todayDayNum = today.get(Calendar.DAY_OF_WEEK);

        Map<Integer,ArrayList<OrderDetails>> scheduleMap = new HashMap<>();
        Iterator<OrderDetails> scheduleIt = siList.iterator();
        // Every "OP" entry touches all seven days through addToDay, so any non-empty siList leaves
        // exactly seven keys and seven output lines.
        while (scheduleIt.hasNext()){
            OrderDetails orderDetails = scheduleIt.next();

            if ("Y".equals(orderDetails.getComment())){
                addToDay(scheduleMap,orderDetails,Calendar.MONDAY);
            }else{
                addToDay(scheduleMap,null,Calendar.MONDAY);
            }

            if ("Y".equals(orderDetails.getPhone())){
                addToDay(scheduleMap,orderDetails,Calendar.TUESDAY);
            }else{
                addToDay(scheduleMap,null,Calendar.TUESDAY);
            }

            if ("Y".equals(orderDetails.getEmail())){
                addToDay(scheduleMap,orderDetails,Calendar.WEDNESDAY);
            }else{
                addToDay(scheduleMap,null,Calendar.WEDNESDAY);
            }

            if ("Y".equals(orderDetails.getReference())){
                addToDay(scheduleMap,orderDetails,Calendar.THURSDAY);
            }else{
                addToDay(scheduleMap,null,Calendar.THURSDAY);
            }

            if ("Y".equals(orderDetails.getDiscountCode())){
                addToDay(scheduleMap,orderDetails,Calendar.FRIDAY);
            }else{
                addToDay(scheduleMap,null,Calendar.FRIDAY);
            }

            if ("Y".equals(orderDetails.getPickupLabel())){
                addToDay(scheduleMap,orderDetails,Calendar.SATURDAY);
            }else{
                addToDay(scheduleMap,null,Calendar.SATURDAY);
            }

            if ("Y".equals(orderDetails.getAddress())){
                addToDay(scheduleMap,orderDetails,Calendar.SUNDAY);
            }else{
                addToDay(scheduleMap,null,Calendar.SUNDAY);
            }
        }

        // The keys only count the iterations. The day shown and looked up is todayDayNum, which
        // advances on each pass.
        Iterator<Integer> keyIt = scheduleMap.keySet().iterator();
        while (keyIt.hasNext()){
            keyIt.next();
            boolean isHoliday = false;
            Calendar scheduleDate = TimeUtils.getCalendar(context, new Date());
            Iterator<OrderDetails> holdaysIt = holdays.iterator();
            while (holdaysIt.hasNext()){
                OrderDetails orderDetails = holdaysIt.next();
                scheduleDate.setTime(orderDetails.getOpenedAt());
                // A holiday matches by weekday of its start time against the day being built. A
                // match replaces the hours text with the holiday description.
                if (todayDayNum == scheduleDate.get(Calendar.DAY_OF_WEEK)) {
                    isHoliday = true;
                    dayMsg = new StringBuilder();
                    dayMsg.append("Closed due to holiday - " + orderDetails.getCode());
                    break;
                }
            }
            if (!isHoliday) {
                dayMsg = buildHoursText(closedOn,scheduleMap.get(todayDayNum), todayDayNum);
            }

            if ( dayMsg.length() <= 0){
                dayMsg.append("-");
            }

            String dayHours = AppUtil.getDayName(todayDayNum) + "~" + dayMsg.toString();
            dayList.add(dayHours);

            // Wraps past Saturday: 7 + 1 = 8, and 8 % 7 = 1, which is SUNDAY.
            todayDayNum  = todayDayNum + 1;
            if (todayDayNum > 7){
                todayDayNum = todayDayNum % 7;
            }

        }

        return dayList;
    }

    public ArrayList<OrderDetails> getOrderableFacilities(Date orderDate,String selectedService) {
        // The rows come from "OP" entries limited to the session's restaurant and corporate delivery location (0 for none).
        ArrayList<OrderDetails> facilities = DatabaseHolder.getInstance(context).getRestaurantTable().getCalendars(AppSession.getInstance(context).getRestaurantId(), "OP",0,0, AppSession.getInstance(context).getDeliveryAddressId(), false);
        Iterator<OrderDetails> facilitiesIt = facilities.iterator();
        Calendar calendar = TimeUtils.getCalendar(context, new Date());
        calendar.setTime(orderDate);
        // dayNum is the weekday of orderDate in the calendar TimeUtils supplies, from 1 for Sunday
        // to 7 for Saturday.
        int dayNum = calendar.get(Calendar.DAY_OF_WEEK);
        while (facilitiesIt.hasNext()) {
            OrderDetails orderDetails = facilitiesIt.next();
            // Keep facilities scheduled on this day that offer the selected service (D = dine in, T = carry out, H = delivery)
            if (!isClosedOn(orderDetails, dayNum)
                    || !"Y".equalsIgnoreCase(orderDetails.getDineIn()) && !"Y".equalsIgnoreCase(orderDetails.getTakeaway()) && !"Y".equalsIgnoreCase(orderDetails.getHomeDelivery())
                    || (!"D".equals(selectedService) || !"Y".equalsIgnoreCase(orderDetails.getDineIn()))
                    && (!"T".equals(selectedService) || !"Y".equalsIgnoreCase(orderDetails.getTakeaway()))
                    && (!"H".equals(selectedService) || !"Y".equalsIgnoreCase(orderDetails.getHomeDelivery()))) {
                // Removing through the iterator avoids a ConcurrentModificationException while
                // filtering the list in place.
                facilitiesIt.remove();
            }
        }

        return facilities;
    }

    public String getClosureMessage(Date orderDate)  {
        String message = null;
        int restId =   AppSession.getInstance(context).getRestaurantId();

        // Holidays are checked first and return at once, so a holiday message takes precedence
        // over the weekly-off message.
        ArrayList<OrderDetails> holdays  =  DatabaseHolder.getInstance(context).getRestaurantTable().getCalendars(restId,"HL",0,0,0, false);
        Iterator<OrderDetails> holdaysIt = holdays.iterator();
        while (holdaysIt.hasNext()) {
            OrderDetails orderDetails = holdaysIt.next();
            // Both ends are inclusive: an orderDate equal to a holiday's start or end time counts
            // as inside it.
            if (orderDate.getTime()>=orderDetails.getOpenedAt().getTime() && orderDate.getTime()<=orderDetails.getClosedAt().getTime())  {
                message = context.getResources().getString(R.string.msgRestoHoliday);
                return message;
            }
        }


        OrderDetails closedOn = new RestaurantSchedule(context).getFacility(AppSession.getInstance(context).getRestaurantId(),"CD");
        if(closedOn != null) {
            Calendar calendar = TimeUtils.getCalendar(context, new Date());
            calendar.setTime(orderDate);
            int dayNum = calendar.get(Calendar.DAY_OF_WEEK);
            if (isClosedOn(closedOn, dayNum)) {
                message = context.getResources().getString(R.string.msgRestWeeklyOff);
            }
        }
        // Null means neither a holiday nor a weekly off applies to orderDate.
        return message;
    }

    public boolean isClosedOn(OrderDetails closedOn,int dayNum) {
        // && binds tighter than ||, so each line tests one weekday and its own flag. A dayNum
        // outside 1 to 7 matches no line and gives false.
        boolean result = (dayNum == Calendar.SUNDAY && closedOn.getAddress().equals("Y")
                || dayNum == Calendar.MONDAY && closedOn.getComment().equals("Y")
                || dayNum == Calendar.TUESDAY && closedOn.getPhone().equals("Y")
                || dayNum == Calendar.WEDNESDAY && closedOn.getEmail().equals("Y")
                || dayNum == Calendar.THURSDAY && closedOn.getReference().equals("Y")
                || dayNum == Calendar.FRIDAY && closedOn.getDiscountCode().equals("Y")
                || dayNum == Calendar.SATURDAY && closedOn.getPickupLabel().equals("Y"));

        return result;
    }

    public void openCalendarActivity(int restId,int facilityId, int organizationId, boolean isFromRestaurantSelection, String bussinessTag){
        Preferences preferenceStore = Preferences.getInstance(context);
        // The flag is true only while getSchedules is running, so the screen does not open on
        // partly replaced calendar data.
        if (preferenceStore.getBoolean("hasChangesForRestCal")){
            Toast.makeText(context,"Please wait.Restaurant data update is in progress.", Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(context, RestoCalenderActivity.class);
        intent.putExtra("isFromRestaurantSelection", isFromRestaurantSelection);
        intent.putExtra("restaurantId",restId);
        intent.putExtra("organizationId",organizationId);
        intent.putExtra("facilityId", facilityId);
        intent.putExtra("bussinessTag", bussinessTag);

        // With FLAG_ACTIVITY_CLEAR_TOP, an existing RestoCalenderActivity in the task has the
        // activities above it cleared instead of a second copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public String getOrderTimeMessage(long orderTime,PaymentDetails paymentDetails, long curTime){
        // The payment type id resolves to a type code, and the code resolves to the invoice that
        // holds the preparation days and minutes.
        String paymentTypeCode = DatabaseHolder.getInstance(context).getDishTable().getMenuIdsByOrder(paymentDetails.getId());
        Invoice invoice = DatabaseHolder.getInstance(context).getCacheTable().findByMenuIds(paymentTypeCode);

        // With no item, or neither preparation days nor minutes set, no timing rule applies and
        // the method returns null.
        if (invoice == null || invoice.getPrintCount() <=0 && invoice.getCopies() <=0) return null;

        String message = null;

        Calendar dueDate  = null;
        Calendar selectedOrderDate  = null;
        String sameDayMessage = null;
        // Preparation days are at most zero in this branch, so only the minute-based preparation
        // time matters.
        if (invoice.getPrintCount()<=0){
            // Same-day preparation: check against the open calendar
            ArrayList<OrderDetails> openList =  DatabaseHolder.getInstance(context).getRestaurantTable().getCalendars(AppSession.getInstance(context).getRestaurantId(), "OP",0,0,0, false);
            if ( openList.size()<=0){
                return null;
            }

            Iterator<OrderDetails> openListIt = openList.iterator();
            // Both calendars start on orderTime's date, so each entry only replaces the hour and
            // minute; seconds and milliseconds still come from orderTime.
            Calendar todayOpenTime_24Hr  = TimeUtils.getCalendar(context, new Date());
            todayOpenTime_24Hr.setTime(new Date(orderTime));
            Calendar todayClosingTime_24Hr  = TimeUtils.getCalendar(context, new Date());
            todayClosingTime_24Hr.setTime(new Date(orderTime));

            OrderDetails orderDetails = null;
            while (openListIt.hasNext()) {
                orderDetails = openListIt.next();
                // Date.getHours and getMinutes read the entry's time in the JVM's default time
                // zone.
                todayOpenTime_24Hr.set(Calendar.HOUR_OF_DAY, orderDetails.getOpenedAt().getHours());
                todayOpenTime_24Hr.set(Calendar.MINUTE, orderDetails.getOpenedAt().getMinutes());

                todayClosingTime_24Hr.set(Calendar.HOUR_OF_DAY, orderDetails.getClosedAt().getHours());
                todayClosingTime_24Hr.set(Calendar.MINUTE, orderDetails.getClosedAt().getMinutes());

                // The first window containing orderTime stops the loop. If none matches, the last
                // entry's window and orderDetails remain in use.
                if (orderTime >= todayOpenTime_24Hr.getTime().getTime() && orderTime <= todayClosingTime_24Hr.getTime().getTime()) {
                    break;
                }
            }
            Calendar nextOrderTime  = TimeUtils.getCalendar(context, new Date());
            nextOrderTime.setTime(TimeUtils.getAdjustedNow(context));
            // Before opening time, the earliest time starts from the opening time, or from the
            // last order time when one is set. Once open, it is the adjusted current time plus the
            // preparation minutes.
            if (nextOrderTime.getTime().getTime() <= todayOpenTime_24Hr.getTime().getTime() ){
                if (orderDetails.getLastModifiedAt().getTime() <= 0){
                    todayOpenTime_24Hr.set(Calendar.SECOND,0);
                    // Example: preparation is 30 minutes, now is 10:00 and opening is 11:00 with
                    // no last order time, so nextOrderTime becomes 11:30.
                    todayOpenTime_24Hr.add(Calendar.MINUTE, invoice.getCopies());

                    // nextOrderTime now refers to the same Calendar object as todayOpenTime_24Hr.
                    nextOrderTime = todayOpenTime_24Hr;
                } else{
                    // Check with last order time
                    nextOrderTime.set(Calendar.HOUR_OF_DAY, orderDetails.getLastModifiedAt().getHours());
                    nextOrderTime.set(Calendar.MINUTE, orderDetails.getLastModifiedAt().getMinutes());
                    nextOrderTime.set(Calendar.SECOND, 0);
                    nextOrderTime.add(Calendar.MINUTE, invoice.getCopies());
                }
            } else {
                nextOrderTime.add(Calendar.MINUTE, invoice.getCopies());
            }

            // Continuing the example, an orderTime of 11:45 returns null, while 11:15 goes on to
            // "Please select order time after 11:30 AM".
            if (orderTime >= nextOrderTime.getTime().getTime()){
                // Selected time already allows for the preparation time
                return null;
            }

            // When curTime equals the chosen orderTime, the "about to close" text is used instead
            // of suggesting a later time.
            if (curTime == orderTime){
                sameDayMessage  = "Order preparation time for " + invoice.getCustomerName() + " is " + AppUtil.formatDuration(0, invoice.getCopies()) + ".\nRestaurant is about to close.Order can not be proceed.";
            }else {
                sameDayMessage = "Order preparation time for " + invoice.getCustomerName() + " is " + AppUtil.formatDuration(0, invoice.getCopies()) + ".\nPlease select order time after " + TimeUtils.getDateFormat(context, "hh:mm a").format(nextOrderTime.getTime());
            }
        }

        if (invoice.getPrintCount()>0) {
            // Due date is today plus the preparation days
            dueDate = TimeUtils.getCalendar(context, new Date());
            dueDate.setTime(TimeUtils.getAdjustedNow(context));
            // Example: with 2 preparation days, an adjusted current date of day 100 gives a due
            // day of 102.
            dueDate.add(Calendar.DAY_OF_YEAR, invoice.getPrintCount());

            selectedOrderDate = TimeUtils.getCalendar(context, new Date());
            selectedOrderDate.setTime(new Date(orderTime));

            // YEAR and then DAY_OF_YEAR are compared, so in the example an order on day 101 gets
            // the message and one on day 102 returns null.
            if (selectedOrderDate.get(Calendar.YEAR) > dueDate.get(Calendar.YEAR)
                    || selectedOrderDate.get(Calendar.YEAR) == dueDate.get(Calendar.YEAR)
                    && selectedOrderDate.get(Calendar.DAY_OF_YEAR) >= dueDate.get(Calendar.DAY_OF_YEAR)) {
                return null;
            }
            sameDayMessage = "Order preparation time for " + invoice.getCustomerName() + " is " + invoice.getPrintCount() + " day.\nPlease select order time on " + TimeUtils.getDateFormat(context, "dd MMM").format(dueDate.getTime()) + " or later";
        }

        // The two branches test days <= 0 and days > 0, so at most one of them has set
        // sameDayMessage.
        message = sameDayMessage;

        return message;
    }

    // Rethrows checked exceptions from the service call without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // After erasure, the cast to T checks nothing, and T is inferred as RuntimeException at
        // the call site. The original Throwable is therefore thrown unchanged and need not be
        // declared.
        throw (T) thrown;
    }

}
