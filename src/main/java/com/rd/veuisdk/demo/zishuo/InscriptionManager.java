/*
 * Process-wide holder for the inscription state shared across screens: the text lines with their
 * timing and style, the chosen style, the sound effects and the captions a style produces.
 * setContent lays the lines out on the timeline, editors read and save the nodes, and a style's
 * apply reads the nodes and duration and writes the captions back. release drops the singleton so
 * the next getInstance starts from defaults.
 */
package com.rd.veuisdk.demo.zishuo;

import com.rd.vecore.Music;
import com.rd.vecore.models.caption.CaptionLiteObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 字说的共享状态：文字行(时间与样式)、选中的样式、音效与样式生成的字幕
 */
public class InscriptionManager {
    /**
     * 每个字显示的秒数，一行至少{@link #MIN_LINE_DURATION}秒
     */
    private static final float CHAR_DURATION = 0.3f;
    private static final float MIN_LINE_DURATION = 1f;
    /**
     * 还没有文字时的一行空白的时长(秒)
     */
    static final float DEFAULT_DURATION = 5f;

    private static InscriptionManager instance;

    private ArrayList<String> content;
    private ArrayList<TextNode> textNodes = new ArrayList<>();
    private final List<Music> musicList = new ArrayList<>();
    private List<CaptionLiteObject> captions = new ArrayList<>();
    // 1 rotate, 2 horizontal, 3 vertical
    private int styleType = 1;
    private int selectedStyle = 0;
    private boolean applyOnCreate = true;
    private boolean enabled = false;

    public static synchronized InscriptionManager getInstance() {
        if (instance == null) {
            instance = new InscriptionManager();
        }
        return instance;
    }

    private InscriptionManager() {
    }

    public ArrayList<String> getContent() {
        return content;
    }

    /**
     * 新的文字内容：每行一个节点，按字数依次排在时间线上
     */
    public void setContent(ArrayList<String> content) {
        // The list is kept by reference, not copied.
        this.content = content;
        textNodes.clear();
        if (content == null) {
            return;
        }
        float time = 0;
        for (String line : content) {
            // Each line lasts 0.3 s per character, with at least 1 s: "hello world" (11 chars)
            // runs from 0 to 3.3, then "hi" runs from 3.3 to 4.3.
            float length = Math.max(MIN_LINE_DURATION, line.length() * CHAR_DURATION);
            textNodes.add(new TextNode(line, time, time + length));
            time += length;
        }
    }

    /**
     * 当前的文字行；没有文字时给出一行空白，供编辑输入
     */
    public ArrayList<TextNode> getTextNodes() {
        if (textNodes.isEmpty()) {
            // The blank line is added to the stored list, so it stays until setContent or
            // saveNodes replaces it; getDuration triggers this too.
            textNodes.add(new TextNode("", 0, DEFAULT_DURATION));
        }
        return textNodes;
    }

    /**
     * 保存编辑后的文字行(保存副本)
     */
    public void saveNodes(List<TextNode> nodes) {
        textNodes.clear();
        for (TextNode node : nodes) {
            // Clones are stored so that later edits to the caller's nodes do not change the saved
            // state.
            textNodes.add(node.clone());
        }
    }

    /**
     * 文字的总时长(秒)：最后一行的结束时间
     */
    public float getDuration() {
        float duration = 0;
        for (TextNode node : getTextNodes()) {
            duration = Math.max(duration, node.getRight());
        }
        // A blank default line ends at 5, so that case also yields 5; only lines that all end at 0
        // or earlier reach the fallback.
        return duration > 0 ? duration : DEFAULT_DURATION;
    }

    /**
     * 音效
     */
    public List<Music> getMusicList() {
        return musicList;
    }

    public List<CaptionLiteObject> getCaptions() {
        return captions;
    }

    public void setCaptions(List<CaptionLiteObject> captions) {
        this.captions = captions;
    }

    public int getStyleType() {
        return styleType;
    }

    public void setStyleType(int styleType) {
        this.styleType = styleType;
    }

    public int getSelectedStyle() {
        return selectedStyle;
    }

    public void setSelectedStyle(int selectedStyle) {
        this.selectedStyle = selectedStyle;
    }

    public boolean isApplyOnCreate() {
        return applyOnCreate;
    }

    public void setApplyOnCreate(boolean applyOnCreate) {
        this.applyOnCreate = applyOnCreate;
    }

    /**
     * 是否展示更多动画：打开时已说过的行留在画面上，直到结束
     */
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void release() {
        // Callers that kept the old instance still see its state; only later getInstance calls get
        // a fresh one.
        instance = null;
    }
}
