/*
 * Binds the four view fields of a comment row holder to views found by id in the row layout, and
 * clears them again on unbind. The constructor stores the holder, and unbind may run only once,
 * because it nulls that stored holder and a second call throws.
 */
package pro.trolls.app.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import pro.trolls.app.R;

public class CommentsAdapter$CommentViewHolder_ViewBinding implements Unbinder {
  private CommentsAdapter.CommentViewHolder target;

  public CommentsAdapter$CommentViewHolder_ViewBinding(CommentsAdapter.CommentViewHolder target,
      View source) {
    this.target = target;
    // Each lookup fails with an exception naming the quoted field when the id is not in source, so
    // the row layout must contain all four views.
    target.delete = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.delete, "field 'delete'", ImageButton.class);
    target.ivUserAvatar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.ivUserAvatar, "field 'ivUserAvatar'", ImageView.class);
    target.tvComment = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tvComment, "field 'tvComment'", TextView.class);
    target.tvName = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
  }

  @Override
  public void unbind() {
    CommentsAdapter.CommentViewHolder target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing the stored holder before the fields is what makes any later unbind reach the check
    // above.
    this.target = null;
    target.delete = null;
    target.ivUserAvatar = null;
    target.tvComment = null;
    target.tvName = null;
  }
}
