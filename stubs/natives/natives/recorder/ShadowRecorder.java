/*
 * Stand-in for the recorder's native encoder (com.rd.recorder.Recorder, libRdVECore): a Robolectric
 * shadow. It keeps the settings handed to it, counts the audio samples and video frames it is fed
 * and, when a local recording stops, writes the output file from them: an MP4 container whose
 * header gives the recorded length and frame size (the engine stand-in's MediaFiles), no codec
 * data. It has no streaming server: a live push fails to connect. Encrypting marks the file's
 * first box, so only the recorder's own check knows it again.
 */
package natives.recorder;

import android.graphics.Bitmap;

import com.rd.recorder.RdMediaPlayer;

import natives.xpk.MediaFiles;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@Implements(className = "com.rd.recorder.Recorder", isInAndroidSdk = false)
public class ShadowRecorder {
    private static final int FEATURE_AUDIO_CONFIG = 2;
    private static final int FEATURE_VIDEO_CONFIG = 3;
    /** -(line << 16 | 2): "open file or connect to server failed" in the recorder's error table. */
    private static final int CONNECT_FAILED = -(1 << 16 | 2);
    private static final String ENCRYPTED_BOX = "rdve";

    private final Map<Integer, int[]> features = new HashMap<>();
    private String outputPath;
    private boolean streaming;
    private boolean paused;
    private boolean audioMuted;
    private long audioSamples;
    private int videoFrames;
    private long firstFrameNs = -1;
    private long lastFrameNs = -1;
    private Bitmap osd;

    @Implementation
    protected int applyFeature(int featureId, int[] args) {
        features.put(featureId, args == null ? null : args.clone());
        return 0;
    }

    /**
     * args are the recorder's start arguments: id|encode params|path|... for a local file,
     * id|encode params|url|... for a live push.
     */
    @Implementation
    protected int startStreamTransmission(String args, int fileType, long keyFrameIntervalMs, RdMediaPlayer[] players, int version) {
        String[] parts = args.split("\\|");
        if (parts.length < 3)
            return -(1 << 16 | 14);
        if (parts[2].startsWith("rtmp:") || parts[2].startsWith("rtsp:"))
            return CONNECT_FAILED;
        File parent = new File(parts[2]).getAbsoluteFile().getParentFile();
        if (parent == null || !(parent.isDirectory() || parent.mkdirs()))
            return CONNECT_FAILED;
        outputPath = parts[2];
        audioSamples = 0;
        videoFrames = 0;
        firstFrameNs = lastFrameNs = -1;
        streaming = true;
        paused = false;
        return 0;
    }

    @Implementation
    protected int continueStreamTransmission(RdMediaPlayer[] players) {
        paused = false;
        return 0;
    }

    @Implementation
    protected int pauseStreamTransmission(RdMediaPlayer[] players) {
        paused = true;
        return 0;
    }

    @Implementation
    protected int stopStreamTransmission(RdMediaPlayer[] players) {
        if (!streaming)
            return 0;
        streaming = false;
        int[] video = features.get(FEATURE_VIDEO_CONFIG);
        try {
            MediaFiles.writeMp4(new File(outputPath), recordedMs(), video == null ? 0 : video[5],
                    video == null ? 0 : video[6], audioSamples > 0, Collections.<File>emptyList());
        } catch (IOException e) {
            return CONNECT_FAILED;
        }
        return 0;
    }

    @Implementation
    protected int audioEncodeAndTransmit(short[] samples, int length) {
        if (streaming && !paused && !audioMuted)
            audioSamples += Math.max(0, length);
        return 0;
    }

    @Implementation
    protected int nativeAudioBytesEncodeAndTransmit(int type, byte[] data, float volume, int length, int free) {
        return audioEncodeAndTransmit(null, length / 2);
    }

    @Implementation
    protected int videoEncodeAndTransmit() {
        return countFrame(System.nanoTime());
    }

    @Implementation
    protected int videoTextureEncodeAndTransmit(long timestamp, boolean isStartRecord, int[] outlineX, int[] outlineY,
                                                double score, float[] matrix, int flags, int width, int height,
                                                @ClassName("com.rd.recorder.GL2Renderer") Object renderer,
                                                boolean paused, float volume) {
        return countFrame(timestamp);
    }

    private int countFrame(long timestampNs) {
        if (!streaming)
            return 0;
        if (!paused) {
            videoFrames++;
            if (firstFrameNs < 0)
                firstFrameNs = timestampNs;
            lastFrameNs = timestampNs;
        }
        return 1;
    }

    /**
     * The longer of the video span and the audio fed.
     */
    private int recordedMs() {
        int[] audio = features.get(FEATURE_AUDIO_CONFIG);
        int sampleRate = audio == null || audio[1] <= 0 ? 44100 : audio[1];
        long audioMs = audioSamples * 1000 / sampleRate;
        long videoMs = firstFrameNs < 0 ? 0 : (lastFrameNs - firstFrameNs) / 1000000;
        return (int) Math.max(audioMs, videoMs);
    }

    @Implementation
    protected int getRecordUploadedTime() {
        return recordedMs();
    }

    @Implementation
    protected int getRecordFps() {
        int ms = recordedMs();
        return ms <= 0 ? 0 : (int) (videoFrames * 1000L / ms);
    }

    @Implementation
    protected int initializeTransmit(long eglContext) {
        return 0;
    }

    @Implementation
    protected int uninitializeTransmit() {
        return 0;
    }

    @Implementation
    protected int setCountdownTime(long time) {
        return 0;
    }

    @Implementation
    protected void enableMixAudio(boolean set) {
    }

    @Implementation
    protected int setAudioFilter(int filter) {
        return 0;
    }

    @Implementation
    protected int setAudioNsLevel(int level) {
        return 0;
    }

    @Implementation
    protected int setAudioDiscardTime(int time) {
        return 0;
    }

    @Implementation
    protected int setAudioMute(boolean mute) {
        audioMuted = mute;
        return 0;
    }

    @Implementation
    protected void onBind(RdMediaPlayer[] players) {
    }

    @Implementation
    protected int updateOSD(Bitmap bitmap, float left, float top, float right, float bottom) {
        if (bitmap != null)
            osd = bitmap.copy(bitmap.getConfig(), false);
        return 0;
    }

    /** The last on-screen picture handed over (the recorder reuses its bitmap, so a copy). */
    public Bitmap getOsd() {
        return osd;
    }

    /** The audio settings handed over: slot 1 sample rate, 2 channels, 5 bit rate (AudioParams). */
    public int[] getAudioConfig() {
        return features.get(FEATURE_AUDIO_CONFIG);
    }

    @Implementation
    protected void setCustomData(Bitmap bitmap, byte[] yuv) {
    }

    @Implementation
    protected void setMixAudioFactor(double factor) {
    }

    @Implementation
    protected void setCameraPreviewData(byte[] data) {
    }

    /**
     * 0 once the file is marked encrypted, -1 when it is no MP4 file.
     */
    @Implementation
    protected static int apiRDVideoEncypt(String path) {
        return firstBox(path, ENCRYPTED_BOX) >= 0 ? 0 : -1;
    }

    /**
     * 1 when encrypted, 0 when not, -1 when it is no MP4 file.
     */
    @Implementation
    protected static int apiIsRDEncyptVideo(String path) {
        return firstBox(path, null);
    }

    /**
     * Reads the type of the file's first box (writing newType over "ftyp" when given): 1 for an
     * encrypted file, 0 for a plain MP4, -1 for anything else.
     */
    private static int firstBox(String path, String newType) {
        try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
            byte[] type = new byte[4];
            file.seek(4);
            file.readFully(type);
            String box = new String(type, StandardCharsets.US_ASCII);
            if (newType != null && box.equals("ftyp")) {
                file.seek(4);
                file.write(newType.getBytes(StandardCharsets.US_ASCII));
                box = newType;
            }
            return box.equals(ENCRYPTED_BOX) ? 1 : box.equals("ftyp") ? 0 : -1;
        } catch (IOException e) {
            return -1;
        }
    }
}
