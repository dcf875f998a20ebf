/*
 * Picks a concrete PaymentProcessor from the card store's tag list and runs its processPayment.
 */
package app.payment;

import android.content.Context;

import app.data.model.OfferDetail;
import app.data.model.PaymentDetails;
import app.payment.processor.AuthNetProcessor;
import app.payment.processor.PayPalProcessor;
import app.payment.processor.StripeProcessor;

import com.elvania.and.resto.and.ui.MenuCallback;

public class PaymentProcessorFactory {

    /**
     * Tags match exactly and case-sensitively against "STRIPE", "AUTHN" and "PAYPAL". Any other
     * tag, "PAYTM" included, yields null.
     */
    private static PaymentProcessor createProcessor(OfferDetail cardStore, PaymentDetails details, Context context, MenuCallback callback){
        String tag = cardStore.getTagList();
        if("STRIPE".equals(tag)){
            return new StripeProcessor(cardStore, details, context, callback);
        }else if("AUTHN".equals(tag)) {
            return new AuthNetProcessor(cardStore, details, context, callback);
        }else if("PAYPAL".equals(tag)) {
            return new PayPalProcessor(cardStore, details, context, callback);
        }
        return null;
    }

    public static void process(OfferDetail cardStore, PaymentDetails details, Context context, MenuCallback callback, String name, String cardNumber, int expMonth, int expYear, String cvc, String amount, String orderReference, String zipCode) throws PaymentException {
        PaymentProcessor processor = createProcessor(cardStore, details, context, callback);
        // With no matching processor the call returns quietly, with no validation, no callback and
        // no exception, so a caller waiting on the callback hears nothing.
        if(processor != null){
            processor.processPayment(name, cardNumber, expMonth, expYear, cvc, amount, orderReference, zipCode);
        }

    }

}
