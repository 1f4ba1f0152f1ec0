/*
 * Defines duration lookup and listener registration for a video playback surface.
 */
package com.rd.vecore;

public interface VideoPlaybackApi {

    float getDuration();

    void setOnInfoListener(VirtualVideo.ProgressCallback onInfoListener);


    void setOnPlaybackListener(VirtualVideoView.PlaybackListener onPlaybackListener);

}
