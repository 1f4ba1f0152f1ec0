/*
 * Timer task that, on each tick, posts a VideoFeedTextUpdater to the given handler, so that the
 * caption of a video feed cell is updated on the handler's thread instead of the Timer thread.
 */
package pro.trolls.app.adapter;

import android.os.Handler;

import java.util.TimerTask;

import social.feed.data.model.Post;

class VideoFeedRotateTask extends TimerTask {
    final PublicAdapter.CellFeedViewHolderVideo holder;
    final Handler handler;
    final Post post;

    VideoFeedRotateTask(PublicAdapter.CellFeedViewHolderVideo cellFeedViewHolderVideo, Handler handler, Post post) {
        this.holder = cellFeedViewHolderVideo;
        this.handler = handler;
        this.post = post;
    }

    @Override
    public void run() {
        this.handler.post(new VideoFeedTextUpdater(this));
    }
}
