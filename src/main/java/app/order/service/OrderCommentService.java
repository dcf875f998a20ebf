/*
 * Keeps order comments in step between the server and the local comment table, and raises a
 * notification when a comment arrives. Each server method builds the session parameters with
 * buildParams, adds its own keys, calls callService and reads only the first attribute set of the
 * reply. A status of "Y" in that set counts as success. Records come as "~"-separated strings that
 * parseComment turns into MessageInfo objects. On success the results are written through
 * OrderCommentDao. The local read, update and delete methods use the DAO from DatabaseHolder and
 * make no server call.
 */
package app.order.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.base.BaseService;
import app.config.AppSession;
import app.data.model.Attributes;
import app.data.model.AttributesList;
import app.data.model.MessageInfo;
import app.data.model.NoteList;
import app.db.DatabaseHolder;
import app.database.tables.OrderCommentDao;
import app.util.AppUtil;

import com.elvania.and.resto.and.ui.MyOrdersActivity;
import com.elvania.and.resto.and.ui.OrderCommentActivity;
import com.elvania.and.resto.and.ui.SplashActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class OrderCommentService extends BaseService {
    public OrderCommentService(Context context) {
        super(context);
    }

    /**
     * Picks the screen the notification opens. In test mode it is MyOrdersActivity when the
     * session has a current order id above 0, or else SplashActivity with launch extras; outside
     * test mode it is OrderCommentActivity.
     */
    public void showCommentNotification(Context context, MessageInfo comment, int orderId, int locationId, String message) {
        Intent notification;
        boolean isTestMode = AppUtil.isTestMode();

        if (isTestMode) {
            if (AppSession.getInstance(context).getCurrentOrderId() > 0) {
                notification = new Intent(context, MyOrdersActivity.class);
            } else {
                notification = new Intent(context, SplashActivity.class);
                notification.putExtra("launch4Notification", true);
                notification.putExtra("notificationId", 1002);
                notification.putExtra("restaurantId", locationId);
            }
        } else {
            notification = new Intent(context, OrderCommentActivity.class);
        }

        // Two ids travel with the intent: the comment's getHeight value as "orderId", and the
        // orderId parameter as "displayOrderId".
        notification.putExtra("orderId", comment.getHeight());
        notification.putExtra("displayOrderId", orderId);
        // The intent is started from a PendingIntent rather than from an activity, so
        // FLAG_ACTIVITY_NEW_TASK is needed; CLEAR_TASK makes the target the only activity in that
        // task.
        notification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        String eventDescription = "Comment for Order Id " + orderId + ": " + comment.getTitle();
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching PendingIntent and swaps in the
        // newest extras. The message argument is passed only in test mode, else null.
        AppUtil.showNotification(context, PendingIntent.getActivity(context, 0, notification, PendingIntent.FLAG_UPDATE_CURRENT), eventDescription,
                false, 1002, true, null, (isTestMode? message:null));
    }

    /**
     * Removes only the local row; the server is not told.
     */
    public void deleteComment(int id) {
        DatabaseHolder.getInstance(context).getBookmarkTable().deleteComment(id);
    }

    public boolean isCommentDeleted(int id) {
        Map<String, String> params = buildParams(AppSession.getInstance(context));
        params.put("commentId", String.valueOf(id));

        // Only the first attribute set of the reply is read; a null reply or an empty extras list
        // leaves result null, and the method then returns false.
        NoteList call = callService(params, "a1024", "s005");
        Attributes result = null;
        if (call != null && call.getExtras() != null && call.getExtras().size() > 0) {
            result = call.getExtras().get(0);
        }

        boolean isDeleted = false;
        // "Y".equalsIgnoreCase(null) is false, so a missing status counts as not deleted.
        if (result != null && "Y".equalsIgnoreCase(result.get("status"))) {
            isDeleted = true;
        }

        return isDeleted;
    }

    /**
     * Sends the comment's getWidth value as the comment id and its title as the text; true only
     * when the first result has status "Y".
     */
    public boolean submitComment(MessageInfo comment) {
        Map<String, String> params = buildParams(AppSession.getInstance(context));
        params.put("commentId", String.valueOf(comment.getWidth()));
        params.put("comment", comment.getTitle());

        NoteList call = callService(params, "a1024", "s2013");

        Attributes resultSet = null;
        if (call != null && call.getExtras() != null && call.getExtras().size() > 0) {
            resultSet = call.getExtras().get(0);
        }

        boolean isSubmited = false;
        if (resultSet != null && "Y".equalsIgnoreCase(resultSet.get("status"))) {
            isSubmited = true;
        }

        return isSubmited;
    }

    public boolean syncOrderComments(int orderId) {
        boolean updated = false;
        Map<String, String> params = buildParams(AppSession.getInstance(context));
        params.put("orderId", String.valueOf(orderId));

        NoteList RESTResult = callService(params, "a1024", "s2014");

        // Only attribute set 0 is read; every value in its map is one "~"-separated comment
        // record, and the map keys serve only to walk the entries.
        AttributesList commentList = RESTResult.getExtras();
        if (!commentList.isEmpty()) {
            updated = true;
            // The method returns true whenever the list is non-empty, even if no stored comment
            // actually changed.
            HashMap<String, String> comments = commentList.getAttributes(0);
            String[] fields;
            MessageInfo comment;
            MessageInfo existingComment;
            Iterator<String> keys = comments.keySet().iterator();
            OrderCommentDao commentDao = DatabaseHolder.getInstance(context).getBookmarkTable();
            while (keys.hasNext()) {
                fields = comments.get(keys.next()).split("~");
                comment = parseComment(fields);

                // Comments are matched on getWidth. A new one is inserted whole; for an existing
                // one only the title is overwritten before the update.
                existingComment = commentDao.getComment(comment.getWidth());
                if (existingComment == null) {
                    // Comment does not exist
                    commentDao.insertComment(comment);
                } else {
                    existingComment.setTitle(comment.getTitle());
                    commentDao.updateComment(existingComment);
                }
            }
        }

        return updated;
    }

    /**
     * Needs at least five fields, in this order: width, height, title, date in epoch milliseconds,
     * comment. For example "12~34~Ready~1000~x" gives width 12, height 34, title "Ready", date
     * 1000 ms and comment "x". String.split drops trailing empty strings, so "12~34~Ready~1000~"
     * gives four fields and fields[4] throws ArrayIndexOutOfBoundsException.
     */
    public MessageInfo parseComment(String[] fields) {
        MessageInfo comment = new MessageInfo();
        comment.setWidth(AppUtil.parseIntSafe(fields[0]));
        comment.setHeight(AppUtil.parseIntSafe(fields[1]));
        comment.setTitle(fields[2]);
        comment.setDate(new Date(AppUtil.parseLongSafe(fields[3])));
        comment.setComment(fields[4]);
        return comment;
    }

    public MessageInfo fetchComment(int commentId) {
        Map<String, String> params = buildParams(AppSession.getInstance(context));
        params.put("commentId", String.valueOf(commentId));
        NoteList call = callService(params, "a1024", "s1065");

        Attributes resultSet = null;
        if (call != null && call.getExtras() != null && call.getExtras().size() > 0) {
            resultSet = call.getExtras().get(0);
        }

        MessageInfo comment = null;
        // On status "Y" the "commentData" record is parsed and inserted with no check for an
        // existing row. Any other reply returns null and stores nothing.
        if (resultSet != null && "Y".equalsIgnoreCase(resultSet.get("status"))) {
            String record = resultSet.get("commentData");
            String[] fields = record.split("~");
            comment = parseComment(fields);

            // This path builds a new OrderCommentDao(context) instead of using the DatabaseHolder
            // instance that the other methods use.
            OrderCommentDao commentDao = new OrderCommentDao(context);
            commentDao.insertComment(comment);
        }

        return comment;
    }

    public MessageInfo getComment(int id) {
        OrderCommentDao commentDao = DatabaseHolder.getInstance(context).getBookmarkTable();
        MessageInfo comment = commentDao.getComment(id);
        return comment;
    }

    public ArrayList<MessageInfo> getComments(int orderId) {
        OrderCommentDao commentDao = DatabaseHolder.getInstance(context).getBookmarkTable();
        ArrayList<MessageInfo> commentList = commentDao.getCommentsByOrder(orderId);
        return commentList;
    }

    /**
     * The comment must have a non-null date, because its getTime value is sent as "createTime".
     */
    public MessageInfo sendComment(MessageInfo comment) {
        Map<String, String> params = buildParams(AppSession.getInstance(context));
        params.put("orderId", String.valueOf(comment.getHeight()));
        params.put("comment", comment.getTitle());
        params.put("createTime", String.valueOf(comment.getDate().getTime()));
        NoteList call = callService(params, "a1024", "s1058");

        Attributes resultSet = null;
        if (call != null && call.getExtras() != null && call.getExtras().size() > 0) {
            resultSet = call.getExtras().get(0);
        }

        // Only a status "Y" reply gives the comment its server id, from "orderCommentId", and
        // stores it locally. The same object is returned either way, so on failure it comes back
        // without a new id and nothing is saved.
        if (resultSet != null && "Y".equalsIgnoreCase(resultSet.get("status"))) {
            comment.setWidth(AppUtil.parseIntSafe(resultSet.get("orderCommentId")));
            OrderCommentDao commentDao = new OrderCommentDao(context);
            commentDao.insertComment(comment);
        }

        return comment;
    }

    /**
     * Writes the given object through the DAO as it is; no server call is made.
     */
    public void updateComment(MessageInfo comment) {
        OrderCommentDao commentDao = DatabaseHolder.getInstance(context).getBookmarkTable();
        commentDao.updateComment(comment);
    }

}
