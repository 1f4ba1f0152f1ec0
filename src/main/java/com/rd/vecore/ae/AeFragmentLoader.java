/*
 * Parses a Lottie JSON stream into an AeComposition, wraps it in an AeFragmentInfo and returns it
 * as a Clip that carries one LayerInfo per image layer reference. The file and stream entry
 * points, both sync and async, all go through buildComposition. When clip timings are given,
 * collectTimeRanges finds one frame span per replaceable image layer. For each timing,
 * shiftLayerTimes then pushes every keyframe after that span's end later by extra frames, changing
 * the composition in place. The static textLayers list records layers already shifted in the
 * current pass, so a repeated layer copies times through copyLayerTimes instead of being shifted
 * twice; collectImageLayers then walks layers and precomps to record image segments.
 */
package com.rd.vecore.ae;

import android.graphics.PointF;
import android.graphics.RectF;

import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieImageAsset;
import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.value.ScaleXY;

import app.device.TaskExecutor;

import com.rd.vecore.VirtualVideo;
import com.rd.vecore.exception.FragmentException;
import com.rd.vecore.models.ClipTiming;
import com.rd.vecore.models.Clip;
import com.rd.vecore.models.TimeSpan;
import com.rd.vecore.models.layer.AeFragmentInfo;
import com.rd.vecore.models.layer.LayerInfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 *
 * 解析AE片段。
 */
public class AeFragmentLoader {

    /**
     * Layers already shifted during the current clip-timing iteration. buildComposition clears it
     * at the start of each iteration, and shiftLayerTimes reads and appends to it; being static,
     * it is shared by every call of this class.
     */
    private static List<AeLayer> textLayers;

    /**
     * 回调
     */
    public interface AeCallback {


        /**
         * 加载成功
         *
         * @param fragment 片段
         */
        void onLoaded(Clip fragment);

        /**
         * 加载失败
         *
         * @param ex     错误码
         * @param detail 错误细节
         * @see VirtualVideo#ERROR_IO
         * @see VirtualVideo#ERROR_INVALID_FRAGMENT
         */
        void onError(int ex, String detail);
    }

    /**
     * 加载AE片段。
     */
    public static Clip loadFile(String file) throws FragmentException {
        // No timings and zero duration: no keyframe is shifted, and since max(0, 0) times the
        // frame rate is not positive, the end frame stays as parsed.
        return loadFileWithLayers(file, null, 0);
    }

    /**
     * Opens the file, delegates to parseStream and closes the stream in finally whether parsing
     * succeeds or fails; only an IOException from opening is turned into a FragmentException here,
     * because parseStream wraps its own failures.
     */
    public static Clip loadFileWithLayers(String file, List<ClipTiming> clips, float duration)
            throws FragmentException {
        FileInputStream fs = null;
        try {
            fs = new FileInputStream(file);
            return parseStream(fs, clips, duration);
        } catch (IOException e) {
            throw new FragmentException(e.getMessage());
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 加载AE片段。
     */
    public static Clip loadStream(InputStream fs) throws FragmentException {
        // The stream is read to build the clip but is not closed here; the caller keeps ownership
        // of it.
        return parseStream(fs, null, 0);
    }

    /**
     * A null result and any exception from buildComposition both end up in the catch block, so
     * callers only ever receive a FragmentException with the same message, never a raw runtime
     * exception.
     */
    public static Clip parseStream(InputStream is, List<ClipTiming> cliptimings, float duration)
            throws FragmentException {
        if (is == null) {
            throw new FragmentException("null stream");
        }
        try {
            Clip lmb = buildComposition(is, cliptimings, duration);
            if (lmb == null) {
                throw new FragmentException("Invalid AE fragment.");
            }
            return lmb;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new FragmentException("Invalid AE fragment.");
        }
    }

    /**
     * Returns null when AeComposition.from yields null. Otherwise the timings are applied to the
     * composition's keyframes before image segments are collected, so the recorded LayerInfo
     * segments reflect the shifted timeline. Timing durations are multiplied by the frame rate, so
     * they are counted in the unit of which the frame rate is frames per unit.
     */
    private static Clip buildComposition(InputStream is, List<ClipTiming> cliptimings, float duration) {
        AeComposition mLotieComposition = AeComposition.from(LottieCompositionFactory.fromJsonInputStreamSync(is, null).getValue());
        AeFragmentInfo aeFragment = null;
        if (mLotieComposition != null) {
            aeFragment = new AeFragmentInfo(mLotieComposition);
            float length = 0;
            List<LayerInfo> layerInfos = new ArrayList<LayerInfo>();
            //遍历所有片段，获取所有img时间范围
            if (cliptimings != null && cliptimings.size() > 0) {
                List<TimeSpan> softtimes = collectTimeRanges(mLotieComposition);
                // Only the shorter of the two lists is walked; extra timings or extra spans are
                // ignored.
                int count = cliptimings.size() < softtimes.size() ? cliptimings.size() : softtimes.size();
                for (int i = 0; i < count; i++) {
                    if (textLayers == null) {
                        textLayers = new ArrayList<>();
                    }
                    // Cleared per timing, so the duplicate-name check in shiftLayerTimes applies
                    // only within a single shift pass.
                    textLayers.clear();
                    float timeStart = 0;
                    ClipTiming clipTiming = cliptimings.get(i);
                    TimeSpan softTime = softtimes.get(i);
                    // Extra frames for this clip: duration times frame rate, minus the span start,
                    // plus one. Example: duration 2, frame rate 25, span start 10 gives 50 - 10 +
                    // 1 = 41.
                    float add = (clipTiming.getDuration() * mLotieComposition.getFrameRate() - softTime.getStart()) + 1;
                    // Only keyframe times strictly after this span's end are moved, so content up
                    // to and including the span keeps its timing.
                    timeStart = softTime.getEnd();

                    for (AeLayer layer : mLotieComposition.getLayers()) {
                        shiftLayerTimes(layer, timeStart, add);
                    }
                    // Later spans are moved by the same amount so the next iteration reads start
                    // and end values on the already-shifted timeline; the current span's end
                    // equals timeStart and is not moved.
                    for (TimeSpan t : softtimes) {
                        if (t.getEnd() > timeStart) {
                            t.setEnd(t.getEnd() + add);
                        }
                        if (t.getStart() > timeStart) {
                            t.setStart(t.getStart() + add);
                        }
                    }
                    // length is the longest single timing duration, not their sum.
                    if (clipTiming.getDuration() > length) {
                        length = clipTiming.getDuration();
                    }
                }
            }
            // Example: longest timing 3, duration 5, frame rate 30 gives an end frame of 150; with
            // neither given the product is 0 and the end frame is left unchanged.
            if (Math.max(length, duration) * mLotieComposition.getFrameRate() > 0) {
                //取最大时间
                mLotieComposition.setEndFrame(Math.max(length, duration) * mLotieComposition.getFrameRate());
            }

            // Top-level layers start with offset and window 0, so their segments keep their own
            // progress values; clipping only happens for layers inside precomps.
            for (AeLayer layer : mLotieComposition.getLayers()) {
                collectImageLayers(mLotieComposition.getImages(), layerInfos, layer, 0, 0);
            }
            aeFragment.setLayerInfos(layerInfos);
        }
        return aeFragment;
    }

    /**
     * 加载AE片段。
     */
    public static void loadStreamAsync(InputStream streamPath, final AeCallback callback) throws FragmentException {
        // Checked before scheduling so a null stream fails synchronously rather than through the
        // callback.
        if (streamPath == null) {
            throw new FragmentException("null stream");
        }
        try {
            final InputStream is = streamPath;
            // The stream is read inside the task, so the caller must not close it before the
            // callback fires; results reach the callback only through onPostExecute().
            TaskExecutor.execute(new TaskExecutor.BackgroundTask() {

                // Result of the background parse; still null when parsing failed, which selects
                // the error path in onPostExecute.
                Clip lmb;
                private int errorCode;
                private String errorMsg;

                @Override
                public void doInBackground() {
                    try {
                        // Async loading never passes timings, so keyframes are never shifted and
                        // the end frame is left as parsed.
                        lmb = buildComposition(is, null, 0);
                        if (lmb == null) {
                            errorCode = VirtualVideo.ERROR_INVALID_FRAGMENT;
                            errorMsg = "Invalid AE fragment.";
                            return;
                        }
                    } catch (Exception ex) {
                        // The exception is only logged; lmb stays null, so the check below turns
                        // it into ERROR_INVALID_FRAGMENT.
                        ex.printStackTrace();
                    }
                    if (lmb == null) {
                        errorCode = VirtualVideo.ERROR_INVALID_FRAGMENT;
                        errorMsg = "Invalid AE fragment.";
                    }
                }

                @Override
                public void onPostExecute() {
                    // Exactly one of onLoaded or onError is invoked, chosen by whether a clip was
                    // built.
                    if (lmb != null) {
                        callback.onLoaded(lmb);
                    } else {
                        callback.onError(errorCode, errorMsg);
                    }
                }
            });

        } catch (Exception ex) {
            // Only failures while scheduling the task end up here; parse failures reach the caller
            // through the callback instead.
            throw new FragmentException("Invalid AE frament", ex);
        }
    }

    /**
     * 加载AE文件。
     */
    public static void loadFileAsync(String file, final AeCallback callback) throws FragmentException {

        // Open failures are reported through the callback as ERROR_IO rather than thrown; with a
        // null callback nothing is reported.
        try {
            FileInputStream fs = new FileInputStream(file);
            loadStreamAsync(fs, callback);
        } catch (IOException e) {
            if (callback != null) {
                callback.onError(VirtualVideo.ERROR_IO, e.getMessage());
            }
        }
    }

    /**
     * startOffset and startEnd describe the window inherited from an enclosing precomp; an image
     * segment is shifted by startOffset and, when startOffset < startEnd, its end is capped at
     * startEnd. Precomp layers recurse with a window derived from their own in/out keyframes.
     */
    private static void collectImageLayers(Map<String, LottieImageAsset> imgMap, List<LayerInfo> layers,
                                           AeLayer layer, float startOffset, float startEnd) {
        if (layer.getLayerType() == Layer.LayerType.IMAGE) {
            // The composition duration divided by 1000 is the value handed to every LayerInfo and
            // TimeSegment created below.
            float frameRate = layer.getComposition().getDuration() / 1000f;
            List<AeKeyframe<Float>> times = layer.getInOutKeyframes();
            for (AeKeyframe<Float> time : times) {
                // Keyframes whose start value is 0 produce no segment; only the others are
                // recorded.
                if (time.startValue == 0) {
                    continue;
                }
                float startTime = time.getStartProgress() + startOffset;
                float endTime = time.getEndProgress() + startOffset;
                // Example: startOffset 0.2, startEnd 0.5, keyframe progress 0.1 to 0.6 gives start
                // 0.3 and end min(0.5, 0.8) = 0.5.
                if (startOffset < startEnd) {
                    endTime = Math.min(startEnd, endTime);
                }
                // Layers are matched by getRefId(); an identical start/end segment is not added twice,
                // and a new one is appended to the existing layer info.
                for (LayerInfo tmpLayerInfo : layers) {
                    if (!tmpLayerInfo.getName().equals(layer.getRefId())) {
                        continue;
                    }
                    for (Clip.TimeRange seg : tmpLayerInfo.getKeyframes()) {
                        LayerInfo.TimeSegment timeSegment = (LayerInfo.TimeSegment) seg;
                        if ((timeSegment.getStart() == startTime) && (timeSegment.getEnd() == endTime)) {
                            // This return leaves the whole method, so any later in/out keyframes
                            // of this layer are not examined once a match is found.
                            return;
                        }
                    }
                    //如果已经存在的layer 新增segment
                    tmpLayerInfo.addSegment(new LayerInfo.TimeSegment(startTime, endTime,
                            frameRate));
                    // Also returns from the whole method after appending one segment.
                    return;
                }
                //  新增
                LayerInfo info = new LayerInfo(layer.getName(), layer.getRefId(), frameRate);
                info.addSegment(new LayerInfo.TimeSegment(startTime, endTime, frameRate));
                // Aspect ratio is set only when the image map holds an asset under the layer's getRefId()
                // key.
                LottieImageAsset imageAsset = imgMap.get(layer.getRefId());
                if (imageAsset != null) {
                    RectF rectF = new RectF(0, 0, imageAsset.getWidth(), imageAsset.getHeight());
                    info.setAspectRatioFromRect(rectF);
                }
                // Appended after its first segment, so each new LayerInfo starts with exactly one
                // segment.
                layers.add(info);
            }
        } else if (layer.getLayerType() == Layer.LayerType.PRE_COMP) {
            // With no qualifying keyframe both stay 0, so children get startOffset == startEnd and
            // are not clipped.
            float preStartOffset = 0, preEndtime = 0;
            List<AeKeyframe<Float>> times = layer.getInOutKeyframes();
            for (AeKeyframe<Float> time : times) {
                if (time.startValue == 0) {
                    continue;
                }
                // If several keyframes qualify, the last one decides the window passed to the
                // children.
                if (startOffset < startEnd && startOffset >= 0) {
                    // Nested inside a clipped parent, the child window starts at the parent
                    // offset, lasts this keyframe's length and is capped at the parent end.
                    // Example: offset 0.2, end 0.5, keyframe 0.1 to 0.4 gives a window of 0.2 to
                    // min(0.5, 0.5).
                    preEndtime = Math.min(startEnd, startOffset + (time.getEndProgress() - time.getStartProgress()));
                    preStartOffset = startOffset;
                } else {
                    preStartOffset = time.getStartProgress();
                    preEndtime = time.getEndProgress();
                }
            }
            // Precomp children are looked up by the layer's getRefId(); a null result means
            // nothing to recurse into.
            List<AeLayer> preComp = layer.getComposition().getPrecomps(layer.getRefId());
            if (null != preComp) {
                for (AeLayer layer_2 : preComp) {
                    collectImageLayers(imgMap, layers, layer_2, preStartOffset, preEndtime);
                }
            }
        }
    }

    /**
     * 获取所有图片时间范围
     */
    private static List<TimeSpan> collectTimeRanges(AeComposition composition) {
        // Gathers replaceable image layers, keeps the first of each name, sorts them by in-point,
        // and builds one span per layer. A span starts at the earliest keyframe after the layer's
        // in-point (the first layer uses its in-point) and ends at the next layer's in-point (the
        // last uses its out-point). Example: in-points 0, 30, 60 and last out-point 90 give
        // [0,30], [k1,60], [k2,90], where k1 and k2 come from findEarliestKeyTime.
        List<TimeSpan> timeRanges = new ArrayList<>();
        List<AeLayer> mlayer = new ArrayList<>();
        //遍历所有图片
        for (AeLayer layer : composition.getLayers()) {
            mlayer.addAll(findReplaceableLayers(layer));
        }
        //去除重复图片
        for (int i = 0; i < mlayer.size() - 1; i++) {
            for (int j = mlayer.size() - 1; j > i; j--) {
                if (mlayer.get(j).getName().equals(mlayer.get(i).getName())) {
                    mlayer.remove(j);
                }
            }
        }
        //重新根据开始时间排序
        Collections.sort(mlayer, new Comparator() {
            @Override
            public int compare(Object o1, final Object o2) {
                // A layer with no keyframe whose start value is 1 sorts as frame 0; with several
                // such keyframes, the last one wins.
                float st1 = 0;
                float st2 = 0;
                List<AeKeyframe<Float>> times = ((AeLayer) o1).getInOutKeyframes();
                for (AeKeyframe<Float> time : times) {
                    if (time.startValue == 1) {
                        st1 = time.startFrame;
                    }
                }
                List<AeKeyframe<Float>> timess = ((AeLayer) o2).getInOutKeyframes();
                for (AeKeyframe<Float> time : timess) {
                    if (time.startValue == 1) {
                        st2 = time.startFrame;
                    }
                }
                // The difference is truncated to int, so in-points less than one frame apart
                // compare equal and keep their relative order, since Collections.sort is stable.
                return (int) (st1 - st2);
            }
        });

        for (int i = 0; i < mlayer.size(); i++) {
            AeLayer layer = mlayer.get(i);
            // Used as the span start for every layer except the first, which is overwritten below.
            float earlystart = findEarliestKeyTime(layer);
            float earlyend = 0;
            if (i == mlayer.size() - 1) { //最后一张图片的结束时间就是图片本身结束时间
                List<AeKeyframe<Float>> times = layer.getInOutKeyframes();
                for (AeKeyframe<Float> time : times) {
                    if (time.startValue == 1) {
                        earlyend = time.endFrame;
                    }
                }
            } else { //当前结束时间是下一张图片的开始时间
                List<AeKeyframe<Float>> times = mlayer.get(i + 1).getInOutKeyframes();
                for (AeKeyframe<Float> time : times) {
                    if (time.startValue == 1) {
                        earlyend = time.startFrame;
                    }
                }
            }
            if (i == 0) { //第一张的开始时间就是图片本身开始时间
                List<AeKeyframe<Float>> times = layer.getInOutKeyframes();
                for (AeKeyframe<Float> time : times) {
                    if (time.startValue == 1) {
                        earlystart = time.startFrame;
                    }
                }
            }
            timeRanges.add(new TimeSpan(earlystart, earlyend));
        }

        return timeRanges;
    }

    /**
     * 获取图片开始之后最早的关键帧时间
     *
     * @param layer 图片对象
     */
    private static float findEarliestKeyTime(AeLayer layer) {
        // Finds the in-point from the last keyframe whose start value is 1, gathers end frames of
        // position, opacity, scale, rotation and anchor keyframes that end after it, and returns
        // the smallest. Example: in-point 30, position ends at 20 and 45, opacity ends at 40 gives
        // 40.
        List<Float> mFrames = new ArrayList<>();
        List<AeKeyframe<Float>> times = layer.getInOutKeyframes();
        float st = 0;
        for (AeKeyframe<Float> time : times) {
            if (time.startValue == 1) {
                st = time.startFrame;
            }
        }
        List<AeKeyframe<PointF>> posTime = layer.getTransform().getPosition().getKeyframes();
        if (posTime != null && posTime.size() > 0) {
            for (AeKeyframe<PointF> pft : posTime) {
                if (pft.endFrame > st) {
                    mFrames.add((float) pft.endFrame);
                }
            }
        }
        List<AeKeyframe<Integer>> alpTime = layer.getTransform().getOpacity().getKeyframes();
        if (alpTime != null && alpTime.size() > 0) {
            for (AeKeyframe<Integer> pft : alpTime) {
                if (pft.endFrame > st) {
                    mFrames.add((float) pft.endFrame);
                }
            }
        }
        List<AeKeyframe<ScaleXY>> scaTime = layer.getTransform().getScale().getKeyframes();
        if (scaTime != null && scaTime.size() > 0) {
            for (AeKeyframe<ScaleXY> pft : scaTime) {
                if (pft.endFrame > st) {
                    mFrames.add((float) pft.endFrame);
                }
            }
        }
        if (layer.getTransform() != null && layer.getTransform().getRotation() != null) {
            List<AeKeyframe<Float>> rotTime = layer.getTransform().getRotation().getKeyframes();
            if (rotTime != null && rotTime.size() > 0) {
                for (AeKeyframe<Float> pft : rotTime) {
                    if (pft.endFrame > st) {
                        mFrames.add(pft.endFrame);
                    }
                }
            }
        }
        AeValue<PointF, PointF> ainTime = layer.getTransform().getAnchorPoint();  //锚点信息有时是单帧 有时有关键帧
        // instanceof is also false for null, so a missing anchor point contributes nothing.
        if (ainTime instanceof AeValue) {
            List<AeKeyframe<PointF>> anchorTimes = ((AeValue) ainTime).getKeyframes();
            for (AeKeyframe<PointF> pft : anchorTimes) {
                if (pft.endFrame > st) {
                    mFrames.add((float) pft.endFrame);
                }
            }
        }
        // A layer with no keyframe after its start is still from its start on.
        return mFrames.isEmpty() ? st : Collections.min(mFrames);
    }

    private static List<AeLayer> findReplaceableLayers(AeLayer layer) {
        // Recurses through precomps and returns a flat list; it is empty when no matching image
        // layer exists.
        List<AeLayer> layers = new ArrayList<>();
        if (layer.getLayerType() == Layer.LayerType.IMAGE) {
            // Match is case-insensitive on getName(), so any name containing "replaceabletext" counts.
            if (layer.getName().toLowerCase().contains("ReplaceableText".toLowerCase())) {
                layers.add(layer);
            }
        }
        if (layer.getLayerType() == Layer.LayerType.PRE_COMP) {
            List<AeLayer> check = layer.getComposition().getPrecomps(layer.getRefId());
            if (check != null) {
                for (AeLayer layer_2 : check) {
                    layers.addAll(findReplaceableLayers(layer_2));
                }
            }

        }
        return layers;
    }

    /**
     * @param layer       当前图片对象
     * @param earlystart  上一张照片结束时间
     * @param addDuration 第i张动画延长时间
     */
    private static void shiftLayerTimes(AeLayer layer, float earlystart, float addDuration) {
        // A layer whose getName() was already shifted in this clip pass copies the first instance's
        // times instead of being shifted again, so repeated images stay aligned.
        for (AeLayer tempLayer : textLayers) {
            if (tempLayer.getName().equals(layer.getName())) {
                copyLayerTimes(layer, tempLayer);
                return;
            }
        }
        // Registered before shifting, so later layers with the same name in this pass, including
        // ones nested in precomps, copy these times.
        textLayers.add(layer);

        // Every start or end frame strictly greater than earlystart gets addDuration added; equal
        // or earlier frames stay. Example: earlystart 30, addDuration 41, keyframe 20 to 45
        // becomes 20 to 86.
        List<AeKeyframe<Float>> times = layer.getInOutKeyframes();
        if (times.size() > 0) {
            for(AeKeyframe<Float> timeData : times) {
                if (timeData.startFrame > earlystart) {
                    timeData.startFrame += addDuration;
                }
                if (timeData.endFrame > earlystart) {
                    timeData.endFrame += addDuration;
                }
            }
        }
        List<AeKeyframe<PointF>> posTime = layer.getTransform().getPosition().getKeyframes();
        if (posTime.size() > 0) {
            for(AeKeyframe<PointF> timeData : posTime) {
                if (timeData.startFrame > earlystart) {
                    timeData.startFrame += addDuration;
                }
                if (timeData.endFrame > earlystart) {
                    timeData.endFrame += addDuration;
                }
            }
        }
        List<AeKeyframe<Integer>> alpTime = layer.getTransform().getOpacity().getKeyframes();
        if (alpTime.size() > 0) {
            for(AeKeyframe<Integer> timeData : alpTime) {
                if (timeData.startFrame > earlystart) {
                    timeData.startFrame += addDuration;
                }
                if (timeData.endFrame > earlystart) {
                    timeData.endFrame += addDuration;
                }
            }
        }
        if (layer.getTransform().getScale() != null && layer.getTransform().getScale().getKeyframes() != null) {
            List<AeKeyframe<ScaleXY>> scaTime = layer.getTransform().getScale().getKeyframes();
            if (scaTime != null && scaTime.size() > 0) {
                for(AeKeyframe<ScaleXY> timeData : scaTime) {
                    if (timeData.startFrame > earlystart) {
                        timeData.startFrame += addDuration;
                    }
                    if (timeData.endFrame > earlystart) {
                        timeData.endFrame += addDuration;
                    }
                }
            }
        }

        if (layer.getTransform().getRotation() != null
                && layer.getTransform().getRotation().getKeyframes() != null) {
            List<AeKeyframe<Float>> rotTime = layer.getTransform().getRotation().getKeyframes();
            if (rotTime != null && rotTime.size() > 0) {
                for(AeKeyframe<Float> timeData : rotTime) {
                    if (timeData.startFrame > earlystart) {
                        timeData.startFrame += addDuration;
                    }
                    if (timeData.endFrame > earlystart) {
                        timeData.endFrame += addDuration;
                    }
                }
            }
        }
        AeValue<PointF, PointF> ainTime = layer.getTransform().getAnchorPoint();
        if (ainTime instanceof AeValue) {
            List<AeKeyframe<PointF>> anchorTimes = ((AeValue) ainTime).getKeyframes();
            if (anchorTimes.size() > 0) {
                for(AeKeyframe<PointF> timeData : anchorTimes) {
                    if (timeData.startFrame > earlystart) {
                        timeData.startFrame += addDuration;
                    }
                    if (timeData.endFrame > earlystart) {
                        timeData.endFrame += addDuration;
                    }
                }
            }
        }
        // Precomp children are shifted by the same rule, each passing through the duplicate-name
        // check above.
        if (layer.getLayerType() == Layer.LayerType.PRE_COMP) {
            List<AeLayer> check = layer.getComposition().getPrecomps(layer.getRefId());
            if (check != null) {
                for (AeLayer layer_2 : check) {
                    shiftLayerTimes(layer_2, earlystart, addDuration);
                }
            }
        }
    }

    /**
     * 将第一张照片正常的时间复制给后面相同照片
     */
    private static void copyLayerTimes(AeLayer layer, AeLayer sourceLayer) {
        // Copies pair by index up to the shorter list; extra entries in either layer are left
        // unchanged.
        List<AeKeyframe<Float>> times = layer.getInOutKeyframes();
        List<AeKeyframe<Float>> st = sourceLayer.getInOutKeyframes();
        if (times.size() > 0 && st.size() > 0) {
            int sum = times.size() < st.size() ? times.size() : st.size();
            for (int i = 0; i < sum; i++) {
                times.get(i).startFrame = st.get(i).startFrame;
                times.get(i).endFrame = st.get(i).endFrame;
            }
        }
        List<AeKeyframe<PointF>> posTime = layer.getTransform().getPosition().getKeyframes();
        List<AeKeyframe<PointF>> posTime_1 = sourceLayer.getTransform().getPosition().getKeyframes();
        if (posTime.size() > 0 && posTime_1.size() > 0) {
            int sum = posTime.size() < posTime_1.size() ? posTime.size() : posTime_1.size();
            for (int i = 0; i < sum; i++) {
                posTime.get(i).startFrame = posTime_1.get(i).startFrame;
                posTime.get(i).endFrame = posTime_1.get(i).endFrame;
            }
        }
        List<AeKeyframe<Integer>> alpTime = layer.getTransform().getOpacity().getKeyframes();
        List<AeKeyframe<Integer>> alpTime_1 = sourceLayer.getTransform().getOpacity().getKeyframes();
        if (alpTime.size() > 0 && alpTime_1.size() > 0) {
            int sum = alpTime.size() < alpTime_1.size() ? alpTime.size() : alpTime_1.size();
            for (int i = 0; i < sum; i++) {
                alpTime.get(i).startFrame = alpTime_1.get(i).startFrame;
                alpTime.get(i).endFrame = alpTime_1.get(i).endFrame;
            }
        }
        List<AeKeyframe<ScaleXY>> scaTime = layer.getTransform().getScale().getKeyframes();
        List<AeKeyframe<ScaleXY>> scaTime_1 = sourceLayer.getTransform().getScale().getKeyframes();
        if (scaTime.size() > 0 && scaTime_1.size() > 0) {
            int sum = scaTime.size() < scaTime_1.size() ? scaTime.size() : scaTime_1.size();
            for (int i = 0; i < sum; i++) {
                scaTime.get(i).startFrame = scaTime_1.get(i).startFrame;
                scaTime.get(i).endFrame = scaTime_1.get(i).endFrame;
            }
        }
        List<AeKeyframe<Float>> rotTime = layer.getTransform().getRotation().getKeyframes();
        List<AeKeyframe<Float>> rotTime_1 = sourceLayer.getTransform().getRotation().getKeyframes();
        if (rotTime.size() > 0 && rotTime_1.size() > 0) {
            int sum = rotTime.size() < rotTime_1.size() ? rotTime.size() : rotTime_1.size();
            for (int i = 0; i < sum; i++) {
                rotTime.get(i).startFrame = rotTime_1.get(i).startFrame;
                rotTime.get(i).endFrame = rotTime_1.get(i).endFrame;
            }
        }
        AeValue<PointF, PointF> ainTime = layer.getTransform().getAnchorPoint();
        AeValue<PointF, PointF> ainTime_1 = sourceLayer.getTransform().getAnchorPoint();
        if (ainTime instanceof AeValue && ainTime_1 instanceof AeValue) {
            List<AeKeyframe<PointF>> anchorTimes = ((AeValue) ainTime).getKeyframes();
            List<AeKeyframe<PointF>> sourceAnchorTimes = ((AeValue) ainTime_1).getKeyframes();
            if (anchorTimes.size() > 0 && sourceAnchorTimes.size() > 0) {
                int sum = anchorTimes.size() < sourceAnchorTimes.size() ? anchorTimes.size() : sourceAnchorTimes.size();
                for (int k = 0; k < sum; k++) {
                    anchorTimes.get(k).startFrame = sourceAnchorTimes.get(k).startFrame;
                    anchorTimes.get(k).endFrame = sourceAnchorTimes.get(k).endFrame;
                }
            }
        }
        // Precomp children are paired by index and copied recursively, up to the shorter child
        // list.
        if (layer.getLayerType() == Layer.LayerType.PRE_COMP) {
            List<AeLayer> check = layer.getComposition().getPrecomps(layer.getRefId());
            List<AeLayer> check1 = sourceLayer.getComposition().getPrecomps(sourceLayer.getRefId());
            if (check != null && check1 != null) {
                int sum = check.size() < check1.size() ? check.size() : check1.size();
                for (int k = 0; k < sum; k++) {
                    copyLayerTimes(check.get(k), check1.get(k));
                }
            }
        }
    }

}
