package com.rd.recorder.api;

/**
 * Only the first size bytes of buffer hold captured audio.
 */
public interface PcmDataListener {
	/**
	 * 音频采集回调数据
	 *
	 * @param buffer 音频数据
	 * @param size 音频数据大小
	 * @param decibel 分贝
	 */
	void onPcmData(byte[] buffer, int size, int decibel);

}
