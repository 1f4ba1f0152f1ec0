/*
 * Drives RecorderFacade under Robolectric against a shadowed device. setUp registers a back camera
 * and a front camera and a microphone paced at 44.1 kHz, grants permissions and initializes the
 * facade with a default RecordConfig. openPreview attaches the preview in a real activity, feeds
 * it the fake surface and waits for the preview's info event. waitFor and nextFrame then pump the
 * main looper and deliver a frame every 30 ms. Each test checks the callbacks collected as strings
 * in events.
 */
package com.rd.recorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioRecord;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.rd.auth.RdAuth;
import com.rd.recorder.api.RecordConfig;
import com.rd.recorder.api.RecorderFacade;
import com.rd.recorder.api.RecorderListener;

import natives.recorder.ShadowGL2Renderer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class RecorderFacadeTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A CopyOnWriteArrayList, because the test thread scans the list in waitFor while the
     * recorder's threads may be adding to it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Set by onCameraOpened in openPreview; nextFrame delivers frames only once it is non-null.
     */
    private Camera camera;
    private RelativeLayout container;

    /**
     * Each callback is recorded as its name plus code and message, except onProgress (name only)
     * and onFinish (name and code). Tests can therefore match "finish 1" whatever the message.
     */
    private final RecorderListener listener = new RecorderListener() {
        public void onProgress(int startTime, int duration, int second) { events.add("progress"); }
        public void onStart(int code, String msg) { events.add("start " + code + " " + msg); }
        public void onStop(int code, String msg) { events.add("stop " + code + " " + msg); }
        public void onPause(int code, String msg) { events.add("pause " + code + " " + msg); }
        public void onResume(int code, String msg) { events.add("resume " + code + " " + msg); }
        public void onFinish(int code, String msg) { events.add("finish " + code); }
        public void onInfo(int code, String msg) { events.add("info " + code + " " + msg); }
    };

    @Before
    public void setUp() {
        // the device: a back and a front camera, a microphone that delivers sound in real time
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        // Camera ids matter: the tests expect the back camera at 0 and the front camera at 1 from
        // getLastOpenedCameraId.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                try {
                    // Sleeping size / 44100 seconds makes each read take as long as real sound
                    // would at 44.1 kHz; for example, a 4410-sample read takes 100 ms.
                    Thread.sleep(size * 1000L / 44100);
                } catch (InterruptedException e) {
                    // An interrupt ends the read early, with 0 samples delivered.
                    return 0;
                }
                return size;
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Only the application context is passed here; every other argument is null.
        RecorderFacade.initialize(app, null, null, null, null);
        RecorderFacade.setConfig(new RecordConfig());
    }

    @After
    public void tearDown() {
        // Pauses any recording a test left running before the looper is drained, so it does not
        // run into the next test.
        RecorderFacade.pauseRecording();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's part: a screen with a container; the system's part: the surface and its size. */
    private CameraTextureView openPreview() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new RelativeLayout(activity);
        activity.setContentView(container);
        // The casts below expect attachPreview to have added a CameraTextureView as the
        // container's first child, with a SurfaceView as its own first child.
        RecorderFacade.attachPreview(container, listener);
        // The CameraListener given here is how the test receives the opened Camera through
        // onCameraOpened.
        RecorderFacade.setProgressListener(new CameraListener() {
            public void onCameraReady() { }
            public void onCameraOpened(Camera opened) { camera = opened; }
            public void onRotationChanged(int newValue) { }
            public boolean onTouch(MotionEvent event) { return false; }
            public int getMaxZoom() { return 0; }
            public int getZoom() { return 0; }
            public void setZoom(int zoom) { }
        });
        CameraTextureView view = (CameraTextureView) container.getChildAt(0);
        SurfaceView surfaceView = (SurfaceView) view.getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surfaceView)).getFakeSurfaceHolder();
        // Robolectric creates no real surface, so the callbacks are called by hand: first
        // surfaceCreated, then a change to 720 x 1280.
        for (SurfaceHolder.Callback callback : holder.getCallbacks())
            callback.surfaceCreated(holder);
        holder.emitSurfaceChanged(0, 720, 1280);
        // Waits for the info event with code 1, which the preview reports once it is open.
        waitFor("info 1 打开预览成功");
        return view;
    }

    /** Runs the main looper until the event came, the camera delivering a frame every 30 ms. */
    private void waitFor(String event) {
        // The wait is bounded by 10 s of real time; if the event never came, the assert reports
        // the events that did arrive.
        long end = System.currentTimeMillis() + 10000;
        while (!events.contains(event) && System.currentTimeMillis() < end)
            nextFrame();
        assertTrue(events + " lacks " + event, events.contains(event));
    }

    private void nextFrame() {
        // Runs 30 ms of the main looper's posted work, signals one camera frame, then sleeps 30 ms
        // of real time so the background threads can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        // A frame is delivered only after the camera has opened and while the preview view is
        // still the container's first child.
        if (camera != null && container.getChildAt(0) instanceof CameraTextureView)
            ((SurfaceTexture.OnFrameAvailableListener) container.getChildAt(0)).onFrameAvailable(null);
        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Test
    public void attachPreviewOpensTheBackCamera() {
        openPreview();
        // With the default config, the back camera (id 0) is opened and is previewing.
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void aConfigAskingForTheFrontCameraOpensIt() {
        // The config is set before openPreview, so the front camera is the first camera opened.
        RecorderFacade.setConfig(new RecordConfig().setFrontCamera(true));
        openPreview();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void switchesToTheFrontCameraAndTurnsTheTorchOn() {
        openPreview();
        // Off and torch are declared as supported flash modes, so the call below can pick the
        // torch.
        Camera.Parameters parameters = camera.getParameters();
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);

        // Going by the asserts, setMirrored(true) switches to the front camera (id 1) and turns
        // the torch on. It returns true, isRecording then reports true, and the preview keeps
        // running.
        assertTrue(RecorderFacade.setMirrored(true));
        assertTrue(RecorderFacade.isRecording());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());

        assertTrue(RecorderFacade.isStarted());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera).isPreviewing());
    }

    @Test
    public void aColourFilterIsRenderedFromTheNextFrameOn() {
        CameraTextureView view = openPreview();
        // The renderer is read from the view's glRenderer field, and its shadow counts the frames
        // rendered and the filter ids used.
        ShadowGL2Renderer renderer = Shadow.extract(ReflectionHelpers.getField(view, "glRenderer"));
        // Going by the assert below, this call sets filter 3. The filter shows from the next
        // rendered frame on, so the loop waits for two frames past the current count.
        RecorderFacade.setAudioPath("3");
        int frames = renderer.getFramesRendered();
        long end = System.currentTimeMillis() + 10000;
        while (renderer.getFramesRendered() < frames + 2 && System.currentTimeMillis() < end)
            nextFrame();
        assertEquals(3, renderer.getRenderedFilterIds()[0]);
    }

    @Test
    public void recordsToAnMp4FileAndPlaysItBack() throws Exception {
        openPreview();
        String path = new File(folder.getRoot(), "clip.mp4").getPath();
        // Going by the events awaited, addAudioFile with an .mp4 path starts recording into that
        // file. The listener then reports start with code 1 and progress events.
        assertTrue(RecorderFacade.addAudioFile(path));
        waitFor("start 1 开始录制");
        waitFor("progress");
        // Going by the events, startPreview ends the recording here, and the finish event with
        // code 1 follows once the file is written.
        RecorderFacade.startPreview();
        waitFor("finish 1");
        assertTrue(new File(path).length() > 0);

        final List<String> played = new CopyOnWriteArrayList<>();
        RdMediaPlayer player = new RdMediaPlayer();
        // The prepared listener starts playback, so the list reads prepared and then completed.
        player.setOnPreparedListener(mp -> { played.add("prepared"); mp.start(); });
        player.setOnCompletionListener(mp -> played.add("completed"));
        player.setDataSource(path);
        player.prepareAsync();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
        // 30 s of looper time lets the recorded clip play through to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(2, played.size());
        assertEquals("completed", played.get(1));
        assertTrue(player.getCurrentPosition() > 0);
        player.release();
    }

    @Test
    public void aRecordingThatCannotStartIsReportedToTheListener() throws Exception {
        openPreview();
        // folder.newFile makes "taken" a regular file, so the path below it cannot be created and
        // start reports code -8.
        String path = new File(folder.newFile("taken"), "clip.mp4").getPath();
        assertTrue(RecorderFacade.addAudioFile(path));
        waitFor("start -8 打开文件或连接服务器失败！");
        assertFalse(events.contains("start 1 开始录制"));
    }

    /** A microphone that fails at its first read is released and its read loop ends. */
    @Test
    public void aFailingMicrophoneIsReleased() throws Exception {
        // Every read throws, so the microphone fails on its first read.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                throw new IllegalStateException("microphone busy");
            }
        });
        openPreview();
        assertTrue(RecorderFacade.addAudioFile(new File(folder.getRoot(), "clip.mp4").getPath()));
        // The view's audioThread and its AudioRecord are read before the thread ends; the loop
        // below waits until the view clears the field.
        Thread reader = ReflectionHelpers.getField(container.getChildAt(0), "audioThread");
        AudioRecord microphone = ReflectionHelpers.getField(reader, "audioRecord");
        long end = System.currentTimeMillis() + 10000;
        while (ReflectionHelpers.getField(container.getChildAt(0), "audioThread") != null && System.currentTimeMillis() < end)
            nextFrame();
        reader.join(2000);
        assertFalse(reader.isAlive());
        // The AudioRecord has been released, which leaves it uninitialized.
        assertEquals(AudioRecord.STATE_UNINITIALIZED, microphone.getState());
    }

    @Test
    public void livePushIsRefusedAsExpired() {
        // With RdAuth initialized on these values, both live targets (an rtmp URL and a user id)
        // are refused with a stop event of code -1, one per call, in that order.
        RdAuth.init(RuntimeEnvironment.getApplication(), "appkey", "secret", "channel");
        RecorderFacade.attachPreview(new RelativeLayout(RuntimeEnvironment.getApplication()), listener);
        RecorderFacade.addAudioFile("rtmp://localhost/live/test");
        RecorderFacade.addAudioFile("user42");
        assertArrayEquals(new String[]{"stop -1 Url直播功能已过期,请联系我们", "stop -1 Uid直播功能已过期,请联系我们"},
                events.toArray());
    }

    @Test
    public void audioSegmentsNeedAnMp4OrM4aFile() {
        // Only .mp4 or .m4a audio is accepted, so a .wav file and an empty path both return false.
        assertFalse(RecorderFacade.addAudioSegment("/clip.mp4", "/music.wav", 2));
        assertFalse(RecorderFacade.addAudioSegment("/clip.mp4", "", 2));
    }

    @Test
    public void nativeErrorCodesMapToTheRecordersResults() {
        // -(3 << 16 | 14) is -196622: 3 in the upper 16 bits and 14 in the lower 16, negated. It
        // maps to -19, and 99 in the lower bits maps to -99.
        assertEquals(-19, Recorder.findErrorByCode(-(3 << 16 | 14)).appResult);
        assertEquals(-99, Recorder.findErrorByCode(-(3 << 16 | 99)).appResult);
    }
}
