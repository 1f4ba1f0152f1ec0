/*
 * Lets an editing panel control and query playback without knowing the player behind it.
 */
package com.rd.veuisdk;

/**
 * The preview that an editing panel drives: its position and duration in milliseconds.
 */
public interface BaseView {

    int getDuration();

    int getCurrentPosition();

    void seekTo(int ms);

    boolean isPlaying();

    void pause();

    void start();
}
