/*
 * A checked error for a fragment that fails to parse, optionally carrying the exception that
 * caused it.
 */
package com.rd.vecore.exception;

/**
 * AE片段解析失败
 */
public class FragmentException extends MediaException {
    public FragmentException(String message) {
        super(message);
    }

    public FragmentException(String message, Exception cause) {
        super(message, cause);
    }
}
