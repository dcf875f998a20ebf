package app.payment.processor;

import android.content.Context;

import app.data.model.OfferDetail;
import app.data.model.PaymentDetails;
import app.payment.PaymentProcessor;

import com.elvania.and.resto.and.ui.MenuCallback;

import app.util.AppUtil;

public class PayPalProcessor extends PaymentProcessor{

    public PayPalProcessor(OfferDetail cardStore, PaymentDetails details, Context context, MenuCallback callback) {
        super(cardStore, details, context, callback);
    }

    @Override
    public void submitPayment(String name, String cardNumber, int expMonth, int expYear, String cvc, String amount, String orderReference, String zipCode) {
        details.setFooter(cardNumber);
        details.setSummary(cvc);
        details.setAttempts(expMonth);
        details.setLimit(expYear+2000);
        details.setAddress(zipCode);

        c.e.a.d0.c_2 card;
        if(AppUtil.isBlank(zipCode))
            card = new c.e.a.d0.c_2(cardNumber, expMonth, expYear, cvc);
        else
            card = new c.e.a.d0.c_2(cardNumber, expMonth, expYear, cvc,"","","","","",zipCode,"","");

        String type = card.z();
        details.setHeader(cardTypeName(type));
        callback.onMenuEvent("",null);

    }
}
