/*
 * Stand-in for the device's microphone under Robolectric: a shadow of android.media.MediaRecorder
 * (over Robolectric's own) that, when a recording stops, writes its output file as an audio-only
 * MP4 container whose header gives the time recorded between start and stop (the engine
 * stand-in's MediaFiles), no sound data.
 */
package natives.recorder;

import android.media.MediaRecorder;
import android.os.SystemClock;

import natives.xpk.MediaFiles;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

@Implements(MediaRecorder.class)
public class ShadowMicrophone extends ShadowMediaRecorder {
    private long startedAt;

    @Implementation
    @Override
    protected void start() {
        super.start();
        startedAt = SystemClock.uptimeMillis();
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        if (getOutputPath() != null) {
            try {
                // Written only at stop, where a real recorder writes the file while it records.
                MediaFiles.writeMp4(new File(getOutputPath()), (int) (SystemClock.uptimeMillis() - startedAt), 0, 0, true,
                        Collections.<File>emptyList());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
