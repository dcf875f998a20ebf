/*
 * Shows nearby restaurants both as a scrolling list and as clustered map markers, with a popup
 * card anchored over the selected one. Restaurants come from RestaurantDao filtered by
 * LocationPrefs, then filterRestos trims them by distance and sorts them into the restos list;
 * onMapReady wires the listeners and calls showRestoMarkers, which builds hidden markers and Venue
 * items once the map loads, and setupClusterManager hands those items to a ClusterManager that
 * draws the visible markers. List rows, the markers list and the markerIndexById values all share
 * restos indexes, so row i, marker i and restaurant i are the same place. Local broadcasts
 * re-query or refocus the data, followCamera decides whether list scrolling moves the camera, and
 * a main-thread runnable repositions the popup every 16 ms.
 */
package com.elvania.and.resto.and.ui;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.util.AppUtil;
import app.config.AppSession;
import app.data.model.MarkerInfo;
import app.data.model.OfferRule;
import app.data.model.Venue;
import app.order.service.LocationPrefs;
import app.order.service.RestaurantDao;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;
import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class RestoMapListFragment extends Fragment implements MenuCallback, OnMapReadyCallback, LoadingListener {

	/**
	 * Rows follow restos order, so a row position can be used directly as an index into restos and
	 * markers.
	 */
	ListView listView;
	LatLng userLocation;
	/**
	 * Replaced with a new list by every filterRestos call; the list adapter, the marker loop and
	 * the scroll listener all read it by index.
	 */
	ArrayList<OfferRule> restos;
	/**
	 * Restaurant requested by a ShowOnMap broadcast; onMapLoaded makes the marker whose restaurant
	 * equals it the selectedMarker.
	 */
	OfferRule currentResto = null;
	MapView mapView;
	ViewGroup rootView;
	RestaurantAdapter adapter;
	GoogleMap map;
	/**
	 * True when more than five restaurants remain; RestoClusterRenderer only groups markers when
	 * it is set.
	 */
	boolean hasManyRestos = false;
	RestaurantPickListener callbacks;
	/**
	 * Row the list scrolls to 100 ms after the markers are built.
	 */
	int selectedIndex = 0;
	Marker selectedMarker;
	OfferRule selectedResto;
	/**
	 * Maps a Marker id to its index in restos and markers; selectMarker can only resolve markers
	 * that were added by showRestoMarkers.
	 */
	Map<String, Integer> markerIndexById;
	ArrayList<Marker> markers;
	/**
	 * Set by ShowOnMap; while true, onMapLoaded zooms to selectedMarker instead of framing every
	 * nearby restaurant, then clears it.
	 */
	boolean pendingFocus;
	boolean mapReady = false;
	private static final int LOCATION_PERMISSION_REQUEST_CODE = 1010;
	/**
	 * The scroll listener moves the camera only while this is true; scroll-state changes set it,
	 * and explicit selections or map taps clear it.
	 */
	boolean followCamera = true;
	/**
	 * Last distance computed in onMapLoaded, in kilometres.
	 */
	float distanceKm = 0;
	EmptyStateListener emptyStateListener;
	private ClusterManager<MarkerInfo> clusterManager;
	/**
	 * One Venue per restaurant, built in onMapLoaded and consumed by addClusterItems; null when
	 * there are no restaurants to show.
	 */
	private ArrayList<Venue> clusterItems;
	Venue clusterItem = null;
	private AbsoluteLayout popupLayout;
	private AbsoluteLayout.LayoutParams popupLayoutParams;
	/**
	 * Half the popup width, measured by PopupSizeListener and used to centre the popup
	 * horizontally over its anchor.
	 */
	private int popupHalfWidth;
	private int popupHeight;
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
	private Runnable popupUpdater;
	private Handler handler;
	/**
	 * Map coordinate the popup is anchored to; null until a marker or row is selected, which keeps
	 * the updater idle.
	 */
	private LatLng popupPosition;

	/**
	 * Implemented by the host activity; called with true when no restaurant lies within 41 km of
	 * the session location.
	 */
	interface EmptyStateListener {
		void showNoNearbyRestaurant(boolean empty);
	}

	@Override
	public void onMenuEvent(final String evtName, final String evtVal) {

	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		// onCreateView runs before this in the fragment lifecycle, so rootView and mapView are
		// already set here.
		super.onActivityCreated(savedInstanceState);
		this.listView = (ListView) this.rootView.findViewById(R.id.listViewRestoList);

		LocationPrefs locationPrefs = new LocationPrefs(getActivity());
		RestaurantDao dao = new RestaurantDao(getActivity());
		// A null result leaves restos and the adapter unset until a broadcast or onMapLoaded
		// supplies data.
		ArrayList<OfferRule> allResto = dao.searchItems(0, null, locationPrefs.getSelectedCuisineSet(), locationPrefs.getSelectedTypes(), "SD");

		if (allResto != null) {
			filterRestos(allResto);
			// Listed at once, so the list shows and picks (through the rows) before the map, or
			// without it where the map cannot be drawn; onMapLoaded sets it again with markers.
			adapter = new RestaurantAdapter(getActivity(), restos, RestoMapListFragment.this, true, RestoMapListFragment.class.getName(), RestoMapListFragment.this, callbacks);
			listView.setAdapter(adapter);
		}
		// MapView needs each host lifecycle event forwarded to it by hand; the other overrides
		// forward onCreate, onPause and onDestroy.
		mapView.onResume();
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		// If the first cast fails, the second is never attempted, so both listeners stay null when
		// the host does not implement RestaurantPickListener.
		try {
			this.callbacks = (RestaurantPickListener) activity;
			this.emptyStateListener = (EmptyStateListener) activity;
		} catch (final Exception e) {
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Not attached here because the fragment manager adds the returned view itself.
		this.rootView = (ViewGroup) inflater.inflate(R.layout.fragment_map_restlist, container, false);

		mapView = (MapView)rootView.findViewById(R.id.mapView);
		mapView.onCreate(savedInstanceState);
		// onMapReady is called later on the main thread, so nothing below may use map yet.
		mapView.getMapAsync(this);
		popupLayout = (AbsoluteLayout) rootView.findViewById(R.id.layout_popup);
		layoutListener = new PopupSizeListener();
		// Every layout pass re-measures the popup, so a content change that resizes it is
		// reflected in the next position update.
		popupLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		popupLayoutParams = (AbsoluteLayout.LayoutParams) popupLayout.getLayoutParams();
		handler = new Handler(Looper.getMainLooper());
		popupUpdater = new PopupPositionUpdater();
		// Starts the repeating updater; it reschedules itself every 16 ms until onDestroyView
		// removes it.
		handler.post(popupUpdater);

		return this.rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The layout listener is removed along with the view, and the popup position updater is
		// stopped here.
		popupLayout.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
		handler.removeCallbacks(popupUpdater);
	}

	@Override
	public void onPause() {
		// Pairs with the registration in onResume, so broadcasts reach this fragment only while it
		// is resumed.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.filterReceiver);
		super.onPause();
		mapView.onPause();
	}
	
	@Override
	public void onRequestPermissionsResult(int request_code, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(request_code, permissions, grantResults);

		// Only the request made in onMapReady is handled; other codes are ignored.
		switch (request_code) {
			case LOCATION_PERMISSION_REQUEST_CODE:
				// grantResults is empty when the permission dialog is cancelled, so the length
				// check comes first.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					map.setMyLocationEnabled(true);
				} else {
					Toast.makeText(getActivity(), "Grant location permisssion to see nearby restaurant.", Toast.LENGTH_LONG).show();
				}
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		// Each of these actions is routed to filterReceiver.
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ListFilter");
		intentFilter.addAction("ShowOnMap");
		intentFilter.addAction("RefreshMap");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.filterReceiver, intentFilter);
	}

	@Override
	public void onOrderClearConfirmed(final boolean yesPressed) {
	}

	@Override
	public void onMenuSelected(int first, int second, int third) {
	}

	/**
	 * ShowOnMap or ListFilter received while offline, and RefreshMap in any case, fall through to
	 * the last branch, which re-queries the data like a refresh.
	 */
	BroadcastReceiver filterReceiver = new BroadcastReceiver() {

		public void onReceive(final Context context, final Intent intent) {

			if (("ShowOnMap".equals(intent.getAction()) && AppUtil.isInternetAvailable(getActivity()))) {
				final int restaurantDepId = intent.getIntExtra("restaurantDepId", 0);
				pendingFocus = true;
				currentResto = null;
				selectedIndex = 0;
				// Finds the row for the requested sequence; with sequences 4, 7 and 9 and an id of
				// 7, selectedIndex becomes 1 and currentResto the second entry.
				for (int size = restos == null ? 0 : restos.size(), i = 0; i < size; ++i) {
					currentResto = restos.get(i);
					if (currentResto.getSequence() == restaurantDepId) {
						selectedIndex = i;
						break;
					}
				}

				// pendingFocus stays true, so when onMapReady later calls showRestoMarkers the
				// requested restaurant is focused there.
				if (!mapReady) {
					return;
				}
				
				selectedResto = currentResto;
				map.clear();
				// Removing the scroll listener keeps the programmatic scroll that follows from
				// moving the camera; the list's touch listener adds it back.
				listView.setOnScrollListener(null);
			}

			else if ("ListFilter".equals(intent.getAction()) && AppUtil.isInternetAvailable(getActivity())) {

				LocationPrefs locationPrefs = new LocationPrefs(getActivity());
				RestaurantDao dao = new RestaurantDao(getActivity());
				// The raw result is assigned first, and filterRestos then replaces restos with its
				// filtered, sorted copy.
				restos = dao.searchItems(0, null, locationPrefs.getSelectedCuisineSet(), locationPrefs.getSelectedTypes(), "SD");
				if (restos != null) {
					filterRestos(restos);
				}
				// When the query returns null, this is false, which turns clustering off.
				hasManyRestos = restos != null && restos.size() > 5;

				if (popupLayout != null) {
					popupLayout.setVisibility(View.INVISIBLE);
				}

				listView.setOnScrollListener(null);
				clearMarkers();

			} else {
				LocationPrefs locationPrefs = new LocationPrefs(getActivity());
				RestaurantDao dao = new RestaurantDao(getActivity());
				restos = dao.searchItems(0, null, locationPrefs.getSelectedCuisineSet(), locationPrefs.getSelectedTypes(), "SD");
				if (restos != null) {
					filterRestos(restos);
				}
				hasManyRestos = restos != null && restos.size() > 5;

				// Unlike the ListFilter branch, nothing is cleared before the map exists;
				// onMapReady draws the fresh data later.
				if (!mapReady) {
					return;
				}

				clearMarkers();
				listView.setOnScrollListener(null);
			}
			// Reached by every branch that does not return early, and rebuilds markers on the next
			// map load.
			showRestoMarkers();

		}
	};

	/**
	 * Clears the cluster manager's items and drawn markers, then the whole map, which also removes
	 * the hidden markers from showRestoMarkers; the null checks allow calls before the map is
	 * ready.
	 */
	public void clearMarkers() {
		if (clusterManager != null) {
			clusterManager.clearItems();
			clusterManager.getMarkerCollection().clear();
		}
		if (map != null) {
			map.clear();
		}
	}

	/**
	 * Worked example: a multiplier of 40000 gives 24.85 and is kept, while 50000 gives 31.07 and
	 * is dropped.
	 */
	public void filterRestos(ArrayList<OfferRule> filteredList) {

		// A new list is built, so the caller's list is not changed even when the receiver passes
		// restos itself.
		restos = new ArrayList<>();

		for (OfferRule offerRule : filteredList) {
			// distance in miles
			double distance = (offerRule.getMultiplier() * 0.0006213712);
			// The negated comparison also drops entries whose distance is NaN.
			if (!(distance < 31.00)) {
				continue;
			}
			restos.add(offerRule);
		}

		if (restos != null && restos.size() > 0) {

			// Orders by getEnabled descending; Collections.sort is stable, so equal entries keep
			// their query order.
			Collections.sort(restos, new Comparator<OfferRule>() {
				public int compare(OfferRule s1, OfferRule s2) {
					return s2.getEnabled().compareTo(s1.getEnabled());
				}
			});
		}

		// More than five restaurants turns on clustering in RestoClusterRenderer.shouldRenderAsCluster.
		hasManyRestos = restos != null && restos.size() > 5;
	}

	/**
	 * Pairs a position and title with the hidden marker for that restaurant, and also keeps the
	 * result in the clusterItem field.
	 */
	public Venue createClusterItem(LatLng position, String title, Marker marker) {

		clusterItem = new Venue();
		clusterItem.setPosition(position);
		clusterItem.setName(title);
		clusterItem.setArea(marker);
		return clusterItem;
	}

	@Override
	public void onMapReady(final GoogleMap googleMap) {

		// Returns when the fragment is detached, leaving mapReady false so broadcasts skip map
		// work.
		if (this.getActivity() == null)
			return;
		map = googleMap;
		mapReady = true;
		mapView.setVisibility(View.VISIBLE);

		// Asks for permission only when both fine and coarse location are denied; either grant is
		// enough to show the my-location layer.
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
		}else{
			map.setMyLocationEnabled(true);
		}

		// A tap on empty map hides the popup and stops the list from steering the camera.
		map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			
			@Override
			public void onMapClick(LatLng point) {
				popupLayout.setVisibility(View.GONE);
				selectedMarker = null;
				followCamera = false;
			}
		});

		UiSettings uiSettings = map.getUiSettings();
		uiSettings.setZoomControlsEnabled(true);
		uiSettings.setMapToolbarEnabled(false);
		// Shifts the map controls and camera framing down by 80 pixels from the top edge.
		map.setPadding(0, 80, 0, 0);
		// Returning true consumes the click so the default info window and camera move do not run;
		// on any error it returns false and the default runs. setupClusterManager later replaces
		// this listener.
		map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

			public boolean onMarkerClick(Marker marker) {
				listView.setOnScrollListener(null);
				try {
				 	selectMarker(marker);
					return true;
				} catch (final Throwable th) {
					th.printStackTrace();
					return false;
				}
			}
		});

		// Uses the row position as an index into both restos and markers, which showRestoMarkers
		// fills in the same order.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> arg0, final View arg1, final int position, final long arg3) {
				if (callbacks == null) {
					return;
				}
				listView.setOnScrollListener(null);
				listView.smoothScrollToPosition(position);
				listView.setSelected(true);
				listView.setSelection(position);
				followCamera = false;
				// A row click before the markers are built has no markers list to read from.
				selectedResto = restos.get(position);
				rootView.findViewById(R.id.btnMaker).setOnClickListener(makerClickListener);
				selectedMarker = markers.get(position);
				showRestoInfo(selectedResto);
				final LatLngBounds.Builder builder = LatLngBounds.builder();
				LatLng restoPosition = new LatLng(selectedResto.getLatitude(), selectedResto.getLongitude());
				builder.include(restoPosition);
				popupPosition = restoPosition;
				map.animateCamera(CameraUpdateFactory.newLatLngZoom(restoPosition, 15.0f));
				// One-shot listener: the first camera change after the zoom restores scroll
				// tracking, removes itself, clears every marker and rebuilds the cluster manager
				// from the stored clusterItems.
				map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
					public void onCameraChange(final CameraPosition cameraPosition) {
						listView.setOnScrollListener(scrollListener);
						followCamera = false;
						map.setOnCameraChangeListener(null);
						map.clear();
						clearMarkers();
						setupClusterManager();
					}
				});
			}
		});

		// Scroll tracking stays off until the user touches the list; the touch listener returns
		// false so the list still handles the touch.
		listView.setOnScrollListener(null);
		listView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				listView.setOnScrollListener(scrollListener);
				return false;
			}
		});

		showRestoMarkers();
	}

	/**
	 * Work is deferred to the map's loaded callback; each call replaces any callback set by an
	 * earlier call.
	 */
	private void showRestoMarkers() {
		if (map == null) {
			return;
		}

		map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {

				if (getActivity() == null) return;
				if (AppUtil.isInternetAvailable(getActivity())) {

					try {
						if (popupLayout.getVisibility() == View.VISIBLE) {
							popupLayout.setVisibility(View.GONE);
						}
						// Read inside the try so a failing session lookup still lets markers be
						// built.
						userLocation = new LatLng(AppSession.getInstance(getActivity()).getLatitude(), AppSession.getInstance(getActivity()).getLongitude());
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The adapter is rebuilt from the current restos; otherwise the empty view and
					// a refresh button that asks the host to reload are shown.
					if (restos != null && restos.size() > 0) {
						adapter = new RestaurantAdapter(getActivity(), restos, RestoMapListFragment.this, true, RestoMapListFragment.class.getName(), RestoMapListFragment.this, callbacks);
						listView.setAdapter(adapter);
					} else {
						rootView.findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
						((TextView) rootView.findViewById(R.id.tvFavouriteRestaurantLogin)).setText("No restaurant available");
						View refreshView = rootView.findViewById(R.id.imgViewReferesh);
						refreshView.setVisibility(View.VISIBLE);
						refreshView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								callbacks.onRefresh();
							}
						});
						listView.setVisibility(View.GONE);
					}

					if (restos != null && restos.size() > 0) {

						LatLngBounds.Builder builder = LatLngBounds.builder();
						markerIndexById = new HashMap<String, Integer>();
						markers = new ArrayList<Marker>();

						clusterItems = new ArrayList<Venue>();

						IconGenerator clusterIconGenerator = new IconGenerator(getActivity());
						clusterIconGenerator.setColor(Color.parseColor("#D4E5FF"));
						ArrayList<LatLng> restoLocations = new ArrayList<>();
						LatLng loc = null;
						clusterIconGenerator.setTextAppearance(R.style.MarkarStyle);

						boolean hasNearbyRestaurant = false;
						// Each restaurant gets a hidden marker with its title drawn as an icon, a
						// Venue for clustering and a markerIndexById entry, all at index i.
						for (int size = restos.size(), i = 0; i < size; ++i) {
							OfferRule restaurant = restos.get(i);
							// Offset markers that share a location so each one stays visible
							if (restoLocations.contains(new LatLng(restaurant.getLatitude(), restaurant.getLongitude()))) {
								// The offset grows with the index rather than the count of
								// duplicates: at i = 3 both coordinates shift by 0.00012 degrees.
								// The contains check compares against stored, possibly offset,
								// locations.
								loc = new LatLng(restaurant.getLatitude() + i * 0.00004f, restaurant.getLongitude() + i * .00004f);
							} else {
								loc = new LatLng(restaurant.getLatitude(), restaurant.getLongitude());
							}
							restoLocations.add(loc);

							MarkerOptions s = new MarkerOptions();
							s.position(loc);
							s.title(restaurant.getSourceId());
							s.snippet(restaurant.getReason() + " " + restaurant.getOwner());
							s.icon(BitmapDescriptorFactory.fromBitmap(clusterIconGenerator.makeIcon(restos.get(i).getSourceId())));
							// Kept hidden; the cluster renderer draws the visible markers from the
							// Venue items.
							s.visible(false);
							Marker marker = map.addMarker(s);
							clusterItems.add(createClusterItem(loc, restaurant.getSourceId(), marker));
							markers.add(marker);

							if (restaurant.equals(currentResto)) {
								selectedMarker = marker;
							}

							// The distanceBetween result is divided by 1000 and read as
							// kilometres: 12,500 becomes 12.5, so that restaurant is included in
							// the camera bounds.
							distanceKm = AppUtil.distanceBetween(AppSession.getInstance(getActivity()).getLatitude(), AppSession.getInstance(getActivity()).getLongitude(), restaurant.getLatitude(), restaurant.getLongitude()) / 1000;
							if (distanceKm < 41) {
								builder.include(loc);
								hasNearbyRestaurant = true;
							}
							markerIndexById.put(marker.getId(), i);
						}
						restoLocations.clear();

						// Only the empty case is reported; this method never passes false.
						if (!hasNearbyRestaurant) {
							emptyStateListener.showNoNearbyRestaurant(true);
						}

						// Zooms straight to the requested restaurant and selects it, showing its
						// popup.
						if (pendingFocus == true) {
							map.moveCamera(CameraUpdateFactory.newLatLngZoom(selectedMarker.getPosition(), 15.0f));
							selectMarker(selectedMarker);
							pendingFocus = false;
						} else {
							// The user's position is added so the frame covers both the user and
							// every restaurant within 41 km; with none nearby, it frames the user
							// alone, with 10 px of padding.
							builder.include(new LatLng(AppSession.getInstance(getActivity()).getLatitude(), AppSession.getInstance(getActivity()).getLongitude()));
							map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 10));
						}

						// The 100 ms delay gives the new adapter time to lay out before scrolling,
						// and the scroll listener is removed afterwards so this scroll does not
						// drive the camera.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								listView.smoothScrollToPosition(selectedIndex);
								listView.setSelected(true);
								listView.setSelection(selectedIndex);
								listView.setOnScrollListener(null);
							}
						}, 100);
					} else {
						listView.setVisibility(View.GONE);
						((TextView) rootView.findViewById(R.id.tvFavouriteRestaurantLogin)).setText("No Restaurant data.");
						clusterItems = null;
						rootView.findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
					}

				} else {
					Toast.makeText(getActivity(), "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
				}

				// Runs even when offline or empty; addClusterItems does nothing when clusterItems
				// is null or empty.
				setupClusterManager();

			}
		});

	}

	/**
	 * Each call creates a fresh manager and makes it the map's camera-idle and marker-click
	 * listener, so marker clicks then reach the renderer instead of the listener set in
	 * onMapReady.
	 */
	private void setupClusterManager() {
		// Must be assigned before the renderer is built, because the RestoClusterRenderer
		// constructor reads this field.
		clusterManager = new ClusterManager<>(getActivity(), map);

		RestoClusterRenderer renderer = new RestoClusterRenderer();
		clusterManager.setRenderer(renderer);
		map.setOnCameraIdleListener(clusterManager);
		map.setOnMarkerClickListener(clusterManager);

		clusterManager.setOnClusterClickListener(renderer);
		clusterManager.setOnClusterItemClickListener(renderer);

		addClusterItems();
	}

	/**
	 * Hands the currently selected restaurant to the host activity.
	 */
	View.OnClickListener makerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			callbacks.onRestaurantPicked(selectedResto);

		}

	};

	/**
	 * Fills the popup with the logo, title and address of the restaurant and shows it; null hides
	 * the popup.
	 */
	public void showRestoInfo(OfferRule restaurant) {
		if (restaurant != null) {
			listView.setOnScrollListener(null);
			ImageLoader imageLoader = ImageLoader.getInstance();
			ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(getActivity());
			imageLoader.init(config);
			// The logo file name is built from getPageIndex.
			imageLoader.displayImage("https://images.example/RestoWeb/FileRendererServlet?fileName=" + restaurant.getPageIndex() + "_logo.png&imgLoc=receipt_images", (ImageView) rootView.findViewById(R.id.imageViewRestoIcon));
			((TextView) rootView.findViewById(R.id.textViewRestoTitle)).setText(restaurant.getSourceId());
			((TextView) rootView.findViewById(R.id.textViewRestoAddress)).setText(restaurant.getReason() + ", " + restaurant.getOwner());
			((Button) rootView.findViewById(R.id.btnMaker)).setOnClickListener(makerClickListener);
			followCamera = false;
			popupLayout.setVisibility(View.VISIBLE);
		} else {
			popupLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Accepts a Marker or a MarkerInfo; the marker id must be in markerIndexById, which is why
	 * both callers wrap this call in a try/catch.
	 */
	public void selectMarker(Object object) {

		followCamera = false;
		Marker marker;
		if (object instanceof Marker) {
			marker = (Marker) object;
		} else {
			marker = ((MarkerInfo) object).getArea();
		}
		// Anchoring the popup here lets PopupPositionUpdater keep it over the marker while the
		// camera animates.
		popupPosition = marker.getPosition();
		listView.smoothScrollToPosition(markerIndexById.get(marker.getId()));
		listView.setSelected(true);
		listView.setSelection(markerIndexById.get(marker.getId()));
		selectedResto = restos.get(markerIndexById.get(marker.getId()));
		showRestoInfo(selectedResto);
		LatLng location = marker.getPosition();
		// Zoom in on the marker
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 15.0f));
	}

	/**
	 * Once the first visible row is past 4 and followCamera is set, frames the five restaurants
	 * from that row: with the first row at 7 and 10 in total, the end is clamped to 10 and the
	 * start to 5, so rows 5 to 9 are shown.
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			if (firstVisibleItem > 4) {

				if (!followCamera) return;
				int startPos = firstVisibleItem;
				int endPos = firstVisibleItem + 5;

				if (endPos > totalItemCount) {
					endPos = totalItemCount;
					startPos = endPos - 5;
				}


				LatLngBounds.Builder builder = LatLngBounds.builder();
				for (int i = startPos; i < endPos; i++) {
					OfferRule resto = restos.get(i);
					builder.include(new LatLng(resto.getLatitude(), resto.getLongitude()));
				}

				map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 10));

			}

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Any scroll state change, idle included, re-enables camera tracking.
			followCamera = true;

		}
	};

	/**
	 * Inner class, so it uses the fragment's map and clusterManager and routes item clicks to
	 * selectMarker.
	 */
	private class RestoClusterRenderer extends DefaultClusterRenderer<MarkerInfo> implements ClusterManager.OnClusterClickListener<MarkerInfo>, ClusterManager.OnClusterItemClickListener<MarkerInfo> {

		private final IconGenerator iconGenerator = new IconGenerator(getActivity());

		public RestoClusterRenderer() {
			super(getActivity(), map, clusterManager);

			iconGenerator.setColor(Color.parseColor("#D4E5FF"));
		}

		@Override
		protected void onBeforeClusterRendered(final Cluster<MarkerInfo> cluster, final MarkerOptions markerOptions) {
			super.onBeforeClusterRendered(cluster, markerOptions);


		}

		@Override
		protected boolean shouldRenderAsCluster(Cluster<MarkerInfo> cluster) {
			// Cluster only when there are many restaurants and more than two items
			if (hasManyRestos && cluster.getSize() > 2) {
				return true;
			}
			return false;
		}

		@Override
		protected void onBeforeClusterItemRendered(MarkerInfo item, MarkerOptions markerOptions) {
			// Each unclustered item is drawn as an icon showing its title.
			markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon(item.getTitle())));
		}

		@Override
		protected void onClusterItemRendered(MarkerInfo item, Marker marker) {
			super.onClusterItemRendered(item, marker);
		}

		@Override
		public boolean onClusterItemClick(MarkerInfo clusterItem) {
			try {
				selectMarker(clusterItem);
			} catch (final Throwable th) {
				th.printStackTrace();
			}
			return true;
		}

		@Override
		public boolean onClusterClick(Cluster<MarkerInfo> cluster) {
			followCamera = false;
			final LatLngBounds.Builder builder = LatLngBounds.builder();
			Collection<MarkerInfo> clusterItems = cluster.getItems();
			for (MarkerInfo item : clusterItems) {
				builder.include(item.getPosition());
			}
			final LatLngBounds bounds = builder.build();
			try {
				// Padding is 30 px; newLatLngBounds throws if the map has not been laid out yet,
				// which the catch absorbs.
				map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 30));
			} catch (final Exception e) {
				e.printStackTrace();
			}
			return true;
		}
	}

	/**
	 * Records the popup size so the updater can centre it above the anchor point.
	 */
	private class PopupSizeListener implements ViewTreeObserver.OnGlobalLayoutListener {

		@Override
		public void onGlobalLayout() {
			popupHalfWidth = popupLayout.getWidth() / 2;
			popupHeight = popupLayout.getHeight();
		}
	}

	// Keeps the popup anchored above the selected marker, refreshed every frame
	private class PopupPositionUpdater implements Runnable {

		@Override
		public void run() {
			// Rescheduling first keeps the loop alive even when this pass returns early.
			handler.postDelayed(this, 16L);

			if (popupPosition == null || popupLayout.getVisibility() != View.VISIBLE) {
				return;
			}

			Point pixel = map.getProjection().toScreenLocation(popupPosition);
			if (mapView.getChildCount() < 1) {
				mapView.removeView(popupLayout);
			}
			// With the anchor at pixel (300, 500) and a popup 200 wide and 120 tall, x is 205 and
			// y is 380, so the popup's bottom edge sits at the marker point.
			popupLayoutParams.x = pixel.x - popupHalfWidth + 5;
			popupLayoutParams.y = pixel.y - popupHeight;
			popupLayout.setLayoutParams(popupLayoutParams);
			int p_x1 = pixel.x;
			int p_y1 = pixel.y;
		}
	}

	/**
	 * Wraps each Venue in a MarkerInfo, then cluster() triggers the first render.
	 */
	private void addClusterItems() {

		if (clusterItems != null && clusterItems.size() > 0) {

			for (Venue markerItem : clusterItems) {
				MarkerInfo item = new MarkerInfo(markerItem);
				clusterManager.addItem(item);
			}

			clusterManager.cluster();

		}

	}
}
