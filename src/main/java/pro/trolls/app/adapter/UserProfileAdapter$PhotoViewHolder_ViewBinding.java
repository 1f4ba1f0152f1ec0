package pro.trolls.app.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;

import pro.trolls.app.R;

/**
 * Binds the photo holder's root and image by id; both views must exist in the layout.
 */
public class UserProfileAdapter$PhotoViewHolder_ViewBinding implements Unbinder {
  public UserProfileAdapter$PhotoViewHolder_ViewBinding(
      UserProfileAdapter.PhotoViewHolder target, View source) {
    target.flRoot = butterknife.internal.Utils.c(source, R.id.flRoot, "field 'flRoot'", FrameLayout.class);
    target.ivPhoto = butterknife.internal.Utils.c(source, R.id.ivPhoto, "field 'ivPhoto'", ImageView.class);
  }
}
