package pro.trolls.app.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import pro.trolls.app.R;

/**
 * Assigns each bound view of the image holder from its inflated layout; every field is required.
 */
public class GroupInsideAdapter$CellFeedViewHolder_ViewBinding implements Unbinder {
  public GroupInsideAdapter$CellFeedViewHolder_ViewBinding(GroupInsideAdapter.CellFeedViewHolder target, View source) {
    // The layout must hold an ImageView under this id, or binding fails when the holder is
    // created.
    target.ivFeedCenter = Utils.c(source, R.id.ivFeedCenter, "field 'ivFeedCenter'", ImageView.class);
    target.ivFeedBottom = Utils.c(source, R.id.ivFeedBottom, "field 'ivFeedBottom'", TextView.class);
    target.btnComments = Utils.c(source, R.id.btnComments, "field 'btnComments'", ImageButton.class);
    target.btnLike = Utils.c(source, R.id.btnLike, "field 'btnLike'", ImageButton.class);
    target.btnMore = Utils.c(source, R.id.btnMore, "field 'btnMore'", ImageButton.class);
    // vBgLike is bound as a plain View, so any view type is accepted under that id.
    target.vBgLike = Utils.findRequiredView(source, R.id.vBgLike, "field 'vBgLike'");
    target.ivLike = Utils.c(source, R.id.ivLike, "field 'ivLike'", ImageView.class);
    target.tsLikesCounter = Utils.c(source, R.id.tsLikesCounter, "field 'tsLikesCounter'", TextSwitcher.class);
    target.profilePic = Utils.c(source, R.id.profilePic, "field 'profilePic'", CircleImageView.class);
    target.name = Utils.c(source, R.id.name, "field 'name'", TextView.class);
    target.group_name = Utils.c(source, R.id.group_name, "field 'group_name'", TextView.class);
    // vImageRoot must be a RelativeLayout; its resources are used to format the like count.
    target.vImageRoot = Utils.c(source, R.id.vImageRoot, "field 'vImageRoot'", RelativeLayout.class);
  }
}
