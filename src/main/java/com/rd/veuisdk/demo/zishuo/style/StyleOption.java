/*
 * Turns the shared text lines into image captions for one layout style. apply reads the nodes, the
 * stacking flag and the total duration from InscriptionManager. It then draws each non-empty line
 * into a bitmap through drawLine, saves it as a PNG in the cache directory, and places it in the
 * cell chosen by getCell, scaled to fit. Finally it stores the caption list back in the manager.
 * Subclasses decide each line's cell and may replace drawLine, and all sizes are worked out
 * against a fixed 720 by 1280 frame.
 */
package com.rd.veuisdk.demo.zishuo.style;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.rd.vecore.models.caption.CaptionLiteObject;
import com.rd.vecore.utils.file.PathUtils;
import com.rd.veuisdk.demo.zishuo.InscriptionManager;
import com.rd.veuisdk.demo.zishuo.TextNode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.device.BitmapUtils;

/**
 * 字说的排版样式：把每行文字(颜色、字体、描边、阴影)画成图片，按样式放到画面上，
 * 结果作为字幕交给{@link InscriptionManager#getCaptions()}
 */
public abstract class StyleOption {
    /**
     * 排版参照的画面尺寸(与字说的背景图相同)
     */
    protected static final float FRAME_WIDTH = 720f;
    protected static final float FRAME_HEIGHT = 1280f;
    private static final float TEXT_SIZE = 72f;

    /**
     * 样式名，用于区分生成的图片
     */
    private final String name;
    /**
     * When true, the base drawLine draws one character per cell from top to bottom instead of one
     * horizontal run.
     */
    private final boolean vertical;

    /**
     * @param vertical 是否竖排(一字一格，自上而下)
     */
    protected StyleOption(Context context, String name, boolean vertical) {
        this.name = name;
        this.vertical = vertical;
    }

    /**
     * 画出第index行
     */
    protected Bitmap drawLine(TextNode node, Paint paint, int index) {
        return vertical ? drawVertical(node, paint) : drawHorizontal(node, paint);
    }

    /**
     * 第index行所在的区域(相对画面的0~1)：stacked为true时各行同时留在画面上
     */
    protected abstract RectF getCell(int index, int count, boolean stacked);

    /**
     * 按当前文字行生成字幕
     */
    public void apply() {
        InscriptionManager manager = InscriptionManager.getInstance();
        List<TextNode> nodes = manager.getTextNodes();
        boolean stacked = manager.isEnabled();
        float end = manager.getDuration();
        List<CaptionLiteObject> captions = new ArrayList<>();
        for (int i = 0; i < nodes.size(); i++) {
            TextNode node = nodes.get(i);
            // Empty lines, such as the blank default line, produce no caption, but their index
            // still counts in getCell.
            if (TextUtils.isEmpty(node.getText())) {
                continue;
            }
            Bitmap bitmap = drawLine(node, createPaint(node), i);
            // The file name carries the style name, the line index and a hash of the text and
            // style, so a changed line gets a new file.
            String path = new File(PathUtils.getCacheDir(), "zishuo_" + name + "_" + i + "_"
                    + Integer.toHexString(describe(node).hashCode()) + ".png").getAbsolutePath();
            try {
                BitmapUtils.saveBitmap(bitmap, true, 100, path);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            CaptionLiteObject caption = new CaptionLiteObject(path, bitmap.getWidth(), bitmap.getHeight());
            caption.setShowRect(fit(getCell(i, nodes.size(), stacked), bitmap.getWidth(), bitmap.getHeight()));
            // When stacked, every line stays on screen from its own start until the end of the
            // last line.
            caption.setTimeline(node.getLeft(), stacked ? end : node.getRight());
            caption.setText(node.getText());
            // The caption refers to the saved file by path, so the bitmap is recycled once its
            // size has been read.
            bitmap.recycle();
            captions.add(caption);
        }
        // Replaces the whole list, so captions from an earlier apply do not remain.
        manager.setCaptions(captions);
    }

    private static String describe(TextNode node) {
        return node.getText() + node.getTextColor() + node.getFontPath() + node.getStrokeWidth()
                + node.getStrokeColor() + node.getShadowRadius();
    }

    private Paint createPaint(TextNode node) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(TEXT_SIZE);
        paint.setColor(Color.parseColor(node.getTextColor()));
        if (!TextUtils.isEmpty(node.getFontPath()) && new File(node.getFontPath()).exists()) {
            paint.setTypeface(Typeface.createFromFile(node.getFontPath()));
        }
        // as in the edit list: the shadow follows the stroke colour, five times the stored radius
        if (node.getShadowRadius() > 0) {
            paint.setShadowLayer(5 * node.getShadowRadius(), 2, 2, Color.parseColor(node.getStrokeColor()));
        }
        // Stored on the paint so that drawText knows whether to stroke and the padding grows with
        // the stroke; a width of 0.5 gives 0.5 x 72 / 10 = 3.6 px.
        paint.setStrokeWidth(node.getStrokeWidth() * TEXT_SIZE / 10f);
        return paint;
    }

    /**
     * 一行横排的文字
     */
    protected static Bitmap drawHorizontal(TextNode node, Paint paint) {
        String text = node.getText();
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // The padding leaves room for the stroke: a 3.6 px stroke gives ceil(3.6) + 4 = 8 px on
        // each side.
        int pad = (int) Math.ceil(paint.getStrokeWidth()) + 4;
        int width = (int) Math.ceil(paint.measureText(text)) + pad * 2;
        int height = (int) Math.ceil(metrics.descent - metrics.ascent) + pad * 2;
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        // Because ascent is negative, a baseline at pad minus ascent puts the top of the tallest
        // glyph at the padding.
        drawText(new Canvas(bitmap), text, pad, pad - metrics.ascent, paint, node.getStrokeColor());
        return bitmap;
    }

    /**
     * 一行竖排的文字：一字一格，自上而下
     */
    private static Bitmap drawVertical(TextNode node, Paint paint) {
        String text = node.getText();
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int pad = (int) Math.ceil(paint.getStrokeWidth()) + 4;
        float cell = metrics.descent - metrics.ascent;
        // The column width is measured from one fixed reference character, and each character gets
        // a cell one line height tall.
        int width = (int) Math.ceil(paint.measureText("\u5b57")) + pad * 2;
        int height = (int) Math.ceil(cell * text.length()) + pad * 2;
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < text.length(); i++) {
            drawText(canvas, text.substring(i, i + 1), pad, pad - metrics.ascent + cell * i, paint, node.getStrokeColor());
        }
        return bitmap;
    }

    private static void drawText(Canvas canvas, String text, float x, float y, Paint paint, String strokeColor) {
        // The outline is drawn first so that the fill covers its inner half.
        if (paint.getStrokeWidth() > 0) {
            Paint stroke = new Paint(paint);
            stroke.setStyle(Paint.Style.STROKE);
            stroke.setColor(Color.parseColor(strokeColor));
            canvas.drawText(text, x, y, stroke);
        }
        Paint fill = new Paint(paint);
        fill.setStyle(Paint.Style.FILL);
        canvas.drawText(text, x, y, fill);
    }

    /**
     * 在区域内按图片的比例居中放下
     */
    private static RectF fit(RectF cell, int width, int height) {
        float scale = Math.min(cell.width() * FRAME_WIDTH / width, cell.height() * FRAME_HEIGHT / height);
        // Images are shrunk to fit but never enlarged.
        scale = Math.min(1f, scale);
        float w = width * scale / FRAME_WIDTH;
        float h = height * scale / FRAME_HEIGHT;
        // Example: a 400 x 100 image in the cell 0.05,0.4,0.95,0.6 gets scale min(1.62, 2.56),
        // capped to 1, so it is 0.556 wide and 0.078 tall, centred at 0.5,0.5.
        return new RectF(cell.centerX() - w / 2, cell.centerY() - h / 2, cell.centerX() + w / 2, cell.centerY() + h / 2);
    }
}
