/*
 * Holds one effect from a theme description, with times already in milliseconds, and builds an
 * engine object from its file on request. Both builders go through create, so the main and
 * alternate objects get the same timeline.
 */
package com.rd.vecore.models.theme;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.M;

/**
 * 主题中的特效：叠加在画面上的素材(主色调或备用色调各一份)，或"buildin"内置动画类型
 */
class ThemeEffect {
    private final String type;
    private final int id;
    private final String path;
    private final String alternatePath;
    private final int beginTime;
    private final int duration;

    /**
     * @param beginTime 开始时间(ms)
     * @param duration  时长(ms)，0为到结尾
     */
    ThemeEffect(String type, int id, String path, String alternatePath, int beginTime, int duration) {
        this.type = type;
        this.id = id;
        this.path = path;
        this.alternatePath = alternatePath;
        this.beginTime = beginTime;
        this.duration = duration;
    }

    public String getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public M toMediaObject(ThemeInfo themeInfo) {
        return create(path);
    }

    /**
     * 使用备用色调的素材，没有时使用主素材
     */
    public M toAlternateMediaObject(ThemeInfo themeInfo) {
        return create(alternatePath != null ? alternatePath : path);
    }

    private M create(String file) {
        // With no file, or when the editor returns null, the result is null and no timeline is
        // set.
        M m = file != null ? EnhanceVideoEditor.createMedia(file) : null;
        if (m != null) {
            // An effect at 1500 ms lasting 2000 ms spans 1500 to 3500. A duration of 0 or less
            // passes 0 as the end.
            m.setTimeline(beginTime, duration > 0 ? beginTime + duration : 0);
        }
        return m;
    }

    @Override
    public String toString() {
        return "ThemeEffect{type=" + type + ", id=" + id + ", path=" + path + "}";
    }
}
