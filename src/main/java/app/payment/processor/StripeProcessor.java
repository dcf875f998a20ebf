/*
 * Tokenizes the card with the Stripe SDK and reports the outcome through the callback.
 * submitPayment records card number, brand code and zip code in PaymentDetails, then calls
 * createToken asynchronously. The method returns before either TokenCallback method fires, and
 * transactionId is set only later.
 */
package app.payment.processor;

import android.content.Context;

import app.config.AppSession;
import app.data.model.OfferDetail;
import app.data.model.PaymentDetails;
import app.payment.PaymentProcessor;

import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Token;

import com.elvania.and.resto.and.ui.MenuCallback;

import app.util.AppUtil;

public class StripeProcessor extends PaymentProcessor{

    public StripeProcessor(OfferDetail cardStore, PaymentDetails details, Context context, MenuCallback callback) {
        super(cardStore, details, context, callback);
    }

    @Override
    public void submitPayment(String name, String cardNumber, int expMonth, int expYear, String cvc, String amount, String orderReference, String zipCode) {
        com.stripe.android.model.Card card;

        if(AppUtil.isBlank(zipCode))
            card = new com.stripe.android.model.Card(cardNumber, expMonth, expYear, cvc);
        else
           card = new com.stripe.android.model.Card(cardNumber, expMonth, expYear, cvc,
                   name,"","","","",zipCode,"","");
        // The name is set on the card in both branches, since only the zip-code constructor takes
        // it as an argument.
        card.setName(name);

        details.setFooter(cardNumber);
        String type = card.getBrand();
        details.setHeader(cardTypeName(type));
        details.setAddress(zipCode);

        Stripe stripe = new Stripe(context);
        // Chooses the key by payment state: when isPaid is true it uses the session's publishable
        // key, otherwise its secret key.
        String publishableKey = details.isPaid()?AppSession.getInstance(context).getPublishableKey():AppSession.getInstance(context).getSecretKey();

        stripe.createToken(card, publishableKey, new TokenCallback() {
            @Override
            public void onSuccess(Token token) {
                // The callback runs before transactionId is assigned, so code inside it still sees
                // the earlier value.
                callback.onMenuEvent(token.getId(),null);
                transactionId = token.getId();
            }

            @Override
            public void onError(Exception e) {
                // transactionId is cleared first, then the callback gets an empty id and the error
                // text. The card number is cleared from the footer only after the callback
                // returns.
                transactionId = "";
                callback.onMenuEvent("",e.getLocalizedMessage());
                details.setFooter("");
            }
        });
    }
}
