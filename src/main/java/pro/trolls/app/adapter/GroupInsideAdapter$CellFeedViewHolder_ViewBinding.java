/*
 * Looks up the twelve views of an image feed row by id and assigns them to the fields of
 * GroupInsideAdapter.CellFeedViewHolder; the ButterKnife.bind call in that holder's constructor
 * runs this binding. Each lookup except vBgLike also checks the view's class, and a missing or
 * mismatched view raises an exception that names the field. unbind nulls every field so the holder
 * no longer references the row's views, and a second call throws.
 */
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

public class GroupInsideAdapter$CellFeedViewHolder_ViewBinding implements Unbinder {
  private GroupInsideAdapter.CellFeedViewHolder target;

  public GroupInsideAdapter$CellFeedViewHolder_ViewBinding(GroupInsideAdapter.CellFeedViewHolder target, View source) {
    this.target = target;
    target.ivFeedCenter = Utils.findRequiredViewAsType(source, R.id.ivFeedCenter, "field 'ivFeedCenter'", ImageView.class);
    target.ivFeedBottom = Utils.findRequiredViewAsType(source, R.id.ivFeedBottom, "field 'ivFeedBottom'", TextView.class);
    target.btnComments = Utils.findRequiredViewAsType(source, R.id.btnComments, "field 'btnComments'", ImageButton.class);
    target.btnLike = Utils.findRequiredViewAsType(source, R.id.btnLike, "field 'btnLike'", ImageButton.class);
    target.btnMore = Utils.findRequiredViewAsType(source, R.id.btnMore, "field 'btnMore'", ImageButton.class);
    // vBgLike is typed as a plain View, so no class check applies.
    target.vBgLike = Utils.findRequiredView(source, R.id.vBgLike, "field 'vBgLike'");
    target.ivLike = Utils.findRequiredViewAsType(source, R.id.ivLike, "field 'ivLike'", ImageView.class);
    target.tsLikesCounter = Utils.findRequiredViewAsType(source, R.id.tsLikesCounter, "field 'tsLikesCounter'", TextSwitcher.class);
    target.profilePic = Utils.findRequiredViewAsType(source, R.id.profilePic, "field 'profilePic'", CircleImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.group_name = Utils.findRequiredViewAsType(source, R.id.group_name, "field 'group_name'", TextView.class);
    // The holder's bind reads Resources through vImageRoot to build the like-count text, so this
    // view must exist in item_group_inside.
    target.vImageRoot = Utils.findRequiredViewAsType(source, R.id.vImageRoot, "field 'vImageRoot'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    GroupInsideAdapter.CellFeedViewHolder target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // target is cleared before the fields so that the null check above catches a repeated unbind.
    this.target = null;
    target.ivFeedCenter = null;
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
    target.vImageRoot = null;
  }
}
