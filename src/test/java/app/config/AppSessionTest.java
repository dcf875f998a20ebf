/*
 * Checks that AppSession reads its values back from storage rather than keeping them only in
 * memory. A restaurant row is inserted, and LocationPrefs saves a selection and the order info.
 * After clearCache, a fresh AppSession must return all of these values.
 */
package app.config;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import app.data.model.OfferDetail;
import app.db.DatabaseHolder;
import app.order.service.LocationPrefs;

/** The app state that AppSession reads is kept in the tables and comes back on a new session load. */
@RunWith(RobolectricTestRunner.class)
public class AppSessionTest {
    private Context context;

    @Before
    public void freshApp() throws Exception {
        // The static DatabaseHolder instance is reset by reflection before every test, because a
        // database kept from an earlier test would still be tied to that test's application.
        Field holder = DatabaseHolder.class.getDeclaredField("instance");
        holder.setAccessible(true);
        holder.set(null, null);
        context = RuntimeEnvironment.getApplication();
        AppSession.clearCache(context);
    }

    @Test
    public void selectionSurvivesNewSessionLoad() {
        OfferDetail restaurant = new OfferDetail();
        restaurant.setRank(7);          // RESTAURANT_ID
        restaurant.setLabel("Green Bowl");
        restaurant.setThumbnail("$");   // CURRENCY_TYPE
        DatabaseHolder.getInstance(context).getOrderTable().insertRestaurant(restaurant);

        AppSession before = AppSession.getInstance(context);
        assertEquals(0, before.getRestaurantId());

        LocationPrefs prefs = new LocationPrefs(context);
        prefs.saveRestaurantId(7);
        prefs.saveRestaurantLabel("Green Bowl");
        prefs.saveLocationId(31);
        prefs.submitOrderInfo("D", 4, "N", 0);

        // Dropping the cached session makes the next getInstance build a new one, so the values
        // checked below must come from what was just stored.
        AppSession.clearCache(context);
        AppSession session = AppSession.getInstance(context);
        assertEquals(7, session.getRestaurantId());
        assertEquals("Green Bowl", session.getRestaurantName());
        assertEquals(31, session.getCurrentOrderId());
        assertEquals("D", session.getDeliveryType());
        assertEquals(4, session.getGuestCount());
        // The currency symbol is never written through LocationPrefs; the only place the test sets
        // it is the restaurant row inserted at the start.
        assertEquals("$", session.getCurrencySymbol());
    }
}
