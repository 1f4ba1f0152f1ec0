/*
 * Stand-in for the Toro library (im.ene.toro), which is not served: the listener of a player's
 * events.
 */
package im.ene.toro.exoplayer;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.video.VideoListener;

/**
 * Toro's Playable also declares the player's controls, but here it holds only the listener type.
 */
public interface Playable {

    interface EventListener extends Player.EventListener, VideoListener, TextOutput, MetadataOutput {
    }
}
