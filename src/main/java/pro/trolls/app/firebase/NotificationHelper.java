/*
 * Builds each tray entry with NotificationCompat on the "messages" channel. The Intent becomes the
 * tap's PendingIntent, the server time string becomes the shown time, and an optional picture is
 * downloaded on the calling thread before the style is chosen. Callers therefore have to be off
 * the main thread, where Android refuses network access. The static helpers need no instance.
 */
package pro.trolls.app.firebase;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import pro.trolls.app.R;

/**
 * Shows pushed messages in the notification tray (text, or text with a big picture); a tap opens
 * the given Intent. Also tells whether the app is in the background and clears what it showed.
 */
public class NotificationHelper {
    private static final String TAG = NotificationHelper.class.getSimpleName();
    private static final String CHANNEL_ID = "messages";
    /**
     * A new text entry replaces the last text entry, and a new picture entry replaces the last
     * picture entry; one of each kind can show at the same time.
     */
    private static final int NOTIFICATION_ID = 100;
    private static final int NOTIFICATION_ID_BIG_IMAGE = 101;

    private final Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent) {
        showImageNotificationMessage(title, message, timeStamp, intent, null);
    }

    /** The picture is fetched from imageUrl; when it cannot be had the message is shown as text. */
    public void showImageNotificationMessage(String title, String message, String timeStamp, Intent intent, String imageUrl) {
        // A null or empty message shows nothing, even when a title or picture is given.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // With request code 0, FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with an equal
        // Intent before making this one, so the tap carries this Intent's extras. FLAG_IMMUTABLE
        // stops others from changing it, and recent Android versions require a mutability flag.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setWhen(getTimeMilliSec(timeStamp))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // A failed download returns null, so the entry falls back to the text style and the text
        // id instead of failing.
        Bitmap bitmap = imageUrl == null ? null : getBitmapFromURL(imageUrl);
        if (bitmap != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().setBigContentTitle(title)
                    .setSummaryText(message).bigPicture(bitmap));
        } else {
            builder.setStyle(new NotificationCompat.InboxStyle().addLine(message));
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8 (O). Creating one that already exists just keeps it,
        // so doing this for every message leaves a single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_messages), NotificationManager.IMPORTANCE_HIGH));
        }
        manager.notify(bitmap != null ? NOTIFICATION_ID_BIG_IMAGE : NOTIFICATION_ID, builder.build());
    }

    private Bitmap getBitmapFromURL(String imageUrl) {
        try {
            // Any failure, such as a malformed URL, a network error or an unreadable stream, is
            // caught and logged and gives null. decodeStream itself returns null for bytes that
            // are not an image.
            HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            }
        } catch (Exception e) {
            Log.e(TAG, "image not loaded: " + e.getMessage());
            return null;
        }
    }

    /** True unless a process of this app is in the foreground. */
    public static boolean isAppInBackground(Context context) {
        // A process counts only when its importance is exactly FOREGROUND and it lists this
        // package, so a merely visible app reports true. A null process list also gives true.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.pkgList != null) {
                    for (String pkg : process.pkgList) {
                        if (pkg.equals(context.getPackageName())) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    public static void clearNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }

    /**
     * Parses the server's "yyyy-MM-dd HH:mm:ss" in the device's default time zone. A null string,
     * or one with only a date, falls back to the current time.
     */
    private static long getTimeMilliSec(String timeStamp) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(timeStamp).getTime();
        } catch (ParseException | NullPointerException e) {
            return System.currentTimeMillis();
        }
    }
}
