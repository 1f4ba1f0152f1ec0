/*
 * Draws a text layer into a transparent ARGB bitmap sized to the layer's width and height.
 * renderText first splits the text into lines in one of three ways. A vertical layer gets one
 * character per line. Text with no line break and a nonzero text size is wrapped greedily by
 * width. Anything else is split at newlines, dropping empty lines. drawLines gives each line an
 * equal row of the padded height and draws it with a fill paint and, when a stroke width is set,
 * an outline paint of the same size and typeface. If the text size is not positive, the size is
 * shrunk until the widest-looking line fits.
 */
package com.rd.veuisdk.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.rd.veuisdk.ae.model.AETextLayerInfo;

import app.device.FileUtils;
import app.device.TextMeasureUtils;

import java.util.ArrayList;

/**
 * 根据配置的文本参数，将文字生成bitmap（可配置是否竖排）
 */
public class TextBitmapRenderer {
    /**
     * Greedy wrap: the line grows one character at a time until its width exceeds maxWidth, then
     * it is cut one character earlier. The loop stops once start passes the last index of the
     * space-free text.
     */
    private ArrayList<String> splitTextLines(Paint textPaint, String sText, int maxWidth, int maxHeight) {
        // Every space is removed before wrapping, so wrapped lines never contain spaces.
        String noSpace = sText.replace(" ", "");
        String trimmed = noSpace.trim();
        ArrayList<String> lines = new ArrayList<>();
        int lastIndex = trimmed.length() - 1;
        int start = 0;
        while (start <= lastIndex) {
            int end = start;
            int next = end;
            while (true) {
                if (end < trimmed.length()) {
                    // substring(start, end) excludes the character at end. With 30 px characters
                    // and maxWidth 100, end 4 measures 120 px, so the line is cut at 3 (90 px).
                    // Math.max keeps at least one character per line, so a single character wider
                    // than maxWidth still moves start forward.
                    if (TextMeasureUtils.measureTextWidth(textPaint, trimmed.substring(start, end)) > maxWidth) {
                        next = Math.max(end - 1, start + 1);
                        lines.add(trimmed.substring(start, next));
                        start = next;
                        break;
                    } else if (end == lastIndex) {
                        lines.add(trimmed.substring(start, trimmed.length()));
                        next = trimmed.length();
                        break;
                    } else {
                        end++;
                        next = end;
                    }
                }
            }
            start = next;
        }
        return lines;
    }

    /**
     * @param pConfig     文字图层配置
     * @param sText       文字内容
     * @param sFontFolder 字体文件路径，不是/开始时使用pConfig中配置的字体
     * @return 生成的bitmap
     */
    public Bitmap renderText(AETextLayerInfo pConfig, String sText, String sFontFolder) {
        boolean isVerticalCenter = pConfig.isVertical();
        int w = pConfig.getWidth();
        int h = pConfig.getHeight();
        ArrayList<String> lines = new ArrayList<>();
        if (isVerticalCenter) {
            // One UTF-16 char per line stacks the text top to bottom.
            for (int i = 0; i < sText.length(); i++) {
                lines.add(sText.substring(i, i + 1));
            }
        } else if (!sText.contains("\n") && pConfig.getTextSize() != 0) {
            int maxWidth = w - pConfig.getPadding().left - pConfig.getPadding().right;
            int maxHeight = h - pConfig.getPadding().top - pConfig.getPadding().bottom;
            Paint basePaint = createBasePaint(pConfig);
            basePaint.setTextSize(pConfig.getTextSize());
            lines.addAll(splitTextLines(basePaint, sText, maxWidth, maxHeight));
        } else {
            for (String line : sText.split("\n")) {
                // Empty segments from consecutive or trailing newlines are dropped.
                if (!TextUtils.isEmpty(line)) {
                    lines.add(line);
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Colour 0 is fully transparent, so only the glyphs and their shadow are opaque.
        canvas.drawColor(0);
        // Text that yields no lines returns the blank bitmap.
        if (lines.size() > 0) {
            drawLines(canvas, pConfig, lines, sFontFolder);
        }
        return bitmap;
    }

    /**
     * A font path that is empty or not absolute falls back to the layer's own font path. A font is
     * loaded only if that path is absolute and the file exists; if loading throws, the paint keeps
     * its default typeface.
     */
    private void applyTypeface(Paint paint, String fontPath, AETextLayerInfo pConfig) {
        if (TextUtils.isEmpty(fontPath) || !fontPath.startsWith("/")) {
            fontPath = pConfig.getFontPath();
        }
        if (!TextUtils.isEmpty(fontPath) && fontPath.startsWith("/") && FileUtils.exists(fontPath)) {
            try {
                paint.setTypeface(Typeface.createFromFile(fontPath));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A positive configured size is used as is; otherwise the size is fitted to the line that
     * longestLine rates widest.
     */
    private Paint createTextPaint(AETextLayerInfo pConfig, ArrayList<String> lines, String fontPath) {
        Paint basePaint = createBasePaint(pConfig);
        applyTypeface(basePaint, fontPath, pConfig);
        basePaint.setColor(pConfig.getTextColor());
        if (pConfig.getTextSize() > 0) {
            basePaint.setTextSize(pConfig.getTextSize());
        } else {
            String longestLine = longestLine(lines);
            Rect rect = new Rect(0, 0, pConfig.getWidth(), pConfig.getHeight());
            fitTextSize(longestLine, rect, pConfig.getPadding(), basePaint, 1);
        }
        return basePaint;
    }

    private void drawLines(Canvas canvas, AETextLayerInfo pConfig, ArrayList<String> arrayList, String fontPath) {
        Paint linePaint = createStrokePaint(pConfig, fontPath);
        Paint textPaint = createTextPaint(pConfig, arrayList, fontPath);
        if (linePaint != null) {
            linePaint.setTextSize(textPaint.getTextSize());
        }
        Rect textPadding = pConfig.getPadding();
        int width = pConfig.getWidth();
        int height = pConfig.getHeight();
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        int[] measureTextSize = TextMeasureUtils.measureTextSize(textPaint);
        int size = arrayList.size();
        // Each line gets an equal share of the padded height; height 200 with 10 px top and bottom
        // padding and 3 lines gives 60 px rows at tops 10, 70 and 130.
        int textHeight = ((height - textPadding.top) - textPadding.bottom) / size;
        // Alpha is clamped to 0..1 and scaled, so 0.5 becomes 127.
        textPaint.setAlpha((int) (Math.max(0.0f, Math.min(1.0f, pConfig.getTextAlpha())) * 255.0f));
        int i = 0;
        while (i < size) {
            Rect bounds = new Rect();
            String text = arrayList.get(i);
            textPaint.getTextBounds(text, 0, text.length(), bounds);
            int measureTextWidth = TextMeasureUtils.measureTextWidth(textPaint, text);
            int lineTop = textPadding.top + (textHeight * i); // 初始up位置加上行间距
            // Centres the glyphs vertically in the row from half the row height, half the first
            // measured size and the font's bottom metric.
            float baseline = lineTop + ((textHeight / 2) + ((measureTextSize[0] / 2) - fontMetrics.bottom)); // 加上文字下一个偏移值
            if (pConfig.getAlignment().equals("left")) {
                canvas.drawText(text, (float) textPadding.left, baseline, textPaint);
                if (linePaint != null) {
                    // The outline is drawn after the fill so it sits on top of the glyph edges.
                    canvas.drawText(text, (float) textPadding.left, baseline, linePaint);
                }
            } else if (pConfig.getAlignment().equals("right")) {
                canvas.drawText(text, (float) ((width - textPadding.right) - measureTextWidth), baseline, textPaint);
                if (linePaint != null) {
                    canvas.drawText(text, (float) ((width - textPadding.right) - measureTextWidth), baseline, linePaint);
                }
            } else {
                // Any alignment other than left or right centres the line; integer division drops
                // an odd leftover pixel.
                int freeSpace = ((width - textPadding.left) - textPadding.right) - measureTextWidth;
                float left = (float) textPadding.left;
                float halfSpace = (float) (freeSpace / 2);
                float x = left + halfSpace;
                canvas.drawText(text, x, baseline, textPaint);
                if (linePaint != null) {
                    canvas.drawText(text, x, baseline, linePaint);
                }
            }
            i++;
        }
    }

    /**
     * Returns null when the stroke width is 0 or less, and drawLines then skips the outline pass.
     */
    private Paint createStrokePaint(AETextLayerInfo pConfig, String fontPath) {
        Paint paint;
        if (pConfig.getStrokeWidth() > 0) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth((float) pConfig.getStrokeWidth());
            paint.setColor(pConfig.getStrokeColor());
            paint.setAlpha((int) (Math.max(0.0f, Math.min(1.0f, pConfig.getStrokeAlpha())) * 255.0f));
            applyTypeface(paint, fontPath, pConfig);
        } else {
            paint = null;
        }
        return paint;
    }

    /**
     * Later lines win ties because of >=; an empty list returns null.
     */
    private String longestLine(ArrayList<String> arrayList) {
        String longest = null;
        int maxWidth = 0;
        for (int i = 0; i < arrayList.size(); i++) {
            int measureWidth = measureWidth(arrayList.get(i));
            if (measureWidth >= maxWidth) {
                longest = arrayList.get(i);
                maxWidth = measureWidth;
            }
        }
        return longest;
    }

    /**
     * A rough width, not in pixels: code points above 255 count 2 and the rest count 1, so "ab"
     * scores 2 and two CJK characters score 4.
     */
    private int measureWidth(String str) {
        int width = 0;
        for (int i = 0; i < str.length(); i++) {
            int codePoint = Character.codePointAt(str, i);
            width = (codePoint < 0 || codePoint > 255) ? width + 2 : width + 1;
        }
        return width;
    }

    private Paint createBasePaint(AETextLayerInfo pConfig) {
        Paint basePaint = new Paint();
        basePaint.setAntiAlias(true);
        basePaint.setStrokeWidth((float) pConfig.getStrokeWidth());
        // The shadow goes on the base paint, so the fill paint built from it carries the shadow.
        basePaint.setShadowLayer((float) pConfig.getShadowRadius(), (float) pConfig.getShadowDx(), (float) pConfig.getShadowDy(), pConfig.getShadowColor());
        basePaint.setFakeBoldText(pConfig.isBold());
        if (pConfig.isItalic()) {
            // A negative skew slants the glyphs to the right, imitating italics.
            basePaint.setTextSkewX(-0.25f);
        }
        return basePaint;
    }

    /**
     * Starts at the smaller of the padded width, the padded height and 200, then steps down by 3
     * until the text is narrower than the width and its bounds are shorter than height / maxSize,
     * or the size falls below 3. A padded 150 x 80 area starts at 80 and tries 77, 74 and so on.
     */
    private void fitTextSize(String sText, Rect drawRect, Rect padding, Paint paint, int maxSize) {
        int width = drawRect.width() - (padding.left + padding.right);
        int height = drawRect.height() - (padding.bottom + padding.top);
        float min = (float) Math.min(Math.min(width, height), 200); //文字基本大小为200
        paint.setTextSize(min);
        Rect re = new Rect();
        paint.getTextBounds(sText, 0, sText.length(), re);
        while (true) {
            if (TextMeasureUtils.measureTextWidth(paint, sText) < width && re.height() < height / maxSize) {
                return;
            }
            paint.getTextBounds(sText, 0, sText.length(), re);
            if (min < 3.0f) {
                return;
            }
            min -= 3.0f;
            paint.setTextSize(min);
        }
    }
}
