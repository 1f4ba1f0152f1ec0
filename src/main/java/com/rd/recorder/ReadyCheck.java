/*
 * Declares a single query that reports whether the implementer is ready.
 */
package com.rd.recorder;

public interface ReadyCheck {
    boolean isReady();
}
