/*
 * Completes a card payment without any network call. submitPayment copies the card number, CVC,
 * expiry and zip code into PaymentDetails and stores the card brand code as the header. It then
 * signals the callback with an empty id and no error.
 */
package app.payment.processor;

import android.content.Context;

import app.data.model.OfferDetail;
import app.data.model.PaymentDetails;
import app.payment.PaymentProcessor;

import com.elvania.and.resto.and.ui.MenuCallback;

import app.util.AppUtil;

public class AuthNetProcessor extends PaymentProcessor{

    public AuthNetProcessor(OfferDetail cardStore, PaymentDetails details, Context context, MenuCallback callback) {
        super(cardStore, details, context, callback);
    }

    @Override
    public void submitPayment(String name, String cardNumber, int expMonth, int expYear, String cvc, String amount, String orderReference, String zipCode) {
        details.setFooter(cardNumber);
        details.setSummary(cvc);
        details.setAttempts(expMonth);
        // The year is stored as expYear plus 2000, so a two-digit year such as 27 becomes 2027.
        details.setLimit(expYear+2000);
        details.setAddress(zipCode);

        com.stripe.android.model.Card card;
        if(AppUtil.isBlank(zipCode))
            card = new com.stripe.android.model.Card(cardNumber, expMonth, expYear, cvc);
        else
            card = new com.stripe.android.model.Card(cardNumber, expMonth, expYear, cvc,"","","","","",zipCode,"","");

        String type = card.getBrand();
        details.setHeader(cardTypeName(type));
        callback.onMenuEvent("",null);
    }
}
