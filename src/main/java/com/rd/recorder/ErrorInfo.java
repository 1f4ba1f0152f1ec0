/*
 * Immutable: all four fields are final and set only by the constructors, so one entry can be
 * handed around without copying.
 */
package com.rd.recorder;

/**
 * One entry of the recorder's error table: the native error number, the result code reported to
 * the app and its message. line is the native source line when the status carried one.
 */
class ErrorInfo {
    final int errorCode;
    final int appResult;
    final String message;
    final int line;

    /**
     * Sets line to 0 for entries that have no source line.
     */
    ErrorInfo(int errorCode, int appResult, String message) {
        this(errorCode, appResult, message, 0);
    }

    ErrorInfo(int errorCode, int appResult, String message, int line) {
        this.errorCode = errorCode;
        this.appResult = appResult;
        this.message = message;
        this.line = line;
    }
}
