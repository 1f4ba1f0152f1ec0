package pro.trolls.app.utils;

import android.app.IntentService;
import android.content.Intent;

/**
 * Checks the OTP that the login dialog hands it (extra "otp"). Declared so the login dialog
 * compiles and the manifest can register it; the login issue gives it its work.
 */
public class VerifyService extends IntentService {

    public VerifyService() {
        super(VerifyService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
