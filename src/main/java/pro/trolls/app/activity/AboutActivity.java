/*
 * Shows an about screen whose text is fetched from the server's get_about_text endpoint through
 * the shared Volley queue, and uses Volley's cached copy of that response if the request fails.
 * The same response supplies shareText, which the share row later hands to a multi-contact picker.
 * Tapping the share row shows the login dialog to a logged-out user, checks the contacts
 * permission, and opens the picker with request code 991. onActivityResult matches that code and
 * collects the picked contacts into selectedContacts, which go back to the picker as its
 * preselection on the next launch. ShowPopup reuses the single Dialog built in onCreate.
 */
package pro.trolls.app.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pro.trolls.app.R;
import pro.trolls.app.fragment.LoginDialogFragment;
import pro.trolls.app.utils.DisplayUtils;
import pro.trolls.app.utils.MyApplication;
import pro.wafflecopter.multicontactpicker.ContactResult;

public class AboutActivity extends BaseDrawerActivity {

    /**
     * Log tag used by the request callbacks below.
     */
    private String tag = AboutActivity.class.getSimpleName();
    @BindView(R.id.about_text)
    TextView aboutText;

    /**
     * Contacts returned by the picker; each successful pick appends to this list, and the whole
     * list is given to the picker as its preselection.
     */
    private ArrayList<ContactResult> selectedContacts = new ArrayList<>();
    ImageView samplePopupImage;
    Dialog popupDialog;
    RelativeLayout shareAppLayout;
    /**
     * Text handed to the contact picker; only a successful server response sets it, and the cache
     * fallback never changes it.
     */
    String shareText = "";

    /**
     * Requests the about and share texts rather than testing connectivity. The cache entry is
     * looked up before the request is queued, so the error fallback sees whatever an earlier
     * response stored, or null if nothing was cached.
     */
    private void isNetworkConnected() {
        // Reading from cache
        final Cache.Entry cacheEntry = MyApplication.getInstance().getRequestQueue().getCache().get(session.getServerIp() + "/get_about_text");
        StringRequest jsonReq = new StringRequest(Request.Method.GET, session.getServerIp() + "/get_about_text", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(tag, "response: " + response);
                try {
                    // A missing about_text or share_text key throws JSONException, which is only
                    // logged; if only share_text is missing, the about text is already shown but
                    // shareText keeps its old value.
                    JSONObject jObj = new JSONObject(response);

                    String about_text = jObj.getString("about_text");
                    aboutText.setText(about_text);
                    shareText = jObj.getString("share_text");
                } catch (JSONException e) {
                    Log.e(tag, "json parsing error: " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse response = error.networkResponse;
                // networkResponse is null when no HTTP response arrived, e.g. on a timeout, so the
                // log then reads "code: null".
                Log.e(tag, "Volley error: " + error.getMessage() + ", code: " + response);
                if (cacheEntry != null) {
                    String reqrrr;
                    try {
                        // The cached body is raw bytes; if UTF-8 decoding fails the handler
                        // returns and the view is left untouched.
                        reqrrr = new String(cacheEntry.data, "UTF-8");
                        Log.e(tag, "response cache newsfd: " + reqrrr);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        return;
                    }
                    try {
                        // Only about_text is restored from the cache, and any parse error is
                        // swallowed, which leaves the previous text in place.
                        JSONObject jObj = new JSONObject(reqrrr);
                        String about_text = jObj.getString("about_text");
                        aboutText.setText(about_text);
                    } catch (Exception e) {

                    }
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // No parameters are sent; this map is always empty.
                Map<String, String> params = new HashMap<String, String>();
                Log.e("params", params.toString());
                return params;
            }

        };
        // The request runs asynchronously and its listeners are called later on the main thread,
        // so aboutText must already be bound when they fire.
        MyApplication.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * Uses the Dialog created in onCreate, so calling it before onCreate hits a null popupDialog.
     * The content view is reset on each call, and a fresh close listener dismisses the same
     * dialog.
     */
    public void ShowPopup(View v) {
        popupDialog.setContentView(R.layout.custompopup);
        TextView closeTextView = (TextView) popupDialog.findViewById(R.id.close);
        closeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupDialog.dismiss();
            }
        });
        popupDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 991 is the request code passed to showPickerForResult below; -1 and 0 are
        // Activity.RESULT_OK and RESULT_CANCELED.
        if (requestCode == 991) {
            if (resultCode == -1) {
                // addAll appends, so contacts from earlier picks stay in the list alongside the
                // new ones.
                selectedContacts.addAll(pro.wafflecopter.multicontactpicker.MultiContactPicker.obtainResult(data));
                if (selectedContacts.size() > 0) {
                    Log.d("MyTag", selectedContacts.get(0).getDisplayName());
                }
            } else if (resultCode == 0) {
                System.out.println("User closed the picker without selecting items.");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // The single popup dialog shared by every ShowPopup call.
        popupDialog = new Dialog(this);
        samplePopupImage = (ImageView) findViewById(R.id.samplePopup);
        shareAppLayout = (RelativeLayout) findViewById(R.id.share_app);
        samplePopupImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Starts the about-text request; its response arrives only after onCreate returns.
        isNetworkConnected();
        String actualText = "hihihihihi";
        String encryptedKey = "YOUR_ENCRYPTION_KEY";

        // Round-trips a fixed string through DisplayUtils and only logs the result; nothing on
        // screen depends on it.
        String encryptedString = DisplayUtils.encrypt(actualText, encryptedKey);
        String decryptedName = DisplayUtils.decrypt(encryptedString, encryptedKey);

        Log.e("AboutActivity DecryptedKey", decryptedName);

        shareAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users get only the login dialog on this tap, and the picker is not
                // opened.
                if (!session.isLoggedIn()) {
                    LoginDialogFragment.newInstance().show(getSupportFragmentManager(), LoginDialogFragment.class.getSimpleName());
                } else {
                    // Check for the READ_CONTACTS permission
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                        // Configure and open the contact picker
                        pro.wafflecopter.multicontactpicker.MultiContactPicker.Builder multiContactPicker = new pro.wafflecopter.multicontactpicker.MultiContactPicker.Builder(AboutActivity.this);
                        multiContactPicker.theme(R.style.MyCustomPickerTheme);
                        multiContactPicker.hideScrollbar(false);
                        multiContactPicker.showTrack(true);
                        multiContactPicker.searchIconColor(Integer.valueOf(Color.alpha(R.color.colorAccent)));
                        multiContactPicker.setChoiceMode(0);
                        multiContactPicker.handleColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                        multiContactPicker.bubbleColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                        multiContactPicker.bubbleTextColor(Color.WHITE);
                        multiContactPicker.setTitleText("Select Contacts");
                        // Preselects the contacts from earlier picks.
                        multiContactPicker.setSelectedContacts(selectedContacts);
                        multiContactPicker.setLoadingType(0);
                        multiContactPicker.limitToColumn(pro.wafflecopter.multicontactpicker.LimitColumn.NONE);
                        // shareText is read when the row is tapped, so it is still empty if no
                        // about response has succeeded yet.
                        multiContactPicker.setShareText(shareText);
                        multiContactPicker.setActivityAnimations(Integer.valueOf(android.R.anim.fade_in), Integer.valueOf(android.R.anim.fade_out), Integer.valueOf(android.R.anim.fade_in), Integer.valueOf(android.R.anim.fade_out));
                        // The result comes back through onActivityResult with this same code.
                        multiContactPicker.showPickerForResult(991);
                    } else {
                        // Without the permission the picker is not opened and no permission
                        // request is made; the user is only told to enable it in settings.
                        Toast.makeText(getApplicationContext(), "Remember to go into settings and enable the contacts permission.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

}
