/*
 * Exercises RecorderActivity opened from the hub with real time passing: a shadow back camera, and
 * an AudioRecord source that sleeps as long as the sound it returns. setUp saves a caption in the
 * hub; each test may save audio settings, and then openRecorder grants the permissions, creates
 * the preview surface and runs the loop. record() clicks the record button twice around a timed
 * run, and handBack gives the result to the hub, whose next started activity tells whether the
 * recording goes on to PublishActivity. Every test has to call openRecorder, because tearDown uses
 * the recorder controller.
 */
package pro.trolls.app.video_edit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import natives.recorder.ShadowRecorder;
import natives.xpk.MediaFiles;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import pro.trolls.app.AppHost;
import pro.trolls.app.R;
import pro.trolls.app.activity.PublicActivity;
import pro.trolls.app.activity.PublishActivity;

/** The hub's recorder: the hub's caption and audio settings, a recording handed on as an edit. */
@RunWith(RobolectricTestRunner.class)
public class RecorderActivityTest {
    private MainActivity hub;
    private ActivityController<RecorderActivity> recorder;
    /**
     * The intent the hub started for the recorder; handBack delivers the result against it.
     */
    private Intent open;

    @Before
    public void setUp() throws Exception {
        // the device: a back camera, a microphone that delivers sound in real time, 0.1 s a read
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.orientation = 90;
        // Camera 0 is the only camera; CameraInfo's default facing is back.
        ShadowCamera.addCameraInfo(0, back);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                // A request of 2048 samples sleeps 2048*1000/44100 = 46 ms, so sound never arrives
                // faster than real time.
                size = Math.min(size, 4410);
                try {
                    Thread.sleep(size * 1000L / 44100);
                } catch (InterruptedException e) {
                    // An interrupted read returns 0 samples.
                    return 0;
                }
                return size;
            }
        });
        AppHost.backend();
        AppHost.logIn("+15550012201");
        PublicActivity feed = AppHost.startFeed();
        feed.findViewById(R.id.btnCreate).performClick();
        // The hub is built from the feed's own intent, so fromApp is set.
        hub = Robolectric.buildActivity(MainActivity.class, shadowOf(feed).getNextStartedActivity()).setup().get();
        hub.findViewById(R.id.btnOsdConfig).performClick();
        // Every test records with this caption saved in the hub.
        save(R.id.etOsdContent, "Beach day");
    }

    /** The hub's audio settings, saved in its dialog ("" leaves one unset). */
    private void audio(String channels, String sampleRate, String bitRate) {
        hub.findViewById(R.id.btnAudioConfig).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etNumChannels)).setText(channels);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etSampleRate)).setText(sampleRate);
        // save() types the bit rate into the same dialog and presses its saving button.
        save(R.id.etAudioBitRate, bitRate);
    }

    private void openRecorder() throws InterruptedException {
        hub.findViewById(R.id.btnRecordVideo).performClick();
        open = shadowOf(hub).getNextStartedActivity();
        // setup() takes the recorder through create, start and resume, and by then it has asked
        // for its permissions.
        recorder = Robolectric.buildActivity(RecorderActivity.class, open).setup();
        // asked for the storage, the camera and the microphone, the user allows them
        String[] asked = shadowOf(recorder.get()).getLastRequestedPermission().requestedPermissions;
        // Granted in the shadow application before the callback, so permission checks inside it
        // pass; the callback gets request code 1 and one grant for each of the three permissions
        // asked.
        shadowOf(recorder.get().getApplication()).grantPermissions(asked);
        recorder.get().onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Clears what the hub had started, so handBack reads only what the recorder's result
        // causes.
        shadowOf(hub).clearNextStartedActivities();
        // the system's part: the preview surface
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(((ViewGroup) preview()).getChildAt(0))).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks())
            callback.surfaceCreated(holder);
        holder.emitSurfaceChanged(0, 720, 1280);
        // One second of frames before recording begins.
        run(1000);
    }

    /** Records for this long with the button and stops with it; the recorder's native stand-in. */
    private ShadowRecorder record(long ms) throws InterruptedException {
        recorder.get().findViewById(R.id.btnRecord).performClick();
        run(ms);
        recorder.get().findViewById(R.id.btnRecord).performClick();
        // Up to 5 s for the recorder to finish writing; run() stops early once the recorder is
        // finishing.
        run(5000);
        assertTrue(recorder.get().isFinishing());
        // The recorder is read from the preview's private field and its shadow is extracted.
        return Shadow.extract(ReflectionHelpers.getField(preview(), "recorder"));
    }

    private View preview() {
        return ((ViewGroup) recorder.get().findViewById(R.id.rlPreview)).getChildAt(0);
    }

    @After
    public void tearDown() {
        // Takes the recorder through its last lifecycle steps, then idles to run what they posted.
        recorder.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void save(int field, String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(field)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for this long, the camera delivering a frame every 30 ms. */
    private void run(long ms) throws InterruptedException {
        // Bounded by wall-clock time: the loop ends after ms or as soon as the recorder is
        // finishing, whichever comes first. Each pass advances the looper 30 ms, delivers one
        // frame and sleeps 30 ms of real time, so frames keep pace with the audio thread.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end && !recorder.get().isFinishing(); ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            ((SurfaceTexture.OnFrameAvailableListener) preview()).onFrameAvailable(null);
            Thread.sleep(30);
        }
    }

    /** Hands the recorder's result to the hub as Android would; the hub's next screen. */
    private Intent handBack() {
        shadowOf(hub).receiveResult(open,
                shadowOf(recorder.get()).getResultCode(), shadowOf(recorder.get()).getResultIntent());
        // Null here means the hub opened nothing for that result.
        return shadowOf(hub).getNextStartedActivity();
    }

    @Test
    public void aRecordingWithTheHubsSettingsGoesOnToBePublished() throws Exception {
        audio("1", "44100", "64000");
        openRecorder();
        ShadowRecorder encoder = record(3000);
        int[] audio = encoder.getAudioConfig(); // AudioParams' slots
        assertEquals(44100, audio[1]);
        assertEquals(1, audio[2]);
        assertEquals(64000, audio[5]);
        assertEquals("Beach day", ((TextView) ReflectionHelpers.getField(preview(), "overlayView")).getText().toString());
        assertNotNull(encoder.getOsd());

        Intent publish = handBack();
        assertEquals(PublishActivity.class.getName(), publish.getComponent().getClassName());
        // The published path points to a real MP4, whose length is read from the file.
        MediaFiles.Info info = MediaFiles.readMp4(new File(publish.getStringExtra("path_video")));
        // about 3 s: the recorder drops its first few reads of sound, a busy host reads late
        assertTrue(info.durationMs + " ms", info.durationMs >= 2000 && info.durationMs <= 3500);
    }

    @Test
    public void unsetAudioSettingsKeepTheRecordersDefaults() throws Exception {
        // Empty fields leave the settings unset; the recorder then uses 44100, 1 and 65536 in
        // those same slots.
        audio("", "", "");
        openRecorder();
        int[] audio = record(1000).getAudioConfig();
        assertArrayEquals(new int[]{44100, 1, 65536}, new int[]{audio[1], audio[2], audio[5]});
        assertNotNull(handBack());
    }

    @Test
    public void stoppedBeforeAnythingWasRecordedNothingIsPublished() throws Exception {
        openRecorder();
        // Start and stop with only an idle in between, so no time passes for recording.
        recorder.get().findViewById(R.id.btnRecord).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        recorder.get().findViewById(R.id.btnRecord).performClick();
        assertTrue(recorder.get().isFinishing());
        // No result leads the hub to open anything, so handBack returns null.
        assertNull(handBack());
    }

    @Test
    public void aRecordingThatCouldNotBeWrittenIsNotPublished() throws Exception {
        openRecorder();
        recorder.get().findViewById(R.id.btnRecord).performClick();
        run(1000);
        // File.delete removes only an empty directory, so this also shows nothing had been written
        // there yet.
        assertTrue(recorder.get().getExternalFilesDir(null).delete()); // the storage went away
        recorder.get().findViewById(R.id.btnRecord).performClick();
        run(5000);
        assertTrue(recorder.get().isFinishing());
        assertNull(handBack());
    }
}
