/*
 * Places an overlay view built by a subclass over a camera preview, and turns it into a bitmap
 * sized for the recorded frame. attach wraps the view from createView in a RotateRelativeLayout
 * and adds that layout to the host. layoutOsd re-places the layout when the rotation changes,
 * either by gravity with a wrapped size or by a fractional rect chosen per orientation. Both steps
 * store the container size, offsets and margin ratios that renderBitmap later reads to scale the
 * view and fill sizeRect. Callbacks go through one main-looper Handler, and dismiss detaches the
 * layout and recycles the cached bitmap.
 */
package com.rd.recorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.RelativeLayout;

import com.rd.lib.ui.RotateRelativeLayout;

public abstract class OsdOverlay {
    /**
     * Size of the area that osdLeft to osdBottom are fractions of; attach and layoutOsd set it and
     * syncRectFromView divides by it, so the start value of 1 is kept nonzero.
     */
    private int parentHeight = 1;
    private int parentWidth = 1;
    /**
     * Host or frame size used to turn fractions into pixels; at 90 or 270 degrees, layoutOsd
     * stores the frame height here as the width and the frame width as the height.
     */
    private int containerWidth = 1;
    private int containerHeight = 1;
    /**
     * Absolute left and top of the host or frame; gravity mode uses them as margins, and
     * syncRectFromView subtracts them when it turns pixels back into fractions.
     */
    private int offsetY = 1;
    private int offsetX = 1;
    /**
     * One main-thread handler is shared by postRunnable, postDelayedRunnable, dismiss and
     * removeRunnable, so a runnable posted through one of them can be cancelled through another.
     */
    private Handler handler;
    /**
     * Subclass builds the overlay view; if it returns null, attach adds nothing and returns null.
     */
    protected abstract View createView(Context context);

    Context getContext() {
        return context;
    }

    public OsdOverlay(Context context) {
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
    }

    private Context context;
    /**
     * Host the overlay was last attached to; setOSDRect, setOSDVisible and detachOsd act on it
     * only when it is non-null.
     */
    private CameraCoderBaseView host;
    /**
     * Wrapper that is rotated and positioned around the overlay view; its parent is the frame that
     * layoutOsd measures.
     */
    private RotateRelativeLayout rotateLayout;
    protected abstract void refresh();

    protected abstract void onViewAdded(View overlayView);

    /**
     * Default reaction to an orientation change only hides the given view, and does nothing for
     * null.
     */
    public void onOriChange(View view) {
        if (view != null)
            view.setVisibility(View.INVISIBLE);
    }

    /**
     * Gravity used while useRect is false; positionRect also reads it to align the bitmap inside
     * the frame.
     */
    private int gravity = Gravity.BOTTOM | Gravity.LEFT; //默认左下
    /**
     * Current overlay edges as fractions from 0 to 1 of the container; applyRect loads them from a
     * rect and syncRectFromView loads them from the laid-out view.
     */
    private float osdLeft = 0.1f, osdTop = 0.9f, osdRight = 1f, osdBottom = 1f;
    /**
     * Rect mode gives the overlay a fixed size from the fractions; gravity mode wraps its content
     * and places it by gravity.
     */
    private boolean useRect = false;
    /**
     * Used at rotations 0 and 180; rotatedRect, whose default is this rect with its axes swapped,
     * is used at 90 and 270.
     */
    private RectF normalRect = new RectF(0.25f, 0.4f, 0.75f, 0.6f);
    private RectF rotatedRect = new RectF(0.4f, 0.25f, 0.6f, 0.75f);

    @Deprecated
    public void setOSDGravity(int gravity) {
        this.gravity = gravity;
        useRect = false;
    }

    /**
     * Stores both rects and, when attached, re-places the overlay at once through detachOsd, which
     * reruns layoutOsd with the host's rotation.
     */
    public void setOSDRect(RectF normalRect, RectF rotatedRect) {
        this.normalRect = normalRect;
        this.rotatedRect = rotatedRect;
        applyRect(true);
        useRect = true;
        if (host != null) {
            detachOsd(host.overlayView, host.isSwappedDimensions());
        }
    }

    private int visibility = View.VISIBLE;

    public void setOSDVisible(int visibility) {
        // layoutOsd reapplies the stored value, so it lasts across relayouts; the view is changed
        // only when its visibility differs.
        this.visibility = visibility;
        if (host != null && host.overlayView != null && host.overlayView.getVisibility() != this.visibility) {
            host.overlayView.setVisibility(this.visibility);
        }
    }

    /**
     * Loads the edge fractions from normalRect when the argument is true, otherwise from
     * rotatedRect, and clamps each to 0..1, so a left of -0.2 becomes 0 and a right of 1.3 becomes
     * 1. A null rect falls back to the lower-right quarter, 0.5 to 1 on both axes.
     */
    private void applyRect(boolean normal) {
        RectF rectF = null;
        if (normal) {
            rectF = normalRect;
        } else {
            rectF = rotatedRect;
        }
        if (rectF != null) {
            osdLeft = Math.max(0, Math.min(1f, rectF.left));
            osdTop = Math.max(0, Math.min(1f, rectF.top));
            osdRight = Math.max(0, Math.min(1f, rectF.right));
            osdBottom = Math.max(0, Math.min(1f, rectF.bottom));
        } else {
            osdLeft = 0.5f;
            osdTop = 0.5f;
            osdRight = 1f;
            osdBottom = 1f;
        }
    }

    /**
     * Reads back, once laid out, where the gravity placed the view as fractions of the parent.
     */
    private void syncRectFromView(final View overlayView) {
        // After 500 ms, divides each edge minus the offset by the parent size: with parentWidth
        // 1080, offsetX 0 and a left of 108, osdLeft becomes 0.1.
        overlayView.postDelayed(new Runnable() {
            @Override
            public void run() {
                osdLeft = (float) ((overlayView.getLeft() - offsetX + 0.0) / parentWidth);
                osdTop = (float) ((overlayView.getTop() - offsetY + 0.0) / parentHeight);
                osdRight = (float) ((overlayView.getRight() - offsetX + 0.0) / parentWidth);
                osdBottom = (float) ((overlayView.getBottom() - offsetY + 0.0) / parentHeight);
            }
        }, 500);
    }

    private boolean portrait = true;
    private Bitmap bitmap;

    /**
     * Cancels any queued copy of the runnable and the pending hideTask first, so only the latest
     * post of the runnable stays queued.
     */
    void postRunnable(Runnable runnable) {
        removeRunnable(runnable);
        handler.post(runnable);
    }

    /**
     * The view is only a null check: a null view posts nothing and returns false; otherwise any
     * pending copy is removed and the Handler's result is returned.
     */
    boolean postDelayedRunnable(View view, Runnable runnable, long delay) {
        if (view != null) {
            handler.removeCallbacks(runnable);
            return handler.postDelayed(runnable, delay);
        }
        return false;
    }


    /**
     * release view
     *
     * @param overlayView OSD view.
     * @param container   view layout.
     * @param runnable    task to cancel
     */
    void dismiss(View overlayView, FrameLayout container, Runnable runnable) {
        handler.removeCallbacks(runnable);
        if (rotateLayout != null) {
            // Stops a pending re-show from making the layout visible again while it is being
            // removed.
            rotateLayout.removeCallbacks(hideTask);
        }
        detachFromLayout(overlayView, container);
        // Any bitmap that renderBitmap returned earlier is recycled here, and the next
        // renderBitmap call allocates a new one.
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
        }
    }

    private void removeRunnable(Runnable runnable) {
        handler.removeCallbacks(runnable);
        if (rotateLayout != null) {
            rotateLayout.removeCallbacks(hideTask);
        }
    }

    /**
     * Rescales a pixel size from the device density to the target density with rounded division,
     * then raises it to the next multiple of 4. For value 100, target 480 and device 320: (48000 +
     * 160) / 320 = 150, then 150 + 2 = 152; a result already divisible by 4 still gains 4. Equal
     * or zero densities return the value unchanged.
     */
    private int scaleForDensity(int value, int density) {
        int currentDensity = context.getResources().getDisplayMetrics().densityDpi;
        if (currentDensity != 0 && density != 0 && currentDensity != density) {
            int e = value * density + (currentDensity >> 1);
            value = e / currentDensity;
            value += (4 - (value % 4));
        }
        return value;
    }

    /**
     * @param portrait orientation
     */
    void setPortrait(boolean portrait) {
        // Selects the branch renderBitmap takes; renderBitmap's int parameter named portrait is a
        // different value.
        this.portrait = portrait;
    }

    /**
     * Re-shows the layout; layoutOsd posts it 150 ms after each relayout, and each cancel path
     * removes it first.
     */
    private Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            if (rotateLayout != null) {
                rotateLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Hides the layout, sets its orientation, loads normalRect or rotatedRect, measures the
     * overlay's grandparent, which must be a FrameLayout, and sets new margins and size. Any
     * rotation other than 0, 90 and 180 uses the 270 formulas. Nothing happens before attach has
     * created the layout.
     */
    void layoutOsd(int rotation, final View overlayView) {
        if (rotateLayout != null) {
            rotateLayout.removeCallbacks(hideTask);
            rotateLayout.setVisibility(View.GONE);
            rotateLayout.setOrientation(rotation);
            if (rotateLayout != null) {
                if (rotation == 0 || rotation == 180) {
                    applyRect(true);
                } else {
                    applyRect(false);
                }
                if (rotation == 0 || rotation == 180) {
                    // The grandparent is the host that holds rotateLayout; its size and position
                    // are read again on every call, so a resized host is picked up.
                    FrameLayout frameLayout = (FrameLayout) overlayView.getParent().getParent();
                    containerWidth = frameLayout.getWidth();
                    containerHeight = frameLayout.getHeight();
                    offsetX = Math.abs(frameLayout.getLeft());
                    offsetY = Math.abs(frameLayout.getTop());
                    parentWidth = containerWidth;
                    parentHeight = containerHeight;
                    int left, top, right, bottom;
                    int containerWidth = this.containerWidth;
                    int containerHeight = this.containerHeight;
                    // At 180 degrees the rect is mirrored on both axes: with a width of 1000 and
                    // edges from 0.1 to 0.4, left becomes 600 and right 900.
                    if (rotation == 180) {
                        left = (int) (containerWidth * (1 - osdRight));
                        top = (int) (containerHeight * (1 - osdBottom));
                        right = (int) (containerWidth * (1 - osdLeft));
                        bottom = (int) (containerHeight * (1 - osdTop));
                    } else {
                        left = (int) (containerWidth * osdLeft);
                        top = (int) (containerHeight * osdTop);
                        right = (int) (containerWidth * osdRight);
                        bottom = (int) (containerHeight * osdBottom);
                    }
                    LayoutParams lp = null;
                    // Gravity mode wraps the content, keeps the host offsets as margins, and
                    // schedules syncRectFromView so the fractions follow where gravity put the
                    // view.
                    if (!useRect) {
                        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        lp.gravity = gravity; //自适应模式
                        syncRectFromView(overlayView);
                    } else {
                        lp = new LayoutParams(right - left, bottom - top);
                    }
                    lp.leftMargin = useRect ? left : offsetX;
                    lp.rightMargin = offsetX;
                    lp.topMargin = useRect ? top : offsetY;
                    lp.bottomMargin = offsetY;
                    if (useRect) {
                        // renderBitmap reads these ratios; here they come from the pixel margin,
                        // so at 180 degrees they hold the mirrored position.
                        marginRatioX = lp.leftMargin / (this.containerWidth + 0f);
                        marginRatioY = lp.topMargin / (this.containerHeight + 0f);
                    }
                    rotateLayout.setLayoutParams(lp);
                    if (rotateLayout.getVisibility() != View.VISIBLE) {
                        rotateLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    FrameLayout frameLayout = (FrameLayout) overlayView.getParent().getParent();
                    // turned by 90 or 270 degrees, so width and height swap
                    containerHeight = frameLayout.getWidth();
                    containerWidth = frameLayout.getHeight();
                    offsetX = Math.abs(frameLayout.getLeft());
                    offsetY = Math.abs(frameLayout.getTop());
                    parentHeight = containerHeight;
                    parentWidth = containerWidth;
                    int left, top, right, bottom;
                    int containerWidth = this.containerWidth;
                    int containerHeight = this.containerHeight;
                    // Rotation 90 maps the rect's vertical fractions onto the horizontal axis: on
                    // a frame 1080 wide and 1920 tall, edges (0.1, 0.2, 0.5, 0.4) give left 216,
                    // top 960, right 432 and bottom 1728.
                    if (rotation == 90) {
                        left = (int) (containerHeight * osdTop);
                        top = (int) (containerWidth * (1 - osdRight));
                        right = (int) (containerHeight * osdBottom);
                        bottom = (int) (containerWidth * (1 - osdLeft));
                    } else {
                        left = (int) (containerHeight * (1 - osdBottom));
                        top = (int) (containerWidth * osdLeft);
                        right = (int) (containerHeight * (1 - osdTop));
                        bottom = (int) (containerWidth * osdRight);
                    }
                    LayoutParams lp = null;
                    // Unlike the 0/180 branch, gravity mode here does not schedule
                    // syncRectFromView.
                    if (!useRect) {
                        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        lp.gravity = gravity; //自适应模式
                    } else {
                        lp = new LayoutParams(right - left, bottom - top);
                    }
                    lp.leftMargin = useRect ? left : offsetX;
                    lp.rightMargin = offsetX;
                    lp.topMargin = useRect ? top : offsetY;
                    lp.bottomMargin = offsetY;
                    if (useRect) {
                        // Here the ratios are the rect fractions as loaded, not the pixel margins
                        // divided by the size.
                        marginRatioX = osdLeft;
                        marginRatioY = osdTop;
                    }
                    rotateLayout.setLayoutParams(lp);
                    if (rotateLayout.getVisibility() != View.VISIBLE) {
                        rotateLayout.setVisibility(View.VISIBLE);
                    }
                }
                // Reapplies the visibility last given to setOSDVisible.
                applyVisibility(overlayView);
            }
            rotateLayout.postDelayed(hideTask, 150);
        }
    }

    private void applyVisibility(View overlayView) {
        if (overlayView != null && overlayView.getVisibility() != visibility) {
            overlayView.setVisibility(visibility);
        }
    }


    /**
     * Creates the overlay, wraps it, adds the wrapper to startView, and takes sizes and offsets
     * from startView; portrait picks normalRect or rotatedRect. At rotation 0 or 180 the params
     * are built here from the fractions scaled to the host; other rotations add the wrapper
     * invisible and defer to layoutOsd. Returns null when createView gives none, after only host
     * has been updated.
     */
    View attach(final CameraCoderBaseView startView, boolean portrait, int rotation) {
        this.host = startView;
        if (rotateLayout != null) {
            rotateLayout.removeCallbacks(hideTask);
        }
        final View overlayView = createView(getContext());
        if (overlayView == null) {
            return null;
        }
        applyRect(portrait);
        rotateLayout = new RotateRelativeLayout(startView.getContext());
        offsetX = Math.abs(startView.getLeft());
        offsetY = Math.abs(startView.getTop());
        containerWidth = startView.getWidth();
        containerHeight = startView.getHeight();
        parentWidth = containerWidth;
        parentHeight = containerHeight;
        // In rect mode the overlay fills the wrapper, so the wrapper's layout size sets the
        // overlay's size.
        if (useRect) {
            rotateLayout.addView(overlayView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        } else {
            rotateLayout.addView(overlayView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        }
        if (rotation == 0 || rotation == 180) {
            int left = (int) (parentWidth * osdLeft);
            int top = (int) (parentHeight * osdTop);
            int right = (int) (parentWidth * osdRight);
            int bottom = (int) (parentHeight * osdBottom);
            LayoutParams lp = null;
            if (!useRect) {
                lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.gravity = gravity; //自适应模式
                syncRectFromView(overlayView);
            } else {
                lp = new LayoutParams(right - left, bottom - top);
            }
            // Both branches set the same margins.
            if (portrait) { //portrait mode.
                lp.leftMargin = useRect ? left : offsetX;
                lp.rightMargin = offsetX;
                lp.topMargin = useRect ? top : offsetY;
                lp.bottomMargin = offsetY;
            } else { //landscape mode.
                lp.leftMargin = useRect ? left : offsetX;
                lp.rightMargin = offsetX;
                lp.topMargin = useRect ? top : offsetY;
                lp.bottomMargin = offsetY;
            }
            if (useRect) {
                marginRatioX = lp.leftMargin / (containerWidth + 0f);
                marginRatioY = lp.topMargin / (containerHeight + 0f);
                // The pixel-based ratios computed just above are overwritten, so the ratios end as
                // the rect fractions.
                marginRatioX = osdLeft;
                marginRatioY = osdTop;
            }
            startView.addView(rotateLayout, lp);
        } else {
            rotateLayout.setVisibility(View.INVISIBLE);
            // Added before layoutOsd, because layoutOsd measures the overlay's grandparent, which
            // is startView only once the wrapper is inside it.
            startView.addView(rotateLayout);
            layoutOsd(rotation, overlayView);
        }
        return overlayView;
    }

    /**
     * Cancels the pending re-show and re-places the overlay for the host's current rotation; with
     * no view or no host it does nothing more.
     */
    void detachOsd(View parent, boolean landscape) {
        if (rotateLayout != null) {
            rotateLayout.removeCallbacks(hideTask);
        }
        if (parent != null && host != null) {
            layoutOsd(host.rotation, parent);
        }
    }

    /**
     * detach osd view from parent.
     *
     * @param parent osd view.
     */
    void detachFromLayout(View parent, FrameLayout container) {
        // Removes the wrapper only while the overlay exists and both the container and the wrapper
        // are visible, so a hidden wrapper stays attached. Any exception, such as one from a null
        // container, is printed and swallowed.
        try {
            if (parent != null && container.getVisibility() == View.VISIBLE) {
                if (rotateLayout != null && rotateLayout.getVisibility() == View.VISIBLE) {
                    container.removeView(rotateLayout);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Left and top of the overlay as fractions of the container in rect mode; attach and layoutOsd
     * write them, and renderBitmap uses them to place the bitmap in the frame.
     */
    private float marginRatioX = 0f, marginRatioY = 0f;

    /**
     * Forwards to the subclass hook onViewAdded.
     */
    void notifyViewCreated(View overlayView) {
        onViewAdded(overlayView);
    }

    /**
     * Rendering OSD and calculating drawing position.
     *
     * @param overlayView osd view.
     * @param sizeRect    receives the drawing position relative to the frame.
     * @return bitmap if available.
     */
    Bitmap renderBitmap(View overlayView, int portrait, int offset, int osdWidth, int widthHeight, boolean landscape, int widthOfRes, int heightOfRes, RectF sizeRect) {
        // Returns null until the view has a size. The target size comes from one of three branches
        // chosen by setPortrait and useRect and is capped at 480 per side. The view is drawn into
        // one cached bitmap that later calls reuse and overwrite, and sizeRect gets fractions of
        // the resolution, swapped when landscape.
        int drawWidth = overlayView.getWidth();
        int drawHeight = overlayView.getHeight();
        if (drawWidth <= 0 || drawHeight <= 0) {
            return null;
        }
        int newWidth = 0;
        int newHeight = 0;
        int newDensity = 320;
        if (this.portrait) { //portrait mode.
            if (useRect) {
                if (landscape) {
                    // Rect mode scales the on-screen size by resolution over container size: a
                    // view 540 wide on a 1080 container with widthOfRes 720 becomes 360.
                    newWidth = drawWidth * heightOfRes / containerWidth;
                    newHeight = drawHeight * widthOfRes / containerHeight;
                } else {
                    newWidth = drawWidth * widthOfRes / containerWidth;
                    newHeight = drawHeight * heightOfRes / containerHeight;
                }
            } else {
                // Gravity mode picks a density from the frame size passed as offset and osdWidth,
                // and rescales both sides through scaleForDensity.
                newDensity = densityForSize(offset, osdWidth);
                newWidth = scaleForDensity(drawWidth, newDensity);
                newHeight = scaleForDensity(drawHeight, newDensity);
            }
        } else {// landscape mode.
            if (landscape) {
                newWidth = widthHeight * drawWidth / containerWidth;
                newHeight = osdWidth * drawHeight / containerHeight;
            } else {
                newWidth = osdWidth * drawWidth / containerWidth;
                newHeight = widthHeight * drawHeight / containerHeight;
            }
        }
        // the bitmap keeps at most 480 pixels on its longer side
        int bitmapWidth = newWidth;
        int bitmapHeight = newHeight;
        // Keeps the aspect ratio while capping: 960 by 240 has a ratio of 4 and becomes 480 by
        // 120.
        float ratio = newWidth / (newHeight + 0f);
        if (newWidth > 480 || newHeight > 480) {
            if (newWidth > newHeight) {
                bitmapWidth = 480;
                bitmapHeight = (int) (480f / ratio);
            } else {
                bitmapHeight = 480;
                bitmapWidth = (int) (480f * ratio);
            }
        }
        // The bitmap is reused while its size matches; a size change recycles it, so a bitmap
        // returned earlier must not be drawn after that.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888); //ARGB_8888
        } else {
            if (bitmapWidth != bitmap.getWidth() || bitmapHeight != bitmap.getHeight()) {
                bitmap.recycle();
                bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);//ARGB_8888
            }
        }
        Canvas canvas = new Canvas(bitmap);
        // The draw filter adds anti-aliasing and bitmap filtering to every draw on this canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        int resWidth = landscape ? heightOfRes : widthOfRes;
        int resHeight = landscape ? widthOfRes : heightOfRes;
        if (this.portrait) {
            if (useRect) {
                int left = 0;
                int top = 0;
                if (landscape) {
                    left = (int) (heightOfRes * marginRatioX);
                    top = (int) (widthOfRes * marginRatioY);
                } else {
                    left = (int) (widthOfRes * marginRatioX);
                    top = (int) (heightOfRes * marginRatioY);
                }
                float ratioX = (bitmapWidth / (drawWidth + 0f));
                float ratioY = (bitmapHeight / (drawHeight + 0f));
                // Here portrait and offset are the int parameters, not the field.
                float preRatio = portrait / (offset + 0f);
                float frameHeight = resHeight;
                int newTop = 0;
                // For a square resolution the frame is stretched by portrait/offset, and the
                // overlay moves down by half the extra height: 720 by 720 with 1280 and 720 gives
                // frameHeight 1280 and newTop 280.
                if (widthOfRes == heightOfRes) {
                    frameHeight = resHeight * preRatio;
                    newTop = (int) ((frameHeight - resHeight) / 2f);
                }
                if (landscape) {
                    sizeRect.set(left / (resWidth + 0f), (top + newTop) / (frameHeight + 0f),
                            left / (resWidth + 0f) + newWidth / (resWidth + 0f)
                            , (top + newTop) / (frameHeight + 0f) + newHeight / (frameHeight + 0f));
                } else {
                    sizeRect.set(left / (resWidth + 0f), (top + newTop) / (frameHeight + 0f),
                            left / (resWidth + 0f) + newWidth / (resWidth + 0f),
                            (top + newTop) / (frameHeight + 0f) + newHeight / (frameHeight + 0f));
                }
                canvas.scale(ratioX, ratioY);
            } else {
                // The frame rect is portrait by offset pixels; positionRect moves it to where
                // gravity puts the bitmap.
                Rect rect = new Rect(0, 0, portrait, offset);
                positionRect(rect, bitmapWidth, bitmapHeight, overlayView);
                // Scales drawing by the chosen density relative to the bitmap's own density.
                float densityScale = newDensity / (bitmap.getDensity() + 0f);
                canvas.scale(densityScale, densityScale);
                sizeRect.set(rect.left / (resWidth + 0f), rect.top / (resHeight + 0f),
                        rect.left / (resWidth + 0f) + newWidth / (resWidth + 0f), rect.top / (resHeight + 0f) + newHeight / (resHeight + 0f));
            }
        } else {
            int left = 0;
            int top = 0;
            // The landscape branch applies the margin ratios to osdWidth and widthHeight, swapping
            // the two when landscape.
            if (landscape) {
                left = (int) (widthHeight * marginRatioX);
                top = (int) (osdWidth * marginRatioY);
            } else {
                left = (int) (osdWidth * marginRatioX);
                top = (int) (widthHeight * marginRatioY);
            }
            sizeRect.set(left / (resWidth + 0f), top / (resHeight + 0f),
                    left / (resWidth + 0f) + newWidth / (resWidth + 0f), top / (resHeight + 0f) + newHeight / (resHeight + 0f));
            canvas.scale((float) (bitmapWidth / (drawWidth + 0.)), (float) (bitmapHeight / (drawHeight + 0.)));
        }
        // Clears to transparent first, because a reused bitmap still holds the previous render.
        canvas.drawColor(0xff000000, PorterDuff.Mode.CLEAR);
        overlayView.draw(canvas);
        canvas.save();
        return bitmap;
    }

    /**
     * Computes where the bitmap sits inside rect. Gravity mode tests centering first and then the
     * edges, and the order matters: Gravity.LEFT and RIGHT include the CENTER_HORIZONTAL bit, and
     * TOP and BOTTOM include the CENTER_VERTICAL bit, so a later match replaces the centered
     * value. Rect mode places a width-by-height rect at osdLeft times rectH and osdTop times
     * rectW.
     */
    private void positionRect(Rect rect, int width, int height, View overlayView) {
        int w = 0;
        int h = 0;
        int rectH = rect.height();
        int rectW = rect.width();
        if (!useRect) {
            int vdelta = rectH - (width);
            if ((gravity & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL) {
                w = (vdelta / 2);
                // Makes the offset even, adding 2 when it is already even: 101 gives 102, and 100
                // also gives 102.
                w += (2 - w % 2);
            }
            if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
                w = 0;
            }
            if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
                // Stays 4 pixels inside the edge, then steps down to an even value: free space of
                // 300 gives 296, then 294.
                int rightEdge = vdelta - 4;
                w = rightEdge - (2 - rightEdge % 2);
            }
            int hdelta = rectW - (height);
            if ((gravity & Gravity.CENTER_VERTICAL) == Gravity.CENTER_VERTICAL) {
                h = (hdelta / 2);
                h += (2 - h % 2);
            }
            if ((gravity & Gravity.TOP) == Gravity.TOP) {
                h = 0;
            }
            if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
                int bottomEdge = hdelta - 4;
                h = bottomEdge - (2 - bottomEdge % 2);
            }
            rect.offsetTo(w, h);
        } else {
            w = (int) (rectH * osdLeft);
            h = (int) (rectW * osdTop);
            rect.set(w, h, width + w, height + h);
        }
    }

    /**
     * Maps the exact frame sizes 1920x1080, 1280x720 and 640x480, in either orientation, to the
     * 480, 320 and 240 dpi buckets; any other size uses the device density.
     */
    private int densityForSize(int activityWidth, int activityHeight) {
        if ((activityWidth == 1920 && activityHeight == 1080) || (activityWidth == 1080 && activityHeight == 1920)) {
            return DisplayMetrics.DENSITY_XXHIGH;
        } else if ((activityWidth == 1280 && activityHeight == 720) || (activityWidth == 720 && activityHeight == 1280)) {
            return DisplayMetrics.DENSITY_XHIGH;
        } else if ((activityWidth == 640 && activityHeight == 480) || (activityWidth == 480 && activityHeight == 640)) {
            return DisplayMetrics.DENSITY_HIGH;
        } else {
            return context.getResources().getDisplayMetrics().densityDpi;
        }
    }

}
