package com.rd.vecore.models;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.FilterChain;

/**
 * 编辑器
 */
public final class VideoEditorWrapper {
    /**
     * Created once in the constructor and never replaced. getEditor hands out this same instance,
     * so changes made through it act on this wrapper's chain.
     */
    private FilterChain editor;

    /**
     * 设置视频音量
     *
     * @param value 音量
     * @return this
     */
    public VideoEditorWrapper setVolume(float value) {
        // The volume is forwarded as the chain's scale value.
        editor.setScale(value);
        return this;
    }

    /**
     * 设置音乐路径
     *
     * @param path path
     * @return this
     */
    public VideoEditorWrapper setMusicPath(String path) {
        editor.setPath(path);
        return this;
    }

    /**
     * 设置水印路径
     *
     * @param path path
     * @return this
     */
    public VideoEditorWrapper setWatermarkPath(String path) {
        editor.setEffectName(path);
        return this;
    }

    /**
     * 设置视频输出路径
     *
     * @param path path
     * @return this
     */
    public VideoEditorWrapper setOutputPath(String path) {
        editor.remove(path);
        return this;
    }

    /**
     * 获取分段时间，{@link #setClips(com.rd.vecore.effect.EffectKey[])}
     *
     * @return 时间段
     */
    public com.rd.vecore.effect.EffectKey[] getClips() {
        // Returns what the chain holds for the clips passed to setClips.
        return editor.getKeyFrames();
    }

    /**
     * 设置轨道的参数
     *
     * @param p      路径
     * @param fxs    参数
     * @param append 是否追加
     * @return this
     */
    public VideoEditorWrapper setTrackEffects(String p, com.rd.vecore.effect.EffectParam[] fxs, boolean append) {
        editor.setParams(p, fxs, append);
        return this;
    }

    /**
     * 设置分段
     *
     * @param clips 分段
     * @return this
     */
    public VideoEditorWrapper setClips(com.rd.vecore.effect.EffectKey[] clips) {
        this.editor.setKeyFrames(clips);
        return this;
    }

    /**
     * 获取编辑器
     *
     * @return FilterChain
     */
    public FilterChain getEditor() {
        return editor;
    }

    public VideoEditorWrapper() {
        editor =EnhanceVideoEditor.newFilter();
    }


}
