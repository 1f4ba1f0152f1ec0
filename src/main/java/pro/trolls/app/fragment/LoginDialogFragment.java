/*
 * Runs a full-screen onboarding dialog with these steps: enter a name, enter a phone number
 * (helped by the Play Services phone-number hint picker), request an SMS code, verify that code,
 * look up a friend by phone and show their profile, then confirm the friend link with the server.
 * Each step is a LinearLayout made visible or invisible by a showXForm method, and that method
 * also records the step in `state`, which the back-key handler reads. Server calls are Volley
 * POSTs built on the base address and API key kept in SessionManager. The code is checked by
 * VerifyService. The dialog reacts to the result only through the "dismissLogin" and "otp" local
 * broadcasts registered in onCreate. The first form shown comes from session flags read while the
 * view is being built.
 */
package pro.trolls.app.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.Task;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.material.textfield.TextInputLayout;
import com.rilixtech.CountryCodePicker;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pro.trolls.app.R;
import pro.trolls.app.activity.PublicActivity;
import pro.trolls.app.utils.MyApplication;
import pro.trolls.app.utils.PermissionHelper;
import pro.trolls.app.utils.SMSBroadcastReceiver;
import pro.trolls.app.utils.SessionManager;
import pro.trolls.app.utils.VerifyService;

/**
 * A DialogFragment that is also the callback target for GoogleApiClient connection events, for
 * SMSBroadcastReceiver codes and for PermissionHelper results. Most of these callbacks are left
 * empty, so only onOtpReceived does real work.
 */
public class LoginDialogFragment extends androidx.fragment.app.DialogFragment implements
        com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks, com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener,
        SMSBroadcastReceiver.SmsRetrievedListener, PermissionHelper.OtpListener {


    /**
     * Kept as a field so setPhoneButtonDisabled can toggle it from click, country-change and
     * hint-result handlers; it is assigned in bindButtons.
     */
    Button phoneConfirmButton;
    /**
     * The step whose form was last shown or hidden. Every hide resets it to BASE, and BASE makes
     * the back handler let the dialog process the key normally.
     */
    private LoginStep state = LoginStep.BASE;
    /**
     * Created in onCreate, before any view exists; every request here reads the server base and,
     * where sent, the Authorization key from it at send time.
     */
    SessionManager userPrefs;
    Toast toast;
    CountryCodePicker countryCodePicker;
    /**
     * A boxed Boolean that stays null until fetchSharedAppParent finds a parent, then becomes
     * true.
     */
    Boolean parentFound;
    /**
     * Phone number taken from the hint picker credential, country prefix included; it stays empty
     * until a hint is chosen.
     */
    String fullPhoneNumber = "";
    /**
     * fullPhoneNumber with as many leading characters removed as the selected "+code" has; this is
     * what goes into the phone field.
     */
    String localPhoneNumber = "";
    private LinearLayout friendsForm;
    private LinearLayout nameForm;
    private LinearLayout phoneForm;
    private LinearLayout verifyForm;
    private LinearLayout profileForm;
    private TextView profileName;
    private CircleImageView profileImage;
    private com.google.android.gms.common.api.GoogleApiClient apiClient;
    /**
     * Makes fetchSharedAppParent run at most once per fragment instance. It is set as soon as the
     * request is queued, so a failed lookup is not retried.
     */
    private boolean friendsLoaded = false;
    String parentPhone = "";

    private TextInputLayout friendsWrapper;
    private TextInputLayout nameWrapper;
    private TextInputLayout phoneWrapper;
    private TextInputLayout otpWrapper;

    TextView viewsCount;
    TextView likesCount;
    TextView plugsCount;

    // registering broadcast receivers
    private BroadcastReceiver dismissReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Fires on the "dismissLogin" local broadcast. A plugged session closes the dialog;
            // otherwise the verify form gives way to the friends form, which starts the
            // shared-parent lookup the first time.
            if (userPrefs.isPlugged()) {
                dismiss();
            } else {
                showVerifyForm(false);
                showFriendsForm(true);
            }
        }
    };

    private BroadcastReceiver otpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Copies the "otp" extra of the "otp" local broadcast into the code field; a missing
            // extra sets null, which clears the field.
            otpWrapper.getEditText().setText(intent.getStringExtra("otp"));
        }
    };

    /**
     * One value per form. BASE means no form is current; PROFILE is tested by the back handler but
     * is set by none of the showXForm methods.
     */
    private enum LoginStep {
        BASE, REGISTRATION, NAME,
        PHONE, VERIFY, FORGOTTEN_PASSWORD,
        FRIENDS,PROFILE
    }

    /**
     * Final and created with the fragment, so it is never null. It is registered on the activity
     * in registerSmsRetriever and unregistered in onOtpReceived.
     */
    private final SMSBroadcastReceiver smsReceiver = new SMSBroadcastReceiver();

    public static LoginDialogFragment newInstance() {
        return new LoginDialogFragment();
    }


    /**
     * Builds the GoogleApiClient once, auto-managed by the activity, then starts the SMS Retriever
     * and opens the phone-number hint picker. Any exception while building is ignored and
     * apiClient stays null, so the next call tries again. The picker's answer arrives in
     * onActivityResult under request code 599.
     */
    private void requestPhoneHint() {
        try {
            if (apiClient == null)
                apiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(getActivity())
                        .addConnectionCallbacks((com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks) this)
                        .enableAutoManage(getActivity(), this)
                        .addApi(com.google.android.gms.auth.api.Auth.CREDENTIALS_API)
                        .build();
        }catch (Exception e){}

        // SMS Hints and SMS Retriever API
        Task<Void> task = com.google.android.gms.auth.api.phone.SmsRetriever.getClient(getContext()).startSmsRetriever();
        // The start result is only logged, whether it succeeds or fails; the flow goes on either
        // way.
        task.addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Void>() {
            @Override
            public final void onSuccess(Void aVoid) {
                Log.e("LoginDialogFragment", "Waiting for the OTP");
            }
        });
        task.addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
            @Override
            public final void onFailure(Exception e) {
                // Fail to start API
                Log.e("LoginDialogFragment", "Cannot Start SMS Retriever");
            }
        });

        // Limits the hint picker to phone numbers and gives it a cancel button; cancelling returns
        // a non-OK result to onActivityResult.
        HintRequest.Builder hintRequestBuilder = new HintRequest.Builder();
        com.google.android.gms.auth.api.credentials.CredentialPickerConfig.Builder credentialPickerConfigBuilder = new com.google.android.gms.auth.api.credentials.CredentialPickerConfig.Builder();
        credentialPickerConfigBuilder.setShowCancelButton(true);
        hintRequestBuilder.setHintPickerConfig(credentialPickerConfigBuilder.build());
        hintRequestBuilder.setPhoneNumberIdentifierSupported(true);

        HintRequest hintRequest = hintRequestBuilder.build();

        try {
            PendingIntent pendingIntent = com.google.android.gms.auth.api.Auth.CredentialsApi.getHintPickerIntent(apiClient, hintRequest);
            Log.e("onSuccess", String.valueOf(pendingIntent));
            // 599 must match the check in onActivityResult. Starting the sender from the fragment
            // sends the result to this fragment, not to the activity. A failure, such as an
            // unusable client, is only printed.
            startIntentSenderForResult(pendingIntent.getIntentSender(), 599, null, 0, 0, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts the friend_user_id that loadUserProfile stored, with the API key as Authorization.
     * Only a response with error false and plugged equal to 1 marks the session plugged and closes
     * the dialog; any other answer leaves the profile form up.
     */
    private void setFriendUserId() {
        String Url = userPrefs.getServerIp() + "/set_friend_user_id";
        MyApplication.getInstance().getRequestQueue().getCache().get(Url);
        Request<String> setFriendRequest = new com.android.volley.toolbox.StringRequest(Request.Method.POST, Url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {
                            Log.e("LoginDialogFragmrnt", response);
                            JSONObject jsonObject = new JSONObject(response);

                            // getBoolean and getInt throw when a key is missing; the catch below
                            // logs that, and the dialog stays open.
                            boolean error = jsonObject.getBoolean("error");
                            if (!error && jsonObject.getInt("plugged") == 1) {
                                userPrefs.markPlugged();
                                dismiss();
                            }
                        } catch (Exception e) {
                            Log.e("Exception", e.toString());
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse response = error.networkResponse;
                // String concatenation accepts a null networkResponse, as with a timeout, and logs
                // "null" as the code.
                String msg = error.getMessage() + ", code: " + response;
                Log.e("PlaceActi", "Volley error: " + msg);
            }
        }) {

            @Override
            public Map<String, String> getHeaders()
                    throws com.android.volley.AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", userPrefs.getApiKey());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("friend_user_id", userPrefs.getFriendUserId());
                Log.e("params", params.toString());

                return params;
            }
        };

        // Adding request to request queue
        setFriendRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(0, 1, 1.0f));
        // Like every request in this class, it uses DefaultRetryPolicy(0, 1, 1.0f): zero initial
        // timeout, one retry, backoff multiplier 1.0.
        MyApplication.getInstance().addToRequestQueue(setFriendRequest);
    }

    //========================SMS Retriever====================================


    // Starts Google Play Services SMS RETRIEVER API
    // and registers the receiver for retrieved SMS messages
    private final void registerSmsRetriever() {
        // Uses the same client setup as requestPhoneHint, then starts the retriever and registers
        // smsReceiver with this fragment as listener, so a matching SMS ends in onOtpReceived. It
        // runs each time a phone submission passes validation.
        try {
            if (apiClient == null)
                apiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(getActivity())
                        .addConnectionCallbacks((com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks) this)
                        .enableAutoManage(getActivity(), this)
                        .addApi(com.google.android.gms.auth.api.Auth.CREDENTIALS_API)
                        .build();
        } catch (Exception e) {}

        // SMS Hints and SMS Retriever API
        Task<Void> task = com.google.android.gms.auth.api.phone.SmsRetriever.getClient(getActivity()).startSmsRetriever();
        task.addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Void>() {
            @Override
            public final void onSuccess(Void aVoid) {
                Log.e("LoginDialogFragment", "Waiting for the OTP");
            }
        });
        task.addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
            @Override
            public final void onFailure(Exception e) {
                // Fail to start API
                Log.e("LoginDialogFragment", "Cannot Start SMS Retriever");
            }
        });
        // Listen for retrieved SMS messages
        smsReceiver.setListener(this);
        // Register it to listen for SMS messages
        IntentFilter intentFilter = new IntentFilter();
        // The SmsRetriever broadcast action; the receiver gets nothing without it.
        intentFilter.addAction("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
        // Registered on the activity context, so onOtpReceived also unregisters through
        // getActivity().
        getActivity().registerReceiver(smsReceiver, intentFilter);
    }

    //=============================ENDS=================================================


    private void showFriendsForm(boolean isShow) {
        // Each showXForm changes only its own form; callers hide the previous form themselves.
        // INVISIBLE keeps the form's layout space.
        if (isShow) {
            state = LoginStep.FRIENDS;
            friendsForm.setVisibility(View.VISIBLE);
            //fetch shared app parent;
            if (!friendsLoaded) {
                fetchSharedAppParent();
                friendsLoaded = true;
            }
        } else {
            state = LoginStep.BASE;
            friendsForm.setVisibility(View.INVISIBLE);
            hideKeyboard();
        }
    }

    private void showNameForm(boolean isShow) {
        if (isShow) {
            state = LoginStep.NAME;
            nameForm.setVisibility(View.VISIBLE);
        } else {
            state = LoginStep.BASE;
            nameForm.setVisibility(View.INVISIBLE);
            hideKeyboard();
        }
    }

    private void showPhoneForm(boolean isShow) {

        if (isShow) {
            state = LoginStep.PHONE;
            phoneForm.setVisibility(View.VISIBLE);
            // Every entry into the phone step opens the hint picker, including a return from the
            // verify form through its close button.
            requestPhoneHint();
        } else {
            state = LoginStep.BASE;
            phoneForm.setVisibility(View.INVISIBLE);
            hideKeyboard();
        }
    }

    /**
     * Records FRIENDS, not PROFILE, as the step, so a back press while it is current takes the
     * FRIENDS branch of the key handler, which hides the friends form.
     */
    private void showProfileForm(boolean isShow) {
        if (isShow) {
            state = LoginStep.FRIENDS;
            profileForm.setVisibility(View.VISIBLE);
        } else {
            state = LoginStep.BASE;
            profileForm.setVisibility(View.INVISIBLE);
            hideKeyboard();
        }
    }

    private void showVerifyForm(boolean isShow) {
        if (isShow) {
            state = LoginStep.VERIFY;
            verifyForm.setVisibility(View.VISIBLE);

        } else {
            state = LoginStep.BASE;
            verifyForm.setVisibility(View.INVISIBLE);
            hideKeyboard();
        }
    }

    /**
     * Posts the user's own stored phone to find a parent account. If one is found, its phone
     * becomes the friend phone, its profile is loaded and parentFound becomes true. In every other
     * case, including errors, nothing visible changes.
     */
    private void fetchSharedAppParent() {
        String url = userPrefs.getServerIp() + "/get_shared_app_parent";
        MyApplication.getInstance().getRequestQueue().getCache().get(url);

        Request<String> friendRequest = new com.android.volley.toolbox.StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {


                        try {
                            Log.e("SharedAppParent", response);
                            JSONObject jsonObject = new JSONObject(response);
                            boolean error = jsonObject.getBoolean("error");
                            // A response without "parent_found" throws here and is only logged.
                            if (!error && jsonObject.getBoolean("parent_found")) {
                                //there is a parent found
                                parentPhone = jsonObject.getString("parent_phone");
                                // loadUserProfile refuses the user's own number with a toast, but
                                // the next line still stores it as the friend phone.
                                loadUserProfile(parentPhone);
                                userPrefs.setFriendsPhone(parentPhone);
                                parentFound = true;

                            }
                        } catch (Exception e) {
                            Log.e("Exception", e.toString());
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse response = error.networkResponse;
                String msg = error.getMessage() + ", code: " + response;
                Log.e("PlaceActi", "Volley error: " + msg);
            }
        }) {

            @Override
            public Map<String, String> getHeaders()
                    throws com.android.volley.AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", userPrefs.getApiKey());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("phone", userPrefs.getPhone());
                Log.e("params", params.toString());
                return params;
            }
        };

        // Adding request to request queue
        friendRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(0, 1, 1.0f));
        MyApplication.getInstance().addToRequestQueue(friendRequest);
    }

    private void hideKeyboard() {
        // Guarded because it also runs from network callbacks and delayed close actions, when the
        // fragment may already be detached or have no view.
        if (getActivity() != null && getView() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    /**
     * Needs a friend user id stored by an earlier successful loadUserProfile; setFriendUserId
     * sends whatever the session holds.
     */
    private void confirmFriends() {
        hideKeyboard();
        setFriendUserId();
    }

    private void submitName() {
        hideKeyboard();
        // The trimmed name must be longer than 5 characters: "Ann Li" (6) passes and "Ann L" (5)
        // gets the toast. The name is saved after the forms switch, and requestSms reads it later
        // when it sends.
        if (validateRequired(nameWrapper) && nameWrapper.getEditText().getText().toString().trim().length() > 5) {
            showNameForm(false);
            showPhoneForm(true);
            userPrefs.setName(nameWrapper.getEditText().getText().toString().trim());
        } else {
            showToast("Please enter Full Name");
        }
    }

    /**
     * An empty field sends nothing, but the click handler in bindButtons still disables the button
     * afterwards.
     */
    private void submitPhone() {
        hideKeyboard();
        if (validateRequired(phoneWrapper)) {
            // The retriever is registered before the SMS is requested, so a code arriving right
            // after the response is still caught.
            registerSmsRetriever();
            requestSms(phoneWrapper.getEditText());
        }
    }

    private void searchFriend() {
        hideKeyboard();
        if (validateRequired(friendsWrapper)) {
            // The friend phone is stored even when loadUserProfile rejects it as the user's own
            // number or the lookup fails.
            loadUserProfile(friendsWrapper.getEditText().getText().toString().trim());
            userPrefs.setFriendsPhone(friendsWrapper.getEditText().getText().toString().trim());

        }
    }

    private void submitOtp() {
        hideKeyboard();
        if (validateRequired(otpWrapper)) {
            // Only a non-empty field gets here; verifyOtp trims the text and checks it again, so
            // an all-space entry gets its toast.
            verifyOtp(otpWrapper.getEditText());
        }
    }


    @Override
    public void onDestroy() {
        // Pairs with registerReceivers in onCreate; both local receivers are active for the
        // fragment's whole life.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(dismissReceiver);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(otpReceiver);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog() is null when the fragment is used as a plain embedded fragment; then neither
        // sizing nor back handling is set up.
        if (dialog != null) {
            Window window = dialog.getWindow();
            // Stretches the dialog window to the full screen; this has to happen once the dialog
            // exists, which is why it is done here and not in onCreate.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setWindowAnimations(R.style.dialogFragmentAnimation);





            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                    // Parsing "true" always gives true, so only the key code and the repeat count
                    // gate the switch.
                    Boolean canLeave = Boolean.parseBoolean("true");
                    // A repeat count of 0 ignores the repeats from a held key. A handled step
                    // returns true for both down and up, so the dialog's own back handling never
                    // sees the key, and the form is hidden only on ACTION_UP.
                    if ((canLeave) && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

                        switch (state) {
                            case NAME:
                                if (event.getAction() == KeyEvent.ACTION_UP) {
                                    showNameForm(false);
                                }
                                break;
                            case FRIENDS:
                                if (event.getAction() == KeyEvent.ACTION_UP) {
                                    showFriendsForm(false);
                                }
                                break;
                            case PHONE:
                                if (event.getAction() == KeyEvent.ACTION_UP) {
                                    showPhoneForm(false);
                                }
                                break;
                            case VERIFY:
                                if (event.getAction() == KeyEvent.ACTION_UP) {
                                    showVerifyForm(false);
                                }
                                break;
                            case PROFILE:
                                if (event.getAction() == KeyEvent.ACTION_UP) {
                                    showProfileForm(false);
                                }
                                break;
                            // BASE and the unmatched steps return false, so the dialog's default
                            // back behaviour applies, which normally cancels it.
                            default:
                                return false;
                        }
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Looks up another user by phone and fills the profile card. It stops with a toast when the
     * phone equals the stored own phone. The phone is taken from the parameter when the request is
     * built, not from the input field.
     */
    private void loadUserProfile(String phone) {
        if (phone.equals(userPrefs.getPhone())) {
            showToast("Cannot user your own number");
            return;
        }
        String Url = userPrefs.getServerIp() + "/get_user_profile_using_phone_and_username";
        Request<String> setFriendRequest = new com.android.volley.toolbox.StringRequest(Request.Method.POST, Url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {
                            // The forms switch before parsing, so even an unparseable response
                            // shows the profile form. Because showFriendsForm(false) runs last,
                            // state ends as BASE.
                            showProfileForm(true);
                            showFriendsForm(false);
                            Log.e("UserProfile: ", response.toString());
                            JSONObject jsonObject = new JSONObject(response);

                            profileName.setText(jsonObject.getJSONObject("user").getString("name"));
                            // 200x200, circle-cropped, no disk cache, with a grey placeholder
                            // while loading.
                            com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                                    .placeholder(R.color.light_grey)
                                    .override(200, 200)
                                    .centerCrop()
                                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                                    .dontAnimate()
                                    .circleCrop();
                            // An empty image string skips loading, so the view keeps whatever it
                            // last showed.
                            if (!jsonObject.getJSONObject("user").getString("image").equals("")) {
                                com.bumptech.glide.RequestBuilder<Drawable> imageRequest = com.bumptech.glide.Glide.with(getActivity())
                                        .load(jsonObject.getJSONObject("user").getString("image"));
                                imageRequest.thumbnail(0.1f);
                                imageRequest.apply(options)
                                        .into(profileImage);
                            }

                            plugsCount.setText(jsonObject.getJSONObject("user").getString("plugs"));
                            likesCount.setText(jsonObject.getJSONObject("user").getString("likes"));
                            viewsCount.setText(jsonObject.getJSONObject("user").getString("views"));


                            // Stored last, so if any earlier field is missing the exception skips
                            // this line and the previously stored friend id stays in place.
                            userPrefs.setFriendUserId(jsonObject.getJSONObject("user").getString("user_id"));
                        } catch (Exception e) {
                            Log.e("Exception", e.toString());
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse response = error.networkResponse;
                String msg = error.getMessage() + ", code: " + response;
                Log.e("PlaceActi", "Volley error: " + msg);
                // Shown for any Volley failure, including a network failure, not only an unknown
                // number.
                showToast("Please try a Plugsup user's number");
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("phone", phone);
                Log.e("params", params.toString());

                return params;
            }
        };

        // Adding request to request queue
        setFriendRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(0, 1, 1.0f));
        MyApplication.getInstance().addToRequestQueue(setFriendRequest);


    }


    /**
     * Fetches the 6-digit verification code from the provided SMS's message body.
     *
     * @param message the SMS message that includes the verification code
     * @return the 6 characters starting two after the first colon, or null if the message has no colon
     */
    private String extractOtp(String message) {
        // Example: "Code: 123456" has its colon at index 4, so start is 6 and substring(6, 12)
        // gives "123456". Fewer than six characters after that point throw
        // StringIndexOutOfBoundsException.
        int index = message.indexOf(":");

        if (index != -1) {
            int start = index + 2;
            int length = 6;
            return message.substring(start, start + length);
        }
        return null;
    }

    private void bindButtons(View view) {
        ((Button) view.findViewById(R.id.login_friends_search)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                searchFriend();
            }
        });
        ((Button) view.findViewById(R.id.login_friends_confirm)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                confirmFriends();
            }
        });
        ((Button) view.findViewById(R.id.login_name_confirm)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                submitName();
            }
        });
        // This button is kept in a field because it is the only one whose enabled state changes
        // later.
        phoneConfirmButton = view.findViewById(R.id.login_phone_confirm);
        phoneConfirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                submitPhone();
                // Disables the button after every tap, even when validation failed. It is
                // re-enabled by tapping the phone field, changing the country or choosing a hint.
                setPhoneButtonDisabled(true);


            }
        });
        ((Button) view.findViewById(R.id.login_phone_verify)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                submitOtp();
            }
        });
    }

    private void bindInputWrappers(View view) {
        // All four are assumed present with an EditText inside; validateRequired is the only place
        // that checks for null.
        friendsWrapper = view.findViewById(R.id.login_friends_wrapper);
        nameWrapper = view.findViewById(R.id.login_name_wrapper);
        phoneWrapper = view.findViewById(R.id.login_phone_wrapper);
        otpWrapper = view.findViewById(R.id.login_otp_wrapper);

        phoneWrapper.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the phone field is the user's way to re-enable a disabled confirm
                // button.
                setPhoneButtonDisabled(false);

            }
        });

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // 1 is DialogFragment.STYLE_NO_TITLE, combined with the fullscreen theme.
        setStyle(1, R.style.dialogFullscreen);
        userPrefs = new SessionManager(getContext());
        // Registered before any view exists, so the receivers are active for the whole fragment
        // lifetime.
        registerReceivers();

    }

    private void registerReceivers() {
        // The action names "dismissLogin" and "otp" must match whatever sends these local
        // broadcasts.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(dismissReceiver, new IntentFilter("dismissLogin"));
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(otpReceiver, new IntentFilter("otp"));
    }

    public void showToast(String text) {
        // Needs an attached activity, both for the toast context and for the root view passed to
        // the inflater.
        toast = Toast.makeText(getActivity(), text, Toast.LENGTH_LONG);
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) getActivity().findViewById(R.id.rootlayout));
        TextView toastText = layout.findViewById(R.id.toastText);
        toastText.setText(text);
        toast.setView(layout);
        toast.show();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The forms and profile views must be assigned before setupCloseListeners, because it may
        // show a form at once. The wrappers must be bound before bindButtons so the submit
        // handlers find them.
        View view = layoutInflater.inflate(R.layout.dialog_login, viewGroup, false);
        friendsForm = view.findViewById(R.id.login_friends_form);
        nameForm = view.findViewById(R.id.login_name_form);
        phoneForm = view.findViewById(R.id.login_phone_form);
        verifyForm = view.findViewById(R.id.login_verify_form);
        profileForm = view.findViewById(R.id.login_profile_form);
        profileName = view.findViewById(R.id.login_profile_name);
        profileImage = view.findViewById(R.id.login_profile_pic);
        viewsCount = view.findViewById(R.id.views_count);
        likesCount = view.findViewById(R.id.likes_count);
        plugsCount = view.findViewById(R.id.plugs_count);
        setupCloseListeners(view);
        bindInputWrappers(view);
        bindButtons(view);
        countryCodePicker = view.findViewById(R.id.ccp);
        countryCodePicker.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected(com.rilixtech.Country selectedCountry) {
                try {
                    // codeCount is computed and not used afterwards.
                    int codeCount = String.valueOf(
                            countryCodePicker.getSelectedCountryCodeAsInt()
                    ).trim().length();
                    // Drops as many leading characters as the new "+code" has. With full number
                    // "+4915112345678" and "+49" selected, the 3 characters go and "15112345678"
                    // remains. An empty fullPhoneNumber throws here, and the field is left
                    // unchanged.
                    localPhoneNumber = fullPhoneNumber.substring(
                            String.valueOf(
                                    countryCodePicker.getSelectedCountryCodeWithPlus()
                            ).trim().length());
                    phoneWrapper.getEditText().setText(localPhoneNumber);
                    Log.e("LoginDialog", "Selected Country Code: " + countryCodePicker.getSelectedCountryCodeWithPlus());
                    setPhoneButtonDisabled(false);
                } catch (Exception e) {
                }


            }
        });
        Button skipButton = view.findViewById(R.id.skip_button);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens PublicActivity without dismissing this dialog.
                Intent newIntent = new Intent(getContext(), PublicActivity.class);
                startActivity(newIntent);
            }
        });
        return view;
    }

    @Override
    public void onPermissionGranted(int requestCode) {
    }

    @Override
    public void onPermissionPartiallyGranted(int requestCode, ArrayList<String> list) {
    }

    @Override
    public void onOtpReceived(String message) {
        // Always true, because smsReceiver is final and initialised. Unregistering first stops a
        // second SMS from being handled by this registration.
        if (smsReceiver != null)
            getActivity().unregisterReceiver(smsReceiver);

        // May be null when the message has no colon; null then goes into both the field and the
        // service extra.
        final String otp = extractOtp(message);

        Log.e("LoginDialogFragmnet", "OTP received: " + otp);
        otpWrapper.getEditText().setText(otp);

        // Verification starts automatically, with no tap on the verify button; the outcome comes
        // back only through the local broadcasts.
        Intent intent = new Intent(getActivity(), VerifyService.class);
        intent.putExtra("otp", otp);
        getActivity().startService(intent);


        Log.e("OTP Received in API", message);
    }

    private void setupCloseListeners(View view){
        // Picks the first form from session flags. A pending SMS wins, then an unverified and
        // unplugged user gets the name form, then a verified but unplugged user gets the friends
        // form. Any other combination, such as a plugged session, shows no form.
        SessionManager sessionManager = new SessionManager(getActivity());
        // Opens the form for the step the session is at
        if(sessionManager.isWaitingForSms()) {
            showVerifyForm(true);
        }
        else if(!sessionManager.isPlugged() && !sessionManager.isVerified() ){
            showNameForm(true);
        }
        else if(sessionManager.isVerified() && !sessionManager.isPlugged()){
            showFriendsForm(true);
        }

        ((ImageButton) view.findViewById(R.id.login_name_close_button)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Each close action runs 200 ms after the tap through a Handler on the main
                // thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showNameForm(false);
                    }
                }, 200);


            }
        });

        ((ImageButton) view.findViewById(R.id.login_friend_phone_close_button)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showFriendsForm(false);

                    }
                }, 200);


            }
        });

        ((ImageButton) view.findViewById(R.id.login_profile_close_button)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Closing the profile card returns to the friends form. The lookup is not
                        // repeated there, because friendsLoaded is already set.
                        showFriendsForm(true);
                        showProfileForm(false);
                    }
                }, 200);


            }
        });

        ((ImageButton) view.findViewById(R.id.login_phone_close_button)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Closing the phone step goes back to the name step.
                        showPhoneForm(false);
                        showNameForm(true);
                    }
                }, 200);


            }
        });

        ((ImageButton) view.findViewById(R.id.login_otp_button)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Closing the verify step goes back to the phone step, which opens the
                        // hint picker again. The session's waiting-for-SMS flag is not cleared
                        // here.
                        showVerifyForm(false);
                        showPhoneForm(true);

                    }
                }, 200);


            }
        });
    }
    public void setPhoneButtonDisabled(Boolean disabled) {
        // Exceptions are ignored, for example when the button is not yet bound or the fragment is
        // detached and getResources() throws.
        try {

            if (disabled) {
                phoneConfirmButton.setTextColor(getResources().getColor(R.color.colorWhiteLight));
                phoneConfirmButton.setEnabled(false);
                phoneConfirmButton.setFocusable(false);

            } else {
                phoneConfirmButton.setTextColor(getResources().getColor(R.color.white));
                phoneConfirmButton.setEnabled(true);
                phoneConfirmButton.setFocusable(true);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Hands the trimmed code to VerifyService. This class gets no direct result; it reacts only to
     * the "dismissLogin" and "otp" broadcasts.
     */
    private void verifyOtp(EditText et) {
        String otp = et.getText().toString().trim();
        if (!otp.isEmpty()) {
            Log.e("LoginDialogFragment", "Intent Gone");
            Intent intent = new Intent(getActivity(), VerifyService.class);
            intent.putExtra("otp", otp);
            getActivity().startService(intent);
        } else {
            showToast("Please enter the OTP");
        }


    }

    /**
     * Asks the server to send the SMS code. On success it saves the typed local number as the
     * user's phone, sets the waiting-for-SMS flag so a reopened dialog starts at the verify form,
     * and switches from the phone form to the verify form.
     */
    private void requestSms(final EditText phone) {
        String url = String.format(userPrefs.getServerIp() + "/request_sms");
        final String phoneNumber = phone.getText().toString().trim();
        Request<String> request = new com.android.volley.toolbox.StringRequest(Request.Method.POST, userPrefs.getServerIp() + "/request_sms", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean error = jsonObject.getBoolean("error");
                    // Read before error is checked, so a response without "message" counts as a
                    // parse failure even when error is false.
                    final String message = jsonObject.getString("message");
                    if (!error) {
                        SessionManager sessionManager = new SessionManager(getActivity());
                        // Only the local digits are stored. fetchSharedAppParent later sends this
                        // value, and loadUserProfile compares against it.
                        sessionManager.setPhone(phoneNumber);
                        sessionManager.setWaitingForSms(true);
                        showPhoneForm(false);
                        showVerifyForm(true);
                        showToast(message);
                    } else {
                        // A server-reported error is only logged; the phone form stays up with its
                        // button disabled until the field is tapped.
                        Log.e("LoginDialogFragment", "Error: " + message);
                    }
                } catch (JSONException e) {
                    Log.e("LoginDialogFragment", "Error: " + e);
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse response = error.networkResponse;
                String msg = error.getMessage() + ", code: " + response;
                Log.e("LoginDialogFragment", "Volley error: " + msg);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Built when Volley sends the request, so the picker state at send time is used.
                // "phone" joins the picker's code to the typed digits with no separator, while
                // "country_code" carries the code with its plus sign.
                Map<String, String> params = new HashMap<>();
                params.put("country_code", String.valueOf(countryCodePicker.getSelectedCountryCodeWithPlus()));
                params.put("phone_postfix", phoneNumber);
                params.put("phone", countryCodePicker.getSelectedCountryCode() + phoneNumber);
                params.put("name", userPrefs.getName());
                Log.e("LoginDialogFragment", "Params: " + params.toString());
                return params;
            }
        };


        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(0, 1, 1.0f));
        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(request);


    }

    /**
     * Returns false, with no error shown, when the wrapper or its EditText is null. Otherwise only
     * emptiness is checked: whitespace-only text passes, and a filled field has its old error
     * cleared.
     */
    private boolean validateRequired(TextInputLayout wrapper) {
        if (wrapper == null)
            return false;
        EditText et = wrapper.getEditText();
        if (et == null)
            return false;


        boolean valid = true;

        if (et.getText().toString().equalsIgnoreCase("")) {
            wrapper.setErrorEnabled(true);
            wrapper.setError("Required Field");
            valid = false;
        } else {
            wrapper.setErrorEnabled(false);
        }
        return valid;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the hint-picker request started in requestPhoneHint is handled; other codes pass
        // through to super only.
        if (requestCode == 599) {
            if (resultCode == Activity.RESULT_OK) {
                Credential credential = data.getParcelableExtra("com.google.android.gms.credentials.Credential");
                if(credential!=null){
                    // The chosen credential's id is kept as the full number; the local part is
                    // derived from it below.
                    fullPhoneNumber = credential.getId();
                    try{

                        int codeCount = String.valueOf(
                                countryCodePicker.getSelectedCountryCodeAsInt()
                                ).trim().length();
                        // Uses the country selected right now, not one taken from the number. With
                        // "+447700900123" and "+44" selected, 3 characters go and "7700900123"
                        // remains. A number shorter than the prefix throws, and the field is left
                        // unchanged.
                        localPhoneNumber = fullPhoneNumber.substring(
                                String.valueOf(
                                        countryCodePicker.getSelectedCountryCodeWithPlus()
                                ).trim().length());
                        phoneWrapper.getEditText().setText(localPhoneNumber);
                        Log.e("LoginDialog","Selected Phone Number: " + fullPhoneNumber);
                        setPhoneButtonDisabled(false);
                    }catch (Exception e){}
                    Log.e("RESULT_OK", String.valueOf(countryCodePicker.getSelectedCountryCodeAsInt()));
                }

            } else {
                // On cancel the result data may be null.
                if (data != null) {
                    Credential credential = data.getParcelableExtra("com.google.android.gms.credentials.Credential");
                    Log.e("RESULT_NOT_OK", data.toString());
                }

            }
        }
    }


    /**
     * The connection callbacks are empty; apiClient is used only to build the hint-picker intent.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onOtpError(String s) {

    }

    @Override
    public void onOtpTimeout() {

    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onPermissionDenied(int i) {

    }

    @Override
    public void onPermissionNeverAskAgain(int i) {

    }


}
