/*
 * Counts taps on a video cell in the adapter's shared pendingClicks and schedules a
 * LikeActionRunnable 500 ms later on the current thread's looper, so that runnable can tell a
 * single tap from a double tap.
 */
package pro.trolls.app.adapter;

import android.os.Handler;
import android.view.View;

class LikeClickListener implements View.OnClickListener {
    final PublicAdapter adapter;
    final PublicAdapter.CellFeedViewHolderVideo video;

    LikeClickListener(PublicAdapter publicAdapter, PublicAdapter.CellFeedViewHolderVideo cellFeedViewHolderVideo) {
        this.adapter = publicAdapter;
        this.video = cellFeedViewHolderVideo;
    }

    @Override
    public void onClick(View view) {
        this.adapter.pendingClicks = this.adapter.pendingClicks + 1;
        new Handler().postDelayed(new LikeActionRunnable(this), 500);
    }
}
