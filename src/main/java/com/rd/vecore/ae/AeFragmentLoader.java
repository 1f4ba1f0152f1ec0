package com.rd.vecore.ae;

import android.graphics.PointF;
import android.graphics.RectF;

import c.i.b.a_2;
import c.i.b.f.a.n;
import c.i.b.f.a.o;
import c.i.b.f.c.f_2;
import c.i.b.j_2;
import c.i.b.l;
import c.i.b.m$e;
import c.i.b.m$g;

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
     * Scratch list shared by every call: it is cleared at the start of each clip iteration and
     * records layers already shifted, so concurrent loads with clip timings would interfere.
     */
    private static List<f_2> textLayers;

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
        return loadFileWithLayers(file, null, 0);
    }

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
        return parseStream(fs, null, 0);
    }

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

    private static Clip buildComposition(InputStream is, List<ClipTiming> cliptimings, float duration) {
        j_2 mLotieComposition = l.a(is, null).a();
        AeFragmentInfo aeFragment = null;
        if (mLotieComposition != null) {
            aeFragment = new AeFragmentInfo(mLotieComposition);
            float length = 0;
            List<LayerInfo> layerInfos = new ArrayList<LayerInfo>();
            //遍历所有片段，获取所有img时间范围
            if (cliptimings != null && cliptimings.size() > 0) {
                List<TimeSpan> softtimes = collectTimeRanges(mLotieComposition);
                int count = cliptimings.size() < softtimes.size() ? cliptimings.size() : softtimes.size();
                for (int i = 0; i < count; i++) {
                    if (textLayers == null) {
                        textLayers = new ArrayList<>();
                    }
                    textLayers.clear();
                    float timeStart = 0;
                    ClipTiming clipTiming = cliptimings.get(i);
                    TimeSpan softTime = softtimes.get(i);
                    // Extra frames for clip i: clip seconds times frame rate minus the range
                    // start, plus one. Example: 3 s at 25 fps over a range starting at frame 40
                    // gives 75 - 40 + 1 = 36.
                    float add = (clipTiming.getDuration() * mLotieComposition.d() - softTime.getStart()) + 1;
                    // Only keys after the end of the current range are pushed later, so frames
                    // before and inside it keep their positions.
                    timeStart = softTime.getEnd();

                    for (f_2 layer : mLotieComposition.f()) {
                        shiftLayerTimes(layer, timeStart, add);
                    }
                    // Later ranges move by the same amount so the next clip's shift is measured
                    // against the already shifted timeline.
                    for (TimeSpan t : softtimes) {
                        if (t.getEnd() > timeStart) {
                            t.setEnd(t.getEnd() + add);
                        }
                        if (t.getStart() > timeStart) {
                            t.setStart(t.getStart() + add);
                        }
                    }
                    // Length is the longest single clip duration, not the sum of clips.
                    if (clipTiming.getDuration() > length) {
                        length = clipTiming.getDuration();
                    }
                }
            }
            // Composition end frame becomes the longer of the clip length and the requested
            // duration, in frames; it stays unchanged when both are zero.
            if (Math.max(length, duration) * mLotieComposition.d() > 0) {
                //取最大时间
                mLotieComposition.a(Math.max(length, duration) * mLotieComposition.d());
            }

            // Image layers are collected after all shifts so their segments reflect the stretched
            // timing.
            for (f_2 layer : mLotieComposition.f()) {
                collectImageLayers(mLotieComposition.b(), layerInfos, layer, 0, 0);
            }
            aeFragment.setLayerInfos(layerInfos);
        }
        return aeFragment;
    }

    /**
     * 加载AE片段。
     */
    public static void loadStreamAsync(InputStream streamPath, final AeCallback callback) throws FragmentException {
        if (streamPath == null) {
            throw new FragmentException("null stream");
        }
        try {
            final InputStream is = streamPath;
            // The stream is read inside the task, so the caller must not close it before the
            // callback fires; results reach the callback only through b().
            c.i.e.a.l.b(new c.i.e.a.l.c_2() {

                Clip lmb;
                private int errorCode;
                private String errorMsg;

                @Override
                public void a() {
                    try {
                        // A failure other than a null result is only logged, then reported below
                        // as an invalid fragment.
                        lmb = buildComposition(is, null, 0);
                        if (lmb == null) {
                            errorCode = VirtualVideo.ERROR_INVALID_FRAGMENT;
                            errorMsg = "Invalid AE fragment.";
                            return;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (lmb == null) {
                        errorCode = VirtualVideo.ERROR_INVALID_FRAGMENT;
                        errorMsg = "Invalid AE fragment.";
                    }
                }

                @Override
                public void b() {
                    if (lmb != null) {
                        callback.onLoaded(lmb);
                    } else {
                        callback.onError(errorCode, errorMsg);
                    }
                }
            });

        } catch (Exception ex) {
            throw new FragmentException("Invalid AE frament", ex);
        }
    }

    /**
     * 加载AE文件。
     */
    public static void loadFileAsync(String file, final AeCallback callback) throws FragmentException {

        // Only an open failure is reported through the callback; parse errors come later through
        // onError.
        try {
            FileInputStream fs = new FileInputStream(file);
            loadStreamAsync(fs, callback);
        } catch (IOException e) {
            if (callback != null) {
                callback.onError(VirtualVideo.ERROR_IO, e.getMessage());
            }
        }
    }

    private static void collectImageLayers(Map<String, a_2> imgMap, List<LayerInfo> layers,
                                           f_2 layer, float startOffset, float startEnd) {
        // Entries with b equal to zero are skipped; each remaining one yields a time segment
        // offset by the enclosing precomp start.
        if (layer.e() == f_2.a_2.IMAGE) {
            float frameRate = layer.c().g() / 1000f;
            List<m$e<Float>> times = layer.h();
            for (m$e<Float> time : times) {
                if (time.b == 0) {
                    continue;
                }
                float startTime = time.g() + startOffset;
                float endTime = time.e() + startOffset;
                // Inside a precomp window the segment end is clipped to the window end.
                if (startOffset < startEnd) {
                    endTime = Math.min(startEnd, endTime);
                }
                // Layers are matched by n(); an identical start/end segment is not added twice,
                // and a new one is appended to the existing layer info.
                for (LayerInfo tmpLayerInfo : layers) {
                    if (!tmpLayerInfo.getName().equals(layer.n())) {
                        continue;
                    }
                    for (Clip.TimeRange seg : tmpLayerInfo.getKeyframes()) {
                        LayerInfo.TimeSegment timeSegment = (LayerInfo.TimeSegment) seg;
                        if ((timeSegment.getStart() == startTime) && (timeSegment.getEnd() == endTime)) {
                            return;
                        }
                    }
                    //如果已经存在的layer 新增segment
                    tmpLayerInfo.addSegment(new LayerInfo.TimeSegment(startTime, endTime,
                            frameRate));
                    return;
                }
                //  新增
                LayerInfo info = new LayerInfo(layer.f(), layer.n(), frameRate);
                info.addSegment(new LayerInfo.TimeSegment(startTime, endTime, frameRate));
                // Aspect ratio is set only when the image map holds an asset under the layer's n()
                // key.
                a_2 imageAsset = imgMap.get(layer.n());
                if (imageAsset != null) {
                    RectF rectF = new RectF(0, 0, imageAsset.b(), imageAsset.e());
                    info.setAspectRatioFromRect(rectF);
                }
                layers.add(info);
            }
        } else if (layer.e() == f_2.a_2.PRE_COMP) {
            float preStartOffset = 0, preEndtime = 0;
            List<m$e<Float>> times = layer.h();
            // Only the last non-skipped entry sets the window handed to child layers.
            for (m$e<Float> time : times) {
                if (time.b == 0) {
                    continue;
                }
                // Nested precomps keep the parent offset and clip the child span to the parent
                // end; at top level the layer's own times are used.
                if (startOffset < startEnd && startOffset >= 0) {
                    preEndtime = Math.min(startEnd, startOffset + (time.e() - time.g()));
                    preStartOffset = startOffset;
                } else {
                    preStartOffset = time.g();
                    preEndtime = time.e();
                }
            }
            List<f_2> preComp = layer.c().b(layer.n());
            if (null != preComp) {
                for (f_2 layer_2 : preComp) {
                    collectImageLayers(imgMap, layers, layer_2, preStartOffset, preEndtime);
                }
            }
        }
    }

    /**
     * 获取所有图片时间范围
     */
    private static List<TimeSpan> collectTimeRanges(j_2 composition) {
        List<TimeSpan> timeRanges = new ArrayList<>();
        List<f_2> mlayer = new ArrayList<>();
        //遍历所有图片
        for (f_2 layer : composition.f()) {
            mlayer.addAll(findReplaceableLayers(layer));
        }
        //去除重复图片
        for (int i = 0; i < mlayer.size() - 1; i++) {
            for (int j = mlayer.size() - 1; j > i; j--) {
                if (mlayer.get(j).f().equals(mlayer.get(i).f())) {
                    mlayer.remove(j);
                }
            }
        }
        //重新根据开始时间排序
        Collections.sort(mlayer, new Comparator() {
            @Override
            public int compare(Object o1, final Object o2) {
                float st1 = 0;
                float st2 = 0;
                List<m$e<Float>> times = ((f_2) o1).h();
                for (m$e<Float> time : times) {
                    if (time.b == 1) {
                        st1 = time.e;
                    }
                }
                List<m$e<Float>> timess = ((f_2) o2).h();
                for (m$e<Float> time : timess) {
                    if (time.b == 1) {
                        st2 = time.e;
                    }
                }
                return (int) (st1 - st2);
            }
        });

        for (int i = 0; i < mlayer.size(); i++) {
            f_2 layer = mlayer.get(i);
            // Each range normally starts at the earliest keyframe after the layer's own start; the
            // first layer overrides this with its own start.
            float earlystart = findEarliestKeyTime(layer);
            float earlyend = 0;
            // The last range ends at the layer's own f value; every other range ends where the
            // next layer starts.
            if (i == mlayer.size() - 1) { //最后一张图片的结束时间就是图片本身结束时间
                List<m$e<Float>> times = layer.h();
                for (m$e<Float> time : times) {
                    if (time.b == 1) {
                        earlyend = time.f;
                    }
                }
            } else { //当前结束时间是下一张图片的开始时间
                List<m$e<Float>> times = mlayer.get(i + 1).h();
                for (m$e<Float> time : times) {
                    if (time.b == 1) {
                        earlyend = time.e;
                    }
                }
            }
            if (i == 0) { //第一张的开始时间就是图片本身开始时间
                List<m$e<Float>> times = layer.h();
                for (m$e<Float> time : times) {
                    if (time.b == 1) {
                        earlystart = time.e;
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
    private static float findEarliestKeyTime(f_2 layer) {
        // Collects keyframe times from position, opacity, scale, rotation and keyframed anchor
        // that lie after the layer start.
        List<Float> mFrames = new ArrayList<>();
        List<m$e<Float>> times = layer.h();
        float st = 0;
        for (m$e<Float> time : times) {
            if (time.b == 1) {
                st = time.e;
            }
        }
        List<m$e<PointF>> posTime = layer.g().e().c();
        if (posTime != null && posTime.size() > 0) {
            for (m$e<PointF> pft : posTime) {
                if (pft.f > st) {
                    mFrames.add((float) pft.f);
                }
            }
        }
        List<m$e<Integer>> alpTime = layer.g().b().c();
        if (alpTime != null && alpTime.size() > 0) {
            for (m$e<Integer> pft : alpTime) {
                if (pft.f > st) {
                    mFrames.add((float) pft.f);
                }
            }
        }
        List<m$e<m$g>> scaTime = layer.g().i().c();
        if (scaTime != null && scaTime.size() > 0) {
            for (m$e<m$g> pft : scaTime) {
                if (pft.f > st) {
                    mFrames.add((float) pft.f);
                }
            }
        }
        if (layer.g() != null && layer.g().g() != null) {
            List<m$e<Float>> rotTime = layer.g().g().c();
            if (rotTime != null && rotTime.size() > 0) {
                for (m$e<Float> pft : rotTime) {
                    if (pft.f > st) {
                        mFrames.add(pft.f);
                    }
                }
            }
        }
        o<PointF, PointF> ainTime = layer.g().j();  //锚点信息有时是单帧 有时有关键帧
        if (ainTime instanceof n) {
            List<m$e<PointF>> anchorTimes = ((n) ainTime).c();
            for (m$e<PointF> pft : anchorTimes) {
                if (pft.f > st) {
                    mFrames.add((float) pft.f);
                }
            }
        }
        // Collections.min throws NoSuchElementException when no keyframe lies after the start.
        return Collections.min(mFrames);
    }

    private static List<f_2> findReplaceableLayers(f_2 layer) {
        List<f_2> layers = new ArrayList<>();
        if (layer.e() == f_2.a_2.IMAGE) {
            // Match is case-insensitive on f(), so any name containing "replaceabletext" counts.
            if (layer.f().toLowerCase().contains("ReplaceableText".toLowerCase())) {
                layers.add(layer);
            }
        }
        if (layer.e() == f_2.a_2.PRE_COMP) {
            // Precomp children are searched recursively and their matches added in order.
            List<f_2> check = layer.c().b(layer.n());
            if (check != null) {
                for (f_2 layer_2 : check) {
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
    private static void shiftLayerTimes(f_2 layer, float earlystart, float addDuration) {
        // A layer whose f() was already shifted in this clip pass copies the first instance's
        // times instead of being shifted again, so repeated images stay aligned.
        for (f_2 tempLayer : textLayers) {
            if (tempLayer.f().equals(layer.f())) {
                copyLayerTimes(layer, tempLayer);
                return;
            }
        }
        textLayers.add(layer);

        List<m$e<Float>> times = layer.h();
        if (times.size() > 0) {
            for(m$e<Float> timeData : times) {
                // Values strictly greater than earlystart move; a value equal to it stays put.
                if (timeData.e > earlystart) {
                    timeData.e += addDuration;
                }
                if (timeData.f > earlystart) {
                    timeData.f += addDuration;
                }
            }
        }
        List<m$e<PointF>> posTime = layer.g().e().c();
        if (posTime.size() > 0) {
            for(m$e<PointF> timeData : posTime) {
                if (timeData.e > earlystart) {
                    timeData.e += addDuration;
                }
                if (timeData.f > earlystart) {
                    timeData.f += addDuration;
                }
            }
        }
        List<m$e<Integer>> alpTime = layer.g().b().c();
        if (alpTime.size() > 0) {
            for(m$e<Integer> timeData : alpTime) {
                if (timeData.e > earlystart) {
                    timeData.e += addDuration;
                }
                if (timeData.f > earlystart) {
                    timeData.f += addDuration;
                }
            }
        }
        // Scale and rotation may be absent and are null-checked; position, opacity and anchor are
        // assumed present.
        if (layer.g().i() != null && layer.g().i().c() != null) {
            List<m$e<m$g>> scaTime = layer.g().i().c();
            if (scaTime != null && scaTime.size() > 0) {
                for(m$e<m$g> timeData : scaTime) {
                    if (timeData.e > earlystart) {
                        timeData.e += addDuration;
                    }
                    if (timeData.f > earlystart) {
                        timeData.f += addDuration;
                    }
                }
            }
        }

        if (layer.g().g() != null
                && layer.g().g().c() != null) {
            List<m$e<Float>> rotTime = layer.g().g().c();
            if (rotTime != null && rotTime.size() > 0) {
                for(m$e<Float> timeData : rotTime) {
                    if (timeData.e > earlystart) {
                        timeData.e += addDuration;
                    }
                    if (timeData.f > earlystart) {
                        timeData.f += addDuration;
                    }
                }
            }
        }
        o<PointF, PointF> ainTime = layer.g().j();
        if (ainTime instanceof n) {
            List<m$e<PointF>> anchorTimes = ((n) ainTime).c();
            if (anchorTimes.size() > 0) {
                for(m$e<PointF> timeData : anchorTimes) {
                    if (timeData.e > earlystart) {
                        timeData.e += addDuration;
                    }
                    if (timeData.f > earlystart) {
                        timeData.f += addDuration;
                    }
                }
            }
        }
        // Precomp children receive the same boundary and amount, since their times are handled in
        // the same frame space.
        if (layer.e() == f_2.a_2.PRE_COMP) {
            List<f_2> check = layer.c().b(layer.n());
            if (check != null) {
                for (f_2 layer_2 : check) {
                    shiftLayerTimes(layer_2, earlystart, addDuration);
                }
            }
        }
    }

    /**
     * 将第一张照片正常的时间复制给后面相同照片
     */
    private static void copyLayerTimes(f_2 layer, f_2 sourceLayer) {
        // Copies pair by index up to the shorter list; extra entries in either layer are left
        // unchanged. For h() only e is copied.
        List<m$e<Float>> times = layer.h();
        List<m$e<Float>> st = sourceLayer.h();
        if (times.size() > 0 && st.size() > 0) {
            int sum = times.size() < st.size() ? times.size() : st.size();
            for (int i = 0; i < sum; i++) {
                times.get(i).e = st.get(i).e;
            }
        }
        List<m$e<PointF>> posTime = layer.g().e().c();
        List<m$e<PointF>> posTime_1 = sourceLayer.g().e().c();
        if (posTime.size() > 0 && posTime_1.size() > 0) {
            int sum = posTime.size() < posTime_1.size() ? posTime.size() : posTime_1.size();
            for (int i = 0; i < sum; i++) {
                posTime.get(i).e = posTime_1.get(i).e;
                posTime.get(i).f = posTime_1.get(i).f;
            }
        }
        List<m$e<Integer>> alpTime = layer.g().b().c();
        List<m$e<Integer>> alpTime_1 = sourceLayer.g().b().c();
        if (alpTime.size() > 0 && alpTime_1.size() > 0) {
            int sum = alpTime.size() < alpTime_1.size() ? alpTime.size() : alpTime_1.size();
            for (int i = 0; i < sum; i++) {
                alpTime.get(i).e = alpTime_1.get(i).e;
                alpTime.get(i).f = alpTime_1.get(i).f;
            }
        }
        List<m$e<m$g>> scaTime = layer.g().i().c();
        List<m$e<m$g>> scaTime_1 = sourceLayer.g().i().c();
        if (scaTime.size() > 0 && scaTime_1.size() > 0) {
            int sum = scaTime.size() < scaTime_1.size() ? scaTime.size() : scaTime_1.size();
            for (int i = 0; i < sum; i++) {
                scaTime.get(i).e = scaTime_1.get(i).e;
                scaTime.get(i).f = scaTime_1.get(i).f;
            }
        }
        List<m$e<Float>> rotTime = layer.g().g().c();
        List<m$e<Float>> rotTime_1 = sourceLayer.g().g().c();
        if (rotTime.size() > 0 && rotTime_1.size() > 0) {
            int sum = rotTime.size() < rotTime_1.size() ? rotTime.size() : rotTime_1.size();
            for (int i = 0; i < sum; i++) {
                rotTime.get(i).e = rotTime_1.get(i).e;
                rotTime.get(i).f = rotTime_1.get(i).f;
            }
        }
        o<PointF, PointF> ainTime = layer.g().j();
        o<PointF, PointF> ainTime_1 = sourceLayer.g().j();
        if (ainTime instanceof n && ainTime_1 instanceof n) {
            List<m$e<PointF>> anchorTimes = ((n) ainTime).c();
            List<m$e<PointF>> sourceAnchorTimes = ((n) ainTime_1).c();
            if (anchorTimes.size() > 0 && sourceAnchorTimes.size() > 0) {
                int sum = anchorTimes.size() < sourceAnchorTimes.size() ? anchorTimes.size() : sourceAnchorTimes.size();
                for (int k = 0; k < sum; k++) {
                    anchorTimes.get(k).e = sourceAnchorTimes.get(k).e;
                    anchorTimes.get(k).f = sourceAnchorTimes.get(k).f;
                }
            }
        }
        // Children are paired by index, so precomps with differently ordered children copy
        // mismatched timings.
        if (layer.e() == f_2.a_2.PRE_COMP) {
            List<f_2> check = layer.c().b(layer.n());
            List<f_2> check1 = sourceLayer.c().b(sourceLayer.n());
            if (check != null && check1 != null) {
                int sum = check.size() < check1.size() ? check.size() : check1.size();
                for (int k = 0; k < sum; k++) {
                    copyLayerTimes(check.get(k), check1.get(k));
                }
            }
        }
    }

}
