/*
 * Fills the video cell holder's view fields by looking up each id inside the inflated cell and
 * casting it to the field's type, and clears them again on unbind. ButterKnife.bind reaches this
 * class by the holder's binary name plus _ViewBinding, so renaming or moving the holder breaks the
 * link. The constructor must run before any code touches the fields. Unbind may run once: the
 * target reference doubles as the cleared flag.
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

import pro.trolls.app.R;

public class UserFeedAdapter$CellFeedViewHolderVideo_ViewBinding implements Unbinder {
  private UserFeedAdapter.CellFeedViewHolderVideo target;

  /**
   * All ten ids must exist in source. findRequiredViewAsType throws IllegalStateException naming
   * the field when an id is missing or its view has a different type, and fields assigned before
   * that point keep their values.
   */
  public UserFeedAdapter$CellFeedViewHolderVideo_ViewBinding(
      UserFeedAdapter.CellFeedViewHolderVideo target, View source) {
    this.target = target;
    target.playerView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.player_view, "field 'playerView'", PlayerView.class);
    target.btnMore = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.btnMore, "field 'btnMore'", ImageButton.class);
    target.promote = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.promote, "field 'promote'", TextView.class);
    target.tsLikesCounter = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tsLikesCounter, "field 'tsLikesCounter'", TextSwitcher.class);
    target.tsSeenCounter = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tsSeenCounter, "field 'tsSeenCounter'", TextSwitcher.class);
    target.tsCommentCounter = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tsCommentCounter, "field 'tsCommentCounter'", TextSwitcher.class);
    target.group_name = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.group_name, "field 'group_name'", TextView.class);
    target.vImageRoot = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.vImageRoot, "field 'vImageRoot'", RelativeLayout.class);
    target.thumpnail_image = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.thumpnail_image, "field 'thumpnail_image'", ImageView.class);
    target.fullscreen = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.fullscreen, "field 'fullscreen'", ImageView.class);
  }

  @Override
  public void unbind() {
    UserFeedAdapter.CellFeedViewHolderVideo target = this.target;
    // A second unbind finds target already null and throws here rather than succeeding silently.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;
    target.playerView = null;
    target.btnMore = null;
    target.promote = null;
    target.tsLikesCounter = null;
    target.tsSeenCounter = null;
    target.tsCommentCounter = null;
    target.group_name = null;
    target.vImageRoot = null;
    target.thumpnail_image = null;
    target.fullscreen = null;
  }
}
