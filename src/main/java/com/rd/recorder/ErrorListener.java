package com.rd.recorder;

/**
 * 录制错误回调。
 * 
 */
public interface ErrorListener extends com.rd.recorder.api.RecorderListener {

	/**
	 * 出现错误后的回调。
	 * 
	 * @param what 错误类型。
	 * @param message 错误信息。
	 */
	void onError(int what, String message);
}
