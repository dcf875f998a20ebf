package app.order.service;

import android.content.Context;

import app.resto.client.base.service.BaseService;
import app.util.AppUtil;

public class ServerUrl extends BaseService {
    private static String serverHost;

    public ServerUrl(Context context) {
        super(context);
    }

    /**
     * Ends with "/", so callers append a path directly.
     */
    public String getBaseUrl() {
        AppUtil.isTestMode();
        // The static field is rewritten on every call and shared by all instances.
        serverHost = "resto-host.example";
        return "https://" + serverHost + "/RestoWeb/";
    }
}
