package com.rd.veuisdk.utils;

import com.rd.veuisdk.model.MediaFilter;
import com.rd.veuisdk.model.MediaItem2;

import java.util.List;

/**
 * Editing session over MediaItem2 entries, the side-by-side layout: style, border scale and colour,
 * proportion, play order and the edit of one item.
 */
public interface MediaEditSession {
    int getCheckedStyle();

    List<MediaItem2> getItems();

    void trimItem();

    void setBorderColor(int borderColor);

    void setBorderScale(float scale);

    float getProportion();

    void setPlayInOrder(boolean inOrder);

    boolean isPlayInOrder();

    int getBorderColor();

    float getBorderScale();

    void setStyle(int index, MediaFilter mediaFilter);

    void setProportion(float proportion);

    void replaceItem();

    void rotateItem();

    void closeItem();
}
