/*
 * Each body is throw null, so every call raises NullPointerException.
 */
package com.rd.recorder;

/**
 * Stub of the recorder; every method throws.
 */
class RecorderStub {
    public void sendCommand(int action, String json, String path, double value) throws RecorderException {
        throw null;
    }


    public boolean isRunning() {
        throw null;
    }

    void stop() {
        throw null;
    }

    public boolean isEnabled() {
        throw null;
    }


}
