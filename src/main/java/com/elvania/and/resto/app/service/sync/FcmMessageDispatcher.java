/*
 * Parses the "carrierAppQueueMsg" string of a push payload into key/value pairs and routes on the
 * top-level "_subAction" code to the matching service. The routes cover order status and delivery
 * updates, image refreshes, comments, coupons, feedback, delay notices, geofenced offers and
 * banner notifications. Several branches also send "RefreshOrderList" or "RefreshList" local
 * broadcasts so open screens can reload. The handler is synchronized and wrapped in a single
 * catch, so any exception, including a missing carrierAppQueueMsg, only logs its message and drops
 * the push.
 */
package com.elvania.and.resto.app.service.sync;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.config.AppSession;
import app.data.model.MessageInfo;
import app.order.service.BannerManager;
import app.order.service.CouponService;
import app.order.service.FeedbackService;
import app.order.service.GeofenceService;
import app.order.service.LocalCardStore;
import app.order.service.LocationPrefs;
import app.order.service.MenuCategoryService;
import app.order.service.MenuItemService;
import app.order.service.OrderCommentService;
import app.order.service.OrderService;
import app.order.service.RestaurantSync;
import app.util.AppLog;
import app.util.AppUtil;
import app.util2.TextUtils2;

import com.elvania.and.resto.and.ui.MyOrdersActivity;
import com.elvania.and.resto.and.ui.RestaurantSelectionActivity;
import com.facebook.FacebookSdk;
import com.imenu4u.restaurant.lovinghut.R;

import java.util.HashMap;
import java.util.Map;

public class FcmMessageDispatcher {

	/**
	 * Used for services, resources, broadcasts and pending intents in every branch.
	 */
	Context context;

	public FcmMessageDispatcher(Context context) {
		this.context = context;
	}

	public synchronized void handlePushMessage(Map<String, String> msgJson) {
		try {

			Map<String, String> messageDataJson = new HashMap<>();
			String carrierAppQueueMsg = msgJson.get("carrierAppQueueMsg");
			// Segments are split on '#' and then on '='; for example
			// "restaurantId=12#restName=Cafe#orderId=7" gives three entries. A segment without '='
			// is skipped. For "a=b=c", only "b" is kept. A repeated key keeps its last value.
			String[] parts = carrierAppQueueMsg.split("#");
			for(String part : parts) {
				String[] dataPart = part.split("=");
				if(dataPart.length >= 2) {
					messageDataJson.put(dataPart[0], dataPart[1]);
				}
			}

			// The routing code comes from the top-level map, not from the parsed string.
			String _subAction = msgJson.get("_subAction");
			// restaurantId and restName are read once here and shared by the branches below.
			int restaurantId = AppUtil.parseIntSafe(messageDataJson.get("restaurantId"));
			String restaurantName = messageDataJson.get("restName");
			// A blank restaurant name falls back to the app_name string resource.
			if(AppUtil.isBlank(restaurantName)) {
				restaurantName = context.getResources().getString(R.string.app_name);
			}

			if("s2005".equals(_subAction)) {
				String orderStatus = messageDataJson.get("orderStatus");
				int orderId = AppUtil.parseIntSafe(messageDataJson.get("orderId"));
				int dOId = AppUtil.parseIntSafe(messageDataJson.get("dOId"));
				// The stored status and its notification need a non-blank status and an orderId
				// above 0, but the refresh broadcast below is sent in every case.
				if(!AppUtil.isBlank(orderStatus) && orderId > 0) {
					OrderService orderService = new OrderService(context);
					orderService.setOrderStatus(orderId, orderStatus);
					orderService.showOrderProgressNotification(context, dOId, orderStatus, restaurantId, restaurantName);
				}

				// Only status "OD" passes dOId on, matched case-insensitively. For example, "OD"
				// with dOId 55 sends 55, while any other status sends 0.
				int deliveredOrderId = "OD".equalsIgnoreCase(orderStatus) ? dOId : 0;
				Intent notifyOrderList = new Intent("RefreshOrderList");
				notifyOrderList.putExtra("deliveredOrderId", deliveredOrderId);
				LocalBroadcastManager.getInstance(context).sendBroadcast(notifyOrderList);
			} else if("s2011".equals(_subAction)) {
				int objectId = AppUtil.parseIntSafe(messageDataJson.get("objectId"));
				String objectType = messageDataJson.get("objectType");
				String fileName = messageDataJson.get("fileName");

				// "MCT" saves a category image and "MIT" saves an item image. Any other type saves
				// nothing but still broadcasts "RefreshList".
				if("MCT".equals(objectType)) {
					MenuCategoryService ms = new MenuCategoryService(context);
					ms.saveImage(objectId, fileName);
				} else if("MIT".equals(objectType)) {
					MenuItemService ms = new MenuItemService(context);
					ms.saveImage(objectId, fileName);
				}

                Intent notifyOrderList = new Intent("RefreshList");
				notifyOrderList.putExtra("objectType", objectType);
				LocalBroadcastManager.getInstance(context).sendBroadcast(notifyOrderList);
            } else if("s1058".equals(_subAction)) {
				int commentId = AppUtil.parseIntSafe(messageDataJson.get("commentId"));
                int dOId = AppUtil.parseIntSafe(messageDataJson.get("dOId"));
				OrderCommentService oService = new OrderCommentService(context);
				MessageInfo msgInfo = oService.fetchComment(commentId);
				// If no comment is returned, neither the notification nor the refresh broadcast is
				// sent.
				if(msgInfo != null) {
					oService.showCommentNotification(context, msgInfo, dOId, restaurantId, restaurantName);

					Intent notifyOrderList = new Intent("RefreshList");
					notifyOrderList.putExtra("objectType", "CM");
					notifyOrderList.putExtra("commentId", commentId);
					LocalBroadcastManager.getInstance(context).sendBroadcast(notifyOrderList);
				}
			} else if("s1018".equals(_subAction)) {
				RestaurantSync restSync = new RestaurantSync(context);
				restSync.syncTechProps(true);
			} else if("s1177".equals(_subAction)) {
				// The like notification appears only outside test mode and only when LocationPrefs
				// allows it.
				if(!AppUtil.isTestMode() && new LocationPrefs(context).canShowFbLikeNotification()) {
					CouponService couponService = new CouponService(context);
					couponService.showFacebookLikeNotification(context, restaurantId, restaurantName);
				}
			} else if("s1206".equals(_subAction)) {
				FeedbackService feedbackService = new FeedbackService(context);
				feedbackService.showFeedbackNotification(context, restaurantId, restaurantName);
			} else if("s2097".equals(_subAction)) {
				// These two fields are parsed with TextUtils2.parseInt, unlike the other numeric
				// fields.
				int orderId = TextUtils2.parseInt(messageDataJson.get("orderId"));
				int delayTime = TextUtils2.parseInt(messageDataJson.get("delayTime"));
				int dOId = AppUtil.parseIntSafe(messageDataJson.get("dOId"));
				OrderService orderService = new OrderService(context);
				orderService.showDelayNotification(context, orderId, dOId, restaurantId, delayTime, restaurantName);
			} else if("s1048".equals(_subAction)) {
				String couponIds = messageDataJson.get("couponIds");
				boolean isSpecialCoupon = "Y".equals(messageDataJson.get("isReferalCoupon"));
				// This re-reads the same "restaurantId" key parsed above, so it holds the same
				// value as restaurantId.
				int restId = AppUtil.parseIntSafe(messageDataJson.get("restaurantId"));

				if(!AppUtil.isBlank(couponIds)) {
					// In test mode, a session without a personId above 0 gets the special-coupon
					// notification instead of the coupon list. Outside test mode the coupon list
					// is shown directly. A blank couponIds shows nothing.
					if(AppUtil.isTestMode()) {
						boolean fbLogged = AppSession.getInstance(context).getPersonId() > 0;
						if(fbLogged) {
							CouponService couponService = new CouponService(context);
							couponService.showCouponNotification(context, couponIds, restId, isSpecialCoupon);
						} else {
							CouponService couponService = new CouponService(context);
							couponService.showSpecialCouponNotification(context, restId, restaurantName);
						}
					} else {
						CouponService couponService = new CouponService(context);
						couponService.showCouponNotification(context, couponIds, restId, isSpecialCoupon);
					}
				}
			} else if("s2315".equals(_subAction)) {
				int notificationId = AppUtil.parseIntSafe(messageDataJson.get("notificationId"));
				int restaurantIdFromMsg = AppUtil.parseIntSafe(messageDataJson.get("restaurantId"));
				String schedulerMsg = messageDataJson.get("schedulerMsg");
				String cpnCode = messageDataJson.get("cpnCode");
				float geofenceRadious = AppUtil.parseFloatSafe(messageDataJson.get("geofenceRadious"));
				// Only a positive radius stores the offer and starts GeofenceService; the
				// notification below is shown whatever the radius.
				if(geofenceRadious > 0) {
					// The store is built with FacebookSdk.getApplicationContext() rather than the
					// dispatcher's context.
					LocalCardStore localCardStore = new LocalCardStore(FacebookSdk.getApplicationContext());
					localCardStore.saveRecord(notificationId, restaurantIdFromMsg, schedulerMsg, cpnCode, geofenceRadious);

					Intent intent = new Intent(context, GeofenceService.class);
					intent.putExtra("restoId", restaurantIdFromMsg);
					context.startService(intent);
				}
				// With no coupon code, schedulerMsg is shown unchanged and the coupon flag is
				// false.
				if(AppUtil.isBlank(cpnCode)) {
					String msg = schedulerMsg;
					CouponService couponService = new CouponService(context);
					couponService.showCouponLinkNotification(context, restaurantIdFromMsg, msg, restaurantName, false, notificationId);
				} else {
					// For example, schedulerMsg "20% off today" and cpnCode "SAVE20" give "20% off
					// today use for SAVE20 coupon."
					String msg = schedulerMsg + " use for " + cpnCode + " coupon.";
					CouponService couponService = new CouponService(context);
					couponService.showCouponLinkNotification(context, restaurantIdFromMsg, msg, restaurantName, true, notificationId);
				}
			} else if("s2549".equals(_subAction)) {
				String orderDelStatus = messageDataJson.get("orderDelStatus");
				int orderId = AppUtil.parseIntSafe(messageDataJson.get("orderId"));
				int dOId = AppUtil.parseIntSafe(messageDataJson.get("dOId"));
				// Mirrors s2005 but stores the delivery status as an order note. Here the refresh
				// broadcast always carries dOId, not only for "OD".
				if(!AppUtil.isBlank(orderDelStatus) && orderId > 0) {
					OrderService orderService = new OrderService(context);
					orderService.setOrderNote(orderId, orderDelStatus);
					orderService.showDeliveryNotification(context, dOId, orderDelStatus, restaurantId, restaurantName);
				}

				Intent notifyOrderList = new Intent("RefreshOrderList");
				notifyOrderList.putExtra("deliveredOrderId", dOId);
				LocalBroadcastManager.getInstance(context).sendBroadcast(notifyOrderList);
			} else if("s2574".equals(_subAction)) {
				PendingIntent resultPendingIntent;
				int notificationId;
				int orderId = AppUtil.parseIntSafe(messageDataJson.get("orderId"));
				String title = messageDataJson.get("title");
				String message = messageDataJson.get("message");
				// NEW_TASK together with CLEAR_TASK opens MyOrdersActivity in a fresh task,
				// replacing any existing one for it.
				Intent notificationIntent = new Intent(context, MyOrdersActivity.class);
				notificationIntent.putExtra("orderId", orderId);
				notificationIntent.putExtra("title", title);
				notificationIntent.putExtra("message", message);
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				// The request code follows the notification id, so each notification keeps its
				// own PendingIntent extras.
				resultPendingIntent = PendingIntent.getActivity(context, orderId, notificationIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				// The id returned by addBanner is not used in this branch.
				new BannerManager(context).addBanner(0, title, message, "NO");
				// this notification is keyed by the order id, not by the banner id
				notificationId = orderId;
				AppUtil.showNotification(context, resultPendingIntent, message, false, notificationId, true, null, title);
			} else if("s2575".equals(_subAction)) {
				PendingIntent resultPendingIntent;
				int notificationId;
				int orderId = AppUtil.parseIntSafe(messageDataJson.get("orderId"));
				String title = messageDataJson.get("title");
				String message = messageDataJson.get("message");
				Intent notificationIntent = new Intent(context, RestaurantSelectionActivity.class);
				notificationIntent.putExtra("orderId", orderId);
				notificationIntent.putExtra("title", title);
				notificationIntent.putExtra("message", message);
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				BannerManager bannerManager = new BannerManager(context);
				// The banner id returned here serves as both the notification id and the
				// PendingIntent request code. With FLAG_UPDATE_CURRENT, a shared request code
				// would overwrite the extras of an earlier notification, so each banner keeps its
				// own orderId, title and message.
				notificationId = bannerManager.addBanner(0, title, message, "NC");
				resultPendingIntent = PendingIntent.getActivity(context, notificationId, notificationIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				AppUtil.showNotification(context, resultPendingIntent, message, false, notificationId, true, null, title);
			} else if("s2576".equals(_subAction)) {
				PendingIntent resultPendingIntent;
				int notificationId;
				int orderId = AppUtil.parseIntSafe(messageDataJson.get("orderId"));
				String title = messageDataJson.get("title");
				String message = messageDataJson.get("message");
				Intent notificationIntent = new Intent(context, RestaurantSelectionActivity.class);
				notificationIntent.putExtra("orderId", orderId);
				notificationIntent.putExtra("title", title);
				notificationIntent.putExtra("message", message);
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				BannerManager bannerManager = new BannerManager(context);
				// Same flow as s2575, but the banner is stored with type "ND".
				notificationId = bannerManager.addBanner(0, title, message, "ND");
				resultPendingIntent = PendingIntent.getActivity(context, notificationId, notificationIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				AppUtil.showNotification(context, resultPendingIntent, message, false, notificationId, true, null, title);
			}
		} catch(Exception e) {
			// Only the exception message is logged. Unknown _subAction codes match no branch and
			// do nothing.
			AppLog.logErrorMessage(context, e.getMessage());
		}
	}

}
