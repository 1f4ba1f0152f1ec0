/*
 * Each tap raises a shared counter and schedules its own check half a second later; a check that
 * finds exactly two taps likes the post at NearbyActivity's current row, and every check resets
 * the counter.
 */
package pro.trolls.app.activity;

import android.os.Handler;
import android.view.View;

/**
 * Counts taps on the full-screen video. Two taps within half a second like the post, as the like
 * button does.
 */
class FullscreenLikeClickListener implements View.OnClickListener {
    private static final long DOUBLE_TAP_WINDOW = 500;
    private final FullscreenActivity activity;
    private final String postId;
    private final String postUserId;
    private int pendingClicks = 0;

    FullscreenLikeClickListener(FullscreenActivity activity, String postId, String postUserId) {
        this.activity = activity;
        this.postId = postId;
        this.postUserId = postUserId;
    }

    @Override
    public void onClick(View view) {
        pendingClicks++;
        new Handler().postDelayed(() -> {
            // Taps at 0 and 300 ms: the check at 500 ms sees 2 and likes, then the one at 800 ms
            // sees 0; three taps within the window give 3 and no like.
            if (pendingClicks == 2) {
                activity.addLike(postId, postUserId, NearbyActivity.currentPosition);
            }
            pendingClicks = 0;
        }, DOUBLE_TAP_WINDOW);
    }
}
