/*
 * Binds the seven views of the image feed cell holder by id and nulls them on unbind.
 * ButterKnife.bind in the holder's constructor finds this class by the holder's binary name plus
 * _ViewBinding. The target field holds the holder until unbind and is null afterwards, which marks
 * the binding as cleared.
 */
package pro.trolls.app.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import butterknife.Unbinder;

import pro.trolls.app.R;

public class UserFeedAdapter$CellFeedViewHolder_ViewBinding implements Unbinder {
  private UserFeedAdapter.CellFeedViewHolder target;

  /**
   * Every lookup is required: a missing id or a view of a different type throws
   * IllegalStateException, and fields bound before it keep their values.
   */
  public UserFeedAdapter$CellFeedViewHolder_ViewBinding(
      UserFeedAdapter.CellFeedViewHolder target, View source) {
    this.target = target;
    target.ivFeedCenter = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.ivFeedCenter, "field 'ivFeedCenter'", ImageView.class);
    target.btnMore = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.btnMore, "field 'btnMore'", ImageButton.class);
    target.tsLikesCounter = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tsLikesCounter, "field 'tsLikesCounter'", TextSwitcher.class);
    target.tsSeenCounter = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tsSeenCounter, "field 'tsSeenCounter'", TextSwitcher.class);
    target.tsCommentCounter = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tsCommentCounter, "field 'tsCommentCounter'", TextSwitcher.class);
    target.group_name = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.group_name, "field 'group_name'", TextView.class);
    target.vImageRoot = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.vImageRoot, "field 'vImageRoot'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    UserFeedAdapter.CellFeedViewHolder target = this.target;
    // Calling unbind twice throws, because the first call left target null.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;
    target.ivFeedCenter = null;
    target.btnMore = null;
    target.tsLikesCounter = null;
    target.tsSeenCounter = null;
    target.tsCommentCounter = null;
    target.group_name = null;
    target.vImageRoot = null;
  }
}
