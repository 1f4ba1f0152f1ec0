/*
 * A MusicException built from a message only, for invalid arguments.
 */
package com.rd.vecore.exception;

/**
 * 参数无效
 */
public class InvalidArgumentException extends MusicException {
    public InvalidArgumentException(String message) {
        super(message);
    }
}
