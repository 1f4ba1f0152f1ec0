/*
 * Draws one caption as an Android view: the text is laid out with a StaticLayout whose size
 * follows the font size, base width and scale, and the view is sized to the text plus padding and
 * placed so its centre sits on the anchor point. Drawing rotates about that centre and paints the
 * first frame bitmap, stretched over the whole view, as a background. The text follows as an
 * optional black outline pass, then a fill pass. Setters that change size or text call relayout,
 * while setters that only change the look just invalidate. setImagePath renders the current state
 * offscreen to a PNG, and getEditPoints returns the rotated corners.
 */
package com.rd.vecore.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.SparseArray;
import android.view.View;

import com.rd.vecore.VECoreSdk;
import com.rd.vecore.models.caption.CaptionObject;
import com.rd.vecore.models.caption.FrameInfo;
import com.rd.vecore.models.caption.TimeArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.device.BitmapUtils;

/**
 * 字幕的绘制视图：背景框(帧图片)与文字，围绕锚点摆放，可旋转、缩放；
 * 编辑时放在播放器的字幕层中，保存时离屏绘制为png图片。
 */
public class RenderCore extends View {
    /**
     * 绘制内容：预览(背景+文字)、仅背景、仅文字
     */
    public enum RenderState {
        STATE_PREVIEW, STATE_SAVE_BG, STATE_SAVE_TEXT
    }

    /**
     * Shared by relayout, which sets its size and typeface and measures with it, and by onDraw,
     * which changes its style, colour and shadow on every pass; letter spacing set by setSpacing
     * also stays on it.
     */
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private CharSequence text;
    private String fontName;
    private final int color;
    private final int fontSize;
    private int styleId;
    private int layer;
    private float scale = 1f;
    private float rotation;
    /**
     * Copied from the caller, so later changes to the passed Point do not alter the text size.
     */
    private final Point baseSize;
    /**
     * Centre of the view in parent coordinates; relayout centres the bounds on it and
     * getEditPoints rotates the corners around it.
     */
    private final Point anchor;
    private Layout.Alignment alignment;
    private int fillAlpha;
    private int strokeAlpha;
    private float strokeWidth;
    private boolean outlined;
    private boolean shadowed;
    private boolean frameVisible;
    private String framePath;
    private RectF frameArea;
    /**
     * Decoded first frame, owned by this view; null means no background is drawn.
     */
    private Bitmap frame;
    private RenderState renderState = RenderState.STATE_PREVIEW;
    /**
     * Rebuilt by every relayout; onDraw centres it inside the padded bounds.
     */
    private StaticLayout textLayout;

    public RenderCore(Context context, int color, String text, int layer, String fontName, float ratio,
                      Point baseSize, Point position, int fontSize, int styleId, String framePath, int frameRate,
                      RectF frameArea, boolean repeat, boolean reverse, SparseArray<FrameInfo> frames,
                      ArrayList<TimeArray> timeArrays, CaptionObject.CaptionKind kind, PointF center,
                      RectF stretchRect, Layout.Alignment alignment, Rect pixelRect, int fillAlpha,
                      int strokeAlpha, float strokeWidth, boolean outlined, boolean shadowed,
                      boolean frameVisible) {
        super(context);
        // A colour of 0 is replaced by white, so fully transparent black cannot be chosen; null
        // text becomes empty so layout always has something to measure.
        this.color = color == 0 ? Color.WHITE : color;
        this.text = text == null ? "" : text;
        this.layer = layer;
        this.fontName = fontName;
        this.baseSize = new Point(baseSize);
        this.anchor = new Point(position);
        this.fontSize = fontSize;
        this.styleId = styleId;
        this.alignment = alignment;
        this.fillAlpha = fillAlpha;
        this.strokeAlpha = strokeAlpha;
        this.strokeWidth = strokeWidth;
        this.outlined = outlined;
        this.shadowed = shadowed;
        this.frameVisible = frameVisible;
        // Must come last: setFrames ends in relayout, which reads the text, font, sizes, anchor,
        // alignment and stroke width assigned above.
        setFrames(frameRate, frameArea, frames, timeArrays, repeat, reverse, center, stretchRect, pixelRect, ratio);
    }

    /**
     * 背景框：取第一帧图片作为背景
     */
    public void setFrames(int frameRate, RectF frameArea, SparseArray<FrameInfo> frames,
                          ArrayList<TimeArray> timeArrays, boolean repeat, boolean reverse, PointF center,
                          RectF stretchRect, Rect pixelRect, float ratio) {
        this.frameArea = frameArea;
        // Only the first entry of frames is used; a null or empty array leaves no background.
        String path = frames != null && frames.size() > 0 ? frames.valueAt(0).path : null;
        // Decodes again only when the path changed, with null allowed on either side; the same
        // path passed twice keeps the bitmap already decoded, and null after null does nothing.
        if (path == null ? framePath != null : !path.equals(framePath)) {
            framePath = path;
            // A file that cannot be decoded gives null, so the caption draws without a background.
            frame = path != null ? BitmapFactory.decodeFile(path) : null;
        }
        relayout();
    }

    /**
     * 文字按字号(相对参考宽度)、缩放排版，视图以锚点为中心
     */
    private void relayout() {
        // Example: fontSize 20, base width 720 and scale 1 give 20 * 720 / 360 = 40 pixels; a base
        // width of 0 or less is treated as 1.
        float size = fontSize * Math.max(1, baseSize.x) / 360f * scale;
        // Clamped to at least 1 pixel, so fontSize 0 or a tiny scale still gives a usable paint
        // size.
        textPaint.setTextSize(Math.max(1f, size));
        textPaint.setTypeface(VECoreSdk.loadTypeface(fontName));
        // The desired width is the widest line, rounded up plus one pixel, so lines break only at
        // the text's own newlines.
        int width = (int) Math.ceil(StaticLayout.getDesiredWidth(text, textPaint)) + 1;
        textLayout = new StaticLayout(text, textPaint, width, alignment, 1f, 0f, false);
        // Padding on each side leaves room for the stroke and the shadow; with strokeWidth 2 and
        // size 40 it is ceil(2 + 10) = 12, so a 300 pixel wide layout gives a 324 pixel wide view.
        int pad = (int) Math.ceil(strokeWidth + size / 4);
        int w = width + 2 * pad;
        int h = textLayout.getHeight() + 2 * pad;
        // Integer halving keeps the view centred on the anchor to within a pixel: w 324 at anchor
        // x 360 gives left 198 and right 522.
        int left = anchor.x - w / 2;
        int top = anchor.y - h / 2;
        // Sets the bounds directly rather than waiting for a parent layout pass; onMeasure then
        // reports these same bounds.
        layout(left, top, left + w, top + h);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Reports the size relayout already chose, so a measure pass by the parent does not change
        // it.
        setMeasuredDimension(getRight() - getLeft(), getBottom() - getTop());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (right - left != getWidth() || bottom - top != getHeight()) {
            relayout();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Rotation is about the view centre, which is the anchor, matching the matrix used in
        // getEditPoints.
        canvas.rotate(rotation, getWidth() / 2f, getHeight() / 2f);
        // The background is always drawn when saving only the background, and in preview only if
        // frameVisible is set; saving only the text never draws it. It is stretched over the whole
        // view, padding included.
        if (frame != null && (renderState == RenderState.STATE_SAVE_BG
                || renderState == RenderState.STATE_PREVIEW && frameVisible)) {
            canvas.drawBitmap(frame, null, new Rect(0, 0, getWidth(), getHeight()), bitmapPaint);
        }
        // Text is drawn in preview and when saving text, and skipped when saving the background.
        if (renderState != RenderState.STATE_SAVE_BG && textLayout != null) {
            canvas.translate((getWidth() - textLayout.getWidth()) / 2f, (getHeight() - textLayout.getHeight()) / 2f);
            if (shadowed) {
                // The shadow is black at half the fill alpha, offset 2 pixels right and down, with
                // a blur of strokeWidth + 1; fillAlpha 255 gives shadow alpha 127.
                textPaint.setShadowLayer(strokeWidth + 1, 2, 2, Color.argb(fillAlpha / 2, 0, 0, 0));
            } else {
                textPaint.clearShadowLayer();
            }
            // The outline pass comes first so the fill drawn over it covers the inner half of the
            // stroke; the stroke is black with strokeAlpha.
            if (outlined) {
                textPaint.setStyle(Paint.Style.STROKE);
                textPaint.setStrokeWidth(strokeWidth);
                textPaint.setColor(Color.argb(strokeAlpha, 0, 0, 0));
                textLayout.draw(canvas);
            }
            // Style, colour and alpha are reset on every frame because the outline pass left the
            // shared paint in stroke mode; alpha is set after setColor since setColor also
            // replaces the alpha.
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(color);
            textPaint.setAlpha(fillAlpha);
            textLayout.draw(canvas);
        }
        canvas.restore();
    }

    /**
     * 离屏绘制并保存为png
     */
    public void setImagePath(String path) {
        // The bitmap matches the current view size, at least 1 by 1, because Bitmap.createBitmap
        // rejects a zero size, which a view not yet laid out would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        // Uses the current renderState, so set STATE_SAVE_BG or STATE_SAVE_TEXT first to save only
        // the background or only the text.
        draw(new Canvas(bitmap));
        try {
            // Errors from saving are only printed; the bitmap is recycled in both cases.
            BitmapUtils.saveBitmap(bitmap, true, 100, path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        bitmap.recycle();
    }

    /**
     * @return 旋转后四个角(左上、右上、右下、左下)在参考画面中的位置
     */
    public List<PointF> getEditPoints() {
        // Corners in parent coordinates, in the order top left, top right, bottom right, bottom
        // left, rotated about the anchor; for a 100 by 40 view at anchor (200, 100) turned 90
        // degrees, the top left (150, 80) maps to (220, 50).
        float[] pts = {getLeft(), getTop(), getRight(), getTop(), getRight(), getBottom(), getLeft(), getBottom()};
        Matrix matrix = new Matrix();
        matrix.setRotate(rotation, anchor.x, anchor.y);
        matrix.mapPoints(pts);
        return Arrays.asList(new PointF(pts[0], pts[1]), new PointF(pts[2], pts[3]),
                new PointF(pts[4], pts[5]), new PointF(pts[6], pts[7]));
    }

    public void setRenderState(RenderState state) {
        // Changes only what onDraw paints, not the bounds.
        renderState = state;
        invalidate();
    }

    public void setText(CharSequence text) {
        this.text = text == null ? "" : text;
        relayout();
    }

    public CharSequence getText() {
        return text;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
        relayout();
    }

    public String getFontName() {
        return fontName;
    }

    public void setStyleId(int styleId) {
        // Stored only; drawing and layout here do not read it.
        this.styleId = styleId;
    }

    public int getStyleId() {
        return styleId;
    }

    public void setLayer(int layer) {
        // Stored only; nothing here reads it.
        this.layer = layer;
    }

    public void setScale(float scale) {
        // A zero or negative scale falls back to 1; the new scale resizes the text and the bounds
        // through relayout.
        this.scale = scale > 0 ? scale : 1f;
        relayout();
    }

    public float getScale() {
        return scale;
    }

    public void setCaptionRotation(float rotation) {
        // Only redraws: the bounds stay the unrotated rectangle, and getEditPoints gives the
        // turned corners.
        this.rotation = rotation;
        invalidate();
    }

    public void setAnchorPoint(Point point) {
        // Copies the coordinates, so the caller's Point is not kept; the view is then re-centred
        // on it.
        anchor.set(point.x, point.y);
        relayout();
    }

    public void setPixelPosition(int x, int y) {
        setAnchorPoint(new Point(x, y));
    }

    public void setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
        relayout();
    }

    public void setFillAlpha(int fillAlpha) {
        // Alpha does not affect size, so only a redraw is needed.
        this.fillAlpha = fillAlpha;
        invalidate();
    }

    public void setStrokeAlpha(int strokeAlpha) {
        this.strokeAlpha = strokeAlpha;
        invalidate();
    }

    /**
     * @param spacing 字间距(字号的倍数)
     */
    public void setSpacing(float spacing) {
        // Spacing is kept on the shared paint, so it lasts through later relayouts and widens the
        // measured text.
        textPaint.setLetterSpacing(spacing);
        relayout();
    }

    public void setStrokeWidth(float strokeWidth) {
        // Stroke width feeds the padding, so the bounds are recomputed.
        this.strokeWidth = strokeWidth;
        relayout();
    }

    public void setOutlined(boolean outlined) {
        this.outlined = outlined;
        invalidate();
    }

    public void setShadowed(boolean shadowed) {
        this.shadowed = shadowed;
        invalidate();
    }

    public void setFrameVisible(boolean visible) {
        this.frameVisible = visible;
        invalidate();
    }

    public void release() {
        // Recycles the decoded background and drops it, after which onDraw skips the background.
        if (frame != null) {
            frame.recycle();
            frame = null;
        }
    }
}
