/*
 * Timer task that, on each tick, hands a FeedTextUpdater to the given handler, so that the caption
 * of a photo feed cell changes on the handler's thread and not on the Timer's own thread.
 */
package pro.trolls.app.adapter;

import android.os.Handler;

import java.util.TimerTask;

import social.feed.data.model.Post;

class FeedRotateTask extends TimerTask {
    final PublicAdapter.CellFeedViewHolder holder;
    final Handler handler;
    final Post post;

    FeedRotateTask(PublicAdapter.CellFeedViewHolder cellFeedViewHolder, Handler handler, Post post) {
        this.holder = cellFeedViewHolder;
        this.handler = handler;
        this.post = post;
    }

    @Override
    public void run() {
        this.handler.post(new FeedTextUpdater(this));
    }
}
