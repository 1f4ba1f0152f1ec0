/*
 * Receives camera opened and ready events, rotation changes and touches, and exposes the zoom
 * range, the current zoom and a zoom setter.
 */
package com.rd.recorder;

import android.hardware.Camera;
import android.view.MotionEvent;

public interface CameraListener {
    void onCameraReady();

    void onCameraOpened(Camera camera);

    void onRotationChanged(int newValue);

    boolean onTouch(MotionEvent event);

    int getMaxZoom();

    int getZoom();

    void setZoom(int zoom);
}
