/*
 * Plays one URL in a loop in a PlayerView with its controls hidden. setUrl only stores the
 * address; play releases any earlier player and builds a new one, so playback always starts from
 * the beginning. pause and resume toggle playWhenReady on the current player and do nothing before
 * play or after release. release frees the player and detaches it from the view.
 */
package com.rd.veuisdk.ui.exoplayer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

/**
 * 播放一个网络视频(循环)，用于模板的预览视频
 */
public class RdExoPlayerView extends FrameLayout {
    private final PlayerView playerView;
    private SimpleExoPlayer player;
    private String url;

    public RdExoPlayerView(Context context) {
        this(context, null);
    }

    public RdExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        playerView = new PlayerView(context);
        // Hides the built-in playback controls so only the video shows.
        playerView.setUseController(false);
        addView(playerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * 从头播放已设置的视频
     */
    public void play() {
        // Releases any earlier player first, so repeated calls never leave two players running.
        release();
        if (url == null) {
            return;
        }
        player = new SimpleExoPlayer.Builder(getContext()).build();
        // REPEAT_MODE_ONE restarts the same item when it ends, so the preview loops.
        player.setRepeatMode(Player.REPEAT_MODE_ONE);
        playerView.setPlayer(player);
        player.setMediaItem(MediaItem.fromUri(Uri.parse(url)));
        player.setPlayWhenReady(true);
        player.prepare();
    }

    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    public void resume() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    public void release() {
        if (player != null) {
            // The view is detached before the player is released so it does not keep a released
            // player.
            playerView.setPlayer(null);
            player.release();
            player = null;
        }
    }
}
