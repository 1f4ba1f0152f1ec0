/*
 * Stateless helpers that fit the preview to what a Camera 1 device reports: the nearest size, a
 * frame rate range, a listed preview rate, and the rotation between camera sensor, display and
 * device. Each works on the lists the camera returns. Each leaves settings untouched when a list
 * is missing or, for frame rates, holds no match.
 */
package com.rd.recorder;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

import java.util.List;

/**
 * Camera 1 parameter helpers: supported modes, sizes, frame rates and rotations.
 */
@SuppressWarnings("deprecation")
class ParamUtils {

    static boolean containsMode(String mode, List<String> modes) {
        // A null mode or a null list counts as unsupported.
        return mode != null && modes != null && modes.contains(mode);
    }

    /**
     * Changes size to the supported size nearest to it; it stays as it is when nothing is listed.
     */
    static void fitSize(Camera.Size size, List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty())
            return;
        Camera.Size best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (Camera.Size candidate : sizes) {
            // Distance is the sum of the width and height gaps. For 1280x720, the sizes 1280x960
            // (240) and 1920x1080 (1000) make the first win. On a tie the earlier listed size
            // stays, since only a strictly smaller distance replaces it.
            int distance = Math.abs(candidate.width - size.width) + Math.abs(candidate.height - size.height);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = candidate;
            }
        }
        size.width = best.width;
        size.height = best.height;
    }

    /**
     * Degrees 0, 90, 180 or 270 of the display's current rotation.
     */
    static int readDisplayRotation(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * The clockwise rotation that turns the camera's image upright on the display; the front
     * camera's image is mirrored first.
     */
    static int getCameraRotation(Context context, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = readDisplayRotation(context);
        // Example: a front camera mounted at 270 on a display at 0 gives (360 - 270) % 360 = 90; a
        // back camera at 90 on a display at 90 gives 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            return (360 - (info.orientation + degrees) % 360) % 360;
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * Picks the supported range that holds fps (in thousandths) with the highest lower bound.
     */
    static void setFpsRange(Camera.Parameters parameters, int fps) {
        List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
        if (ranges == null)
            return;
        int[] best = null;
        for (int[] range : ranges) {
            // With fps 30000 and ranges [15000,30000] and [30000,30000], both hold it and the
            // second wins for its higher lower bound. If none holds fps, the parameters keep their
            // current range.
            if (range[0] <= fps && fps <= range[1] && (best == null || range[0] > best[0]))
                best = range;
        }
        if (best != null)
            parameters.setPreviewFpsRange(best[0], best[1]);
    }

    /**
     * Sets the preview frame rate when the camera lists it.
     */
    static void setPreviewFps(Camera camera, int fps) {
        Camera.Parameters parameters = camera.getParameters();
        List<Integer> rates = parameters.getSupportedPreviewFrameRates();
        if (rates != null && rates.contains(fps)) {
            parameters.setPreviewFrameRate(fps);
            camera.setParameters(parameters);
        }
    }

    /**
     * Rounds the device orientation to a multiple of 90 degrees, keeping the last value until the
     * device has turned 50 degrees away from it (-1 means none yet).
     */
    static int smoothAngle(int orientation, int last) {
        boolean change = last == -1;
        if (!change) {
            int distance = Math.abs(orientation - last);
            distance = Math.min(distance, 360 - distance);
            change = distance >= 50;
        }
        // Adding 45 rounds to the nearest quarter turn: 350 gives 395 / 90 * 90 = 360, folded to
        // 0. With last at 0, a reading of 40 is under 50 away and keeps 0, while 100 turns it to
        // 90.
        if (change)
            return ((orientation + 45) / 90 * 90) % 360;
        return last;
    }
}
