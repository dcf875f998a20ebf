/*
 * Fills the delivery address form from a tapped place suggestion. On a tap it hides the keyboard,
 * stores a new LoadingDialog on the activity, blanks the first address line and asks the
 * activity's Places client for the place's ID, name and address components. Both the success and
 * the failure callback stop and clear the activity's loading dialog. Success splits the components
 * into the street, city, state and postal fields. Failure puts the suggestion text back and shows
 * the error in a toast.
 */
package com.elvania.and.resto.and.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import app.util.AppUtil;
import app.util.LoadingDialog;
import app.util2.TextUtils2;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the activity whose form fields, loading dialog and Places client it reads and writes.
 */
class AddressSuggestionClickListener implements AdapterView.OnItemClickListener{

    final AddDeliveryAddressActivity activity;

    AddressSuggestionClickListener(AddDeliveryAddressActivity activity){
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        AppUtil.hideKeyboardFromView(view.getContext(),  activity.addressLine1);
        final AutocompletePrediction item = (AutocompletePrediction) parent.getItemAtPosition(position);
        // The full suggestion text is kept for two uses: it fills the first address line when no
        // street parts come back, and it is restored on failure.
        final String placeName = item.getFullText(null).toString();

        // The dialog is only stored here; both callbacks below stop it and set the field to null,
        // and a later tap replaces whatever is left.
        activity.loadingDialog= new LoadingDialog(view.getContext());

        // The field is cleared at once; the success callback fills it, and a failed fetch puts
        // the suggestion back.
        activity.addressLine1.setText("", false);

        // Specify the fields to return.
        final List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS_COMPONENTS);

        // Construct a request object, passing the place ID and fields array.
        final FetchPlaceRequest request = FetchPlaceRequest.builder(item.getPlaceId(), placeFields)
                .build();
        // fetchPlace runs asynchronously, so the form stays blank until one of the two listeners
        // below runs when the task finishes.
        final Task<FetchPlaceResponse> placesClientTask = activity.placesClient.fetchPlace(request);
        placesClientTask.addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
            @Override
            public void onSuccess(FetchPlaceResponse response) {
                Place place = response.getPlace();

                // A place without address components yields an empty list, so the loop does
                // nothing and every field falls back to empty text or the suggestion.
                final List<AddressComponent> comps = place.getAddressComponents() != null
                        ? place.getAddressComponents().asList() : Arrays.<AddressComponent>asList();
                // Each component is keyed by its first type only; if two components share that
                // first type, the later one overwrites the earlier.
                HashMap<String, String> addressRegions = new HashMap<String, String>();
                for(int j=0; j<comps.size(); j++){
                    addressRegions.put(comps.get(j).getTypes().get(0), comps.get(j).getName());
                }

                LoadingDialog loader = activity.loadingDialog;
                if (loader!=null) {
                    loader.stopLoading();
                    activity.loadingDialog = null;
                }
                String streetNo = TextUtils2.notEmpty(addressRegions.get("street_number")) ? addressRegions.get("street_number") : "";
                String localityName = "";
                String adminAreaName = "";
                String postalName = "";

                if(TextUtils2.notEmpty(addressRegions.get("route"))) {
                    streetNo = TextUtils2.notEmpty(streetNo) ? streetNo+","+addressRegions.get("route") : addressRegions.get("route");
                }

                if(TextUtils2.notEmpty(addressRegions.get("neighborhood"))) {
                    streetNo = TextUtils2.notEmpty(streetNo) ? streetNo+","+addressRegions.get("neighborhood") : addressRegions.get("neighborhood");
                }

                // If none of the three parts exist, the full suggestion text is used instead;
                // passing false to setText keeps the change from filtering and reopening the
                // suggestion list.
                streetNo = AppUtil.isBlank(streetNo) ? placeName : streetNo;
                activity.addressLine1.setText(streetNo, false);

                // City, state and postal code come from locality, administrative_area_level_1 and
                // postal_code; each is set to empty text when missing, so values from an earlier
                // pick do not remain.
                localityName = TextUtils2.notEmpty(addressRegions.get("locality")) ? addressRegions.get("locality") : "";
                activity.cityInput.setText(localityName);

                adminAreaName = TextUtils2.notEmpty(addressRegions.get("administrative_area_level_1")) ? addressRegions.get("administrative_area_level_1") : "";
                activity.stateInput.setText(adminAreaName);

                postalName = TextUtils2.notEmpty(addressRegions.get("postal_code")) ? addressRegions.get("postal_code") : "";
                activity.pinInput.setText(postalName);

                request.getCancellationToken();
            }
        });

        placesClientTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                // Failure closes the loader just as success does, then restores the suggestion
                // text; the empty-string prefix makes a null message print as "null" instead of
                // throwing.
                if (activity.loadingDialog != null) {
                    activity.loadingDialog.stopLoading();
                    activity.loadingDialog = null;
                }
                activity.addressLine1.setText(placeName, false);
                Toast.makeText(view.getContext(), ""+exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
