package com.rd.vecore.models;

import java.util.List;

/**
 * 媒体文件剪辑类
 *
 */

public interface Clip {

    /**
     * 克隆当前对象
     */
    Clip clone();

    /**
     * 校验当前对象参数是否有效
     */
    boolean isValid();

    /**
     * 获取当前剪辑对象的播放时长
     */
    float getDuration();

    /**
     * 获取当前对象的宽度
     */
    int getWidth();

    /**
     * 获取当前对象的高度
     */
    int getHeight();

    /**
     * 可编辑的剪辑
     */
    interface EditableClip extends TimeRange {


        /**
         * 设置当前对象的编辑模式
         *
         * @param mode
         */
        EditableClip setEditMode(EditMode mode);

        /**
         * 获取当前资源文件路径
         *
         * @return 当前文件路径
         */
        String getPath();

        /**
         * @hide
         */
        void attachMedia(MediaObject media);

        /**
         * 修改当前资源文件路径
         *
         * @param path 资源路径
         */
        void setPath(String path);

        /**
         * 获取当前文件资源播放速度.
         */
        float getSpeed();

        /**
         * 获取当前{@link EditableClip}的编辑模式。
         */
        EditMode getEditMode();

        /**
         * 克隆当前对象
         */
        EditableClip clone();

        /**
         * 获取当前对象的关键帧集合
         */
        List<TimeRange> getKeyframes();

        /**
         * Name of this editable clip.
         */
        String getName();

        /**
         * Reference id of the layer in the AE project.
         */
        String getRefId();

        /**
         * Width over height of the layer.
         */
        float getAspectRatio();

    }

    /**
     * 编辑模式
     */
    enum EditMode {
        /**
         * 未知
         */
        UNKNOWN,

        /**
         * 不能编辑
         */
        NONE_EDIT,
        /**
         * 可编辑
         */
        EDIT,
    }

    /**
     * A span given by its start and end time.
     */
    interface TimeRange {

        float getEndTime();

        float getStartTime();


    }

    /**
     * Editable clips held by this clip.
     */
    List<EditableClip> getNamedValues();

    /**
     * @hide
     */

    Clip setEnabled(boolean b);
}
