/*
 * Base class for the gateway processors, holding the context, card store, details, callback and
 * transactionId that their submitPayment implementations share. processPayment is the entry point.
 * Unless the card store's tag list is "PAYTM", it first checks the card locally. Any failed check
 * throws PaymentException before submitPayment runs, so no details are filled and no callback
 * fires.
 */
package app.payment;

import android.content.Context;

import app.data.model.OfferDetail;
import app.data.model.PaymentDetails;

import com.elvania.and.resto.and.ui.MenuCallback;

import app.util.AppUtil;
import app.util2.TextUtils2;

public abstract class PaymentProcessor{
    protected Context context;
    protected OfferDetail cardStore;
    protected MenuCallback callback;
    protected PaymentDetails details;
    protected String transactionId;

    protected PaymentProcessor(OfferDetail cardStore, PaymentDetails details, Context context, MenuCallback callback)  {
        this.cardStore = cardStore;
        this.context = context;
        this.details = details;
        this.callback = callback;
    }

    /**
     * Builds a Stripe Card, using the longer constructor with the zip code when one is given. It
     * checks number, expiry and CVC in that order and reports only the first failure. It either
     * returns true or throws, never false.
     */
    private boolean validateCard(String cardNumber, int expMonth, int expYear, String cvc, String zipCode) throws PaymentException {
        com.stripe.android.model.Card card;
        if(AppUtil.isBlank(zipCode))
            card = new com.stripe.android.model.Card(cardNumber, expMonth, expYear, cvc);
        else
            card = new com.stripe.android.model.Card(cardNumber, expMonth, expYear, cvc,"","","","","",zipCode,"","");

        String errorMessage = "";
        if(!card.validateNumber()) {
            errorMessage = "The card number that you entered is invalid";
        } else if(!card.validateExpiryDate()) {
            errorMessage = "The expiration date that you entered is invalid";
        } else if(!card.validateCVC()) {
            errorMessage = "The CVV code that you entered is invalid";
        }

        if(!TextUtils2.isEmpty(errorMessage)) {
            throw new PaymentException(errorMessage);
        }
        return true;
    }

    /**
     * Maps Stripe brand names to short codes by exact match, e.g. "American Express" to "amex".
     * "Unknown" maps to "unkown" as spelled, and any other brand, null included, maps to an empty
     * string.
     */
    protected String cardTypeName(String brand){
        return "Visa".equals(brand)?"visa":"MasterCard".equals(brand)?"mastercard":"American Express".equals(brand)?"amex":
                "Discover".equals(brand)?"discover":"Diners Club".equals(brand)?"dclub":
                        "JCB".equals(brand)?"jcb":"Unknown".equals(brand)?"unkown":"";
    }

    public abstract void submitPayment(String name, String cardNumber, int expMonth, int expYear, String cvc, String amount, String orderReference, String zipCode);

    public void processPayment(String name, String cardNumber, int expMonth, int expYear, String cvc, String amount, String orderReference, String zipCode) throws PaymentException {
        // PAYTM does its own card handling, so local card validation is skipped for it
        if(!"PAYTM".equals(cardStore.getTagList())) {
            if (!validateCard(cardNumber, expMonth, expYear, cvc, zipCode))
                return;
        }
        submitPayment(name, cardNumber, expMonth, expYear, cvc, amount, orderReference, zipCode);
    }
}
