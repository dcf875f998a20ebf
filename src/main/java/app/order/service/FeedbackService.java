/*
 * Sends and retrieves customer feedback through the inherited callService and keeps a copy in the
 * feedback table returned by DatabaseHolder's getNoticeTable. Server results arrive as the first
 * attribute map of the response, with one "~"-separated row per key next to a "status" entry that
 * the list readers skip. parseFeedback turns each row into a Ticket in a fixed column order.
 * Successful submissions are inserted locally, syncFeedback updates or inserts each row,
 * replyToFeedback only updates rows, and getFeedbackPage returns rows without storing them.
 * showFeedbackNotification builds the notification that opens the feedback screen.
 */
package app.order.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.base.BaseService;
import app.config.AppSession;
import app.data.model.Attributes;
import app.data.model.AttributesList;
import app.data.model.NoteList;
import app.data.model.Ticket;
import app.database.tables.FeedbackMasterTable;
import app.db.DatabaseHolder;
import app.util.AppUtil;
import app.util.TimeUtils;
import app.util2.TextUtils2;

import com.elvania.and.resto.and.ui.FeedbackActivity;
import com.elvania.and.resto.and.ui.SplashActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FeedbackService extends BaseService {

    public FeedbackService(Context context) {
        super(context);
    }

    /**
     * Uses the context parameter rather than the service's own context. In test mode with no
     * current order, the tap opens SplashActivity carrying notification id 1006 and the restaurant
     * id. Otherwise it opens FeedbackActivity. NEW_TASK with CLEAR_TASK starts the screen in a
     * fresh task. Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes
     * its extras. The fixed notification id 1006 makes a newer notification replace the older one,
     * and the extra message is passed only in test mode.
     */
    public void showFeedbackNotification(Context context, int restId, String notificationMsg){

        boolean testMode = (AppUtil.isTestMode());

        Intent resultIntent = null;
        if(testMode && AppSession.getInstance(context).getCurrentOrderId() <=0){
            resultIntent = new Intent(context, SplashActivity.class);
            resultIntent.putExtra ("launch4Notification", true);
            resultIntent.putExtra ("notificationId", 1006);
            resultIntent.putExtra ("restaurantId", restId);
        }else{
            resultIntent = new Intent (context, FeedbackActivity.class);
            resultIntent.putExtra ("isFromNotification", true);
        }
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AppUtil.showNotification(context, resultPendingIntent, "You got feedback reply.",  false, 1006, true, null, !testMode ? null : notificationMsg );
    }

    /**
     * Columns are read by position through index++, so the row layout has to match the server
     * exactly. The restaurant id does not come from the row but from the session, so every parsed
     * Ticket belongs to the session's restaurant.
     */
    public Ticket parseFeedback(String[] tableFieldArr){
        Ticket feedback = new Ticket ();
        int index = 0;

        feedback.setSeat (TextUtils2.parseIntArg(tableFieldArr, index++));                //feedbackId
        feedback.setStation (TextUtils2.getArg(tableFieldArr, index++));                  //fullName
        feedback.setCustomer (TextUtils2.getArg(tableFieldArr, index++));                 //emailId
        feedback.setPrinter (TextUtils2.getArg(tableFieldArr, index++));                  //feedbackType
        feedback.setStatus (TextUtils2.getArg(tableFieldArr, index++));
        feedback.setKitchenNote (TextUtils2.getArg(tableFieldArr, index++));              //feedback
        feedback.setCreatedAt(TextUtils2.parseLongArg(tableFieldArr, index++));           //createdTime
        feedback.setUpdatedAt(TextUtils2.parseLongArg(tableFieldArr, index++));
        feedback.setPriority(TextUtils2.parseIntArg(tableFieldArr, index++));
        feedback.setCourse (TextUtils2.getArg(tableFieldArr, index++));                   //contactNo
        feedback.setServer (TextUtils2.getArg(tableFieldArr, index++));
        feedback.setReference (TextUtils2.getArg(tableFieldArr, index++));                //rating
        feedback.setRouted(TextUtils2.parseIntArg(tableFieldArr, index++));
        feedback.setNumber(TextUtils2.parseIntArg(tableFieldArr, index++));           //personId
        feedback.setPrinted(TextUtils2.parseIntArg(tableFieldArr, index++));
        feedback.setCovers (AppSession.getInstance(context).getRestaurantId());         //restaurantId

        return feedback;
    }


    /**
     * Returns the first attribute map of the response, or null when the response has no rows.
     */
    public HashMap<String, String> getFacilityDetails(int cmdCentrId,  int hubId, int restaurantId){

        Map<String, String> postParams = buildParams(AppSession.getInstance(context));

        postParams.put("organizationId", String.valueOf(cmdCentrId));
        postParams.put("facilityId", String.valueOf(hubId));
        postParams.put("restaurantId", String.valueOf(restaurantId));

        NoteList noteList = callService (postParams, "a1052", "s2387");

        noteList.getExtras();
        if (noteList!=null && noteList.getExtras()!=null && noteList.getExtras().size()>0){
            return noteList.getExtras().getAttributes(0);
        }
        return null;
    }





    /**
     * Requests one page of feedback with a fixed page size of 20. The value getFeedbackCount
     * returns for the location is sent as lastModifiedTime. Rows come back in HashMap order rather
     * than server order, and nothing is written to the local table.
     */
    public ArrayList<Ticket> getFeedbackPage(int cmdCentrId,  int hubId, int locationId, int pageNo, String ratingNo, int currentUserId){

        Map<String, String> postParams = buildParams(AppSession.getInstance(context));
        postParams.put("organizationId", String.valueOf(cmdCentrId));
        postParams.put("facilityId", String.valueOf(hubId));
        postParams.put("restaurantId", String.valueOf(locationId));
        postParams.put("personId", String.valueOf(currentUserId));
        postParams.put("lastModifiedTime", String.valueOf(DatabaseHolder.getInstance(context).getNoticeTable().getFeedbackCount(locationId)));
        postParams.put("pageNo", String.valueOf(pageNo));
        postParams.put("pageSize", String.valueOf(20));
        // String.valueOf turns a null ratingNo into the text "null", so the parameter is always
        // present.
        postParams.put("ratingNo", String.valueOf(ratingNo));

        // Only in dine-in mode is commonUserId added, taken from the current person's flags.
        if(AppUtil.isDineInMode(context))
            postParams.put("commonUserId", String.valueOf( new UserAccountService(context).getCurrentPerson().getFlags()));

        NoteList noteList = callService (postParams, "a1052", "s2388");

        AttributesList attrs = noteList.getExtras();

        ArrayList<Ticket> feedBackList = new ArrayList<> ();
        if (!attrs.isEmpty()) {
            HashMap<String, String> feedbackMap = attrs.getAttributes(0);
            for (String key : feedbackMap.keySet()) {
                String feedbackValue = feedbackMap.get(key);
                if ("status".equalsIgnoreCase(key))
                    continue;

                String[] feedbackInfoArray = feedbackValue.split("~");
                feedBackList.add(parseFeedback (feedbackInfoArray));
            }
        }
        return feedBackList;
    }

    /**
     * The same adjusted current time is sent as createdTime and stored on the Ticket, so the local
     * copy matches what was sent. linkId comes from the ticket's priority. On status "Y", the
     * server's feedbackId is stored in seat before the local insert. Any other response returns
     * false and writes nothing.
     */
    public boolean submitFeedback (Ticket feedback){

        Map<String, String> postParams = buildParams (AppSession.getInstance(context));
        postParams.put("fullName", feedback.getStation());
        postParams.put("contactNo", feedback.getCourse());
        postParams.put("emailId", feedback.getCustomer());
        postParams.put("feedbackType", feedback.getPrinter());
        postParams.put("feedback", feedback.getKitchenNote());
        postParams.put("personId", String.valueOf (feedback.getNumber()));
        postParams.put("restaurantId", String.valueOf(feedback.getCovers()));
        postParams.put("linkId", String.valueOf(feedback.getPriority()));
        postParams.put("rating", feedback.getReference());
        long currentTime = TimeUtils.getAdjustedNow(context).getTime();
        postParams.put("createdTime", String.valueOf(currentTime));
        feedback.setCreatedAt(currentTime);

        NoteList noteList = callService (postParams, "a1052", "s2084");

        Attributes attrs = null;
        if (noteList!=null && noteList.getExtras()!=null && noteList.getExtras().size()>0){
            attrs = noteList.getExtras().get(0);
        }

        if (attrs != null && "Y".equalsIgnoreCase(attrs.get("status"))) {
            feedback.setSeat( AppUtil.parseIntSafe(attrs.get("feedbackId")));
            DatabaseHolder.getInstance(context).getNoticeTable().insertFeedback(feedback);
            return true;
        }
        return false;
    }

    /**
     * Pulls the restaurant's feedback for the session person and writes each row by trying
     * updateFeedback first and inserting only when no row changed. Rows are written even when
     * status is not "Y", and the return value reflects only that status. An empty response writes
     * nothing and returns false.
     */
    public boolean syncFeedback (){
        Map<String, String> postParams = buildParams (AppSession.getInstance(context));
        int restaurantId = AppSession.getInstance(context).getRestaurantId();
        postParams.put("restaurantId", String.valueOf(restaurantId));
        postParams.put("personId", String.valueOf (AppSession.getInstance(context).getPersonId()));
        postParams.put("lastModifiedTime", String.valueOf(DatabaseHolder.getInstance(context).getNoticeTable().getFeedbackCount(restaurantId)));

        NoteList noteList = callService (postParams, "a1052", "s2085");

        AttributesList attrs = noteList.getExtras();

        if (!attrs.isEmpty()) {
            HashMap<String, String> feedbackMap = attrs.getAttributes(0);
            Iterator<String> iterator = feedbackMap.keySet().iterator();
            boolean statusTypeExists = "Y".equalsIgnoreCase(feedbackMap.get("status"));

            FeedbackMasterTable feedbackTable = DatabaseHolder.getInstance(context).getNoticeTable();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String feedbackValue = feedbackMap.get(key);

                if ("status".equalsIgnoreCase(key))
                    continue;

                String[] feedbackInfoArray = feedbackValue.split("~");
                Ticket feedbackInfo = parseFeedback(feedbackInfoArray);
                int rowUpdated = feedbackTable.updateFeedback(feedbackInfo);
                if (rowUpdated <=0){
                    feedbackTable.insertFeedback(feedbackInfo);
                }
            }
            return statusTypeExists;
        }
        return false;
    }



    /**
     * Sends the reply text and rating for one feedback id. Returned rows only update existing
     * local tickets, so a ticket that is missing locally is not added. The return value is true
     * only when the response carries status "Y".
     */
    public boolean replyToFeedback(int feedbackId, String pReplyMessage, int pRating){


        Map<String, String> postParams = buildParams (AppSession.getInstance(context));
        postParams.put("feedbackId", String.valueOf(feedbackId));
        postParams.put("feedback", pReplyMessage);
        postParams.put("rating", String.valueOf(pRating));

        NoteList noteList = callService (postParams, "a1052", "s2391");

        AttributesList attrs = noteList.getExtras();

        if (!attrs.isEmpty()) {
            HashMap<String, String> feedbackMap = attrs.getAttributes(0);
            Iterator<String> iterator = feedbackMap.keySet().iterator();
            boolean statusTypeExists = "Y".equalsIgnoreCase(feedbackMap.get("status"));

            FeedbackMasterTable feedbackTable = DatabaseHolder.getInstance(context).getNoticeTable();
            while (iterator.hasNext()) {
                String key = iterator.next();

                if ("status".equalsIgnoreCase(key))
                    continue;

                String[] feedbackInfoArray = feedbackMap.get(key).split("~");
                Ticket feedbackInfo = parseFeedback(feedbackInfoArray);
                feedbackTable.updateFeedback(feedbackInfo);
            }
            return statusTypeExists;
        }
        return false;
    }
}
