/*
 * Builds a list of keyframes (AnimationObject) for a numbered animation style. Each keyframe
 * carries a time and some of the following: a display rect relative to the frame, a rotation, an
 * alpha, an interpolation, or four corner points. Styles 1 to 8 use three keyframes at 0, time / 2
 * and time. Styles 101 and 102 generate one keyframe per 1/15 second. Unknown style numbers get
 * two random keyframes. Offsets are only ever applied to copies, so srcRatioRecf itself is never
 * moved, and scaleRect shrinks a rect about its centre for the styles that start or end small.
 */
package com.rd.veuisdk.utils;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.rd.vecore.models.AnimationObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 动画工厂类
 */
public class AnimationFactory {


    /**
     * 按样式生成关键帧动画列表
     */
    public List<AnimationObject> createAnimations(int curStyle, RectF srcRatioRecf, float time) {
        // Filled by the branch matching curStyle; style 100 replaces this list object entirely.
        List<AnimationObject> animationObjectList = new ArrayList<>();

        if (curStyle == 1) {// 1.从下方进入，旋转后抛物线出画
            // AnimationObject.showRect 为显示矩形,值为相对于画面的相对值
            AnimationObject objectStart = new AnimationObject(0);
            // With srcRatioRecf (0,0,1,1) this start rect becomes (0,1,1,2), and the last
            // keyframe's rect below becomes (0.5,1.2,1.5,2.2).
            RectF endRectF = new RectF(srcRatioRecf);
            // 加上相对当前高度的位移，就是在相对于画面的下方具体画面高度出现
            endRectF.offset(0, endRectF.height());
            objectStart.setAlpha(1f);
            objectStart.setShowRectF(endRectF);
            animationObjectList.add(objectStart);

            AnimationObject objectHalf = new AnimationObject(time / 2);//time / 2 为中间关键帧的时间点
            //设置动画为从开始位置至结束位置的中间点，位移中间点位置
            objectHalf.setShowRectF(srcRatioRecf);
            objectHalf.setRotate(90);
            objectHalf.setAnimationInterpolation(AnimationObject.Interpolation.ACCELERATE);
            objectHalf.setAlpha(0.5f);
            animationObjectList.add(objectHalf);

            AnimationObject objectLast = new AnimationObject(time);
            // Built from the below-frame start rect, not from srcRatioRecf, so the exit position
            // is measured from the entry position.
            RectF tempLastRect = new RectF(endRectF);
            objectLast.setRotate(0);
            objectLast.setAnimationInterpolation(AnimationObject.Interpolation.DECELERATE);

            //继续偏移，模拟抛物线出画
            tempLastRect.offset(0.5f, 0.2f);
            objectLast.setShowRectF(tempLastRect);
            objectLast.setAlpha(0.9f);
            animationObjectList.add(objectLast);
        } else if (curStyle == 2) {// 2.放大再缩小
            AnimationObject objectStart = new AnimationObject(0);
            // 1% of the source size, centred on it: (0,0,1,1) gives (0.495,0.495,0.505,0.505).
            RectF startRectF = scaleRect(srcRatioRecf, 0.01f);
            objectStart.setAlpha(0.2f);
            objectStart.setShowRectF(startRectF);
            animationObjectList.add(objectStart);

            AnimationObject objectHalf = new AnimationObject(time / 2);//time / 2 为中间关键帧的时间点
            objectHalf.setShowRectF(new RectF(srcRatioRecf));
            objectHalf.setAlpha(0.9f);
            animationObjectList.add(objectHalf);

            AnimationObject objectLast = new AnimationObject(time);
            // Returns to the same tiny rect; the copy gives this keyframe its own RectF instance
            // instead of sharing the start's.
            objectLast.setShowRectF(new RectF(startRectF));

            objectLast.setAlpha(0.3f);
            animationObjectList.add(objectLast);
        } else if (curStyle == 3) {// 3.推入推出

            AnimationObject objectStart = new AnimationObject(0);
            RectF startRectF = new RectF(srcRatioRecf);
            objectStart.setAlpha(0.25f);
            //从左边移动入画面中
            startRectF.offset(-startRectF.width(), 0);

            // The left-shifted rect is shrunk to 1% about its own centre, so entry begins as a
            // point one width to the left; (0,0,1,1) gives a rect around (-0.5,0.5).
            objectStart.setShowRectF(scaleRect(startRectF, 0.01f));
            animationObjectList.add(objectStart);

            AnimationObject objectHalf = new AnimationObject(time / 2);//动画进行到一半时到达屏幕中
            objectHalf.setAlpha(0.5f);
            objectHalf.setShowRectF(new RectF(srcRatioRecf));
            animationObjectList.add(objectHalf);

            AnimationObject objectLast = new AnimationObject(time);
            RectF endRectF = new RectF(srcRatioRecf);
            endRectF.offset(endRectF.width(), 0);//从屏幕中间划出至屏幕右边
            // The exit shrinks to 10% rather than 1%, and this keyframe sets no alpha.
            objectLast.setShowRectF(scaleRect(endRectF, 0.1f));
            animationObjectList.add(objectLast);
        } else if (curStyle == 4) {//4.画面旋转半周后复原
            AnimationObject objectStart = new AnimationObject(0);
            objectStart.setRotate(0);
            // Only the first keyframe carries a rect; the middle and last keyframes set rotation
            // alone.
            objectStart.setShowRectF(new RectF(srcRatioRecf));
            animationObjectList.add(objectStart);

            AnimationObject objectHalf = new AnimationObject(time / 2);//动画进行到一半时旋转180度
            objectHalf.setRotate(180);
            animationObjectList.add(objectHalf);

            AnimationObject objectLast = new AnimationObject(time);
            objectLast.setRotate(0);
            animationObjectList.add(objectLast);
        } else if (curStyle == 5) {// 5.螺旋展开
            AnimationObject objectStart = new AnimationObject(0);
            objectStart.setRotate(0);
            // Starts and ends at 10% size about the centre: (0,0,1,1) gives (0.45,0.45,0.55,0.55).
            RectF startRectF = scaleRect(srcRatioRecf, 0.1f);

            objectStart.setShowRectF(startRectF);
            animationObjectList.add(objectStart);

            AnimationObject objectHalf = new AnimationObject(time / 2);
            objectHalf.setAnimationInterpolation(AnimationObject.Interpolation.ACCELERATE);
            // 1080 degrees is three full turns by the midpoint, then back to 0 at the end.
            objectHalf.setRotate(1080);
            animationObjectList.add(objectHalf);

            AnimationObject objectLast = new AnimationObject(time);
            objectLast.setShowRectF(new RectF(startRectF));
            objectLast.setAnimationInterpolation(AnimationObject.Interpolation.DECELERATE);
            objectLast.setRotate(0);
            animationObjectList.add(objectLast);
        } else if (curStyle == 6) {// 6.淡入淡出
            AnimationObject objectStart = new AnimationObject(0);
            // Alpha only, going 0, 1, 0 over the duration, with no rect or rotation.
            objectStart.setAlpha(0f);
            animationObjectList.add(objectStart);

            AnimationObject objectHalf = new AnimationObject(time / 2);//动画进行到一半时完全显示
            objectHalf.setAlpha(1f);
            animationObjectList.add(objectHalf);

            AnimationObject objectLast = new AnimationObject(time);
            objectLast.setAlpha(0f);
            animationObjectList.add(objectLast);
        } else if (curStyle == 7) {// 7.画面右侧旋转45度
            AnimationObject objectStart = new AnimationObject();
            // Time is set through setAtTime instead of the constructor argument used by the other
            // styles.
            objectStart.setAtTime(0);
            objectStart.setRotate(45);
            RectF startRectF = new RectF(srcRatioRecf);
            // Shifted one width to the right; the same rect and the same 45-degree rotation are
            // used at start and end.
            startRectF.offset(startRectF.width(), 0);
            objectStart.setShowRectF(new RectF(startRectF));
            animationObjectList.add(objectStart);

            AnimationObject objectHalf = new AnimationObject(time / 2);
            objectHalf.setRotate(45);
            animationObjectList.add(objectHalf);

            AnimationObject objectLast = new AnimationObject(time);
            objectLast.setShowRectF(new RectF(startRectF));
            objectLast.setRotate(45);
            animationObjectList.add(objectLast);
        } else if (curStyle == 8) {//8.从右侧滑入再滑出
            AnimationObject objectStart = new AnimationObject(0);
            RectF startRectF = new RectF(srcRatioRecf);
            // Start and end both sit one width to the right, and the middle is srcRatioRecf
            // itself, so the picture slides in and back out on the same side, accelerating in and
            // decelerating out.
            startRectF.offset(startRectF.width(), 0);
            objectStart.setShowRectF(startRectF);
            animationObjectList.add(objectStart);

            AnimationObject objectHalf = new AnimationObject(time / 2);//动画进行到一半时到达屏幕中
            objectHalf.setAnimationInterpolation(AnimationObject.Interpolation.ACCELERATE);
            objectHalf.setShowRectF(srcRatioRecf);
            animationObjectList.add(objectHalf);

            AnimationObject objectLast = new AnimationObject(time);
            objectLast.setShowRectF(new RectF(startRectF));
            objectLast.setAnimationInterpolation(AnimationObject.Interpolation.DECELERATE);
            animationObjectList.add(objectLast);
        } else if (curStyle == 100) {
            // The cast assumes the parser returns a List of AnimationObject; the empty list
            // created above is discarded.
            animationObjectList = (List<AnimationObject>) new KeyframeAnimationParser().toAnimationObjects();
        } else if (curStyle == 101) {
            float timeP = 0.06666667f;//点持续时间
            // One keyframe per 1/15 second step; for time = 2, max = 30 keyframes, each with a
            // rotation step of 1800/30 = 60 degrees. A time under two steps still gives max = 2,
            // so middle is at least 1 and the divisions below stay defined.
            int max = Math.max(2, (int) (time / timeP));//点最大个数
            // range = 1 / (2 * max): with max 30 it is 1/60, so the moving corner coordinates run
            // from 0 up to 29/60, just under 0.5.
            float range = 1.0f / max / 2;
            // Alpha rises as i / middle up to 1 at i = middle, then follows 1.5 - (i - middle) /
            // middle; with max 30 (middle 15), i = 16 gives about 1.43 and i = 29 about 0.57.
            int middle = max / 2;
            float middleF = 1f / middle;
            // Integer division: max 30 gives 60 degrees per keyframe, max 7 gives 257.
            int rotateStep = 1800 / max;
            for (int i = 0; i < max; i++) {
                // Keyframes are spaced by timeP, so the last one sits at (max - 1) * timeP, which
                // is 29/15 ≈ 1.93 for time 2.
                AnimationObject object = new AnimationObject(timeP * i);
                PointF pointLeftUp = new PointF(range * i, 0);
                if (i > middle) {
                    object.setAlpha((1.5f - (i - middle) * middleF));
                } else {
                    object.setAlpha(i * middleF);
                }
                object.setRotate(i * rotateStep);
                PointF pointRightUp = new PointF(1.0f, 0f);
                PointF pointRighDown = new PointF(range * i, 0.5f);
                PointF pointLeftDown = new PointF(0.8f, 1.0f - range * i);
                // Corners are passed as left-up, right-up, right-down, left-down; only right-up
                // and left-down are fixed, while the other two slide with i.
                object.setShowPoints(pointLeftUp, pointRightUp, pointRighDown, pointLeftDown);
                animationObjectList.add(object);
            }
        } else if (curStyle == 102) {
            float timeP = 0.06666667f;//点持续时间
            // Same timing, alpha and rotation scheme as style 101, but the corners lie in the
            // lower part of the frame and only left-up and right-down move.
            int max = Math.max(2, (int) (time / timeP));//点最大个数
            float range = 1.0f / max / 2;
            int middle = max / 2;
            float middleF = 1f / middle;
            int rotateStep = 1800 / max;
            for (int i = 0; i < max; i++) {
                AnimationObject object = new AnimationObject(timeP * i);
                PointF pointLeftUp = new PointF(range * i, 0.5f);
                if (i > middle) {
                    object.setAlpha((1.5f - (i - middle) * middleF));
                } else {
                    object.setAlpha(i * middleF);
                }
                object.setRotate(i * rotateStep);
                PointF pointRightUp = new PointF(1.0f, 0.6f);
                PointF pointRighDown = new PointF(range * i, 0.98f);
                PointF pointLeftDown = new PointF(0.9f, 0.85f);
                object.setShowPoints(pointLeftUp, pointRightUp, pointRighDown, pointLeftDown);
                animationObjectList.add(object);
            }
        } else {
            // 默认：随机位置的两个关键帧
            final int N = 2;
            for (int i = 0; i < N; i++) {
                // Keyframes land at 0 and time / 3, so with N = 2 none reaches time itself.
                AnimationObject object = new AnimationObject(time * i / (N + 1));
                object.setAlpha(0.3f * i + .1f);
                // Integer arithmetic: i = 0 gives 30 degrees and i = 1 gives 350 / 3 = 116 plus 30
                // = 146, while alpha goes 0.1 then 0.4.
                object.setRotate(i * 350 / (N + 1) + 30);
                float x1 = (float) Math.random();
                float y1 = (float) Math.random();
                // The top-left corner is random in [0,1), so the 0.2-square rect can reach past 1
                // on either axis.
                object.setShowRectF(new RectF(x1, y1, x1 + .2f, y1 + .2f));

                animationObjectList.add(object);
            }
        }

        return animationObjectList;
    }

    private RectF scaleRect(RectF src, float scale) {
        // Scales about the rect centre through a Matrix, so the centre stays put and width and
        // height are multiplied by scale; a negative scale returns an unscaled copy.
        if (scale >= 0) {
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale, src.centerX(), src.centerY());
            RectF rect = new RectF();
            matrix.mapRect(rect, src);
            return rect;
        }
        return new RectF(src);
    }

}
