/*
 * Checks that the OTP dialog, shown over a MessageActivity for a user who is already logged in,
 * accepts the code the backend issued and then dismisses itself. The test asks the backend for an
 * SMS, reads the code back from the backend, types it, taps verify and runs VerifyService by hand.
 * The dialog's removal is awaited rather than asserted, because it follows the service's work and
 * not the click.
 */
package pro.trolls.app.fragment;

import static org.robolectric.Shadows.shadowOf;
import static pro.trolls.app.AppHost.waitFor;

import android.os.Looper;
import android.view.View;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import pro.trolls.app.AppHost;
import pro.trolls.app.R;
import pro.trolls.app.activity.MessageActivity;
import pro.trolls.app.utils.SessionManager;
import pro.trolls.app.utils.VerifyService;

/** Re-verifying a signed-in user's phone with the code the backend sends. */
@RunWith(RobolectricTestRunner.class)
public class LoginOtpDialogFragmentTest {

    @Test
    public void theCodeFromTheSmsVerifiesThePhoneAndClosesTheDialog() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.logIn("919800000002");
        // The request carries the logged-in session's API key, so the backend records a code for
        // that number before the dialog opens.
        AppHost.post("request_sms", "phone=919800000002", new SessionManager(RuntimeEnvironment.getApplication()).getApiKey());
        MessageActivity host = Robolectric.buildActivity(MessageActivity.class).setup().get();
        LoginOtpDialogFragment dialog = LoginOtpDialogFragment.newInstance();
        dialog.show(host.getSupportFragmentManager(), "otp");
        shadowOf(Looper.getMainLooper()).idle();

        View view = dialog.getView();
        ((TextInputLayout) view.findViewById(R.id.login_otp_wrapper)).getEditText().setText(backend.lastCode("919800000002"));
        view.findViewById(R.id.login_phone_verify).performClick();
        AppHost.runStartedService(VerifyService.class);
        waitFor(() -> !dialog.isAdded());
    }
}
