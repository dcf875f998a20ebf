/*
 * Drives the restaurant selection hub and the screens around it (search, location picker, opening
 * hours) under Robolectric, against the in-process server that Screens starts once for the whole
 * class. Each test first seeds state through the app's own classes, such as LocationPrefs,
 * RestaurantDao or Screens.restaurantsAround. It then builds an activity, idles the main looper so
 * posted results land, and asserts on adapters, dialogs, started intents and stored data. On the
 * nearby tab the hub's list puts a banner header at position 0, so restaurant rows start at 1,
 * while the favourites and map tabs list restaurants from 0. The nested shadow swaps Play
 * services' fused location client for one backed by Robolectric's location manager.
 */
package com.elvania.and.resto.and.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.tabs.TabLayout;
import com.imenu4u.restaurant.lovinghut.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Proxy;

import app.config.AppSession;
import app.data.model.OfferRule;
import app.db.DatabaseHolder;
import app.order.service.LocationPrefs;
import app.order.service.RestaurantDao;

/** Restaurants near a location, search, favourites, picking one, location, hours, map. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RestaurantSelectionTest.ShadowLocationServices.class)
public class RestaurantSelectionTest {

	/**
	 * One server serves every test in the class, so data a test writes to the server can be seen
	 * by later tests; only the local state is reset per test.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		Screens.startServer();
	}

	@AfterClass
	public static void stopServer() {
		Screens.stopServer();
	}

	@Before
	public void setUp() {
		// Gives each test a new database and a cleared AppSession cache, and makes AsyncTasks run
		// in line, so openHub and idle see finished work.
		Screens.inlineTasks();
	}

	/**
	 * setup() takes the activity through create, start and resume; the following idle delivers
	 * what those steps posted back, so callers can read the filled list at once.
	 */
	private RestaurantSelectionActivity openHub() {
		RestaurantSelectionActivity hub = Robolectric.buildActivity(RestaurantSelectionActivity.class).setup().get();
		Screens.idle();
		return hub;
	}

	/**
	 * Depth-first, pre-order search that can match the root itself and returns the first view of
	 * the type, or null when none is found; used where a view has no id of its own to look up.
	 */
	private static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Items of these adapters are OfferRule objects whose getSourceId the tests compare with
	 * restaurant names, so position must point at a restaurant row, never at the header at 0 of
	 * the nearby tab.
	 */
	private static String nameAt(ListView list, int position) {
		return ((OfferRule) list.getAdapter().getItem(position)).getSourceId();
	}

	@Test
	public void nearbyRestaurantsAreListedByDistanceAndFilteredByCuisine() {
		// The hub fills the empty restaurant list itself on its first open.
		new LocationPrefs(Screens.app()).saveLocation("12 Market Street", 39.7817, -89.6501, "62701");
		// A saved location keeps the hub from opening the location picker, which it does when none
		// is set (see aTypedAddressIsGeocodedAndBecomesTheLocation), and nothing has fetched the
		// restaurants yet.
		RestaurantSelectionActivity hub = openHub();
		ListView list = hub.findViewById(R.id.listViewRestoList);

		// Row 0 is the banner header; the nearest restaurant (open all day) comes first.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Green Leaf Kitchen", nameAt(list, 1));
		assertEquals("Harbor Noodle House", nameAt(list, 2));

		// Opens the cuisine filter dialog; its list holds one row whose layoutCuisions group
		// contains one CheckBox per cuisine.
		shadowOf(hub).clickMenuItem(R.id.action_filter);
		AlertDialog filter = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ListView cuisines = find(filter.getWindow().getDecorView(), ListView.class);
		ViewGroup row = (ViewGroup) cuisines.getAdapter().getView(0, null, cuisines);
		ViewGroup boxes = row.findViewById(R.id.layoutCuisions);
		// Checks only the box labelled Japanese and unchecks every other box, so the filter keeps
		// just that cuisine.
		for (int i = 0; i < boxes.getChildCount(); i++) {
			CheckBox box = (CheckBox) boxes.getChildAt(i);
			box.setChecked("Japanese".equals(box.getText().toString()));
		}
		filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();

		// Two rows are the header plus the one Japanese restaurant.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Harbor Noodle House", nameAt(list, 1));
	}

	@Test
	public void searchingByNameReturnsThePickedRestaurant() {
		// Syncs the restaurant records, fills the local list and saves the location, as the splash
		// screen would before the search screen opens.
		Screens.restaurantsAround("12 Market Street", 39.7817, -89.6501, "62701");
		SearchRestaurantActivity search = Robolectric.buildActivity(SearchRestaurantActivity.class).setup().get();
		Screens.idle();
		// The SearchView has no id of its own and is found inside the toolbar by type; setQuery
		// with submit set to true runs the search at once.
		SearchView box = find(search.findViewById(R.id.toolbar), SearchView.class);
		box.setQuery("harbor", true);
		Screens.idle();

		ListView results = search.findViewById(R.id.listViewRestoList);
		// The lowercase query matches exactly one restaurant, so it can be clicked at position 0
		// without a header offset.
		assertEquals(1, results.getAdapter().getCount());
		shadowOf(results).performItemClick(0);

		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		// The picked restaurant comes back as the deploymentId extra, which defaults to 0 if
		// missing; resolving it through RestaurantDao checks that it names the right restaurant.
		int deploymentId = shadowOf(search).getResultIntent().getIntExtra("deploymentId", 0);
		assertEquals("Harbor Noodle House", new RestaurantDao(Screens.app()).getItemById(deploymentId).getSourceId());
	}

	@Test
	public void aFavouriteIsMarkedListedAndUnmarked() {
		Screens.signIn();
		Screens.restaurantsAround("12 Market Street", 39.7817, -89.6501, "62701");
		RestaurantSelectionActivity hub = openHub();
		ListView list = hub.findViewById(R.id.listViewRestoList);
		// Position 2 is the second restaurant after the header, the one the first test lists
		// second; ticking its favourite box stores the favourite.
		View harbor = list.getAdapter().getView(2, null, list);
		((CheckBox) harbor.findViewById(R.id.checkBoxMarFavRest)).setChecked(true);

		((TabLayout) hub.findViewById(R.id.tabs)).getTabAt(1).select();
		// Tab 1 is favourites; its list has no header, so the single favourite sits at position 0
		// and the count is 1.
		Screens.idle();
		ListView favourites = hub.findViewById(R.id.listViewRestoList);
		assertEquals(1, favourites.getAdapter().getCount());
		assertEquals("Harbor Noodle House", nameAt(favourites, 0));

		// Unticking the box in a freshly inflated row is enough to remove the favourite from the
		// database and empty the tab, which then shows the empty view.
		View row = favourites.getAdapter().getView(0, null, favourites);
		((CheckBox) row.findViewById(R.id.checkBoxMarFavRest)).setChecked(false);
		Screens.idle();
		assertTrue(DatabaseHolder.getInstance(Screens.app()).getDeliveryTable().getFavouriteIds().isEmpty());
		assertEquals(View.VISIBLE, hub.findViewById(R.id.emptyView).getVisibility());
	}

	@Test
	public void pickingARestaurantSyncsItAndOpensItsMenu() {
		Screens.signIn();
		// Saved before the pick so the sync that follows sends this token; the last assertion
		// reads it back from the server under the signed-in phone number.
		new LocationPrefs(Screens.app()).saveFcmToken("token-after-pick");
		Screens.restaurantsAround("12 Market Street", 39.7817, -89.6501, "62701");
		RestaurantSelectionActivity hub = openHub();
		ListView list = hub.findViewById(R.id.listViewRestoList);
		// Position 1 is the first restaurant after the header; picking it stores id 101 in
		// AppSession and starts MenuListActivity.
		shadowOf(list).performItemClick(1);
		Screens.idle();

		Intent next = shadowOf(hub).getNextStartedActivity();
		assertEquals(MenuListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(101, AppSession.getInstance(Screens.app()).getRestaurantId());
		// The sync re-registers the signed-in person with the device's current token.
		assertEquals("token-after-pick", Screens.server.deviceToken("2175550199"));
	}

	@Test
	public void aTypedAddressIsGeocodedAndBecomesTheLocation() {
		// Fills the restaurant list without saving any location, so the hub opens the picker
		// dialog tagged "Set Location" instead of listing.
		new RestaurantDao(Screens.app()).fetchItems(null, 0);
		RestaurantSelectionActivity hub = openHub();
		// With no location yet the hub asks for one.
		LocationPickerDialog picker = (LocationPickerDialog) hub.getSupportFragmentManager().findFragmentByTag("Set Location");
		((EditText) picker.getView().findViewById(R.id.editTxtLocation)).setText("400 Lake Avenue, Springfield");
		// The typed address is geocoded and saved; the latitude is compared within 0.0001 of
		// 39.8017.
		picker.getView().findViewById(R.id.btnSetLocation).performClick();
		Screens.idle();

		LocationPrefs prefs = new LocationPrefs(Screens.app());
		assertTrue(prefs.isLocationSet());
		assertEquals(39.8017, prefs.getLatitude(), 0.0001);
		ListView list = hub.findViewById(R.id.listViewRestoList);
		// Once a location is set the list fills: the header and two restaurants.
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void theDeviceLocationFillsInItsAddress() {
		// Enables GPS, sets its last known fix and grants fine location; ShadowLocationServices
		// answers getLastLocation from that fix.
		LocationManager locations = (LocationManager) Screens.app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.7901);
		here.setLongitude(-89.6555);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		shadowOf(Screens.app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		new RestaurantDao(Screens.app()).fetchItems(null, 0);

		RestaurantSelectionActivity hub = openHub();
		shadowOf(hub).clickMenuItem(R.id.action_setlocation);
		Screens.idle();
		LocationPickerDialog picker = (LocationPickerDialog) hub.getSupportFragmentManager().findFragmentByTag("Set Location");
		// Capturing the location reverse-geocodes the fix into the address box; the address is
		// passed as the assertion message so a mismatch shows what was filled in.
		picker.getView().findViewById(R.id.txtViewCaptureLocation).performClick();
		Screens.idle();

		String address = ((EditText) picker.getView().findViewById(R.id.editTxtLocation)).getText().toString();
		assertTrue(address, address.startsWith("55 Elm Street"));
	}

	@Test
	public void theOpeningHoursComeFromTheServersCalendars() {
		// Opens the hours screen directly with the extras the selection hub would pass for
		// restaurant 101; the hours list is expected to hold 7 rows.
		Intent open = new Intent(Screens.app(), RestoCalenderActivity.class);
		open.putExtra("isFromRestaurantSelection", true);
		open.putExtra("restaurantId", 101);
		open.putExtra("facilityId", 201);
		open.putExtra("organizationId", 2);
		RestoCalenderActivity hours = Robolectric.buildActivity(RestoCalenderActivity.class, open).setup().get();
		Screens.idle();

		ListView days = hours.findViewById(R.id.listViewRestaurantHrs);
		assertEquals(7, days.getAdapter().getCount());
	}

	@Test
	public void theMapTabListsAndPicksWithoutTheMap() {
		Screens.restaurantsAround("12 Market Street", 39.7817, -89.6501, "62701");
		RestaurantSelectionActivity hub = openHub();
		((TabLayout) hub.findViewById(R.id.tabs)).getTabAt(2).select();
		Screens.idle();

		ListView list = hub.findViewById(R.id.listViewRestoList);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		// Clicking the open-status text of a row picks that restaurant just as a row click does,
		// and starts MenuListActivity.
		row.findViewById(R.id.txtViewRestOpenStatus).performClick();
		Screens.idle();
		assertEquals(MenuListActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noRestaurantInRangeShowsTheEmptyStateAndAClosedOneIsListedLast() {
		// A location at 0,0 leaves no restaurant in range, so the empty view shows with its "No
		// restaurant available" text.
		Screens.restaurantsAround("Far away", 0.0, 0.0, "00000");
		RestaurantSelectionActivity hub = openHub();
		assertEquals(View.VISIBLE, hub.findViewById(R.id.emptyView).getVisibility());
		assertEquals("No restaurant available", ((TextView) hub.findViewById(R.id.tvFavouriteRestaurantLogin)).getText().toString());

		// Harbor is nearer to this spot, but closed restaurants follow the open ones.
		new LocationPrefs(Screens.app()).saveLocation("400 Lake Avenue", 39.8017, -89.6440, "62702");
		// Clearing the DAO makes the next hub refetch the list for the new location; the two
		// status updates close 102 with a message and open 101.
		new RestaurantDao(Screens.app()).clear();
		DatabaseHolder.getInstance(Screens.app()).getMenuTable().updateOpenStatus(102, "N", "Opens at 11:00");
		DatabaseHolder.getInstance(Screens.app()).getMenuTable().updateOpenStatus(101, "Y", "");
		RestaurantSelectionActivity again = openHub();
		ListView list = again.findViewById(R.id.listViewRestoList);
		// Restaurant 102 is nearer to this address but closed, so the open 101 comes first at
		// position 1 and 102 follows at 2 showing its closing message.
		assertEquals("Green Leaf Kitchen", nameAt(list, 1));
		TextView status = list.getAdapter().getView(2, null, list).findViewById(R.id.txtViewRestOpenStatus);
		assertEquals("Opens at 11:00", status.getText().toString());
	}

	/** The fused location client answers from Robolectric's location manager (Play services can't run here). */
	@Implements(LocationServices.class)
	public static class ShadowLocationServices {
		/**
		 * Returns a dynamic proxy: getLastLocation yields a finished Task with the GPS provider's
		 * last known location, and every other method yields a finished Task holding null.
		 */
		@Implementation
		public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
			LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
			return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
					new Class<?>[] {FusedLocationProviderClient.class}, (proxy, method, args) ->
							"getLastLocation".equals(method.getName())
									? Tasks.forResult(locations.getLastKnownLocation(LocationManager.GPS_PROVIDER))
									: Tasks.forResult(null));
		}
	}
}
