/*
 * Turns an SMS Retriever broadcast into a single callback. onReceive checks the action, the extras
 * and a SUCCESS status, pulls the code from the message text, and passes it to whichever listener
 * setOnReceiveSMS last stored.
 */
package com.selretro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the SMS Retriever broadcast and hands the first run of digits in the message, the OTP,
 * to the listener.
 */
public class PwdSmsReceiver extends BroadcastReceiver {
    /**
     * Null until setOnReceiveSMS is called, and while it is null a matched code is dropped.
     */
    private OnReceiveSMS onReceiveSMS;

    public void setOnReceiveSMS(OnReceiveSMS onReceiveSMS) {
        this.onReceiveSMS = onReceiveSMS;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // Any other action, or an intent with no extras, ends the call with nothing delivered.
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()) || extras == null) return;
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        // A missing status, or any status other than SUCCESS, yields no callback.
        if (status == null || status.getStatusCode() != CommonStatusCodes.SUCCESS) return;
        String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
        // A null message is matched as empty, so find fails. For "Your code 4821 valid 10 min" the
        // first match is 4821 and the 10 is ignored.
        Matcher matcher = Pattern.compile("\\d+").matcher(message == null ? "" : message);
        if (matcher.find() && onReceiveSMS != null) onReceiveSMS.onReceivedSMS(matcher.group());
    }

    public interface OnReceiveSMS {
        void onReceivedSMS(String otp);
    }
}
