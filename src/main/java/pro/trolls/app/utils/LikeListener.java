/*
 * Reports the post, its owner, the row position and the new liked state together.
 */
package pro.trolls.app.utils;

/**
 * Told when the user likes or unlikes a post, so the host can send it to the backend.
 */
public interface LikeListener {
    void onLike(String postId, String ownerId, int position, boolean liked);
}
