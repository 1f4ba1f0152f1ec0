/*
 * Finds the avatar, the name text and the inbox button of a contact row by id and stores them in
 * the ContactAdapter holder's fields. It keeps no reference to the holder, so unbind leaves the
 * fields set.
 */
package pro.trolls.app.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import pro.trolls.app.R;

public class ContactAdapter$CommentViewHolder_ViewBinding implements Unbinder {
  public ContactAdapter$CommentViewHolder_ViewBinding(ContactAdapter.CommentViewHolder target,
      View source) {
    target.ivUserAvatar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.ivUserAvatar, "field 'ivUserAvatar'", ImageView.class);
    target.tvComment = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tvComment, "field 'tvComment'", TextView.class);
    target.inbox = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.inbox, "field 'inbox'", ImageButton.class);
  }

  @Override
  public void unbind() {}
}
