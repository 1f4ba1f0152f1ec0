/*
 * Overrides one decision of DefaultItemAnimator: returning true for every holder makes change
 * animations reuse the bound holder instead of drawing a second one.
 */
package pro.trolls.app.adapter;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The feeds' item animator: rows changed in place (a like, a count) keep their holder, so their
 * own animations are not cut by a cross-fade.
 */
public class FeedItemAnimator extends DefaultItemAnimator {
    @Override
    public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
        return true;
    }
}
