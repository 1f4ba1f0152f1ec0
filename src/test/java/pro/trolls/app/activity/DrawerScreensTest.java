/*
 * Drives drawer screens under Robolectric against the BackendServer that AppHost provides,
 * checking what each screen shows against what the backend holds. setUp takes the backend from
 * AppHost and builds a SessionManager over the application, and the after-method stops that
 * backend. Tests that need a user call signIn first: it requests an SMS code, stores the phone and
 * runs VerifyService with the code the backend last sent. open() then fires a drawer item on a new
 * home feed, and start() checks the class of the launched screen before building it. list() waits
 * until a RecyclerView holds and has laid out a given number of rows.
 */
package pro.trolls.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pro.trolls.app.AppHost.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import pro.trolls.app.AppHost;
import pro.trolls.app.R;
import pro.trolls.app.fragment.LoginOtpDialogFragment;
import pro.trolls.app.utils.SessionManager;
import pro.trolls.app.utils.VerifyService;
import pro.wafflecopter.multicontactpicker.MultiContactPickerActivity;

/** The drawer's feature ads, about, network, credit and settings screens, as a user opens them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DrawerScreensTest {
    /**
     * Phone number of the user most tests sign in as; the settings tests expect this account to
     * load with the name Asha Rao and the username asha.
     */
    private static final String ASHA = "919800000001";
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    private SessionManager session;

    /** The device's address book: every query of the contacts provider lists these numbers. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Ignores the uri, selection and sort order and returns the same three rows of id,
            // display name and number on every query. Each row has three values, so the caller's
            // projection must list three columns, since MatrixCursor rejects a row of any other
            // length.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"7", "Ravi Kumar", "919811111111"});
            cursor.addRow(new Object[]{"8", "Sara Khan", "919822222222"});
            cursor.addRow(new Object[]{"9", "Tom Roy", "919833333333"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded; none of the write methods below
            // change anything.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        // Taken in setUp so each test holds the backend in place at its start; signIn and the OTP
        // test read codes from it.
        backend = AppHost.backend();
        session = new SessionManager(app);
    }

    @After
    public void freshBackendForTheNextTest() {
        // Stops the backend after every test; setUp asks AppHost for it again before the next
        // test.
        backend.stop();
    }

    /** Signs in with the code the SMS brings, through VerifyService as the login dialog does. */
    private void signIn(String phone) throws Exception {
        // Makes the backend send a code, so lastCode(phone) has one to return two lines below.
        AppHost.post("request_sms", "phone=" + phone, null);
        // The phone is stored before the service runs, because the service's Intent carries only
        // the otp extra.
        session.setPhone(phone);
        // Creates the service and delivers one start command, with flags 0 and start id 1, holding
        // the code the backend recorded for this phone.
        Robolectric.buildService(VerifyService.class, new Intent().putExtra("otp", backend.lastCode(phone))).create().startCommand(0, 1);
        // Blocks until the session reports a login, which shows the code was accepted.
        waitFor(session::isLoggedIn);
    }

    /** Opens the drawer item on the home feed and starts the screen it asks for. */
    private <T extends Activity> T open(int menuItem, Class<T> type) {
        // A new home feed on each call; the drawer item is fired through the menu rather than by a
        // touch on the drawer.
        PublicActivity feed = AppHost.startFeed();
        ((NavigationView) feed.findViewById(R.id.vNavigation)).getMenu().performIdentifierAction(menuItem, 0);
        Intent next;
        // Skips started Intents that have no component and keeps the first explicit one. If none
        // is queued, getNextStartedActivity returns null and the loop throws, failing the test.
        do {
            next = shadowOf(feed).getNextStartedActivity();
        } while (next.getComponent() == null);
        return start(next, type);
    }

    private static <T extends Activity> T start(Intent intent, Class<T> type) {
        // Fails early if the started screen is not the expected one, before building it through
        // the full setup lifecycle.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static RecyclerView list(Activity activity, int id, int size) {
        RecyclerView list = activity.findViewById(id);
        // Waits until the adapter holds size items and the same number of rows are laid out, so
        // getChildAt(i) later returns a bound row.
        waitFor(() -> list.getAdapter().getItemCount() == size && list.getChildCount() == size);
        return list;
    }

    @Test
    public void featureAdsListAndTheTappedOneOpens() {
        FeatureAdActivity ads = open(R.id.menu_feature, FeatureAdActivity.class);
        RecyclerView list = list(ads, R.id.rvFeed, 2);
        // Row 0 is bound from the first ad the backend returns; the card tapped next is row 1.
        assertEquals("1 Applied", text(list.getChildAt(0), R.id.applied_count));

        list.getChildAt(1).findViewById(R.id.card_view).performClick();
        // The tap starts the detail screen, which loads the ad itself; its name field reads the
        // ad's name once that load lands.
        FeatureAdInsideActivity ad = start(shadowOf(ads).getNextStartedActivity(), FeatureAdInsideActivity.class);
        waitFor(() -> text(ad.getWindow().getDecorView(), R.id.name2).equals("Run Fast Shoes"));
        assertEquals("₹ 120", ad.rate.getText().toString());
        assertEquals("30 Days Left", ad.left_days.getText().toString());

        // back goes to the list and closes the ad
        ad.onBackPressed();
        // onBackPressed both finishes the detail screen and starts the list screen again, so both
        // effects are checked.
        assertTrue(ad.isFinishing());
        Intent back = shadowOf(ad).getNextStartedActivity();
        assertEquals(FeatureAdActivity.class.getName(), back.getComponent().getClassName());
        // Masking with the flag checks only that CLEAR_TOP is set, whatever other flags the Intent
        // carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void aboutShowsTheTextAndSharesTheAppWithTwoPickedContacts() throws Exception {
        signIn(ASHA);
        // The fake contacts provider and the READ_CONTACTS grant are both put in place before the
        // about screen opens, because the picker started from it reads contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        AboutActivity about = open(R.id.menu_about, AboutActivity.class);
        // Reads the share text straight from the backend with no api key, so the screen's copy can
        // be compared with it.
        String shareText = AppHost.post("get_about_text", "", null).getString("share_text");
        waitFor(() -> about.aboutText.getText().toString().startsWith("Share short videos"));
        waitFor(() -> shareText.equals(about.shareText));

        about.findViewById(R.id.share_app).performClick();
        Intent pick = shadowOf(about).getNextStartedActivityForResult().intent;
        MultiContactPickerActivity picker = start(pick, MultiContactPickerActivity.class);
        // The picker's root view: child 0 is the contacts list and child 1 is the button that
        // confirms the choice.
        ViewGroup screen = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((ListView) screen.getChildAt(0)).setItemChecked(0, true);
        ((ListView) screen.getChildAt(0)).setItemChecked(2, true);
        // With rows 0 and 2 checked, the picker yields Ravi Kumar's and Tom Roy's numbers and
        // leaves out Sara Khan's.
        screen.getChildAt(1).performClick();

        Intent sms = shadowOf(picker).getNextStartedActivity();
        // The numbers are joined with ';' in row order, so 919811111111 comes before 919833333333.
        assertEquals("smsto:919811111111;919833333333", sms.getDataString());
        assertEquals(shareText, sms.getStringExtra("sms_body"));
        // The session also keeps the same two numbers for upload.
        assertEquals(Arrays.asList("919811111111", "919833333333"), session.getShareAppListUpload());
    }

    @Test
    public void networkListsTheUsersWhoJoinedThroughMeAndTheirs() throws Exception {
        signIn(ASHA);
        NetworkActivity network = open(R.id.menu_network, NetworkActivity.class);
        RecyclerView list = list(network, R.id.rvNetwork, 2);
        assertEquals("Vikram Sen", text(list.getChildAt(0), R.id.name));
        assertEquals("1", text(list.getChildAt(0), R.id.plugs_count));
        assertEquals("Meera Iyer", text(list.getChildAt(1), R.id.name));
    }

    @Test
    public void aNetworkRowTappedWhileLeavingOpensNothingAndARefreshShowsEveryChange() throws Exception {
        signIn(ASHA);
        NetworkActivity network = open(R.id.menu_network, NetworkActivity.class);
        RecyclerView list = list(network, R.id.rvNetwork, 2);
        pro.trolls.app.adapter.NetworkAdapter adapter = (pro.trolls.app.adapter.NetworkAdapter) list.getAdapter();
        // Reads the adapter's private networkItems list by reflection, so the test can change the
        // data behind the adapter's back.
        java.util.List<social.feed.data.model.Author> people = org.robolectric.util.ReflectionHelpers.getField(adapter, "networkItems");
        // Taken before the change: this is the card of the row that is about to be reported as
        // removed.
        View leaving = list.getChildAt(0).findViewById(R.id.card_view);
        // [Vikram, Meera] becomes [Meera, Vikram], but only a removal at 0 is reported, so the
        // data and the notifications disagree until the insertion is reported below.
        people.add(people.remove(0));
        adapter.notifyItemRemoved(0);
        // Drains the Intents the screen started while opening, so the null check below sees only
        // what the tap started.
        while (shadowOf(network).getNextStartedActivity() != null) {
            // the screen's own start-up requests
        }
        // Taps a row the adapter has reported as removed.
        leaving.performClick();
        assertEquals(null, shadowOf(network).getNextStartedActivity());

        // Reports the moved person at position 1 so the notifications match the list, then idles
        // so the RecyclerView settles.
        adapter.notifyItemInserted(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The rename happens after the layout has settled, so only refresh can bring it to the row
        // at position 1.
        people.get(1).setName("Vikram S.");
        adapter.refresh();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Vikram S.", text(list.getChildAt(1), R.id.name));
    }

    @Test
    public void creditsShowTheBalanceAndAScratchedCardAddsToIt() throws Exception {
        signIn(ASHA);
        CreditListActivity credits = open(R.id.menu_credit, CreditListActivity.class);
        RecyclerView list = list(credits, R.id.rvCredits, 2);
        // Before any scratch the balance is 25 and the first card's cover shows.
        assertEquals("Balance: ₹25", credits.balanceView.getText().toString());
        View cover = list.getChildAt(0).findViewById(R.id.scratch_cover);
        assertEquals(View.VISIBLE, cover.getVisibility());

        cover.performClick();
        Intent intent = shadowOf(credits).getNextStartedActivity();
        // The card is worth 10, passed as a string extra; 25 + 10 gives the 35 checked after the
        // scratch.
        assertEquals("10", intent.getStringExtra("amount"));
        ScratchActivity scratch = start(intent, ScratchActivity.class);
        scratch.scratchCover.performClick();
        // Waits for the cover to hide; after that the message shows the new balance.
        waitFor(() -> scratch.scratchCover.getVisibility() == View.GONE);
        assertEquals("Balance: ₹35", scratch.messageView.getText().toString());

        // scratching the same card again is refused by the server
        ScratchActivity again = start(intent, ScratchActivity.class);
        // Reuses the same Intent, so the same card goes to the server a second time.
        again.scratchCover.performClick();
        waitFor(() -> "This card is already scratched".equals(ShadowToast.getTextOfLatestToast()));
        // A refused scratch leaves the cover in place.
        assertEquals(View.VISIBLE, again.scratchCover.getVisibility());
    }

    @Test
    public void aChangedSettingIsSavedAndKept() throws Exception {
        signIn(ASHA);
        SettingsActivity settings = open(R.id.menu_settings, SettingsActivity.class);
        // Waits until the form holds the loaded profile before any field is edited.
        waitFor(() -> settings.nameInput.getText().toString().equals("Asha Rao"));
        settings.descriptionInput.setText("Dance teacher");
        settings.findViewById(R.id.settings_save).performClick();
        waitFor(() -> "Dance teacher".equals(session.getUserSettings().getDescription()));

        // A second screen, built with no Intent extras, shows what was kept.
        SettingsActivity reopened = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Dance teacher", reopened.descriptionInput.getText().toString());
        // The backend, asked with the session's api key, holds the same description.
        assertEquals("Dance teacher", AppHost.post("get_user_profile", "", session.getApiKey()).getJSONObject("user").getString("description"));
    }

    @Test
    public void aTakenUsernameIsRefusedAndNothingIsKept() throws Exception {
        signIn(ASHA);
        SettingsActivity settings = open(R.id.menu_settings, SettingsActivity.class);
        waitFor(() -> settings.usernameInput.getText().toString().equals("asha"));
        // vikram is a username the backend already has for another account, judging by the refusal
        // expected below.
        settings.usernameInput.setText("vikram");
        settings.findViewById(R.id.settings_save).performClick();
        waitFor(() -> "Username is already taken".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the session still holds the old username.
        assertEquals("asha", session.getUserSettings().getUsername());
    }

    @Test
    public void aNewNumberIsVerifiedWithTheCodeSentToIt() throws Exception {
        signIn(ASHA);
        SettingsActivity settings = open(R.id.menu_settings, SettingsActivity.class);
        waitFor(() -> settings.phoneInput.getText().toString().equals(ASHA));
        // A changed phone is not saved directly; saving opens the OTP dialog for the new number.
        settings.phoneInput.setText("919800000099");
        settings.findViewById(R.id.settings_save).performClick();
        waitFor(() -> settings.getSupportFragmentManager().findFragmentByTag(LoginOtpDialogFragment.class.getSimpleName()) != null);
        // The dialog is found by its class's simple name, the tag it is shown under.
        View otp = settings.getSupportFragmentManager().findFragmentByTag(LoginOtpDialogFragment.class.getSimpleName()).getView();

        ((TextInputLayout) otp.findViewById(R.id.login_otp_wrapper)).getEditText().setText(backend.lastCode("919800000099"));
        // The code typed into the dialog just above is the one the backend sent to the new number,
        // not to ASHA.
        otp.findViewById(R.id.login_phone_verify).performClick();
        // The verify tap starts VerifyService, and AppHost runs that started service here, since
        // Robolectric only records started services and does not run them.
        AppHost.runStartedService(VerifyService.class);
        waitFor(() -> settings.getSupportFragmentManager().findFragmentByTag(LoginOtpDialogFragment.class.getSimpleName()) == null);
        // The dialog has closed and the session records the new number as verified.
        assertEquals("919800000099", session.getVerifiedPhone());
    }
}
