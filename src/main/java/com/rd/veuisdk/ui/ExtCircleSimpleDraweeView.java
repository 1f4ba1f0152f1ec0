/*
 * Shows a Fresco image clipped to a circle and, when checked or pressed, draws a ring over it
 * starting at twelve o'clock. While pressed (startProgress) the ring is full and uses the given
 * colour. Otherwise its sweep shows progress out of 100 in the default colour, which stopProgress
 * restores.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.rd.veuisdk.R;

/**
 * 圆形的滤镜、特效图标：选中时画出圆环，圆环的弧长表示强度(0到100)；
 * 按住特效时({@link #startProgress(int)})圆环为特效的颜色
 */
public class ExtCircleSimpleDraweeView extends SimpleDraweeView {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final int checkedColor;
    private boolean checked = false;
    private int progress = 0;
    private boolean pressing = false;

    public ExtCircleSimpleDraweeView(Context context) {
        this(context, null);
    }

    public ExtCircleSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The rounding is set at construction, so every image shown is circular.
        getHierarchy().setRoundingParams(RoundingParams.asCircle());
        // Kept so that stopProgress can restore the ring colour after a press colour.
        checkedColor = getResources().getColor(R.color.thumbnail_line_current);
        ringPaint.setStyle(Paint.Style.STROKE);
        // A 3dp stroke.
        ringPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 3);
        ringPaint.setColor(checkedColor);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamped to 0..100; 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void startProgress(int color) {
        pressing = true;
        ringPaint.setColor(color);
        invalidate();
    }

    public void stopProgress() {
        pressing = false;
        ringPaint.setColor(checkedColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!checked && !pressing) {
            return;
        }
        // Inset by half the stroke so the ring's outer edge stays inside the view.
        float inset = ringPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        // A square centred in the view and sized by the shorter side; a 100x80 view gives a square
        // from x 10 to 90, before the inset.
        oval.set((getWidth() - size) / 2 + inset, (getHeight() - size) / 2 + inset,
                (getWidth() + size) / 2 - inset, (getHeight() + size) / 2 - inset);
        // Progress 0 draws a full ring, the same as 100; progress 25 sweeps 90 degrees.
        float sweep = pressing || progress == 0 ? 360 : 360f * progress / 100;
        // -90 starts at the top, and the positive sweep runs clockwise.
        canvas.drawArc(oval, -90, sweep, false, ringPaint);
    }
}
