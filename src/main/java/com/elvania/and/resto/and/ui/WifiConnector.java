/*
 * Manages saved Wi-Fi entries for restaurants described by OfferDetail records. In these records,
 * bannerUrl holds the SSID, shortText the security type (WEP, PSK or open), longText the key, and
 * an iconUrl of "N" turns the feature off. connect adds or updates one saved entry and enables it
 * without forcing a switch. connectToNetwork forces a connection, forgetNetworks removes the
 * entries that match every known restaurant, and showWifiNotification posts a notification that
 * opens MenuListActivity.
 */
package com.elvania.and.resto.and.ui;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import app.data.model.OfferDetail;
import app.order.service.RestaurantSync;
import app.util.AppUtil;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WifiConnector {


    /**
     * Used for every WifiManager lookup and for the notification.
     */
    Context context;


    public WifiConnector(Context context) {
        this.context = context;

    }


    public void connect(OfferDetail offerDetail) {

        if (offerDetail == null) {
            return;
        }

        // Does nothing when the record opts out with "N" or has no SSID.
        if ("N".equalsIgnoreCase(offerDetail.getIconUrl()) || AppUtil.isBlank(offerDetail.getBannerUrl())) {
            return;
        }

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        boolean isWifiOn = wifiManager.isWifiEnabled();
        if (!isWifiOn) {
            return;
        }

        WifiConfiguration wifiConfig = null;
        // Saved SSIDs are stored inside double quotes, so the name is wrapped before the
        // case-insensitive compare; "Cafe" is matched as "\"Cafe\"". The saved list can be null,
        // and then a new entry is made.
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        if (configuredNetworks != null) {
            for (WifiConfiguration i : configuredNetworks) {
                if (i.SSID.equalsIgnoreCase("\"" + offerDetail.getBannerUrl() + "\"")) {
                    wifiConfig = i;
                    break;
                }
            }
        }

        if (wifiConfig == null) {
            wifiConfig = new WifiConfiguration();
        }

        // Quotes mark the SSID as a plain text name.
        wifiConfig.SSID = "\"" + offerDetail.getBannerUrl() + "\"";
        wifiConfig.status = WifiConfiguration.Status.ENABLED;
        wifiConfig.priority = 9999;

        // Clearing the old key settings first keeps a switch from PSK to WEP, or to open, from
        // leaving the previous key in place.
        wifiConfig.allowedKeyManagement.clear();
        wifiConfig.allowedAuthAlgorithms.clear();
        wifiConfig.wepKeys[0] = null;
        wifiConfig.preSharedKey = null;
        // WEP allows open and shared authentication with a quoted text key, PSK uses WPA with a
        // quoted passphrase, and any other value makes an open network.
        if (offerDetail.getShortText().equalsIgnoreCase("WEP")) {
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            wifiConfig.wepKeys[0] = "\"" + offerDetail.getLongText() + "\"";
        } else if (offerDetail.getShortText().equalsIgnoreCase("PSK")) {
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiConfig.preSharedKey = "\"" + offerDetail.getLongText() + "\"";
        } else {
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }

        int networkId = wifiConfig.networkId;
        // Only a non-negative id is treated as an existing saved entry to update; anything else is
        // added as a new one.
        if (networkId >= 0) {
            networkId = wifiManager.updateNetwork(wifiConfig);
        } else {
            networkId = wifiManager.addNetwork(wifiConfig);
        }

        // Passing false enables this entry without disabling the others, so the device is not
        // forced onto it.
        wifiManager.enableNetwork(networkId, false);

    }


    public void connectToNetwork(int networkId) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Passing true disables the other saved networks so that the device tries this one.
        wifiManager.enableNetwork(networkId, true);
    }

    /**
     * Removes, for each restaurant, the first saved entry whose quoted SSID matches its bannerUrl;
     * nothing is removed while Wi-Fi is off.
     */
    public void forgetNetworks() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        boolean isWifiOn = wifiManager.isWifiEnabled();
        if (!isWifiOn) {
            return;
        }

        ArrayList<OfferDetail> offerDetailList = new RestaurantSync(context).getAllRestaurants();

        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        if (configuredNetworks != null) {
            for (OfferDetail offerDetail: offerDetailList) {
                for (WifiConfiguration i : configuredNetworks) {
                    if (i.SSID.equalsIgnoreCase("\"" + offerDetail.getBannerUrl() + "\"")) {
                        wifiManager.removeNetwork(i.networkId);
                        break;
                    }
                }
            }
        }
    }


    public void disconnect(int networkId) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Drops the current Wi-Fi connection, whichever network it is on.
        wifiManager.disconnect();

    }

    /**
     * The restaurant id travels in the "networkId" extra, and the flags start MenuListActivity in
     * a fresh task. The fixed request code 0 with FLAG_UPDATE_CURRENT means a later call reuses
     * the same PendingIntent and overwrites its extras.
     */
    public void showWifiNotification(int restId){
        Intent intent = new Intent(context, MenuListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("isWifiAvailable",true);
        intent.putExtra("networkId",restId);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AppUtil.showNotification(context, contentIntent,context.getResources().getString(R.string.msgWifiNotification),false,1004,true,null,null);

    }






}
