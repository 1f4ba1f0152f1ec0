/*
 * Builds a new MediaRecorder on every start() and drops it in stop(), so one instance can record
 * several takes, each into the same output file.
 */
package com.rd.xpk.recorder;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone into a file between start() and stop(), for a voice-over of an AE
 * fragment.
 */
public class XpkRecorder {
    private final File output;
    private MediaRecorder recorder;

    public XpkRecorder(File output) {
        this.output = output;
    }

    @SuppressWarnings("deprecation")
    public void start() throws IOException {
        // The setters run in the order MediaRecorder requires (source, format, encoder, file,
        // prepare, start); calling them in another order throws IllegalStateException.
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(output.getAbsolutePath());
        recorder.prepare();
        recorder.start();
    }

    /**
     * Stops a started recording and frees the recorder; without a start it does nothing.
     */
    public void stop() {
        if (recorder != null) {
            try {
                // MediaRecorder.stop throws when no valid data was recorded, for example right
                // after start; finally still releases the recorder and clears the field, so the
                // next start() builds a fresh one.
                recorder.stop();
            } finally {
                recorder.release();
                recorder = null;
            }
        }
    }
}
