/*
 * Fills the form twice: at once from the settings cached in the session, then from
 * get_user_profile when the server answers, which overwrites anything typed meanwhile. Save posts
 * the trimmed fields without the phone. A typed number that differs from the one the server
 * returns starts the request_sms step and the code dialog. Every server copy of the user goes
 * through keepUser, which writes the session and the form together.
 */
package pro.trolls.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.models.user.settings.UserSettings;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pro.trolls.app.R;
import pro.trolls.app.fragment.LoginOtpDialogFragment;
import pro.trolls.app.utils.ApiRequest;

/**
 * The user's profile settings: name, username, description, website and email are saved with
 * update_user_settings and kept in the session; a changed mobile number is verified first, with a
 * code sent by SMS and typed into LoginOtpDialogFragment.
 */
public class SettingsActivity extends BaseDrawerActivity {

    EditText nameInput;
    EditText usernameInput;
    EditText descriptionInput;
    EditText websiteInput;
    EditText emailInput;
    EditText phoneInput;

    /**
     * Replaces whatever is typed in every input with the given values; used for the cached copy
     * and for each server answer alike.
     */
    private void showSettings(UserSettings settings) {
        nameInput.setText(settings.getName());
        usernameInput.setText(settings.getUsername());
        descriptionInput.setText(settings.getDescription());
        websiteInput.setText(settings.getWebsite());
        emailInput.setText(settings.getEmail());
        phoneInput.setText(settings.getPhone());
    }

    /** Keeps the user as the server has it in the session, and shows it. */
    private void keepUser(JSONObject user) throws JSONException {
        // Each getString throws JSONException when its key is absent, and ApiRequest only logs
        // that. An incomplete user object therefore changes neither the session nor the form,
        // because both are written after all six reads.
        UserSettings settings = new UserSettings();
        settings.setName(user.getString("name"));
        settings.setUsername(user.getString("username"));
        settings.setDescription(user.getString("description"));
        settings.setWebsite(user.getString("website"));
        settings.setEmail(user.getString("email"));
        settings.setPhone(user.getString("phone"));
        session.setUserSettings(settings);
        // The name is also stored on its own, because verifyPhone reads it back with
        // session.getName().
        session.setName(settings.getName());
        showSettings(settings);
    }

    private void loadSettings() {
        ApiRequest.send(session, "get_user_profile", new HashMap<String, String>(), answer -> keepUser(answer.getJSONObject("user")));
    }

    private void saveSettings() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("name", nameInput.getText().toString().trim());
        params.put("username", usernameInput.getText().toString().trim());
        params.put("description", descriptionInput.getText().toString().trim());
        params.put("website", websiteInput.getText().toString().trim());
        params.put("email", emailInput.getText().toString().trim());
        // The phone is not sent with update_user_settings. It is captured now, so the answer is
        // compared with what was typed when Save was tapped, even if the field changes before the
        // answer arrives.
        final String phone = phoneInput.getText().toString().trim();
        ApiRequest.send(session, "update_user_settings", params, answer -> {
            Toast.makeText(getApplicationContext(), answer.getString("message"), Toast.LENGTH_LONG).show();
            JSONObject user = answer.getJSONObject("user");
            // An empty field never starts verification, and neither does a number equal to the
            // server's "phone"; only a new non-empty number asks for a code.
            if (!phone.isEmpty() && !phone.equals(user.getString("phone"))) {
                verifyPhone(phone);
            }
            // Runs right after verifyPhone has queued its request. The server's user still has the
            // old phone, so keepUser puts the old number back in the field while the code is
            // awaited.
            keepUser(user);
        });
    }

    /** Asks the server to send a code to the new number, then lets the user type it in. */
    private void verifyPhone(final String phone) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("name", session.getName());
        // Only a successful answer stores the new number, sets the waiting-for-SMS flag and opens
        // the dialog; after an error answer the dialog never appears.
        ApiRequest.send(session, "request_sms", params, answer -> {
            Toast.makeText(getApplicationContext(), answer.getString("message"), Toast.LENGTH_LONG).show();
            session.setPhone(phone);
            session.setWaitingForSms(true);
            LoginOtpDialogFragment.newInstance().show(getSupportFragmentManager(), LoginOtpDialogFragment.class.getSimpleName());
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle(R.string.settings);
        nameInput = findViewById(R.id.settings_name);
        usernameInput = findViewById(R.id.settings_username);
        descriptionInput = findViewById(R.id.settings_description);
        websiteInput = findViewById(R.id.settings_website);
        emailInput = findViewById(R.id.settings_email);
        phoneInput = findViewById(R.id.settings_phone);
        showSettings(session.getUserSettings());
        findViewById(R.id.settings_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSettings();
            }
        });
        loadSettings();
    }
}
