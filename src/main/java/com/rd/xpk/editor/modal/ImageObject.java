/*
 * Represents a still image item shown for a set length, 4000 ms when the given duration is not
 * positive. onEditorUpdate derives a crop rect from the display aspect and fit mode. For zoom
 * animations it scales that rect by 1.05 about the frame centre to get the start and end clip
 * rects, then lets the superclass update. Raw image bytes live at key 0 and are carried through
 * the parcel after the superclass data. Scale is stored in hundredths at key 19.
 */
package com.rd.xpk.editor.modal;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.EnhanceVideoEditor;

/**
 * 图片
 * Image media item.
 */
public class ImageObject extends VisualM {

    public static final Parcelable.Creator<ImageObject> CREATOR = new Parcelable.Creator<ImageObject>() {
        @Override
        public ImageObject createFromParcel(Parcel in) {

            ImageObject imageObject = new ImageObject();

            imageObject.restoreFromParcel(in);

            return imageObject;
        }

        @Override
        public ImageObject[] newArray(int size) {
            return new ImageObject[size];
        }
    };
    /**
     * Reused on every update and reset to the full frame first.
     */
    private Rect cropRect = new Rect();

    protected ImageObject() {
    }

    /**
     * @param other
     */
    public ImageObject(ImageObject other) {
        super(other);
    }

    /**
     * Constructor
     *
     * @param path        Set image path
     * @param duration
     * @param videoWidth
     * @param videoHeight
     */
    public ImageObject(String path, int duration, int videoWidth, int videoHeight) {

        this();

        // Non-positive durations fall back to 4000 ms.
        if (duration <= 0)
            duration = 4000;

        this.setHighSlot(videoWidth);
        this.setSlot(videoHeight);

        this.setLength(duration);

        this.setPath(path);

        // New images default to the zoom-out animation.
        setZoomOut(true);
    }

    /**
     * Get screen scaling
     *
     * @return
     */
    public float getScale() {
        // Converts hundredths, e.g. 150 gives 1.5.
        return ((float) this.native_getInteger(19) / (100.0F));
    }

    /**
     * on editor update
     *
     * @param videoWidth
     * @param videoHeight
     * @param editor
     */
    @Override
    public void onEditorUpdate(int videoWidth, int videoHeight, EnhanceVideoEditor editor) {

        boolean bO = false;

        cropRect.set(0, 0, videoWidth, videoHeight);

        float aspect = this.getDisplayAspect();

        int mode = getMode();

        // Mode 0 keeps the full frame and skips setCropRects; other modes compare both ratios
        // after roundToTenth and set the crop even when they match.
        if (mode != 0) {
            float mDisplayRatio = roundToTenth(aspect);
            float videoRatio = roundToTenth((float) videoWidth / videoHeight);

            if (mDisplayRatio != videoRatio) {

                int w;
                // Mode 2 defers to fitInside. Otherwise a frame wide enough is centred
                // horizontally, e.g. 1920x1080 at aspect 1.0 gives w 1080 and crop 420 to 1500;
                // else it is centred vertically, e.g. 1080x1920 gives crop top 420 to bottom 1500.
                if (mode == 2) {
                    fitInside(aspect, videoWidth, videoHeight, cropRect);
                } else if (videoWidth >= (w = Math.round(videoHeight * aspect))) {
                    cropRect.top = 0;
                    cropRect.right = (cropRect.left = (videoWidth - w) / 2) + w;
                    cropRect.bottom = videoHeight;
                } else {
                    w = (int) ((float) videoWidth / aspect);
                    cropRect.left = 0;
                    cropRect.right = videoWidth;
                    cropRect.bottom = (cropRect.top = (videoHeight - w) / 2) + w;
                }
            }
            bO = true;
        }

        if (bO)
            setCropRects(cropRect, null);

        // Zoom-out goes from the crop to the crop scaled by 1.05 about the centre, and zoom-in
        // swaps them; e.g. (0,0,1000,1000) in a 1000x1000 frame becomes (-25,-25,1025,1025).
        if (this.getAnimationType() == M.AnimationType.MO_ANIMATION_TYPE_ZOOM_OUT) {
            RectF srcRect = new RectF(cropRect), dstRect = new RectF();
            matrix.reset();
            matrix.setScale(1.05f, 1.05f, videoWidth / 2f, videoHeight / 2f);
            matrix.mapRect(dstRect, srcRect);
            setClipRectsF(srcRect, dstRect, videoWidth, videoHeight);
        } else if (this.getAnimationType() == M.AnimationType.MO_ANIMATION_TYPE_ZOOM_IN) {
            RectF srcRect = new RectF(cropRect), dstRect = new RectF();
            matrix.reset();
            matrix.setScale(1.05f, 1.05f, videoWidth / 2f, videoHeight / 2f);
            matrix.mapRect(dstRect, srcRect);
            setClipRectsF(dstRect, srcRect, videoWidth, videoHeight);
        }


        // Called last so the superclass works with the rects set above.
        super.onEditorUpdate(videoWidth, videoHeight, editor);
    }

    @Override
    protected void restoreFromParcel(Parcel in) {
        super.restoreFromParcel(in);


        // Read after the superclass data, matching writeToParcel, which writes the bytes last.
        byte[] bytes = in.createByteArray();

        this.native_setData(0, bytes);
    }

    /**
     * @param bmpData
     * @param width
     * @param height
     */
    public void setImageData(byte[] bmpData, int width, int height) {

        // Null or empty data is ignored; otherwise the path is cleared so the bytes at key 0
        // become the source, and the slots take the given size.
        if (bmpData == null || bmpData.length == 0)
            return;

        this.setPath((String) null);

        this.setHighSlot(width);
        this.setSlot(height);

        this.native_setData(0, bmpData);

    }

    /**
     * @param value scale between 0.2 and 5
     * @return false if the value is out of range
     */
    public boolean setScale2(float value) {
        // Accepts 0.2 to 5 (NaN fails the negated check) and stores hundredths, e.g. 2.5 becomes
        // 250.
        if (!(value >= 0.2 && value <= 5))
            return false;

        value *= 100.0F;

        this.native_setData(19, (int) value);

        return true;
    }

    @Override
    public M copyItem() {
        return new ImageObject(this);
    }

    @Override
    public void setLength(int duration) {
        super.setLength(duration);
    }

    @Override
    protected int getType() {
        setId(hashCode());
        return 2;
    }

    /**
     * @param adapter
     */
    public void setFitToFrame(boolean adapter) {
        // Flag bit 8 toggles fit-to-frame.
        if (adapter)
            addFlags(8L);
        else
            clearFlags(8L);
    }

    /**
     * 设置自动缩放 Set auto zoom
     *
     * @param autoZoom
     */
    public void setZoomOut(boolean autoZoom) {
        // true selects zoom-out and false selects zoom-in; onEditorUpdate reads the choice.
        setAnimationType(autoZoom ? M.AnimationType.MO_ANIMATION_TYPE_ZOOM_OUT :
                M.AnimationType.MO_ANIMATION_TYPE_ZOOM_IN);
    }

    /**
     * @param angle
     */
    public void setRotation2(int angle) {
        this.native_setData(21, angle);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        byte[] bytes = this.native_getByteArray(0);

        dest.writeByteArray(bytes);

    }

    /**
     * Length of one pass of the image animation, in ms; 0 lets the animation span the item.
     */
    private int animationDuration = 0;
    /**
     * Whether the item is blended with the layers under it by its blend factor.
     */
    private boolean blendEnabled = false;

    public void setAnimationDuration(int durationMs) {
        // Negative durations are clamped to 0.
        animationDuration = Math.max(0, durationMs);
    }

    public void setBlendEnabled(boolean enabled) {
        blendEnabled = enabled;
    }
}
