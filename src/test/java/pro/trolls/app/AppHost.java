/*
 * Static helpers for app-level Robolectric tests. backend() and resources() start the server
 * replacements and point the app's session and the editor's UIConfiguration at them. waitFor lets
 * answers from other threads land by sleeping and then draining the main looper. runStartedService
 * plays the system's part for a service the app asked to start. logIn and post talk to the backend
 * over HTTP the way the app does. An SMS travels from the backend's listener through a broadcast
 * on the main thread, which app receivers see as an SMS Retriever result.
 */
package pro.trolls.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.ResourceServer;
import com.rd.veuisdk.SdkEntry;
import com.rd.veuisdk.manager.UIConfiguration;
import pro.trolls.app.activity.PublicActivity;
import pro.trolls.app.utils.SessionManager;

/**
 * The device around the app in tests: the backend replacement the stored server address points
 * at, SMS that arrive as the SMS Retriever hands them over, and services started as Android would.
 */
public final class AppHost {
    private AppHost() {
    }

    public static BackendServer backend() {
        BackendServer backend = BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The stored server address is replaced before any screen starts, so the app's requests go
        // to this backend.
        new SessionManager(app).setServerIp(backend.url());
        // Each SMS the backend sends is posted to the main looper and broadcast with a SUCCESS
        // status and the message text. It reaches receivers only when the main looper runs.
        backend.setSmsListener((phone, message) -> new Handler(Looper.getMainLooper()).post(() ->
                app.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                        .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                        .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message))));
        return backend;
    }

    /** The editor's resource server replacement: every resource address of the editor's configuration points at it. */
    public static ResourceServer resources() {
        ResourceServer resources = ResourceServer.start();
        UIConfiguration ui = SdkEntry.getSdkService().getUIConfig();
        // The chained assignment gives all these configuration addresses the same url(); the
        // filter and effect addresses get it on the next line.
        ui.musicUrl = ui.cloudMusicUrl = ui.soundTypeUrl = ui.soundUrl = ui.stickerUrl = ui.fontUrl = ui.aeTemplateUrl = resources.url();
        ui.filterUrl = ui.effectTypeUrl = ui.effectUrl = resources.url();
        return resources;
    }

    /** Volley answers on its own threads and delivers on the main looper: run it until done. */
    public static void waitFor(BooleanSupplier condition) {
        // Runs at most 200 rounds of 50 ms, about 10 s of real time. The condition is tested
        // before each round, so one that is already true returns without sleeping.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
            // The sleep gives other threads time to answer; idle() then runs whatever they posted
            // to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more after the loop, so a timeout fails with "timed out"
        // instead of letting the caller carry on.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The latest toast's message: the editor's toasts reuse one Toast and show their text in its view. */
    public static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // Falls back to the shadow's plain toast text when there is no latest toast, the toast has
        // no view, or its view has no tvMessage.
        TextView message = toast == null || toast.getView() == null ? null : toast.getView().findViewById(com.rd.veuisdk.R.id.tvMessage);
        return message != null ? message.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    public static PublicActivity startFeed() {
        PublicActivity activity = Robolectric.buildActivity(PublicActivity.class).setup().get();
        RecyclerView feed = activity.findViewById(R.id.rvFeed);
        // The feed counts as ready only when the adapter has items and the RecyclerView has laid
        // out at least one child.
        waitFor(() -> feed.getAdapter().getItemCount() > 0 && feed.getChildCount() > 0);
        return activity;
    }

    /**
     * Starts the service of this type the app asked for next, as the system would (Play services'
     * own services, which the device runs, are passed over).
     */
    public static <T extends Service> void runStartedService(Class<T> type) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next;
            // Takes started-service intents from the queue until one names this class. Intents
            // with no component or another class are consumed and never seen again. found is an
            // array so the lambda can set it.
            while (found[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                found[0] = next.getComponent() != null && next.getComponent().getClassName().equals(type.getName()) ? next : null;
            }
            return found[0] != null;
        });
        // Flags 0 and startId 1, as for a service's first start.
        Robolectric.buildService(type, found[0]).create().startCommand(0, 1);
    }

    /** Signs the user of this phone in at the backend and keeps the API key as the app does. */
    public static String logIn(String phone) throws Exception {
        // Requests a code, then verifies with the code the backend recorded for this phone. The
        // returned user holds api_key and user_id.
        post("request_sms", "phone=" + phone + "&name=New+Member", null);
        JSONObject user = post("verify_otp", "otp=" + BackendServer.start().lastCode(phone), null).getJSONObject("user");
        SessionManager session;
        do { // see TestBackend.signIn: the static editor may point at an earlier test's preferences
            session = new SessionManager(RuntimeEnvironment.getApplication());
            session.setApiKey(user.getString("api_key"));
            session.setUserId(user.getString("user_id"));
            session.markVerified();
        } while (!user.getString("api_key").equals(new SessionManager(RuntimeEnvironment.getApplication()).getApiKey()));
        return user.getString("api_key");
    }

    /** A form post to the backend replacement, as the app makes them. */
    public static JSONObject post(String route, String form, String apiKey) throws Exception {
        // Each call opens its own connection, and setDoOutput makes it a POST with the form as its
        // body.
        HttpURLConnection c = (HttpURLConnection) new URL(BackendServer.start().url() + "/" + route).openConnection();
        c.setDoOutput(true);
        if (apiKey != null) {
            // The key goes into the Authorization header as is, with no scheme. A null key sends
            // no header.
            c.setRequestProperty("Authorization", apiKey);
        }
        try (OutputStream out = c.getOutputStream()) {
            // The form is written raw as UTF-8, so callers must URL-encode the values themselves,
            // as in New+Member.
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter makes next() return the whole body at once. An error status makes
            // getInputStream throw instead.
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }
}
