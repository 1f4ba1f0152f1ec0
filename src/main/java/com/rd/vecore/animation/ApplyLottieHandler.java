/*
 * Turns a theme timeline into playable animation tracks. loadLottieScene reads the theme by id and
 * starts loading its fragment file asynchronously. prepareTrack then fills each ClipInfo with
 * MGroup clip groups and audio built from the media behind its editable layers, records primary
 * (editable) and secondary (fixed) LayerEntry lists, and registers a LayerProvider on the track's
 * player that resolves layer and background sources by refId. The theme and scenes stored by
 * loadLottieScene are read by prepareTrack, so it must run first. mediaObjects and refIds are
 * rebuilt on every prepareTrack call, and cancelled is read by the provider at query time.
 */
package com.rd.vecore.animation;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;

import core.media.player.Anchor;
import core.media.player.LayerProvider;
import core.media.player.LayerSources;
import app.device.FileUtils;
import app.device.Logger;

import com.rd.vecore.VECoreSdk;
import com.rd.vecore.ae.AeFragmentLoader;
import com.rd.vecore.ae.MediaUtils;
import com.rd.vecore.exception.MediaException;
import com.rd.vecore.graphics.BitmapExFactory;
import com.rd.vecore.models.Clip;
import com.rd.vecore.models.MaskType;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.Scene;
import com.rd.vecore.models.layer.AeFragmentInfo;
import com.rd.vecore.models.layer.ClipInfo;
import com.rd.vecore.models.layer.LayerCollector;
import com.rd.vecore.models.layer.LayerInfo;
import com.rd.vecore.models.theme.ThemeInfo;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.MGroup;
import com.rd.xpk.editor.modal.VideoObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ApplyLottieHandler {
    private String tag = "ApplyLottieHandler";
    private ThemeInfo lottieInfo;
    /**
     * While true, the layer provider returns no sources and the all-scene branch of prepareTrack
     * copies layer times onto the first scene's media; clearTracks resets it to false.
     */
    private boolean cancelled = false;//标记模板套用被取消
    private List<MediaObject> mediaObjects;
    private List<Scene> scenes;
    /**
     * Requested all-scene mode; prepareTrack uses it only when the track's fragment is also valid,
     * and addGroupClips then starts groups at zero instead of at the layer's own times.
     */
    private boolean useAllScene = false;
    /**
     * Distinct non-empty refIds of the editable layers in layer order, rebuilt by prepareTrack;
     * findMediaByRef pairs index i here with index i of mediaObjects.
     */
    private List<String> refIds = new ArrayList<>();

    public void setUseAllScene(boolean useAllScene) {
        this.useAllScene = useAllScene;
    }

    public boolean isUseAllScene() {
        return useAllScene;
    }

    /**
     * Returns true when no asynchronous load was started: no theme for the id, an empty or missing
     * file path, a null callback, or a MediaException from the loader. Returns false when a load
     * was started; the callback later gets the loaded fragment, or null on a load error.
     */
    public boolean loadLottieScene(Context context, int theme_id, List<Scene> scenes, final ApplyCallback callback) {
        lottieInfo = VECoreSdk.getTimelineById(theme_id);//可能会空
        this.scenes = scenes;
        String lottiePath = null;
        boolean isApplyToMakeActivity = false;
        if (lottieInfo != null) {
            lottiePath = lottieInfo.getThumbnail();
        }
        if (!TextUtils.isEmpty(lottiePath) && callback != null && FileUtils.exists(lottiePath)) {
            try {
                AeFragmentLoader.loadFileAsync(lottiePath, new AeFragmentLoader.AeCallback() {
                    @Override
                    public void onLoaded(Clip fragment) {
                        callback.onApplied((AeFragmentInfo) fragment);
                    }

                    @Override
                    public void onError(int errCode, String msg) {
                        callback.onApplied(null);
                    }
                });
            } catch (MediaException e) {
                isApplyToMakeActivity = true;
                e.printStackTrace();
            }
        } else {
            isApplyToMakeActivity = true;
        }
        return isApplyToMakeActivity;
    }

    /**
     * Releases every track and clears the cancelled flag, so later provider queries return sources
     * again.
     */
    public void clearTracks(List<ClipInfo> trackInfoList) {
        for (int i = 0; i < trackInfoList.size(); i++) {
            ClipInfo trackInfo = trackInfoList.get(i);
            trackInfo.release();
        }
        cancelled = false;
    }

    public void applyToTracks(Context context, List<ClipInfo> trackInfoList) {
        for (ClipInfo trackInfo : trackInfoList) {
            prepareTrack(context, trackInfo);
        }
    }

    /**
     * Returns the first theme image path matched to a layer with this refId, or null when nothing
     * matches or the theme has no image paths; for a layer named bg.png, the first listed path
     * containing bg wins.
     */
    private String findEffectFileByRef(String refId, List<LayerInfo> editLayers) {
        for (LayerInfo layer : editLayers) {
            if (layer.getRefId().equals(refId)) {
                if (lottieInfo != null && lottieInfo.getImagePaths() != null) {
                    List<String> imgZipPaths = lottieInfo.getImagePaths();
                    for (String imgPath : imgZipPaths) {
                        // Matches on the layer name up to its first dot. A name with no dot is
                        // matched as a whole.
                        if (imgPath.contains(layer.getName().indexOf(".") < 0 ? layer.getName() : layer.getName().substring(0, layer.getName().indexOf(".")))) {
                            return imgPath;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds one MGroup for a layer, tagged with its refId so the layer provider can find it, with
     * one child image or video object per keyframe range of the layer, all showing the same media.
     */
    private void addGroupClips(ClipInfo trackInfo, LayerInfo layerInfo, MediaObject mo) {
        MGroup group = new MGroup();
        List<Clip.TimeRange> timeRanges = layerInfo.getKeyframes();
        float startTime = layerInfo.getStartTime();// 图层时间
        group.setUserData(layerInfo.getRefId());
        // With more than one keyframe range, the group is frozen and muted through setMuted2.
        if (timeRanges.size() > 1) {
            group.setFrozen(true);
            group.setMuted2(true);
        }
        // In all-scene mode the group runs from zero to the media trim end, capped at the track's
        // source duration; otherwise it uses the layer's own start and end times.
        if (useAllScene) {
            group.setTimeline(MediaUtils.toMillis(0.0F), MediaUtils.toMillis(Math.min(mo.getTrimEnd(), trackInfo.getSourceDuration())));
        } else {
            group.setTimeline(MediaUtils.toMillis(startTime), MediaUtils.toMillis(layerInfo.getEndTime()));
        }
        for (Clip.TimeRange timeRange : timeRanges) {
            ImageObject vm;
            if (mo.getMediaType() == MaskType.MEDIA_VIDEO_TYPE) {
                vm = new VideoObject(mo.getMediaPath(), MediaUtils.toMillis(mo.getDuration()), mo.getWidth(), mo.getHeight(), false);
            } else {
                vm = new ImageObject(mo.getMediaPath(), MediaUtils.toMillis(mo.getDuration()), mo.getWidth(), mo.getHeight());
            }
            // A trim start that is not below the trim end, such as both being 0 on untrimmed
            // media, falls back to the whole media duration.
            if (mo.getTrimStart() < mo.getTrimEnd()) {
                vm.setClipRange(MediaUtils.toMillis(mo.getTrimStart()), MediaUtils.toMillis(mo.getTrimEnd()));
            } else {
                vm.setClipRange(0, MediaUtils.toMillis(mo.getDuration()));
            }
            vm.setRotation(mo.getTotalRotation());
            MediaObjectConverter.applyFlip(vm, mo);
            vm.setMode(0);
            // A non-empty crop rectangle is truncated to ints and used as both rectangles;
            // otherwise a rectangle fitting the layer's aspect ratio inside the media size is
            // computed.
            if (mo.getCropRect() != null && !mo.getCropRect().isEmpty()) {
                Rect r = new Rect((int) mo.getCropRect().left, (int) mo.getCropRect().top, (int) mo.getCropRect().right, (int) mo.getCropRect().bottom);
                vm.setRects(r, r);
            } else {
                Rect r = new Rect();
                MediaUtils.fitRectByAspect(layerInfo.getAspectRatio(), mo.getWidth(), mo.getHeight(), r);
                vm.setRects(r, r);
            }

            //图层的时间减去组时间
            vm.setTimeline(MediaUtils.toMillis(timeRange.getStartTime() - startTime), MediaUtils.toMillis(timeRange.getEndTime() - startTime));

            EditorHelper.applyVisualFilters(vm, mo, layerInfo.getAspectRatio());
            vm.setFitToFrame(true);

            // The video itself is silenced; when neither the track nor the media is muted, its
            // sound is played as a separate AudioObject added to the track.
            if (vm instanceof VideoObject) {
                ((VideoObject) vm).setSilent(true);
                if (!trackInfo.muted && !mo.isMuted()) {
                    //使用视频自带的音频来播放
                    M item = EnhanceVideoEditor.createMediaObject(null, vm.getPath(), true);
                    if (item != null && item instanceof AudioObject) {
                        AudioObject ao = (AudioObject) item;
                        // The audio source starts at the trim start plus the child's timeline
                        // start and ends at the child's clip end, all in milliseconds.
                        ao.setClipRange(MediaUtils.toMillis(mo.getTrimStart()) + vm.getTimelineStart(), vm.getClipEnd());
                        float timelineLen = mo.getDuration();
                        // The audio timeline uses absolute range times and ends at the earlier of
                        // range start plus media duration and range end: a 2 to 10 s range with 5
                        // s of media gives 2 to 7 s.
                        ao.setTimeline(MediaUtils.toMillis(timeRange.getStartTime()), MediaUtils.toMillis(Math.min(timelineLen + timeRange.getStartTime(), timeRange.getEndTime())));
                        ao.setFadeType(2);
                        ao.setFactor(mo.getVolume());
                        trackInfo.addAudioObject(ao);
                    }

                }
            }
            group.addChild(vm);
        }
        trackInfo.addGroup(group);
    }


    /**
     * Counts as displayable: any video, any media with at least one visual filter config, or a GIF
     * image; a still image without filters does not count, so it gets no group.
     */
    private boolean hasDisplayableContent(MediaObject mo) {
        return mo.getMediaType() == MaskType.MEDIA_VIDEO_TYPE ||
                (mo.getVisualFilterConfigs() != null && mo.getVisualFilterConfigs().size() > 0) ||
                (mo.isGif() && mo.getMediaType() == MaskType.MEDIA_IMAGE_TYPE);
    }

    /**
     * Rebuilds the track: layers are classified, scene media flattened, groups and audio cleared
     * and rebuilt, then the provider is bound and the layer lists collected. Layer media comes
     * from the layers themselves unless all-scene mode applies, in which case scene media are
     * paired with editable layers by index.
     */
    public void prepareTrack(Context ctx, ClipInfo trackInfo) {
        trackInfo.prepare(ctx);
        List<LayerInfo> editLayers, fixedLayers;
        // Muted tracks split their layers from the fragment's composition with a LayerCollector;
        // other tracks use the fragment's own classification.
        if (trackInfo.muted) {
            LayerCollector collector = new LayerCollector(trackInfo.fragment.getComposition());
            editLayers = collector.getEditableLayers();
            fixedLayers = collector.getBackgroundLayers();
        } else {
            trackInfo.fragment.classifyLayers();//开始分类图层
            editLayers = trackInfo.fragment.getEditableLayers();
            fixedLayers = trackInfo.fragment.getNoneEditLayers();
        }
        // Flattens every scene's media in scene order, skipping null scenes and scenes without
        // media; this order is the index used to pair media with layers.
        mediaObjects = new ArrayList<>();
        if (scenes != null) {
            int sceneLen = scenes.size();
            for (int i = 0; i < sceneLen; i++) {
                Scene scene = scenes.get(i);
                if (scene != null && scene.getMediaObjects() != null) {
                    int innerSceneLen = scene.getMediaObjects().size();
                    for (int j = 0; j < innerSceneLen; j++) {
                        mediaObjects.add(scene.getMediaObjects().get(j));
                    }
                }
            }
        }
        // Only first occurrences are kept, so a refId shared by several layers takes the index of
        // its first layer.
        refIds.clear();
        for (int i = 0; i < editLayers.size(); i++) {
            LayerInfo layerInfo = editLayers.get(i);
            if (layerInfo != null) {
                String ref = layerInfo.getRefId();
                if (!TextUtils.isEmpty(ref) && !refIds.contains(ref)) {
                    refIds.add(ref);
                }
            }
        }
        trackInfo.clearGroupsAndAudio();
        boolean allScene = useAllScene && trackInfo.fragment.isValid();
        if (!allScene) {
            // Marks the track prepared as soon as one enabled layer has displayable data, from its
            // bound media or from a MediaObject built from its path; a path that fails to load
            // counts as no data.
            for (LayerInfo layerInfo : editLayers) {
                boolean hasData = false;
                MediaObject mo = layerInfo.getMediaObject();
                if (mo != null && hasDisplayableContent(mo)) {
                    hasData = true;
                } else if (!TextUtils.isEmpty(layerInfo.getPath())) {
                    try {
                        hasData = hasDisplayableContent(new MediaObject(layerInfo.getPath()));
                    } catch (MediaException ignored) {
                    }
                }
                if (hasData && layerInfo.isEnabled()) {
                    trackInfo.setPrepared(true);
                    break;
                }
            }
            // Groups are built for every layer with displayable data, whether enabled or not;
            // layers with neither media nor a path are only logged.
            for (LayerInfo layerInfo : editLayers) {
                if (layerInfo == null) continue;
                MediaObject mo = layerInfo.getMediaObject();
                if (mo != null && hasDisplayableContent(mo)) {
                    addGroupClips(trackInfo, layerInfo, mo);
                } else if (!TextUtils.isEmpty(layerInfo.getPath())) {
                    try {
                        mo = new MediaObject(layerInfo.getPath());
                        if (hasDisplayableContent(mo)) {
                            addGroupClips(trackInfo, layerInfo, mo);
                        }
                    } catch (MediaException ignored) {
                    }
                } else {
                    Logger.logInfo(tag, "prepareAEFragTimeLineInfo: " + " isUseAllScene:" +
                            allScene + " , no data , refId:" + layerInfo.getRefId());
                }
            }
        } else {
            float speed = 1f;
            float duration = 1f;
            int cc = mediaObjects.size();
            // When cancelled, each media of the first scene takes the start and end time of the
            // editable layer at the same index.
            if (cancelled) {
                for (int i = 0; i < scenes.get(0).getMediaObjects().size(); i++) {
                    LayerInfo layerInfo = editLayers.get(i);
                    MediaObject mo = scenes.get(0).getMediaObjects().get(i);
                    mo.setTimelineRange(layerInfo.getStartTime(), layerInfo.getEndTime());
                }
            }
            // The start fraction of the first layer left without media decides the speed. With 3
            // media, 5 layers and layer 3 at 0.6, a muted track plays at 0.6. A fraction of 0, or
            // of 1 or more, no spare layer, or cancellation all keep speed 1.
            if (cc < editLayers.size()) {
                LayerInfo layerInfo = editLayers.get(cc);
                duration = layerInfo.getStartFraction();
            }
            final boolean isAllScene = duration <= 0 || duration >= 1f || cancelled;
            if (!isAllScene && trackInfo.muted) {
                speed = duration;
            }
            // Media and layers are paired by index up to the shorter list; prepared is set only
            // for an enabled layer, while groups are added for every displayable pair.
            int c = Math.min(mediaObjects.size(), editLayers.size());
            for (int i = 0; i < c; i++) {
                MediaObject mo = mediaObjects.get(i);
                if (hasDisplayableContent(mo) && editLayers.get(i).isEnabled()) {
                    trackInfo.setPrepared(true);
                    break;
                }
            }
            for (int i = 0; i < c; i++) {
                MediaObject mo = mediaObjects.get(i);
                if (hasDisplayableContent(mo)) {
                    addGroupClips(trackInfo, editLayers.get(i), mo);
                }
            }
            trackInfo.setSpeed(speed);
        }
        // The provider reads the track's layer lists on each query, so binding it before
        // collectTrackInfo fills them still lets it see the entries.
        bindDataSource(trackInfo);
        collectTrackInfo(allScene, trackInfo, fixedLayers, editLayers);
    }

    /**
     * Fills the primary list from editable layers, each over its own start and end time, and the
     * secondary list from fixed layers over the whole fragment duration, then calls applyLayers.
     */
    private void collectTrackInfo(boolean allScene, ClipInfo trackInfo, List<LayerInfo> fixedLayers, List<LayerInfo> editLayers) {
        //数据转换
        float trackDuration = trackInfo.fragment.getDuration();
        int size = editLayers.size();
        for (int i = 0; i < size; i++) {
            LayerInfo layerInfo = editLayers.get(i);
            float start = layerInfo.getStartTime();
            float end = layerInfo.getEndTime();
            // Sources are taken in this order: bound media, then path; in all-scene mode, a layer
            // with neither gets the scene media at its refId's index, which may be null.
            if (layerInfo.getMediaObject() != null) {//如果有对象
                trackInfo.getPrimaryLayers().add(new LayerEntry(start, end, layerInfo.getRefId(), layerInfo.getMediaObject(), layerInfo));
            } else if (!TextUtils.isEmpty(layerInfo.getPath())) {
                trackInfo.getPrimaryLayers().add(new LayerEntry(start, end, layerInfo.getRefId(), layerInfo.getPath(), layerInfo));
            } else if (allScene) {
                MediaObject mo = findMediaByRef(layerInfo.getRefId(), editLayers);
                trackInfo.getPrimaryLayers().add(new LayerEntry(start, end, layerInfo.getRefId(), mo, layerInfo));
            }
        }
        // Collections.sort is stable, so entries with equal start times keep their layer order.
        Collections.sort(trackInfo.getPrimaryLayers(), new Comparator<LayerEntry>() {
            public int compareStart(LayerEntry lhs, LayerEntry rhs) {
                return Float.compare(lhs.getStartTime(), rhs.getStartTime());
            }

            @Override
            public int compare(LayerEntry o1, LayerEntry o2) {
                return compareStart(o1, o2);
            }
        });
        if (fixedLayers != null && fixedLayers.size() > 0) {
            for (int i = 0; i < fixedLayers.size(); i++) {
                LayerInfo layerInfo = fixedLayers.get(i);
                if (layerInfo.getMediaObject() != null) {//如果有对象
                    trackInfo.getSecondaryLayers().add(new LayerEntry(0, trackDuration, layerInfo.getRefId(), layerInfo.getMediaObject(), layerInfo));
                } else if (!TextUtils.isEmpty(layerInfo.getPath())) {
                    // A fixed layer with only a path goes to the secondary list, where the
                    // background lookup finds it by path.
                    trackInfo.getSecondaryLayers().add(new LayerEntry(0, trackDuration, layerInfo.getRefId(), layerInfo.getPath(), layerInfo));
                } else {
                    // A fixed layer with neither media nor a path uses a theme image file matched
                    // by name, and is left out if no file matches.
                    String effectFile = findEffectFileByRef(layerInfo.getRefId(), fixedLayers);
                    if (!TextUtils.isEmpty(effectFile)) {
                        trackInfo.getSecondaryLayers().add(new LayerEntry(0, trackDuration, layerInfo.getRefId(), effectFile, layerInfo));
                    }
                }
            }
        }
        trackInfo.applyLayers();
    }

    /**
     * Registers a provider that the player queries per anchor; the anchor's refId is used to look
     * up primary or secondary entries, groups by their user data tag, and the editable layer by
     * name.
     */
    private void bindDataSource(final ClipInfo trackInfo) {
        trackInfo.getPlayer().setLayerProvider(new LayerProvider() {
            /**
             * 返回图层的数据源
             *
             * @param archor 定位点
             */
            @Override
            public LayerProvider.Source getLayerSource(Anchor archor) {
                if (cancelled)
                    return null;
                // For an anchor backed by media, a group tagged with the same refId is preferred,
                // since it holds the per-keyframe children; otherwise the media is wrapped as a
                // single image source.
                MediaObject mo = findObjectByRef(trackInfo.getPrimaryLayers(), archor.getRefId());
                if (mo != null) {
                    for (MGroup g : trackInfo.getGroups()) {
                        Object tag = g.getUserData();
                        if (tag != null && tag.equals(archor.getRefId())) {
                            return new LayerSources.GroupSource(g, layerFor(archor));
                        }
                    }
                    return new LayerSources.ImageSource(SourceFactory.fromMedia(mo, archor), layerFor(archor));
                }

                // Path entries are tried next, again preferring a tagged group; if neither lookup
                // yields a source, a file in the fragment's directory is tried.
                String path = findPathByRef(trackInfo.getPrimaryLayers(), archor.getRefId());
                if (!TextUtils.isEmpty(path)) {
                    for (MGroup g : trackInfo.getGroups()) {
                        Object tag = g.getUserData();
                        if (tag != null && tag.equals(archor.getRefId())) {
                            return new LayerSources.GroupSource(g, trackInfo.fragment.findLayerByName(archor.getRefId()));
                        }
                    }
                    return new LayerSources.ImageSource(SourceFactory.fromPath(path, archor), layerFor(archor));
                }

                return resolveFileFragment(archor);
            }

            /**
             * 返回一张背景图
             *
             * @param archor 定位点
             */
            @Override
            public LayerProvider.Source getBackgroundSource(Anchor archor) {
                String ref = archor.getRefId();
                // Backgrounds come only from path entries of the secondary list, decoded to a
                // bitmap; when the first matching entry has no path, the fragment directory is
                // tried instead.
                String path = findPathByRef(trackInfo.getSecondaryLayers(), ref);
                if (!TextUtils.isEmpty(path)) {
                    return new LayerSources.ImageSource(BitmapExFactory.decodeFile(path), layerFor(archor));
                }
                return resolveFileFragment(archor);
            }

            // Both lookups return the field of the first entry with a matching refId, even when
            // that field is null.
            private MediaObject findObjectByRef(List<LayerEntry> fixedLayers, String ref) {
                int cc = fixedLayers.size();
                for (int i = 0; i < cc; i++) {
                    LayerEntry layer = fixedLayers.get(i);
                    if (layer.getRefId().equals(ref))
                        return layer.getMediaObject();
                }
                return null;
            }

            private String findPathByRef(List<LayerEntry> fixedLayers, String ref) {
                int cc = fixedLayers.size();
                for (int i = 0; i < cc; i++) {
                    LayerEntry layer = fixedLayers.get(i);
                    if (layer.getRefId().equals(ref))
                        return layer.getPath();
                }
                return null;
            }

            // Treats the fragment label as a directory when it starts with a slash and returns an
            // image source for the file named by the anchor's base name plus extension, if that
            // file exists; otherwise, or on any exception, returns null.
            private LayerSources.ImageSource resolveFileFragment(Anchor archor) {
                AeFragmentInfo fragmentInfo = (AeFragmentInfo) trackInfo.getFragment();
                String label = fragmentInfo.getLabel();
                if (!TextUtils.isEmpty(label) && label.startsWith("/")) {
                    try {
                        File file = new File(label, archor.getBaseName() + archor.getExtension());
                        if (FileUtils.exists(file.getAbsolutePath())) {
                            return new LayerSources.ImageSource(SourceFactory.fromPath(file.getAbsolutePath(), archor), layerFor(archor));
                        }
                    } catch (Exception ioex) {
                        ioex.printStackTrace();
                    }
                }
                return null;
            }

            // The anchor's refId is looked up as a layer name in the fragment.
            private Clip.EditableClip layerFor(Anchor archor) {
                return trackInfo.fragment.findLayerByName(archor.getRefId());
            }
        });
    }

    /**
     * Pairs a refId with scene media by position: its index in refIds, searched only among the
     * first min(refIds, mediaObjects) entries, selects the media at that index. With refIds a, b,
     * c and two media, b gives the second media and c gives null.
     */
    private MediaObject findMediaByRef(String ref, List<LayerInfo> layerInfoList) {
        int mediaObjectsSize = mediaObjects.size();
        if (layerInfoList.size() < mediaObjectsSize) {
            layerInfoList.size();
        }
        int refIdSize = refIds.size();
        if (refIdSize < mediaObjectsSize) {
            mediaObjectsSize = refIdSize;
        }
        int objectIndex = -1;
        for (int i = 0; i < mediaObjectsSize; i++) {
            String refId = refIds.get(i);
            if (ref.equals(refId)) {
                objectIndex = i;
                break;
            }
        }
        if (objectIndex == -1) {
            return null;
        }

        if (mediaObjects.size() > objectIndex)
            return mediaObjects.get(objectIndex);
        return null;
    }

    /**
     * Starts playback on each non-null track.
     */
    public void refreshTracks(List<ClipInfo> lottieInfos) {
        for (ClipInfo clipinfo : lottieInfos) {
            if (clipinfo != null)
                clipinfo.play();
        }
    }

    /**
     * Receives the loaded fragment, or null when loading failed.
     */
    public interface ApplyCallback {
        void onApplied(AeFragmentInfo fragmentInfo);
    }
}
