/*
 * Turns camera face-detection results into an overlay bitmap. init stores the preview size, paint
 * and a matrix that maps the camera's face coordinates into preview pixels; drawFaces keeps a copy
 * of the latest faces, maps the first face's rectangle and eye and mouth points through that
 * matrix, and asks the renderer to draw into a transparent bitmap that is then halved in size. All
 * state is static, so drawFaces returns null until init has run, and again after release. Faces
 * tilted beyond 30 degrees produce no bitmap.
 */
package com.rd.recorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Handler;

class FaceOverlay {
    /**
     * Created on the first init and kept until release.
     */
    private static Logger overlayRenderer;
    private static Paint paint;
    private static int previewWidth;
    private static int previewHeight;
    private static int backgroundColor;

    private static int cameraFacing;
    private static boolean mirrored;
    private static Matrix matrix;
    private static RectF faceRect;
    private static boolean enabled = true;
    private static Paint maskPaint;

    /**
     * Clears the renderer's path before setting the new one; does nothing before init.
     */
    static void showMessage(String txt) {
        if (overlayRenderer != null) {
            overlayRenderer.setPath(null);
            overlayRenderer.setPath(txt);
        }
    }

    private static void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final int color = Color.rgb(98, 212, 68);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        paint.setAlpha(180);
        paint.setTextSize(40);
    }
    /**
     * Front cameras are mirrored and back cameras are not; any other facing keeps the previous
     * mirrored value. Paint, matrix and rectangle are rebuilt on each call.
     */
    static void init(Context context, int facing, int rotation, int previewWidth, int previewHeight) {
        setEnabled(true);
        if (overlayRenderer == null) {
            overlayRenderer = new Logger(context);
        }
        FaceOverlay.previewWidth = previewWidth;
        FaceOverlay.previewHeight = previewHeight;
        initPaint();
        backgroundColor = context.getResources().getColor(android.R.color.transparent);
        cameraFacing = facing;
        if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            mirrored = false;
        } else if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            mirrored = true;
        }
        matrix = new Matrix();
        faceRect = new RectF();
        setupMatrix(matrix, mirrored, rotation, FaceOverlay.previewWidth, FaceOverlay.previewHeight);
    }

    /**
     * Drops the renderer, paints, matrix, rectangle and stored faces; with matrix null, drawFaces
     * returns null until init runs again.
     */
    static void release() {
        if (overlayRenderer != null) {
            overlayRenderer.setPath(null);
            overlayRenderer = null;
        }
        if (paint != null) {
            paint.reset();
            paint = null;
        }
        if (matrix != null) {
            matrix = null;
        }
        if (faceRect != null) {
            faceRect = null;
        }

        if (faces != null) {
            faces = null;
        }

        if (maskPaint != null) {
            maskPaint = null;
        }
    }

    static void setEnabled(boolean flag) {
        if (enabled != flag) {
            enabled = flag;
        }
    }

    /**
     * Created when the class loads, so it uses the Looper of the thread that first touches this
     * class.
     */
    private static Handler handler = new Handler();
    private static Runnable clearFacesTask = new Runnable() {
        @Override
        public void run() {
            faces = null;
        }
    };
    private static Camera.Face[] faces;

    /**
     * Returns null when disabled, before init, for no faces, or for a first face tilted more than
     * 30 degrees; otherwise a half-size overlay, e.g. a 1280x720 preview gives 640x360. Only the
     * first face is drawn.
     */
    static Bitmap drawFaces(Camera.Face[] faces) {
        if (!enabled || matrix == null) {
            return null;
        }
        boolean hasFaces = faces != null && faces.length >= 1;
        if (!hasFaces) {
            return null;
        }
        if (hasFaces) {
            handler.removeCallbacks(clearFacesTask);
            int nbrOfFaces = faces.length;
            if (FaceOverlay.faces != null) {
                FaceOverlay.faces = null;
            }
            // Keeps a separate array holding the same Face references.
            FaceOverlay.faces = new Camera.Face[nbrOfFaces];
            for (int i = 0; i < nbrOfFaces; i++) {
                FaceOverlay.faces[i] = faces[i];
            }
        }

        Camera.Face face = FaceOverlay.faces[0];

        Bitmap bitmap = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor);
        // For mirrored cameras the canvas flips horizontally: scale x by -1, then shift by the
        // width, so x maps to width - x.
        if (mirrored) {
            Matrix mirrorMatrix = new Matrix();
            mirrorMatrix.postScale(-1.0f, 1.0f);
            mirrorMatrix.postTranslate(bitmap.getWidth(), 0.0f);
            canvas.setMatrix(mirrorMatrix);
        }

        matrix.postRotate(0);
        canvas.rotate(0);

        if (face != null) {
            faceRect.set(face.rect);
            matrix.mapRect(faceRect);

            // Nothing is drawn until the renderer reports loaded, but the transparent bitmap is
            // still returned.
            if (overlayRenderer.isLoaded()) {
                boolean hasFaceFeatures = face.leftEye != null && face.rightEye != null && face.mouth != null;
                if (hasFaceFeatures) {
                    float[] mappedLeft = new float[2];
                    float[] mappedRight = new float[2];
                    float[] mappedMouth = new float[2];
                    float[] left = new float[]{face.leftEye.x, face.leftEye.y};
                    float[] right = new float[]{face.rightEye.x, face.rightEye.y};
                    matrix.mapPoints(mappedLeft, left);
                    matrix.mapPoints(mappedRight, right);

                    // Tilt is the angle of the eye line in view coordinates.
                    int rotation = angleBetween(mappedLeft, mappedRight);

                    // skip faces tilted too far
                    if (Math.abs(rotation) > 30) {
                        canvas.save();
                        bitmap.recycle();
                        return null;
                    }

                    float[] fmouth = new float[]{face.mouth.x, face.mouth.y};
                    matrix.mapPoints(mappedMouth, fmouth);
                    // The sign is flipped for unmirrored cameras before drawing.
                    int angle = rotation;
                    if (!mirrored) {
                        angle = -angle;
                    }
                    if (!overlayRenderer.isReady()) {
                        overlayRenderer.initialize();
                    }
                    // The face center passed on is the mapped rectangle's midpoint, e.g. a rect
                    // from (100,200) to (300,400) gives (200,300).
                    overlayRenderer.draw(canvas, angle, previewWidth, previewHeight, (int) (faceRect.left + faceRect.width() / 2.0f), (int) (faceRect.top + faceRect.height() / 2.0f), new int[]{(int) mappedLeft[0], (int) mappedLeft[1]}, new int[]{(int) mappedRight[0], (int) mappedRight[1]}, new int[]{(int) mappedMouth[0], (int) mappedMouth[1]}, faceRect);
                } else {
                    if (!overlayRenderer.isReady()) {
                        overlayRenderer.initialize();
                    }
                    overlayRenderer.draw(canvas, 0, previewWidth, previewHeight, (int) (faceRect.left + faceRect.width() / 2.0f), (int) (faceRect.top + faceRect.height() / 2.0f), null, null, null, faceRect);
                }
            }
        }
        canvas.save();
        // The half-size copy replaces the full bitmap, which is recycled.
        if (bitmap != null && !bitmap.isRecycled()) {
            Bitmap bitmap2 = downscaleHalf(bitmap);
            if (bitmap2 != null) {
                bitmap.recycle();
                return bitmap2;
            }
        }
        return bitmap;
    }

    /**
     * Draws src scaled by 0.5 into a new bitmap of half its dimensions; integer division means 721
     * pixels wide gives 360.
     */
    private static Bitmap downscaleHalf(Bitmap src) {
        if (maskPaint == null) {
            maskPaint = new Paint();
            maskPaint.setAntiAlias(true);
        }
        Bitmap bm = Bitmap.createBitmap(src.getWidth() / 2, src.getHeight() / 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Matrix mask = new Matrix();
        mask.postScale(0.5f, 0.5f);
        canvas.drawBitmap(src, mask, maskPaint);
        canvas.save();
        return bm;
    }

    /**
     * Computes asin(dy / distance) in degrees from truncated integer deltas; the result is negated
     * when p1 has the smaller y. E.g. p1 (0,0) and p2 (100,100) give -45. Coincident points give
     * 0/0, and Math.round of NaN yields 0.
     */
    private static int angleBetween(float[] p1, float[] p2) {
        int a2 = (int) Math.abs(p1[0] - p2[0]);
        int b2 = (int) Math.abs(p1[1] - p2[1]);
        int calculatedAngle = Math.round((float) (Math.asin((double) (b2 / Math.sqrt((double) (a2 * a2 + b2 * b2)))) / 3.141592653589793d * 180.0d));

        if (p1[1] < p2[1]) {
            return -calculatedAngle;
        }
        return calculatedAngle;
    }

    // maps camera face coordinates (-1000..1000) to view coordinates
    public static void setupMatrix(Matrix matrix, boolean mirror, int displayOrientation, int viewWidth, int viewHeight) {
        // Steps apply in order: mirror x, rotate by displayOrientation, scale the 2000-unit range
        // to the view, then move the origin to the view center. E.g. with no mirror or rotation in
        // a 1000x500 view, (1000,1000) maps to (1000,500) and (0,0) to (500,250).
        matrix.setScale(mirror ? -1.0f : 1.0f, 1.0f);
        matrix.postRotate((float) displayOrientation);
        matrix.postScale(((float) viewWidth) / 2000.0f, ((float) viewHeight) / 2000.0f);
        matrix.postTranslate(((float) viewWidth) / 2.0f, ((float) viewHeight) / 2.0f);
    }
}
