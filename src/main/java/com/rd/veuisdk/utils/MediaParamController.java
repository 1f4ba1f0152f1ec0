/*
 * Applies float values by parameter type, sets speed, resets, and exposes the parameter object.
 */
package com.rd.veuisdk.utils;

public interface MediaParamController {
    void applyParam(int type, float value);

    void setSpeed(float mSpeed);

    void reset();

    IMediaParamImp getMediaParam();
}
