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
 * Fills the image holder's fields from the inflated row. Each lookup names its field in the
 * message, so a missing or wrongly typed view points to that field.
 */
public class UserVideoAdapter$CellFeedViewHolder_ViewBinding implements Unbinder {
  public UserVideoAdapter$CellFeedViewHolder_ViewBinding(UserVideoAdapter$CellFeedViewHolder target,
      View source) {
    target.ivFeedCenter = Utils.c(source, R.id.ivFeedCenter, "field 'ivFeedCenter'", ImageView.class);
    target.ivFeedBottom = Utils.c(source, R.id.ivFeedBottom, "field 'ivFeedBottom'", TextView.class);
    target.btnComments = Utils.c(source, R.id.btnComments, "field 'btnComments'", ImageButton.class);
    target.btnLike = Utils.c(source, R.id.btnLike, "field 'btnLike'", ImageButton.class);
    target.btnMore = Utils.c(source, R.id.btnMore, "field 'btnMore'", ImageButton.class);
    // vBgLike is bound as a plain View, so any view type with this id is accepted.
    target.vBgLike = Utils.findRequiredView(source, R.id.vBgLike, "field 'vBgLike'");
    target.ivLike = Utils.c(source, R.id.ivLike, "field 'ivLike'", ImageView.class);
    target.tsLikesCounter = Utils.c(source, R.id.tsLikesCounter, "field 'tsLikesCounter'", TextSwitcher.class);
    target.profilePic = Utils.c(source, R.id.profilePic, "field 'profilePic'", CircleImageView.class);
    target.name = Utils.c(source, R.id.name, "field 'name'", TextView.class);
    target.group_name = Utils.c(source, R.id.group_name, "field 'group_name'", TextView.class);
    // vImageRoot is bound here but not in the video binding, which has no such field.
    target.vImageRoot = Utils.c(source, R.id.vImageRoot, "field 'vImageRoot'", RelativeLayout.class);
    target.like = Utils.c(source, R.id.like, "field 'like'", TextView.class);
    target.comment = Utils.c(source, R.id.comment, "field 'comment'", TextView.class);
  }

  /**
   * Does nothing, so the holder keeps its view references after unbind.
   */
  @Override
  public void unbind() {
  }
}
