/*
 * Receives the SMS Retriever broadcast, takes the first run of four digits from a delivered
 * message and republishes it in-process as a "gtOtp" local broadcast with an "otp" extra. A
 * retriever timeout is sent on the same "gtOtp" action with a "timeout" extra set to true, and
 * every other status is dropped. Listeners registered through LocalBroadcastManager for "gtOtp"
 * receive either result.
 */
package com.elvania.and.resto.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsRetriverAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

            switch (status.getStatusCode()) {
                case CommonStatusCodes.SUCCESS:
                    // Get SMS message contents
                    String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);

                    // The pattern matches four consecutive digits anywhere in the text, so for
                    // "Your code 123456" the first match is "1234".
                    Pattern pattern = Pattern.compile("(\\d{4})");
                    Matcher matcher = pattern.matcher(message);
                    // If no four-digit run is found, an empty otp is still broadcast, so listeners
                    // must handle "".
                    String otp = "";
                    if (matcher.find()) {
                        otp = matcher.group(0);
                    }

                    Intent gtOtpIntent = new Intent("gtOtp");
                    gtOtpIntent.putExtra("otp", otp);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(gtOtpIntent);
                    break;
                case CommonStatusCodes.TIMEOUT:
                    Intent gtOtpIntent1 = new Intent("gtOtp");
                    gtOtpIntent1.putExtra("timeout", true);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(gtOtpIntent1);
                    break;
                default:
                    break;
            }
        }
    }
}
