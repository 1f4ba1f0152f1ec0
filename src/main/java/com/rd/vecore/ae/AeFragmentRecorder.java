/*
 * Wraps an XpkRecorder created for the given output file and forwards start and stop to it; stop
 * is skipped if the recorder is null.
 */
package com.rd.vecore.ae;

import com.rd.xpk.recorder.XpkRecorder;

import java.io.File;
import java.io.IOException;

/**
 * 录制AE片段。
 *
 */
public class AeFragmentRecorder {

	private XpkRecorder recorder;

	/**
	 * 创建AeFragmentRecorder 
	 * @param output 录制的文件
	 */
	public AeFragmentRecorder(File output) {
		recorder = new XpkRecorder(output);
	}


	/**
	 * 开始录制
	 * @throws IOException 异常
	 */
	public void start() throws IOException {
		recorder.start();
	}

	/**
	 * 停止录制
	 */
	public void stop() {
		if (recorder != null) {
			recorder.stop();
		}
	}

}
