/*
 * Turns a user's location choice into a stored search location. With useCoordinates,
 * doInBackground reverse-geocodes the device Location into text; otherwise it geocodes the typed
 * address and zip code into latitude and longitude strings. onPostExecute then, on the main
 * thread, either reports a failure with a toast or clears the restaurant cache, saves the address,
 * coordinates and zip code through LocationPrefs and notifies the picker's listener. Both paths
 * dismiss the caller's ProgressDialog; the task never creates the base class dialog.
 */
package app.location.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.location.Location;
import android.widget.Toast;

import app.order.service.LocationPrefs;
import app.order.service.RestaurantDao;
import app.util.AppUtil;
import app.util2.TextUtils2;

import com.elvania.and.resto.and.ui.LocationPickerDialog;

public class SetLocationTask extends BaseTask {

    String address = "";
    String zipCode = "";
    boolean useCoordinates = false;
    Location location;
    LocationPickerDialog.LocationPickerListener callback;
    /**
     * Supplied by the caller; this task only dismisses it and drops the reference.
     */
    ProgressDialog progressDialog2;

    String resolvedAddress = "";
    boolean setAsPrimary = false;
    LocationPickerDialog bottomSheet;

    String latitude ;
    String longitude;


    public SetLocationTask(Activity activity, String address, String zipcode, boolean useCoordinates,
                           Location location, LocationPickerDialog.LocationPickerListener callback, LocationPickerDialog bottomSheet, ProgressDialog progressDialog2, boolean setAsPrimary) {
        super(activity, false);
        this.address = address;
        this.useCoordinates = useCoordinates;
        this.location = location;
        this.zipCode = zipcode;
        this.callback = callback;
        this.bottomSheet = bottomSheet;
        this.progressDialog2 = progressDialog2;
        this.setAsPrimary = setAsPrimary;

    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        if (useCoordinates) {

            if(AppUtil.isBlank(resolvedAddress)){
                Toast.makeText(activity, "Location couldn't locate.Please try again.", Toast.LENGTH_LONG).show();
                if (progressDialog2 != null) {
                    progressDialog2.dismiss();
                    progressDialog2 = null;
                }
                return;
            }
            // In the coordinates path, setAsPrimary only writes the found address into the
            // picker's text; nothing is saved and the listener is not called.
            if(setAsPrimary){
                bottomSheet.setLocationText(resolvedAddress);
            } else {
                RestaurantDao dao = new RestaurantDao(appContext);
                dao.clear();//clear old cache value
                LocationPrefs prefs = new LocationPrefs(appContext);
                prefs.saveLocation(resolvedAddress,location.getLatitude(),location.getLongitude(),zipCode);
                // A location picked from coordinates is always marked primary, whatever
                // setAsPrimary was.
                prefs.setPrimary(true);
                callback.onLocationPickerClosed();
                if (bottomSheet != null) {
                    bottomSheet.dismiss();
                }
                Toast.makeText(activity, "Location set successfully " + resolvedAddress, Toast.LENGTH_LONG).show();
            }
            if (progressDialog2 != null) {
                progressDialog2.dismiss();
                progressDialog2 = null;
            }
            return;
        }

        // Failure needs both coordinates to be blank; if only one is blank, the save below goes
        // ahead with that value parsed by TextUtils2.parseDouble.
        if(AppUtil.isBlank(latitude) && AppUtil.isBlank(longitude)){
            Toast.makeText(activity, "Location couldn't locate.Please try again.", Toast.LENGTH_LONG).show();
            if (progressDialog2 != null) {
                progressDialog2.dismiss();
                progressDialog2 = null;
            }
            return;
        }

        RestaurantDao dao = new RestaurantDao(appContext);
        dao.clear();//clear old cache value
        LocationPrefs prefs = new LocationPrefs(appContext);
        // The typed address is saved as entered rather than the geocoder's formatted address, and
        // the primary flag follows setAsPrimary.
        prefs.saveLocation(address,TextUtils2.parseDouble(latitude),TextUtils2.parseDouble(longitude),zipCode);
        prefs.setPrimary(setAsPrimary);
        Toast.makeText(activity, "Location set successfully.", Toast.LENGTH_LONG).show();
        callback.onLocationPickerClosed();
        if (progressDialog2 != null) {
            progressDialog2.dismiss();
            progressDialog2 = null;
        }
        if (bottomSheet != null) {
            // dismissAllowingStateLoss lets the sheet close even after the activity has saved its
            // state, where plain dismiss would throw.
            bottomSheet.dismissAllowingStateLoss();
        }

    }

    @Override
    protected Void doInBackground(Void... voids) {
        if (useCoordinates) {
            try {
                resolvedAddress = AppUtil.getFormattedAddress(appContext, location.getLatitude(), location.getLongitude());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The array from geocodeAddress holds the formatted address at index 0, and latitude
            // and longitude as strings at indexes 1 and 2.
            String[] value = AppUtil.geocodeAddress(appContext, address, zipCode);
            resolvedAddress = value[0];
            latitude = value[1];
            longitude = value[2];
        }
        return null;
    }


}
