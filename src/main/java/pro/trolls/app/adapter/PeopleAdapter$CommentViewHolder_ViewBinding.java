/*
 * Finds the avatar, name text and inbox button of a people row in the root view and stores them in
 * the PeopleAdapter.CommentViewHolder fields. Each lookup throws, naming the field, if the id is
 * missing or has another type.
 */
package pro.trolls.app.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pro.trolls.app.R;

public class PeopleAdapter$CommentViewHolder_ViewBinding implements Unbinder {
  public PeopleAdapter$CommentViewHolder_ViewBinding(final PeopleAdapter.CommentViewHolder commentViewHolder, View view) {
    commentViewHolder.ivUserAvatar = Utils.findRequiredViewAsType(view, R.id.ivUserAvatar, "field 'ivUserAvatar'", ImageView.class);
    commentViewHolder.tvComment = Utils.findRequiredViewAsType(view, R.id.tvComment, "field 'tvComment'", TextView.class);
    commentViewHolder.inbox = Utils.findRequiredViewAsType(view, R.id.inbox, "field 'inbox'", ImageButton.class);
  }
  
   /**
    * Does nothing, so the three fields keep their views after unbind.
    */
   @Override
  public void unbind() {}
}
