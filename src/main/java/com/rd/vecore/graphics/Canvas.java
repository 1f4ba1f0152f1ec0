/*
 * Runs native_init at most once. The method is synchronized, and the flag is set only after the
 * call returns, so an init that throws is tried again on the next call.
 */
package com.rd.vecore.graphics;

/**
 * The engine's drawing canvas; initialize() binds its native side once, before the renderer
 * starts.
 */
public class Canvas {
    private static boolean initialized;

    private static native void native_init();

    public static synchronized void initialize() {
        if (!initialized) {
            native_init();
            initialized = true;
        }
    }
}
