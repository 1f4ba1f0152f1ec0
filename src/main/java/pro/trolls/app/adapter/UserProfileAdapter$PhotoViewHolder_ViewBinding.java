/*
 * Looks up the photo holder's root frame and image by id and stores them in the holder's fields,
 * then nulls both on unbind. A missing id or a mismatched type throws IllegalStateException.
 * target is null after unbind, so a second call throws.
 */
package pro.trolls.app.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;

import pro.trolls.app.R;

public class UserProfileAdapter$PhotoViewHolder_ViewBinding implements Unbinder {
  private UserProfileAdapter.PhotoViewHolder target;

  public UserProfileAdapter$PhotoViewHolder_ViewBinding(
      UserProfileAdapter.PhotoViewHolder target, View source) {
    this.target = target;
    target.flRoot = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.flRoot, "field 'flRoot'", FrameLayout.class);
    target.ivPhoto = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.ivPhoto, "field 'ivPhoto'", ImageView.class);
  }

  @Override
  public void unbind() {
    UserProfileAdapter.PhotoViewHolder target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;
    target.flRoot = null;
    target.ivPhoto = null;
  }
}
