/*
 * Singleton that builds a public menu for a post, binds its position and listener, and shows it
 * through AnchoredMenuManager, closing its previous menu.
 */
package pro.trolls.app.view;

import android.view.View;

/**
 * Opens the public context menu (option, report, download, cancel) of a feed post.
 */
public class PopupManager extends AnchoredMenuManager {
    private static PopupManager instance;

    public static PopupManager getInstance() {
        if (instance == null) {
            instance = new PopupManager();
        }
        return instance;
    }

    public void show(View anchor, int position, PublicContextMenu.PublicContextMenuListener listener) {
        PublicContextMenu menu = new PublicContextMenu(anchor.getContext());
        // Bound before showing, so every button reports this post's position.
        menu.bind(position, listener);
        showMenu(anchor, menu);
    }
}
