package app.config;

import android.content.Context;

import app.data.model.MerchantInfo;
import app.data.model.PaymentRecord;
import app.order.service.LocationPrefs;

/**
 * Lazy process-wide caches of data kept in LocationPrefs; a value stays until a refresh call.
 */
public class AppSession {

    private static MerchantInfo merchantInfo;
    private static PaymentRecord paymentRecord;

    /**
     * Not synchronized: two threads may both load, and the last write wins.
     */
    public static MerchantInfo getMerchantInfo(Context context){
        if(merchantInfo == null){
            merchantInfo = new LocationPrefs(context).loadMerchantInfo();
        }
        return merchantInfo;
    }

    public static PaymentRecord getPaymentRecord(Context context){
        if(paymentRecord == null){
            paymentRecord = new LocationPrefs(context).loadPaymentRecord();
        }
        return paymentRecord;
    }

    public static MerchantInfo refreshMerchantInfo(Context context){
        // Clearing first forces a reload from prefs on the next get.
        merchantInfo = null;
        return getMerchantInfo(context);
    }


    public static PaymentRecord refreshPaymentRecord(Context context){
        paymentRecord = null;
        return getPaymentRecord(context);
    }
}
