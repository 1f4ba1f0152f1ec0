package com.rd.veuisdk.model;

import android.graphics.RectF;
import android.os.Parcel;

import com.rd.vecore.ae.MediaUtils;
import com.rd.vecore.models.caption.CaptionLiteObject;

import java.util.ArrayList;

/**
 * 贴纸：一张图片在时间线的一段上显示在画面的某个区域，以图片字幕(CaptionLiteObject)加到虚拟视频
 */
public class StickerInfo extends ISubStickerInfo {
    private long start, end;
    private String path;
    /**
     * 显示区域(左上右下)[0,1]
     */
    private RectF showRect = new RectF(0.35f, 0.35f, 0.65f, 0.65f);
    private ArrayList<CaptionLiteObject> captions = new ArrayList<>();

    /**
     * @param path 贴纸图片文件
     */
    public StickerInfo(String path) {
        this.path = path;
    }

    protected StickerInfo(Parcel in) {
        this.index = in.readInt();
        this.start = in.readLong();
        this.end = in.readLong();
        this.path = in.readString();
        this.showRect = in.readParcelable(RectF.class.getClassLoader());
        in.readTypedList(captions, CaptionLiteObject.CREATOR);
    }

    @Override
    public void setRange(long start, long end) {
        this.start = start;
        this.end = end;
        for (CaptionLiteObject caption : captions) {
            caption.setTimeline(MediaUtils.toSeconds((int) start), MediaUtils.toSeconds((int) end));
        }
        markChanged();
    }

    @Override
    public long getStart() {
        return start;
    }

    @Override
    public long getEnd() {
        return end;
    }

    public String getPath() {
        return path;
    }

    public void setShowRect(RectF showRect) {
        this.showRect = new RectF(showRect);
        for (CaptionLiteObject caption : captions) {
            caption.setShowRect(new RectF(showRect));
        }
        markChanged();
    }

    /**
     * 按图片、时间段与显示区域生成字幕对象
     *
     * @param width  图片宽
     * @param height 图片高
     */
    public void createCaptions(int width, int height) {
        captions.clear();
        CaptionLiteObject caption = new CaptionLiteObject(path, width, height);
        caption.setTimeline(MediaUtils.toSeconds((int) start), MediaUtils.toSeconds((int) end));
        caption.setShowRect(new RectF(showRect));
        captions.add(caption);
    }

    public ArrayList<CaptionLiteObject> getCaptions() {
        return captions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.index);
        dest.writeLong(this.start);
        dest.writeLong(this.end);
        dest.writeString(this.path);
        dest.writeParcelable(this.showRect, flags);
        dest.writeTypedList(captions);
    }

    public static final Creator<StickerInfo> CREATOR = new Creator<StickerInfo>() {
        @Override
        public StickerInfo createFromParcel(Parcel source) {
            return new StickerInfo(source);
        }

        @Override
        public StickerInfo[] newArray(int size) {
            return new StickerInfo[size];
        }
    };
}
