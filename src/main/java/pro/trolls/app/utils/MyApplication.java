/*
 * Stores the static instance in onCreate after AppImpl's own start-up, so getInstance returns null
 * until the application has been created. The queue is made lazily on first use, started once and
 * shared by every request sent through addToRequestQueue.
 */
package pro.trolls.app.utils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.google.firebase.FirebaseApp;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.google.GoogleEmojiProvider;

import java.io.File;

import pro.trolls.app.video_edit.AppImpl;

/**
 * The application: holds the one Volley request queue every screen sends its backend calls through;
 * as AppImpl it starts the video editor too.
 */
public class MyApplication extends AppImpl {
    private static MyApplication instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // push messages and the device token (firebase-messaging) need the app's Firebase project
        FirebaseApp.initializeApp(this);
        // the emoji keyboard (group names) draws the emoji set installed here
        EmojiManager.install(new GoogleEmojiProvider());
    }

    public static synchronized MyApplication getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // a disk cache, so screens can fall back to the last answer when offline
            requestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack()));
            // A queue built by hand does nothing until start launches its dispatcher threads.
            requestQueue.start();
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }
}
