/*
 * The file the recorder stand-in (ShadowRecorder) writes for a recording and the player stand-in
 * (ShadowRdMediaPlayer) plays: a short text of what was fed to the encoder, not a real MP4.
 */
package natives.recorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

final class RecordedFile {
    private static final String MAGIC = "RDREC";

    final String encodeParams;
    final int width;
    final int height;
    final int videoFrames;
    final int sampleRate;
    final int channels;
    final long audioSamples;
    final int durationMs;
    boolean encrypted;

    RecordedFile(String encodeParams, int width, int height, int videoFrames, int sampleRate, int channels,
                 long audioSamples, int durationMs) {
        this.encodeParams = encodeParams;
        this.width = width;
        this.height = height;
        this.videoFrames = videoFrames;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.audioSamples = audioSamples;
        this.durationMs = durationMs;
    }

    void write(File file) throws IOException {
        Properties p = new Properties();
        p.setProperty("encode", encodeParams);
        p.setProperty("width", Integer.toString(width));
        p.setProperty("height", Integer.toString(height));
        p.setProperty("frames", Integer.toString(videoFrames));
        p.setProperty("sampleRate", Integer.toString(sampleRate));
        p.setProperty("channels", Integer.toString(channels));
        p.setProperty("samples", Long.toString(audioSamples));
        p.setProperty("duration", Integer.toString(durationMs));
        p.setProperty("encrypted", encrypted ? "1" : "0");
        try (OutputStream out = new FileOutputStream(file)) {
            p.store(out, MAGIC);
        }
    }

    /**
     * Null when the file is missing or was not written by the recorder stand-in.
     */
    static RecordedFile read(String path) {
        File file = new File(path);
        if (!file.isFile())
            return null;
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            byte[] head = new byte[MAGIC.length() + 1];
            if (in.read(head) != head.length || !new String(head, "ISO-8859-1").equals("#" + MAGIC))
                return null;
            p.load(in);
            RecordedFile recorded = new RecordedFile(p.getProperty("encode", ""),
                    Integer.parseInt(p.getProperty("width")), Integer.parseInt(p.getProperty("height")),
                    Integer.parseInt(p.getProperty("frames")), Integer.parseInt(p.getProperty("sampleRate")),
                    Integer.parseInt(p.getProperty("channels")), Long.parseLong(p.getProperty("samples")),
                    Integer.parseInt(p.getProperty("duration")));
            recorded.encrypted = "1".equals(p.getProperty("encrypted"));
            return recorded;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    static boolean setEncrypted(String path) {
        RecordedFile recorded = read(path);
        if (recorded == null)
            return false;
        recorded.encrypted = true;
        try {
            recorded.write(new File(path));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
