/*
 * Binds the views of a video feed row into the fields of a NearbyAdapter.CellFeedViewHolderVideo,
 * and later clears them. ButterKnife.bind, called from the holder's constructor, builds this
 * object. Its constructor looks up each view by id under the row's root view and stores it in the
 * matching holder field. unbind sets each of those fields back to null. The only state is the
 * target reference: it is set once on construction and nulled by the first unbind, so each binding
 * object can be unbound only once.
 */
package pro.trolls.app.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import butterknife.Unbinder;

import com.google.android.exoplayer2.ui.PlayerView;

import de.hdodenhof.circleimageview.CircleImageView;

import pro.trolls.app.R;

public class NearbyAdapter$CellFeedViewHolderVideo_ViewBinding implements Unbinder {
    /**
     * Held only so unbind can reach the holder; null means the bindings were already cleared.
     */
    private NearbyAdapter.CellFeedViewHolderVideo target;

    public NearbyAdapter$CellFeedViewHolderVideo_ViewBinding(NearbyAdapter.CellFeedViewHolderVideo target, View source) {
        this.target = target;
        // Each lookup throws if the id is missing from source or the view is not of the given
        // class, and the quoted field name is what the error message reports. Every id here, the
        // player view included, must therefore exist in the inflated video row layout.
        target.playerView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.player_view, "field \'playerView\'", PlayerView.class);
        target.vImageRoot = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.vImageRoot, "field \'vImageRoot\'", RelativeLayout.class);
        target.Profileclick = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.Profileclick, "field \'Profileclick\'", RelativeLayout.class);
        target.ivFeedBottom = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.ivFeedBottom, "field \'ivFeedBottom\'", TextView.class);
        target.btnComments = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.btnComments, "field \'btnComments\'", ImageButton.class);
        target.btnLike = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.btnLike, "field \'btnLike\'", ImageButton.class);
        target.btnMore = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.btnMore, "field \'btnMore\'", ImageButton.class);
        // vBgLike is a plain View field, so it is fetched without a type check.
        target.vBgLike = butterknife.internal.Utils.findRequiredView(source, R.id.vBgLike, "field \'vBgLike\'");
        target.ivLike = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.ivLike, "field \'ivLike\'", ImageView.class);
        target.tsLikesCounter = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tsLikesCounter, "field \'tsLikesCounter\'", TextSwitcher.class);
        target.profilePic = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.profilePic, "field \'profilePic\'", CircleImageView.class);
        target.name = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.name, "field \'name\'", TextView.class);
        target.group_name = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.group_name, "field \'group_name\'", TextView.class);
        target.thumpnail_image = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.thumpnail_image, "field \'thumpnail_image\'", ImageView.class);
        target.fullscreen = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.fullscreen, "field \'fullscreen\'", ImageView.class);
        target.like = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.like, "field \'like\'", TextView.class);
        target.comment = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.comment, "field \'comment\'", TextView.class);
        target.seen_text = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.seen_text, "field \'seen_text\'", TextView.class);
    }

    @Override
    public void unbind() {
        // Copying the field to a local lets the method clear this.target first and still reach the
        // holder to null its fields.
        NearbyAdapter.CellFeedViewHolderVideo target = this.target;
        if (target == null) {
            // A second unbind lands here, because the first one set target to null.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        // Dropping each view reference stops the holder from pointing into the row's view tree.
        target.playerView = null;
        target.vImageRoot = null;
        target.Profileclick = null;
        target.ivFeedBottom = null;
        target.btnComments = null;
        target.btnLike = null;
        target.btnMore = null;
        target.vBgLike = null;
        target.ivLike = null;
        target.tsLikesCounter = null;
        target.profilePic = null;
        target.name = null;
        target.group_name = null;
        target.thumpnail_image = null;
        target.fullscreen = null;
        target.like = null;
        target.comment = null;
        target.seen_text = null;
    }
}
