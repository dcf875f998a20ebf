/*
 * Fills the address form of AddAddressFragment from a chosen autocomplete prediction by fetching
 * the place's address components through the owner's Places client. A click hides the keyboard,
 * clears the first address line and starts an asynchronous fetch. Success splits the components
 * into street, city, state and postal code fields, while failure puts the prediction's full text
 * back into the first line and shows the error. Both paths release the owner's loadingTask dialog,
 * which this listener creates and writes directly on the owner.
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
 * Listener that handles selections from the places autocomplete list view.
 */
class PlaceClickListener implements AdapterView.OnItemClickListener {
    /**
     * The fragment's address fields, placesClient and loadingTask are read and written directly
     * through this reference.
     */
    final AddAddressFragment owner;

    PlaceClickListener(AddAddressFragment instance) {
        owner = instance;
    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, int position, long id) {
        AppUtil.hideKeyboardFromView(view.getContext(), owner.addressLine1Field);
        final AutocompletePrediction item = (AutocompletePrediction) adapterView.getItemAtPosition(position);
        final String placeId = item.getPlaceId();
        // The full prediction text is kept as the first-line fallback when the fetch fails or
        // yields no street parts.
        final String address = item.getFullText(null).toString();
        owner.loadingTask = new LoadingDialog(view.getContext());
        // The two-argument setText with false replaces the text without filtering, so the
        // suggestion list is not requeried.
        owner.addressLine1Field.setText("", false);
        // Only id, name and address components are requested; the success handler uses just the
        // components.
        final FetchPlaceRequest request = FetchPlaceRequest.builder(placeId,
                Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS_COMPONENTS))
                .build();
        Task<FetchPlaceResponse> task = owner.placesClient.fetchPlace(request);
        task.addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
            @Override
            public void onSuccess(FetchPlaceResponse fetchPlaceResponse) {
                // A place without components becomes an empty list, which leads to the fallback
                // text and empty city, state and pin.
                final List<AddressComponent> addressComponents = fetchPlaceResponse.getPlace().getAddressComponents() != null
                        ? fetchPlaceResponse.getPlace().getAddressComponents().asList() : Arrays.<AddressComponent>asList();
                HashMap<String, String> addressDetails = new HashMap<>();
                for (int i = 0; i < addressComponents.size(); i++) {
                    // Each component is keyed by its first type only, so a later component with
                    // the same first type replaces an earlier one.
                    addressDetails.put(addressComponents.get(i).getTypes().get(0), addressComponents.get(i).getName());
                }
                // The loading dialog is stopped and cleared in both outcomes, so the reference is
                // not stopped twice.
                if( owner.loadingTask!=null){
                    owner.loadingTask.stopLoading();
                    owner.loadingTask=null;
                }

                String streetNo = "";

                if (TextUtils2.notEmpty( addressDetails.get("street_number"))){
                    streetNo = addressDetails.get("street_number");
                }
                if (TextUtils2.notEmpty(addressDetails.get("route"))){
                    if( TextUtils2.notEmpty(streetNo)){
                        streetNo = streetNo + "," + addressDetails.get("route");
                    }else{
                        streetNo = addressDetails.get("route");
                    }
                }
                if (TextUtils2.notEmpty(addressDetails.get("neighborhood"))){
                    if( TextUtils2.notEmpty(streetNo)){
                        streetNo = streetNo + "," + addressDetails.get("neighborhood");
                    }else{
                        streetNo = addressDetails.get("neighborhood");
                    }
                }
                // If none of the three parts exists, the prediction's full text is used.
                if( AppUtil.isBlank(streetNo)){
                    streetNo = address;
                }
                owner.addressLine1Field.setText(streetNo, false);

                // A missing city, state or postal code sets the field to empty rather than keeping
                // an old value.
                String city  = "";
                if (TextUtils2.notEmpty(addressDetails.get("locality"))) {
                    city = addressDetails.get("locality");
                }
                owner.cityField.setText(city);

                String state = "";
                if(TextUtils2.notEmpty(addressDetails.get("administrative_area_level_1"))) {
                    state = addressDetails.get("administrative_area_level_1");
                }
                owner.stateField.setText(state);

                String pin = "";
                if (TextUtils2.notEmpty(addressDetails.get("postal_code"))) {
                    pin = addressDetails.get("postal_code");
                }
                owner.pinField.setText(pin);


                request.getCancellationToken();
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if( owner.loadingTask!=null){
                    owner.loadingTask.stopLoading();
                    owner.loadingTask=null;
                }
                // Restores the text that was cleared on click.
                owner.addressLine1Field.setText(address, false);
                // Appending an empty string shows "null" instead of failing when the exception has
                // no message.
                Toast.makeText(view.getContext(), e.getMessage() + "", Toast.LENGTH_SHORT).show();
            }
        });

    }
}
