/*
 * Holds one caption's text, style, timing, animations and frame-animation settings, and turns them
 * into rendered images on a video timeline. bind attaches a VirtualVideo and player and takes the
 * player's word layout size as the base size. enterEditMode then places a live RenderCore view on
 * that layout, and many setters both store their value and push it to that view while it exists.
 * exitEditMode reads position, scale, style, text and font back from the view, removes it, and
 * then commits or just rebinds. apply renders a background image (when a frame file exists) and a
 * text image offscreen, wraps them as CaptionLiteObject entries with normalized show rectangles,
 * and setVirtualVideo binds the caption to the player once it is applied.
 */
package com.rd.vecore.models.caption;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Layout;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import app.device.FileUtils;

import com.rd.vecore.VirtualVideo;
import com.rd.vecore.VirtualVideoView;
import com.rd.vecore.utils.file.PathUtils;
import com.rd.vecore.exception.MusicException;
import com.rd.vecore.render.RenderCore;
import com.rd.vecore.models.AspectRatio;
import com.rd.xpk.editor.modal.SEO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Caption字幕。
 */
@SuppressWarnings("ALL")
public class CaptionObject implements Parcelable {
    /**
     * Live edit control; non-null exactly while in edit mode (see isEditing), and most setters
     * forward their value to it only then.
     */
    private RenderCore editView = null;
    private CaptionKind captionKind = CaptionKind.sub;
    //--------------------------------
    private Point baseSize = new Point(1, 1);
    /**
     * Caption bounds as fractions of baseSize, refreshed from the edit view or from each offscreen
     * render; refreshRects reads its center once edited is true.
     */
    private RectF viewBounds = new RectF();
    /**
     * Cached scale; getScale and exitEditMode overwrite it from the edit view, and setFrames sets
     * it to the ratio argument.
     */
    private float scale = 1.0f;
    //--------------------------------
    private RectF relativeRect = new RectF(0.3f, 0.3f, 0.6f, 0.7f);
    /**
     * Pixel form of relativeRect; refreshRects recomputes it from the word layout size before
     * editing starts.
     */
    private Rect pixelRect = new Rect((int) (640 * relativeRect.left), (int) (640 * relativeRect.top), (int) (640 * relativeRect.right), (int) (640 * relativeRect.bottom));
    private float ratio = 1.0f;
    /**
     * Rendered images in order: the background image first when one exists, then the text image
     * last; setStartAnimation and setEndAnimation rely on this order.
     */
    private ArrayList<CaptionLiteObject> liteObjects = new ArrayList<>();
    private float startTime;
    private float endTime;
    private CaptionAnimation startAnimation;
    private CaptionAnimation endAnimation;
    private String text;
    private int alignment = 1;//水平居中
    private boolean frameVisible = false;//是否显示背景(framePath)
    private boolean outlined = false;
    private boolean shadowed = false;
    private int layer = -1;
    private int fillAlpha = 255;
    private int strokeAlpha = 255;
    private float strokeWidth = 2;
    private CharSequence spannedText;

    private int styleId = 0;
    private float fontSize = 14f;
    private String fontName;
    // 内框位置范围(控制视窗边缘)  0.01----0.99
    private RectF frameArea = new RectF(0.01f, 0.01f, 0.99f, 0.99f);
    // 帧动画集合
    private SparseArray<FrameInfo> frames = new SparseArray<>();
    /**
     * Kept alongside frames and passed unchanged to every RenderCore this class creates.
     */
    private ArrayList<TimeArray> timeArrays = new ArrayList<>();
    private int frameRate;
    private boolean repeat = false;
    // 翻转
    private boolean reverse = false;
    private PointF centerPoint = new PointF(0.5f, 0.5f);
    @Deprecated
    private Rect legacyRect = new Rect();
    @Deprecated
    private int legacyIndex;
    // 留备扩展
    @Deprecated
    private Rect extraRect = new Rect(1, 1, 2, 2);
    /**
     * 拉伸区域(相对背景比例)
     */
    private RectF stretchRect = new RectF(0.1f, 0.1f, 0.99f, 0.99f);
    private String framePath = null;
    @Deprecated
    private int frameCursor = 0;

    @Deprecated
    private float legacyScale;
    private float rotation;
    // 基于layout坐标系的绝对坐标
    private Point position = new Point();
    /**
     * Set by apply; setVirtualVideo binds the caption to the player only after it is true.
     */
    private boolean applied = false;
    private VirtualVideo virtualVideo;
    private VirtualVideoView videoView;
    /**
     * Once true, refreshRects takes the center from viewBounds instead of relativeRect, so
     * positions set while editing survive later refreshes.
     */
    private boolean edited = false;
    /**
     * Cached by buildLiteObject the first time either dimension is zero and reused afterwards.
     */
    private int videoWidth;
    private int videoHeight;
    private String logTag = "CaptionObject";
    private Object extraData;

    /**
     * 获取额外数据
     */
    public Object getExtraData() {
        return extraData;
    }

    /**
     * 设置额外数据,注意设置了数据,在不需要时,请手动{@see CaptionObject#clear()}
     */
    public void setExtraData(Object extraData) {
        this.extraData = extraData;
    }

    public CaptionObject() {
    }


    /**
     * 当对象完成编辑，或人为的主动设置为null，则该对象所引用的资源需要释放。
     */

    public void clear() {

        // Expects extraData to hold a map from Float to lists of SEO, since the cast fails for any
        // other type; each non-null element is released before the map is emptied and the field
        // reset.
        Object object = getExtraData();
        if (object != null) {
            HashMap<Float, ArrayList<SEO>> map = (HashMap<Float, ArrayList<SEO>>) object;
            for (Map.Entry<Float, ArrayList<SEO>> entry : map.entrySet()) {
                if (null != entry) {
                    for (SEO visualM : entry.getValue()) {
                        if (visualM != null)
                            visualM.release();
                    }
                }
            }
            map.clear();
            setExtraData(null);
        }
        // Drops the rendered image entries as well, so the caption must be applied again before it
        // has anything to show.
        liteObjects.clear();
    }

    /**
     * 从播放器中移除字幕
     */
    public void removeCaption() {
        // Both references come from bind, the copy constructor or setVirtualVideo; without them
        // only an error is logged.
        if (virtualVideo != null && videoView != null)
            virtualVideo.removeCaption(videoView, this);
        else
            Log.e(logTag, "removeCaption: 没有绑定虚拟视频或播放器");
    }

    /**
     * Field order here must match the Parcel constructor exactly. The player, virtual video, edit
     * view, extra data, spanned text and cached video size are not written, so an unparcelled
     * object starts unbound with plain text only.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.startTime);
        dest.writeFloat(this.endTime);
        dest.writeParcelable(this.startAnimation, flags);
        dest.writeParcelable(this.endAnimation, flags);
        // A null kind is written as -1, which the Parcel constructor maps back to null.
        dest.writeInt(this.captionKind == null ? -1 : this.captionKind.ordinal());
        dest.writeParcelable(this.baseSize, flags);
        dest.writeParcelable(this.viewBounds, flags);
        dest.writeFloat(this.scale);
        dest.writeParcelable(this.relativeRect, flags);
        dest.writeParcelable(this.pixelRect, flags);
        dest.writeTypedList(this.liteObjects);
        dest.writeString(this.text);
        dest.writeInt(this.alignment);
        dest.writeByte(this.frameVisible ? (byte) 1 : (byte) 0);
        dest.writeByte(this.outlined ? (byte) 1 : (byte) 0);
        dest.writeByte(this.shadowed ? (byte) 1 : (byte) 0);
        dest.writeInt(this.layer);
        dest.writeInt(this.fillAlpha);
        dest.writeInt(this.strokeAlpha);
        dest.writeFloat(this.strokeWidth);
        dest.writeInt(this.styleId);
        dest.writeFloat(this.fontSize);
        dest.writeString(this.fontName);
        dest.writeParcelable(this.frameArea, flags);
        dest.writeSparseArray((SparseArray) this.frames);
        dest.writeList(this.timeArrays);
        dest.writeInt(this.frameRate);
        dest.writeByte(this.repeat ? (byte) 1 : (byte) 0);
        dest.writeByte(this.reverse ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.centerPoint, flags);
        dest.writeParcelable(this.legacyRect, flags);
        dest.writeInt(this.legacyIndex);
        dest.writeParcelable(this.extraRect, flags);
        dest.writeParcelable(this.stretchRect, flags);
        dest.writeString(this.framePath);
        dest.writeInt(this.frameCursor);
        dest.writeFloat(this.legacyScale);
        dest.writeFloat(this.rotation);
        dest.writeParcelable(this.position, flags);
        dest.writeByte(this.applied ? (byte) 1 : (byte) 0);
        dest.writeByte(this.edited ? (byte) 1 : (byte) 0);
        dest.writeFloat(this.ratio);
    }

    public static final Creator<CaptionObject> CREATOR = new Creator<CaptionObject>() {
        @Override
        public CaptionObject createFromParcel(Parcel source) {
            return new CaptionObject(source);
        }

        @Override
        public CaptionObject[] newArray(int size) {
            return new CaptionObject[size];
        }
    };

    /**
     * Ordinals are what writeToParcel stores, so reordering these constants changes how parcelled
     * objects are read back.
     */
    public enum CaptionKind {
        /**
         * 字幕
         */
        sub,
        /**
         * 特效字体
         */
        special

    }


    /**
     * 绑定VirtualVideo与播放器, 并以播放器字幕布局的宽高作为基准宽高。
     */
    public void bind(VirtualVideo virtualVideo, VirtualVideoView videoView) throws MusicException {
        // Fields are assigned before the null check, so on the exception path the given references
        // are still stored.
        this.virtualVideo = virtualVideo;
        this.videoView = videoView;
        if (null == virtualVideo || null == videoView) {
            throw new MusicException("setVirtualVideo 参数不能为null");
        }
        // Uses the layout's current pixel size; a layout that has not been laid out yet reports
        // zero.
        setBaseSize(this.videoView.getWordLayout().getWidth(),
                this.videoView.getWordLayout().getHeight());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 复制此实例对象，并具备相同内容，不复制VirtualVideo..
     */
    @Override
    public CaptionObject clone() {
        // Copies content but not the player, virtual video, applied flag or extra data, so the
        // copy must be bound and applied before it is shown.
        CaptionObject sub = new CaptionObject();
        sub.startTime = startTime;
        sub.endTime = endTime;
        sub.scale = scale;
        sub.videoWidth = videoWidth;
        sub.videoHeight = videoHeight;
        sub.viewBounds = new RectF(viewBounds);
        sub.pixelRect = new Rect(pixelRect);
        if (null != frames) {
            // Frame values are appended under keys 0..n-1 in order, so source keys are renumbered
            // while the same FrameInfo instances are shared.
            for (int i = 0, size = frames.size(); i < size; i++) {
                sub.frames.append(i, this.frames.valueAt(i));
            }
        }
        sub.timeArrays.addAll(timeArrays);
        sub.centerPoint = new PointF(centerPoint.x, centerPoint.y);
        sub.baseSize = new Point(baseSize);
        sub.spannedText = spannedText;
        sub.text = text;
        sub.framePath = framePath;
        sub.captionKind = captionKind;
        sub.fontName = fontName;
        sub.fontSize = fontSize;
        sub.styleId = styleId;
        sub.alignment = alignment;
        sub.layer = layer;
        sub.frameVisible = frameVisible;
        sub.outlined = outlined;
        sub.shadowed = shadowed;
        sub.fillAlpha = fillAlpha;
        sub.strokeAlpha = strokeAlpha;
        sub.strokeWidth = strokeWidth;
        sub.startAnimation = null == startAnimation ? null : new CaptionAnimation(startAnimation);
        sub.endAnimation = null == endAnimation ? null : new CaptionAnimation(endAnimation);
        sub.frameRate = frameRate;
        sub.repeat = repeat;
        sub.reverse = reverse;
        sub.ratio = ratio;
        sub.rotation = rotation;
        sub.edited = edited;
        if (null != frameArea)
            sub.frameArea = new RectF(frameArea);
        if (null != stretchRect)
            sub.stretchRect = new RectF(stretchRect);
        if (null != relativeRect)
            sub.relativeRect = new RectF(relativeRect);
        if (null != position)
            sub.position = new Point(position);
        if (null != liteObjects) {
            for (int i = 0, l = liteObjects.size(); i < l; i++) {
                // Each rendered entry is cloned, unlike the copy constructor, which shares the
                // same entries.
                sub.liteObjects.add(liteObjects.get(i).clone());
            }
        }
        return sub;
    }

    /**
     * 水印阴影
     *
     * @param shadowed true 为有阴影
     */

    public void setShadowed(boolean shadowed) {
        this.shadowed = shadowed;
        if (null != editView) {
            editView.setShadowed(shadowed);
        }
    }

    /**
     * 仅编辑状态可用
     *
     * @param shown true 为显示背景图.否则不显示
     */

    public void setFrameVisible(boolean shown) {
        frameVisible = shown;
        if (null != editView) {
            editView.setFrameVisible(shown);
        }
    }

    /**
     * 进入编辑状态。<br/>
     * 注意编辑状态会在当前播放器上新增水印。 此时需要在修改完成后 调用 {@link #exitEditMode(boolean)} 方法退出编辑状态,否则编辑的信息无效。
     *
     * @see #exitEditMode(boolean)
     */
    public void enterEditMode() throws MusicException {
        if (null == videoView || null == virtualVideo) {
            throw new MusicException("editCaptionMode   invalid  player. .");
        }
        // Leaving a running edit without reapplying first keeps two edit views from ever sitting
        // on the layout together.
        if (isEditing())
            exitEditMode(false);

        // Recomputes pixelRect and centerPoint from the layout so the new edit view starts from
        // the current relative area.
        refreshRects();
        if (editView == null) {
            // Anchor in layout pixels: with base size 1080x1920 and center (0.5, 0.25) this gives
            // (540, 480).
            position.set((int) (baseSize.x * centerPoint.x), (int) (baseSize.y * centerPoint.y));
            float sc = getScale();
            editView = new RenderCore(videoView.getContext(), 0, getText(), getLayer(), getFontName(), ratio,
                    new Point(baseSize), new Point(position), (int) getFontSize(), getStyleId(), framePath, frameRate,
                    frameArea, repeat, reverse, frames, timeArrays, captionKind, new PointF(centerPoint.x, centerPoint.y),
                    stretchRect, toLayoutAlignment(), new Rect(pixelRect), fillAlpha, strokeAlpha, strokeWidth, outlined,
                    shadowed, frameVisible);
            // Frame settings are passed again after construction together with the same center,
            // stretch area and pixel rect.
            editView.setFrames(frameRate, frameArea, frames, timeArrays, repeat, reverse,
                    new PointF(centerPoint.x, centerPoint.y), stretchRect, pixelRect, ratio);

            // Spanned text wins over plain text so styling set through setStyledText reaches the
            // view.
            applyStyledText(editView);
            editView.setAlignment(toLayoutAlignment());
            editView.setLayer(getLayer());
            editView.setScale(sc);
            editView.setAnchorPoint(new Point(position));
            editView.setCaptionRotation(getRotation());
            // Adding the view to the word layout shows it over the player; the tag lets layout
            // code find this caption from the view.
            videoView.getWordLayout().addView(editView);
            editView.setTag(this);
        }
    }

    /**
     * 设置文本
     *
     * @param text 文本
     */
    public void setText(String text) {
        // Null becomes an empty string, so getText never returns null after this setter.
        if (null == text)
            text = "";
        this.text = text;
        if (null != editView) {
            editView.setText(text);
        }
    }


    /**
     * 设置填充颜色alpha
     */
    public void setFillAlpha(int fillAlpha) {
        this.fillAlpha = fillAlpha;
        if (null != editView) {
            editView.setFillAlpha(fillAlpha);
        }
    }

    /**
     * 设置基准宽高
     */
    public void setBaseSize(int width, int height) {
        // Base size is the reference for anchor points, viewBounds and setPosition; bind and the
        // Parcel data are where it normally comes from.
        this.baseSize.set(width, height);
    }

    /**
     * 描边透明度
     */
    public void setStrokeAlpha(int strokeAlpha) {
        this.strokeAlpha = strokeAlpha;
        if (null != editView) {
            editView.setStrokeAlpha(strokeAlpha);
        }
    }

    /**
     * 设置结束动画
     */
    public void setEndAnimation(CaptionAnimation anim) {
        // The stored copy is used by later renders; a live entry is updated only when both images
        // exist, and index 0 is then the background image, which buildLiteObject also gives the
        // end animation.
        this.endAnimation = null == anim ? null : new CaptionAnimation(anim);
        if (liteObjects.size() >= 2) {
            liteObjects.get(0).setAnimation(anim);
        }
    }

    /**
     * 描边
     */
    public void setOutlined(boolean outlined) {
        this.outlined = outlined;
        if (null != editView) {
            editView.setOutlined(outlined);
        }
    }

    /**
     * 设置描边的宽度
     */
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        if (null != editView) {
            editView.setStrokeWidth(strokeWidth);
        }
    }


    /**
     * 设置比例
     */
    public void setRatio(float ratio) {
        // Only stored; takes effect at the next RenderCore this class creates.
        this.ratio = ratio;
    }

    public void setCaptionKind(CaptionKind captionKind) {
        this.captionKind = captionKind;
    }

    /**
     * 设置图层,数字越大越上层
     *
     * @param layer 图层  数字越大越上层
     */
    public void setLayer(int layer) {
        this.layer = layer;
        if (null != editView) {
            editView.setLayer(layer);
        }
    }


    /**
     * 设置字间距,为0时不修改,仅编辑状态有效
     *
     * @param spacing 字间距
     */

    public void setSpacing(float spacing) {
        // Zero is ignored and the value is not kept in a field, so only the live edit view holds
        // the spacing.
        if (spacing != 0 && null != editView) {
            editView.setSpacing(spacing);
        }
    }

    /**
     * 生成字幕并同步到时间线中.
     *
     * @see #apply(boolean)
     */
    public void commit() throws MusicException {
        // Always rebinds to the virtual video after rendering.
        apply(true);
    }

    /**
     * 生成字幕图片并更新字幕内容,调用该方法时,水印不会关闭编辑状态
     *
     * @param isReapply 为 true 时重新绑定虚拟视频
     */
    public void apply(boolean isReapply) throws MusicException {
        if (null == videoView || null == virtualVideo) {
            throw new MusicException("apply   invalid  player. .");
        }
        // Marked edited before rendering so later refreshRects calls keep the center taken from
        // viewBounds.
        edited = true;

        float baseW = baseSize.x;
        float baseH = baseSize.y;
        float verticalScale = getScale();
        // Anchor is computed once from the stored center so the background and text images share
        // the same position.
        Point anchorPoint = new Point((int) (baseSize.x * centerPoint.x), (int) (baseSize.y * centerPoint.y));

        CaptionLiteObject bgObj = null;
        // The background image is rendered only when the first frame's file exists; otherwise only
        // the text image is produced.
        if (frames.size() >= 1 && FileUtils.exists(frames.valueAt(0).path)) {
            bgObj = renderLiteObject(anchorPoint, verticalScale, RenderCore.RenderState.STATE_SAVE_BG, baseW, baseH);
        }

        CaptionLiteObject bgObj2;
        bgObj2 = renderLiteObject(anchorPoint, verticalScale, RenderCore.RenderState.STATE_SAVE_TEXT, baseW, baseH);
        // Replaces the previous entries, giving [background, text] or just [text].
        setLiteObjects(bgObj, bgObj2);
        applied = true;
        // With isReapply false the object is marked applied but the player binding is left to the
        // caller.
        if (isReapply && null != virtualVideo) {
            setVirtualVideo(virtualVideo);
        }
    }

    /**
     * Maps the stored alignment: 0 to ALIGN_NORMAL, 2 to ALIGN_OPPOSITE and any other value to
     * ALIGN_CENTER.
     */
    private Layout.Alignment toLayoutAlignment() {
        Layout.Alignment a = Layout.Alignment.ALIGN_CENTER;
        if (alignment == 0) {
            a = Layout.Alignment.ALIGN_NORMAL;
        } else if (alignment == 2) {
            a = Layout.Alignment.ALIGN_OPPOSITE;

        }
        return a;
    }

    /**
     * 根据编辑控件的位置更新相对显示区域,仅编辑状态有效
     */
    private void updateViewBounds() {

        // The added 0.0f forces float division below; with a zero base size the fractions become
        // infinite or NaN.
        float vw = baseSize.x + 0.0f;
        float vh = baseSize.y + 0.0f;
        // Without an edit view viewBounds keeps its previous value, which is usually the last
        // offscreen render.
        if (editView != null) {
            float left = editView.getLeft() / vw;
            float top = editView.getTop() / vh;
            float right = editView.getRight() / vw;
            float bottom = editView.getBottom() / vh;
            viewBounds.set(left, top, right, bottom);
        }
    }

    /**
     * 仅编辑状态可用, 移除编辑控件
     *
     * @param reapply 为 true 时调用 {@link #commit()} 重新生成字幕
     *                <p>反之仅重新绑定虚拟视频并刷新播放器
     */
    public void exitEditMode(boolean reapply) {
        if (editView != null) {
            if (null != videoView) {
                if (videoView.getWordLayout() != null) {
                    updateViewBounds();
                    // The new center is taken from the view's actual bounds, so dragging and
                    // scaling in the view become the stored position.
                    centerPoint = new PointF(viewBounds.centerX(), viewBounds.centerY());
                    position.set((int) (baseSize.x * centerPoint.x), (int) (baseSize.y * centerPoint.y));
                    scale = editView.getScale();
                    styleId = editView.getStyleId();
                    spannedText = editView.getText();
                    // Spanned text is kept so the next edit or render reapplies the view's
                    // styling, and text is derived from it.
                    text = spannedText.toString();
                    fontName = editView.getFontName();
                    videoView.getWordLayout().removeView(editView);
                } else {
                    Log.e(logTag, "quitEditCaptionMode: >>wordlayout is null");
                }
            }
            // The view is released even when the player or its layout is missing, and editView is
            // cleared so isEditing turns false.
            editView.release();
            editView = null;
        }
        if (reapply) {
            // Commit failures are only printed; the caller gets no exception and the old images
            // stay in place.
            try {
                commit();
                if (null != videoView)
                    videoView.releaseView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without reapplying, the previously rendered images are bound again, so edits made in
            // the view are not shown until the next apply.
            if (null != virtualVideo) {
                setVirtualVideo(virtualVideo);
            }
            if (null != videoView)
                videoView.releaseView();
        }
    }

    /**
     * 离屏渲染字幕并保存为png图片
     *
     * @param baseW 参考宽
     * @param baseH 参考高
     * @return 对应图片的CaptionLiteObject
     */
    private CaptionLiteObject renderLiteObject(Point anchorPoint, float verticalScale,
            RenderCore.RenderState state, float baseW, float baseH) {
        // A separate offscreen RenderCore built from the same state as the edit view; it is never
        // added to a layout and is released after saving.
        RenderCore editView = new RenderCore(videoView.getContext(), 0, getText(), getLayer(),
                getFontName(), ratio, new Point(baseSize), new Point(anchorPoint), (int) getFontSize(), getStyleId(),
                framePath, frameRate, frameArea, repeat, reverse, frames, timeArrays, captionKind,
                new PointF(centerPoint.x, centerPoint.y), stretchRect, toLayoutAlignment(), new Rect(pixelRect), fillAlpha, strokeAlpha,
                strokeWidth, outlined, shadowed, frameVisible);
        // The render state selects whether the background or the text is drawn into the saved
        // image.
        editView.setRenderState(state);

        editView.setFrames(frameRate, frameArea, frames, timeArrays, repeat, reverse,
                new PointF(centerPoint.x, centerPoint.y), stretchRect, pixelRect, ratio);
        applyStyledText(editView);

        editView.setAlignment(toLayoutAlignment());
        editView.setLayer(getLayer());
        editView.setScale(verticalScale);
        editView.setAnchorPoint(anchorPoint);
        editView.setCaptionRotation(getRotation());

        Rect bounds = new Rect(editView.getLeft(), editView.getTop(), editView.getRight(), editView.getBottom());


        // Side effect: viewBounds now holds the bounds of this render; for example left 270 with
        // base width 1080 stores 0.25.
        viewBounds.set(bounds.left / baseW, bounds.top / baseH, bounds.right / baseW, bounds.bottom / baseH);

        boolean isTextOnly = state == RenderCore.RenderState.STATE_SAVE_TEXT;

        // Hash code and nanoTime make each file name unique per call, so repeated applies never
        // overwrite an image still bound to the player.
        String shareFilePath = PathUtils.getTempFilePath(
                (isTextOnly ? "sub_text_" : "sub_") + getCaptionId() + "_" + System.nanoTime(), "png");
        editView.setImagePath(shareFilePath);
        editView.release();
        return buildLiteObject(shareFilePath, bounds, isTextOnly, baseW, baseH);
    }

    private int getCaptionId() {
        // Identity hash unless hashCode is overridden, so it only separates instances within one
        // process run.
        return hashCode();
    }


    /**
     * 根据生成的图片创建CaptionLiteObject, 在保持比例扩展模式下修正显示区域
     */
    private CaptionLiteObject buildLiteObject(String imagePath, Rect bounds, boolean isTextOnly, float baseW, float baseH) {
        CaptionLiteObject liteObject = new CaptionLiteObject(null, imagePath);
        // The image entry copies the current time range; setTimeRange later updates every entry.
        liteObject.setTimeline(getStartTime(), getEndTime());
        RectF showRect = new RectF();
        // In expanding fit mode the layout shows only part of the scaled video, so the bounds must
        // be shifted into video coordinates.
        if (videoView.getAspectRatioFitMode() == AspectRatio.KEEP_ASPECTRATIO_EXPANDING) {
            if (videoWidth == 0 || videoHeight == 0) {//首次获取视频宽高
                videoWidth = videoView.getVideoWidth();
                videoHeight = videoView.getVideoHeight();
            }
            // The 0.0f forces float division; equal aspect ratios skip the correction.
            float videowh = videoWidth / (videoHeight + 0.0f);
            float imgwh = baseW / (baseH + 0.0f);

            if (videowh != imgwh) {
                float lvw = 0;
                float lvh = 0;
                float vwTOIw = baseW / (videoWidth + 0.0f);// 布局宽/视频宽
                float vhTOIh = baseH / (videoHeight + 0.0f);

                // Picks which side the scaled video fills; for example a 1080x1080 layout with
                // 1920x1080 video gives 0.5625 < 1, so the else branch yields lvw 1920 and lvh
                // 1080.
                if (vwTOIw >= vhTOIh) {//视频填充宽.保持比例 视频高 = 视频宽/(视频宽/视频高) = 图片宽/(视频宽/视频高)
                    lvw = baseW;
                    lvh = baseW / videowh;
                } else {//视频填充高,保持比例  视频宽 = 视频高*(视频宽/视频高)
                    lvh = baseH;
                    lvw = videowh * baseH;
                }

                // Half the overflow on each side: with that example offsetX is (1920 - 1080) / 2 =
                // 420 and offsetY is 0, so a left edge at 270 moves to 690 and becomes 690 / 1920.
                int offsetX = (int) ((lvw - baseW) / 2);
                int offsetY = (int) ((lvh - baseH) / 2);

                if (offsetX > 0 || offsetY > 0) {
                    Rect rect = new Rect(bounds.left + offsetX, bounds.top + offsetY, bounds.right + offsetX,
                            bounds.bottom + offsetY);
                    showRect.set(rect.left / lvw, rect.top / lvh, rect.right / lvw, rect.bottom / lvh);
                } else {
                    // No positive offset means the video does not overflow the layout, so the
                    // layout-relative bounds are used as they are.
                    showRect.set(viewBounds);
                }
            } else {
                showRect.set(viewBounds);
            }
        } else {
            showRect.set(viewBounds);
        }


        // The text image carries the start animation and the background image the end animation;
        // the two animation setters update the entries by the same order.
        if (isTextOnly) {
            liteObject.setAnimation(startAnimation);
        } else {
            liteObject.setAnimation(endAnimation);
        }
        liteObject.setShowRect2(showRect);
        return liteObject;
    }

    /**
     * Unlike clone this shares the player, virtual video, rendered entries and extra data with the
     * source.
     */
    public CaptionObject(CaptionObject src) {
        if (null != src) {
            this.virtualVideo = src.virtualVideo;
            this.videoView = src.videoView;
            this.edited = src.edited;
            // liteObjects is still empty here, so these calls only copy the animations and touch
            // no image entries.
            setStartAnimation(src.startAnimation);
            setEndAnimation(src.endAnimation);
            startTime = src.startTime;
            endTime = src.endTime;
            // Reads the source kind's ordinal, so a source whose kind is null throws here.
            int kindOrder = src.captionKind.ordinal();
            captionKind = kindOrder == -1 ? null : CaptionKind.values()[kindOrder];
            if (src.liteObjects != null)
                liteObjects.addAll(src.liteObjects);
            scale = src.scale;
            if (src.relativeRect != null)
                relativeRect.set(src.relativeRect);
            if (src.pixelRect != null)
                pixelRect.set(src.pixelRect);
            text = src.text;
            alignment = src.alignment;
            frameVisible = src.frameVisible;
            outlined = src.outlined;
            shadowed = src.shadowed;
            layer = src.layer;
            fillAlpha = src.fillAlpha;
            strokeAlpha = src.strokeAlpha;
            strokeWidth = src.strokeWidth;
            styleId = src.styleId;
            fontSize = src.fontSize;
            fontName = src.fontName;
            // Requires a non-null frameArea on the source; the rectangle is copied rather than
            // shared.
            frameArea = new RectF(src.frameArea);
            frames = new SparseArray<>();
            if (src.frames != null) {
                // Same key renumbering as in clone: values are appended under 0..n-1 and the
                // FrameInfo instances are shared.
                for (int i = 0, size = src.frames.size(); i < size; i++) {
                    this.frames.append(i, src.frames.valueAt(i));
                }
            }
            timeArrays = new ArrayList<>();
            if (src.timeArrays != null)
                timeArrays.addAll(src.timeArrays);
            frameRate = src.frameRate;
            repeat = src.repeat;
            reverse = src.reverse;
            if (src.centerPoint != null)
                centerPoint = new PointF(src.centerPoint.x, src.centerPoint.y);
            if (src.legacyRect != null)
                legacyRect = new Rect(src.legacyRect);
            legacyIndex = src.legacyIndex;
            if (src.extraRect != null)
                extraRect.set(src.extraRect);
            if (src.stretchRect != null)
                stretchRect.set(src.stretchRect);
            framePath = src.framePath;
            frameCursor = src.frameCursor;
            legacyScale = src.legacyScale;
            rotation = src.rotation;
            if (src.position != null)
                position = new Point(src.position);
            if (src.viewBounds != null)
                this.viewBounds.set(src.viewBounds);
            // Both objects now hold the same extra data, so clear on either releases the shared
            // SEO elements.
            extraData = src.extraData;
            ratio = src.ratio;
            spannedText = src.spannedText;
        }
    }

    /**
     * The null checks let apply pass no background when the first frame file is missing.
     */
    private void setLiteObjects(CaptionLiteObject bgObj, CaptionLiteObject bgObj2) {
        liteObjects.clear();
        if (bgObj != null) {
            liteObjects.add(bgObj);
        }

        if (bgObj2 != null) {
            liteObjects.add(bgObj2);
        }
    }

    /**
     * 设置预览暂停是，水印的图片。
     *
     * @param imgPath 图片路径
     */
    public void updateLiteImages(String imgPath) {
        // Each entry is replaced by a copy made for the given image path; the list keeps its size
        // and order.
        int size = liteObjects.size();
        for (int i = 0; i < size; i++) {
            CaptionLiteObject object = liteObjects.get(i).copyTo(imgPath);
            liteObjects.set(i, object);
        }
    }


    /**
     * 设置文字属性,尽量少使用它
     */

    public void setStyledText(CharSequence charSequence) {
        // Null clears the text to an empty string; otherwise text mirrors the plain characters of
        // the spanned value.
        this.spannedText = charSequence;

        if (null != spannedText) {
            text = spannedText.toString();
        } else {
            text = "";
        }

        if (null != editView) {
            editView.setText(charSequence);
        }
    }

    /**
     * 设置样式Id
     *
     * @param styleId 样式Id
     */
    public void setStyleId(int styleId) {
        this.styleId = styleId;
        if (null != editView) {
            editView.setStyleId(styleId);
        }
    }

    /**
     * 字幕动画
     */
    public void setFrames(int frameRate, RectF rect, RectF frameArea, SparseArray<FrameInfo> frames,
            ArrayList<TimeArray> timeArrays, boolean isCycle, RectF stretchRect, boolean reverse, float ratio) throws MusicException {
        // Null rectangles or frames, empty rectangles, and an empty frame set are rejected before
        // any field changes.
        if (null == rect || null == frameArea || null == frames) {
            throw new MusicException("setFrameArray 参数不能为null");
        }
        if (rect.isEmpty() || frameArea.isEmpty() || frames.size() == 0) {
            throw new MusicException("setFrameArray 参数异常");
        }
        // A repeating animation also needs a non-empty stretch area.
        if (isCycle && (stretchRect == null || stretchRect.isEmpty())) {
            throw new MusicException("setFrameArray 拉伸区域异常");
        }
        frameCursor = 0;
        // Scale and ratio both take the ratio argument, so a prior setScale is overwritten.
        scale = ratio;
        setRatio(ratio);
        relativeRect = new RectF(rect);
        this.frameRate = frameRate;
        this.frameArea = new RectF(frameArea);
        this.stretchRect = new RectF(stretchRect);
        if (this.frames == null) {
            this.frames = new SparseArray<>();
        } else {
            this.frames.clear();
        }
        if (null != frames) {
            // Frames are re-keyed 0..n-1 in the order of the given array, and the first one's path
            // becomes framePath.
            for (int i = 0, size = frames.size(); i < size; i++) {
                this.frames.append(i, frames.valueAt(i));
            }
        }
        if (this.frames.size() > 0)
            framePath = this.frames.valueAt(0).path;
        if (this.timeArrays == null) {
            this.timeArrays = new ArrayList<>();
        } else {
            this.timeArrays.clear();
        }

        if (null != timeArrays) {
            for (int i = 0, size = timeArrays.size(); i < size; i++) {
                this.timeArrays.add(timeArrays.get(i));
            }
        }
        this.repeat = isCycle;
        this.reverse = reverse;
        // Bounds are refreshed from the live view first so refreshRects can take the center from
        // them once edited.
        updateViewBounds();
        refreshRects();
        if (null != editView) {
            editView.setFrames(this.frameRate, this.frameArea, this.frames, this.timeArrays, this.repeat, this.reverse, new PointF(centerPoint.x, centerPoint.y), this.stretchRect, pixelRect, this.ratio);
            // While editing, the anchor is moved to the refreshed center; for example base
            // 1000x500 and center (0.45, 0.5) give (450, 250).
            position = new Point((int) (baseSize.x * centerPoint.x), (int) (baseSize.y * centerPoint.y));
            editView.setAnchorPoint(new Point(position));
        }
    }

    /**
     * 设置一帧静态图片，依赖于setFrames 方法
     *
     * @param framePath 帧动画图片
     */
    public void setSingleFrame(int frameRate, RectF rect, RectF frameArea, String framePath, boolean isCycle,
            RectF stretchRect, boolean reverse, float ratio) throws MusicException {

        // Wraps the single image as frame 0 with no time arrays and defers all checks to
        // setFrames.
        SparseArray<FrameInfo> frames = new SparseArray<FrameInfo>();
        frames.put(0, new FrameInfo(0, framePath));
        setFrames(frameRate, rect, frameArea, frames, null, isCycle, stretchRect, reverse, ratio);
    }

    /**
     * Does nothing without a player. Example: layout 1000x500 and relativeRect (0.3, 0.3, 0.6,
     * 0.7) give pixelRect (300, 150, 600, 350) and, when not edited, center (0.45, 0.5).
     */
    private void refreshRects() {
        if (null != videoView) {
            int vw = wordLayoutWidth();
            int vh = wordLayoutHeight();
            pixelRect = new Rect((int) (vw * relativeRect.left), (int) (vh * relativeRect.top), (int) (vw * relativeRect.right), (int) (vh * relativeRect.bottom));
            if (edited) {
                centerPoint = new PointF(viewBounds.centerX(), viewBounds.centerY());
            } else {
                centerPoint = new PointF(relativeRect.centerX(), relativeRect.centerY());
            }
        }
    }

    /**
     * Returns 0 when the player or its word layout is missing, which makes refreshRects produce an
     * empty pixelRect.
     */
    private int wordLayoutHeight() {
        int vh = 0;
        if (null != videoView) {
            View wordLayout = videoView.getWordLayout();
            if (null != wordLayout) {
                vh = wordLayout.getHeight();
            }
        }
        return vh;
    }

    private int wordLayoutWidth() {
        int vw = 0;
        if (null != videoView) {
            View wordLayout = videoView.getWordLayout();
            if (null != wordLayout) {
                vw = wordLayout.getWidth();
            }
        }
        return vw;
    }

    /**
     * 相对区域 (0~1)
     */
    public void setRelativeRect(RectF rect) {
        // Copied so later changes to the caller's rectangle do not move the caption; used at the
        // next refreshRects.
        this.relativeRect = new RectF(rect);
    }

    /**
     * 设置中心点,按字幕布局宽高的比例 [0-1] 计算
     */
    public void setCenterPoint(PointF point) {
        if (null != point) {
            // Converted with the word layout's current size, not baseSize; the two differ if the
            // layout changed after bind.
            int px = (int) (point.x * wordLayoutWidth());
            int py = (int) (point.y * wordLayoutHeight());
            this.centerPoint.set(point);
            // Edited is set only when the pixel position actually changes during editing, so an
            // unchanged point keeps the relativeRect center.
            if (!position.equals(px, py)) {
                position.set(px, py);
                if (null != editView) {
                    edited = true;
                    editView.setAnchorPoint(new Point(position));
                }
            }
        }
    }

    /**
     * 按基准宽高的比例设置编辑控件的位置,仅编辑状态有效
     *
     * @param x 横向比例
     * @param y 纵向比例
     */
    public void setPosition(float x, float y) {
        // The point (0, 0) is treated as no change; outside edit mode the call has no effect and
        // nothing is stored.
        if (0f != x || 0f != y) {
            if (null != editView) {
                edited = true;
                editView.setPixelPosition((int) (x * baseSize.x), (int) (y * baseSize.y));
            }
        }
    }

    /**
     * 绑定VirtualVideo, 已生成字幕时同时绑定到播放器
     *
     * @param virtualVideoSDK 虚拟视频
     */
    public void setVirtualVideo(VirtualVideo virtualVideoSDK) {
        this.virtualVideo = virtualVideoSDK;
        // Binding happens only after apply and while the player is paused; otherwise the reference
        // is just stored.
        if (applied && null != virtualVideoSDK) {
            if (null != videoView && !videoView.isPlaying())
                virtualVideoSDK.bindCaption(this.videoView, this);
        }
    }

    /**
     * Same choice as in enterEditMode: spanned text first, plain text as fallback.
     */
    private void applyStyledText(RenderCore editView) {
        if (editView != null) {
            if (spannedText != null) {
                editView.setText(spannedText);
            } else {
                editView.setText(getText());
            }
        }
    }

    /**
     * 设置旋转角度
     */
    public void setRotation(float rotation) {
        this.rotation = rotation;
        if (null != editView) {
            editView.setCaptionRotation(rotation);
        }
    }

    /**
     * 设置缩放比例
     */
    public void setScale(float scale) {
        this.scale = scale;
        if (null != editView) {
            editView.setScale(scale);
        }
    }


    /**
     * 获取基准宽高。
     */
    public Point getBaseSize() {
        // Returns a copy so callers cannot change the base size used by later renders.
        return baseSize != null ? new Point(baseSize) : null;
    }

    /**
     * 获取相对基准宽高的显示区域。
     */
    public RectF getViewBounds() {
        // While editing this first reads the live view's bounds; otherwise it returns the bounds
        // of the last render or edit.
        updateViewBounds();
        return new RectF(viewBounds);
    }

    /**
     * 获取已生成的字幕图片对象。
     */
    public ArrayList<CaptionLiteObject> getLiteObjects() {
        // The live list is returned, so changes by the caller affect what setTimeRange and the
        // animation setters update.
        return liteObjects;
    }

    /**
     * 是否处于编辑状态。
     */
    public boolean isEditing() {
        return editView != null;
    }

    /**
     * 重绘编辑控件。
     */
    public void invalidateEditView() {
        View view = this.editView;
        if (view != null) {
            view.invalidate();
        }
    }

    public float getRotation() {
        return rotation;
    }

    /**
     * 获取样式Id。
     */
    public int getStyleId() {
        return styleId;
    }

    /**
     * 获取水印文本。
     */
    public String getText() {
        return text;
    }

    /**
     * 获取字幕图层。
     */
    public int getLayer() {
        return layer;
    }


    private float getFontSize() {
        return fontSize;
    }

    /**
     * 设置文字对齐方式
     *
     * @param alignment [0-2] 0:水平居左,1:水平居中,2:水平居右  default is 1
     */
    public void setAlignment(int alignment) {
        // Clamped into 0..2: for example 5 becomes 2 and -1 becomes 0.
        this.alignment = Math.max(0, Math.min(2, alignment));
        if (null != editView) {
            editView.setAlignment(this.toLayoutAlignment());
        }

    }

    /**
     * 设置字体
     *
     * @param fontName 字体
     */
    public void setFontName(String fontName) {
        this.fontName = fontName;
        if (null != editView) {
            editView.setFontName(fontName);
        }
    }

    /**
     * 获取描边宽度
     *
     * @return 描边宽度
     */
    public float getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * 水印结束的时间点.
     */
    public float getEndTime() {
        return endTime;
    }

    /**
     * 水印开始的时间点.
     */
    public float getStartTime() {
        return startTime;
    }

    /**
     * 获取编辑控件的编辑点,非编辑状态返回null。
     */
    public List<PointF> getEditPoints() {
        // Null rather than an empty list outside edit mode.
        if (null != editView) {
            return editView.getEditPoints();
        }
        return null;
    }

    /**
     * 设置时间范围。
     *
     * @param startTime 字幕在时间线中的开始时间。
     * @param endTime   字幕在时间线中的结束时间。
     */
    public void setTimeRange(float startTime, float endTime) {
        // An unchanged range returns early without touching the entries or rebinding.
        if (this.startTime != startTime || this.endTime != endTime) {
            this.startTime = startTime;
            this.endTime = endTime;
            if (liteObjects != null) {
                int size = liteObjects.size();
                for (int i = 0; i < size; i++) {
                    liteObjects.get(i).setTimeline(this.startTime, this.endTime);
                }
                // Rebinding pushes the new range to the player, though only when applied and
                // paused.
                setVirtualVideo(virtualVideo);
            }
        }
    }

    public void setStartAnimation(CaptionAnimation animation) {
        this.startAnimation = null == animation ? null : new CaptionAnimation(animation);
        int size = liteObjects.size();
        // With both images present the last entry is the text image, which buildLiteObject also
        // gives the start animation; a single entry is left unchanged.
        if (size >= 2) {
            liteObjects.get(size - 1).setAnimation(animation);
        }
    }

    /**
     * 获取缩放比例,编辑状态时取编辑控件的缩放比例
     */
    public float getScale() {
        // Reading the scale while editing also stores the view's value, so getScale has a side
        // effect.
        if (editView != null)
            scale = editView.getScale();
        return this.scale;
    }

    public String getFontName() {
        return fontName;
    }

    @Override
    public String toString() {
        // The id is the hash code, matching the one used in rendered image file names.
        return "CaptionObject{mStartTimeline=" + startTime + ", mEndTimeline=" + endTime + ", mText='" + text
                + "', captionObjectId=" + getCaptionId() + "}";
    }

    protected CaptionObject(Parcel in) {
        // Field defaults are set again here because these assignments come before any read; fields
        // with no counterpart in the Parcel keep these values.
        this.editView = null;
        this.captionKind = CaptionKind.sub;
        this.baseSize = new Point(1, 1);
        this.viewBounds = new RectF();
        this.scale = 1.0f;
        this.relativeRect = new RectF(0.3f, 0.3f, 0.6f, 0.7f);
        this.pixelRect = new Rect((int) (640 * relativeRect.left), (int) (640 * relativeRect.top), (int) (640 * relativeRect.right), (int) (640 * relativeRect.bottom));
        this.ratio = 1.0f;
        this.liteObjects = new ArrayList<CaptionLiteObject>();
        this.alignment = 1;
        this.frameVisible = false;
        this.outlined = false;
        this.shadowed = false;
        this.layer = -1;
        this.fillAlpha = 255;
        this.strokeAlpha = 255;
        this.strokeWidth = 2;
        this.styleId = 0;
        this.fontSize = 14f;
        this.frameArea = new RectF(0.01f, 0.01f, 0.99f, 0.99f);
        this.frames = new SparseArray<FrameInfo>();
        this.timeArrays = new ArrayList<TimeArray>();
        this.repeat = false;
        this.reverse = false;
        this.centerPoint = new PointF(0.5f, 0.5f);
        this.legacyRect = new Rect();
        this.extraRect = new Rect(1, 1, 2, 2);
        this.stretchRect = new RectF(0.1f, 0.1f, 0.99f, 0.99f);
        this.framePath = null;
        this.frameCursor = 0;
        this.edited = false;
        this.position = new Point();
        this.applied = false;
        this.startTime = in.readFloat();
        this.endTime = in.readFloat();
        this.startAnimation = in.readParcelable(CaptionAnimation.class.getClassLoader());
        this.endAnimation = in.readParcelable(CaptionAnimation.class.getClassLoader());
        int tmpCaptionKind = in.readInt();
        // -1 was written for a null kind; any other value must be a valid ordinal of the enum.
        this.captionKind = tmpCaptionKind == -1 ? null : CaptionKind.values()[tmpCaptionKind];
        this.baseSize = in.readParcelable(Point.class.getClassLoader());
        this.viewBounds = in.readParcelable(RectF.class.getClassLoader());
        this.scale = in.readFloat();
        this.relativeRect = in.readParcelable(RectF.class.getClassLoader());
        this.pixelRect = in.readParcelable(Rect.class.getClassLoader());
        // Rebuilds the image entries with their own CREATOR, matching writeTypedList in
        // writeToParcel.
        this.liteObjects = in.createTypedArrayList(CaptionLiteObject.CREATOR);
        this.text = in.readString();
        this.alignment = in.readInt();
        this.frameVisible = in.readByte() != 0;
        this.outlined = in.readByte() != 0;
        this.shadowed = in.readByte() != 0;
        this.layer = in.readInt();
        this.fillAlpha = in.readInt();
        this.strokeAlpha = in.readInt();
        this.strokeWidth = in.readFloat();
        this.styleId = in.readInt();
        this.fontSize = in.readFloat();
        this.fontName = in.readString();
        this.frameArea = in.readParcelable(RectF.class.getClassLoader());
        this.frames = in.readSparseArray(FrameInfo.class.getClassLoader());
        this.timeArrays = new ArrayList<TimeArray>();
        // Read into a fresh list so a missing entry leaves an empty list rather than null.
        in.readList(this.timeArrays, TimeArray.class.getClassLoader());
        this.frameRate = in.readInt();
        this.repeat = in.readByte() != 0;
        this.reverse = in.readByte() != 0;
        this.centerPoint = in.readParcelable(PointF.class.getClassLoader());
        this.legacyRect = in.readParcelable(Rect.class.getClassLoader());
        this.legacyIndex = in.readInt();
        this.extraRect = in.readParcelable(Rect.class.getClassLoader());
        this.stretchRect = in.readParcelable(RectF.class.getClassLoader());
        this.framePath = in.readString();
        this.frameCursor = in.readInt();
        this.legacyScale = in.readFloat();
        this.rotation = in.readFloat();
        this.position = in.readParcelable(Point.class.getClassLoader());
        this.applied = in.readByte() != 0;
        this.edited = in.readByte() != 0;
        // Ratio is the last value written, so any new field must be added at the end of both
        // methods in the same order.
        this.ratio = in.readFloat();
    }
}
