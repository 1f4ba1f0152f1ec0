/*
 * Remote exception that carries a numeric error code, -1 when none is given, plus an optional
 * cause attached through initCause.
 */
package com.rd.recorder;

import android.os.RemoteException;

/**
 * Exception of recorder.
 */
public class RecorderException extends RemoteException {

    private int errorCode = -1;

    public int getErrorCode() {
        return errorCode;
    }

    public RecorderException(int errorCode, String message) {
        this(errorCode, message, null);
    }

    public RecorderException(String message) {
        this(-1, message, null);
    }

    public RecorderException(int errorCode, String message, Throwable cause) {
        super(message);
        this.errorCode = errorCode;
        initCause(cause);
    }
}
