package app.sync;

import android.content.Context;

import java.util.Map;

import app.base.BaseService;
import app.data.model.Service;

/**
 * Base of the sync classes: the same transport as BaseService, its reply typed as Service.
 */
public class BaseSync extends BaseService {

    public BaseSync(Context context) {
        super(context);
    }

    @Override
    public Service callService(Map<String, String> params, String actionId, String serviceId) {
        return send(new Service(), params, actionId, serviceId);
    }
}
