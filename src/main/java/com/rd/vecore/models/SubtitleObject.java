package com.rd.vecore.models;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import app.device.FileUtils;
import com.rd.vecore.models.caption.CaptionLiteObject;

import java.io.File;

/**
 * 字幕相关对象内容.字幕的显示策略
 *
 * @see CaptionLiteObject
 * @deprecated
 */
@Deprecated
public class SubtitleObject extends CaptionLiteObject {


    /**
     * 复制一个相同对象
     *
     * @param object
     */
    public SubtitleObject(SubtitleObject object) {
        super(object);
    }

    /**
     * These overrides route the base setters through the legacy ones, which call back into super.
     * For example, setTimeline goes to setPosition and then super.setTimeline, so both names end
     * in the same base behaviour without recursion.
     */
    @Override
    public CaptionLiteObject setAppliedByMask(boolean enabled) {
        return setEnabled(enabled);
    }

    @Override
    public CaptionLiteObject setTimeline(float startTime, float endTime) {
        return setPosition(startTime, endTime);
    }


    /**
     * 设置字幕显示位置，占屏幕的比例
     *
     * @param showRect 不能为null。
     */
    @Override
    public CaptionLiteObject setShowRect2(RectF showRect) {
        return setRect(showRect);
    }

    /**
     * @see {@link #setShowRect2(RectF)}
     */
    @Override
    public CaptionLiteObject setOffset(float ratioX, float ratioY) {
        return setScale(ratioX, ratioY);
    }

    /**
     * 设置字幕显示相对于视频时间线的位置。
     *
     * @param start_time 开始显示的时间。 秒
     * @param endTime    结束显示时间。 秒
     */
    public SubtitleObject setPosition(float start_time, float endTime) {
        super.setTimeline(start_time, endTime);
        return this;

    }

    /**
     * @param scaleX X轴方向
     * @param scaleY Y轴方向
     */
    public SubtitleObject setScale(float scaleX, float scaleY) {
        // Scale here maps to the base class offset.
        super.setOffset(scaleX, scaleY);
        return this;
    }

    /**
     * 设置字幕显示位置，占屏幕的比例
     *
     * @param show_rect 不能为null。
     */
    public SubtitleObject setRect(RectF show_rect) {
        super.setShowRect2(show_rect);
        return this;
    }

    /**
     * @param enabled true 作用于视频 ，false不作用于视频
     */
    public SubtitleObject setEnabled(boolean enabled) {
        super.setAppliedByMask(enabled);
        return this;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only base class state is written; this class adds no fields.
        super.writeToParcel(dest, flags);
    }

    protected SubtitleObject(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<SubtitleObject> CREATOR = new Parcelable.Creator<SubtitleObject>() {
        @Override
        public SubtitleObject createFromParcel(Parcel in) {
            return new SubtitleObject(in);
        }

        @Override
        public SubtitleObject[] newArray(int size) {
            return new SubtitleObject[size];
        }
    };

    @Override
    public SubtitleObject copyTo(String path) {
        // Returns null when the target directory does not exist. If the current path already
        // contains the target, the copy keeps the same path. Otherwise the file is copied into the
        // target directory, and only the returned object points to the new location; this object
        // keeps the old path.
        if (FileUtils.exists(path)) {
            if (getPath().contains(path))
                return new SubtitleObject(this);
            File srcFile = new File(getPath());
            File target = new File(path, srcFile.getName());
            FileUtils.copyFile(srcFile, target, null);
            SubtitleObject object = new SubtitleObject(this);
            object.path = target.getAbsolutePath();
            return object;
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }


}
