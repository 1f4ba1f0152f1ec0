/*
 * Connects a photo feed cell's holder to its layout: the constructor finds each view by id under
 * the given root and assigns it to the holder field of the same role, and unbind nulls them again.
 * Each lookup is required, so an absent id or a view of the wrong type throws, naming the field.
 * Fields are usable only after construction, and a second unbind throws IllegalStateException.
 */
package pro.trolls.app.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pro.trolls.app.R;

public class PublicAdapter$CellFeedViewHolder_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; null marks a cleared binding.
     */
    private PublicAdapter.CellFeedViewHolder target;

    /**
     * All lookups search below view, the cell's root, so the photo cell layout must hold every id
     * used here.
     */
    public PublicAdapter$CellFeedViewHolder_ViewBinding(PublicAdapter.CellFeedViewHolder cellFeedViewHolder, View view) {
        this.target = cellFeedViewHolder;
        cellFeedViewHolder.card_view = (CardView) Utils.findRequiredViewAsType(view, R.id.card_view, "field 'card_view'", CardView.class);
        cellFeedViewHolder.ivFeedCenter = (ImageView) Utils.findRequiredViewAsType(view, R.id.ivFeedCenter, "field 'ivFeedCenter'", ImageView.class);
        cellFeedViewHolder.ivFeedBottom = (TextView) Utils.findRequiredViewAsType(view, R.id.ivFeedBottom, "field 'ivFeedBottom'", TextView.class);
        cellFeedViewHolder.btnComments = (ImageButton) Utils.findRequiredViewAsType(view, R.id.btnComments, "field 'btnComments'", ImageButton.class);
        cellFeedViewHolder.btnLike = (ImageButton) Utils.findRequiredViewAsType(view, R.id.btnLike, "field 'btnLike'", ImageButton.class);
        cellFeedViewHolder.btnMore = (ImageButton) Utils.findRequiredViewAsType(view, R.id.btnMore, "field 'btnMore'", ImageButton.class);
        // vBgLike is kept as a plain View, with no type check on what sits under that id.
        cellFeedViewHolder.vBgLike = Utils.findRequiredView(view, R.id.vBgLike, "field 'vBgLike'");
        cellFeedViewHolder.ivLike = (ImageView) Utils.findRequiredViewAsType(view, R.id.ivLike, "field 'ivLike'", ImageView.class);
        cellFeedViewHolder.likes_count = (TextView) Utils.findRequiredViewAsType(view, R.id.likes_count, "field 'likes_count'", TextView.class);
        // profilePic only needs to be some ImageView in this layout.
        cellFeedViewHolder.profilePic = (ImageView) Utils.findRequiredViewAsType(view, R.id.profilePic, "field 'profilePic'", ImageView.class);
        cellFeedViewHolder.seen_layout = (LinearLayout) Utils.findRequiredViewAsType(view, R.id.seen_layout, "field 'seen_layout'", LinearLayout.class);
        cellFeedViewHolder.seen_count = (TextView) Utils.findRequiredViewAsType(view, R.id.seen_count, "field 'seen_count'", TextView.class);
        cellFeedViewHolder.comments_count = (TextView) Utils.findRequiredViewAsType(view, R.id.comments_count, "field 'comments_count'", TextView.class);
        cellFeedViewHolder.imageView = (ImageView) Utils.findRequiredViewAsType(view, R.id.imageView, "field 'imageView'", ImageView.class);
        cellFeedViewHolder.vImageRoot = (RelativeLayout) Utils.findRequiredViewAsType(view, R.id.vImageRoot, "field 'vImageRoot'", RelativeLayout.class);
        cellFeedViewHolder.plus = (ImageView) Utils.findRequiredViewAsType(view, R.id.plus, "field 'plus'", ImageView.class);
        cellFeedViewHolder.profile_image_layout = (RelativeLayout) Utils.findRequiredViewAsType(view, R.id.profile_image_layout, "field 'profile_image_layout'", RelativeLayout.class);
        cellFeedViewHolder.mute_unmuteButton = (ImageView) Utils.findRequiredViewAsType(view, R.id.mute_unmuteButton, "field 'mute_unmuteButton'", ImageView.class);
    }

    @Override
    public void unbind() {
        // The target is read into a local so that it can be cleared first and still used to null
        // the views.
        PublicAdapter.CellFeedViewHolder target = this.target;
        // Guards against a second unbind, which would otherwise silently null already cleared
        // fields.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.card_view = null;
        target.ivFeedCenter = null;
        target.ivFeedBottom = null;
        target.btnComments = null;
        target.btnLike = null;
        target.btnMore = null;
        target.vBgLike = null;
        target.ivLike = null;
        target.likes_count = null;
        target.profilePic = null;
        target.seen_layout = null;
        target.seen_count = null;
        target.comments_count = null;
        target.imageView = null;
        target.vImageRoot = null;
        target.plus = null;
        target.profile_image_layout = null;
        target.mute_unmuteButton = null;
    }
}
