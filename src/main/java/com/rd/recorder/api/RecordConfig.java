/*
 * Holds one recording setup as a fluent builder: audio settings live in an AudioParams, video
 * settings in a RenderConfig, and the remaining flags and numbers sit in fields here. Both
 * constructors go through reset, which builds fresh parameter objects, so the setters that write
 * into videoParams depend on reset having run first. copyFrom pulls another config's state into
 * this one and clones a parameter object only when the two sides differ. Most setters return this
 * so calls can be chained.
 */
package com.rd.recorder.api;

import app.device.DensityUtils;
import com.rd.recorder.param.AudioParams;
import com.rd.recorder.param.RenderConfig;

import java.io.Serializable;

public class RecordConfig implements Serializable {

	/**
	 * Replaced as a whole by reset and by copyFrom; setAudioFormat writes into it in place and
	 * does nothing while it is null.
	 */
	private AudioParams audioParams;

	private boolean previewEnabled;
	private boolean autoStart = true;
	private boolean debugMode = false;
	private boolean muted = false;
	private boolean noiseSuppression = false;
	private boolean echoCancel = false;
	private boolean autoGain = true;
	private boolean hardwareEncode = true;
	private boolean fastStart = false;
	private boolean trimSilence = true;
	private boolean recordVideo = true;
	private boolean recordEnabled;
	private String path;

	/**
	 * Starts at 3000, and reset restores 3000; setMaxDuration keeps a positive value only, so this
	 * field stays positive.
	 */
	private int maxDuration = 3000;
	private int rotation = 0;
	private int gop = 0;
	private int beautify = 0;
	private boolean frontCamera = false;
	private boolean flashEnabled = false;
	private boolean autoFocus = true;

	private RenderConfig videoParams;

	public RecordConfig() {
		// Passing false makes applyQualityPreset pick 2048*1024 bitrate, 24 fps, 480x640 video and
		// camera id 1.
		this(false);
	}

	@SuppressWarnings("WeakerAccess")
	public RecordConfig(boolean recordVideoOnly) {
		reset(recordVideoOnly);
	}

	/**
	 * Goes through the AudioParams setters, so the bitrate floor applies, e.g. setAudioFormat(1,
	 * 44100, 4000) stores a bitrate of 8192.
	 */
	public RecordConfig setAudioFormat(int channelCount, int sampleRate, int bitrate) {
		if (audioParams != null) {
			audioParams.setChannels(channelCount);
			audioParams.setSampleRate(sampleRate);
			audioParams.setBitrate(bitrate);
		}
		return this;
	}

	public RecordConfig setPreviewEnabled(boolean previewEnabled) {
		this.previewEnabled = previewEnabled;
		return this;
	}

	public int getRotation() {
		return rotation;
	}

	public RecordConfig setAutoStart(boolean autoStart) {
		this.autoStart = autoStart;
		return this;
	}

	/**
	 * Writes straight into videoParams; after setVideoParams(null) this and the other video
	 * setters throw NullPointerException.
	 */
	public RecordConfig setVideoBitrate(int bitrate) {
		videoParams.setBitrate(bitrate);
		return this;
	}

	public boolean isPreviewEnabled() {
		return previewEnabled;
	}

	public boolean isFastStart() {
		return fastStart;
	}

	public RecordConfig setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
		return this;
	}

	public RecordConfig setMuted(boolean muted) {
		this.muted = muted;
		return this;
	}

	public RecordConfig setNoiseSuppression(boolean noiseSuppression) {
		this.noiseSuppression = noiseSuppression;
		return this;
	}

	public RecordConfig setRecordEnabled(boolean recordEnabled) {
		this.recordEnabled = recordEnabled;
		return this;
	}

	public RecordConfig setRecordVideo(boolean recordVideo) {
		this.recordVideo = recordVideo;
		return this;
	}

	public RecordConfig setTrimSilence(boolean trimming) {
		this.trimSilence = trimming;
		return this;
	}

	public boolean isNoiseSuppression() {
		return noiseSuppression;
	}

	public boolean isRecordEnabled() {
		return recordEnabled;
	}

	public RenderConfig getVideoParams() {
		return this.videoParams;
	}

	public int getMaxDuration() {
		return maxDuration;
	}

	public RecordConfig setRotation(int rotation) {
		this.rotation = rotation;
		return this;
	}

	public int getCameraId() {
		return videoParams.getCameraId();
	}

	public RecordConfig setHardwareEncode(boolean hardwareEncode) {
		this.hardwareEncode = hardwareEncode;
		return this;
	}

	public RecordConfig setFrameRate(int rate) {
		videoParams.setFrameRate(rate);
		return this;
	}

	public RecordConfig setAutoGain(boolean autoGain) {
		this.autoGain = autoGain;
		return this;
	}

	public boolean isAutoStart() {
		return autoStart;
	}

	public boolean isHardwareEncode() {
		return hardwareEncode;
	}

	public boolean isEchoCancel() {
		return echoCancel;
	}

	public boolean isAutoGain() {
		return autoGain;
	}

	public boolean isDebugMode() {
		return debugMode;
	}

	public boolean isMuted() {
		return muted;
	}

	/**
	 * 录制最长时间
	 *
	 * @param maxDuration
	 */
	public void setMaxDuration(int maxDuration) {
		// A zero or negative value is ignored, so setMaxDuration(0) leaves the previous limit in
		// place.
		if (maxDuration > 0) {
			this.maxDuration = maxDuration;
		}
	}

	public RecordConfig setFastStart(boolean fastStart) {
		this.fastStart = fastStart;
		return this;
	}

	public RecordConfig setCameraId(int cameraId) {
		videoParams.setCameraId(cameraId);
		return this;
	}

	/**
	 * Returns "" instead of null so callers can use string methods without a null check.
	 */
	public String getPath() {
		return path == null ? "" : path;
	}

	/**
	 * 回音消除
	 */
	public RecordConfig setEchoCancel(boolean echoCancel) {
		this.echoCancel = echoCancel;
		return this;
	}

	public RecordConfig setVideoSize(int width, int height) {
		videoParams.setVideoSize(width, height);
		return this;
	}

	/**
	 * Key frame interval in frames; 0 lets the encoder choose.
	 */
	public RecordConfig setGop(int gop) {
		this.gop = gop;
		return this;
	}

	public int getGop() {
		return gop;
	}

	/**
	 * Beauty filter level; 0 is off.
	 */
	public RecordConfig setBeautify(int beautify) {
		this.beautify = beautify;
		return this;
	}

	public int getBeautify() {
		return beautify;
	}

	public RecordConfig setFrontCamera(boolean frontCamera) {
		this.frontCamera = frontCamera;
		return this;
	}

	public boolean getFrontCamera() {
		return frontCamera;
	}

	public RecordConfig setFlashEnabled(boolean flashEnabled) {
		this.flashEnabled = flashEnabled;
		return this;
	}

	public boolean isFlashEnabled() {
		return flashEnabled;
	}

	public RecordConfig setAutoFocus(boolean autoFocus) {
		this.autoFocus = autoFocus;
		return this;
	}

	public boolean getAutoFocus() {
		return autoFocus;
	}

	public RecordConfig setNoOp(int enable) {
		return this;
	}

	/**
	 * Restores defaults by building new objects rather than editing the old ones, so references
	 * obtained earlier from getAudioParams or getVideoParams stop affecting this config. Volume
	 * 100 and pitch 0 come only from resetDefaults; the calls after it write the same values
	 * again. echoCancel, rotation and path are not assigned here and keep their current values.
	 */
	public RecordConfig reset(boolean recordVideoOnly) {
		audioParams = new AudioParams();
		audioParams.resetDefaults();
		audioParams.setSampleRate(44100);
		audioParams.setBitsPerSample(16);
		audioParams.setBitrate(65536);
		audioParams.setChannels(1);

		maxDuration = 3000;

		hardwareEncode = true;
		// recordVideoOnly true selects the 512*1024 bitrate, 15 fps, camera id 5 preset instead.
		videoParams = new RenderConfig();
		videoParams.applyQualityPreset(recordVideoOnly);
		// Unlike the field initializer's fixed true, the reset value comes from
		// DensityUtils.defaultAutoGain().
		autoGain = DensityUtils.defaultAutoGain();
		autoStart = true;
		debugMode = false;
		hardwareEncode = true;

		muted = false;
		noiseSuppression = false;
		previewEnabled = false;
		fastStart = false;
		trimSilence = true;
		recordVideo = true;
		recordEnabled = true;
		gop = 0;
		beautify = 0;
		frontCamera = false;
		flashEnabled = false;
		autoFocus = true;

		return this;
	}

	public AudioParams getAudioParams() {
		return audioParams;
	}

	/**
	 * Stores the given reference without copying, so later video setter calls here also change the
	 * caller's RenderConfig.
	 */
	protected RecordConfig setVideoParams(RenderConfig configuration) {
		this.videoParams = configuration;
		return this;
	}

	/**
	 * The parameter objects are compared with isSameAs, which checks only some slots: if the
	 * source video config differs only in camera id or gop, it counts as the same and this config
	 * keeps its own camera id and gop.
	 */
	protected void copyFrom(RecordConfig config) {
		AudioParams pConfig = config.getAudioParams();
		if (pConfig != null) {
			if (!pConfig.isSameAs(audioParams)) {
				// The array constructor copies the source values, so afterwards the two configs do
				// not share an array.
				this.audioParams = new AudioParams(config.getAudioParams().getValues());
			}
		}

		RenderConfig vConfig = config.getVideoParams();
		if (vConfig != null) {
			if (!vConfig.isSameAs(videoParams)) {
				this.videoParams = new RenderConfig(config.getVideoParams().getValues());
			}
		}
		// autoGain is assigned directly; the rest go through the setters, so setMaxDuration's
		// positive-only rule also applies here.
		this.autoGain = config.isAutoGain();
		setMaxDuration(config.maxDuration);
		setAutoStart(config.isAutoStart());
		setDebugMode(config.isDebugMode());
		setHardwareEncode(config.isHardwareEncode());
		setEchoCancel(config.echoCancel);
		setMuted(config.muted);
		setDebugMode(config.debugMode);
		setNoiseSuppression(config.noiseSuppression);
		setPreviewEnabled(config.previewEnabled);
		setFastStart(config.fastStart);
		setTrimSilence(config.trimSilence);
		setRecordVideo(config.recordVideo);
		setRecordEnabled(config.recordEnabled);
		setRotation(config.rotation);
		setGop(config.gop);
		setBeautify(config.beautify);
		setFrontCamera(config.frontCamera);
		setFlashEnabled(config.flashEnabled);
		setAutoFocus(config.autoFocus);
	}
}
