package pro.trolls.app.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import pro.trolls.app.R;

/**
 * Looks up each bound view in the row by id and assigns it to the holder field.
 */
public class CommentsAdapter$CommentViewHolder_ViewBinding implements Unbinder {
  public CommentsAdapter$CommentViewHolder_ViewBinding(CommentsAdapter.CommentViewHolder target,
      View source) {
    // The string names the field for the message raised when the view is missing.
    target.delete = butterknife.internal.Utils.c(source, R.id.delete, "field 'delete'", ImageButton.class);
    target.ivUserAvatar = butterknife.internal.Utils.c(source, R.id.ivUserAvatar, "field 'ivUserAvatar'", ImageView.class);
    target.tvComment = butterknife.internal.Utils.c(source, R.id.tvComment, "field 'tvComment'", TextView.class);
    target.tvName = butterknife.internal.Utils.c(source, R.id.tvName, "field 'tvName'", TextView.class);
  }
}
