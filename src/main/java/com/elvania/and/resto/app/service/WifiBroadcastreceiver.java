/*
 * Handles three system broadcasts: Wi-Fi being switched on, a network state change, and the app
 * being replaced by an update. When a restaurant is selected and SettingFlags.isSettingL is on,
 * enabling Wi-Fi either connects to the restaurant's network or forgets saved networks, depending
 * on LocationPrefs.isWifiOn. An established connection whose SSID matches the session's restaurant
 * SSID raises a notification. After an update, if the second entry from AppUtil.getAppVersion
 * parses to 1, the stored FCM token and its sync time are reset and a token sync is scheduled.
 */
package com.elvania.and.resto.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import app.config.AppSession;
import app.order.service.LocalDataCleaner;
import app.order.service.LocationPrefs;
import app.order.service.RestaurantSync;
import app.util.AppUtil;
import app.util.SettingFlags;

import com.elvania.and.resto.and.ui.WifiConnector;

public class WifiBroadcastreceiver extends BroadcastReceiver {

    public WifiBroadcastreceiver() {
    }

    @Override
    public void onReceive(final Context context, Intent intent) {

        final String action = intent.getAction();

        if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            // Other states, such as enabling, disabling, disabled or the unknown default, are
            // ignored.
            if (state == WifiManager.WIFI_STATE_ENABLED) {
                int restoId = AppSession.getInstance(context).getRestaurantId();
                // A restaurant id of 0 or less skips all Wi-Fi handling.
                if(restoId > 0 && SettingFlags.isSettingL(context)) {
                    LocationPrefs prefs = new LocationPrefs(context);
                    if (prefs.isWifiOn()) {
                        WifiConnector wifiConnector = new WifiConnector(context);
                        // The restaurant record is loaded by its session id and handed to the
                        // connector.
                        wifiConnector.connect(new RestaurantSync(context).getRestaurant(restoId));
                    } else {
                        WifiConnector wifiConnector = new WifiConnector(context);
                        // With the preference off, enabling Wi-Fi removes networks through
                        // forgetNetworks instead of connecting.
                        wifiConnector.forgetNetworks();
                    }
                }
            }
        } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            boolean isSettingL = SettingFlags.isSettingL(context);
            if(isSettingL) {
                LocationPrefs prefs = new LocationPrefs(context);
                boolean isInternalCall = prefs.isWifiOn();
                if(isInternalCall) {
                    NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    if (networkInfo != null) {
                        boolean isConnected = networkInfo.isConnected();
                        // Connecting and disconnected states are ignored; only an established
                        // connection is checked.
                        if(isConnected) {
                            WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                            if (wifiInfo != null) {
                                String restSSID = AppSession.getInstance(context).getRestaurantSsid();
                                String ssidName = wifiInfo.getSSID();
                                // getSSID returns the name wrapped in double quotes when it
                                // decodes as UTF-8, so the stored restaurant SSID must use the
                                // same form to match. Letter case is ignored.
                                if (ssidName.equalsIgnoreCase(restSSID)) {
                                    WifiConnector wifiConnector = new WifiConnector(context);
                                    // The network id is passed so the notification refers to this
                                    // configured network.
                                    wifiConnector.showWifiNotification(wifiInfo.getNetworkId());
                                }
                            }
                        }
                    }
                }
            }
        } else if(action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
            int lastVersionCode = AppUtil.parseIntSafe(AppUtil.getAppVersion(context)[1]);
            if(lastVersionCode == 1) {
                LocationPrefs prefs = new LocationPrefs(context);
                // The token is cleared and its sync time set to 0 before the sync is scheduled, so
                // the scheduled sync starts from an empty stored state.
                prefs.saveFcmToken("");
                prefs.saveFcmTokenSyncTime(0L);
                LocalDataCleaner cleaner = new LocalDataCleaner(context);
                cleaner.scheduleTokenSync();
            }
        }
    }
}
