/*
 * Sends pushes, alarms and system broadcasts to the app's background parts under Robolectric and
 * checks what they change, with a server and context from ServerTestBase. Each test starts signed
 * in with phone PHONE and the restaurant records fetched. Push tests build the app's FCM service
 * and hand it a data message whose payload is a '#'-separated list of key=value pairs. They then
 * read back the local order, the posted notification and the activity its PendingIntent opens.
 * Other tests cover token storage and its alarm-driven sync, the SMS retriever filling the OTP
 * boxes, and the Wi-Fi receiver saving a network.
 */
package com.elvania.and.resto.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;

import com.elvania.and.resto.and.ui.MasterAppUserLoginActivityNew;
import com.elvania.and.resto.and.ui.MyOrdersActivity;
import com.elvania.and.resto.and.ui.OrderCommentActivity;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.imenu4u.restaurant.lovinghut.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;
import java.util.List;

import app.config.AppSession;
import app.data.model.Invoice;
import app.data.model.MessageInfo;
import app.data.model.PaymentDetails;
import app.db.DatabaseHolder;
import app.order.service.BannerManager;
import app.order.service.GeofenceService;
import app.order.service.LocationPrefs;
import app.order.service.MenuItemService;
import app.order.service.OrderCommentService;
import app.order.service.OrderItemService;
import app.order.service.OrderService;
import app.order.service.RestaurantSync;
import app.order.service.ServerTestBase;

/** Pushes handed to the app's FCM service, the token sync, Wi-Fi, the SMS retriever. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest extends ServerTestBase {
    static final String PHONE = "2175550160";

    @Before
    public void signedInWithTheRestaurants() {
        // Every test needs a signed-in person and the restaurant records, so each push finds
        // restaurant 101 and its orders locally.
        signIn(PHONE);
        new RestaurantSync(context).fetchRestaurants(0);
    }

    /** Two Tofu Rice Bowls ordered from Green Leaf Kitchen; the order as the server numbered it. */
    private PaymentDetails placedOrder() {
        // Fetches the menu, adds two of menu item 1101 to the current order, totals it and places
        // it; the server numbers the order, which is read back through getServerOrderId.
        new MenuItemService(context).fetchItems(0);
        Invoice bowl = DatabaseHolder.getInstance(context).getCacheTable().findByMenuId(1101);
        new OrderItemService(context).addItemToOrder(bowl, "", 2);
        OrderService orders = new OrderService(context);
        PaymentDetails order = orders.findOrder(AppSession.getInstance(context).getCurrentOrderId(), null, -1, false, 0);
        new OrderItemService(context).updateOrderTotal(order);
        orders.placeOrder(order, false);
        return order;
    }

    /** What Firebase does with a data message: the app's messaging service gets it. */
    private void push(String subAction, String payload) {
        // Each push gets a newly created service; the sub-action selects the handling and the
        // payload carries the fields it reads.
        iMenu4uFirebaseMessagingService service = Robolectric.buildService(iMenu4uFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("000000000000@fcm.googleapis.com")
                .addData("_subAction", subAction).addData("carrierAppQueueMsg", payload).build());
    }

    private Notification notification(int id) {
        // Fails with the notification id in the message when nothing was posted under that id.
        Notification n = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        assertNotNull("notification " + id, n);
        return n;
    }

    private static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static String opens(Notification n) {
        // The class name of the activity that the notification's content PendingIntent starts.
        return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    private PaymentDetails order(int serverOrderId) {
        // Looks the order up by the server's order number, passed as the third argument.
        return new OrderService(context).findOrder(0, null, serverOrderId, false, 0);
    }

    @Test
    public void orderStatusPushUpdatesTheOrderAndOpensMyOrders() {
        int orderId = placedOrder().getServerOrderId();
        push("s2005", "orderId=" + orderId + "#dOId=" + orderId + "#orderStatus=ORD#restaurantId=101#restName=Green Leaf Kitchen");

        // The status from the payload is stored on the local order, and the notification is posted
        // under id 1001 and opens MyOrdersActivity.
        assertEquals("ORD", order(orderId).getOrderStatus());
        Notification n = notification(1001);
        assertEquals("Order Id " + orderId + " is ready for delivery", text(n));
        assertEquals(MyOrdersActivity.class.getName(), opens(n));
    }

    @Test
    public void deliveryStatusPushUpdatesTheOrder() {
        int orderId = placedOrder().getServerOrderId();
        push("s2549", "orderId=" + orderId + "#dOId=" + orderId + "#orderDelStatus=DAS#restaurantId=101");

        // The delivery status is stored on the order, and the notification is posted under id
        // 1008.
        assertEquals("DAS", order(orderId).getDeliveryStatus());
        assertEquals("Order Id " + orderId + " driver is assigned", text(notification(1008)));
    }

    @Test
    public void delayPushRecordsTheDelay() {
        int orderId = placedOrder().getServerOrderId();
        push("s2097", "orderId=" + orderId + "#dOId=" + orderId + "#delayTime=15#restaurantId=101");

        // The delay of 15 from the payload is read back through getIndex.
        assertEquals(15, order(orderId).getIndex());
        assertTrue(text(notification(1001)).startsWith("Your Order " + orderId + " getting delayed"));
    }

    @Test
    public void newCommentPushFetchesTheComment() {
        int orderId = placedOrder().getServerOrderId();
        OrderCommentService comments = new OrderCommentService(context);
        MessageInfo sent = new MessageInfo();
        sent.setHeight(orderId);
        sent.setTitle("Table by the window please");
        sent.setDate(new Date());
        int commentId = comments.sendComment(sent).getWidth();
        // Deleting the local copy after sending means the comment can only come back by the push
        // fetching it from the server.
        comments.deleteComment(commentId);

        push("s1058", "commentId=" + commentId + "#dOId=" + orderId + "#restaurantId=101");

        assertEquals("Table by the window please", comments.getComment(commentId).getTitle());
        Notification n = notification(1002);
        assertEquals("Comment for Order Id " + orderId + ": Table by the window please", text(n));
        assertEquals(OrderCommentActivity.class.getName(), opens(n));
    }

    @Test
    public void settingsPushResyncsTheRestaurant() {
        // The server changes a restaurant value to 12.0; after the push resyncs restaurant 101,
        // the value is read back through getDistance.
        server.updateRestaurant(101, "minOrder", 12.0);
        push("s1018", "restaurantId=101");

        assertEquals(12.0f, new RestaurantSync(context).getRestaurant(101).getDistance(), 0.001f);
    }

    @Test
    public void couponPushShowsTheCoupons() {
        push("s1048", "couponIds=501#restaurantId=101");

        Notification n = notification(1003);
        assertEquals("Special Coupons for you", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
    }

    @Test
    public void messagePushesBecomeBannersAndNotifications() {
        // The first payload carries orderId=42, so its notification is posted under id 42; the two
        // pushes together leave two banners.
        push("s2574", "orderId=42#title=Your order#message=Thanks for ordering");
        push("s2575", "title=New dishes#message=Try the spring bowls");

        assertEquals(MyOrdersActivity.class.getName(), opens(notification(42)));
        assertEquals(2, new BannerManager(context).getBanners(0, 0).size());
    }

    @Test
    public void geofencePushRegistersTheRestaurantFence() {
        // The notification id 9 comes from the payload, and its text joins schedulerMsg and
        // cpnCode; the push also starts GeofenceService.
        push("s2315", "notificationId=9#restaurantId=101#schedulerMsg=Lunch deal#cpnCode=SAVE10#geofenceRadious=150#restName=Green Leaf Kitchen");

        assertEquals("Lunch deal use for SAVE10 coupon.", text(notification(9)));
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GeofenceService.class.getName(), start.getComponent().getClassName());
        // The service is built with the intent it was started with so that startCommand sees the
        // payload; the request holds one fence.
        GeofenceService fences = Robolectric.buildService(GeofenceService.class, start).create().startCommand(0, 1).get();
        List<Geofence> registered = fences.buildGeofencingRequest().getGeofences();
        assertEquals(1, registered.size());
    }

    @Test
    public void newTokenIsSavedAndSentByTheAlarmDrivenSync() throws Exception {
        // Firebase's statics outlive a test's application: set up afresh on this one
        FirebaseApp.clearInstancesForTest();
        ReflectionHelpers.setStaticField(FirebaseInstanceId.class, "store", null);
        FirebaseApp.initializeApp(context);
        FirebaseInstanceId.getInstance();
        // Firebase keeps the token it was handed in its store, then tells the app's service.
        String version = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        // Writes the token entry into Firebase's shared-preferences store, with the installed
        // version code and the current time, before the service is told of the new token.
        context.getSharedPreferences("com.google.android.gms.appid", 0).edit().putString("|T|" + context.getString(R.string.gcm_defaultSenderId) + "|*",
                "{\"token\":\"fcm-token-2\",\"appVersion\":\"" + version + "\",\"timestamp\":" + System.currentTimeMillis() + "}").commit();
        Robolectric.buildService(iMenu4uFirebaseMessagingService.class).create().get().onNewToken("fcm-token-2");
        assertEquals("fcm-token-2", AppSession.getInstance(context).getFcmToken());

        // the alarm fires, the receiver queues the job, the job runs
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Firing the scheduled alarm and idling delivers its broadcast; the receiver then queues a
        // job, expected to have id 1006.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(1006, jobs.getAllPendingJobs().get(0).getId());
        SyncGcmKeyService sync = Robolectric.buildService(SyncGcmKeyService.class).create().get();
        // the job runs on its own worker thread, as JobIntentService runs it
        new Thread(() -> sync.onHandleWork(new Intent("iActSyncFcmToken"))).start();
        for (int i = 0; i < 50 && !"fcm-token-2".equals(server.deviceToken(PHONE)); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("fcm-token-2", server.deviceToken(PHONE));
    }

    @Test
    public void retrievedSmsFillsTheOtpBoxes() {
        // This test does not use Screens, so it makes AsyncTasks run in line itself before the OTP
        // request.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MasterAppUserLoginActivityNew login = Robolectric.buildActivity(MasterAppUserLoginActivityNew.class).setup().get();
        ((EditText) login.findViewById(R.id.etMobNo)).setText(PHONE);
        login.findViewById(R.id.btnGetOtp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String otp = server.lastOtp(PHONE);

        // what Play services broadcasts when the OTP text message arrives
        context.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Your Green Leaf Kitchen code is " + otp + " FA+9qCX9VSu"));
        shadowOf(Looper.getMainLooper()).idle();

        int[] boxes = {R.id.etOTP1, R.id.etOTP2, R.id.etOTP3, R.id.etOTP4};
        StringBuilder filled = new StringBuilder();
        for (int box : boxes) {
            filled.append(((EditText) login.findViewById(box)).getText());
        }
        // The four boxes together must spell the whole OTP.
        assertEquals(otp, filled.toString());
    }

    @Test
    public void wifiOnConnectsToTheRestaurantNetwork() {
        // Wi-Fi must be switched on in LocationPrefs first; the broadcast then reports the adapter
        // as enabled.
        new LocationPrefs(context).setWifiOn(true);
        context.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        shadowOf(Looper.getMainLooper()).idle();

        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> saved = wifi.getConfiguredNetworks();
        assertEquals(1, saved.size());
        // WifiConfiguration keeps an SSID in double quotes, hence the quoted name.
        assertEquals("\"GreenLeafGuest\"", saved.get(0).SSID);
    }
}
