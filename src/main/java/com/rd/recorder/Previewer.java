/*
 * Renders a single frame into an offscreen EGL encoder on its own looper thread and hands the
 * captured bitmap to a callback. start2 creates the EglCore on the calling thread, sharing the
 * given EGLContext. startPreview starts the thread and blocks until its Handler exists. Messages
 * then run in order: START_PREVIEW creates the VideoEncoder and makes it current, and DRAW_FRAME
 * renders through GL2Renderer, captures and calls stop. stop queues STOP_PREVIEW, which releases
 * the encoder and the EGL core, and then QUIT. mLock guards mHandler, mReady and mIsRunning, which
 * the caller thread and the worker thread share.
 */
package com.rd.recorder;

import android.graphics.Bitmap;
import android.opengl.EGLContext;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;

import core.egl.api.EglCore;
import core.egl.api.VideoEncoder;

class Previewer implements Runnable {
	private static final String TAG = "EglShotView";

	private EglCore mEglCore;
	private VideoEncoder mEncoder;

	private Object mLock = new Object();

	private PreviewHandler mHandler;

	private String mfilepath;

	private int mRotation;

	private PreviewCallback mCallback;

	private boolean mIsRunning;

	private boolean mReady;

	public Previewer(PreviewCallback callback) {
		this.mCallback = callback;
	}

	public interface PreviewCallback {
		public void onBitmap(Bitmap bitmap);

	}

	/**
	 * Holds the Previewer weakly, so queued messages don't keep it alive. Once it is collected,
	 * messages are dropped with a warning, and unknown message codes throw.
	 */
	private static class PreviewHandler extends Handler {
		private WeakReference<Previewer> mThread;

		public PreviewHandler(Previewer recorder) {
			mThread = new WeakReference<Previewer>(recorder);
		}

		@Override
		public void handleMessage(Message inputMessage) {
			int what = inputMessage.what;
			Object obj = inputMessage.obj;

			Previewer thread = mThread.get();
			if (thread == null) {
				Log.w(TAG, "PreviewerHandler.handleMessage: Previewer is null");
				return;
			}

			switch (what) {
			case MessageType.START_PREVIEW: {
				thread.applyConfig((PreviewConfig) obj);
				break;
			}
			case MessageType.STOP_PREVIEW: {
				thread.release();
				break;
			}
			case MessageType.DRAW_FRAME: {
				thread.processFrame((PreviewData) obj);
				break;
			}
			case MessageType.QUIT: {
				// Ending the loop lets run return from Looper.loop and clear the shared state.
				Looper.myLooper().quit();
				break;
			}
			default:
				throw new RuntimeException("Unhandled msg what=" + what);
			}
		}
	}

	private void releaseResources() {
		if (mEncoder != null) {
			mEncoder.release();
			mEncoder = null;
		}

		if (mEglCore != null) {
			mEglCore.release();
			mEglCore = null;
		}
	}

	private void release() {
		releaseResources();
	}

	/**
	 * Runs on the worker thread, so the callback does too. It receives null when the capture
	 * throws an IOException.
	 */
	private void captureFrame() {
		try {
			Bitmap previewBitmap = mEncoder.captureBitmap();
			if (mCallback != null) {
				mCallback.onBitmap(previewBitmap);
			}
		} catch (IOException e) {
			if (mCallback != null) {
				mCallback.onBitmap(null);
			}
		}
	}

	/**
	 * Clearing mReady first makes later sendFrame calls return early. STOP_PREVIEW is queued
	 * before QUIT so that the resources are released before the loop ends.
	 */
	public void stop() {
		synchronized (mLock) {
			mReady = false;
			if (mHandler != null) {
				mHandler.sendMessage(mHandler.obtainMessage(MessageType.STOP_PREVIEW));
				mHandler.sendMessage(mHandler.obtainMessage(MessageType.QUIT));
			}
		}
	}

	public int getRotation() {
		return mRotation;
	}

	@Override
	public void run() {
		Looper.prepare();
		// Publishes the handler and wakes startPreview, which waits on mLock for mReady.
		synchronized (mLock) {
			mHandler = new PreviewHandler(this);
			mReady = true;
			mLock.notify();
		}
		Looper.loop();

		// Resetting mIsRunning lets a later startPreview start a new thread.
		synchronized (mLock) {
			mIsRunning = false;
			mReady = false;
			mHandler = null;
		}
	}

	static class MessageType {
		static final int START_PREVIEW = 0;
		static final int STOP_PREVIEW = 1;
		static final int DRAW_FRAME = 2;
		static final int QUIT = 5;
	}

	private class PreviewConfig {

		int mWidth;
		int mHeight;

		String mfilepath;
		int mRotation;

		public PreviewConfig(int width, int height, String filepath, int rotation) {
			this.mWidth = width;
			this.mHeight = height;
			this.mfilepath = filepath;
			this.mRotation = rotation;
		}

		@Override
		public String toString() {
			return "TexturePreviewConfig [mWidth=" + mWidth + ", mHeight=" + mHeight + ", mfilepath=" + this.mfilepath
					+ "]";
		}
	}

	private void applyConfig(PreviewConfig config) {

		mfilepath = config.mfilepath;
		mRotation = config.mRotation;

		createEncoder(config.mWidth, config.mHeight);
	}

	/**
	 * The thread always stops after one frame. With no renderer nothing is captured and the
	 * callback isn't called.
	 */
	private void processFrame(PreviewData data) {
		GL2Renderer renderer = data.renderer;
		if (renderer != null) {
			renderer.renderPreview(data);
			captureFrame();
		}
		stop();

	}

	public String getFilePath() {
		return mfilepath;
	}

	public void startPreview(PreviewConfig config) {
		synchronized (mLock) {

			if (mIsRunning) {
				Log.w(TAG, "Previewer thread already running");
				return;
			}
			mIsRunning = true;
			new Thread(this, "ScreenShot").start();

			// The loop guards against spurious wakeups, and interrupts are ignored, so this waits
			// until run has created the handler.
			while (!mReady) {
				try {
					mLock.wait();
				} catch (InterruptedException e) {
				}
			}
		}
		mHandler.sendMessage(mHandler.obtainMessage(MessageType.START_PREVIEW, config));
	}

	public void sendFrame(PreviewData data) {
		synchronized (mLock) {
			if (mReady == false || mHandler == null) {
				return;
			}
			mHandler.sendMessage(mHandler.obtainMessage(MessageType.DRAW_FRAME, 0, 0, data));
		}
	}

	/**
	 * mEglCore must already be set by start2. Release nulls it, and start2 creates a new one on
	 * the next call.
	 */
	private void createEncoder(int videoWidth, int videoHeight) {
		mEncoder = new VideoEncoder(mEglCore, videoWidth, videoHeight);
		mEncoder.makeCurrent();
	}

	/**
	 * Each call handles exactly one frame: the config is queued first and the frame after it, so
	 * the encoder exists before DRAW_FRAME runs.
	 */
	public void start2(EGLContext eglContext, int videoWidth, int videoHeight, String filepath, int rotation,
			PreviewData data) {
		if (mEglCore == null) {
			mEglCore = new EglCore(eglContext, 0);
		}
		this.startPreview(new PreviewConfig(videoWidth, videoHeight, filepath, rotation));
		this.sendFrame(data);
	}
}
