/*
 * Helpers shared by the chat tests, all static on a class that cannot be instantiated. newUser
 * registers a user on the backend through the SMS and OTP calls, signIn also signs that user in on
 * the device, and send posts a message as one user to another. deliverPushes and
 * runStartedServices stand in for the push system and the system's service starter. tapRow sends a
 * real touch down and up, for lists that react to touches rather than clicks.
 */
package pro.trolls.app.chat;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import pro.trolls.app.AppHost;
import pro.trolls.app.TestBackend;
import pro.trolls.app.firebase.IntentService;
import pro.trolls.app.firebase.MessagingService;

/** Users of the backend replacement for chat tests: each signs in with a fresh phone as the app does. */
final class ChatHost {
    /**
     * Shared by every call to newUser so each test run gets different phone numbers.
     */
    private static final Random RANDOM = new Random();

    private ChatHost() {
    }

    /** Hands each push the backend sends to the app's messaging service, as FCM does on the device. */
    static void deliverPushes(BackendServer backend) {
        // Every push is posted to the main looper and handed to a freshly built MessagingService,
        // so the app code runs on the main thread, and only when that looper next runs its queue.
        backend.setPushListener((userId, token, data) -> new Handler(Looper.getMainLooper()).post(() ->
                Robolectric.buildService(MessagingService.class).create().get()
                        .onMessageReceived(new RemoteMessage.Builder(token + "@fcm.googleapis.com").setData(data).build())));
    }

    /** Runs the services the app started (the token registration), as the system would. */
    static void runStartedServices() {
        Intent intent;
        // Drains every queued service start; only starts aimed at IntentService are run (flags 0,
        // startId 1), and the rest are simply dropped.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(IntentService.class.getName())) {
                Robolectric.buildService(IntentService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    /** Signs a new user in through request_sms and verify_otp; answers {user_id, name, api_key}. */
    static JSONObject newUser(BackendServer backend, String name) throws Exception {
        // nextInt(999_999_999) gives 0 to 999,999,998, so the number is always ten digits from
        // 7000000000 to 7999999998; a draw of 12345 gives "917000012345".
        String phone = "91" + (7000000000L + RANDOM.nextInt(999_999_999));
        // Spaces in the name become '+' so the form body keeps it as one value.
        AppHost.post("request_sms", "phone=" + phone + "&name=" + name.replace(' ', '+'), null);
        // The backend's last code for this phone is the OTP, so verification always succeeds
        // without a real SMS.
        return AppHost.post("verify_otp", "otp=" + backend.lastCode(phone) + "&phone=" + phone, null)
                .getJSONObject("user");
    }

    /** A new user, signed in on the device as the login keeps them; answers {user_id, name, api_key}. */
    static JSONObject signIn(BackendServer backend, String name) throws Exception {
        // Signs in on the device with the phone stored in the new user's record, so the device
        // session and the returned JSON are the same user.
        return new TestBackend().signIn(newUser(backend, name).getString("phone"));
    }

    /**
     * Posts as the sender's api_key and returns the stored message object from the reply.
     */
    static JSONObject send(JSONObject from, JSONObject to, String text) throws Exception {
        return AppHost.post("send_message", "receiver_id=" + to.getString("user_id") + "&message=" + text,
                from.getString("api_key")).getJSONObject("message");
    }

    /** A finger tap on a row, for lists that listen to touches rather than clicks. */
    static void tapRow(RecyclerView list, int index) {
        View row = list.getChildAt(index);
        // getLeft and getTop are relative to the list, which matches the coordinates the list's
        // dispatchTouchEvent expects, so the tap lands in the row's centre.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up follows the down by 50 ms at the same point, which reads as a tap rather than a
        // long press or a drag.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs whatever the tap posted, such as an activity start or a toast, before the caller
        // checks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
