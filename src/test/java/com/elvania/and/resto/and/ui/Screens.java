package com.elvania.and.resto.and.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.facebook.FacebookSdk;
import com.imenu4u.restaurant.lovinghut.R;

import org.robolectric.Robolectric;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.config.AppSession;
import app.data.model.ProfileDetails;
import app.db.DatabaseHolder;
import app.order.service.LocationPrefs;
import app.order.service.RestaurantDao;
import app.order.service.RestaurantSync;
import app.order.service.UserAccountService;
import stubs.server.RestoServer;

/**
 * Shared set-up of the screen tests: the replacement server in-process, the app pointed at it,
 * background tasks run in line and their results delivered by idling the main looper.
 */
final class Screens {
	static RestoServer server;

	static void startServer() throws Exception {
		server = RestoServer.start(0);
		System.setProperty("resto.server", server.url());
	}

	static void stopServer() {
		server.stop();
		System.clearProperty("resto.server");
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Tasks run where they are started; what they post back runs on idle(). Each test also starts
	 * from a new database, and FacebookSdk answers with this test's application: the app keeps
	 * both in static fields, which outlive the test's application.
	 */
	static void inlineTasks() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		try {
			Field holder = DatabaseHolder.class.getDeclaredField("instance");
			holder.setAccessible(true);
			holder.set(null, null);
			AppSession.clearCache(app());
			Field facebookContext = FacebookSdk.class.getDeclaredField("applicationContext");
			facebookContext.setAccessible(true);
			facebookContext.set(null, app());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static void idle() {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/**
	 * What the splash screen does first (the restaurants' records, the organization's restaurant
	 * list), around a location.
	 */
	static void restaurantsAround(String address, double lat, double lng, String zip) {
		new RestaurantSync(app()).getRestaurantsOrFetch();
		new RestaurantDao(app()).fetchItems(null, 0);
		new LocationPrefs(app()).saveLocation(address, lat, lng, zip);
	}

	/** The next screen the program started, opened. */
	static Activity next() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Through the selection hub: picks the restaurant at a list position and opens its menu. */
	static MenuListActivity openMenu(int position) {
		restaurantsAround("12 Market Street", 39.7817, -89.6501, "62701");
		RestaurantSelectionActivity hub = Robolectric.buildActivity(RestaurantSelectionActivity.class).setup().get();
		idle();
		shadowOf((ListView) hub.findViewById(R.id.listViewRestoList)).performItemClick(position);
		idle();
		return (MenuListActivity) next();
	}

	/** A registered, logged-in user. */
	static void signIn() {
		ProfileDetails person = new ProfileDetails();
		person.setName("Test User");
		person.setPhone("2175550199");
		person.setStreet("test.user@example.com");
		person.setTitle("secret1");
		new UserAccountService(app()).registerPerson(person, false, true, "device-token", false);
	}
}
