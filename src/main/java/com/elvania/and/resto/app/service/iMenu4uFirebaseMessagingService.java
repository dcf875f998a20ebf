/*
 * Entry point for Firebase Cloud Messaging. Data messages are handed to FcmMessageDispatcher, and
 * a new token is saved to LocationPrefs before a sync is scheduled through LocalDataCleaner. Both
 * callbacks do nothing while AppUtil.isAppActive returns false.
 */
package com.elvania.and.resto.app.service;

import app.order.service.LocalDataCleaner;
import app.order.service.LocationPrefs;
import app.util.AppUtil;

import com.elvania.and.resto.app.service.sync.FcmMessageDispatcher;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class iMenu4uFirebaseMessagingService extends FirebaseMessagingService {

	private static final String TAG = iMenu4uFirebaseMessagingService.class.getSimpleName() + ": ";

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		if(!AppUtil.isAppActive(getApplicationContext())) {
			return;
		}

		// Messages with an empty data map are dropped.
		if (remoteMessage.getData().size() > 0) {
			FcmMessageDispatcher fcmMessageDispatcher = new FcmMessageDispatcher(getApplicationContext());
			fcmMessageDispatcher.handlePushMessage(remoteMessage.getData());
		}
	}

	@Override
	public void onNewToken(String s) {
		if(!AppUtil.isAppActive(getApplicationContext())) {
			return;
		}

		// The token is stored first, so LocationPrefs already holds it when the sync is scheduled.
		new LocationPrefs(getApplicationContext()).saveFcmToken(s);
		LocalDataCleaner cleaner = new LocalDataCleaner(getApplicationContext());
		cleaner.scheduleTokenSync();
	}
}
