package pro.trolls.app.adapter;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import social.feed.data.model.ChatMessage;

import pro.trolls.app.R;

/**
 * Plays a chat audio message and greys out its card until playback ends.
 */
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
        ((ChatAdapter.ChatViewHolder) holder).audioCard.setBackgroundTintList(chatAdapter.context.getResources().getColorStateList(R.color.audio_light));
        ((ChatAdapter.ChatViewHolder) holder).audioCard.setEnabled(false);
        String songUrl = audioMessage.getUrl();
        ((ChatAdapter.ChatViewHolder) holder).mediaPlayer = new MediaPlayer();
        ((ChatAdapter.ChatViewHolder) holder).mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // prepare() runs on the calling thread and blocks until the source is ready.
        try {
            ((ChatAdapter.ChatViewHolder) holder).mediaPlayer.setDataSource(songUrl);

            ((ChatAdapter.ChatViewHolder) holder).mediaPlayer.prepare();
            ((ChatAdapter.ChatViewHolder) holder).mediaPlayer.start();
        } catch (Exception e) {
            // On failure the card stays disabled, because completion never fires for a player that
            // did not start.
            e.printStackTrace();
        }
        ((ChatAdapter.ChatViewHolder) holder).mediaPlayer.setOnCompletionListener(new AudioCompletionListener(this));
    }
}
