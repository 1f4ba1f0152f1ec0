/*
 * Looks up the eleven views of a video feed row by id and assigns them to the fields of
 * GroupInsideAdapter.CellFeedViewHolderVideo; the ButterKnife.bind call in that holder's
 * constructor runs this binding. Each lookup except vBgLike also checks the view's class, and a
 * missing or mismatched view raises an exception that names the field. unbind nulls every field so
 * the holder stops referencing the row's views, and it throws if it is called a second time.
 */
package pro.trolls.app.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.PlayerView;

import de.hdodenhof.circleimageview.CircleImageView;

import pro.trolls.app.R;

public class GroupInsideAdapter$CellFeedViewHolderVideo_ViewBinding implements Unbinder {
  private GroupInsideAdapter.CellFeedViewHolderVideo target;

  public GroupInsideAdapter$CellFeedViewHolderVideo_ViewBinding(GroupInsideAdapter.CellFeedViewHolderVideo target,
      View source) {
    this.target = target;
    // R.id.player_view must exist in item_group_inside_video, the layout the adapter inflates for
    // video rows.
    target.playerView = Utils.findRequiredViewAsType(source, R.id.player_view, "field 'playerView'", PlayerView.class);
    target.ivFeedBottom = Utils.findRequiredViewAsType(source, R.id.ivFeedBottom, "field 'ivFeedBottom'", TextView.class);
    target.btnComments = Utils.findRequiredViewAsType(source, R.id.btnComments, "field 'btnComments'", ImageButton.class);
    target.btnLike = Utils.findRequiredViewAsType(source, R.id.btnLike, "field 'btnLike'", ImageButton.class);
    target.btnMore = Utils.findRequiredViewAsType(source, R.id.btnMore, "field 'btnMore'", ImageButton.class);
    // vBgLike is typed as a plain View, so it is found without a class check.
    target.vBgLike = Utils.findRequiredView(source, R.id.vBgLike, "field 'vBgLike'");
    target.ivLike = Utils.findRequiredViewAsType(source, R.id.ivLike, "field 'ivLike'", ImageView.class);
    target.tsLikesCounter = Utils.findRequiredViewAsType(source, R.id.tsLikesCounter, "field 'tsLikesCounter'", TextSwitcher.class);
    target.profilePic = Utils.findRequiredViewAsType(source, R.id.profilePic, "field 'profilePic'", CircleImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.group_name = Utils.findRequiredViewAsType(source, R.id.group_name, "field 'group_name'", TextView.class);
  }

  @Override
  public void unbind() {
    GroupInsideAdapter.CellFeedViewHolderVideo target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // target is cleared before the fields so that the null check above catches a repeated unbind.
    this.target = null;
    target.playerView = null;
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
  }
}
