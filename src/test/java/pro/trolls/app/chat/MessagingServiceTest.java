/*
 * Tests pushed messages once the device has registered for pushes. Setup routes every backend push
 * into MessagingService, creates the two users, and opens the inbox, whose started IntentService
 * sends the token to the server. It then waits for the local broadcast that registration finished.
 * One test checks that a message sent while the chat is open appears in the list. The other marks
 * the app process as cached, so the push must become a notification whose Intent opens that chat.
 */
package pro.trolls.app.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.BackendServer;
import pro.trolls.app.AppHost;
import pro.trolls.app.R;
import pro.trolls.app.activity.FriendsChatActivity;
import pro.trolls.app.activity.MessageActivity;

/** Messages pushed to the device once the inbox has registered its token (update_gcm_id). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MessagingServiceTest {
    /**
     * The application context, used for local broadcasts, system services and Intents.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private JSONObject me;
    private JSONObject friend;

    @Before
    public void registerForPushes() throws Exception {
        BackendServer backend = AppHost.backend();
        // Set before any message is sent, so no push goes out unseen.
        ChatHost.deliverPushes(backend);
        me = ChatHost.signIn(backend, "Nila Bose");
        friend = ChatHost.newUser(backend, "Ravi Menon");
        // One-element array so the anonymous receiver can flag that the broadcast came.
        boolean[] registered = {false};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                registered[0] = true;
            }
        }, new IntentFilter("sentTokenToServer"));
        // Opening the inbox is what starts the registration service.
        Robolectric.buildActivity(MessageActivity.class).setup();
        // Runs that queued service, since nothing else would start it.
        ChatHost.runStartedServices();
        // Every test needs the token on the server first, or the backend would have no device to
        // push to.
        AppHost.waitFor(() -> registered[0]);
    }

    @Test
    public void aPushedMessageReachesTheOpenChat() throws Exception {
        // A first message, loaded when the chat screen opens.
        ChatHost.send(friend, me, "Hi");
        Intent intent = new Intent(app, FriendsChatActivity.class)
                .putExtra("sender_id", friend.getString("user_id")).putExtra("name", "Ravi Menon");
        RecyclerView list = Robolectric.buildActivity(FriendsChatActivity.class, intent).setup().get()
                .findViewById(R.id.recycler_view);
        AppHost.waitFor(() -> list.getChildCount() == 1);
        // Sent after the screen has loaded; it must appear without reopening the screen.
        ChatHost.send(friend, me, "Pushed to you");
        AppHost.waitFor(() -> list.getChildCount() == 2);
        assertEquals("Pushed to you", ((TextView) list.getChildAt(1).findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void inTheBackgroundAPushShowsANotificationThatOpensTheChat() throws Exception {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, new String[]{app.getPackageName()});
        // A cached process makes the app look like it is in the background, which is the case that
        // should produce a notification.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        ChatHost.send(friend, me, "Are you there?");
        // Waits for exactly one posted notification for the single message.
        AppHost.waitFor(() -> shadowOf(manager).size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Are you there?", shadowOf(notification).getContentText().toString());
        // The Intent saved in the notification's PendingIntent shows where a tap leads: the chat
        // with the sender.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(FriendsChatActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(friend.getString("user_id"), opens.getStringExtra("sender_id"));
    }
}
