/*
 * Drives the login dialog inside a Robolectric feed activity against the test backend, then checks
 * what SessionManager reports. A signed-out user reaches the dialog by tapping a feed row's
 * comments button; a logged-in user gets it shown directly. The helpers type into the
 * TextInputLayout fields and tap buttons, and idle the main looper after each tap so that posted
 * work runs before any assertion. Steps that go through the backend are awaited with
 * AppHost.waitFor instead of being asserted at once, and VerifyService runs only when the test
 * hands it to AppHost.runStartedService.
 */
package pro.trolls.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pro.trolls.app.AppHost.startFeed;
import static pro.trolls.app.AppHost.waitFor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.rilixtech.CountryCodePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import pro.trolls.app.AppHost;
import pro.trolls.app.R;
import pro.trolls.app.activity.PublicActivity;
import pro.trolls.app.utils.SessionManager;
import pro.trolls.app.utils.VerifyService;

/** Signing in from the feed with a name, a phone number and the code the SMS brings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LoginDialogFragmentTest {
    /**
     * The one application holds the session store the assertions read and the shadow that records
     * started services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    private SessionManager session;
    private PublicActivity feed;

    @Before
    public void setUp() {
        // The handle lets tests clear the SMS listener and read back the code the backend sent to
        // a number.
        backend = AppHost.backend();
        // A separate SessionManager over the same application, so the assertions read what the
        // dialog stored.
        session = new SessionManager(app);
    }

    /** A new user taps an action that needs an account: the login dialog opens. */
    private View openLogin() {
        // Kept in the field because later steps read the feed's started activities and find the
        // dialog through its fragment manager.
        feed = startFeed();
        RecyclerView list = feed.findViewById(R.id.rvFeed);
        // Commenting needs an account, so for a signed-out user this click opens the login dialog
        // instead; the list must already have a laid-out first child.
        list.getChildAt(0).findViewById(R.id.btnComments).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's tag is its simple class name, and the returned root view is where every
        // later field lookup starts.
        return feed.getSupportFragmentManager().findFragmentByTag(LoginDialogFragment.class.getSimpleName()).getView();
    }

    /**
     * The id is the TextInputLayout wrapper's; the text goes into its inner EditText, which fires
     * text watchers but no editor action.
     */
    private static void type(View login, int wrapper, String text) {
        ((TextInputLayout) login.findViewById(wrapper)).getEditText().setText(text);
    }

    private static void tap(View login, int button) {
        login.findViewById(button).performClick();
        // Idling runs what the click posted, so the next form is already shown when the test
        // continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The name must be accepted first; until then the phone form stays invisible, as
     * aNameOfFiveLettersIsRefused shows.
     */
    private void enterNameAndPhone(View login, String phone) {
        type(login, R.id.login_name_wrapper, "Meera Iyer");
        tap(login, R.id.login_name_confirm);
        type(login, R.id.login_phone_wrapper, phone);
        tap(login, R.id.login_phone_confirm);
    }

    @Test
    public void newUserSignsInWithTheCodeTheSmsBringsThenSkipsTheInviter() {
        View login = openLogin();
        enterNameAndPhone(login, "9876501234");
        // the SMS arrives, the dialog reads the code from it and asks VerifyService to check it
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        AppHost.runStartedService(VerifyService.class);
        // The friends form appearing is the sign that verification succeeded, so the session
        // checks come only after it.
        waitFor(() -> login.findViewById(R.id.login_friends_form).getVisibility() == View.VISIBLE);
        assertTrue(session.isLoggedIn() && session.isVerified());
        assertEquals("Meera Iyer", session.getName());

        tap(login, R.id.skip_button);
        Intent started;
        // Intents with no component are skipped until an explicit one turns up or none are left.
        do {
            started = shadowOf(feed).getNextStartedActivity();
        } while (started != null && started.getComponent() == null);
        // Skipping the inviter leads back to a fresh PublicActivity.
        assertEquals(PublicActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aNameOfFiveLettersIsRefused() {
        View login = openLogin();
        // The five-character name is refused with a toast, and the phone form is left INVISIBLE
        // rather than GONE.
        type(login, R.id.login_name_wrapper, "Ann L");
        tap(login, R.id.login_name_confirm);
        assertEquals("Please enter Full Name", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.login_phone_form).getVisibility());
    }

    @Test
    public void aWrongCodeIsRefusedWithTheServersMessage() {
        // With no SMS listener the code never reaches the dialog on its own, so the dialog stops
        // at the verify form and the code must be typed.
        backend.setSmsListener(null);
        View login = openLogin();
        enterNameAndPhone(login, "9876505678");
        waitFor(() -> login.findViewById(R.id.login_verify_form).getVisibility() == View.VISIBLE);
        // The backend keys codes by the full number: the picker's country code followed by the ten
        // local digits.
        String sent = backend.lastCode(((CountryCodePicker) login.findViewById(R.id.ccp)).getSelectedCountryCode() + "9876505678");
        // Differs from the sent code in its first digit: a sent 123456 gives 200000, a sent 987654
        // gives 100000.
        String wrong = sent.startsWith("1") ? "200000" : "100000";
        type(login, R.id.login_otp_wrapper, wrong);
        tap(login, R.id.login_phone_verify);
        AppHost.runStartedService(VerifyService.class);
        // The count must pass one, so at least one other toast has been shown before the latest
        // one is read.
        waitFor(() -> ShadowToast.shownToastCount() > 1);
        assertEquals("Sorry! Failed to verify your code. Please enter the code you received", ShadowToast.getTextOfLatestToast());
        assertFalse(session.isLoggedIn());
    }

    @Test
    public void aVerifiedUserNamesTheFriendWhoInvitedThem() throws Exception {
        // Already logged in and verified, so the dialog opens straight at the friends form, as
        // asserted below.
        AppHost.logIn("919811100003");
        PublicActivity activity = startFeed();
        LoginDialogFragment dialog = LoginDialogFragment.newInstance();
        dialog.show(activity.getSupportFragmentManager(), LoginDialogFragment.class.getSimpleName());
        shadowOf(Looper.getMainLooper()).idle();
        View login = dialog.getView();
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_friends_form).getVisibility());
        type(login, R.id.login_friends_wrapper, "919800000001");
        tap(login, R.id.login_friends_search);
        // The search goes to the backend, so the profile form is awaited rather than checked right
        // after the tap.
        waitFor(() -> login.findViewById(R.id.login_profile_form).getVisibility() == View.VISIBLE);
        assertEquals("Asha Rao", ((TextView) login.findViewById(R.id.login_profile_name)).getText().toString());

        tap(login, R.id.login_friends_confirm);
        // The test ends once the session is marked plugged after the confirmation.
        waitFor(() -> session.isPlugged());
    }

    @Test
    public void cancellingThePhoneHintPickerLeavesTheDialogOpen() {
        View login = openLogin();
        LoginDialogFragment dialog = (LoginDialogFragment) feed.getSupportFragmentManager().findFragmentByTag(LoginDialogFragment.class.getSimpleName());
        // the picker returns no data when the user backs out of it
        dialog.onActivityResult(599, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isAdded());
        assertEquals(View.VISIBLE, login.getVisibility());
    }
}
