/*
 * Passes each batch of camera face-detection results to the given Handler as message 501, with the
 * Camera.Face array as obj.
 */
package com.rd.recorder;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

@SuppressWarnings("deprecation")
class FaceForwarder implements Camera.FaceDetectionListener {
	private Handler handler;

	public FaceForwarder(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onFaceDetection(Camera.Face[] faces, Camera camera) {
		Message message = handler.obtainMessage();
		// 人脸检测结果消息
		message.what = 501;
		message.obj = faces;
		message.sendToTarget();
	}
}
