package app.order.service;

import android.content.Context;

import app.base.BaseService;
import app.util.AppUtil;

public class ServerUrl extends BaseService {
    private static String serverHost;

    public ServerUrl(Context context) {
        super(context);
    }

    /**
     * Ends with "/", so callers append a path directly. The system property "resto.server"
     * (e.g. "http://127.0.0.1:8123") replaces scheme and host.
     */
    public String getBaseUrl() {
        AppUtil.isTestMode();
        // The static field is rewritten on every call and shared by all instances.
        serverHost = "resto-host.example";
        return System.getProperty("resto.server", "https://" + serverHost) + "/RestoWeb/";
    }

    /**
     * Scheme and host of the Google web APIs (geocoding, directions); "resto.server" replaces them
     * as it does the backend's.
     */
    public static String getMapsHost() {
        return System.getProperty("resto.server", "https://maps.googleapis.com");
    }
}
