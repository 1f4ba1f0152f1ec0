/*
 * Lets list rows be swiped right only, never dragged, and reports the swiped adapter position to a
 * SwipeListener. Afterwards the row's item is marked changed, so the row is bound and shown again
 * instead of staying swiped off.
 */
package pro.trolls.app.utils;

import android.content.Context;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Swipe-to-reply for a list: a row swiped to the right is handed to the listener and then drawn
 * again in its place, so the swipe removes nothing.
 */
public class SwipeCallback extends ItemTouchHelper.SimpleCallback {
    private final SwipeListener listener;

    public SwipeCallback(Context context, SwipeListener listener) {
        // No drag directions, and right as the one swipe direction.
        super(0, ItemTouchHelper.RIGHT);
        this.listener = listener;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        listener.onSwipe(position);
        RecyclerView list = (RecyclerView) viewHolder.itemView.getParent();
        if (list != null && list.getAdapter() != null) {
            // Without this the swiped row would stay off screen although its data remains in the
            // adapter.
            list.getAdapter().notifyItemChanged(position);
        }
    }
}
