/*
 * Holds one process-wide set of edit content that panels write and the host reads when it rebuilds
 * the preview. getInstance creates it on first use, and release resets it for the next edit. List
 * getters hand out the live lists, while the setters store copies of the lists they are given.
 */
package com.rd.veuisdk;

import com.rd.vecore.Music;
import com.rd.vecore.models.caption.CaptionObject;
import com.rd.veuisdk.model.AudioInfo;
import com.rd.veuisdk.model.CollageInfo;
import com.rd.veuisdk.model.MOInfo;
import com.rd.veuisdk.model.SoundInfo;
import com.rd.veuisdk.model.StickerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑界面共用的编辑内容（配乐、时长、状态...）：面板修改后，宿主重新构建预览时读取。时间单位为毫秒。
 */
public class EditorConfig {
    /**
     * 编辑被取消
     */
    public static final int STATE_CANCELED = 1;

    /**
     * Created lazily in getInstance, which is synchronized so two threads cannot create two
     * instances.
     */
    private static EditorConfig instance;

    /**
     * 0 until setState is called; release sets it back to 0.
     */
    private int state = 0;
    private Music music;
    private ArrayList<SoundInfo> musicInfos = new ArrayList<>();
    private ArrayList<AudioInfo> audioInfos = new ArrayList<>();
    private ArrayList<MOInfo> moInfos = new ArrayList<>();
    /**
     * 画中画
     */
    private ArrayList<CollageInfo> collageInfos = new ArrayList<>();
    private int duration = 0;
    /**
     * 视频开头、结尾不能开始录音的时长
     */
    private int recordHeadMargin = 0;
    private int recordEndMargin = 0;
    private ArrayList<StickerInfo> stickers = new ArrayList<>();
    private ArrayList<CaptionObject> captions = new ArrayList<>();

    public static synchronized EditorConfig getInstance() {
        if (instance == null) {
            instance = new EditorConfig();
        }
        return instance;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * 配乐，没有时为null
     */
    public Music getMusic() {
        return music;
    }

    public void setMusic(Music music) {
        this.music = music;
    }

    /**
     * 多段配乐
     */
    public ArrayList<SoundInfo> getMusicInfos() {
        // The live list: items a caller adds or removes are seen by every other reader.
        return musicInfos;
    }

    public void setMusicInfos(ArrayList<SoundInfo> musicInfos) {
        // Copies the list, so later changes to the caller's list do not reach this one; a null
        // argument throws NullPointerException.
        this.musicInfos = new ArrayList<>(musicInfos);
    }

    /**
     * 配音(录音)
     */
    public ArrayList<AudioInfo> getAudioInfos() {
        return audioInfos;
    }

    public void setAudioInfos(ArrayList<AudioInfo> audioInfos) {
        this.audioInfos = new ArrayList<>(audioInfos);
    }

    /**
     * 去水印的区域
     */
    public ArrayList<MOInfo> getMOInfos() {
        return moInfos;
    }

    public void setMOInfos(ArrayList<MOInfo> moInfos) {
        this.moInfos = new ArrayList<>(moInfos);
    }

    /**
     * 预览的总时长
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getRecordHeadMargin() {
        return recordHeadMargin;
    }

    public int getRecordEndMargin() {
        return recordEndMargin;
    }

    /**
     * 加入视频的贴纸
     */
    public ArrayList<StickerInfo> getStickers() {
        return stickers;
    }

    /**
     * 字幕(已生成图片)
     */
    public ArrayList<CaptionObject> getCaptions() {
        return captions;
    }

    /**
     * 清空编辑内容，开始新的编辑
     */
    public void release() {
        // Music, audio, watermark and collage lists are replaced with new lists, so lists fetched
        // earlier keep their old items; stickers and captions are cleared in place, so lists
        // fetched earlier are emptied too. The record margins are not reset.
        state = 0;
        music = null;
        musicInfos = new ArrayList<>();
        audioInfos = new ArrayList<>();
        moInfos = new ArrayList<>();
        collageInfos = new ArrayList<>();
        duration = 0;
        stickers.clear();
        captions.clear();
    }

    /**
     * There is no setter; callers fill the returned list directly.
     */
    public ArrayList<CollageInfo> getCollageInfos() {
        return collageInfos;
    }
}
