/*
 * Decides, some time after a tap on a video cell, what the taps counted in the adapter's
 * pendingClicks meant. A count of 1 flips the adapter-wide isFullscreen flag and passes the new
 * value to setmuteunmute. A count of 2 handles a like: an unliked post is marked liked, its count
 * is raised, the heart icon and count text are updated, animateLike runs and the adapter's
 * likeListener is told. For an already liked post only the animation is replayed. Any other count
 * does nothing except reset the counter.
 */
package pro.trolls.app.adapter;

import android.util.Log;

import social.feed.data.model.Post;

import pro.trolls.app.R;
import pro.trolls.app.utils.LikeListener;

class LikeActionRunnable implements Runnable {
    final LikeClickListener clickListener;

    LikeActionRunnable(LikeClickListener likeClickListener) {
        this.clickListener = likeClickListener;
    }

    @Override
    public void run() {
        // Every tap posts its own runnable, but only the first one to run sees the full count. For
        // two taps inside 500 ms, the first runnable reads 2 and resets the counter, so the second
        // one reads 0 and only resets it again.
        if (this.clickListener.adapter.pendingClicks == 1) {
            // With one tap the result of getAdapterPosition() is dropped, and only the fullscreen flag changes.
            this.clickListener.video.getAdapterPosition();
            // isFullscreen is a Boolean and is unboxed here. Both branches log the new value and
            // push it to setmuteunmute for this cell.
            if (this.clickListener.adapter.isFullscreen) {
                this.clickListener.adapter.isFullscreen = false;
                String str = "PublicAdapter";
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("fullscreen");
                stringBuilder.append(this.clickListener.adapter.isFullscreen);
                Log.e(str, stringBuilder.toString());
                PublicAdapter publicAdapter = this.clickListener.adapter;
                PublicAdapter.CellFeedViewHolderVideo cellFeedViewHolderVideo = this.clickListener.video;
                publicAdapter.setmuteunmute(cellFeedViewHolderVideo, this.clickListener.adapter.isFullscreen);
            } else {
                this.clickListener.adapter.isFullscreen = Boolean.valueOf(true);
                String str = "PublicAdapter";
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("fullscreen");
                stringBuilder.append(this.clickListener.adapter.isFullscreen);
                Log.e(str, stringBuilder.toString());
                PublicAdapter publicAdapter = this.clickListener.adapter;
                PublicAdapter.CellFeedViewHolderVideo cellFeedViewHolderVideo = this.clickListener.video;
                publicAdapter.setmuteunmute(cellFeedViewHolderVideo, this.clickListener.adapter.isFullscreen);
            }
        } else if (this.clickListener.adapter.pendingClicks == 2) {
            // getAdapterPosition() gives the index into adapter.posts used for every read below.
            int k = this.clickListener.video.getAdapterPosition();
            Boolean liked;
            // If reading the post throws, for instance for an out-of-range position, the counter
            // is reset here and the method returns before any other change.
            try {
                liked = ((Post) this.clickListener.adapter.posts.get(k)).isLiked();
            } catch (Exception e) {
                this.clickListener.adapter.pendingClicks = 0;
                return;
            }
            // An already liked post only replays the animation; its count, its icon and
            // likeListener are left as they are.
            if (liked.booleanValue()) {
                PublicAdapter publicAdapter = this.clickListener.adapter;
                PublicAdapter.CellFeedViewHolderVideo cellFeedViewHolderVideo = this.clickListener.video;
                publicAdapter.animateLike(cellFeedViewHolderVideo, (Post) this.clickListener.adapter.posts.get(k), k);
            } else {
                ((Post) this.clickListener.adapter.posts.get(k)).setLiked(Boolean.valueOf(true));
                // The count is parsed, raised by one and stored back as a string, e.g. "12"
                // becomes "13". If anything here throws, the post stays marked liked with its old
                // count.
                try {
                    Post post = (Post) this.clickListener.adapter.posts.get(k);
                    StringBuilder stringBuilder2 = new StringBuilder();
                    stringBuilder2.append("");
                    stringBuilder2.append(Integer.valueOf(((Post) this.clickListener.adapter.posts.get(k)).getLikeCount()).intValue() + 1);
                    post.setLikeCount(stringBuilder2.toString());
                } catch (Exception e) {
                }
                this.clickListener.video.btnLike.setImageResource(R.drawable.ic_heart_red_full);
                PublicAdapter publicAdapter2 = this.clickListener.adapter;
                PublicAdapter.CellFeedViewHolderVideo cellFeedViewHolderVideo2 = this.clickListener.video;
                publicAdapter2.animateLike(cellFeedViewHolderVideo2, (Post) this.clickListener.adapter.posts.get(k), k);
                this.clickListener.video.likes_count.setText(((Post) this.clickListener.adapter.posts.get(k)).getLikeCount());
                LikeListener likeHelper = this.clickListener.adapter.likeListener;
                String id = ((Post) this.clickListener.adapter.posts.get(k)).getId();
                String id2 = ((Post) this.clickListener.adapter.posts.get(k)).getUser().getId();
                // The post id, the id of the post's user and the position k go to the listener,
                // together with true.
                likeHelper.onLike(id, id2, k, true);
            }
        }
        // The reset ends the current burst of taps, so the next tap starts counting from 1 again.
        this.clickListener.adapter.pendingClicks = 0;
    }
}
