/*
 * Runs as a started service: each start reads the code from its intent and posts it with the
 * stored phone to the backend. The reply is handled in Volley's callbacks, which then stop that
 * start. The shared state is SessionManager's stored values, which a success fills in for the rest
 * of the app.
 */
package pro.trolls.app.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Checks the code the login dialog hands it (extra "otp") with the backend. When the code is
 * right it keeps what the session holds for a logged-in user (API key, user id, name, verified
 * phone, picture), marks the phone verified, and plugged when the user already has an inviter,
 * then broadcasts "dismissLogin". A refused code shows the backend's message.
 */
public class VerifyService extends Service {
    private static final String TAG = VerifyService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // The request and both callbacks read and write this one session for the whole exchange.
        final SessionManager session = new SessionManager(getApplicationContext());
        final String otp = intent.getStringExtra("otp");
        StringRequest request = new StringRequest(Request.Method.POST, session.getServerIp() + "/verify_otp",
                response -> {
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (!obj.getBoolean("error")) {
                            JSONObject user = obj.getJSONObject("user");
                            // Each getString throws on a missing key. A reply lacking, say,
                            // "phone" keeps the key, id and name already stored, skips the rest
                            // and the broadcast, and only logs.
                            session.setApiKey(user.getString("api_key"));
                            session.setUserId(user.getString("user_id"));
                            session.setName(user.getString("name"));
                            session.setVerifiedPhone(user.getString("phone"));
                            session.setProfileImage(user.getString("image"));
                            session.setWaitingForSms(false);
                            session.markVerified();
                            // optInt gives 0 when "plugged" is absent, so only an explicit 1 marks
                            // the user plugged.
                            if (user.optInt("plugged") == 1) {
                                session.markPlugged();
                            }
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("dismissLogin"));
                        } else {
                            Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "json parsing error: " + e.getMessage());
                    }
                    // Reached for a success, a refusal and a malformed reply alike. stopSelf with
                    // this start's id leaves the service running if a later start is still
                    // pending.
                    stopSelf(startId);
                },
                error -> {
                    Log.e(TAG, "Volley error: " + error.getMessage());
                    Toast.makeText(getApplicationContext(), "Unable to verify, try again", Toast.LENGTH_LONG).show();
                    stopSelf(startId);
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("otp", otp);
                // A session with no stored phone sends an empty string, since the map becomes the
                // form body Volley posts.
                params.put("phone", session.getPhone() == null ? "" : session.getPhone());
                return params;
            }
        };
        MyApplication.getInstance().addToRequestQueue(request);
        // Android does not restart the service for this start if the process is killed.
        return START_NOT_STICKY;
    }
}
