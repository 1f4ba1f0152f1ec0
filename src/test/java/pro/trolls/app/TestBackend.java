package pro.trolls.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import pro.trolls.app.utils.SessionManager;

/** Tests' side of the backend replacement: the app pointed at it, a signed-in user, Volley's answers awaited. */
public final class TestBackend {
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
        JSONObject user = post("verify_otp", "otp=" + server.lastCode(phone), null).optJSONObject("user");
        apiKey = user.optString("api_key");
        session.setApiKey(apiKey);
        session.setUserId(user.optString("user_id"));
        session.setName(user.optString("name"));
        session.setProfileImage(user.optString("image"));
        session.markVerified();
        return user;
    }

    public JSONObject post(String route, String form, String apiKey) {
        try {
            return request(route, form, apiKey);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private JSONObject request(String route, String form, String apiKey) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/" + route).openConnection();
        c.setDoOutput(true);
        if (apiKey != null) {
            c.setRequestProperty("Authorization", apiKey);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /** Volley answers on its own threads and delivers on the main looper: run it until done. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
