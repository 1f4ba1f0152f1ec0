package com.rd.veuisdk.model;

import com.rd.vecore.models.caption.CaptionLiteObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个贴纸：它在视频中显示的图片(字幕)
 */
public class StickerInfo {
    private final ArrayList<CaptionLiteObject> captions = new ArrayList<>();

    public StickerInfo(CaptionLiteObject caption) {
        captions.add(caption);
    }

    public List<CaptionLiteObject> getCaptions() {
        return captions;
    }
}
