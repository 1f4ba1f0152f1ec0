/*
 * start checks permission, makes the fused client once and reports onConnected. It then feeds both
 * the last known fix and the periodic updates through deliver, which sends only the first fix to
 * onLocationGeocoded and every fix to onLocationChanged. stop removes the updates, but geocoded is
 * never reset, so a later start does not geocode again.
 */
package pro.trolls.app.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

/**
 * Follows the device's location through the fused location provider and hands each fix to the
 * activity: the first known one for geocoding, every later one as a change.
 */
public class LocationHelper {

    public interface LocationCallback {
        void onLocationGeocoded(Location location);

        void onLocationChanged(Location location);

        void onConnected(Bundle bundle);
    }

    private final Activity activity;
    private LocationCallback callback;
    private FusedLocationProviderClient client;
    private boolean geocoded = false;

    /**
     * One instance is kept so that stop removes exactly the updates that start requested.
     */
    private final com.google.android.gms.location.LocationCallback updates = new com.google.android.gms.location.LocationCallback() {
        @Override
        public void onLocationResult(LocationResult result) {
            if (result != null) {
                deliver(result.getLastLocation());
            }
        }
    };

    public LocationHelper(Activity activity) {
        this.activity = activity;
    }

    public void setLocationCallback(LocationCallback callback) {
        this.callback = callback;
    }

    public void start() {
        // Either fine or coarse permission is enough. With neither, start returns without any
        // callback, so the caller has to obtain permission and call start again.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (client == null) {
            client = LocationServices.getFusedLocationProviderClient(activity);
        }
        if (callback != null) {
            callback.onConnected(null);
        }
        // The listener is bound to the activity and is dropped when the activity stops; a null
        // last location is skipped.
        client.getLastLocation().addOnSuccessListener(activity, location -> {
            if (location != null) {
                deliver(location);
            }
        });
        // Balanced power accuracy, with updates wished every 10 s but accepted as often as every 5
        // s, delivered on the main thread.
        LocationRequest request = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setInterval(10000)
                .setFastestInterval(5000);
        client.requestLocationUpdates(request, updates, Looper.getMainLooper());
    }

    public void stop() {
        if (client != null) {
            client.removeLocationUpdates(updates);
        }
    }

    private void deliver(Location location) {
        // Fixes that arrive before setLocationCallback are dropped without setting geocoded, so
        // the first fix after a callback is set still reaches onLocationGeocoded.
        if (callback == null) {
            return;
        }
        if (!geocoded) {
            geocoded = true;
            callback.onLocationGeocoded(location);
        }
        callback.onLocationChanged(location);
    }
}
