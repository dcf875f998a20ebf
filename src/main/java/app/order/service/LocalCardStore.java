/*
 * Saves and reads per-restaurant geofence records in the local database by packing them into an
 * OrderLine: restaurant id in quantity, offer id in sequence, name in code, description in label
 * and radius in unitPrice. GeofenceService reads the code, label and radius back through
 * findRecord.
 */
package app.order.service;

import android.content.Context;

import app.base.BaseService;
import app.data.model.OrderLine;
import app.db.DatabaseHolder;

public class LocalCardStore extends BaseService {

    public LocalCardStore(Context context) {
        super(context);
    }

    public OrderLine findRecord(int restaurantId){

        OrderLine geoFence = DatabaseHolder.getInstance(context).getAccountTable().findByRestaurantId(restaurantId);
        return geoFence;
    }

    public void saveRecord(int restaurantId,int offerId, String name,String desc,float radius){
        OrderLine geofenceData = new OrderLine();
        geofenceData.setQuantity(restaurantId);
        geofenceData.setSequence(offerId);
        geofenceData.setCode(name);
        geofenceData.setLabel(desc);
        geofenceData.setUnitPrice(radius);

        DatabaseHolder.getInstance(context).getAccountTable().saveGeofence(geofenceData);

    }
}
