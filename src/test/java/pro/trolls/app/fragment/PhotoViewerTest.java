/*
 * Tests the two full-screen photo viewers, both shown over the feed through the platform
 * FragmentManager under the tag "photo". Before each test, `setUp` clears Picasso's singleton,
 * builds the photo url from the test backend's root and starts the feed. `shown` displays a
 * viewer, waits until its loading view is GONE and checks that an image was set. The tests cover
 * the close button, a timed viewer that closes after 8000 ms (including after the activity's state
 * is saved), and a missing photo, which leaves the loading view INVISIBLE and no image.
 */
package pro.trolls.app.fragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static pro.trolls.app.AppHost.waitFor;

import android.app.FragmentManager;
import android.os.Looper;
import android.view.View;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import pro.trolls.app.AppHost;
import pro.trolls.app.R;
import pro.trolls.app.activity.PublicActivity;

/** The full-screen photo viewers, shown over the home feed with the url of a photo. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhotoViewerTest {
    private String photo;
    /**
     * The platform manager, not the androidx one, because the viewers are
     * `android.app.DialogFragment`s.
     */
    private FragmentManager fragments;
    private PublicActivity feed;

    @Before
    public void setUp() {
        // Picasso's singleton would outlive the test's application: each test gets its own
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        photo = AppHost.backend().root() + "/media/photo1.png";
        feed = AppHost.startFeed();
        fragments = feed.getFragmentManager();
    }

    /** Picasso hands each finished batch over after a delay on its own clock-driven thread. */
    private static void waitForPicasso(BooleanSupplier condition) {
        // Each round moves the main looper's clock 50 ms, so Picasso's delayed hand-over becomes
        // due. The loop stops at 100 rounds, which is 5 seconds of looper time.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            waitFor(() -> true);
        }
        // A final wait on the condition itself, so a condition still false after the loop is not
        // passed over silently.
        waitFor(condition);
    }

    private View shown(android.app.DialogFragment viewer) {
        viewer.show(fragments, "photo");
        // Runs the show transaction now, so `getView()` below is not null.
        fragments.executePendingTransactions();
        View view = viewer.getView();
        waitForPicasso(() -> view.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertNotNull(((PhotoView) view.findViewById(R.id.image)).getDrawable());
        return view;
    }

    @Test
    public void aPhotoOpensFullScreenAndTheCloseButtonClosesIt() {
        View view = shown(ReportDialogFragment.newInstance(photo));
        view.findViewById(R.id.ib_close).performClick();
        // Gives any delayed work from the click 300 ms of looper time before the tag lookup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull(fragments.findFragmentByTag("photo"));
    }

    @Test
    public void theTimedViewerClosesItselfAfterItsDuration() {
        // The duration is passed as the string "8000", and the clock is moved by exactly that many
        // milliseconds.
        shown(ProfileFragment.newInstance(photo, "8000"));
        assertNotNull(fragments.findFragmentByTag("photo"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8000));
        assertNull(fragments.findFragmentByTag("photo"));
    }

    @Test
    public void theTimedViewerAlsoClosesWhileTheAppIsInTheBackground() {
        shown(ProfileFragment.newInstance(photo, "8000"));
        // Saving the activity's state mimics the app going to the background; the timed close must
        // still remove the viewer afterwards.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(feed, new android.os.Bundle());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8000));
        assertNull(fragments.findFragmentByTag("photo"));
    }

    @Test
    public void aPhotoThatCannotBeLoadedLeavesTheViewerEmpty() {
        // Swapping the file name gives a url with no file behind it on the backend.
        ReportDialogFragment viewer = ReportDialogFragment.newInstance(photo.replace("photo1", "missing"));
        viewer.show(fragments, "photo");
        fragments.executePendingTransactions();
        View loading = viewer.getView().findViewById(R.id.loading);
        // A failed load leaves the loading view INVISIBLE, not GONE as after a successful load.
        waitForPicasso(() -> loading.getVisibility() == View.INVISIBLE);
        assertNull(((PhotoView) viewer.getView().findViewById(R.id.image)).getDrawable());
    }
}
