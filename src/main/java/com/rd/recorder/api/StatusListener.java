/*
 * Adds a warning callback for auxiliary events to the recorder callbacks.
 */
package com.rd.recorder.api;

public interface StatusListener extends RecorderListener {
	/**
	 * 发生辅助事件时调用
	 */
	void onWarning(int eventId, String msg);
}
