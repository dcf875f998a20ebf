/*
 * Lets the user pick a delivery position on a Google map and returns that position's
 * reverse-geocoded address to the launching activity. When the map is ready, the camera moves to a
 * position passed in the intent under "latlng"; without one, a GoogleApiClient is connected and
 * the camera moves to the device's last known location. Each map tap or marker drag end starts a
 * GeocodeTask, which fills the shared addressMap field off the UI thread and then titles the
 * marker with the address. The pick button copies addressMap and the marker position into the
 * launching intent as a RESULT_OK result and finishes. Location permission is requested with code
 * 1010 from onMapReady and 111 from onConnected, and onRequestPermissionsResult resumes whichever
 * step asked.
 */
package com.elvania.and.resto.and.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.imenu4u.restaurant.lovinghut.R;

import app.location.task.BaseTask;
import app.util.AppUtil;
import app.util.ThemeColors;

import java.io.IOException;
import java.util.Map;

public class PickAddressFrmMapActivity extends BaseActivity implements OnMapReadyCallback, MenuCallback,
	GoogleApiClient.ConnectionCallbacks,
	GoogleApiClient.OnConnectionFailedListener {

	/**
	 * The one marker on the map: created by the first tap, moved by later taps, and replaced by
	 * the dragged marker after a drag; returnAddressResult reads its position.
	 */
	Marker marker;
	/**
	 * Written by GeocodeTask on a background thread and read on the UI thread by onPostExecute and
	 * the pick button; it stays null until a lookup succeeds.
	 */
	Map<String, String> addressMap = null;
	/**
	 * Built only when the intent carries no "latlng" extra, so it may still be null in onDestroy.
	 */
	GoogleApiClient apiClient;
	/**
	 * Set in onMapReady; moveCameraTo and the permission result handler use it, so they must not
	 * run before the map is ready.
	 */
	GoogleMap map;
	
	// Looks up the address of the picked position and shows it on the marker.
	public class GeocodeTask extends BaseTask {

		/**
		 * Position captured at tap or drag time, so a later tap does not change what this task
		 * looks up.
		 */
		LatLng location;

		public GeocodeTask(Activity activity, boolean showLoading, LatLng location) {
			super(activity, showLoading);
			this.location = location;
		}

		/**
		 * Runs on the UI thread: a non-empty map titles the marker from the "formatted_address"
		 * key and centres the camera on it; a null or empty map shows a toast instead.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (addressMap != null && addressMap.size() > 0) {
				marker.setTitle(addressMap.get("formatted_address"));
				marker.showInfoWindow();
				
				moveCameraTo(marker.getPosition());
			} else {
				Toast.makeText(this.activity, "Could not locate address.try again", Toast.LENGTH_LONG).show();
			}
		}

		/**
		 * Exceptions are only logged, so a failed lookup reaches onPostExecute with addressMap
		 * null and ends in the toast.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The result of an earlier lookup is cleared first, so on an exception addressMap
				// stays null and no address of an earlier position can be returned.
				addressMap = null;
				addressMap = AppUtil.reverseGeocodeAddress(getApplicationContext(), location.latitude, location.longitude);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

	}

	@Override
	public void onMenuSelected(int page, int pos, int count) {

	}

	@Override
	public void onOrderClearConfirmed(boolean confirmed) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pickaddressonmap);
		initToolbar();
		setToolbarTitle("Pick Address");

		Button pickLocationBtn = findViewById(R.id.btnPickLocation);
		pickLocationBtn.setBackgroundColor(ThemeColors.getColor2(getApplicationContext(), "APP_CUST_THEME_COLOR"));
		pickLocationBtn.setTextColor(ThemeColors.getColor2(getApplicationContext(), "APP_CUST_HEADER_TEXT_COLOR"));
		
		// The map loads asynchronously; all map setup waits for onMapReady.
		MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);

	}

	@Override
	protected void onDestroy() {
		// Disconnects only a client that onMapReady actually built.
		if (apiClient != null) {
			apiClient.disconnect();
		}
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Only the first grant result is checked, which is fine location in both requests; code
		// 1010 turns on the my-location layer, while 111 repeats the last-location lookup from
		// onConnected.
		if (requestCode == 1010 || requestCode == 111) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (requestCode == 1010) {
					map.setMyLocationEnabled(true);
				} else {
					Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
					if (lastLocation != null) {
						moveCameraTo(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
					}
				}
			} else {
				Toast.makeText(this, "Grant location permisssion to select your delivery address.", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onMapReady(GoogleMap gmap) {
		this.map = gmap;
		// Permission is requested only when neither fine nor coarse location is granted; holding
		// either one enables the my-location layer.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION}, 1010);
		} else {
			map.setMyLocationEnabled(true);
		}
		map.getUiSettings().setZoomControlsEnabled(true);

		Toast.makeText(this, getResources().getString(R.string.msgPickAddressAlert), Toast.LENGTH_LONG).show();

		// Same key that returnAddressResult uses for the picked position, so a caller can pass
		// back an earlier result to start there.
		LatLng cameraLoc = getIntent().getParcelableExtra("latlng");
		if (cameraLoc != null) {
			moveCameraTo(cameraLoc);
		} else {
			LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// With both GPS and network providers off, only a warning is shown; the client is
			// still connected.
			if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				Toast.makeText(this, getResources().getString(R.string.msgLocServiceWarning), Toast.LENGTH_LONG).show();
			}

			GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
			builder.addConnectionCallbacks(this);
			builder.addOnConnectionFailedListener(this);
			builder.addApi(LocationServices.API);
			this.apiClient = builder.build();
			apiClient.connect();
		}

		// Only drag end matters: the dropped position is geocoded, and the other drag callbacks
		// are left empty.
		map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
			@Override
			public void onMarkerDragEnd(Marker draggedMarker) {
				marker = draggedMarker;
				new GeocodeTask(PickAddressFrmMapActivity.this, true, draggedMarker.getPosition()).execute();
			}

			@Override
			public void onMarkerDragStart(Marker draggedMarker) {
			}

			@Override
			public void onMarkerDrag(Marker draggedMarker) {
			}
		});

		map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng latlng) {
				// The first tap creates a draggable marker and later taps move it, so at most one
				// marker exists; every tap starts a new lookup.
				if (marker == null) {
					marker = map.addMarker(new MarkerOptions().position(latlng));
					marker.setDraggable(true);
				} else {
					marker.setPosition(latlng);
				}
				new GeocodeTask(PickAddressFrmMapActivity.this, true, latlng).execute();
			}
		});

	}

	private void moveCameraTo(LatLng latlng) {
		// Fixed zoom level used for every camera move in this activity.
		int zoom = 15;
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, zoom));
	}

	public void onClickOfPickLocBtn(View view) {
		// Continues only after a lookup has set addressMap; a failed later lookup resets it to
		// null, so the button then shows the toast.
		if (addressMap != null) {
			returnAddressResult(addressMap);
		} else {
			Toast.makeText(this, "Please select location first.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Reuses the launching intent to carry the result; marker is non-null here because every
	 * lookup starts only after a marker is placed.
	 */
	private void returnAddressResult(Map<String, String> addressMap) {
		Intent intent = this.getIntent();
		intent.putExtra("addressState", addressMap.get("addressState"));
		intent.putExtra("addressPin", addressMap.get("addressPin"));
		intent.putExtra("addressCity", addressMap.get("addressCity"));
		intent.putExtra("addressLine", addressMap.get("addressLine"));
		intent.putExtra("latlng", marker.getPosition());
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public void onMenuEvent(String eventId, String data) {

	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Same check as onMapReady but with code 111, so the permission result handler retries the
		// last-location lookup.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION}, 111);
		} else {
			Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
			if (lastLocation != null) {
				moveCameraTo(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
			}
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Hides the home and review-order menu items on this screen.
		menu.findItem(R.id.action_home).setVisible(false);
		menu.findItem(R.id.action_review_order).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

}
