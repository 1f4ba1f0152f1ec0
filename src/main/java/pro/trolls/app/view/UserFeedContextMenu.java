/*
 * A vertical menu with delete and cancel, bound to one post: delete reports the post id as a
 * number along with the position, and cancel reports only the position.
 */
package pro.trolls.app.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import pro.trolls.app.R;

/**
 * The menu the owner of a post gets from its "more" button: delete and cancel.
 */
public class UserFeedContextMenu extends LinearLayout {

    public interface UserFeedContextMenuListener {
        void onDeleteRequested(int id, int position);

        void onMenuDismissed(int position);
    }

    public UserFeedContextMenu(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_user_feed_context_menu, this, true);
    }

    public void bind(final int position, final String postId, final UserFeedContextMenuListener listener) {
        // bind keeps the id as text; it becomes an int only when delete is tapped.
        findViewById(R.id.btnDelete).setOnClickListener(v -> listener.onDeleteRequested(Integer.parseInt(postId), position));
        findViewById(R.id.btnCancel).setOnClickListener(v -> listener.onMenuDismissed(position));
    }
}
