/*
 * Shows a full-screen dialog that takes a one-time code, passes it to VerifyService, and closes
 * itself when a "dismissLogin" local broadcast arrives. The receiver is built in the constructor,
 * registered in onCreate and unregistered in onDestroy, so it stays live for the fragment's whole
 * lifetime. The step field records which form is showing. setVerifyVisible switches it between
 * BASE and VERIFY, and the back-key listener installed in onStart reads it to decide whether to
 * consume the key. The verify button runs submitOtp, which checks the input wrapper and then sends
 * the trimmed code under the "otp" extra.
 */
package pro.trolls.app.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import pro.trolls.app.R;
import pro.trolls.app.utils.VerifyService;
import pro.trolls.app.utils.SessionManager;

public class LoginOtpDialogFragment extends DialogFragment {
    private TextInputLayout otpInputLayout;
    /**
     * Only setVerifyVisible writes this field, and it sets only BASE or VERIFY.
     */
    private LoginStep step = LoginStep.BASE;
    private LinearLayout verifyForm;
    private ProgressDialog progressDialog;
    /**
     * Built in the constructor so that it already exists when onCreate registers it.
     */
    private BroadcastReceiver otpReceiver;

    public LoginOtpDialogFragment() {
        new ArrayList<>();
        // Guards against progressDialog being null, then calls dismiss().
        otpReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                dismiss();
            }
        };

    }

    /**
     * No arguments bundle is attached, so the fragment keeps no state when the system recreates
     * it.
     */
    public static LoginOtpDialogFragment newInstance() {
        LoginOtpDialogFragment fragment = new LoginOtpDialogFragment();
        return fragment;
    }

    @Override
    public void onDestroy() {
        // Unregisters the same object that onCreate registered, which balances the pair.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(otpReceiver);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // When getDialog() returns null, the size, animation and back-key handling are all skipped.
        Dialog d = getDialog();
        if (d != null) {
            Window window = d.getWindow();
            // Stretches the dialog window to fill the screen in both directions; dialogFullscreen
            // in onCreate sets only the style.
            window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            window.setWindowAnimations(R.style.dialogFragmentAnimation);
            d.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    // The parseBoolean term is always true, so the result depends only on the key
                    // code and the repeat count. Only the first back event of a press, with repeat
                    // count 0, reaches onKeyDown. Every other key returns false and gets default
                    // handling.
                    return Boolean.parseBoolean("true") && keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0 ? onKeyDown(keyCode, keyEvent) : false;
                }

                private boolean onKeyDown(int keyCode, KeyEvent event) {
                    // In VERIFY, both the down and the up event return true, so the dialog stays
                    // open. The form is hidden only on ACTION_UP, so one press hides it once. Any
                    // other step returns false, and the dialog closes as usual.
                    switch (step) {
                        case VERIFY:
                            if (event.getAction() == KeyEvent.ACTION_UP) {
                                setVerifyVisible(false);
                            }

                            return true;
                        default:
                            break;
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialogFullscreen);
        new SessionManager(getActivity());
        // Registered with the "dismissLogin" filter when onCreate runs.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver((otpReceiver), new IntentFilter(("dismissLogin")));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.dialog_settings_otp, container, false);

        verifyForm = rootView.findViewById(R.id.login_verify_form);
        bindOtpButton(rootView);
        bindOtpInput(rootView);
        bindVerifyButton(rootView);
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
    private void bindVerifyButton(View rootView) {
        Button otpVerifyButton = rootView.findViewById(R.id.login_phone_verify);
        otpVerifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOtp();
            }
        });
    }

    private void setVerifyVisible(boolean visible) {
        if (visible) {
            step = LoginStep.VERIFY;
            verifyForm.setVisibility(View.VISIBLE);
        } else {
            step = LoginStep.BASE;
            // INVISIBLE rather than GONE keeps the form's space in the layout, so the rest of the
            // screen does not shift.
            verifyForm.setVisibility(View.INVISIBLE);
            hideKeyboard();
        }
    }
    private void bindOtpInput(View rootView) {
        otpInputLayout = rootView.findViewById(R.id.login_otp_wrapper);
    }

    private void submitOtp() {
        hideKeyboard();
        if (validateInput(otpInputLayout)) {
            sendOtp(otpInputLayout.getEditText());
        }
    }
    private void hideKeyboard() {
        // The window token comes from the root view, so the call is skipped before the view exists
        // or after the fragment is detached.
        if (getActivity() != null && getView() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    private void bindOtpButton(View rootView) {
        ImageButton otpSubmitButton = rootView.findViewById(R.id.login_otp_button);
        otpSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Waits 200 ms before returning the screen to the BASE step.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setVerifyVisible(false);
                    }
                }, 200);
            }
        });
    }
    /**
     * The text is not trimmed here, so "  " passes this check. sendOtp then trims it to "" and
     * shows a toast instead of starting the service. An empty field instead gets the "Required
     * Field" error and returns false.
     */
    private boolean validateInput(TextInputLayout inputLayout) {
        if (inputLayout == null) {
            return false;
        }
        EditText inputEditText = inputLayout.getEditText();
        if (inputEditText == null) {
            return false;
        }
        boolean success = true;

        if (inputEditText.getText().toString().equalsIgnoreCase("")) {
            inputLayout.setErrorEnabled(true);
            inputLayout.setError("Required Field");
            success = false;
        } else {
            inputLayout.setErrorEnabled(false);
        }
        return success;
    }

    private void sendOtp(EditText editText) {
        String text = editText.getText().toString().trim();
        if (!text.isEmpty()) {
            Log.e("LoginDialogFragment", "Intent Gone");
            Intent intent = new Intent(getActivity(), VerifyService.class);
            intent.putExtra("otp", text);
            getActivity().startService(intent);
        } else {
            Toast.makeText(getActivity().getApplicationContext(), "Please enter the OTP", Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Only BASE and VERIFY are assigned anywhere in this class.
     */
    private enum LoginStep {
        BASE,
        REGISTRATION,
        NAME,
        PHONE,
        VERIFY,
        FORGOTTEN_PASSWORD
    }

}
