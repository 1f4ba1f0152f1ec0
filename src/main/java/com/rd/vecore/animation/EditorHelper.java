/*
 * Static helpers shared by the editor. init opens the coreData preferences and sets up PathUtils,
 * after which the directory getters and the timestamp methods work; before init, the timestamp
 * methods do nothing or report false. The remaining methods stand alone: rendering a view to a
 * PNG, bounding an output size, probing media duration and properties through EnhanceVideoEditor,
 * rounding floats, and pushing a media object's visual filters and effects onto an image object.
 */
package com.rd.vecore.animation;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.view.View;

import com.rd.vecore.CoreSettings;
import com.rd.vecore.ae.MediaUtils;
import com.rd.vecore.models.AspectRatio;
import com.rd.vecore.models.EffectInfo;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.MediaProperties;
import com.rd.vecore.models.VisualFilterConfig;
import com.rd.vecore.utils.file.PathUtils;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.util.MimeUtil;
import com.rd.xpk.editor.modal.AudioParams;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.VideoParams;
import com.rd.xpk.editor.modal.VisualM;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class EditorHelper {
    /**
     * Returns the temp directory from PathUtils on each call, so it follows whatever PathUtils was
     * initialized with.
     */
    private static MimeUtil.Supplier resourceProvider = new MimeUtil.Supplier() {
        @Override
        public String get() {
            return PathUtils.getTempDir();
        }
    };
    private static SharedPreferences prefs;

    /**
     * Must run before the path and preference methods. A null internalPath passes a null directory
     * to PathUtils, and subtitle files with the sub_ and sub_text_ prefixes are cleared on every
     * call.
     */
    public static void init(Context context, String internalPath) throws IllegalAccessException {
        File internalDir = internalPath != null ? new File(internalPath) : null;
        prefs = context.getSharedPreferences("coreData", Context.MODE_PRIVATE);
        PathUtils.init(context, internalDir);
        PathUtils.clearByPrefix("sub_");
        PathUtils.clearByPrefix("sub_text_");
    }

    public static MimeUtil.Supplier getResourceProvider() {
        return resourceProvider;
    }

    /**
     * 获取数据缓存路径
     *
     * @return
     */
    public static String getDataDir() {
        return PathUtils.getDataDir();
    }

    public static String getFontDir() {
        return PathUtils.getFontDir();
    }

    public static String getCacheDir() {
        return PathUtils.getCacheDir();
    }

    /**
     * True when the stored timestamp for key is at or after value. A missing key reads as 0, so
     * any value of 0 or less passes; before init the result is always false.
     */
    public static boolean isStampedAtLeast(String key, long value) {
        return prefs != null && value <= prefs.getLong(key, 0);
    }

    /**
     * Stores the current time in milliseconds, and commit writes it synchronously; does nothing
     * before init.
     */
    public static void recordStamp(String key) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putLong(key, System.currentTimeMillis());
                editor.commit();
            }
        }
    }

    public static void resetSubtitleCache() {
        PathUtils.clearByPrefix("sub_");
        PathUtils.clearByPrefix("sub_text_");
    }

    /**
     * 将水印view保存为png
     */
    public static void saveViewAsPng(View view, String filePath) {
        // measure(0, 0) passes UNSPECIFIED specs, so the view takes its content size, and layout
        // applies that size so the bitmap below uses it.
        view.measure(0, 0);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap b = renderViewToBitmap(view);

        try {
            String sdStatus = Environment.getExternalStorageState();
            // The PNG is written only while external storage is mounted; otherwise, as with any
            // write error, the exception is printed and the caller is not told.
            if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                // 创建并设置文件
                File file = new File(filePath);
                FileOutputStream fos = new FileOutputStream(file);
                b.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            } else {
                throw new Exception("水印文件创建失败!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        view.destroyDrawingCache();
    }

    /**
     * 将view转成bitmap
     */
    private static Bitmap renderViewToBitmap(View v) {
        int viewWidth = v.getWidth();
        int viewHeight = v.getHeight();
        // ARGB_8888 keeps transparency, which the PNG output preserves.
        Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        v.layout(0, 0, viewWidth, viewHeight);
        v.draw(canvas);
        return bitmap;
    }

    /**
     * 计算输出分辨率
     * <p>
     * 输出分辨率的长边不超过限制值(176-3840之间)
     *
     * @param srcWidth    画面宽度
     * @param srcHeight   画面高度
     * @param scaledSize  画面缩放后的大小
     * @param defaultSize 限制值
     */
    public static void computeScaledSize(int srcWidth, int srcHeight, Rect scaledSize, int defaultSize) {
        if (scaledSize == null) return;
        // The limit is clamped to 176..3840 first, so 100 becomes 176 and 5000 becomes 3840.
        defaultSize = Math.max(176, Math.min(3840, defaultSize));
        // Example: 4000 x 3000 with a limit of 1920 gives scale 0.48, width 1920 and height 1440,
        // both then aligned with a step of 2; sizes with both sides at or under the limit are kept
        // as they are.
        if (srcWidth > defaultSize || srcHeight > defaultSize) {
            float scale = defaultSize / (Math.max(srcWidth, srcHeight) + .0f);
            int w, h;
            if (srcWidth >= srcHeight) {
                w = defaultSize;
                h = (int) (scale * srcHeight);
            } else {
                h = defaultSize;
                w = (int) (scale * srcWidth);
            }
            scaledSize.set(0, 0, MediaUtils.alignUp(w, 2), MediaUtils.alignUp(h, 2));
        } else {
            scaledSize.set(0, 0, srcWidth, srcHeight);
        }
    }

    /**
     * 获取文件时长
     *
     * @param path       文件路径
     * @param properties 输出参数
     * @param isGetAudio 是否获取音频信息，仅在properties有效情况下使用
     */
    public static float getMediaDuration(String path, MediaProperties properties, boolean isGetAudio) {
        // One-element array used as an out parameter for the MIME type.
        final String[] mime = new String[1];
        VideoParams vp = null;
        AudioParams ap = null;
        if (properties != null) {
            vp = properties.getVideoParams();
            if (isGetAudio) {
                ap = properties.getAudioParams();
                // A fresh AudioParams is used when the properties hold none, and its values are
                // copied back below.
                if (ap == null) ap = new AudioParams();
            }
        }
        int dur = EnhanceVideoEditor.getMediaInfo(path, vp, ap, mime, isGetAudio);
        if (properties != null) {
            properties.setMimeType(mime[0]);
        }
        if (isGetAudio && ap != null) {
            properties.setAudioParams(ap.getChannels(), ap.getSampleRate(), ap.getBitrate());
        }
        // The editor reports milliseconds: positive values become seconds, so 2500 gives 2.5,
        // while zero or negative results are returned unchanged.
        return dur > 0 ? dur / 1000f : dur;
    }

    /**
     * 精确浮点数
     *
     * @param v
     * @param scale
     * @return
     */
    public static float roundToScale(float v, int scale) {
        if (!Float.isNaN(v)) {
            // new BigDecimal(float) takes the exact binary value, and rounding mode 3 is
            // ROUND_FLOOR, so 0.7f at scale 2 gives 0.69, not 0.70.
            BigDecimal bd = new BigDecimal(v);
            bd = bd.setScale(scale, 3);
            v = bd.floatValue();
        }
        return v;
    }

    /**
     * 应用图层FX滤镜
     *
     * @param img         需要添加滤镜的图层
     * @param mo          图层源数据
     * @param singleDelay 图层参数
     */
    public static void applyVisualFilters(ImageObject img, MediaObject mo, float singleDelay) {
        // A null image or null media leaves the image unchanged.
        if (img == null || mo == null)
            return;
        singleDelay = roundToScale(singleDelay, 2);
        List<VisualFilterConfig> vfcs = mo.getVisualFilterConfigs();
        // Without filter configs, a single config of type 0 is inserted, so the loop below always
        // runs and the later effects never reset.
        if (vfcs == null || vfcs.size() == 0) {
            vfcs = new ArrayList<>();
            vfcs.add(new VisualFilterConfig(0));
        }
        boolean reset = true;
        for (int i = 0; i < vfcs.size(); i++) {
            VisualFilterConfig vfc = vfcs.get(i);
            VisualM.EffectParams p = vfc.toVisualParams();

            // The default feather applies only to the first filter, for feather-enabled media kept
            // at its aspect ratio, when the third argument is at least 0.7 and exceeds the media's
            // rounded aspect ratio by more than 0.05, for example 1.77 against 1.0. The config
            // must have no feather of its own (NaN) and a default must be set; the media is then
            // marked feathered and the image locked.
            if (i == 0 && mo.isFeatherEnabled() && mo.getScaleMode() != null
                    && mo.getScaleMode() == AspectRatio.KEEP_ASPECTRATIO && singleDelay >= 0.7 && roundToScale(mo.getAspectRatio(0f), 2) + 0.05f < singleDelay) {
                if (Float.isNaN(vfc.getFeather()) && !Float.isNaN(CoreSettings.getDefaultFeather())) {
                    //has ex feather
                    p.putFloat("feather", CoreSettings.getDefaultFeather());
                    mo.setFeathered(true);
                    img.setLocked(true);
                }
            }
            // Only the first filter passes reset as true.
            img.insertEffect(vfc.getFilterType(), p, i == 0);
            reset = false;
        }

        //特效
        ArrayList<EffectInfo> effects = mo.getEffects();
        if (effects != null) {
            int len = effects.size();
            EffectInfo info;
            for (int i = 0; i < len; i++) {
                info = effects.get(i);
                // Effects with filter id -1 are skipped. A start before a positive end limits the
                // effect to that range in milliseconds; otherwise it gets default params.
                if (info.getFilterId() != -1) {
                    if (info.getStartTime() < info.getEndTime() && info.getEndTime() > 0) {
                        int EffectId = info.getFilterId();
                        VisualM.EffectParams params = new VisualM.EffectParams();
                        params.setFrameRange(MediaUtils.toMillis(info.getStartTime()), MediaUtils.toMillis(info.getEndTime()));
                        img.insertEffect(EffectId, params, reset);
                    } else {
                        img.insertEffect(info.getFilterId(), new VisualM.EffectParams(), reset);
                    }
                    reset = false;
                }
            }
        }
        // Applies the inserted effects once, after all inserts.
        img.flushEffects();
    }
}
