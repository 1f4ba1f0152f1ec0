/*
 * Runs queued background work chosen by the "key" extra: "subscribe" passes the "topic" extra on,
 * "unsubscribe" does nothing, and any other value re-sends the stored registration token. A token
 * refresh reads the token from the session, hands it to sendTokenToServer, records a
 * "sentTokenToServer" preference flag and then sends a local "registrationComplete" broadcast.
 * Sending queues a Volley request to the session's server address. A reply whose "error" flag is
 * false triggers a local "sentTokenToServer" broadcast, and any other reply leads to a toast.
 * onHandleIntent sets the session field before dispatching, and sendTokenToServer and its header
 * callback rely on that.
 */
package pro.trolls.app.firebase;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pro.trolls.app.utils.MyApplication;
import pro.trolls.app.utils.SessionManager;

public class IntentService extends android.app.IntentService {

    private static final String TAG = IntentService.class.getSimpleName();
    /**
     * Set anew at the start of each onHandleIntent call; sendTokenToServer and the request's
     * getHeaders read it, so they must run after that assignment.
     */
    SessionManager session;

    public IntentService() {
        // The base class uses this name for its worker thread, on which onHandleIntent runs one
        // intent at a time.
        super(TAG);
    }

    private void refreshToken() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {

            String token = new SessionManager(getApplicationContext()).getRegId();

            Log.e(TAG, "FCM Registration Token: " + token);

            // This only builds and queues the request, so the catch below sees errors raised while
            // doing that, not network or server failures.
            sendTokenToServer(token);

            // The flag is set to true as soon as the request is queued, before the server has
            // answered.
            sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
        } catch (Exception e) {
            Log.e(TAG, "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }

        // Sent on both the success and the failure path, so a listener has to read the preference
        // flag to learn which one happened.
        Intent registrationComplete = new Intent("registrationComplete");
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        session = new SessionManager(getApplicationContext());
        // Null when the extra is absent; a switch on a null String throws NullPointerException,
        // which the catch below only prints, so nothing is done.
        String task = intent.getStringExtra("key");
        try {
            switch (task) {
                case "subscribe":
                    String topic = intent.getStringExtra("topic");
                    subscribeToTopic(topic);
                    break;
                case "unsubscribe":
                    // nothing to do
                    break;
                default:
                    refreshToken();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void subscribeToTopic(String topic) {
    }


    private void sendTokenToServer(final String token) {
        String endPoint = session.getServerIp() + "/update_gcm_id";
        Log.e(TAG, "endpoint: " + endPoint);

        // Method code 2 is Volley's PUT, so the map from getParams is sent form-encoded in the
        // request body.
        StringRequest strReq = new StringRequest(2,
                endPoint, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e(TAG, "response: " + response);

                try {
                    // A reply that is not a JSON object, or that has no boolean "error", throws
                    // JSONException and is only logged.
                    JSONObject obj = new JSONObject(response);
                    // check for error flag
                    if (!obj.getBoolean("error")) {
                        //success
                        Intent registrationComplete = new Intent("sentTokenToServer");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(registrationComplete);
                    } else {
                        Toast.makeText(getApplicationContext(),
                                "Unable to send gcm registration id to our sever. " + obj.getJSONObject("error").getString("message"),
                                Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    Log.e(TAG, "json parsing error: " + e.getMessage());

                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                // networkResponse is null when no HTTP reply arrived, as on a timeout, and is then
                // logged as "null".
                Log.e(TAG, "Volley error: " + error.getMessage() + ", code: " + networkResponse);
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // The Authorization header is added only when the session holds an API key;
                // otherwise the request goes out with no extra headers.
                if(session.getApiKey()!= null)
                headers.put("Authorization", session.getApiKey());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("gcm_registration_id", token);


                Log.e(TAG, "params: " + params.toString());
                return params;
            }

        };

        //Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(strReq);
    }


}
