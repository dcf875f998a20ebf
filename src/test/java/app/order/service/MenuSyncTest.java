/*
 * Runs the sync steps in order against the stub server: restaurants, the change check, menu items
 * and options. It then reads restaurants, a category, an item's options and a schedule entry back
 * from the local tables.
 */
package app.order.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The data sync screen's job: restaurants, then the menu, options and hours into the tables. */
@RunWith(RobolectricTestRunner.class)
public class MenuSyncTest extends ServerTestBase {

    @Test
    public void restaurantsAndMenuSyncIntoTheTables() {
        RestaurantSync sync = new RestaurantSync(context);
        sync.fetchRestaurants(0);
        sync.checkForChanges();
        new MenuItemService(context).fetchItems(0);
        new MenuOptionService(context).fetchOptions(0);

        assertEquals(2, sync.getAllRestaurants().size());
        assertEquals("Green Leaf Kitchen", sync.getRestaurant(101).getLabel());
        assertEquals("Bowls", new MenuCategoryService(context).getCategoryById(11).getSku());
        assertEquals("Avocado", new MenuOptionService(context).getOptions(1101).get(0).getTitle());
        // Only the presence of the "OP" facility for restaurant 101 is checked, not its content.
        assertNotNull(new RestaurantSchedule(context).getFacility(101, "OP"));
    }
}
