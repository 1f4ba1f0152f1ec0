/*
 * The checked root of the core's exceptions, built from a message, a cause, or both.
 */
package com.rd.vecore.exception;

/**
 * 媒体异常：核心各类错误的基类
 */
public class MediaException extends Exception {
    public MediaException(String message) {
        super(message);
    }

    public MediaException(String message, Throwable cause) {
        super(message, cause);
    }

    public MediaException(Throwable cause) {
        super(cause);
    }
}
