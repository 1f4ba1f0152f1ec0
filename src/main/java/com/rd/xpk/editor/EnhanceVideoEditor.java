/*
 * Wraps a native video engine that previews, snapshots and exports a timeline of media sources.
 * Static helpers probe files (MediaMetadataRetriever first, native probe as fallback), build media
 * objects by MIME type, and turn source aspect ratios into an aligned output size. Each editor
 * instance keeps a MediaList that mirrors what accept hands to the native side. updateScale
 * derives mTargetWidth/mTargetHeight and scaleFactor from that list before a prepare or save
 * passes them to native code. Native events come back through postEventFromNative, then
 * WorkerHandler, then dispatchMessage, which calls the listeners. initialize must run once before
 * any editor is constructed, and release frees the instance.
 */
package com.rd.xpk.editor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.SparseArray;

import app.video.effect.ShaderParams;
import com.rd.vecore.graphics.RenderNode;
import com.rd.xpk.editor.modal.AspectProvider;
import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.AudioParams;
import com.rd.xpk.editor.modal.CustomDrawM;
import com.rd.xpk.editor.modal.EditorListener;
import com.rd.xpk.editor.modal.FilterChain;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.MGroup;
import com.rd.xpk.editor.modal.SEO;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpk.editor.modal.VideoParams;
import com.rd.xpk.editor.modal.VisualM;
import com.rd.xpk.editor.util.Logger;
import com.rd.xpk.editor.util.MimeUtil;
import com.rd.xpk.editor.util.NativeLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements ModelFilter, whose accept method is the entry point for adding sources, so every
 * accepted source is in both mediaList and the native engine.
 */
public final class EnhanceVideoEditor implements ModelFilter {
    /**
     * Cleared before native_init and set only after it returns, so an exception inside native_init
     * leaves it false and the constructor keeps rejecting new editors.
     */
    private static boolean initialized;

    static {
        // Runs when the class is first initialized, so the libraries are loaded before any static
        // native method such as native_init or native_getMediaInfo can be called.
        NativeLoader.loadLibraries();
    }

    /**
     * Bound to the looper chosen in initHandler, and receives every event posted from native code.
     * release sets it to null, and postEventFromNative then drops later events.
     */
    private WorkerHandler handler;
    private ErrorListener errorListener;
    private PreparedListener preparedListener;
    private FinishedListener completionListener;
    private InfoListener extraListener;
    /**
     * No Java statement in this class writes it. WorkerHandler treats zero as "no engine" and
     * drops events, and release calls native_release only when it is nonzero.
     */
    private long nativeContext;
    private Context context;
    /**
     * Java-side copy of the sources given to the native engine. It is used for id lookups,
     * duplicate checks and the aspect-ratio inference in updateScale.
     */
    private MediaList mediaList;
    private boolean loop;
    private VideoSizeListener infoListener;
    /**
     * Recycled and set to null by releaseSnapshot during release.
     */
    private Bitmap snapshotBitmap;
    /**
     * True once the native side has accepted snapshot mode in getSnapshotFrame. It stays true
     * until clearSnapshotFlag succeeds, and reset calls that first.
     */
    private boolean snapshotReady = false;
    private RenderNode renderNode;
    /**
     * Fallback used only when the wake lock cannot be acquired during a save. It cancels the save
     * when the screen turns off and is unregistered when the save-finished event arrives.
     */
    private BroadcastReceiver screenOffReceiver = null;
    private PowerManager.WakeLock wakeLock;
    /**
     * The ratio returned by computeSizeFromMedia in the last updateScale. It is passed to every
     * native_setSaveParam call.
     */
    private double scaleFactor;
    private SaveListener saveListener;
    /**
     * The longer output edge used as the base of size computation. setRenderSize never lets it
     * drop below 112, and saveInternal overwrites it from the requested video size.
     */
    private int renderSize = 640;
    /**
     * Output size from the last updateScale. prepareWithParams uses these values without
     * recomputing them, so it gets 640x360 if no scale has been computed yet.
     */
    private int mTargetWidth = 640, mTargetHeight = 360;
    /**
     * 底噪消除级别
     */
    private int nsLevel = -1;

    /**
     * Returns free space in megabytes on the volume holding path. A file or a missing path is
     * replaced by its parent directory, and a missing parent by the external storage root. Four
     * blocks are kept back: 1000 available blocks of 4096 bytes give 996 * 4096 / 1048576 ≈ 3.89.
     */
    private static double getAvailableStorage(String path) {
        File file = new File(path);
        if (!file.exists() || file.isFile()) {
            file = file.getParentFile();
        }

        if (!file.exists()) {
            file = Environment.getExternalStorageDirectory();
        }

        StatFs fs = new StatFs(file.getAbsolutePath());

        long blockSize, availableBlocks;

        // The long getters exist from API 18. On larger volumes the int getters of older releases
        // can overflow, so they are only the fallback.
        if (MimeUtil.isAtLeastApi18()) {
            blockSize = fs.getBlockSizeLong();
            availableBlocks = fs.getAvailableBlocksLong();
        } else {
            blockSize = fs.getBlockSize();
            availableBlocks = fs.getAvailableBlocks();
        }

        return (((double) (availableBlocks - 4) * blockSize) / 1024.0) / 1024.0;
    }

    /**
     * Same as computeSizeFromMedia with renderSize 640 and both alignment options on: 16-aligned
     * width and an area-matched square.
     */
    @Deprecated
    public static float computeSizeFromMediaRatio(List<M> source, float ratio,
                                                  Size outSize) {
        return computeSizeFromMedia(source, ratio, 640, outSize, true, true);
    }

    /**
     * Keeps only sources that expose an aspect ratio. Because && binds tighter than ||, the SEO
     * and CustomDrawM exclusions apply only to the ImageObject test, so every VideoObject and
     * MGroup is kept. The finally block empties only the local list; source is not changed.
     */
    @Deprecated
    public static float computeSizeFromMedia(List<M> source, float ratio,
                                             int renderSize, Size outSize, boolean even, boolean optimal) {
        List<AspectProvider> array = new ArrayList<AspectProvider>();
        try {
            for (M m : source) {
                if (m instanceof VideoObject || m instanceof MGroup
                        || m instanceof ImageObject && !(m instanceof SEO)
                        && !(m instanceof CustomDrawM)) {
                    array.add((AspectProvider) m);
                }
            }
            return computeSizeFromAspects(array, outSize, ratio, renderSize,
                    even, optimal);
        } finally {
            array.clear();
        }
    }

    /**
     * With ratio <= 0 and providers present, the ratio is inferred from them; otherwise the given
     * ratio is used, or 16:9 when none is given. Landscape fixes width at renderSize, and portrait
     * fixes height at renderSize. Heights are rounded up to a multiple of 2, and widths to 16 when
     * even is set. Example: renderSize 640, ratio 9:16, even: h=640, w=alignUp(360,16)=368.
     * Example square with optimal: sqrt(640*360)=480, giving 480x480, the same area as a 640x360
     * frame.
     */
    public static float computeSizeFromAspects(List<AspectProvider> allMos,
                                               Size outSize, float ratio, int renderSize, boolean even,
                                               boolean optimal) {
        ScaleState sMo = new ScaleState();

        if (ratio <= 0 && allMos != null && allMos.size() > 0) {

            for (AspectProvider m : allMos) {
                if (!updateScaleState(m, sMo, ratio))
                    break;
            }
            // Runs only if the scan never fell back to square. Several sources that share an
            // orientation but not an exact ratio are snapped to 16:9 (landscape) or 9:16
            // (portrait). A single source keeps its own ratio.
            if (!sMo.uniform && sMo.count > 1 && sMo.ratio != 1) {
                if (sMo.ratio > 1)// 16:9
                    sMo.ratio = 16.0f / 9.0f;
                else
                    // 9:16
                    sMo.ratio = 9.0f / 16.0f;
            }
        } else {
            sMo.ratio = ratio > 0 ? ratio : 16.0f / 9.0f;
        }

        int w, h;
        if (sMo.ratio >= 1f) {
            if (sMo.ratio == 1f) {
                if (optimal) {
                    int wh = alignUp((int) Math.floor(Math.pow(
                            (renderSize * alignUp(
                                    (int) (renderSize / (16.0f / 9.0f)), 2)),
                            0.5)), even ? 16 : 2);
                    w = h = wh;
                } else
                    w = h = alignUp(renderSize, even ? 16 : 2);
            } else {
                w = alignUp(renderSize, even ? 16 : 2);
                h = alignUp((int) (w / sMo.ratio), 2);
            }
        } else {
            // Reached when inference produced a ratio of 0 or less. The ratio becomes 16:9, but
            // the height-based branch still applies: renderSize 640 gives height 640 and width
            // alignUp(1137,16)=1152, or 1138 without even.
            if (sMo.ratio <= 0) {
                sMo.ratio = 16.0f / 9.0f;
            }
            h = alignUp(renderSize, 2);
            w = alignUp((int) (h * sMo.ratio), even ? 16 : 2);
        }

        if (outSize != null) {
            outSize.width = w;
            outSize.height = h;
        }
        return sMo.ratio;

    }

    /**
     * Static and synchronized, so only one retriever runs at a time across all threads. Any
     * failure, including parseInt on a missing key, lands in the empty catch and returns -1, which
     * getMediaInfo treats as "try the native probe".
     */
    private static synchronized int readVideoMetadata(String path,
                                                      VideoParams params) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            if (null != params) {
                // The rotation key only exists from API 17. On older releases params keeps
                // whatever rotation it already had.
                if (Build.VERSION.SDK_INT >= 17)
                    params.setRotation(Integer.parseInt(retriever
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)));
                // For 90 or 270 degrees the stored width and height keys are swapped, so params
                // holds the displayed size. A 1920x1080 stream rotated 90 becomes 1080x1920.
                boolean swapWH = params.getRotation() % 180 != 0;
                int width = Integer.parseInt(retriever
                        .extractMetadata(swapWH ? MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT
                                : MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                int height = Integer.parseInt(retriever
                        .extractMetadata(swapWH ? MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
                                : MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                params.setHasAudio("yes".equals(retriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO)));
                params.setVideoSize(width, height);
            }
            int duration = Integer
                    .parseInt(retriever
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

            return duration;
        } catch (final Exception ex) {
        } finally {
            try { retriever.release(); } catch (IOException e) { }
        }
        return -1;
    }


    /**
     * 获取素材参数
     */
    public static int probeMedia(String path, VideoParams params,
                                 AudioParams audioParams) {

        return probeMediaOrDefault(path, params, audioParams, false);
    }

    /**
     * 获取素材参数
     *
     * @param mediaPath    素材路经
     * @param params       视频参数
     * @param audioParams  音频参数
     * @param launchOnFail true 时跳过系统元数据读取
     * @return 时长
     */
    public static int probeMediaOrDefault(String mediaPath, VideoParams params,
                                          AudioParams audioParams, boolean launchOnFail) {
        return getMediaInfo(mediaPath, params, audioParams, null, launchOnFail);
    }

    /**
     * 获取素材参数
     */
    public static int getMediaInfo(String mediaPath, VideoParams params,
                                   AudioParams audioParams, String[] info, boolean launchOnFail) {
        try {
            int value = !launchOnFail ? readVideoMetadata(mediaPath, params)
                    : -1;
            if (value == -1) {// 读取不成功还用原来方法
                if (null == params)
                    params = new VideoParams();
                if (null == audioParams)
                    audioParams = new AudioParams();
                audioParams.clear();
                value = native_getMediaInfo(mediaPath, params.getValues(),
                        audioParams.getValues(), info);
                // On the native path, whether the video has audio comes from the audio probe
                // result instead of the retriever key.
                params.setHasAudio(audioParams.isValid());
            }
            if (null != params) {
                // Applied on both probe paths whenever a VideoParams object exists, including one
                // created locally just above.
                params.setMaxDuration(1200000);
            }
            return value;
        } catch (Exception ex) {
        }
        return 0;
    }

    /**
     * Folds one provider into the running state and returns false to stop the scan. A square
     * source, or one whose orientation differs from the first ratio, forces ratio 1 with uniform
     * false. Otherwise uniform only records whether this source matches the first ratio. Ratios
     * 16:9, 4:3, 16:9 therefore end uniform, and no snapping happens.
     */
    private static boolean updateScaleState(AspectProvider m, ScaleState sMo,
                                            float ratio) {
        sMo.count++;
        if (sMo.ratio == 0)
            sMo.ratio = m.getAspectRatio(ratio);
        else {
            if (sMo.ratio == 1 || (m.getAspectRatio(ratio) == 1f)
                    || (sMo.ratio > 1f && m.getAspectRatio(ratio) < 1f)
                    || (sMo.ratio < 1f && m.getAspectRatio(ratio) > 1f)) {
                sMo.ratio = 1;
                sMo.uniform = false;
                return false;
            }
            sMo.uniform = sMo.ratio == m.getAspectRatio(ratio);
        }
        return true;
    }

    /**
     * Rounds value up to the next multiple of alignment, which must be a power of two for the mask
     * to work: alignUp(359,2)=360 and alignUp(1137,16)=1152.
     */
    private static int alignUp(int value, int alignment) {
        return (value + alignment - 1) & ~(alignment - 1);
    }

    /**
     * 创建素材
     */
    public static M createMediaObject(Context context, String path, boolean enableAudioObject) {
        if (TextUtils.isEmpty(path))
            return null;
        String type = MimeUtil.getMimeType(path);

        M ret = null;
        if (type.contains("video")) {
            VideoParams params = new VideoParams();
            int duration = EnhanceVideoEditor.probeMedia(path, params, null);
            if (enableAudioObject && params.hasAudio()) {
                ret = new AudioObject(path, duration);
            } else
                ret = new VideoObject(path, duration, params.getWidth(),
                        params.getHeight(), params.hasAudio());
        } else if (type.contains("audio")) {
            int duration = EnhanceVideoEditor.probeMedia(path, null, null);
            ret = new AudioObject(path, duration);
        } else if (type.contains("image")) {
            BitmapFactory.Options bitOptions = new BitmapFactory.Options();
            bitOptions.inJustDecodeBounds = true;
            InputStream inputStream = null;
            try {
                inputStream = openStream(context, path);
                BitmapFactory.decodeStream(inputStream, null, bitOptions);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
            }
            if (bitOptions.outWidth > 0 && bitOptions.outHeight > 0) {

                ImageObject image = new ImageObject(path, 0, bitOptions.outWidth,
                        bitOptions.outHeight);
                ret = image;
                if (type.contains("jpeg")) {
                    int degree = 0;
                    try {
                        ExifInterface exifInterface = new ExifInterface(path);
                        int orientation = exifInterface.getAttributeInt(
                                ExifInterface.TAG_ORIENTATION, 0);
                        // EXIF values other than the three rotations, including 0 and the flip
                        // orientations, leave the degree at 0.
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                degree = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                degree = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                degree = 270;
                                break;
                        }
                        image.setRotation(degree);
                    } catch (IOException e) {
                    }
                } else if (type.contains("gif")) {
                    // The GIF length always comes from the native probe, because launchOnFail true
                    // skips the retriever.
                    int duration = EnhanceVideoEditor.probeMediaOrDefault(path,
                            null, null, true);
                    image.setLength(duration);
                    image.setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_STATIC);
                }
            }
        }
        if (null != ret) {
            ret.setMimeType(type);
        }

        return ret;
    }

    /**
     * 打开素材输入流，支持 asset:// 路径
     */
    private static InputStream openStream(Context context, String path)
            throws IOException, FileNotFoundException {
        InputStream inputStream;
        if (path.startsWith("asset://")
                && context != null) {
            String subfix = path.startsWith("asset:///") ? path
                    .replace("asset:///", "") : path
                    .replace("asset://", "");
            inputStream = context.getAssets().open(subfix);
        } else
            inputStream = new FileInputStream(path);
        return inputStream;
    }

    /**
     * 创建一个素材实例
     */
    public static M createMediaWithContext(Context context,
                                           String mediaPath) {
        return createMediaObject(context, mediaPath, false);
    }

    public static M createMedia(String mediaPath) {
        return createMediaWithContext(null, mediaPath);
    }

    /**
     * 按排序权重排序素材列表
     */
    public static void sortMediaList(List<M> list) {
        if (list.size() > 1 && list instanceof MediaList) {
            Collections.sort(list, (MediaList) list);
        }
    }

    /**
     * Static, so it needs no editor instance. A non-negative native result counts as success.
     */
    public static boolean getVideoSnapshot(String videoPath, Bitmap bitmap,
                                           int timeMs, boolean withScaleFilter) {
        return native_getSnapshot(videoPath, bitmap, timeMs, withScaleFilter) >= 0;
    }

    /**
     * Callers in this class treat a negative result from these native methods as failure.
     * saveInternal is stricter and requires native_setSaveParam to return a value above zero.
     */
    private static native int native_getMediaInfo(String path, int[] jvideoParam,
                                                  int[] androidAudioParams,
                                                  String[] hasProtocol);

    private native void native_pause();

    private native void native_seekTo(int smsec, int flags);

    private native void native_start();

    private native void native_stop();

    private native void native_reset();

    private native boolean native_isPlaying();

    private native void native_release();

    /**
     * The weak reference passed here comes back as editorRef in postEventFromNative, so the native
     * engine does not keep the editor alive.
     */
    private native void native_setup(Object obj, Object r1);

    @SuppressWarnings("unchecked")
    private native int native_setSaveParam(int[] lvideoParam,
                                           int[] laudioParam, double scaleFactor, int mode);

    private static native int native_getSnapshot(String videoPath, Bitmap map,
                                                 int msec, boolean withScaleFilter);

    private native int native_addDataSource(M object);

    private native int native_updateDataSource(M updateObject,
                                               M oldObject, M newObject, boolean isNeedSeql,
                                               boolean refaudio);

    private native void native_setRenderer(SurfaceRenderer surfaceRenderer);

    private native int native_save(String outputPath, String mute_outputpath,
                                   double storageStorage);

    private native int native_cancelSave();

    private native int native_getSavingProgress();

    /**
     * getSnapshotFrame calls this with 0 or 4 and no bitmap to enter snapshot mode, then with 1
     * and a bitmap to render a frame. clearSnapshotFlag passes 2.
     */
    private native int native_getSnapshot(int flag, int timeMs, Bitmap bitmap);

    private native void native_prepareAsync(int width, int height, int frameRate,
                                            int nsLevel, boolean mute);

    private native int native_prepare(int outputWidth, int outputHeight,
                                      int mFrameRate, int nsLevel);

    private native int native_addAudioSource(M object, boolean clearBefore);

    private native int native_refresh();

    private native int native_setAutoRepeat(boolean repeat);

    private native int native_getDuration();

    private native int native_getCurrentPosition();

    private native int native_customFilter(int type, byte[] param);

    private static native int native_checkVideoIsAllKeyFrame(String path);

    private native void native_finalize();

    /**
     * 设置噪音等级
     */
    private native int native_setAudioNsLevel(int nsLevel);

    private native static void native_init(boolean forceSpeed, String opensles,
                                           String[] authorinfo, Object assetmgr);

    /**
     * Static and shared by every editor. The next filter id is derived from its size, and each new
     * editor pushes all its entries to its native engine in registerCustomFilters.
     */
    private static SparseArray<ShaderParams> globalFilters = new SparseArray<ShaderParams>();
    private static SparseArray<ShaderParams> pendingFilters = new SparseArray<ShaderParams>();

    /**
     * init
     */
    public static void initialize(Context context, String gl, String key,
                                  String flag, String savePathDir) {

        if (context == null)
            throw new IllegalArgumentException("Context invalid.");
        Context ctx2 = context.getApplicationContext();
        String[] authorinfo = new String[5];
        authorinfo[0] = gl;
        authorinfo[1] = flag;
        authorinfo[2] = ctx2.getPackageName() + "-" + key;
        authorinfo[3] = MimeUtil.getApkSize(ctx2);
        authorinfo[4] = savePathDir;
        initialized = false;
        native_init(MimeUtil.isActive(), MimeUtil.getProvidedValue(),
                authorinfo, ctx2.getAssets());
        initialized = true;
    }

    /**
     * Called for message what 100. dispatchMessage ignores the returned boolean.
     */
    public interface ErrorListener {
        boolean onError(EnhanceVideoEditor mp, int errortype, int arg2);
    }

    /**
     * Called for message what 200 when arg1 is outside 101 to 103, with arg2 and obj passed
     * through.
     */
    public interface InfoListener {
        boolean onExtra(EnhanceVideoEditor etvor, int what, int arg1, Object extra);
    }

    /**
     * Called for message what 1.
     */
    public interface PreparedListener {
        void onPrepared(EnhanceVideoEditor etvor);
    }

    /**
     * Called for message what 2.
     */
    public interface FinishedListener {
        void onCompletion(EnhanceVideoEditor etvor);
    }

    /**
     * Driven by what 200 with arg1 101 (start), 102 (finish) or 103 (progress, polled every 100 ms
     * in dispatchMessage).
     */
    public interface SaveListener {
        void onSaveStart(EnhanceVideoEditor etvor);

        void onSaveFinish(EnhanceVideoEditor etvor, int ret);

        void onSaveProgress(EnhanceVideoEditor etvor, int total, int finishUnits);
    }

    /**
     * Called for message what 5 with arg1 and arg2 as width and height.
     */
    public interface VideoSizeListener {
        void onInfo(EnhanceVideoEditor etvor, int videoWidth, int videoHeight);
    }

    /**
     * An ArrayList that also serves as its own comparator. A SparseArray index by id rejects
     * duplicate ids. Inserting at a caller-chosen index and addAll at an index both throw, so the
     * index and the sort weights cannot be bypassed.
     */
    static class MediaList extends ArrayList<M> implements
            Comparator<M> {

        private SparseArray<M> mediaById = new SparseArray<M>();

        public MediaList() {
        }

        /**
         * Orders by ascending sort weight. If either side is null, the two compare as equal.
         */
        @Override
        public int compare(M lhs, M rhs) {
            if (lhs != null && rhs != null) {
                if (lhs.getSortWeight() < rhs.getSortWeight())
                    return -1;
                else if (lhs.getSortWeight() > rhs.getSortWeight())
                    return 1;
            }
            return 0;
        }

        M getById(int id) {
            return mediaById.get(id);
        }

        /**
         * Clears each item's sort weight but keeps the items in the list.
         */
        public void releaseAll() {
            for (M m : this) {
                m.clearSortWeight();
            }
        }

        /**
         * Always throws. add(int, M) routes here, so the List API cannot insert past the id index.
         */
        public void insertUnsupported(int index, M object) {
            throw new UnsupportedOperationException("Not support!");
        }

        public boolean add(M object) {
            return addAfter(object, null, false);
        }

        /**
         * Rejects null, children of a group, and ids already indexed. The insert position is the
         * end, unless after is found by id: one=true puts the object just after it, and one=false
         * puts it at after's position. Each item from that index on whose weight is unset then
         * gets its index as weight. Example: [A,B,C] with D after B and one=true gives [A,B,D,C],
         * so D gets 2 and an unset C gets 3.
         */
        public boolean addAfter(M object, M after, boolean one) {
            if (null == object) {
                return false;
            }
            if (object instanceof VisualM
                    && ((VisualM) object).getGroup() != null) {
                Logger.warn("RDVECore",
                        "Add invalid child media");
                return false;
            }

            if (mediaById.get(object.getId()) != null) {
                return false;
            }
            int index = this.size();
            if (after != null)
                for (int i = 0; i < size(); i++) {
                    if (get(i).getId() == after.getId()) {
                        if (one)
                            index = Math.min(i + 1, size());
                        else
                            index = i;
                        break;
                    }

                }

            boolean ret = false;
            try {
                // Calls ArrayList's own positional add. The overridden add(int, M) in this class
                // would throw.
                super.add(index, object);
                ret = true;
            } catch (Exception ex) {
            }
            // The id is indexed only after the list insert succeeded, so a failed insert leaves no
            // stale entry in the index.
            if (ret) {
                mediaById.append(object.getId(), object);

                if (index < size()) {
                    for (int i = index; i < size(); i++) {
                        M nextMo = get(i);
                        if (nextMo.isUnset())
                            nextMo.setSortWeight(i);
                    }

                } else {
                    if (object.isUnset())
                        object.setSortWeight(this.size());

                }

            }
            return ret;
        }

        @Override
        public void add(int index, M object) {
            insertUnsupported(index, object);
        }

        @Override
        public boolean addAll(int i, Collection<? extends M> collection) {
            throw new UnsupportedOperationException("Not support!");
        }

        /**
         * Indexes ids not seen before and gives the unset ones weights after the current end, in
         * order: with 3 items present, two new unset items get 3 and 4. The whole collection is
         * then appended.
         */
        @Override
        public boolean addAll(Collection<? extends M> collection) {

            List<M> temp = new ArrayList<M>();
            for (M m : collection) {
                if (mediaById.get(m.getId()) == null) {
                    temp.add(m);
                    mediaById.append(m.getId(), m);
                }
            }
            for (int i = 0; i < temp.size(); i++) {
                M nextMo = temp.get(i);
                if (nextMo.isUnset())
                    nextMo.setSortWeight(size() + i);
            }
            return super.addAll(collection);
        }

        /**
         * Removes the given object and the instance indexed under its id. It returns false when
         * the id was never indexed.
         */
        public boolean removeItem(M object) {
            if (null != object) {
                super.remove(object);
                M mediaObject = mediaById.get(object.getId());
                if (null == mediaObject)
                    return false;
                mediaById.remove(object.getId());
                super.remove(mediaObject);
                return true;
            }
            return false;
        }

        /**
         * The id index is cleared together with the list, so the same ids can be added again after
         * reset or release.
         */
        @Override
        public void clear() {
            mediaById.clear();

            super.clear();
        }

    }

    public static class Size {
        public int width;
        public int height;

        public Size() {

        }

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof Size) {
                Size s = (Size) o;
                return width == s.width && height == s.height;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Combines both fields, so sizes that are equal under equals share a hash.
            return width * 32713 + height;
        }
    }

    /**
     * Accumulator for updateScaleState. It holds the number of providers scanned, the ratio found
     * so far (0 until the first one) and whether the last comparison matched.
     */
    private static class ScaleState {
        public int count = 0;
        public float ratio = 0;
        public boolean uniform = false;
    }


    /**
     * Delivers messages on the looper picked in initHandler. Once nativeContext is zero, events
     * are logged and dropped instead of reaching listeners.
     */
    private static class WorkerHandler extends Handler {
        private EnhanceVideoEditor re;

        public WorkerHandler(EnhanceVideoEditor re, Looper looper) {
            super(looper);
            this.re = re;
        }

        @Override
        public void handleMessage(Message msg) {
            if (re != null && re.nativeContext != 0) {
                re.dispatchMessage(msg);
            } else
                Logger.warn("RDVECore",
                        "EnhanceVideoEditor went away with unhandled events");
        }
    }

    /**
     * Returns a ShaderParams, the only FilterChain type that registerFilter accepts.
     */
    public static FilterChain newFilter() {
        return new ShaderParams();
    }

    /**
     * 注册滤镜
     *
     * @return 滤镜编号，不支持时返回 -1
     */
    public static int registerFilter(FilterChain params) {
        if (params instanceof ShaderParams) {
            ShaderParams param = (ShaderParams) params;
            if (param.getCount() == -1) {
                param.setType(512 + globalFilters.size());
                globalFilters.put(param.getCount(), param);
                return param.getCount();
            }
            return param.getCount();
        }
        return -1;
    }

    /**
     * The order matters: initHandler runs native_setup, and registerCustomFilters then sends
     * filters to that native instance.
     */
    public EnhanceVideoEditor(Context context) {
        new VideoParams();
        if (context == null)
            throw new IllegalArgumentException("Context is null");
        if (!initialized)
            throw new IllegalStateException("RdVECore not initialized!");
        this.context = context;
        mediaList = new MediaList();
        renderNode = RenderNode.create("Root", null);

        initHandler();
        registerCustomFilters();

    }

    /**
     * Pushes pendingFilters and then globalFilters to this editor's engine. An exception ends both
     * loops, is logged, and leaves the remaining filters unsent.
     */
    private void registerCustomFilters() {
        try {
            for (int i = 0; i < pendingFilters.size(); i++) {
                ShaderParams param = pendingFilters.valueAt(i);
                native_customFilter(0/* frameType */, param.toBytes());
            }
            for (int i = 0; i < globalFilters.size(); i++) {
                ShaderParams param = globalFilters.valueAt(i);
                native_customFilter(0/* frameType */, param.toBytes());
            }
        } catch (Exception e) {
            Logger.warn("RDVECore", "Register custom filter failed." + e.getMessage());
        }
    }

    /**
     * 初始化handler, 确保线程安全使用
     */
    private void initHandler() {
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            handler = new WorkerHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            handler = new WorkerHandler(this, looper);
        } else {
            handler = null;
        }
        native_setup(new WeakReference<EnhanceVideoEditor>(this), renderNode);
    }

    /**
     * 添加数据源,如,{@link com.rd.xpk.editor.modal.VideoObject}
     *
     * @return true(添加成功)，其他 false
     */
    @Override
    public boolean accept(M mo) {
        String message;
        if (null == mo) {
            message = "Data source invlid";
        } else if (mo instanceof VisualM
                && ((VisualM) mo).getGroup() != null) {
            message = "Add Group child source id:" + mo.getId();

        } else if (mediaList.getById(mo.getId()) != null) {
            message = "Duplicate addDataSource id:" + mo.getId();

        } else {
            return mediaList.add(mo) && native_addDataSource(mo) >= 0;

        }

        Logger.warn("RDVECore", message);
        return false;

    }


    /**
     * Any exception from unregisterReceiver is swallowed. The finally block clears the field
     * either way, so a later save can register a new receiver.
     */
    private void unregisterScreenOff() {
        if (screenOffReceiver != null) {
            try {
                getContext().unregisterReceiver(screenOffReceiver);
            } catch (Exception ex) {
            } finally {
                screenOffReceiver = null;
            }
        }
    }

    /**
     * 清除素材,以及合成时所需参数<br/>
     * 在不需要释放Editor时，可供复用复用请调用
     */
    public void reset() {
        if (snapshotReady) {
            clearSnapshotFlag();
        }
        if (mediaList != null)
            mediaList.clear();
        native_reset();

    }

    /**
     * 释放Editor
     */
    public void release() {
        mediaList.clear();
        if (renderNode != null)
            renderNode.release();
        unregisterScreenOff();
        preparedListener = null;
        errorListener = null;
        extraListener = null;
        completionListener = null;
        saveListener = null;
        infoListener = null;
        context = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (nativeContext != 0)
            native_release();
        releaseSnapshot();
    }

    public Context getContext() {
        return context;
    }

    /**
     * 设置渲染尺寸
     *
     * @param s 最大边
     */
    public void setRenderSize(int s) {
        // Values below 112 are raised to 112, so setRenderSize(100) stores 112.
        this.renderSize = Math.max(s, 112);
    }

    public int getRenderSize() {
        return renderSize;
    }

    public M getMediaById(int moid) {
        return mediaList.getById(moid);
    }

    /**
     * seek到指定的时间
     *
     * @param mSec         时间(毫秒)
     * @param seekCallBack seek 标志
     */

    public void seekTo(int mSec, int seekCallBack) {

        // Clamps into [0, duration]: 5000 on a 3000 ms timeline seeks to 3000, and -20 seeks to 0.
        native_seekTo(Math.max(Math.min(mSec, getDuration()), 0), seekCallBack);


    }

    /**
     * 是否正在播放
     *
     * @return 是否正在播放
     */
    public boolean isPlaying() {
        return native_isPlaying();
    }

    /**
     * 暂停
     */
    public void pausePlayback() {
        native_pause();
    }

    /**
     * 开始播放
     */
    public void startPlayback() {
        native_start();
    }

    /**
     * 停止
     */
    public void stopPlayback() {
        native_stop();
    }

    /**
     * 准备完成事件的监听器
     *
     * @param listener 监听器
     */
    public void setOnPreparedListener(PreparedListener listener) {
        preparedListener = listener;
    }

    /**
     * 配置其他事件的监听器
     */
    public void setOnExtraListener(InfoListener listener) {
        extraListener = listener;
    }

    /**
     * 错误事件监听器
     */
    public void setOnErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    /**
     * 播放完成事件的监听
     */
    public void setOnCompletionListener(FinishedListener listener) {
        completionListener = listener;
    }

    /**
     * 配置渲染尺寸的监听事件
     */
    public void setOnInfoListener(VideoSizeListener infoListener) {
        this.infoListener = infoListener;
    }

    /**
     * 联接渲染器
     *
     * @param surfaceRenderer Render
     */
    public void setRenderer(SurfaceRenderer surfaceRenderer) {
        // resetNotified is called before the renderer is handed over. A null renderer is still
        // passed to native code.
        if (surfaceRenderer != null)
            surfaceRenderer.resetNotified();
        this.native_setRenderer(surfaceRenderer);

    }

    /**
     * prepareOptions
     *
     */
    void prepareAsyncInternal(boolean onlyInit, float targetRatio,
                              int frameRate, int flag, boolean includeDefaultAudioParams, boolean onlyVideoSize) {
        updateScale(targetRatio, false, onlyVideoSize);
        if (includeDefaultAudioParams) {

            native_setSaveParam(null, buildAudioParams().getValues(),
                    scaleFactor, SaveMode.SAVE_MODE_NORMAL.ordinal());
        }
        native_prepareAsync(mTargetWidth, mTargetHeight, frameRate, flag,
                onlyInit);

    }

    /**
     * refresh
     *
     * @return true or false
     */
    boolean refresh() {
        return native_refresh() >= 0;
    }

    /**
     * The first call enters snapshot mode, so withScaleFilter takes effect only on that call until
     * clearSnapshotFlag or reset. The bitmap is filled black before native drawing, and the canvas
     * is detached right after. Returns false if the mode could not be entered.
     */
    public boolean getSnapshotFrame(int timeMs, Bitmap bitmap,
                                    boolean withScaleFilter) {
        boolean ret = false;

        int flag = withScaleFilter ? 4 : 0;
        if (!snapshotReady && native_getSnapshot(flag, 0, null) >= 0)
            snapshotReady = true;
        if (snapshotReady) {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.BLACK);
            canvas.setBitmap(null);
            ret = native_getSnapshot(1, timeMs, bitmap) >= 0;

        }

        return ret;
    }

    /**
     * Sent straight to native code and not tracked in mediaList, so getMediaById and size
     * inference do not see it.
     */
    public boolean addAudioSource(AudioObject mo, boolean clearBegin) {
        return native_addAudioSource(mo, clearBegin) >= 0;
    }

    private synchronized void releaseSnapshot() {
        if (snapshotBitmap != null) {
            snapshotBitmap.recycle();
            snapshotBitmap = null;
        }
    }

    /**
     * @return true 更换成功, false
     */
    boolean updateDataSource(M dataSource, M afterMo,
                             M newmo, boolean isNeedSeql, boolean refaudio) {
        mediaList.removeItem(dataSource);
        if (afterMo != null && afterMo instanceof EditorListener)
            ((EditorListener) afterMo).onEditorUpdate(mTargetWidth,
                    mTargetHeight, this);
        int ret = -2;
        try {
            ret = native_updateDataSource(dataSource, afterMo, newmo,
                    isNeedSeql, refaudio);
            if (ret < 0)
                Logger.error("RDVECore",
                        "Update source failed,result: " + ret);
        } finally {
            mediaList.add(afterMo);
        }

        return ret >= 0;
    }

    /**
     * prepare
     *
     * @param useAudioParams 音频参数
     */
    public boolean prepareWithParams(AudioParams useAudioParams) {
        boolean ret = false;
        native_setSaveParam(null, useAudioParams.getValues(), scaleFactor,
                SaveMode.SAVE_MODE_NORMAL.ordinal());
        if (native_prepare(mTargetWidth, mTargetHeight,
                EnhancePlaybackView.defaultFrameRate(),
                0) >= 0) {
            ret = true;
        }
        return ret;
    }

    /**
     * The arguments map onto computeSizeFromMedia: uniform becomes even (16-aligned width) and
     * onlyScaleSize becomes optimal (area-matched square). Each EditorListener in the list is then
     * told the new size.
     */
    private void updateScale(float scale, boolean uniform,
                             boolean onlyScaleSize) {
        Size outSize = new Size(0, 0);
        this.scaleFactor = computeSizeFromMedia(mediaList, scale,
                getRenderSize(), outSize, uniform, onlyScaleSize);

        mTargetWidth = outSize.width;
        mTargetHeight = outSize.height;
        for (int i = 0; i < mediaList.size(); i++)
            if (mediaList.get(i) instanceof EditorListener)
                ((EditorListener) mediaList.get(i)).onEditorUpdate(mTargetWidth,
                        mTargetHeight, this);

    }

    /**
     * Goes to native code directly. The loop field is separate and only affects
     * prepareWithOptions.
     */
    public boolean setAutoRepeat(boolean flag) {
        return this.native_setAutoRepeat(flag) >= 0;
    }

    /**
     * prepareOptions
     *
     * @return true or false
     */
    public boolean prepareWithOptions(boolean autoPlay, float ratio,
                                      boolean fpsFitPlayback, boolean includeAudio, boolean uniform,
                                      int flag) {
        int onlypreview = autoPlay ? 1 : 0;

        updateScale(ratio, includeAudio, uniform);
        if (onlypreview == 1) {
            VideoParams f = new VideoParams();
            f.setFlagSet(fpsFitPlayback);
            f.setFlags(flag);
            native_setSaveParam(f.getValues(), null, scaleFactor,
                    SaveMode.SAVE_MODE_NORMAL.ordinal());
            if (loop) {
                onlypreview |= 2;
            }
        }
        return native_prepare(mTargetWidth, mTargetHeight,
                EnhancePlaybackView.defaultFrameRate(), onlypreview) >= 0;

    }

    /**
     * 准备预览参数(默认)
     */
    public boolean prepareDefault() {
        return prepareWithParams(buildAudioParams());
    }

    /**
     * Fast-join export with default video parameters and ratio 0, so the ratio is inferred from
     * the sources.
     */
    public int save(String outFileName, SaveListener listener) {
        return saveWithMode(outFileName, null, null, listener, (float) 0,
                SaveMode.SAVE_MODE_FASTJOIN, null);
    }

    /**
     * 保存合成文件，
     *
     * @param outFileName    视频路径
     * @param outMuteAudioFn 无音轨视频路径
     * @param album          视频参数
     * @param audioParams    音频参数
     * @param listener       监听器
     * @param ratio          比例
     */
    public int saveWithName(String outFileName, String outMuteAudioFn, VideoParams album, AudioParams audioParams, SaveListener listener, float ratio) {

        return saveWithMode(outFileName, album, audioParams, listener, ratio, SaveMode.SAVE_MODE_REVERSE,
                outMuteAudioFn);
    }

    public int saveWithParams(String outMediaFn, VideoParams album, AudioParams audioParams, SaveListener listener, float ratio) {
        return saveWithName(outMediaFn, null, album, audioParams, listener, ratio);
    }

    /**
     * 保存视频
     */
    public int saveWithNameAndLoop(String outMediaFn, String outMuteAudioFn,
                                   VideoParams album, AudioParams audioParams, boolean loop,
                                   SaveListener listener) {

        if (album == null)
            album = new VideoParams();

        return saveInternal(outMediaFn, album, audioParams, listener, (float) -1, album.isFlagSet(),
                loop, SaveMode.SAVE_MODE_NORMAL, outMuteAudioFn);
    }

    @Deprecated
    public int saveNormal(String outMediaFn, VideoParams album,
                          AudioParams audioParams, SaveListener listener, float ratio) {
        return saveWithMode(outMediaFn, album, audioParams, listener, ratio,
                SaveMode.SAVE_MODE_NORMAL, null);
    }

    /**
     * The ordinal is what native_setSaveParam receives as mode, so reordering these constants
     * changes the meaning of every save.
     */
    private enum SaveMode {
        SAVE_MODE_NORMAL, SAVE_MODE_FASTJOIN, SAVE_MODE_REVERSE, SAVE_MODE_FAST_REVERSE, SAVE_MODE_GIF, SAVE_MODE_WEBP, SAVE_MODE_CONVERT
    }

    /**
     * Supplies default VideoParams when none are given, takes changeScale from isFlagSet, and
     * always asks for the area-matched square.
     */
    private int saveWithMode(String outputVideoPath, VideoParams targetParam,
                             AudioParams audioParam, SaveListener listener, float targetRatio,
                             SaveMode mode, String mute_path) {
        VideoParams tempParam = targetParam == null ? new VideoParams()
                : targetParam;
        return saveInternal(outputVideoPath, tempParam, audioParam, listener,
                targetRatio, tempParam.isFlagSet(), true, mode, mute_path);
    }

    /**
     * The longer requested side becomes the render size. A square request disables area matching,
     * so 720x720 stays 720x720. Ratio -1 means width/height: 1280x720 gives 1.7777778, hence
     * w=1280 and h=alignUp(719,2)=720. The computed size overwrites videoParam before it is sent.
     * A native_setSaveParam result of zero or below is returned without saving.
     */
    private int saveInternal(String outputPath, VideoParams videoParam,
                             AudioParams audioParam, SaveListener pre_listener, float targetRatio,
                             boolean changeScale, boolean uniform, SaveMode mode, String mute_path) {

        int result;
        if (videoParam == null)
            videoParam = new VideoParams();

        setRenderSize(Math.max(videoParam.getWidth(), videoParam.getHeight()));
        if (videoParam.getWidth() == videoParam.getHeight())
            uniform = false;

        updateScale(
                targetRatio == -1 ? (float) videoParam.getWidth()
                        / videoParam.getHeight() : targetRatio, changeScale,
                uniform);
        videoParam.setVideoSize(mTargetWidth, mTargetHeight);

        int[] tempAudioParam = audioParam != null ? audioParam.getValues()
                : null;
        // 设置合成参数
        if (mode == SaveMode.SAVE_MODE_REVERSE)
            videoParam.setMaxDuration(1200000);
        if ((result = native_setSaveParam(videoParam.getValues(), tempAudioParam,
                scaleFactor, mode.ordinal())) > 0) {
            // Set only after parameters are accepted. From here on, dispatchMessage reports save
            // events through this listener.
            this.saveListener = pre_listener;
            PowerManager pm = (PowerManager) getContext().getSystemService(
                    Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "rdve:VideoEditorSave");

            // If acquiring the wake lock throws, the save instead relies on a screen-off receiver
            // that cancels it. dispatchMessage undoes whichever of the two was used when the
            // finish event arrives.
            try {
                wakeLock.acquire();
            } catch (Exception ex) {
                wakeLock = null;
                if (screenOffReceiver == null) {
                    screenOffReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            cancelSave();

                        }
                    };
                }
                getContext().registerReceiver(
                        screenOffReceiver,
                        new IntentFilter(Intent.ACTION_SCREEN_OFF));
            }
            // The free megabytes on the output volume are passed along with both output paths.
            result = native_save(outputPath, mute_path,
                    getAvailableStorage(outputPath));

        }

        return result;
    }

    /**
     * Also invoked by the screen-off receiver registered in saveInternal.
     */
    public boolean cancelSave() {
        boolean ret = native_cancelSave() >= 0;
        return ret;
    }

    /**
     * 得到噪音等级
     */
    public int getNsLevel() {
        return nsLevel;
    }

    /**
     * 设置噪音等级
     *
     * @param nsLevel 噪音等级
     */
    public boolean setNsLevel(int nsLevel) {
        this.nsLevel = nsLevel;
        return native_setAudioNsLevel(nsLevel) >= 0;
    }

    @Override
    protected void finalize() throws Throwable {

        try {
            reset();
            release();
        } finally {
            super.finalize();
        }

    }

    /**
     * 获取当前毫秒
     *
     * @return 毫秒
     */
    public int getCurrentPosition() {
        return this.native_getCurrentPosition();
    }

    /**
     * 获取总毫秒
     *
     * @return 总毫秒
     */
    public int getDuration() {
        return this.native_getDuration();
    }

    /**
     * snapshotReady is cleared only if native code confirms, so a failed clear keeps the snapshot
     * mode flagged.
     */
    public boolean clearSnapshotFlag() {
        boolean result = native_getSnapshot(2, 0, null) >= 0;
        if (result)
            snapshotReady = false;
        return result;
    }

    /**
     * Called by the native engine for each event, with the weak reference it got in native_setup;
     * the event is handed to the editor's handler, which dispatches it on the editor's looper.
     */
    @SuppressWarnings("unused")
    private static void postEventFromNative(Object editorRef, int what, int arg1, int arg2, Object obj) {
        EnhanceVideoEditor editor = (EnhanceVideoEditor) ((WeakReference<?>) editorRef).get();
        // An editor that has been collected or released (handler set to null) silently drops the
        // event.
        if (editor != null && editor.handler != null) {
            editor.handler.sendMessage(editor.handler.obtainMessage(what, arg1, arg2, obj));
        }
    }

    /**
     * Routes by code: 0 is ignored, 1 prepared, 2 completion, 5 size info, 100 error (always
     * logged), and 200 carries save events or extras. Other codes are logged as unknown.
     */
    private void dispatchMessage(Message msg) {

        // The WorkerHandler that delivered this message, reused below to schedule progress
        // polling.
        Handler handler = msg.getTarget();
        switch (msg.what) {
            case 0:
                break;
            case 1:
                if (preparedListener != null)
                    preparedListener.onPrepared(this);
                break;
            case 2:
                if (completionListener != null)
                    completionListener.onCompletion(this);

                break;
            case 5:
                if (infoListener != null) {
                    infoListener.onInfo(this, msg.arg1, msg.arg2);
                }

                break;

            case 100:

                Logger.error("RDVECore",
                        "Error (" + msg.arg1 + "," + msg.arg2 + ")");

                if (errorListener != null)
                    errorListener.onError(this, msg.arg1, msg.arg2);

                break;
            case 200:

                // 101: 开始保存, 102: 保存结束, 103: 保存进度
                if (msg.arg1 >= 101
                        && msg.arg1 <= 103) {
                    // The save has ended, so the wake lock is released if one is held; otherwise
                    // the screen-off fallback is unregistered.
                    if (msg.arg1 == 102) {
                        if (wakeLock != null) {
                            wakeLock.release();
                            wakeLock = null;
                        } else {
                            unregisterScreenOff();
                        }

                    }
                    if (saveListener != null) {
                        switch (msg.arg1) {
                            case 101:
                                saveListener.onSaveStart(this);
                                break;
                            case 102:
                                saveListener.onSaveFinish(this, msg.arg2);
                                // Removes the pending 103 poll and returns, which ends the
                                // progress loop started by 101.
                                handler.removeMessages(200);
                                return;
                            case 103:
                                // Progress is capped at 1000 and passed as the first int, with
                                // 1000 as the second, so a raw 1200 is reported as 1000.
                                saveListener.onSaveProgress(this, Math.min(
                                        native_getSavingProgress(),
                                        1000), 1000);
                                break;
                        }
                        // Starts and continues polling: after 101 or 103 a new 103 is posted 100
                        // ms later until 102 arrives. Without a saveListener no polling happens.
                        handler.sendMessageDelayed(handler.obtainMessage(
                                200, 103, 0), 100);
                    }
                    break;
                } else {
                    if (extraListener != null) {
                        extraListener.onExtra(this, msg.arg1, msg.arg2, msg.obj);
                    }
                    break;
                }

            default:
                Logger.error("RDVECore", "Unknown message type "
                        + msg.what);

        }

    }

    /**
     * Registers the filter globally first, assigning its id, then sends it to this engine. A
     * negative native result is returned, but the filter stays registered, so later editors still
     * receive it. Non-ShaderParams inputs return -1.
     */
    public int addFilter(FilterChain params) {
        int type = registerFilter(params);
        if (type != -1) {
            int response = native_customFilter(0/* frameType */,
                    ((ShaderParams) params).toBytes());
            if (response < 0)
                return response;
            return params.getCount();
        }
        return type;
    }

    /**
     * 设置循环
     *
     * @param loop 循环,true
     */
    public EnhanceVideoEditor setLoop(boolean loop) {
        if (loop != this.loop) {
            this.loop = loop;
        }
        return this;
    }

    public void seekToPosition(int progress) {
        seekTo(progress, 0);
    }

    /**
     * 创建默认音频参数
     */
    private AudioParams buildAudioParams() {

        AudioManager mAudioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        AudioParams ap = new AudioParams();

        if (mAudioManager != null) {
            int sampleRate = 44100;
            try {
                sampleRate = Integer
                        .parseInt(mAudioManager
                                .getProperty("android.media.property.OUTPUT_SAMPLE_RATE"));
            } catch (Exception ex) {
            }

            int buffsize = 192;
            try {
                buffsize = Integer
                        .parseInt(mAudioManager
                                .getProperty("android.media.property.OUTPUT_FRAMES_PER_BUFFER"));
            } catch (Exception ex) {
            }
            ap.setBlockAlign(buffsize);
            ap.setSampleRate(sampleRate);
            ap.setChannels(1);
        }
        return ap;
    }

}
