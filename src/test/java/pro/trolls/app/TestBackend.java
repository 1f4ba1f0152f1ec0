/*
 * Starts a BackendServer for each instance, points the app's SessionManager at its URL, and offers
 * a sign-in that runs the SMS and OTP routes and copies the returned user into the session. post
 * wraps AppHost.post so that any failure becomes an AssertionError, and waitFor forwards to
 * AppHost.waitFor. Construct the object first, then call signIn before anything that needs apiKey.
 */
package pro.trolls.app;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import pro.trolls.app.utils.SessionManager;

/** Tests' side of the backend replacement: the app pointed at it, a signed-in user, Volley's answers awaited. */
public final class TestBackend {
    /**
     * The server starts as this field is initialised, so the constructor can read its url.
     */
    public final BackendServer server = BackendServer.start();
    public final SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
    /** The signed-in user's API key. */
    public String apiKey;

    public TestBackend() {
        session.setServerIp(server.url());
    }

    /** Signs in the seeded user with this phone through request_sms and verify_otp and keeps them as the login does. */
    public JSONObject signIn(String phone) {
        post("request_sms", "phone=" + phone, null);
        // The code is taken from the server's record for this phone, so request_sms must run
        // first; user is the object nested under "user" in the reply.
        JSONObject user = post("verify_otp", "otp=" + server.lastCode(phone), null).optJSONObject("user");
        apiKey = user.optString("api_key");
        // SessionManager's editor is static: a service thread left by an earlier test can point it
        // at that test's preferences, so the values are written until they read back here
        do {
            SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
            session.setApiKey(apiKey);
            session.setUserId(user.optString("user_id"));
            session.setName(user.optString("name"));
            session.setProfileImage(user.optString("image"));
            session.markVerified();
        } while (!apiKey.equals(session.getApiKey()));
        return user;
    }

    public JSONObject post(String route, String form, String apiKey) {
        try {
            return AppHost.post(route, form, apiKey);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void waitFor(BooleanSupplier condition) {
        AppHost.waitFor(condition);
    }
}
