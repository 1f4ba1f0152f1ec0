/*
 * Turns an SMS Retriever broadcast into one of three listener calls: the message text on success,
 * a timeout, or an error text for anything else. The listener is set after construction through
 * setListener, and until then any broadcast is dropped unchanged.
 */
package pro.trolls.app.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * Receives the SMS Retriever broadcast and hands the message text, or the timeout, to its listener.
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {

    public interface SmsRetrievedListener {
        void onOtpReceived(String message);

        void onOtpError(String error);

        void onOtpTimeout();
    }

    private SmsRetrievedListener listener;

    public void setListener(SmsRetrievedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both checks come first, so nothing below runs when there is no one to tell or the
        // broadcast has another action.
        if (listener == null || !SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getExtras();
        // Missing extras and a missing status both end as the "no status" error rather than a
        // crash.
        Status status = extras == null ? null : (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status == null) {
            listener.onOtpError("no status");
        } else if (status.getStatusCode() == CommonStatusCodes.SUCCESS) {
            listener.onOtpReceived(extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE));
        } else if (status.getStatusCode() == CommonStatusCodes.TIMEOUT) {
            listener.onOtpTimeout();
        } else {
            listener.onOtpError(status.getStatusMessage());
        }
    }
}
