package app.device;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片缩放、裁剪、旋转与保存
 */
public final class BitmapUtils {

    /**
     * Scales to cover width x height, then crops the centre.
     */
    public static Bitmap cropScale(Bitmap src, int width, int height) {
        float scale = Math.max(width / (float) src.getWidth(), height / (float) src.getHeight());
        int sw = Math.round(width / scale);
        int sh = Math.round(height / scale);
        int x = Math.max(0, (src.getWidth() - sw) / 2);
        int y = Math.max(0, (src.getHeight() - sh) / 2);
        Bitmap cropped = Bitmap.createBitmap(src, x, y, Math.min(sw, src.getWidth() - x),
                Math.min(sh, src.getHeight() - y));
        return scaleBitmap(cropped, width, height);
    }

    public static Bitmap scaleBitmap(Bitmap src, int width, int height) {
        if (src == null || width <= 0 || height <= 0) {
            return src;
        }
        if (src.getWidth() == width && src.getHeight() == height) {
            return src;
        }
        return Bitmap.createScaledBitmap(src, width, height, true);
    }

    public static Bitmap rotate(Bitmap src, int degrees) {
        if (degrees % 360 == 0) {
            return src;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * Saves as JPEG with the given quality; failures are logged.
     */
    public static boolean saveBitmap(Bitmap bitmap, int quality, String path) {
        try {
            saveBitmap(bitmap, false, quality, path);
            return true;
        } catch (IOException e) {
            Logger.logError("BitmapUtils", "saveBitmap " + path + ": " + e);
            return false;
        }
    }

    /**
     * @param png true for PNG, false for JPEG
     */
    public static void saveBitmap(Bitmap bitmap, boolean png, int quality, String path) throws IOException {
        File file = FileUtils.ensureFile(new File(path), false);
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
        } finally {
            out.close();
        }
    }
}
