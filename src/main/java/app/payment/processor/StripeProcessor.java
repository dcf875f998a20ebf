package app.payment.processor;

import android.content.Context;

import app.config.AppSession;
import app.data.model.OfferDetail;
import app.data.model.PaymentDetails;
import app.payment.PaymentProcessor;

import c.e.a.b0;
import c.e.a.d0.u;

import com.elvania.and.resto.and.ui.MenuCallback;

import app.util.AppUtil;

public class StripeProcessor extends PaymentProcessor{

    public StripeProcessor(OfferDetail cardStore, PaymentDetails details, Context context, MenuCallback callback) {
        super(cardStore, details, context, callback);
    }

    @Override
    public void submitPayment(String name, String cardNumber, int expMonth, int expYear, String cvc, String amount, String orderReference, String zipCode) {
        c.e.a.d0.c_2 card;

        if(AppUtil.isBlank(zipCode))
            card = new c.e.a.d0.c_2(cardNumber, expMonth, expYear, cvc);
        else
           card = new c.e.a.d0.c_2(cardNumber, expMonth, expYear, cvc,
                   name,"","","","",zipCode,"","");
        card.E(name);

        details.setFooter(cardNumber);
        String type = card.z();
        details.setHeader(cardTypeName(type));
        details.setAddress(zipCode);

        c.e.a.u stripe = new c.e.a.u(context);
        String publishableKey = details.isPaid()?AppSession.getSession(context).getPublishableKey():AppSession.getLiveSession(context).getSecretKey();

        stripe.g(card, publishableKey, new b0() {
            @Override
            public void b(u token) {
                callback.onMenuEvent(token.a(),null);
                transactionId = token.a();
            }

            @Override
            public void a(Exception e) {
                transactionId = "";
                callback.onMenuEvent("",e.getLocalizedMessage());
                details.setFooter("");
            }
        });
    }
}
