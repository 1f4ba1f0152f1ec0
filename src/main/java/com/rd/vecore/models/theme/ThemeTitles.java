/*
 * Collects title entries for a theme and turns them into a group of SEO visuals. Each TitleInfo
 * holds text, font, a box and a list of AnimationsInfo. Two checks on that list decide how
 * toMGroup sets up each visual: as a three-step fade in place or as a move between two boxes.
 * AnimationParam holds one keyframe box and builds rects from it, taking x and y either as the
 * top-left corner or as a center point. Titles live in a lazily created list that addTitle fills
 * and toMGroup reads.
 */
package com.rd.vecore.models.theme;

import android.graphics.Rect;

import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.MGroup;
import com.rd.xpk.editor.modal.SEO;
import com.rd.xpk.editor.modal.VisualM;

import java.util.ArrayList;
import java.util.List;

class ThemeTitles {
    /**
     * 标题左上角离开中心摆放时的最小坐标
     */
    private static final int MIN_TOP = 0, MIN_LEFT = 0;


    private ArrayList<TitleInfo> titles;

    /**
     * 文字开始播放的播放点
     */
    private int beginTime;

    /**
     * 一次循环播放时的总时长
     */
    private int duration;

    /**
     * 总循环次数
     */
    private int loopCount = 1;


    /**
     * Creates the list lazily; both addTitle and toMGroup read it through this method.
     */
    private List<TitleInfo> getTitleList() {
        if (titles == null)
            titles = new ArrayList<>();
        return titles;
    }

    ThemeTitles() {
        super();
    }

    public int getLoopCount() {
        return loopCount;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public String toString() {
        return "ThemeTitlesInfo [begintime=" + beginTime + ", duration=" + duration + "]";
    }

    public static class TitleInfo {
        private int styleId;
        private int layer;

        private String description;

        private String title;
        private String fontName;
        private int fontSize;
        private int x, y, width, height;
        private List<AnimationsInfo> animations;

        public TitleInfo() {
            super();
        }

        /**
         * True when the first animation's start and end boxes differ; later animations are not
         * examined, and a null or empty list gives false.
         */
        public boolean isMoveAnimation() {
            if (getAnimations() != null && getAnimations().size() >= 1) {
                return !getAnimations().get(0).hasSameParams();
            }
            return false;
        }


        /**
         * 是否是弹跳动画
         *
         * @return true : 弹跳动。
         */
        public boolean isBounceAnimation() {
            // Also requires exactly three animations, and the second animation's alpha is never
            // checked. Example: all boxes (10, 10, 50, 20), first alpha 0 to 1, any second, third
            // 1 to 0 gives true.
            List<AnimationsInfo> animations = getAnimations();
            if (animations != null && getAnimations().size() >= 3) {
                boolean bouce = getAnimations().size() == 3;
                if (bouce) {
                    bouce = getAnimations().get(0).hasSameParams() &&
                            getAnimations().get(1).hasSameParams()
                            && getAnimations().get(2).hasSameParams();

                    //保证x，y，w，h坐标一致
                    bouce = bouce && getAnimations().get(0).getStartParam()
                            .isSameBox(getAnimations().get(1).getStartParam())
                            && getAnimations().get(0).getStartParam()
                            .isSameBox(getAnimations().get(2).getStartParam());

                    //保证透明度从透明到不透明，再到透明
                    bouce = bouce &&
                            getAnimations().get(0).getStartParam().alpha == 0
                            && getAnimations().get(0).getEndParam().alpha == 1
                            && getAnimations().get(2).getStartParam().alpha == 1
                            && getAnimations().get(2).getEndParam().alpha == 0;


                }
                return bouce;
            } else
                return false;
        }

        public void setStyleId(int styleId) {
            this.styleId = styleId;
        }

        public void setLayer(int layer) {
            this.layer = layer;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        /**
         * @param fontName default null
         * @param fontSize value
         */
        public void setFont(String fontName, int fontSize) {
            this.fontName = fontName;
            this.fontSize = fontSize;
        }

        /**
         * @param bEnterPoint rect enter point
         */
        public void setBounds(int x, int y, int w, int h, boolean bEnterPoint) {
            this.x = x;
            this.y = y;
            this.width = w;
            this.height = h;
            // With bEnterPoint, x and y are the center. width is assigned first, so the half uses
            // the new size: x 100 with w 40 stores x = 100 - 20 = 80.
            if (bEnterPoint) {
                this.x = x - width / 2;
                this.y = y - height / 2;
            }
        }

        public List<AnimationsInfo> getAnimations() {
            return animations;
        }

        public void setAnimations(List<AnimationsInfo> animations) {
            this.animations = animations;
        }

        public String getTitle() {
            return title;
        }

        public int getWidth() {
            return width;
        }

        public int getX() {
            return x;
        }

        public int getHeight() {
            return height;
        }

        public int getFontSize() {
            return fontSize;
        }

        public String getDescription() {
            return description;
        }

        public int getY() {
            return y;
        }

        @Override
        public String toString() {
            return String.format("TitleInfo title:\"%s\"(%s,%d),[%d,%d,%d,%d],anim%s", title, fontName, fontSize, x, y, width, height, getAnimations());
        }
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }


    /**
     * Builds one SEO per title in list order, sized by the title's width and height, sorted by
     * layer and muted. A bounce title first takes its timeline from the end values of the first
     * and third animations. Bounce and move titles are clipped from the first animation's start
     * rect to its end rect and draw into a rect covering the full title. Titles with other
     * animations or none get no clip.
     */
    public M toMGroup() {
        ArrayList<VisualM> visuals = new ArrayList<>();
        for (TitleInfo value : getTitleList()) {
            SEO title = new SEO(value.getDescription(), value.getWidth(), value.getHeight());
            title.setSortWeight(value.layer);

            title.setMuted(true);
            if (null != value.getAnimations()) {
                if (value.isBounceAnimation()) {
                    title.setTimeline(value.getAnimations().get(0).getEndValue(),
                            value.getAnimations().get(2).getEndValue());
                    // getRect returns the param's own Rect, refilled on each call, so the start
                    // and end rects are separate objects only because they come from separate
                    // params.
                    title.setClipRects(value.getAnimations().get(0).getStartParam().getRect(true),
                            value.getAnimations().get(0).getEndParam().getRect(true),
                            value.getWidth(), value.getHeight());

                    title.setRects(new Rect(0, 0, value.getWidth(), value.getHeight()), null);

                } else if (value.isMoveAnimation()) {
                    title.setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_MOVE);
                    title.setClipRects(value.getAnimations().get(0).getStartParam().getRect(true),
                            value.getAnimations().get(0).getEndParam().getRect(true),
                            value.getWidth(), value.getHeight());

                    title.setRects(new Rect(0, 0, value.getWidth(), value.getHeight()), null);
                }

            }

            // Called for every title after the branches, so bounce titles get a second setTimeline
            // call. The range is styleId to styleId + layer; for example, styleId 10 and layer 3
            // give 10 to 13.
            title.setTimeline(value.styleId, value.styleId + value.layer);
            visuals.add(title);
        }

        return new MGroup(visuals);
    }

    public void addTitle(TitleInfo info) {
        // beginTime starts at 0, so this minimum only moves for a negative styleId.
        beginTime = Math.min(beginTime, info.styleId);//时间轴
        getTitleList().add(info);
    }

    /**
     * One animation step; toMGroup reads endValue as a timeline point for bounce titles, and the
     * two params give the start and end boxes.
     */
    public static class AnimationsInfo {
        private AnimationParam startParam, endParam;

        public int startValue, endValue;

        public AnimationsInfo() {
            super();
        }

        /**
         * Compares only position and size, ignoring alpha, pivot and speed. Both params must be
         * set, or this throws NullPointerException.
         */
        public boolean hasSameParams() {
            return startParam.isSameBox(endParam);
        }


        public void setEndValue(int endValue) {
            this.endValue = endValue;
        }

        public AnimationParam getStartParam() {
            return startParam;
        }

        public int getEndValue() {
            return endValue;
        }

        @Override
        public String toString() {
            return String.format("AnimationsInfo [b:%d,d:%d],start:%s,end:%s", startValue, endValue, startParam, endParam);
        }

        public void setStartValue(int startValue) {
            this.startValue = startValue;
        }

        public AnimationParam getEndParam() {
            return endParam;
        }


        public void setStartParam(AnimationParam params) {
            this.startParam = params;
        }

        public void setEndParam(AnimationParam params) {
            this.endParam = params;
        }

        /**
         * Writes the same size into whichever params are set and leaves positions unchanged.
         */
        public void setSize(int w, int h) {
            if (getStartParam() != null) {
                getStartParam().width = w;
                getStartParam().height = h;
            }
            if (getEndParam() != null) {
                getEndParam().width = w;
                getEndParam().height = h;
            }
        }
    }

    public static class AnimationParam {
        public int x, y, width, height;
        public int pivotX, pivotY;
        public int alpha;
        public int speed;
        /**
         * Scratch rect reused by getRect, so each call overwrites what an earlier call returned.
         */
        private Rect rect = new Rect();

        public AnimationParam() {
            super();
        }

        // 两个box是否相等
        public boolean isSameBox(AnimationParam param) {
            return x == param.x && y == param.y
                    && width == param.width && height == param.height;
        }

        @Override
        public String toString() {
            return String.format("AnimationParam [" +
                            "%d,%d,%d,%d],[a:%d,s:%d]",
                    x, y, width, height, alpha, speed);
        }

        public Rect getRect(boolean bEnterPoint) {
            fillRect(bEnterPoint, rect);
            return rect;
        }

        /**
         * In center mode the box is first centered on (x, y). Then each of left and top moves to x
         * - pivotX / 2 or y - pivotY / 2 when that value is not below zero, and right and bottom
         * follow from width and height. Example: x 100, y 40, width 60, height 20, pivotX 80,
         * pivotY 100 gives left 60, and top -10 is below MIN_TOP so top stays 30, giving (60, 30,
         * 120, 50). Otherwise (x, y) is the top-left corner.
         */
        public void fillRect(boolean bEnterPoint, Rect rect) {
            if (bEnterPoint) {
                rect.left = x - width / 2;
                rect.top = y - height / 2;

                int left = x - pivotX / 2;
                int top = y - pivotY / 2;

                if (top >= MIN_TOP) {
                    rect.top = top;
                }
                if (left >= MIN_LEFT) {
                    rect.left = left;
                }

                rect.right = rect.left + width;
                rect.bottom = rect.top + height;
            } else {
                rect.set(x, y, x + width, y + height);
            }
        }
    }
}
