/*
 * Binds the views of a photo feed row into the fields of a NearbyAdapter.CellFeedViewHolder, and
 * later clears them. The photo row has the same layout ids as the video row except for four: it
 * adds the centre image and lacks the player view, the thumbnail, the fullscreen button and the
 * seen text. The constructor runs from ButterKnife.bind in the holder's constructor, and unbind
 * nulls every field. It can run once, because the target reference is cleared as it goes.
 */
package pro.trolls.app.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import butterknife.Unbinder;

import de.hdodenhof.circleimageview.CircleImageView;

import pro.trolls.app.R;

public class NearbyAdapter$CellFeedViewHolder_ViewBinding implements Unbinder {
    /**
     * A null value marks the bindings as already cleared.
     */
    private NearbyAdapter.CellFeedViewHolder target;

    public NearbyAdapter$CellFeedViewHolder_ViewBinding(NearbyAdapter.CellFeedViewHolder target, View source) {
        this.target = target;
        // A missing id or a view of the wrong class throws, naming the quoted field in the
        // message.
        target.ivFeedCenter = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.ivFeedCenter, "field \'ivFeedCenter\'", ImageView.class);
        target.ivFeedBottom = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.ivFeedBottom, "field \'ivFeedBottom\'", TextView.class);
        target.btnComments = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.btnComments, "field \'btnComments\'", ImageButton.class);
        target.btnLike = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.btnLike, "field \'btnLike\'", ImageButton.class);
        target.btnMore = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.btnMore, "field \'btnMore\'", ImageButton.class);
        // vBgLike is a plain View, so no type check is applied.
        target.vBgLike = butterknife.internal.Utils.findRequiredView(source, R.id.vBgLike, "field \'vBgLike\'");
        target.ivLike = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.ivLike, "field \'ivLike\'", ImageView.class);
        target.tsLikesCounter = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tsLikesCounter, "field \'tsLikesCounter\'", TextSwitcher.class);
        target.profilePic = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.profilePic, "field \'profilePic\'", CircleImageView.class);
        target.Profileclick = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.Profileclick, "field \'Profileclick\'", RelativeLayout.class);
        target.name = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.name, "field \'name\'", TextView.class);
        target.group_name = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.group_name, "field \'group_name\'", TextView.class);
        target.vImageRoot = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.vImageRoot, "field \'vImageRoot\'", RelativeLayout.class);
        target.like = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.like, "field \'like\'", TextView.class);
        target.comment = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.comment, "field \'comment\'", TextView.class);
    }

    @Override
    public void unbind() {
        // The local copy lets this.target be cleared before the holder's fields are reset.
        NearbyAdapter.CellFeedViewHolder target = this.target;
        if (target == null) {
            // A repeated unbind ends here.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        // Each view reference is dropped so the holder no longer holds onto the row's views.
        target.ivFeedCenter = null;
        target.ivFeedBottom = null;
        target.btnComments = null;
        target.btnLike = null;
        target.btnMore = null;
        target.vBgLike = null;
        target.ivLike = null;
        target.tsLikesCounter = null;
        target.profilePic = null;
        target.Profileclick = null;
        target.name = null;
        target.group_name = null;
        target.vImageRoot = null;
        target.like = null;
        target.comment = null;
    }
}
