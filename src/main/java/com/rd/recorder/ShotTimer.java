/*
 * Counts time from resetTimer. Each checkTimeout asks LiveRecorder to reconnect and returns 1
 * until 30,000 ms have passed, then reports the timeout and returns 0.
 */
package com.rd.recorder;

class ShotTimer {
	private static long startTime = 0;
	private static int MAX_TIME = 30 * 1000;

	static void resetTimer() {
		startTime = System.currentTimeMillis();
	}

	static int checkTimeout() {
		long stopTime = System.currentTimeMillis();
		boolean timeout = (stopTime - startTime) >= MAX_TIME;

		if (!timeout)
			LiveRecorder.getInstance().reconnect();
		else
			LiveRecorder.getInstance().onReconnectTimeout();

		return timeout ? 0 : 1;
	}

	static int getTimeoutMillis() {
		return MAX_TIME;
	}

}
