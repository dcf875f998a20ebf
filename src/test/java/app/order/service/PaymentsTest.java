/*
 * Signs in with a new phone number in each test and checks three server-backed replies. The first
 * is a credit code's balance and credit list, the second a new customer's loyalty summary array.
 * The third is a gift-card purchase whose card is refused.
 */
package app.order.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.data.model.PaymentDetails;

/** Credits by code, the loyalty summary and a gift card bought with a card the gateway declines. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest extends ServerTestBase {

    @Test
    public void creditCodeAddsItsCredit() {
        signIn("2175550121");
        CreditService.CreditResult result = new CreditService(context).fetchCreditByCode("WELCOME5");
        assertEquals(5.0f, result.getBalance(), 0.001f);
        assertEquals(1, result.getCredits().size());
    }

    @Test
    public void loyaltySummaryOfANewCustomer() {
        signIn("2175550122");
        String[] summary = new LoyaltyApi(context).fetchPointsSummary();
        // A new customer has "0" in the first slot; the third slot only has to be non-empty.
        assertEquals("0", summary[0]);
        assertTrue(summary[2].length() > 0);
    }

    @Test
    public void giftCardWithADeclinedCardStaysUnpaid() {
        signIn("2175550123");
        PaymentDetails card = new PaymentDetails();
        card.setFooter("4000000000000002");
        card.setSummary("123");
        card.setAttempts(12);
        card.setLimit(2030);
        Bundle request = new Bundle();
        // The request travels as a Bundle keyed by name, so a misspelled key would simply be
        // missing from it.
        request.putFloat("totalAmt", 25f);
        request.putString("giftcardIds", "611");
        request.putString("buyerEmail", "buyer@example.com");
        request.putString("toEmailIds", "friend@example.com");

        Bundle reply = new GiftCardApi(context).purchaseGiftCard(card, "", request);
        // The declined card shows up in the reply, as status "E" and an empty gift-card number
        // list, rather than as an exception.
        assertEquals("E", reply.getString("paymentStatus"));
        assertEquals("", reply.getString("giftCardNos"));
    }
}
