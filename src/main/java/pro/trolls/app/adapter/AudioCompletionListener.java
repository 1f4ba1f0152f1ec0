/*
 * Registered as a chat audio player's completion callback, it reaches the chat view holder and the
 * adapter context through the AudioPlayClickListener that started playback.
 */
package pro.trolls.app.adapter;

import android.media.MediaPlayer;

import pro.trolls.app.R;

/**
 * Puts the audio card back to its enabled, dark-tinted state and releases the player when
 * playback ends.
 */
class AudioCompletionListener implements MediaPlayer.OnCompletionListener{
    final AudioPlayClickListener audioPlayClickListener;

    AudioCompletionListener(AudioPlayClickListener audioPlayClickListener){
        this.audioPlayClickListener = audioPlayClickListener;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        ((ChatAdapter.ChatViewHolder) audioPlayClickListener.holder).audioCard.setEnabled(true);
        ((ChatAdapter.ChatViewHolder) audioPlayClickListener.holder).audioCard.setBackgroundTintList(audioPlayClickListener.chatAdapter.context.getResources().getColorStateList(R.color.audio_dark));
        mp.release();
        // The holder's reference is cleared only if it still points at this player, so a newer
        // player started by a later tap is left in place.
        if (((ChatAdapter.ChatViewHolder) audioPlayClickListener.holder).mediaPlayer == mp) {
            ((ChatAdapter.ChatViewHolder) audioPlayClickListener.holder).mediaPlayer = null;
        }

    }
}
