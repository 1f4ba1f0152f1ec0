/*
 * Keeps process-wide SDK state in static fields: a CPU check made once when the class loads, a
 * one-time engine setup that wires the helper, recorder, MIME and editor subsystems together, and
 * caches of timeline items, strings and typefaces. isInitialized turns true only when
 * initializeEngine runs to its end. reset clears the caches, and clears the subtitle cache only
 * after setup has succeeded. loadCachedMedia unpacks a zip into a cache folder named from the
 * path's hash and reuses that folder while its stamp is current. It registers ThemeInfo objects
 * with TimelineManager and appends the resulting TitleItem to the list that getTimelineById
 * searches.
 */
package com.rd.vecore;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import app.device.CpuInfo;
import app.device.DensityUtils;
import app.device.FileUtils;
import app.device.Logger;

import com.rd.ireader.ExImageReader;
import com.rd.recorder.api.RecorderFacade;
import com.rd.vecore.exception.VecoreException;
import com.rd.vecore.models.Placeable;
import com.rd.vecore.models.VideoEditorWrapper;
import com.rd.vecore.models.theme.ThemeInfo;
import com.rd.vecore.models.theme.TimelineManager;
import com.rd.vecore.models.theme.TitleItem;
import com.rd.vecore.animation.EditorHelper;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.util.MimeUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 视频编辑SDK;
 */
public final class VECoreSdk {
    private static String logTag = "rdVECore";
    private static boolean appStoreEdition = false;
    private static boolean debugMode = false;
    private static boolean initialized = false;
    /**
     * Set only by the static block; when false, initializeEngine returns without initializing and
     * without throwing.
     */
    private static boolean cpuSupported;
    private static float timeStep = 0.1f;
    /**
     * Searched linearly by key in getTimelineById; loadCachedMedia appends an item only when no
     * item with its key is found.
     */
    private static ArrayList<TitleItem> timelineItems = new ArrayList<>();
    private static HashMap<String, String> stringCache = new HashMap<>();
    private static HashMap<String, Typeface> typefaceCache = new HashMap<>();

    static {
        // Runs once when the class loads, so cpuSupported is fixed before any public method can be
        // called.
        CpuInfo.detectCpu();
        cpuSupported = CpuInfo.hasArmOrX86();
    }

    /**
     * 在使用任何视频编辑功能前，必须先调用此方法，且只能调用一次。
     *
     * @param context   应用程序上下文
     * @param dataDir   SDK运行使用数据目录
     * @param appKey    应用的Key
     * @param appSecret 密钥
     * @param channel
     * @param debug     是否开启调试模式
     * @throws VecoreException 初始化失败
     */
    public static void initialize(Context context, String dataDir
            , String appKey, String appSecret,
                                  String channel, boolean debug) throws VecoreException {
        // Same as initializeEngine with appStoreEdition set to false.
        initializeEngine(context, dataDir, appKey, appSecret, channel, debug, false);
    }

    /**
     * 检测CPU是否支持
     *
     * @return false 表示不支持该CPU
     */
    public static boolean isCpuSupported() {
        return cpuSupported;
    }

    /**
     * Engine是否初始化
     *
     * @return false: 尚未初始化, 为true后才可正常使用其他功能。
     */
    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * 重置SDK所以资源
     */
    public static void reset() {
        clearTimelineItems();
        stringCache.clear();
        typefaceCache.clear();
        // EditorHelper is set up inside initializeEngine, so its subtitle cache is reset only once
        // that setup has completed.
        if (isInitialized())
            EditorHelper.resetSubtitleCache();
    }

    /**
     * 初始化Engine;不可重复调用
     *
     * @param context         应用程序上下文
     * @param dataDir         SDK运行使用数据目录
     * @param appKey          应用的Key
     * @param appSecret       密钥
     * @param channel
     * @param debug           是否开启调试模式
     * @param appStoreEdition
     * @throws VecoreException 初始化失败
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static void initializeEngine(Context context, String dataDir, String appKey, String
            appSecret, String channel, boolean debug, boolean appStoreEdition)
            throws VecoreException {
        try {
            // Runs before the early returns, so density information is set up even when the CPU is
            // unsupported or the engine is already initialized.
            DensityUtils.init(context.getApplicationContext());
            // An unsupported CPU only logs; no exception is raised and isInitialized stays false,
            // so callers must check it themselves.
            if (!cpuSupported) {
                Logger.logWarning("Not supported cpu architecture");
                return;
            }
            // A repeated call only logs; debug and appStoreEdition keep the values from the first
            // successful call.
            if (isInitialized()) {
                Logger.logWarning("RdVECore be initialized.................");
                return;
            }
            if (TextUtils.isEmpty(appKey)) {
                throw new VecoreException("RdVECore initialize failed, AppKey invalid");
            }
            // Must come first, because the MIME and recorder steps below read the resource
            // provider and data directory from EditorHelper.
            EditorHelper.init(context, dataDir);
            RecorderFacade.setAudioEnabled(debug);
            Logger.setEnabled(debug);
            Logger.setTag(logTag);
            MimeUtil.init(context, debug, EditorHelper.getResourceProvider());
            // The recorder gets the data directory as resolved by EditorHelper, not the raw
            // dataDir argument.
            RecorderFacade.initialize(context, appKey, appSecret, channel, EditorHelper.getDataDir());
            EnhanceVideoEditor.initialize(context, context.getPackageName(),
                    getVersion(), context.getPackageName(), "");
            // The native image reader is set up only on large screens.
            if (DensityUtils.isLargeScreen()) {
                ExImageReader.native_init();
            }
            // The caches and flags are set before initialized, which is set last, so an exception
            // at any earlier step leaves the SDK uninitialized.
            timelineItems.clear();
            stringCache.clear();
            typefaceCache.clear();
            VECoreSdk.appStoreEdition = appStoreEdition;
            VECoreSdk.debugMode = debug;
            initialized = true;
        } catch (UnsatisfiedLinkError err) {
            throw new VecoreException("Library .so load failed.", err);
        } catch (Exception e) {
            throw new VecoreException(e);
        }
    }

    /**
     * 获取VECore SDK版本号
     */
    public static String getVersion() {
        return "1.2.9.12651_Pre";
    }

    /**
     * 获取VECore SDK版本代码
     */
    public static int getVersionCode() {
        return 129;
    }

    /**
     * 获取定制视频编辑使用的编码器
     *
     * @param context
     * @param wrapper
     */
    public static int getVideoCodec(Context context, VideoEditorWrapper wrapper) {
        // context is not used; the result is whatever registerFilter returns for the wrapper's
        // editor.
        return EnhanceVideoEditor.registerFilter(wrapper.getEditor());
    }


    /**
     * 是否以调试模式初始化
     */
    public static boolean isDebugMode() {
        return debugMode;
    }

    public static boolean isAppStoreEdition() {
        return appStoreEdition;
    }

    /**
     * 返回ThemeInfo中的音乐媒体对象
     *
     * @param track
     * @param none  为true时直接返回null
     */
    static List<M> getTimelineObjects(ThemeInfo track, boolean none) {
        // none short-circuits the lookup; a null track also yields null.
        if (none) {
            return null;
        }
        if (track != null) {
            return track.getMusicMedia();
        }
        return null;
    }

    /**
     * 根据唯一id返回ThemeInfo
     * <p/>
     *
     * @param timelineId
     * @return
     */
    public static ThemeInfo getTimelineById(int timelineId) {
        // Key 0 is treated as "no timeline" and returns null without searching.
        if (timelineId == 0 || timelineItems == null)
            return null;
        boolean isHaveTimelineId = false;
        TitleItem name = null;
        for (int index = 0, count = timelineItems.size(); index < count; index++) {
            name = timelineItems.get(index);
            if (name.getKey() == timelineId) {
                isHaveTimelineId = true;
                break;
            }
        }
        // The flag is needed because after a loop with no match, name still holds the last item;
        // only the first item with a matching key is returned.
        return isHaveTimelineId && name != null ? name.getEffectTrack() : null;
    }

    /**
     * 解压并加载资源包，缓存有效时直接读取已解压的目录
     *
     * @param zipPath
     * @return
     * @throws JSONException
     * @throws IOException
     */
    public static Placeable loadCachedMedia(String zipPath) throws JSONException, IOException {
        if (TextUtils.isEmpty(zipPath)) {
            return null;
        }
        TitleItem name = null;
        // The folder name is the decimal hashCode of the zip path, so two paths with equal hashes
        // share one cache folder.
        String cacheKey = Integer.toString(zipPath.hashCode());
        File folderDir = new File(EditorHelper.getCacheDir() + "/" + cacheKey);
        String path = null;
        boolean timelineIsReady = false;
        if (folderDir.isDirectory()) {
            // The folder is reused only if the stamp recorded for this key is at least as new as
            // the folder's modification time, and then also at least as new as its first entry's.
            timelineIsReady = EditorHelper.isStampedAtLeast(cacheKey, folderDir.lastModified());
            if (timelineIsReady) {
                File[] files = folderDir.listFiles();
                if (files != null) {
                    path = files[0].getAbsolutePath();
                    timelineIsReady = EditorHelper.isStampedAtLeast(cacheKey, files[0].lastModified());
                }
            }
        }
        if (timelineIsReady) {
            if (!TextUtils.isEmpty(path)) {
                name = new TitleItem();
                name.setName(path);
                ThemeInfo effectTrack = new ThemeInfo();
                effectTrack.setAuthor(name.getName());
                TimelineManager.getInstance().register(effectTrack, name, name.getName());
            }
        } else {
            FileUtils.deleteRecursively(folderDir);
            FileUtils.unzipPath(zipPath, folderDir.getAbsolutePath());
            File[] files = folderDir.listFiles();
            for (File file : files) {
                if (file.isDirectory()) {
                    path = file.getAbsolutePath();
                    name = new TitleItem();
                    name.setName(path);
                    ThemeInfo effectTrack = new ThemeInfo();
                    effectTrack.setAuthor(name.getName());
                    TimelineManager.getInstance().register(effectTrack, name, name.getName());
                    EditorHelper.recordStamp(cacheKey);
                }
            }
        }
        // A second ThemeInfo is built for the chosen item, with the hash of its path as timestamp
        // and its id as name, and is registered under that path.
        if (name != null) {
            ThemeInfo effectTrack = new ThemeInfo();
            effectTrack.setAuthor(name.getName());
            effectTrack.setTimestamp(effectTrack.getAuthor().hashCode());
            effectTrack.setName(name.getId());
            TimelineManager.getInstance().register(effectTrack, effectTrack.getAuthor());
            ThemeInfo prevTrackParam = name.getEffectTrack();
            if (prevTrackParam != null) {
                // Offsets come from the previous track's size divided by 1000; for example, a
                // width of 1920 gives an X offset of 1.92.
                name.setOffsetX(prevTrackParam.getWidth() / 1000f);
                name.setOffsetY(prevTrackParam.getHeight() / 1000f);
            }
            name.setEffectTrack(effectTrack);
            // This avoids duplicate keys; a key of 0 makes getTimelineById return null, so such an
            // item is always appended.
            if (timelineItems != null && null == getTimelineById(name.getKey())) {
                timelineItems.add(name);
            }
        }
        return name;
    }

    /**
     * 清除所有字幕
     */
    private static void clearTimelineItems() {
        if (timelineItems != null) {
            timelineItems.clear();
        }
    }

    public static Typeface loadTypeface(String path) {
        // Memoized per path. A missing file or an empty path returns null without caching, so a
        // later call checks the file again.
        if (!typefaceCache.containsKey(path)) {
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                typefaceCache.put(path, Typeface.createFromFile(path));
            } else {
                return null;
            }
            return typefaceCache.get(path);
        } else {
            return typefaceCache.get(path);
        }
    }

    /**
     * The value is 0.1 and nothing in this class changes it.
     */
    public static float getTimeStep() {
        return timeStep;
    }


}
