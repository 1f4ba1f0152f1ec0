/*
 * Stand-in for the native player com.rd.recorder.RdMediaPlayer: a Robolectric shadow that plays
 * MP4 files (the recorder stand-in's among them). It decodes nothing: it reads the file's size and
 * length from its header (the engine stand-in's MediaFiles), advances the play position with the
 * clock and posts the player's events (prepared 1, completion 2, error 100) to its event handler
 * as the native side would.
 */
package natives.recorder;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Surface;

import com.rd.recorder.RdMediaPlayer;

import natives.xpk.MediaFiles;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;

@Implements(value = RdMediaPlayer.class, isInAndroidSdk = false)
public class ShadowRdMediaPlayer {
    private static final int MEDIA_PREPARED = 1;
    private static final int MEDIA_PLAYBACK_COMPLETE = 2;
    private static final int MEDIA_ERROR = 100;
    private static final int MEDIA_ERROR_UNKNOWN = 1;
    private static final int MEDIA_ERROR_IO = -1004;
    private static long nextPointer = 1;

    @RealObject
    private RdMediaPlayer player;
    private String dataSource;
    private MediaFiles.Info media;
    private boolean playing;
    private boolean looping;
    private int positionMs;
    private long startedAt;

    @Implementation
    protected static void native_init() {
    }

    @Implementation
    protected void native_setup(Object weakThis, boolean debug) {
        synchronized (ShadowRdMediaPlayer.class) {
            ReflectionHelpers.setField(player, "nativePointer", nextPointer++);
        }
    }

    @Implementation
    protected void native_setDataSource(String path) {
        dataSource = path;
    }

    /**
     * The file is read at once on the calling thread. Only the prepared or error event arrives
     * later, through the player's event handler.
     */
    @Implementation
    protected void native_prepareAsync() {
        try {
            media = dataSource == null ? null : MediaFiles.readMp4(new File(dataSource));
        } catch (IOException e) {
            media = null;
        }
        // Only a local file of the MP4 family prepares. A network URL or any other container ends
        // in the error event.
        if (media == null)
            post(MEDIA_ERROR, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO, 0);
        else
            post(MEDIA_PREPARED, media.width, media.height, 0);
    }

    @Implementation
    protected void native_start() {
        if (media == null || playing)
            return;
        if (positionMs >= media.durationMs)
            positionMs = 0;
        playing = true;
        startedAt = SystemClock.uptimeMillis() - positionMs;
        scheduleCompletion();
    }

    @Implementation
    protected void native_pause() {
        positionMs = native_getCurrentPosition();
        playing = false;
        cancelCompletion();
    }

    @Implementation
    protected void native_stop() {
        native_pause();
        positionMs = 0;
    }

    @Implementation
    protected void native_seekTo(int ms) {
        positionMs = media == null ? 0 : Math.max(0, Math.min(ms, media.durationMs));
        if (playing) {
            startedAt = SystemClock.uptimeMillis() - positionMs;
            scheduleCompletion();
        }
    }

    @Implementation
    protected int native_getCurrentPosition() {
        if (media == null)
            return 0;
        if (!playing)
            return positionMs;
        long played = SystemClock.uptimeMillis() - startedAt;
        if (looping && media.durationMs > 0)
            return (int) (played % media.durationMs);
        return (int) Math.min(played, media.durationMs);
    }

    @Implementation
    protected int native_getDuration() {
        return media == null ? 0 : media.durationMs;
    }

    @Implementation
    protected boolean native_isPlaying() {
        return playing && (looping || native_getCurrentPosition() < media.durationMs);
    }

    @Implementation
    protected void native_setAutoRepeat(boolean repeat) {
        looping = repeat;
    }

    @Implementation
    protected void native_reset() {
        cancelCompletion();
        playing = false;
        positionMs = 0;
        media = null;
        dataSource = null;
    }

    @Implementation
    protected void native_release() {
        native_reset();
        ReflectionHelpers.setField(player, "nativePointer", 0L);
    }

    @Implementation
    protected void native_finalize() {
    }

    @Implementation
    protected void native_setAudioMixIndex(int index) {
    }

    @Implementation
    protected void native_mute(boolean on) {
    }

    @Implementation
    protected void native_enableDropFrame(boolean on) {
    }

    @Implementation
    protected void native_setVideoSurface(Surface surface) {
    }

    @Implementation
    protected void native_setTimeRange(int start, int end) {
    }

    @Implementation
    protected void native_setRateRange(long streamBegin, long timelineBegin, float rate) {
    }

    @Implementation
    protected void native_setVideoMixTarget(boolean gif, float x, float y, float scale, float degrees, boolean loop) {
    }

    @Implementation
    protected void native_setVideoMixTargetOff(float scissor) {
    }

    @Implementation
    protected static boolean native_getSnapshot(long pointer, Bitmap bitmap, boolean enabled) {
        return false;
    }

    private void scheduleCompletion() {
        cancelCompletion();
        // The completion event waits on the uptime clock. Under Robolectric it comes only when the
        // test moves that clock past the remaining time.
        if (!looping)
            post(MEDIA_PLAYBACK_COMPLETE, 0, 0, media.durationMs - positionMs);
    }

    private void cancelCompletion() {
        Handler handler = ReflectionHelpers.getField(player, "eventHandler");
        if (handler != null)
            handler.removeMessages(MEDIA_PLAYBACK_COMPLETE);
    }

    private void post(int what, int arg1, int arg2, long delayMs) {
        Handler handler = ReflectionHelpers.getField(player, "eventHandler");
        if (handler != null)
            handler.sendMessageDelayed(handler.obtainMessage(what, arg1, arg2), delayMs);
    }
}
