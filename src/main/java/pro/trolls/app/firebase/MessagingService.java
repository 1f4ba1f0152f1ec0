/*
 * Handles incoming Firebase messages. When the app is in the foreground, the body of a
 * notification payload is broadcast locally under "pushNotification". A data payload is parsed as
 * JSON and must hold a "data" object with title, message, image, is_background, timestamp and
 * user. In the foreground it goes on to handleBackgroundPush, which builds a ChatMessage with its
 * Author and broadcasts it when is_background is false. In the background a tray notification that
 * opens FriendsChatActivity is shown, with an image unless "image" is "none". Parsing errors are
 * logged and the push is dropped.
 */
package pro.trolls.app.firebase;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import social.feed.data.model.Author;
import social.feed.data.model.ChatMessage;

import org.json.JSONException;
import org.json.JSONObject;

import pro.trolls.app.activity.FriendsChatActivity;
import pro.trolls.app.activity.PublicActivity;

public class MessagingService extends FirebaseMessagingService {
    private static final String TAG = MessagingService.class.getSimpleName();

    /**
     * Replaced by each show call, so it holds the helper that posted the most recent notification.
     */
    private NotificationHelper notifier;

    /**
     * Does nothing while the app is in the background, so a notification body that arrives then is
     * not delivered anywhere by this method.
     */
    private void broadcastMessage(String message) {
        if (!NotificationHelper.isAppInBackground(getApplicationContext())) {
            // app is in foreground, broadcast the push message
            Intent pushNotification = new Intent("pushNotification");
            pushNotification.putExtra("message", message);
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

            new NotificationHelper(getApplicationContext());
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
          Log.e(TAG, "From: " + remoteMessage.getFrom());

        if (remoteMessage == null)
            return;

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {

            Log.e(TAG, "Notification Body: " + remoteMessage.getNotification().getBody());
            broadcastMessage(remoteMessage.getNotification().getBody());
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Data Payload: " + remoteMessage.getData().toString());

            try {
                // The data map is turned into text and parsed, so handlePushData sees its entries
                // as JSON members and needs one named "data" that holds an object.
                JSONObject json = new JSONObject(remoteMessage.getData().toString());
                handlePushData(json);
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }

    private void handlePushData(JSONObject json) {
        Log.e(TAG, "push json: " + json.toString());

        try {
            // A missing key or wrong type at any of these reads throws JSONException, and the
            // whole push is logged and dropped before anything is shown or broadcast.
            JSONObject data = json.getJSONObject("data");

            String title = data.getString("title");
            // "message" is itself an object, and its own "message" string is the text shown.
            String message = data.getJSONObject("message").getString("message");
            String imageUrl = data.getString("image");
            boolean isBackground = data.getBoolean("is_background");
            String timestamp = data.getString("timestamp");
            JSONObject user = data.getJSONObject("user");
            String senderId = user.getString("user_id");

            Log.e(TAG, "title: " + title);
            Log.e(TAG, "message: " + message);
            Log.e(TAG, "isBackground: " + isBackground);
            Log.e(TAG, "timestamp: " + timestamp);

            // The foreground path does nothing further when is_background is true, because
            // handleBackgroundPush acts only on false.
            if (!NotificationHelper.isAppInBackground(getApplicationContext())) {
                // app is in foreground

                handleBackgroundPush(title, isBackground, data);


            } else {
                // app is in background. show the message in notification tray
                Intent resultIntent = new Intent(getApplicationContext(), FriendsChatActivity.class);
                resultIntent.putExtra("sender_id", senderId);

                // The literal "none" marks a push without an image, and any other value is passed
                // on as the image URL.
                if(imageUrl.equals("none")) {
                    Log.e(TAG ,"isNONE");
                    showNotification(getApplicationContext(), title, message, timestamp, resultIntent);
                }else {
                    showImageNotification(getApplicationContext(), title, message, timestamp, resultIntent, imageUrl);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }




    /**
     * Showing notification with text only
     */
    private void showNotification(Context context, String title, String message, String timeStamp, Intent intent) {
        notifier = new NotificationHelper(context);
        // NEW_TASK is required to start an activity from a non-activity context, and CLEAR_TASK,
        // which needs NEW_TASK, clears any existing task before the activity opens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notifier.showNotificationMessage(title, message, timeStamp, intent);
    }

    /**
     * Showing notification with text and image
     */
    private void showImageNotification(Context context, String title, String message, String timeStamp, Intent intent, String imageUrl) {
        notifier = new NotificationHelper(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notifier.showImageNotificationMessage(title, message, timeStamp, intent, imageUrl);
    }


    /**
     * Acts only when is_background is false. Because its caller runs it only in the foreground,
     * its PublicActivity branch is reached only if the app moves to the background between the two
     * checks.
     */
    private void handleBackgroundPush(String title, boolean isBackground, JSONObject data) {

        if (!isBackground) {

            try {
                JSONObject messageObj = data.getJSONObject("message");

                ChatMessage msg = new ChatMessage();
                // The reads below run in order, and any missing key throws and ends the method
                // before a broadcast or notification.
                msg.setMessage(messageObj.getString("message"));
                msg.setId(messageObj.getString("message_id"));
                msg.setCreatedAt(messageObj.getString("created_at"));

                String msgPic = data.getString("image");
                msg.setImage(data.getString("image"));

                JSONObject userObj = data.getJSONObject("user");
                Author author = new Author();
                author.setId(userObj.getString("user_id"));
                author.setName(userObj.getString("name"));

                msg.setUser(author);



                // verifying whether the app is in background or foreground
                if (!NotificationHelper.isAppInBackground(getApplicationContext())) {

                    // app is in foreground, broadcast the push message
                    Intent pushNotification = new Intent("pushNotification");
                    // Receivers get a ChatMessage object here, while broadcastMessage puts a plain
                    // String under the same action and key, so a receiver must handle both types.
                    pushNotification.putExtra("message", msg);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

                    new NotificationHelper(this);
                } else {
                    // app is in background. show the message in notification tray
                    Intent resultIntent = new Intent(getApplicationContext(), PublicActivity.class);

                    // check for image attachment
                    if (msgPic.equals("none")) {
                        // Without an image the text carries the author prefix, for example "Ann :
                        // hi", while the image version below shows only "hi".
                        showNotification(getApplicationContext(), title, author.getName() + " : " + msg.getMessage(), msg.getCreatedAt(), resultIntent);
                    } else {
                        // image is present, show notification with image
                        showImageNotification(getApplicationContext(), title, msg.getMessage(), msg.getCreatedAt(), resultIntent, msgPic);
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "json parsing error: " + e.getMessage());
            }
        }
    }
}
