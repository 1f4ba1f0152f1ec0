package com.rd.vecore.ae;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.rd.vecore.animation.EditorHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 媒体工具类
 */
public class MediaUtils {
    /**
     * 检查文件是否存在
     */
    public static boolean exists3(Context context, String filePath) {
        // Null or empty paths count as missing before any asset or filesystem lookup.
        if(TextUtils.isEmpty(filePath)){
            return false;
        }
        //兼容assets目录下的资源文件
        if(filePath.startsWith("asset://") && context != null){
    		// 去掉路径中的"asset://"前缀，有三个斜杠时一并去掉
    		filePath = filePath.startsWith("asset:///") ? filePath.replace("asset:///", "") : filePath.replace("asset://", "");
    		InputStream inputStream = null;
			try {
				inputStream = context.getAssets().open(filePath);
			} catch (IOException e) {
				// 文件不存在或无法读取
				return false;
			}finally{
				if(null!=inputStream){
					try {
						inputStream.close();
					} catch (IOException e) {
						//忽略异常
					}
				}
			}
        	return true;
        }
        return new File(filePath).exists();
    }

    /**
     * 转发给 EditorHelper.adjustRect
     */
    public static void adjustRect(int width, int height, Rect rect, int value) {
        EditorHelper.computeScaledSize(width, height, rect, value);
    }

    /**
     * 按源矩形的宽高比，计算在目标区域内适应的矩形
     * @param srcRect 源矩形，只使用其宽高比
     * @param desRect 目标区域宽度
     * @param previewRect 目标区域高度
     * @param outRect 输出矩形
     */
    public static void fitRectByRatio(RectF srcRect, int desRect, int previewRect, Rect outRect) {
        // A null or zero-area source leaves outRect untouched, which also keeps the division below
        // from using a zero height.
        if (srcRect == null || srcRect.isEmpty()) {
            return;
        }
        
        // 计算源矩形的宽高比
        RectF doubleSrcRect = srcRect;
        // Only the aspect ratio is kept, e.g. a 1920x1080 source gives about 1.78.
        float rate = doubleSrcRect.width() / doubleSrcRect.height();

        fitRectByAspect(rate, desRect, previewRect, outRect);
    }

    /**
     * 根据宽高比计算在目标矩形内适应的矩形
     * @param ratio 宽高比
     * @param desRect 目标矩形宽度
     * @param previewRect 目标矩形高度
     * @param reccc 输出矩形
     */
    public static void fitRectByAspect(float ratio, int desRect, int previewRect, Rect reccc) {
        fitRectByAspectAligned(ratio, desRect, previewRect, reccc, false);
    }

    /**
     * 根据宽高比计算在目标矩形内适应的矩形，并可选择将宽度对齐到16的倍数
     * @param ratio 宽高比
     * @param desRect 目标矩形宽度
     * @param previewRect 目标矩形高度
     * @param reccc 输出矩形
     * @param alignTo16 是否对齐到16的倍数
     */
    public static void fitRectByAspectAligned(float ratio, int desRect, int previewRect, Rect reccc, boolean alignTo16) {
        // 使用MediaItem.fitInsideRatio进行适配，实现向内适配
        com.rd.xpk.editor.modal.M.fitInsideRatio(desRect, previewRect, ratio, reccc);

        // 宽度对齐到16的倍数
        if (alignTo16) {
            // Example with desRect 720: a width of 600 becomes 608 (next multiple of 16), left
            // moves out by 8 and the offset of 4 shifts the rect back, so 4 pixels are added on
            // each side. With desRect 610 the gap of 10 is under 16, so the rect instead spans 0
            // to 610 horizontally and top and bottom stay as they were.
            if (reccc.width() % 16 != 0) {
                // 如果目标矩形的宽度-显示区域的宽度小于16，显示区域的宽度直接设置为目标矩形的宽度（强行缩放）
                if (desRect - reccc.width() < 16) {
                    reccc.left = 0;
                    reccc.right = desRect;
                } else {
                    // 否则，显示区域的宽度调整为最近的16的倍数
                    int newWidth = ((reccc.width() / 16) + 1) * 16;
                    int diff = newWidth - reccc.width();
                    reccc.left -= diff;
                    reccc.offset(diff / 2, 0);
                }
            }
            
        }
    }

    /**
     * 将裁剪矩形限制在预览区域内
     *
     * @param clipRect      裁剪矩形区域
     * @param sourceRatio   源宽高比
     * @param previewWidth  预览矩形宽度
     * @param previewHeight 预览矩形高度
     */
    public static void clampRectToBounds(Rect clipRect, float sourceRatio, int previewWidth, int previewHeight) {
        // An empty rect is returned as is and skips the even-size trimming below.
        if (clipRect.isEmpty()) {
            return;
        }

        // 努力限制在预览区域内
        if (clipRect.left < 0 || clipRect.top < 0
                || clipRect.right > previewWidth || clipRect.bottom > previewHeight
                || clipRect.width() > previewWidth || clipRect.height() > previewHeight) {
            // A rect that fits in size is only moved; a rect larger than the preview in either
            // direction is refitted from sourceRatio, discarding its position.
            if (clipRect.width() <= previewWidth && clipRect.height() <= previewHeight) {
                // 尺寸没有超出限制，只需要调整位置
                // 调整水平方向
                if (clipRect.left < 0 && clipRect.width() < previewWidth) {
                    // Moves are made only when the rect is strictly narrower or shorter than the
                    // preview, e.g. left -20 with width 100 in a 1080 preview shifts right by 20
                    // to left 0.
                    clipRect.offset(0 - clipRect.left, 0);
                }
                // 调整垂直方向
                if (clipRect.top < 0 && clipRect.height() < previewHeight) {
                    clipRect.offset(0, 0 - clipRect.top);
                }
                // 调整右边界
                if (clipRect.right > previewWidth && clipRect.width() < previewWidth) {
                    // e.g. right at 1100 in a 1080-wide preview shifts the rect left by 20.
                    clipRect.offset(previewWidth - clipRect.right, 0);
                }
                // 调整下边界
                if (clipRect.bottom > previewHeight && clipRect.height() < previewHeight) {
                    clipRect.offset(0, previewHeight - clipRect.bottom);
                }
            } else {
                // 尺寸超出限制，需要通过缩放来适应
                fitRectByAspect(sourceRatio, previewWidth, previewHeight, clipRect);
            }
        }

        // 确保偶数尺寸
        if (clipRect.width() % 2 != 0) {
            // Width and height are trimmed to even values from the right and bottom edges, e.g.
            // 721 becomes 720; this runs whether or not the rect was moved or refitted.
            clipRect.right -= 1;
        }
        if (clipRect.height() % 2 != 0) {
            clipRect.bottom -= 1;
        }
    }

    /**
     * Returns the value of EditorHelper.getFontDir unchanged.
     */
    public static String getNativeLibraryPath(){
        return EditorHelper.getFontDir();
    }

    /**
     * 判断文件是否有效（时间戳检查）
     * @param filePath 文件路径
     * @param createTimeStamp 时间戳
     */
    public static boolean isFileValid(String filePath, long createTimeStamp) {
        // Both this check and clearFileCache delegate to EditorHelper's stamp records keyed by
        // filePath.
        return EditorHelper.isStampedAtLeast(filePath, createTimeStamp);
    }

    /**
     * 转发给 EditorHelper.recordStamp
     * @param filePath 文件路径
     */
    public static void clearFileCache(String filePath) {
        EditorHelper.recordStamp(filePath);
    }


    /**
     * 计算图片采样大小
     * @param stored 原始宽度
     * @param h 原始高度
     * @param reqW 目标宽度
     * @param reqH 目标高度
     * @return 计算后的采样大小，未超出目标尺寸时为1
     */
    public static int calculateInSampleSize(int stored, int h, int reqW, int reqH) {
        // Stays 1 when the source already fits inside both requested dimensions.
        int calculated = 1;

        if (h > reqH || stored > reqW) {
            // Both ratios divide by the larger requested side; e.g. source 4000x3000 with request
            // 1000x800 uses 1000, giving height ratio 3 and width ratio 4, so 4 is returned.
            int halfW = reqH > reqW ? reqH : reqW;

            // 分别按高度和宽度计算比例
            final int heightRatio = Math.round((float) h / (float) halfW);
            final int widthRatio = Math.round((float) stored / (float) halfW);

            // 取两个值中较大的那个
            calculated = heightRatio > widthRatio ? heightRatio : widthRatio;
        }

        return calculated;
    }

    /**
     * 以矩形中心为基点，按横向和纵向比例缩放矩形
     * @param originRect 原始矩形
     * @param nWidth 横向缩放比例
     * @param nHeight 纵向缩放比例
     * @return 缩放后的矩形
     */
    public static RectF scaleRectF(RectF originRect, float nWidth, float nHeight) {
        // Only when both factors are negative or NaN is an unscaled copy returned; a single
        // negative factor still goes through the matrix and mirrors that axis.
        if (!(nWidth >= 0) && !(nHeight >= 0)) {
            return new RectF(originRect);
        }

        android.graphics.Matrix matrix = new android.graphics.Matrix();
        // Scaling about the centre keeps the centre fixed, e.g. (0,0,100,50) scaled by 2 and 2
        // becomes (-50,-25,150,75).
        matrix.postScale(nWidth, nHeight, originRect.centerX(), originRect.centerY());

        RectF dstRF = new RectF();
        // The result goes into a new RectF, so originRect is not modified.
        matrix.mapRect(dstRF, originRect);
        return dstRF;
    }

    /**
     * 毫秒转秒
     */
    public static float toSeconds(int ms) {
        // Float division keeps fractions, e.g. 1500 gives 1.5.
        return ms / 1000.f;
    }

    /**
     * 秒转毫秒
     */
    public static int toMillis(float second) {
        // The cast truncates toward zero, so 0.0019 seconds gives 1 ms.
        return (int) (second * 1000);
    }

    /**
     * 对齐到指定的对齐值（向上取整）
     * 例如：alignUp(61, 16) = 64, alignUp(63, 16) = 64
     * @param value 原始值
     * @param align 对齐值（必须是2的幂）
     * @return 对齐后的值
     */
    public static int alignUp(int value, int align) {
        // Adding align-1 then clearing the low bits rounds up; an already aligned value such as 64
        // stays 64.
        return (value + (align - 1)) & ~(align - 1);
    }

}
