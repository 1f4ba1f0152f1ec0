/*
 * Extends Volley's StringRequest. The constructor fixes POST, the URL and both listeners, while
 * getHeaders and getParams supply the API key and the caller's map when Volley sends the request.
 * Network errors are only logged and never reach the caller. send builds a request and queues it
 * on MyApplication's shared queue.
 */
package pro.trolls.app.utils;

import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A form POST to one of the backend's routes (the session's server address + "/" + route) sent
 * with the session's API key in the "Authorization" header, as the logged-in screens make them.
 * An answer with "error" true shows its message; any other answer goes to the Answer.
 */
public class ApiRequest extends StringRequest {

    /**
     * A callback may throw JSONException for a missing key. The response listener catches and logs
     * it, so anything the callback did before the throw stays done.
     */
    public interface Answer {
        void onAnswer(JSONObject answer) throws JSONException;
    }

    private final SessionManager session;
    private final Map<String, String> params;

    public ApiRequest(SessionManager session, final String route, Map<String, String> params, final Answer answer) {
        super(Request.Method.POST, session.getServerIp() + "/" + route, response -> {
            Log.e(route, "response: " + response);
            try {
                JSONObject jObj = new JSONObject(response);
                // getBoolean throws when "error" is missing, so an answer without the flag reaches
                // neither the toast nor the Answer.
                if (jObj.getBoolean("error")) {
                    Toast.makeText(MyApplication.getInstance(), jObj.getString("message"), Toast.LENGTH_LONG).show();
                } else {
                    answer.onAnswer(jObj);
                }
            } catch (JSONException e) {
                Log.e(route, "json parsing error: " + e.getMessage());
            }
        }, error -> Log.e(route, "Volley error: " + error.getMessage() + ", code: " + error.networkResponse));
        this.session = session;
        this.params = params;
    }

    /** Sends a request on the app's queue. */
    public static void send(SessionManager session, String route, Map<String, String> params, Answer answer) {
        MyApplication.getInstance().addToRequestQueue(new ApiRequest(session, route, params, answer));
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        // Read when Volley sends the request rather than when it is built, so the key in the
        // session at that moment is used.
        headers.put("Authorization", session.getApiKey());
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }
}
