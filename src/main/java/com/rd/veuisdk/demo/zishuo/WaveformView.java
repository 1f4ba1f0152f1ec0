/*
 * Draws amplitude samples as vertical bars that scroll past a fixed center line, with a time ruler
 * along the top, and counts each sample as 50 ms. addAmplitude clamps and appends samples, and
 * onDraw lays out the bars around scrollOffset, clamps that offset to the recorded range and
 * reports the centered time and edge state to the listener. Dragging and flinging change
 * scrollOffset only while recording is paused; setTime and resetScroll set it directly. A listener
 * must be set before the first draw, and after release the view must not be drawn or fed again.
 */
package com.rd.veuisdk.demo.zishuo;

import com.rd.vecore.ae.MediaUtils;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import com.rd.veuisdk.R;
import com.rd.veuisdk.utils.TimeFormatter;
import com.rd.veuisdk.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 波形图
 *
 */
public class WaveformView extends View {
    //样式
    private Integer style = 0;
    //中线颜色
    private int lineColor = Color.RED;
    //中线宽度
    private int centerLineWidth = 4;
    //音量条宽度
    private int barWidth = 2;
    //音量条间隔
    private int barSpacing = 8;
    //刻度线宽度
    private int tickStrokeWidth = 2;
    // 短刻度线高度
    private int shortTickHeight = 8;
    // 长刻度线高度
    private int longTickHeight = 8 * 2;

    private Paint centerLinePaint;
    // 音量条
    private Paint barPaint;
    // 刻度线画笔
    private Paint tickPaint;
    // 刻度文字
    private Paint textPaint;

    // 音量最大值
    private int maxAmplitude = 90;
    /**
     * Floor of the scale: drawBar maps values from here up to maxAmplitude onto the bar height,
     * and minAmplitude + 25 (70) is the cutoff addAmplitude uses.
     */
    private int minAmplitude = 45;

    // 暂停
    private boolean recordingPaused;
    // 用于绘制文字的矩形
    private Rect textBounds = new Rect();
    // 音量列表
    private List<Integer> amplitudes = new ArrayList<>();

    private WaveformListener listener;

    private VelocityTracker velocityTracker;
    /**
     * Raw screen x of the previous touch event; each accepted move resets it, so every move
     * scrolls only by the step since the last one.
     */
    private int touchDownX; // 上次触摸点的x轴坐标
    private float flingVelocity; // 滑动速度

    private int overThresholdCount = 0;

    // 滚动偏移量
    private int scrollOffset = 0;
    // 是否到达边缘
    private boolean atEdge = false;

    private Animation scrollAnimation;

    public WaveformView(Context context) {
        super(context);
        initPaints();
    }

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public WaveformView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        centerLinePaint = new Paint();
        centerLinePaint.setStrokeWidth(centerLineWidth);
        centerLinePaint.setColor(lineColor);

        barPaint = new Paint();
        barPaint.setStrokeWidth(barWidth);
        barPaint.setAntiAlias(true);
        barPaint.setColor(getContext().getResources().getColor(R.color.one_key_make_solid));

        tickPaint = new Paint();
        tickPaint.setStrokeWidth(tickStrokeWidth);
        tickPaint.setColor(getContext().getResources().getColor(R.color.edit_text_gray));

        textPaint = new Paint();
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_10));
        textPaint.setAntiAlias(true);
        textPaint.setColor(getContext().getResources().getColor(R.color.edit_text_gray));
    }

    /**
     * Needs at least 300 px/s, the unit set by computeCurrentVelocity(1000) in onTouchEvent;
     * slower releases just stop where they are.
     */
    private void fling() {
        // 最小滑动速度
        if (Math.abs(flingVelocity) < 300)
            return;
        if (scrollAnimation == null) {
            scrollAnimation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    if (atEdge) {
                        cancelAnimation();
                    } else {
                        // Each frame moves by the remaining fraction of the velocity divided by
                        // 100. At 1000 px/s the first frame moves 10 px and later frames move
                        // less, so the total distance depends on how many frames run in the 2000
                        // ms. A positive velocity (finger moving right) lowers scrollOffset toward
                        // older samples.
                        scrollOffset -= ((1.0f - interpolatedTime) * flingVelocity) / 100.0f;
                        invalidate();
                    }
                }
            };
            scrollAnimation.setInterpolator(new DecelerateInterpolator());
        }
        cancelAnimation();
        scrollAnimation.setDuration(2000);
        startAnimation(scrollAnimation);
    }

    private void cancelAnimation() {
        if (scrollAnimation != null && !scrollAnimation.hasEnded()) {
            scrollAnimation.cancel();
            clearAnimation();
        }
    }

    /**
     * Samples are 50 ms apart, so 200 samples report 10000 ms.
     */
    public long getDuration() {
        return amplitudes.size() * 50;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int center_x = getWidth() / 2;
        // 绘制中间线
        canvas.drawLine(center_x - centerLineWidth / 2, 0, center_x - centerLineWidth / 2, getHeight(), centerLinePaint);
        int spacing = barSpacing + barWidth;

        // Keeps scrollOffset within [-size*spacing, 0]. At 0 the newest sample sits just left of
        // the center line, and each spacing step below that moves one sample back. atEdge is true
        // only right after a draw that had to clamp, and that is what stops flings and outward
        // drags.
        if (scrollOffset + amplitudes.size() * spacing < 0) {
            scrollOffset = -amplitudes.size() * spacing;
            atEdge = true;
        } else {
            if (scrollOffset > 0) {
                scrollOffset = 0;
                atEdge = true;
            } else {
                atEdge = false;
            }
        }

        // While paused, the listener hears on every draw whether the view sits at the newest end;
        // this call and onTimeChanged below need a non-null listener.
        if (recordingPaused) {
            if (scrollOffset == 0) {
                listener.onEdgeChanged(true);
            } else {
                listener.onEdgeChanged(false);
            }
        }

        // 绘制波形
        int startIndex = scrollOffset / spacing;
        // Java's remainder keeps the sign, so startIndex and offset are zero or negative; with
        // spacing 10 and scrollOffset -35 they are -3 and -5.
        int offset = scrollOffset % spacing;
        // Walks left from the sample just before the center: with 100 samples and the numbers
        // above, index 96 lands at center_x - 5, and earlier samples follow until x drops below
        // zero.
        int index = amplitudes.size() + startIndex - 1;
        for (int i = 1; index >= 0; i++, index--) {
            int x = center_x - i * spacing - offset;
            if (x >= 0) {
                drawBar(x, amplitudes.get(index), canvas);
            } else {
                break;
            }
        }
        // Then walks right from the center: index 97 sits at center_x + 5, and bars continue up to
        // the newest sample or the right edge. At scrollOffset 0 this loop draws nothing.
        index = amplitudes.size() + startIndex;
        for (int i = 0; index < amplitudes.size() && index >= 0; i++, index++) {
            int x = center_x + i * spacing - offset;
            if (x <= getWidth()) {
                drawBar(x, amplitudes.get(index), canvas);
            } else {
                break;
            }
        }
        index = amplitudes.size() + startIndex;
        // The centered time belongs to the first sample right of the line; offset/spacing
        // truncates to 0, so the example gives 97 * 50 = 4850 ms.
        long ms = index * 50 - (offset / spacing) * 50;
        listener.onTimeChanged(ms);

        // 绘制刻度
        index = amplitudes.size() + startIndex;
        int tick_index_from_center = 0;
        // Steps back to a multiple of 5 so that ticks fall every 5 samples (250 ms): in the
        // example 97 becomes 95 after 2 steps, and tick_y = center_x + 5 - 20 is that sample's x.
        while (index % 5 != 0) {
            index--;
            tick_index_from_center++;
        }
        int tick_y = center_x - offset - tick_index_from_center * spacing;
        for (int i = 1; ; i++) {
            float x = tick_y + i * 5 * spacing;
            if (x <= getWidth()) {
                // Every 20 samples (1000 ms) a tick is drawn long and labeled; in the example i =
                // 1 reaches sample 100, a 5000 ms label at center_x + 35. This loop keeps going
                // past the last sample up to the right edge.
                if ((index + 5 * i) % 20 == 0) {
                    drawTimeLabel(canvas, (int) x, (index + 5 * i) * 50);
                    canvas.drawLine(x, 0, x, longTickHeight, tickPaint);
                } else {
                    canvas.drawLine(x, 0, x, shortTickHeight, tickPaint);
                }
            } else {
                break;
            }
        }
        for (int i = 0; ; i++) {
            float x = tick_y - i * 5 * spacing;
            // Starts at i = 0 to include the anchor tick itself, and stops at the left edge or
            // before sample 0.
            if (x >= 0 && index - 5 * i >= 0) {
                if ((index - 5 * i) % 20 == 0) {
                    drawTimeLabel(canvas, (int) x, (index - 5 * i) * 50);
                    canvas.drawLine(x, 0, x, longTickHeight, tickPaint);
                } else {
                    canvas.drawLine(x, 0, x, shortTickHeight, tickPaint);
                }
            } else {
                break;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When not paused, touches are consumed without scrolling.
        if (recordingPaused) {
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(event);
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = (int) event.getRawX();
                    cancelAnimation();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int moveX = (int) event.getRawX();
                    // At an edge, a drag that would push further out is dropped: at the oldest end
                    // a move right or no move, at the newest end a move left. touchDownX is not
                    // updated in that case.
                    if (atEdge && (scrollOffset < 0 && touchDownX - moveX <= 0 || scrollOffset >= 0 && touchDownX - moveX >= 0)) {
                        // 已到达边缘，拖动无效
                    } else {
                        // The 0.7 factor damps drags: a 10 px move left raises scrollOffset by 7,
                        // showing newer samples.
                        scrollOffset += (touchDownX - moveX) * 0.7;
                        touchDownX = moveX;
                        listener.onScrolled();

                        velocityTracker.computeCurrentVelocity(1000);
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    flingVelocity = velocityTracker.getXVelocity();
                    fling();
                    velocityTracker.clear();
                    velocityTracker.recycle();
                    velocityTracker = null;
            }
            return true;
        }
        return true;
    }

    public void setListener(WaveformListener listener) {
        this.listener = listener;
    }

    public void setRecordingPause(boolean pause) {
        this.recordingPaused = pause;
    }

    public void setTime(float time) {
        int sizeReal = amplitudes.size();
        // Counts the samples after the requested time. With 100 samples and 3000 ms, 100 - 60 =
        // 40, so scrollOffset becomes -400 and onDraw then reports 3000 ms at the center. A time
        // past the end gives 0, the newest end.
        int size = sizeReal - MediaUtils.toMillis(time) / 50;
        int spacing = barSpacing + barWidth;
        scrollOffset = (size < 0 ? 0 : -size) * spacing;

        invalidate();
    }

    /**
     * True once more than 20 samples above 70 have been added since the last clear.
     */
    public boolean isOverThreshold() {
        return overThresholdCount > 20;
    }

    public void resetScroll() {
        scrollOffset = 0;
        invalidate();
    }

    public void clear() {
        amplitudes.clear();
        overThresholdCount = 0;
        invalidate();
    }

    public void release() {
        amplitudes.clear();
        overThresholdCount = 0;
        cancelAnimation();
        scrollAnimation = null;

        // After this, amplitudes is null, so drawing, addAmplitude, clear or getDuration would
        // throw NullPointerException; release has to be the last call.
        amplitudes = null;
    }

    public void addAmplitude(int value) {
        // Values are capped at 90, and anything under 70 is stored as 46 so that quiet input still
        // gets a thin bar. Only values over 70 are counted: 100 becomes 90 and counts, 60 becomes
        // 46, and 70 stays 70 without counting.
        if (value > maxAmplitude) {
            value = maxAmplitude;
        }
        if (value < minAmplitude + 25) {
            value = minAmplitude + 1;
        }
        amplitudes.add(value);
        if (value > minAmplitude + 25) {
            overThresholdCount++;
        }

        invalidate();
    }

    private void drawBar(int x, int value, Canvas canvas) {
        // Scales the value from the 45–90 range onto at most 80% of the view height: at a height
        // of 100, 90 gives 80 px and 46 gives 1 px.
        int amplitudeHeight = (int) (((value - minAmplitude + 0f) / (maxAmplitude - minAmplitude)) * getHeight() * 0.8);
        int startY = 0, endY = 0;
        int endX = 0;
        // Style 0 centers the bar vertically and style 1 anchors it at the bottom; any other style
        // draws a zero-length line at y 0.
        switch (style) {
            case 0:
                startY = (getHeight() - amplitudeHeight) / 2;
                endY = (getHeight() - amplitudeHeight) / 2 + amplitudeHeight;
                endX = x;
                break;
            case 1:
                startY = getHeight() - amplitudeHeight;
                endY = getHeight();
                endX = x;
                break;
            default:
                break;
        }
        canvas.drawLine(x, startY, endX, endY, barPaint);
    }

    /**
     * 绘制时间文字
     *
     * @param canvas 画布
     * @param x      文字中心的x坐标
     * @param ms     时间（毫秒）
     */
    private void drawTimeLabel(Canvas canvas, int x, long ms) {
        String content = TimeFormatter.format(ms);
        textPaint.getTextBounds(content, 0, content.length(), textBounds);
        int width = textBounds.width();
        int height = textBounds.height();
        // The baseline sits one text height below the long tick, so the label is drawn under it.
        canvas.drawText(content, x - width / 2, longTickHeight + height, textPaint);
    }

    /**
     * onTimeChanged fires on every draw, onEdgeChanged on every draw while paused, and onScrolled
     * on each accepted drag step.
     */
    public interface WaveformListener {
        /**
         * 移动波形图
         */
        void onScrolled();

        /**
         * 中线所在的时间
         *
         * @param ms 毫秒
         */
        void onTimeChanged(long ms);

        /**
         * 是否滚动到末尾
         */
        void onEdgeChanged(boolean isEnd);
    }
}
