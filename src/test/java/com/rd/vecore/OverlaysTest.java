/*
 * Checks three overlays on the preview that is set up before each test: a caption that is
 * committed into a rendered image, a sticker that lengthens the timeline, and a mosaic region that
 * is applied and then removed. Every test starts from the same single 2 s blue picture scene, with
 * its virtual video and a preview already started and idled by show(). Overlays are bound to that
 * video and view before they are committed or applied. Each test then reads the result back
 * through the overlay's own getters.
 */
package com.rd.vecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.os.Looper;

import com.rd.vecore.models.DewatermarkObject;
import com.rd.vecore.models.Scene;
import com.rd.vecore.models.caption.CaptionLiteObject;
import com.rd.vecore.models.caption.CaptionObject;
import com.rd.vecore.models.layer.MosaicInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * What is laid over the video: a caption, a sticker and a mosaic region, on a prepared preview.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlaysTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Activity activity;
    private VirtualVideo virtualVideo;
    private VirtualVideoView view;

    @Before
    public void preparedPreview() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        VECoreSdk.initialize(activity, folder.newFolder("sdk").getPath(), "YOUR_APP_KEY", "YOUR_APP_SECRET",
                "", false);
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(VirtualVideoTest.image(folder, "blue.png", Color.BLUE).getPath()).setDuration(2f);
        virtualVideo = new VirtualVideo().addScene(scene);
        view = show(virtualVideo);
    }

    /** The virtual video built into a preview on screen, prepared by the engine. */
    private VirtualVideoView show(VirtualVideo video) throws Exception {
        VirtualVideoView preview = new VirtualVideoView(activity, null);
        activity.setContentView(preview);
        preview.setOnPlaybackListener(new VirtualVideoView.PlaybackListener() {
            @Override
            public void onPrepared() {
            }

            @Override
            public void onCompletion() {
            }

            @Override
            public void onProgress(float position) {
            }
        });
        // The video is built into the view before its surface exists. The two surface callbacks
        // below then give the playback view a 640 by 360 RGBA size, since Robolectric creates no
        // real surface for the holder.
        video.build(preview);
        preview.getPlaybackView().surfaceCreated(preview.getPlaybackView().getHolder());
        preview.getPlaybackView().surfaceChanged(preview.getPlaybackView().getHolder(), PixelFormat.RGBA_8888,
                640, 360);
        preview.start();
        // Runs every task queued on the main looper, so preparation and the start have taken
        // effect before the view is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return preview;
    }

    @Test
    public void captionIsRenderedAndBound() throws Exception {
        CaptionObject caption = new CaptionObject();
        caption.setText("Hello");
        caption.setTimeRange(0.5f, 1.5f);
        view.pause();
        caption.bind(virtualVideo, view);
        caption.commit();

        // One committed caption gives one lite object. Its path must decode to an image larger
        // than one pixel, and it keeps the caption's 0.5 s start.
        assertEquals(1, caption.getLiteObjects().size());
        CaptionLiteObject text = caption.getLiteObjects().get(0);
        Bitmap image = BitmapFactory.decodeFile(text.getPath());
        assertTrue(image.getWidth() > 1 && image.getHeight() > 1);
        assertEquals(0.5f, text.getStartTime(), 0.001f);
        // The extra data is read as a map whose first value is a list; one entry is expected for
        // the one caption.
        HashMap<?, ?> bound = (HashMap<?, ?>) caption.getExtraData();
        assertEquals(1, ((ArrayList<?>) bound.values().iterator().next()).size());
    }

    @Test
    public void stickerIsLaidOnTheTimeline() throws Exception {
        File png = VirtualVideoTest.image(folder, "sticker.png", Color.YELLOW);
        CaptionLiteObject sticker = new CaptionLiteObject(png.getPath(), 64, 36);
        // The sticker runs from 1 s to 3 s, past the end of the 2 s scene.
        sticker.setTimeline(1f, 3f);
        sticker.setShowRect(new RectF(0.1f, 0.1f, 0.3f, 0.3f));
        virtualVideo.addSubtitle(sticker);
        // A fresh preview is built to read the duration: 3 s means the sticker's end sets the
        // length, not the 2 s scene.
        assertEquals(3f, show(virtualVideo).getDuration(), 0.01f);
    }

    @Test
    public void mosaicRegionIsAppliedAndRemoved() throws Exception {
        DewatermarkObject mosaic = new DewatermarkObject();
        mosaic.setType(DewatermarkObject.EraseMode.mosaic, new RectF(0.1f, 0.1f, 0.5f, 0.4f));
        mosaic.setTimeline(0f, 1f, false);
        // Binding to the video and view comes before apply, which must leave an image file for the
        // lite object and a MosaicInfo effect with a blend visual.
        mosaic.bindPlayer(virtualVideo, view);
        mosaic.apply();

        assertTrue(new File(mosaic.getLiteObject().getPath()).isFile());
        MosaicInfo effect = (MosaicInfo) mosaic.getEffect();
        assertTrue(effect.getBlendVisual() != null);
        // After removal from the player getEffect must return null.
        mosaic.removeFromPlayer();
        assertNull(mosaic.getEffect());
    }
}
