/*
 * Tests NearbyActivity with the app pointed at AppHost's backend before each test. One test grants
 * fine location, makes the GPS provider report a fixed point, opens the screen as the drawer does
 * and checks the post order and page. The other denies the permission request and checks that the
 * list stays empty.
 */
package pro.trolls.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static pro.trolls.app.AppHost.backend;
import static pro.trolls.app.AppHost.waitFor;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import pro.trolls.app.R;
import pro.trolls.app.adapter.NearbyAdapter;

/** Posts nearby, as the drawer opens them, around the device's location. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NearbyActivityTest {

    @Before
    public void pointAppAtBackend() {
        backend();
    }

    private static NearbyActivity startNearby() {
        // FLAG_ACTIVITY_CLEAR_TOP is set on the Intent, and the activity is built with no location
        // setup.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NearbyActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return Robolectric.buildActivity(NearbyActivity.class, intent).setup().get();
    }

    @Test
    public void postsNearTheDeviceComeNearestFirst() {
        // The permission, the provider and the location are all set before the activity is built,
        // so they hold from its setup on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(19.1);
        here.setLongitude(72.9);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The shadow manager takes this fix at 19.1, 72.9 as its reported location.
        shadowOf(manager).simulateLocation(here);

        Intent intent = ExploreTest.fromDrawer(R.id.menu_posts_nearby);
        NearbyActivity activity = Robolectric.buildActivity(NearbyActivity.class, intent).setup().get();
        RecyclerView feed = activity.findViewById(R.id.rvFeed);
        waitFor(() -> feed.getAdapter().getItemCount() > 0);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < feed.getAdapter().getItemCount(); i++) {
            // Records the post ids in adapter order, so the assertion below checks the order as
            // well as the set.
            ids.add(((NearbyAdapter) feed.getAdapter()).getItem(i).getId());
        }
        // Mumbai, then Thane, then Pune; Bengaluru, Chennai and Delhi are too far
        assertEquals(Arrays.asList("1", "5", "2"), ids);
        // currentPage is static, so its value is shared by every NearbyActivity in the test
        // process.
        assertEquals(1, NearbyActivity.currentPage);
    }

    @Test
    public void withoutTheLocationPermissionTheListStaysEmpty() {
        NearbyActivity activity = startNearby();
        // Answers the activity's last permission request with request code 701 and one denied
        // result, as if the user refused.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        activity.onRequestPermissionsResult(701, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rvFeed)).getAdapter().getItemCount());
    }
}
