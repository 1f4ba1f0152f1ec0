/*
 * Static entry points that forward each call to the LiveRecorder singleton and return its result,
 * holding no state of their own. The facade's method names do not always match the LiveRecorder
 * method they reach (isRecording returns isTorchOn, startPreview calls stopRecording), so what a
 * call does is set by the target method. The only logic of its own is the path checks in
 * addAudioSegment and the number parsing in setResolution.
 */
package com.rd.recorder.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RelativeLayout;

import com.rd.recorder.CameraListener;
import com.rd.recorder.LiveRecorder;
import com.rd.recorder.OsdOverlay;

import java.util.List;

public final class RecorderFacade {
	public static boolean initialize(Context ctx, String url, String dp, String sp, String t) {
		// The last two arguments reach initSdk in the order t, sp, the reverse of their order in
		// this signature.
		return LiveRecorder.getInstance().initSdk(ctx, url, dp, t, sp);
	}

	public static float getVolumeLevel() {
		return LiveRecorder.getInstance().getVolume();
	}

	public static boolean isRecording() {
		return LiveRecorder.getInstance().isTorchOn();
	}

	public static void setAudioEnabled(boolean debugEnabled) {
		LiveRecorder.getInstance().setDebugEnabled(debugEnabled);
	}

	public static boolean isPaused() {
		return LiveRecorder.getInstance().isAudioEnabled();
	}

	public static boolean isPreviewing() {
		return LiveRecorder.getInstance().isCapturing();
	}

	public static boolean isCompleted() {
		return LiveRecorder.getInstance().isActive();
	}

	public static boolean isBusy() {
		return LiveRecorder.getInstance().hasEncoder();
	}

	public static boolean isReady() {
		return LiveRecorder.getInstance().isNativeEnabled();
	}

	public static boolean isEncoding() {
		return LiveRecorder.getInstance().isNativeActive();
	}

	public static void pauseRecording() {
		LiveRecorder.getInstance().exit();
	}

	public static void release() {
		LiveRecorder.getInstance().release();
	}

	public static void startPreview() {
		LiveRecorder.getInstance().stopRecording();
	}

	public static boolean isStarted() {
		return LiveRecorder.getInstance().isStreaming();
	}

	public static void stopRecording() {
		LiveRecorder.getInstance().unregisterMessageReceiver();

	}

	public static void setConfig(RecordConfig recordConfig) {
		LiveRecorder.getInstance().applyConfig(recordConfig);
	}

	public static void mixAudio(String lvPath, String audioPath, double volume) {
		LiveRecorder.getInstance().setStreamTarget(lvPath, audioPath, volume);
	}

	public static void setAudioPath(String audioPath) {
		LiveRecorder.getInstance().setBackground(audioPath);
	}

	public static List<String> getSegmentPaths() {
		return LiveRecorder.getInstance().getSegmentPaths();
	}

	public static boolean setMirrored(boolean mirrored) {
		return LiveRecorder.getInstance().setAudioEnabled(mirrored);
	}

	public static void setPreviewEnabled(boolean enabled) {
		LiveRecorder.getInstance().setCameraMirror(enabled);
	}

	public static void attachPreview(RelativeLayout decoratorViewGroup, RecorderListener recorderListener) {
		LiveRecorder.getInstance().prepare(decoratorViewGroup, recorderListener);
	}

	public static void setCameraEnabled(boolean enabled) {
		LiveRecorder.getInstance().setFlipped(enabled);
	}

	public static boolean addAudioSegment(String videoPath, String audioPath, double type) {
		// True when audioPath is null or empty, per TextUtils.isEmpty.
		boolean isTypeChanged = TextUtils.isEmpty(audioPath);

		// An empty audio path is allowed only when type is exactly 1; a non-empty path must end in
		// "mp4" or "m4a", a case-sensitive suffix check, so "a.MP4" is rejected while "amp4"
		// passes.
		if (type != 1 && isTypeChanged) {
			Log.e("RecorderCore", "Audio path is empty.");
			return false;
		} else if (!isTypeChanged && !audioPath.endsWith("mp4") && !audioPath.endsWith("m4a")) {
			Log.e("RecorderCore", "Audio format not support.");
			return false;
		}
		// The two null arguments are fixed here; returning true means only that the checks passed
		// and startRecord was called.
		LiveRecorder.getInstance().startRecord(videoPath, null, null, audioPath, type);

		return true;
	}

	public static void setOutputPath(String outputPath) {
		LiveRecorder.getInstance().setOverlayText(outputPath);
	}

	/**
	 * The given path becomes videoPath and the audio path is empty: addAudioFile("a.wav") passes
	 * the checks because type is 1, then calls startRecord("a.wav", null, null, "", 1.0).
	 */
	public static boolean addAudioFile(String audioPath) {
		return addAudioSegment(audioPath, "", 1d);
	}

	public static void switchCamera() {
		LiveRecorder.getInstance().finishCapture();
	}

	public static int getTrackDuration(String audioPath) {
		return LiveRecorder.getInstance().encryptVideo(audioPath);
	}

	public static void setFrontCamera(boolean enabled) {
		LiveRecorder.getInstance().setFlashEnabled(enabled);
	}

	public static void setZoom(float zoom) {
		LiveRecorder.getInstance().setVolume(zoom);
	}

	public static void setProgressListener(CameraListener listener) {
		LiveRecorder.getInstance().setOverlay(listener);
	}

	/**
	 * Each string is parsed on its own and any failure, including null or "720.5", leaves that
	 * side at 0, e.g. ("720", "abc", 1.5) calls setOutputSize(720, 0, 1.5).
	 */
	public static void setResolution(String lvWidth, String lvHeight, double bitrate) {
		int width = 0;
		int height = 0;
		try {
			width = Integer.parseInt(lvWidth);
		} catch (Exception e) {
		}
		try {
			height = Integer.parseInt(lvHeight);
		} catch (Exception e) {
		}
		LiveRecorder.getInstance().setOutputSize(width, height, bitrate);
	}

	public static void setNoiseReduction(boolean enabled) {
		LiveRecorder.getInstance().setMuted(enabled);
	}

	public static void setRecordMode(int mode) {
		LiveRecorder.getInstance().setBeautyLevel(mode);
	}

	public static void setPcmCallback(PcmDataListener pcmDataListener) {
		LiveRecorder.getInstance().setDataCallback(pcmDataListener);
	}

	public static void setSpectrumCallback(FilterChain spectrumCallback) {
		// Hands the FilterChain to setEventCallback. setOverlay calls the OsdOverlay overload of setEncoder.
		LiveRecorder.getInstance().setEventCallback(spectrumCallback);
	}

	public static void addVideoSegment(boolean isStarter, String videoPath, int thumbnailWidth, int thumbnailHeight, int thumbnailCount) {
		LiveRecorder.getInstance().takeScreenshot(isStarter, videoPath, thumbnailWidth, thumbnailHeight, thumbnailCount);
	}

	public static void setOverlay(OsdOverlay overlay) {
		LiveRecorder.getInstance().setEncoder(overlay);
	}

    public static int getDuration(String mediaPath) {
        return LiveRecorder.getInstance().isEncryptedVideo(mediaPath);
    }
}
