/*
 * Fills every view field of a UserVideoAdapter$CellFeedViewHolderVideo from its row in one
 * constructor pass, using ButterKnife's Utils helpers. Each field is matched to one layout id and
 * one expected view class.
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

public class UserVideoAdapter$CellFeedViewHolderVideo_ViewBinding implements Unbinder {
  /**
   * findRequiredViewAsType throws IllegalStateException if the id is absent from source or the
   * view found is not of the given class, and the quoted field text names the field in that
   * message. The row layout must therefore contain every id listed here.
   */
  public UserVideoAdapter$CellFeedViewHolderVideo_ViewBinding(
      UserVideoAdapter$CellFeedViewHolderVideo target, View source) {
    target.playerView = Utils.findRequiredViewAsType(source, R.id.player_view,
        "field 'playerView'", PlayerView.class);
    target.ivFeedBottom = Utils.findRequiredViewAsType(source, R.id.ivFeedBottom,
        "field 'ivFeedBottom'", TextView.class);
    target.btnComments = Utils.findRequiredViewAsType(source, R.id.btnComments,
        "field 'btnComments'", ImageButton.class);
    target.btnLike = Utils.findRequiredViewAsType(source, R.id.btnLike, "field 'btnLike'",
        ImageButton.class);
    target.btnMore = Utils.findRequiredViewAsType(source, R.id.btnMore, "field 'btnMore'",
        ImageButton.class);
    // vBgLike uses findRequiredView with no cast because the field is declared as a plain View.
    target.vBgLike = Utils.findRequiredView(source, R.id.vBgLike, "field 'vBgLike'");
    target.ivLike = Utils.findRequiredViewAsType(source, R.id.ivLike, "field 'ivLike'",
        ImageView.class);
    target.tsLikesCounter = Utils.findRequiredViewAsType(source, R.id.tsLikesCounter,
        "field 'tsLikesCounter'", TextSwitcher.class);
    target.profilePic = Utils.findRequiredViewAsType(source, R.id.profilePic, "field 'profilePic'",
        CircleImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.group_name = Utils.findRequiredViewAsType(source, R.id.group_name, "field 'group_name'",
        TextView.class);
    target.thumpnail_image = Utils.findRequiredViewAsType(source, R.id.thumpnail_image,
        "field 'thumpnail_image'", ImageView.class);
    target.fullscreen = Utils.findRequiredViewAsType(source, R.id.fullscreen, "field 'fullscreen'",
        ImageView.class);
    target.like = Utils.findRequiredViewAsType(source, R.id.like, "field 'like'", TextView.class);
    target.comment = Utils.findRequiredViewAsType(source, R.id.comment, "field 'comment'",
        TextView.class);
    target.seen_text = Utils.findRequiredViewAsType(source, R.id.seen_text, "field 'seen_text'",
        TextView.class);
  }

  /**
   * unbind is empty, so the holder keeps its view references after unbinding, and calling it more
   * than once does nothing.
   */
  @Override
  public void unbind() {
  }
}
