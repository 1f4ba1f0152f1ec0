package com.rd.veuisdk.utils;

import com.rd.veuisdk.model.MediaFilter;
import com.rd.veuisdk.model.MediaItem2;

import java.util.List;

/**
 * Editing session over MediaItem2 entries, covering playback state, volume, looping, speed and
 * per-index filters.
 */
public interface MediaEditSession {
    int getCount();

    List<MediaItem2> getItems();

    void clearSelection();

    void setVolumeLevel(int volumeLevel);

    void setVolume(float volume);

    float getVolume();

    void setLooping(boolean looping);

    boolean isPlaying();

    int getCurrentIndex();

    float getProgress();

    void setFilterAt(int index, MediaFilter mediaFilter);

    void setSpeed(float speed);

    void pause();

    void resume();

    void stop();
}
