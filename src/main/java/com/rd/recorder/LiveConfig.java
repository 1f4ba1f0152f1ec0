/*
 * Holds the recorder's settings in one place. The constructor sets the defaults, apply overwrites
 * them from a RecordConfig, and the getters turn them into the comma-separated strings, flags and
 * numbers that the recorder's start call and the camera preview read. The render and audio blocks
 * are held by reference and handed out by their getters, so changes made through them show up in
 * later getEncodeParams and getExtraParams strings. The camera options with no setter here keep
 * their field defaults.
 */
package com.rd.recorder;

import com.rd.recorder.api.RecordConfig;
import com.rd.recorder.param.AudioParams;
import com.rd.recorder.param.RenderConfig;

import app.device.DensityUtils;

import java.util.Locale;

/**
 * LiveRecorder's own settings: the video and audio blocks handed to the recorder, and the camera
 * options read by the preview views. A RecordConfig is copied in through apply.
 */
class LiveConfig {
    private RenderConfig renderConfig;
    private AudioParams audioParams;
    private boolean hardwareEncoding = true;
    private boolean audioEnabled = true;
    private boolean fastStart = false;
    private boolean frontCamera = false;
    private boolean flashEnabled = false;
    private boolean autoFocus = true;
    private int beautify = 0;
    private int orientation = 0;
    // not offered by RecordConfig: kept at the camera's defaults
    private boolean faceDetect = false;
    private boolean videoStabilization = false;
    private boolean customPreviewSize = false;
    private int encoderMode = 0;

    LiveConfig() {
        renderConfig = new RenderConfig();
        // Preview is landscape 1280x720 while the output is portrait 720x1280; the bitrate below
        // works out to 2048 * 1024 = 2,097,152 at 30 frames per second.
        renderConfig.setPreviewSize(1280, 720);
        renderConfig.setVideoSize(720, 1280);
        renderConfig.setFrameRate(30);
        renderConfig.setBitrate(2048 * 1024);
        audioParams = new AudioParams();
        audioParams.resetDefaults();
    }

    /**
     * Copies the blocks, so later changes to the RecordConfig do not reach this config.
     */
    void apply(RecordConfig recordConfig) {
        // The value arrays are cloned before wrapping, then getGop overwrites whatever key frame
        // interval the copied video values held.
        renderConfig = new RenderConfig(recordConfig.getVideoParams().getValues().clone());
        renderConfig.setGop(recordConfig.getGop());
        audioParams = new AudioParams(recordConfig.getAudioParams().getValues().clone());
        hardwareEncoding = recordConfig.isHardwareEncode();
        // A muted RecordConfig turns audio off here.
        audioEnabled = !recordConfig.isMuted();
        fastStart = recordConfig.isFastStart();
        setFrontCamera(recordConfig.getFrontCamera());
        setFlashEnabled(recordConfig.isFlashEnabled());
        setAutoFocus(recordConfig.getAutoFocus());
        setBeautify(recordConfig.getBeautify());
        setOrientation(recordConfig.getRotation());
    }

    RenderConfig getRenderConfig() {
        return renderConfig;
    }

    void setRenderConfig(RenderConfig renderConfig) {
        this.renderConfig = renderConfig;
    }

    AudioParams getAudioParams() {
        return audioParams;
    }

    /**
     * Changes the current audio block in place, which after apply is this config's own copy, not
     * the RecordConfig's.
     */
    void setAudioParams(int sampleRate, int channels, int bitrate) {
        audioParams.setSampleRate(sampleRate);
        audioParams.setChannels(channels);
        audioParams.setBitrate(bitrate);
    }

    /**
     * 0 picks the encoder from the device list, 1 the requested one.
     */
    int getEncoderMode() {
        return encoderMode;
    }

    void setHardwareEncoding(boolean hardwareEncoding) {
        this.hardwareEncoding = hardwareEncoding;
    }

    /**
     * Output size, bitrate, frame rate, key frame interval and encoder, as the recorder's start
     * arguments carry them.
     */
    String getEncodeParams() {
        // The last field is 1 for hardware encoding and 0 otherwise; Locale.US keeps every number
        // in ASCII digits.
        return String.format(Locale.US, "%dx%d,%d,%d,%d,%d", renderConfig.getEncodeWidth(), renderConfig.getEncodeHeight(),
                renderConfig.getBitrate(), renderConfig.getFrameRate(), renderConfig.getGop(), hardwareEncoding ? 1 : 0);
    }

    /**
     * Audio sample rate, channels and bitrate for a live push.
     */
    String getExtraParams() {
        return String.format(Locale.US, "%d,%d,%d", audioParams.getSampleRate(), audioParams.getChannels(), audioParams.getBitrate());
    }

    /**
     * -1 is texture input (the GL preview), 17 NV21 camera frames.
     */
    int getColorFormat() {
        return DensityUtils.isNativeSupported() ? -1 : 17;
    }

    int getOutputMode() {
        return -1;
    }

    int getPreviewFps() {
        // The preview runs at the same frame rate as the encoded output.
        return renderConfig.getFrameRate();
    }

    boolean isAudioEnabled() {
        return audioEnabled;
    }

    boolean isExtraFeatureEnabled() {
        // Reports RecordConfig's fast start flag, which apply copies into fastStart.
        return fastStart;
    }

    boolean isFaceDetectEnabled() {
        return faceDetect;
    }

    boolean isFrontCamera() {
        return frontCamera;
    }

    /**
     * The front camera's preview is shown mirrored.
     */
    boolean isPreviewMirror() {
        return frontCamera;
    }

    /**
     * True while no preview size is set, so the camera's own list decides it.
     */
    boolean isReady() {
        return renderConfig.getPreviewWidth() <= 0 || renderConfig.getPreviewHeight() <= 0;
    }

    boolean isRecordingHint() {
        // Constant: the camera is always told the preview is for recording.
        return true;
    }

    /**
     * Refocus when the device moves.
     */
    boolean isSensorEnabled() {
        // Tied to autoFocus, so turning auto focus off also stops refocusing on movement.
        return autoFocus;
    }

    boolean isVideoStabilization() {
        return videoStabilization;
    }

    void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
    }

    void setBeautify(int beautify) {
        this.beautify = beautify;
    }

    void setFlashEnabled(boolean flashEnabled) {
        this.flashEnabled = flashEnabled;
    }

    void setFrontCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
    }

    void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * True picks a 640x480 preview from the camera's list in place of the configured size.
     */
    boolean useCustomPreviewSize() {
        return customPreviewSize;
    }
}
