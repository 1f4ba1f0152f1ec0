/*
 * Shows one comment of a post in a photo cell's caption and then moves the holder's shared
 * textIndex forward, so the next timer tick shows the next comment. After the last comment the
 * index wraps back to the first.
 */
package pro.trolls.app.adapter;

import android.text.SpannableString;
import android.text.style.StyleSpan;

import social.feed.data.model.Comment;

class FeedTextUpdater implements Runnable {
    final FeedRotateTask task;

    FeedTextUpdater(FeedRotateTask feedRotateTask) {
        this.task = feedRotateTask;
    }

    @Override
    public void run() {
        // Precondition: the post has at least one comment, and textIndex is below the comment
        // count; otherwise get() throws.
        String name = ((Comment) this.task.post.getComments().get(this.task.holder.textIndex)).getUser().getName();
        // Blank text (after trim) shows the name alone; otherwise the untrimmed text follows ": ",
        // e.g. name "Ann" and text "hi" give "Ann: hi".
        String text = !((Comment) this.task.post.getComments().get(this.task.holder.textIndex)).getText().trim().equals("")
                ? ": " + ((Comment) this.task.post.getComments().get(this.task.holder.textIndex)).getText() : "";
        SpannableString spannableString = new SpannableString(name + text);
        // The span covers only the name characters, e.g. 0 to 3 for "Ann", so the comment text
        // keeps the plain style.
        spannableString.setSpan(new StyleSpan(1), 0, name.length(), 33);
        this.task.holder.ivFeedBottom.setText(spannableString);
        FeedRotateTask feedRotateTask = this.task;
        int i = feedRotateTask.holder.textIndex + 1;
        feedRotateTask.holder.textIndex = i;
        // With 3 comments the index goes 0, 1, 2, and reaching 3 resets it to 0.
        if (i == this.task.post.getComments().size()) {
            this.task.holder.textIndex = 0;
        }
    }
}
