/*
 * Singleton that shows the owner's menu for one post through AnchoredMenuManager; it keeps its own
 * menu apart from PopupManager's.
 */
package pro.trolls.app.view;

import android.view.View;

/**
 * Opens the owner's context menu (delete, cancel) of a post.
 */
public class ProgressDialogHelper extends AnchoredMenuManager {
    private static ProgressDialogHelper instance;

    public static ProgressDialogHelper getInstance() {
        if (instance == null) {
            instance = new ProgressDialogHelper();
        }
        return instance;
    }

    public void show(View anchor, int position, String postId, UserFeedContextMenu.UserFeedContextMenuListener listener) {
        UserFeedContextMenu menu = new UserFeedContextMenu(anchor.getContext());
        // The post id and position are bound before the view is placed.
        menu.bind(position, postId, listener);
        showMenu(anchor, menu);
    }
}
