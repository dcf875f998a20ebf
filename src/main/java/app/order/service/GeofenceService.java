/*
 * Registers a geofence around one restaurant when the service is started with a restaurant id.
 * onStartCommand reads the restaurant's coordinates through RestaurantSync and a stored record
 * through LocalCardStore. It builds the notification text, adds one circular fence whose radius
 * comes from that record, and hands a request plus a pending intent to the geofencing client. The
 * pending intent targets a service action in this app's package and carries restoId and notifyMsg,
 * so both fields must be set before buildPendingIntent runs, and addGeofence must fill the list
 * before buildGeofencingRequest reads it. The connection and location callbacks do nothing.
 */
package app.order.service;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import app.base.BaseAndroidService;
import app.data.model.OrderLine;
import app.data.model.OfferDetail;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.UUID;

public class GeofenceService extends BaseAndroidService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Geofencing client, fetched again on each start command before registration.
     */
    GeofencingClient client;
    PendingIntent pendingIntent;
    /**
     * Fence list handed to the next request; after addGeofence it holds exactly one entry.
     */
    private ArrayList<Geofence> geofences = new ArrayList<Geofence>();
    String notifyMsg;
    /**
     * Restaurant id from the latest start intent; it is both an extra and the PendingIntent
     * request code, so each restaurant gets its own pending intent slot.
     */
    int restoId;

    /**
     * Returns the stored pendingIntent when one is set; otherwise builds a new one from the
     * current restoId and notifyMsg.
     */
    public PendingIntent buildPendingIntent(){
        if (pendingIntent != null) {
            return pendingIntent;
        }
        Intent intent = new Intent("com.elvania.and.resto.service.geofence.ACTION_RECEIVE_GEOFENCE");
        // Limiting the intent to this app's package keeps the action from resolving to a component
        // in another app.
        intent.setPackage(getPackageName());
        intent.putExtra("restoId",restoId);
        intent.putExtra("notifyMsg",notifyMsg);
        // FLAG_UPDATE_CURRENT overwrites the extras of an existing pending intent with the same
        // restoId request code, so the latest notifyMsg for that restaurant takes effect.
        return PendingIntent.getService( this,restoId,intent,PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public GeofencingRequest buildGeofencingRequest(){
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // With an enter initial trigger, a device that is already inside the circle at
        // registration gets an enter event right away instead of waiting for the next crossing.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(geofences);
        return builder.build();
    }

    /**
     * Creates a circle with a random UUID as its request id, so repeated calls for the same
     * coordinates never share an id; it reports both entering and leaving and stays until removed.
     * The radius is in metres, as the geofence API defines it.
     */
    public void addGeofence(double latitude, double longitude,float radius){
        String guid = UUID.randomUUID().toString();
        Geofence.Builder builder = new Geofence.Builder();
        builder.setRequestId(guid);
        builder.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT);
        builder.setCircularRegion(latitude,longitude,radius);
        builder.setExpirationDuration(Geofence.NEVER_EXPIRE);
        Geofence geofence = builder.build();
        // Only the newest fence is kept in this list, so buildGeofencingRequest registers it alone;
        // earlier fences stay registered with their own pending intent.
        geofences.clear();
        geofences.add(geofence);
    }

    @SuppressLint("MissingPermission")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // The start intent must carry an int "restoId" extra; it is unboxed from the extras bundle
        // here.
        restoId = (int)intent.getExtras().get("restoId");
        RestaurantSync restoService = new RestaurantSync(this.getApplicationContext());
        OfferDetail restaurant = restoService.getRestaurant(restoId);
        
        LocalCardStore localCardService = new LocalCardStore(this.getApplicationContext());
        OrderLine geoFence = localCardService.findRecord(restoId);
        // Code and label are joined with no separator, so a code "Lunch" and a label " deal" give
        // "Lunch deal". This step needs a stored record for restoId.
        notifyMsg = geoFence.getCode()+geoFence.getLabel();
        client = LocationServices.getGeofencingClient(this);
        // The record's unitPrice is the radius that LocalCardStore.saveRecord stored.
        addGeofence(restaurant.getLatitude(), restaurant.getLongitude(), geoFence.getUnitPrice());
        // Registration is asynchronous; the listeners below only log the outcome, and the method
        // returns before either of them runs.
        Task<Void> registerTask = client.addGeofences(buildGeofencingRequest(),buildPendingIntent());
        registerTask.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.e("Activity","register Successfully");
            }
        });
        registerTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e("Activity","some thing went wrong");
            }
        });
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * Registration goes through the GeofencingClient, so these GoogleApiClient and location
     * callbacks have nothing to do.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }

    @Override
    public void onLocationChanged(Location location) {

    }
}
