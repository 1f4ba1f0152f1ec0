/*
 * Helpers for transitions between visual clips, offered as independent static methods that share
 * only the log tag. One picks a frame from an index-keyed frame table for a given time. One copies
 * a loosely typed parameter map into effect parameters. One builds the transition pair for a
 * Transition's kind.
 */
package com.rd.vecore.animation;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.util.SparseArray;

import com.rd.vecore.models.Transition;
import com.rd.vecore.models.TransitionType;
import com.rd.vecore.models.caption.FrameInfo;
import com.rd.vecore.models.caption.TimeArray;
import com.rd.xpk.editor.modal.LinkedVisualPair;
import com.rd.xpk.editor.modal.VisualM;
import com.rd.xpk.editor.transition.TBlinkBlack;
import com.rd.xpk.editor.transition.TBlinkWhite;
import com.rd.xpk.editor.transition.TDown;
import com.rd.xpk.editor.transition.TGray;
import com.rd.xpk.editor.transition.TLeft;
import com.rd.xpk.editor.transition.TOverlap;
import com.rd.xpk.editor.transition.TRight;
import com.rd.xpk.editor.transition.TUp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 转场工具类
 */
public class TransitionUtils {
    private static String TAG = "com.rd.vecore.h.f.u";


    /**
     * 根据索引值查找一帧图片帧
     *
     * @param realValue       索引值
     * @param intervalValues  间隔值
     * @param timeArrays      时间列表
     * @param isReverseTHEnd  是否是逆置尾转场
     */
    public static FrameInfo findFrame(int realValue, SparseArray<FrameInfo> intervalValues, ArrayList<TimeArray> timeArrays, boolean isReverseTHEnd, int pathTimeLength) {
        FrameInfo result = null;
        int records = 0;
        // A null or empty frame table returns null before timeArrays is read.
        if (intervalValues == null) {
            return null;
        }
        int findCount = 0;
        int countS = intervalValues.size();
        if (countS <= 0) {
            return null;
        }
        // itemV is the index step between frames, taken from the first two entries. If reading the
        // second entry throws, the default of 100 stays.
        int itemV = 100;

        try {
            itemV = intervalValues.valueAt(1).index - intervalValues.valueAt(0).index;
        } catch (Exception ex) {
        }
        int length = timeArrays.size();
        // Three time arrays are read as head, loop and tail segments, and two as head and loop.
        // Any other count falls back to a nearest-index search over every frame.
        if (length == 3) {
            // In the head, only the first duration/itemV frames are searched for the index nearest
            // realValue. Ties go to the later frame because the compare is <=, and a head shorter
            // than itemV leaves result null.
            int headStillCount = timeArrays.get(0).getDuration() / itemV;
            int headSE = timeArrays.get(0).getDuration();
            if (realValue <= headSE) {
                records = intervalValues.valueAt(0).index;
                findCount = headStillCount;
                int lastmark = Math.abs(records - realValue);
                for (int i = 0; i < findCount; i++) {
                    records = intervalValues.valueAt(i).index;
                    int mark = Math.abs(records - realValue);
                    if (mark <= lastmark) {
                        lastmark = mark;
                        result = intervalValues.valueAt(i);
                    }
                }
            } else {
                // A reverse tail keeps cycling the loop segment for any time after the head and
                // never enters the tail.
                if (isReverseTHEnd) {
                    TimeArray timeResult = timeArrays.get(1);
                    int tvalueT = (realValue - headSE) % timeResult.getDuration();
                    int posCurrent = (timeResult.getStartTime()) / itemV + tvalueT / itemV;
                    result = intervalValues.valueAt(posCurrent);
                } else {
                    TimeArray timeframe = timeArrays.get(2);
                    // The tail starts at pathTimeLength minus the tail duration; earlier times
                    // cycle the loop segment.
                    if (realValue < pathTimeLength - timeframe.getDuration()) {// normal
                        TimeArray timeResult = timeArrays.get(1);
                        // Example: itemV 100, a head of 1000 and a loop starting at 1000 lasting
                        // 2000, with realValue 4500, give (3500 % 2000) / 100 = 15 and position 10
                        // + 15 = 25. A zero loop duration makes the modulo throw
                        // ArithmeticException.
                        int tvalueT = (realValue - headSE) % timeResult.getDuration();
                        int posCurrent = (timeResult.getStartTime()) / itemV + tvalueT / itemV;
                        result = intervalValues.valueAt(posCurrent);
                    } else if (realValue <= pathTimeLength) {// 2: end kind of tail.
                        // Tail frames count back from the tail's end. With pathTimeLength 6000, a
                        // tail ending at 5000, itemV 100 and realValue 5800, value3 is 200, which
                        // is two steps back, giving position 50 - 1 - 2 = 47, then clamped to the
                        // table.
                        int value3 = pathTimeLength - realValue;
                        int valuePos3 = value3 / itemV;
                        int posCurrent = (timeframe.getEndTime() / itemV) - 1 - valuePos3;
                        posCurrent = Math.min(intervalValues.size() - 1, Math.max(0, posCurrent));
                        result = intervalValues.valueAt(posCurrent);
                    } else {
                        // Times past pathTimeLength hold the last frame.
                        result = intervalValues.valueAt(intervalValues.size() - 1);
                    }
                }
            }

        } else if (length == 2) {
            TimeArray headStill = timeArrays.get(0);
            if (realValue <= headStill.getDuration()) {
                records = intervalValues.valueAt(0).index;
                findCount = headStill.getDuration() / itemV;
                int lastmark = Math.abs(records - realValue);
                for (int i = 0; i < findCount; i++) {
                    records = intervalValues.valueAt(i).index;
                    int mark = Math.abs(records - realValue);
                    if (mark <= lastmark) {
                        lastmark = mark;
                        result = intervalValues.valueAt(i);
                    }
                }
            } else {
                if (isReverseTHEnd) {
                    TimeArray timeResult = timeArrays.get(1);
                    int startT = timeResult.getStartTime();
                    int tvalueT = (realValue - headStill.getDuration()) % timeResult.getDuration();
                    int posCurrent = startT / itemV + tvalueT / itemV;
                    posCurrent = Math.max(0, Math.min(posCurrent, intervalValues.size() - 1));
                    result = intervalValues.valueAt(posCurrent);
                } else {
                    TimeArray timeResult = timeArrays.get(1);
                    // With no tail, a non-reverse time at or past pathTimeLength gets no frame,
                    // and the method returns null.
                    if (realValue < pathTimeLength) {
                        int startT = timeResult.getStartTime();
                        int tvalueT = (realValue - headStill.getDuration()) % timeResult.getDuration();
                        int posCurrent = startT / itemV + tvalueT / itemV;
                        posCurrent = Math.max(0, Math.min(posCurrent, intervalValues.size() - 1));
                        result = intervalValues.valueAt(posCurrent);
                    }

                }
            }

        } else {
            // Nearest-index search over all frames, with ties again going to the later one.
            records = intervalValues.valueAt(0).index;
            findCount = countS;
            int lastmark = Math.abs(records - realValue);
            for (int i = 0; i < findCount; i++) {
                records = intervalValues.valueAt(i).index;
                int mark = Math.abs(records - realValue);
                if (mark <= lastmark) {
                    lastmark = mark;
                    result = intervalValues.valueAt(i);
                }
            }

        }
        return result;

    }


    /**
     * 创建转场参数
     */
    public static VisualM.EffectParams buildTransitionParams(HashMap<String, Object> srcParamMap) {
        VisualM.EffectParams params = null;
        // A null or empty map yields null rather than empty params.
        if (srcParamMap != null && srcParamMap.size() > 0) {
            params = new VisualM.EffectParams();
            for (Map.Entry<String, Object> entry : srcParamMap.entrySet()) {
                Object value = entry.getValue();
                // Values are copied by their runtime type. Other types, such as Double or Long,
                // and null values are logged and skipped, so a boxed double never reaches
                // putFloat.
                if (value instanceof Integer) {
                    params.putInt(entry.getKey(), (int) value);
                } else if (value instanceof String) {
                    params.putString(entry.getKey(), (String) value);
                } else if (value instanceof Float) {
                    params.putFloat(entry.getKey(), (float) value);
                } else if (value instanceof Rect) {
                    params.putRect(entry.getKey(), (Rect) value);
                } else if (value instanceof Point) {
                    params.putPoint(entry.getKey(), (Point) value);
                } else if (value instanceof RectF) {
                    params.putRectF(entry.getKey(), (RectF) value);
                } else if (value instanceof PointF) {
                    params.putPointF(entry.getKey(), (PointF) value);
                } else
                    Log.e(TAG, "fixTransitionParam: unknown type:" + value);
            }
        }
        return params;
    }


    /**
     * 创建转场视频
     *
     * @param transition  转场特效
     * @param prev  转场特效上一个素材
     * @param next  转场特效下一个素材
     * @param during 转场特效的持续时间
     */
    public static LinkedVisualPair createTransition(Transition transition, VisualM prev, VisualM next, int during) {
        // Each kind maps to its own pair class built from prev, next and the duration, and gray
        // also needs a non-null path. Any other kind, or a gray without a path, returns null.
        if (transition.getKind() == TransitionType.TRANSITION_OVERLAP) {
            TOverlap tOverlap = new TOverlap(prev, next, during);
            return tOverlap;
        } else if (transition.getKind() == TransitionType.TRANSITION_BLINK_BLACK) {
            TBlinkBlack tBlinkBlack = new TBlinkBlack(prev, next, during);
            return tBlinkBlack;
        } else if (transition.getKind() == TransitionType.TRANSITION_BLINK_WHITE) {
            TBlinkWhite tBlinkWhite = new TBlinkWhite(prev, next, during);
            return tBlinkWhite;
        } else if (transition.getKind() == TransitionType.TRANSITION_TO_DOWN) {
            TDown tDown = new TDown(prev, next, during);
            return tDown;
        } else if (transition.getKind() == TransitionType.TRANSITION_TO_UP) {
            TUp tUp = new TUp(prev, next, during);
            return tUp;
        } else if (transition.getKind() == TransitionType.TRANSITION_TO_LEFT) {
            TLeft tLeft = new TLeft(prev, next, during);
            return tLeft;
        } else if (transition.getKind() == TransitionType.TRANSITION_TO_RIGHT) {
            TRight tRight = new TRight(prev, next, during);
            return tRight;
        } else if (transition.getKind() == TransitionType.TRANSITION_GRAY && transition.getPath() != null) {
            TGray tGray = new TGray(prev, next, transition.getPath(), during);
            return tGray;
        }
        return null;
    }
}
