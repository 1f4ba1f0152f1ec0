/*
 * A MediaException subtype for setup or build failures. Its single-argument form accepts an
 * Exception, not any Throwable.
 */
package com.rd.vecore.exception;

/**
 * VECore初始化或构建失败
 */
public class VecoreException extends MediaException {
    public VecoreException(String message) {
        super(message);
    }

    public VecoreException(String message, Throwable cause) {
        super(message, cause);
    }

    public VecoreException(Exception cause) {
        super(cause);
    }
}
