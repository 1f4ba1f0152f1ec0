/*
 * Plays a chat audio message from its URL when its card is tapped, streaming through a MediaPlayer
 * stored on the ChatAdapter.ChatViewHolder. A tap lightens and disables the card, replaces any
 * earlier player, and starts playback once asynchronous preparation ends. Setup failures and
 * playback errors go through restoreCard, which releases the player and puts back the saved tint.
 * Normal completion goes through AudioCompletionListener, which re-enables the card with the dark
 * tint.
 */
package pro.trolls.app.adapter;

import android.content.res.ColorStateList;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import social.feed.data.model.ChatMessage;

import pro.trolls.app.R;

class AudioPlayClickListener implements View.OnClickListener {

    final ChatMessage audioMessage;
    final RecyclerView.ViewHolder holder;
    final ChatAdapter chatAdapter;

    AudioPlayClickListener(ChatAdapter adapter, RecyclerView.ViewHolder holder, ChatMessage audioMessage) {
        this.chatAdapter = adapter;
        this.holder = holder;
        this.audioMessage = audioMessage;
    }

    @Override
    public void onClick(View v) {
        // The tint from before the tap is kept so that a failed play can put the card back as it
        // was.
        ColorStateList previousTint = ((ChatAdapter.ChatViewHolder) holder).audioCard.getBackgroundTintList();
        ((ChatAdapter.ChatViewHolder) holder).audioCard.setBackgroundTintList(chatAdapter.context.getResources().getColorStateList(R.color.audio_light));
        ((ChatAdapter.ChatViewHolder) holder).audioCard.setEnabled(false);
        String songUrl = audioMessage.getUrl();
        // Each row holds at most one player: an earlier one is released before the new one
        // replaces it.
        if (((ChatAdapter.ChatViewHolder) holder).mediaPlayer != null) {
            ((ChatAdapter.ChatViewHolder) holder).mediaPlayer.release();
        }
        ((ChatAdapter.ChatViewHolder) holder).mediaPlayer = new MediaPlayer();
        ((ChatAdapter.ChatViewHolder) holder).mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // prepareAsync() returns at once; playback starts when the source is ready.
        try {
            ((ChatAdapter.ChatViewHolder) holder).mediaPlayer.setDataSource(songUrl);

            ((ChatAdapter.ChatViewHolder) holder).mediaPlayer.setOnPreparedListener(MediaPlayer::start);
            ((ChatAdapter.ChatViewHolder) holder).mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                restoreCard(mp, previousTint);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            });
            ((ChatAdapter.ChatViewHolder) holder).mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // On failure the player is released and the card is enabled again, because completion
            // never fires for a player that did not start.
            e.printStackTrace();
            restoreCard(((ChatAdapter.ChatViewHolder) holder).mediaPlayer, previousTint);
            return;
        }
        ((ChatAdapter.ChatViewHolder) holder).mediaPlayer.setOnCompletionListener(new AudioCompletionListener(this));
    }

    /**
     * Releases the given player and clears the holder's reference only if it still matches, then
     * re-enables the card with the given tint.
     */
    private void restoreCard(MediaPlayer player, ColorStateList tint) {
        ChatAdapter.ChatViewHolder viewHolder = (ChatAdapter.ChatViewHolder) holder;
        player.release();
        if (viewHolder.mediaPlayer == player) {
            viewHolder.mediaPlayer = null;
        }
        viewHolder.audioCard.setBackgroundTintList(tint);
        viewHolder.audioCard.setEnabled(true);
    }
}
