/*
 * Stand-in for the Toro library (im.ene.toro), which is not served: plays one media uri with
 * ExoPlayer in a ToroPlayer's PlayerView, and keeps where it stopped.
 */
package im.ene.toro.exoplayer;

import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.ArrayList;
import java.util.List;

import im.ene.toro.ToroPlayer;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

public class ExoPlayerViewHelper {
    private final ToroPlayer player;
    private final Uri mediaUri;
    private final List<Playable.EventListener> listeners = new ArrayList<>();
    private SimpleExoPlayer exoPlayer;
    private PlaybackInfo playbackInfo = new PlaybackInfo();
    private float volume = 1f;

    public ExoPlayerViewHelper(ToroPlayer player, Uri mediaUri) {
        this.player = player;
        this.mediaUri = mediaUri;
    }

    public void initialize(Container container, PlaybackInfo playbackInfo) {
        if (playbackInfo != null) {
            this.playbackInfo = playbackInfo;
        }
        if (exoPlayer == null) {
            PlayerView view = (PlayerView) player.getPlayerView();
            // Builds a new player for each row and frees it in release(), where Toro's helper
            // borrows players from a shared pool.
            exoPlayer = new SimpleExoPlayer.Builder(container.getContext()).build();
            for (Playable.EventListener listener : listeners) {
                exoPlayer.addListener(listener);
            }
            exoPlayer.setVolume(volume);
            view.setPlayer(exoPlayer);
            exoPlayer.setMediaItem(MediaItem.fromUri(mediaUri));
            if (this.playbackInfo.getResumeWindow() >= 0) {
                exoPlayer.seekTo(this.playbackInfo.getResumeWindow(), this.playbackInfo.getResumePosition());
            }
            exoPlayer.prepare();
        }
    }

    public void addEventListener(Playable.EventListener listener) {
        listeners.add(listener);
        if (exoPlayer != null) {
            exoPlayer.addListener(listener);
        }
    }

    public void play() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(true);
        }
    }

    public void pause() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
        }
    }

    public boolean isPlaying() {
        return exoPlayer != null && exoPlayer.getPlayWhenReady();
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (exoPlayer != null) {
            exoPlayer.setVolume(volume);
        }
    }

    public float getVolume() {
        return volume;
    }

    public PlaybackInfo getLatestPlaybackInfo() {
        if (exoPlayer != null) {
            playbackInfo = new PlaybackInfo(exoPlayer.getCurrentWindowIndex(), exoPlayer.getCurrentPosition());
        }
        return playbackInfo;
    }

    public void release() {
        if (exoPlayer != null) {
            getLatestPlaybackInfo();
            ((PlayerView) player.getPlayerView()).setPlayer(null);
            exoPlayer.release();
            exoPlayer = null;
        }
    }
}
