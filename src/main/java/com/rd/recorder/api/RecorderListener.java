package com.rd.recorder.api;

/**
 * Recorder callbacks. Each state change carries a status code and message, and onProgress reports
 * times as ints.
 */
public interface RecorderListener {
	/**
	 * 录制进度
	 *
	 * @param startTime 文件的起始时间
	 * @param duration 总时长
	 * @param second 当前时间点
	 */
	void onProgress(int startTime, int duration, int second);

	/**
	 * 开始录制
	 */
	void onStart(int code, String msg);

	/**
	 * 停止录制
	 */
	void onStop(int code, String msg);

	/**
	 * 暂停录制
	 */
	void onPause(int code, String msg);
	/**
	 * 恢复录制
	 */
	void onResume(int code, String msg);

	/**
	 * 录制完成
	 */
	void onFinish(int code, String msg);

	void onInfo(int code, String msg);
}
