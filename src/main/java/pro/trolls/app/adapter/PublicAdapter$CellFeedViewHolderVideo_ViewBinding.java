/*
 * Connects a video feed cell's holder to its layout: the constructor looks up each view by id
 * under the given root and stores it in the matching holder field, and unbind clears all of them
 * again. Every lookup is required, so an absent id, or a view of another type, throws with the
 * field's description in the message. The constructor must run before any code reads these fields,
 * and unbind may run only once per binding.
 */
package pro.trolls.app.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.PlayerView;

import de.hdodenhof.circleimageview.CircleImageView;

import pro.trolls.app.R;

public class PublicAdapter$CellFeedViewHolderVideo_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and nulled by unbind; a null value means this binding has already
     * been cleared.
     */
    private PublicAdapter.CellFeedViewHolderVideo target;

    /**
     * view is the cell's root, and every id is searched below it, so the video cell layout must
     * contain each id listed here with a view of the stated type.
     */
    public PublicAdapter$CellFeedViewHolderVideo_ViewBinding(PublicAdapter.CellFeedViewHolderVideo cellFeedViewHolderVideo, View view) {
        this.target = cellFeedViewHolderVideo;
        // The player view is stored on the holder here; the cell's playback code reads it through
        // this field.
        cellFeedViewHolderVideo.playerView = (PlayerView) Utils.findRequiredViewAsType(view, R.id.player_view, "field 'playerView'", PlayerView.class);
        cellFeedViewHolderVideo.fullscreenButton = (ImageView) Utils.findRequiredViewAsType(view, R.id.fullscreen, "field 'fullscreenButton'", ImageView.class);
        cellFeedViewHolderVideo.card_view = (CardView) Utils.findRequiredViewAsType(view, R.id.card_view, "field 'card_view'", CardView.class);
        cellFeedViewHolderVideo.ivFeedBottom = (TextView) Utils.findRequiredViewAsType(view, R.id.ivFeedBottom, "field 'ivFeedBottom'", TextView.class);
        cellFeedViewHolderVideo.btnComments = (ImageButton) Utils.findRequiredViewAsType(view, R.id.btnComments, "field 'btnComments'", ImageButton.class);
        cellFeedViewHolderVideo.btnLike = (ImageButton) Utils.findRequiredViewAsType(view, R.id.btnLike, "field 'btnLike'", ImageButton.class);
        cellFeedViewHolderVideo.btnMore = (ImageButton) Utils.findRequiredViewAsType(view, R.id.btnMore, "field 'btnMore'", ImageButton.class);
        // vBgLike is stored as a plain View, so any view type under that id is accepted.
        cellFeedViewHolderVideo.vBgLike = Utils.findRequiredView(view, R.id.vBgLike, "field 'vBgLike'");
        cellFeedViewHolderVideo.ivLike = (ImageView) Utils.findRequiredViewAsType(view, R.id.ivLike, "field 'ivLike'", ImageView.class);
        // profilePic must be a CircleImageView in this layout, unlike the photo cell, where a
        // plain ImageView is enough.
        cellFeedViewHolderVideo.profilePic = (CircleImageView) Utils.findRequiredViewAsType(view, R.id.profilePic, "field 'profilePic'", CircleImageView.class);
        cellFeedViewHolderVideo.seen_layout = (LinearLayout) Utils.findRequiredViewAsType(view, R.id.seen_layout, "field 'seen_layout'", LinearLayout.class);
        cellFeedViewHolderVideo.seen_count = (TextView) Utils.findRequiredViewAsType(view, R.id.seen_count, "field 'seen_count'", TextView.class);
        cellFeedViewHolderVideo.comments_count = (TextView) Utils.findRequiredViewAsType(view, R.id.comments_count, "field 'comments_count'", TextView.class);
        cellFeedViewHolderVideo.thumpnail_image = (ImageView) Utils.findRequiredViewAsType(view, R.id.thumpnail_image, "field 'thumpnail_image'", ImageView.class);
        cellFeedViewHolderVideo.plus = (ImageView) Utils.findRequiredViewAsType(view, R.id.plus, "field 'plus'", ImageView.class);
        cellFeedViewHolderVideo.profile_image_layout = (RelativeLayout) Utils.findRequiredViewAsType(view, R.id.profile_image_layout, "field 'profile_image_layout'", RelativeLayout.class);
        cellFeedViewHolderVideo.ProgressBar = (ProgressBar) Utils.findRequiredViewAsType(view, R.id.progressBar, "field 'ProgressBar'", ProgressBar.class);
        cellFeedViewHolderVideo.likes_count = (TextView) Utils.findRequiredViewAsType(view, R.id.likes_count, "field 'likes_count'", TextView.class);
        cellFeedViewHolderVideo.vImageRoot = (RelativeLayout) Utils.findRequiredViewAsType(view, R.id.vImageRoot, "field 'vImageRoot'", RelativeLayout.class);
        cellFeedViewHolderVideo.mute_unmuteButton = (ImageView) Utils.findRequiredViewAsType(view, R.id.mute_unmuteButton, "field 'mute_unmuteButton'", ImageView.class);
        cellFeedViewHolderVideo.swipe = (LinearLayout) Utils.findRequiredViewAsType(view, R.id.swipe, "field 'swipe'", LinearLayout.class);
        cellFeedViewHolderVideo.hand = (ImageView) Utils.findRequiredViewAsType(view, R.id.hand, "field 'hand'", ImageView.class);
    }

    @Override
    public void unbind() {
        // The field is copied into a local before it is cleared, so the views can still be nulled
        // through that local.
        PublicAdapter.CellFeedViewHolderVideo target = this.target;
        // A second call finds target null and throws, rather than doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target before the views means any later unbind fails at the check above, even
        // if nulling a view were to throw.
        this.target = null;
        // Each view field is nulled so the holder stops referring to views of a layout that is
        // being let go.
        target.playerView = null;
        target.fullscreenButton = null;
        target.card_view = null;
        target.ivFeedBottom = null;
        target.btnComments = null;
        target.btnLike = null;
        target.btnMore = null;
        target.vBgLike = null;
        target.ivLike = null;
        target.profilePic = null;
        target.seen_layout = null;
        target.seen_count = null;
        target.comments_count = null;
        target.thumpnail_image = null;
        target.plus = null;
        target.profile_image_layout = null;
        target.ProgressBar = null;
        target.likes_count = null;
        target.vImageRoot = null;
        target.mute_unmuteButton = null;
        target.swipe = null;
        target.hand = null;
    }
}
