package com.rd.recorder.api;

/**
 * Only the first length entries of bins hold valid data.
 */
public interface FilterChain {
    /**
     * @param timestamp 时间戳
     * @param bins      FFT结果
     * @param length    bins 有效数据长度
     */
    int processFrame(int timestamp, float[] bins, int length);
}
