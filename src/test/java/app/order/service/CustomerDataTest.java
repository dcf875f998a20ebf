/*
 * Signs in with a fresh phone number in each test, then checks round trips through FeedbackService
 * and DeliveryAddressService. Whatever is submitted or saved must come back on the next read.
 */
package app.order.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.config.AppSession;
import app.data.model.Dish;
import app.data.model.Ticket;

/** Feedback, and the saved delivery addresses. */
@RunWith(RobolectricTestRunner.class)
public class CustomerDataTest extends ServerTestBase {

    @Test
    public void feedbackIsSubmittedAndListed() {
        signIn("2175550131");
        FeedbackService feedback = new FeedbackService(context);
        Ticket review = new Ticket();
        review.setStation("Ada Park");
        review.setCustomer("ada@example.com");
        review.setPrinter("F");
        review.setKitchenNote("Great bowls");
        review.setReference("5");
        // The review is linked to the signed-in person through setNumber, and the same person id
        // filters the page that is read back below.
        review.setNumber(AppSession.getInstance(context).getPersonId());
        review.setCovers(101);

        assertTrue(feedback.submitFeedback(review));
        // Only the first entry is checked, so the new review must sort ahead of any others on this
        // page.
        ArrayList<Ticket> page = feedback.getFeedbackPage(2, 20, 101, 0, "0", AppSession.getInstance(context).getPersonId());
        assertEquals("Great bowls", page.get(0).getKitchenNote());
    }

    @Test
    public void deliveryAddressIsSavedListedAndDeleted() {
        signIn("2175550132");
        DeliveryAddressService addresses = new DeliveryAddressService(context);
        Dish home = new Dish();
        home.setCategory("Home");
        home.setThumbnail("12 Market Street");
        home.setCode("Springfield");
        home.setUnit("IL");
        home.setColor("62701");
        home.setSize("2175550132");
        home.setRank(101);
        home.setNotes("H");
        home.setOrigin("A");

        assertTrue(addresses.saveAddress(home));
        ArrayList<Dish> listed = addresses.getAllAddresses();
        assertEquals("12 Market Street", listed.get(0).getThumbnail());
        // Deletion takes the id read from the listed copy's getServings rather than using the
        // saved object, and afterwards the list must be empty.
        assertTrue(addresses.deleteAddress(listed.get(0).getServings()));
        assertEquals(0, addresses.getAllAddresses().size());
    }
}
