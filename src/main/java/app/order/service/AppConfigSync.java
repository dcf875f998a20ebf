package app.order.service;

import android.content.Context;

import app.base.BaseService;
import app.config.AppSession;
import app.data.model.AttributesList;
import app.database.tables.ConfigMapTable;
import app.util.AppUtil;
import app.util2.TextUtils2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Fetches the configuration values of a restaurant (0: the app-wide ones) into APP_CONFIG_MAP_DATA
 * (ConfigMapTable), where the screens read them with getConfigRawValue.
 */
public class AppConfigSync extends BaseService {

    public AppConfigSync(Context context) {
        super(context);
    }

    /**
     * Replaces the stored values of each restaurant the reply names. Each value is
     * organizationId~facilityId~restaurantId~configVal~configRawVal under its config name.
     */
    public void syncAppConfig(int restaurantId, boolean isForDisplay) {
        Map<String, String> params = buildParams(AppSession.getInstance(context));
        params.put("restaurantId", String.valueOf(restaurantId));
        AttributesList rows = callService(params, "a1002", "s3101").getExtras();
        if (rows.isEmpty()) {
            return;
        }
        ConfigMapTable configTable = new ConfigMapTable(context);
        Set<Integer> cleared = new HashSet<Integer>();
        HashMap<String, String> configs = rows.getAttributes(0);
        for (String name : configs.keySet()) {
            String[] tokens = configs.get(name).split("~");
            int configRestaurantId = TextUtils2.parseIntArg(tokens, 2);
            if (cleared.add(configRestaurantId)) {
                configTable.deleteRestaurantConfig(configRestaurantId);
            }
            configTable.saveConfigMapping(TextUtils2.parseIntArg(tokens, 0), TextUtils2.parseIntArg(tokens, 1),
                    configRestaurantId, name, AppUtil.parseIntSafe(TextUtils2.getArg(tokens, 3)), TextUtils2.getArg(tokens, 4));
        }
    }
}
