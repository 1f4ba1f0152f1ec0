/*
 * Shows one comment of a post in a video cell's caption, with the commenter's name spanned, and
 * then advances the holder's shared textIndex so the next timer tick shows the following comment.
 * After the last comment it wraps back to the first. The post needs at least one comment, and
 * textIndex must be in range, or get() throws.
 */
package pro.trolls.app.adapter;

import android.text.SpannableString;
import android.text.style.StyleSpan;

import social.feed.data.model.Comment;

class VideoFeedTextUpdater implements Runnable {
    final VideoFeedRotateTask task;

    VideoFeedTextUpdater(VideoFeedRotateTask videoFeedRotateTask) {
        this.task = videoFeedRotateTask;
    }

    @Override
    public void run() {
        String name = ((Comment) this.task.post.getComments().get(this.task.holder.textIndex)).getUser().getName();
        // When the text is blank after trim, the raw text is appended straight after the name, so
        // "Bob" with "  " shows "Bob  ".
        if (((Comment) this.task.post.getComments().get(this.task.holder.textIndex)).getText().trim().equals("")) {
            String text = ((Comment) this.task.post.getComments().get(this.task.holder.textIndex)).getText();
            SpannableString spannableString = new SpannableString(name + text);
            spannableString.setSpan(new StyleSpan(1), 0, name.length(), 33);
            this.task.holder.ivFeedBottom.setText(spannableString);
        } else if (!((Comment) this.task.post.getComments().get(this.task.holder.textIndex)).getText().trim().equals("")) {
            String text = " : " + ((Comment) this.task.post.getComments().get(this.task.holder.textIndex)).getText();
            SpannableString spannableString = new SpannableString(name + text);
            spannableString.setSpan(new StyleSpan(1), 0, name.length(), 33);
            this.task.holder.ivFeedBottom.setText(spannableString);
        }
        // With 2 comments the index goes 0, 1, and reaching 2 resets it to 0, so the captions
        // alternate.
        VideoFeedRotateTask videoFeedRotateTask = this.task;
        int i2 = videoFeedRotateTask.holder.textIndex + 1;
        videoFeedRotateTask.holder.textIndex = i2;
        if (i2 == this.task.post.getComments().size()) {
            this.task.holder.textIndex = 0;
        }
    }
}
