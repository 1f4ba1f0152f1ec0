package com.rd.vecore.models.theme;

import android.text.TextUtils;

import com.rd.vecore.models.Placeable;

/**
 * Title item.
 */
public class TitleItem implements Placeable {
    private String name;
    private String id;
    private ThemeInfo effectTrack;

    private float offsetX = 0;
    private float offsetY = 0;

    public TitleItem() {
    }

    /**
     * set name
     *
     * @param name name
     */
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public float getOffsetX() {
        return offsetX;
    }

    @Override
    public float getOffsetY() {
        return offsetY;
    }

    /**
     * get name
     *
     * @return return value
     */
    public String getName() {
        return name;
    }

    /**
     * get id
     *
     * @return return value
     */
    public String getId() {
        return id;
    }

    /**
     * get effectTrack
     *
     * @return return value
     */
    public ThemeInfo getEffectTrack() {
        return effectTrack;
    }

    @Override
    public int getKey() {
        // An empty or null name gives the key -1; otherwise the name's hash, so two items with the
        // same name share a key.
        if (TextUtils.isEmpty(name))
            return -1;
        else
            return name.hashCode();
    }

    /**
     * set offsetY
     *
     * @param offsetY offsetY
     */
    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    /**
     * set id
     *
     * @param id id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * set offsetX
     *
     * @param offsetX offsetX
     */
    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    /**
     * set effectTrack
     *
     * @param effectTrack effectTrack
     */
    public void setEffectTrack(ThemeInfo effectTrack) {
        this.effectTrack = effectTrack;
    }
}
