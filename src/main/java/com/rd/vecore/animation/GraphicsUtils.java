/*
 * Static helpers for drawing Android bitmaps, laying out text and doing small integer geometry.
 * createTiledFrame stretches a background to a given size and cuts it into a three-by-three grid
 * by its insets. It then widens and lengthens the edge and centre cells by tiling, so the frame
 * grows while the corners stay unscaled. The text helpers split strings on newlines, wrap lines to
 * a pixel width by measuring with a Paint, and search for a text size that fits a height or a
 * StaticLayout box. The geometry helpers intersect two lines and rotate an integer point about a
 * centre, and the size-fitting methods leave their result in the paint passed in.
 */
package com.rd.vecore.animation;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.SparseArray;

import com.rd.vecore.render.RenderCore;

import java.util.ArrayList;
import java.util.List;

public class GraphicsUtils {

    /**
     * 创建九宫格背景图
     *
     * @param boundWidth  执行背景宽度
     * @param boundHeight 执行背景高度
     * @param state       预览或者保存背景
     * @param bg          背景原力图
     * @param insets      四边宽度
     * @param hred        水平滑动宽度
     * @param vred        垂直滑动高度
     */
    public static Bitmap createTiledFrame(final int boundWidth, final int boundHeight, RenderCore.RenderState state,
                                          final Bitmap bg, final Rect insets, final int hred, final int vred) {
        // Returns a new bitmap of (boundWidth + hred) by (boundHeight + vred); bound 100×60 with
        // insets of 10 on every side, hred 30 and vred 0 gives 130×60. Every inset and both middle
        // spans must be positive, since Bitmap.createBitmap rejects a zero width or height and the
        // tile counts divide by those spans.
        final Bitmap _bg = Bitmap.createBitmap(boundWidth, boundHeight, Config.ARGB_8888);
        final Canvas mCanvas = new Canvas();
        mCanvas.setBitmap(_bg);
        mCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // bg is scaled to fill the whole bound only in preview and save-background states; in any
        // other state the source stays transparent, so every slice is empty.
        if (state == RenderCore.RenderState.STATE_PREVIEW || state == RenderCore.RenderState.STATE_SAVE_BG) {

            mCanvas.drawBitmap(bg, null, new Rect(0, 0, boundWidth, boundHeight), null);
        }
        // Nine slices: corners keep their inset sizes, top and bottom edges span the middle width,
        // left and right edges span the middle height, and the centre takes what is left.
        final Bitmap tlBmp = Bitmap.createBitmap(_bg, 0, 0, insets.left, insets.top);
        final Bitmap tmBmp = Bitmap.createBitmap(_bg, insets.left, 0, boundWidth - insets.left - insets.right, insets.top);
        final Bitmap trBmp = Bitmap.createBitmap(_bg, boundWidth - insets.right, 0, insets.right, insets.top);

        final Bitmap lmBmp = Bitmap.createBitmap(_bg, 0, insets.top, insets.left, boundHeight - insets.top - insets.bottom);
        final Bitmap cBmp = Bitmap.createBitmap(_bg, insets.left, insets.top, boundWidth - insets.left - insets.right,
                boundHeight - insets.top - insets.bottom);
        final Bitmap rmBmp = Bitmap.createBitmap(_bg, boundWidth - insets.right, insets.top, insets.right, boundHeight
                - insets.top - insets.bottom);

        final Bitmap blBmp = Bitmap.createBitmap(_bg, 0, boundHeight - insets.bottom, insets.left, insets.bottom);
        final Bitmap bmBmp = Bitmap.createBitmap(_bg, insets.left, boundHeight - insets.bottom, boundWidth - insets.left
                - insets.right, insets.bottom);
        final Bitmap brBmp = Bitmap.createBitmap(_bg, boundWidth - insets.right, boundHeight - insets.bottom, insets.right,
                insets.bottom);
        // The source is recycled once all nine slices have been taken from it and is not touched
        // again.
        _bg.recycle();

        // Copies needed to cover the widened strip: a middle width of 80 with hred 30 gives
        // 110/80+1 = 2 copies at x 0 and 80, the second clipped at width 110.
        int times = (tmBmp.getWidth() + hred) / tmBmp.getWidth() + 1;
        final Bitmap tbBmp = Bitmap.createBitmap(tmBmp.getWidth() + hred, tmBmp.getHeight(), Config.ARGB_8888);
        // One canvas is reused for every intermediate bitmap by switching its target with
        // setBitmap.
        final Canvas tmpCanvas = new Canvas(tbBmp);
        for (int i = 0; i < times; i++) {
            tmpCanvas.drawBitmap(tmBmp, tmBmp.getWidth() * i, 0, null);
        }
        tmBmp.recycle();

        times = lmBmp.getWidth() / lmBmp.getWidth();
        // The left edge grows only in height: it keeps insets.left as its width and is tiled
        // downward to cover the extra vred.
        int vtimes = (lmBmp.getHeight() + vred) / lmBmp.getHeight() + 1;
        final Bitmap tlrBmp = Bitmap
                .createBitmap(lmBmp.getWidth(), lmBmp.getHeight() + vred, Config.ARGB_8888);
        tmpCanvas.setBitmap(tlrBmp);
        for (int i = 0; i < times; i++) {
            for (int j = 0; j < vtimes; j++) {
                tmpCanvas.drawBitmap(lmBmp, lmBmp.getWidth() * i, lmBmp.getHeight() * j, null);
            }
        }
        lmBmp.recycle();

        times = rmBmp.getWidth() / rmBmp.getWidth() + 1;
        vtimes = (rmBmp.getHeight() + vred) / rmBmp.getHeight() + 1;
        // The right edge, like the left, keeps its inset width and grows by vred in height.
        final Bitmap trrBmp = Bitmap.createBitmap(rmBmp.getWidth(), rmBmp.getHeight() + vred, Config.ARGB_8888);
        tmpCanvas.setBitmap(trrBmp);
        for (int i = 0; i < times; i++) {
            for (int j = 0; j < vtimes; j++) {
                tmpCanvas.drawBitmap(rmBmp, rmBmp.getWidth() * i, rmBmp.getHeight() * j, null);
            }
        }
        rmBmp.recycle();

        // The centre is tiled in both directions so it grows by hred in width and vred in height.
        times = (cBmp.getWidth() + hred) / cBmp.getWidth() + 1;
        vtimes = (cBmp.getHeight() + vred) / cBmp.getHeight() + 1;
        final Bitmap centerBmp = Bitmap.createBitmap(cBmp.getWidth() + hred, cBmp.getHeight() + vred, Config.ARGB_8888);
        tmpCanvas.setBitmap(centerBmp);
        for (int i = 0; i < times; i++) {
            for (int j = 0; j < vtimes; j++) {
                tmpCanvas.drawBitmap(cBmp, cBmp.getWidth() * i, cBmp.getHeight() * j, null);
            }
        }
        cBmp.recycle();

        // The bottom edge grows only in width, by hred, mirroring the top edge.
        times = (bmBmp.getWidth() + hred) / bmBmp.getWidth() + 1;
        vtimes = (bmBmp.getHeight()) / bmBmp.getHeight();
        final Bitmap bbBmp = Bitmap.createBitmap(bmBmp.getWidth() + hred, bmBmp.getHeight(), Config.ARGB_8888);
        tmpCanvas.setBitmap(bbBmp);
        for (int i = 0; i < times; i++) {
            tmpCanvas.drawBitmap(bmBmp, bmBmp.getWidth() * i, 0, null);
        }
        bmBmp.recycle();
        // Width is left inset + widened middle + right inset and height is top inset + lengthened
        // middle + bottom inset, which comes to (boundWidth + hred) by (boundHeight + vred).
        final Bitmap res = Bitmap.createBitmap(tlBmp.getWidth() + tbBmp.getWidth() + trBmp.getWidth(), tlBmp.getHeight()
                + tlrBmp.getHeight() + blBmp.getHeight(), Config.ARGB_8888);
        tmpCanvas.setBitmap(res);

        // Centre and edges are offset by the corner sizes, so each piece butts against its
        // neighbours without overlapping.
        tmpCanvas.drawBitmap(centerBmp, tlBmp.getWidth(), tlBmp.getHeight(), null);
        tmpCanvas.drawBitmap(tbBmp, tlBmp.getWidth(), 0, null);
        tmpCanvas.drawBitmap(tlrBmp, 0, tlBmp.getHeight(), null);
        tmpCanvas.drawBitmap(trrBmp, tlBmp.getWidth() + tbBmp.getWidth(), tlBmp.getHeight(), null);
        tmpCanvas.drawBitmap(bbBmp, tlBmp.getWidth(), tlBmp.getHeight() + tlrBmp.getHeight(), null);

        // Corners are copied at their original size, so they are never scaled or tiled.
        tmpCanvas.drawBitmap(tlBmp, 0, 0, null);
        tmpCanvas.drawBitmap(trBmp, tlBmp.getWidth() + tbBmp.getWidth(), 0, null);
        tmpCanvas.drawBitmap(blBmp, 0, tlBmp.getHeight() + tlrBmp.getHeight(), null);
        tmpCanvas.drawBitmap(brBmp, tlBmp.getWidth() + tbBmp.getWidth(), tlBmp.getHeight() + tlrBmp.getHeight(), null);

        // Every intermediate bitmap is recycled; only res survives, and the caller owns it.
        tlBmp.recycle();
        tbBmp.recycle();
        trBmp.recycle();

        tlrBmp.recycle();
        centerBmp.recycle();
        trrBmp.recycle();

        blBmp.recycle();
        bbBmp.recycle();
        brBmp.recycle();

        return res;
    }

    public static boolean allLinesShort(String string) {
        // True only when every newline-separated line has at most one character: "a\nb" gives true
        // and "ab" gives false. Null or empty input gives false.
        if (TextUtils.isEmpty(string))
            return false;
        String[] strings = string.split("\n");
        for (String str : strings) {
            if (!TextUtils.isEmpty(str) && str.length() > 1)
                return false;
        }
        return true;
    }

    public static int countLines(String string) {
        // Never returns less than 1, so null, empty input or input made only of newlines counts as
        // one line. String.split drops trailing empty pieces, so "a\nb\n" counts 2.
        if (TextUtils.isEmpty(string))
            return 1;
        String[] strings = string.split("\n");
        if (strings != null) {
            return Math.max(1, strings.length);
        }
        return 1;
    }

    /**
     * 文本自动换行
     *
     * @param text     文本
     * @param paint    文本画笔
     * @param maxWidth 宽度
     * @return 返回
     */
    public static List<String> wrapText(String text, Paint paint, int maxWidth) {
        // Wrapped pieces are keyed by a running line number; because keys only grow, valueAt walks
        // them in text order.
        SparseArray<String> mArrayList = new SparseArray<>();
        List<String> list = new ArrayList<>();
        if (TextUtils.isEmpty(text))
            return list;
        String[] strings = text.split("\n");
        if (strings != null) {
            // line advances on every wrap and once more per paragraph, so keys stay unique across
            // paragraphs.
            int line = 1;
            for (String tmp : strings) {
                Rect mRect = null;
                // start is where the current output line begins in tmp and flag is where measuring
                // begins; the two stay equal. end is the exclusive end of the measured prefix and
                // grows by one character each pass.
                int length = tmp.length();
                int start = 0;
                int end = 1;
                int startIndex;
                int flag = 0;
                while (end <= length) {
                    mRect = new Rect();
                    paint.getTextBounds(tmp, flag, end, mRect);
                    // On overflow the line ends before the character that broke the width. end is
                    // decremented so that character is measured again from the new start. For
                    // "abcd" where "abc" is too wide, "ab" is emitted and measuring restarts at
                    // "c". A single character wider than maxWidth stays on a line of its own.
                    if (mRect.width() > maxWidth && end - 1 > flag) {
                        startIndex = start;
                        start = end - 1;
                        mArrayList.put(line, tmp.substring(startIndex, start));
                        end--;
                        flag = start;
                        line++;
                    }
                    // When end reaches the paragraph length, the rest from start is stored as the
                    // last line. An empty paragraph never enters the loop, so blank lines are
                    // dropped and "a\n\nb" wraps to two lines.
                    if (end == length) {
                        mArrayList.put(line, tmp.substring(start));
                    }
                    end++;
                }
                line++;
            }
            for (int i = 0; i < mArrayList.size(); i++) {
                list.add(mArrayList.valueAt(i));
            }
            mArrayList.clear();
        }
        return list;
    }

    public static void fitTextSizeToHeight(final TextPaint paint, final int endHeight, final Rect rect) {
        // Grows the size one unit at a time from 0 until the bounds of the two-character sample
        // exceed endHeight, then steps back one unit. The paint ends at the largest whole size
        // that fits, and rect holds the bounds at that size; if size 1 already overflows, the
        // paint is left at 0.
        float size = 0;
        while (true) {
            paint.setTextSize(size);
            paint.getTextBounds("旁j", 0, 2, rect);
            if (rect.height() > endHeight) {
                paint.setTextSize(size - 1);
                paint.getTextBounds("旁j", 0, 2, rect);
                break;
            }
            size = size + 1;
        }
    }

    public static void fitLayoutTextSize(int width, int height, CharSequence text, TextPaint paint,
                                         Alignment pAlignment) {
        // Tries even sizes from 200 down to 4, laying text out at the given width each time, and
        // stops at the first whose layout height fits. The paint gets one below that, so a first
        // fit at 120 sets 119; if none fits, the loop exits at 2 and the paint gets 1.
        int size = 200;
        StaticLayout layout;
        for (; size > 3; size -= 2) {
            paint.setTextSize(size);
            layout = new StaticLayout(text, paint, width, pAlignment, 1.0f, 0, false);
            if (layout.getHeight() <= height)
                break;
        }
        size--;
        paint.setTextSize(size);
    }

    public static Bitmap drawableToBitmap(final Drawable drawable, int width, int height) {
        // Drawables that are not fully opaque get ARGB_8888 to keep alpha, and opaque ones get
        // RGB_565, which has no alpha channel. The drawable's bounds are left set to the bitmap
        // size after the call.
        final boolean opaque = drawable.getOpacity() != PixelFormat.OPAQUE;
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                opaque ? Config.ARGB_8888 : Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Point lineIntersection(Point A, Point B, Point C, Point D) {
        Point p = new Point(0, 0);
        // Intersection of line AB with line CD, parametrised along CD
        int dyAB = B.y - A.y;
        int dxAB = B.x - A.x;
        // num/den is the parameter t along CD where it meets AB. For A(0,0), B(10,10), C(0,10),
        // D(10,0): num = 100, den = 200, t = 0.5, giving (5,5); coordinates are truncated toward
        // zero.
        double num = dyAB * (A.x - C.x) - dxAB * (A.y - C.y);
        double den = dyAB * (D.x - C.x) - dxAB * (D.y - C.y);
        p.x = (int) (C.x + (D.x - C.x) * num / den);
        p.y = (int) (C.y + (D.y - C.y) * num / den);
        return p;
    }

    public static Point rotatePoint(Point C, Point p, float angle) {
        // p is shifted by -C in place, so the caller's Point is changed. The result is a new
        // Point, or C itself when p coincides with C.
        p.x -= C.x;
        p.y -= C.y;
        Point p2 = new Point();
        double r = Math.sqrt(p.x * p.x + p.y * p.y);
        if (p.x == 0 && p.y == 0)
            return C;

        // alpha becomes p's polar angle in [0, 2π], built per quadrant from the arcsine of one
        // coordinate over r.
        double alpha = 0;
        if (p.x >= 0 && p.y >= 0) {
            alpha = Math.asin(p.y / r);
        } else if (p.x <= 0 && p.y >= 0) {
            alpha = Math.PI / 2 + Math.asin(Math.abs(p.x) / r);
        } else if (p.x <= 0 && p.y <= 0) {
            alpha = Math.PI + Math.asin(Math.abs(p.y) / r);
        } else if (p.x >= 0 && p.y <= 0) {
            alpha = 3 * Math.PI / 2 + Math.asin(p.x / r);
        }

        // angle is in degrees and is added counterclockwise in these axes: C (0,0), p (10,0) and
        // angle 90 give alpha 90° and p2 (0,10). With screen y growing downward, that appears
        // clockwise.
        alpha = radiansToDegrees(alpha) + angle;
        alpha = degreesToRadians(alpha);
        // The rotated offset is rounded to the nearest integer and then moved back by C.
        p2.x = (int) Math.round(r * Math.cos(alpha));
        p2.y = (int) Math.round(r * Math.sin(alpha));

        p2.x += C.x;
        p2.y += C.y;
        return p2;
    }

    private static double radiansToDegrees(double radians) {
        return radians * 180 / Math.PI;
    }

    private static double degreesToRadians(double degrees) {
        return degrees * Math.PI / 180;
    }
}
