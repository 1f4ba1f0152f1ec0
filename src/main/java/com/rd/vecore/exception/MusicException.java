/*
 * A MediaException subtype for bad media parameters, built from a message only.
 */
package com.rd.vecore.exception;

/**
 * 媒体(音乐、场景、字幕)参数异常
 */
public class MusicException extends MediaException {
    public MusicException(String message) {
        super(message);
    }
}
