/*
 * requestPermissions finds which permissions are still missing. It then reports success at once,
 * shows the rationale before asking, or asks the system directly. The system's answer has to be
 * passed back through handlePermissionResult from the activity's result callback. The
 * single-argument constructor casts the activity to OtpListener, so that activity must implement
 * it.
 */
package pro.trolls.app.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Asks for runtime permissions for an activity and reports the outcome to it: all granted, some
 * granted, denied, or denied for good ("never ask again").
 */
public class PermissionHelper {

    public interface OtpListener {
        void onPermissionGranted(int requestCode);

        void onPermissionPartiallyGranted(int requestCode, ArrayList<String> deniedPermissions);

        void onPermissionDenied(int requestCode);

        void onPermissionNeverAskAgain(int requestCode);
    }

    private final Activity activity;
    private final OtpListener listener;

    public PermissionHelper(Activity activity) {
        this(activity, (OtpListener) activity);
    }

    public PermissionHelper(Activity activity, OtpListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void requestPermissions(final ArrayList<String> permissions, String rationale, final int requestCode) {
        final ArrayList<String> missing = new ArrayList<>();
        boolean showRationale = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                // The rationale is shown when any missing permission has been refused before,
                // which is when the system says a rationale should be shown.
                showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onPermissionGranted(requestCode);
        } else if (showRationale && rationale != null && !rationale.isEmpty()) {
            new AlertDialog.Builder(activity)
                    .setMessage(rationale)
                    .setPositiveButton(android.R.string.ok, (dialog, which) ->
                            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode))
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> listener.onPermissionDenied(requestCode))
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }

    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        ArrayList<String> denied = new ArrayList<>();
        boolean neverAskAgain = false;
        // Only indexes present in both arrays are read, so arrays of different length do not
        // overrun.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
                // After a refusal, shouldShowRequestPermissionRationale returning false means the
                // system will no longer show the prompt.
                neverAskAgain |= !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
            }
        }
        // Empty arrays, as when the request is cancelled, count as a denial.
        if (permissions.length == 0 || grantResults.length == 0) {
            listener.onPermissionDenied(requestCode);
        } else if (denied.isEmpty()) {
            listener.onPermissionGranted(requestCode);
        } else if (denied.size() < permissions.length) {
            listener.onPermissionPartiallyGranted(requestCode, denied);
        } else if (neverAskAgain) {
            listener.onPermissionNeverAskAgain(requestCode);
        } else {
            listener.onPermissionDenied(requestCode);
        }
    }
}
