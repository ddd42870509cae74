/*
 * Handles SMS Retriever broadcasts, extracts the first six-digit run from the SMS text and passes
 * it to the MainActivity instance returned by MainActivity.getContext(). Non-success statuses and
 * messages without a code are ignored, and exceptions are logged.
 */
package com.pridalin.PridalinMobileApp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsListener extends BroadcastReceiver {

    MainActivity activity = null;

    @Override
    public void  onReceive(Context context, Intent intent) {
        // Looked up again on each broadcast, so the code goes to whichever instance getContext
        // returns at that moment.
        activity = MainActivity.getContext();
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {

            Bundle bundle = intent.getExtras();
            Status status = (Status) bundle.get(SmsRetriever.EXTRA_STATUS);
            // Other statuses, such as a timeout, are ignored.
            if (status.getStatusCode() == CommonStatusCodes.SUCCESS) {
                // Get SMS message contents
                try {
                    // Any exception from reading the extras or from setOTP is logged and
                    // swallowed.
                    String otp = getOTP((String) bundle.get(SmsRetriever.EXTRA_SMS_MESSAGE));
                    if(!"".equals(otp)){
                        setOTP(otp);
                    }
                } catch (Exception e) {
                    Log.d("Exception caught", e.getMessage());
                }
            }
        }
    }

    public static String getOTP(String message) {
        String otp = "";
        if (message == null) {
            return otp;
        }
        // Finds the first six consecutive digits anywhere in the text. For example, "Your code is
        // 4821937" gives "482193", and text with no six-digit run gives "", so nothing is sent.
        Pattern pattern = Pattern.compile("(|^)\\d{6}");
        Matcher matcher = pattern.matcher(message);
        if (matcher.find()) {
            return matcher.group(0);
        }
        return otp;
    }

    public void setOTP(String otp) {
        activity.setOTP(otp);
    }
}
