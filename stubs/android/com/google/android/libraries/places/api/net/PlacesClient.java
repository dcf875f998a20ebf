// Stand-in for com.google.android.libraries.places.api.net.PlacesClient (Google Places SDK, served by no
// registry): only the members the app calls. Predictions and place details come from the geocoding
// web API of maps.googleapis.com, or of the replacement server when "resto.server" is set (as AppUtil does).
package com.google.android.libraries.places.api.net;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * PlacesClient is an interface in the Places SDK, obtained from Places.createClient; here it is a
 * class built straight from an API key.
 */
public class PlacesClient {
    private final String apiKey;

    public PlacesClient(String apiKey) {
        this.apiKey = apiKey;
    }

    /** One prediction per geocoding result for the query text; its place id is the full address. */
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        // The geocoding request runs on the calling thread, and the Task comes back already
        // complete. In the Places SDK, these calls return at once and complete later.
        try {
            JSONArray results = geocode("address=" + URLEncoder.encode(request.getQuery(), "UTF-8"));
            List<AutocompletePrediction> predictions = new ArrayList<>();
            for (int i = 0; i < results.length(); i++) {
                JSONObject result = results.getJSONObject(i);
                predictions.add(new AutocompletePrediction(result.getString("formatted_address"), result.getString("formatted_address")));
            }
            return Tasks.forResult(new FindAutocompletePredictionsResponse(predictions));
        } catch (Exception e) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR, e.getMessage())));
        }
    }

    /** The address components of the place, looked up by its id (here: its full address). */
    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        try {
            JSONArray results = geocode("address=" + URLEncoder.encode(request.getPlaceId(), "UTF-8"));
            if (results.length() == 0) {
                return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR, "Place not found.")));
            }
            JSONObject result = results.getJSONObject(0);
            JSONArray comps = result.getJSONArray("address_components");
            List<AddressComponent> components = new ArrayList<>();
            for (int i = 0; i < comps.length(); i++) {
                JSONObject comp = comps.getJSONObject(i);
                List<String> types = new ArrayList<>();
                for (int j = 0; j < comp.getJSONArray("types").length(); j++) {
                    types.add(comp.getJSONArray("types").getString(j));
                }
                components.add(new AddressComponent(comp.getString("long_name"), types));
            }
            return Tasks.forResult(new FetchPlaceResponse(new Place(request.getPlaceId(), result.getString("formatted_address"), components)));
        } catch (Exception e) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR, e.getMessage())));
        }
    }

    private JSONArray geocode(String query) throws Exception {
        URL url = new URL(System.getProperty("resto.server", "https://maps.googleapis.com") + "/maps/api/geocode/json?" + query + "&key=" + URLEncoder.encode(apiKey, "UTF-8"));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        in.close();
        return new JSONObject(bytes.toString("UTF-8")).getJSONArray("results");
    }
}
