/*
 * Looks up the two thumbnail ImageViews of a grid cell and stores them on
 * GridLayoutUserAdapter.MyViewHolder, failing with an exception that names the field when either
 * view is missing or has another type; unbind clears both fields again.
 */
package pro.trolls.app.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pro.trolls.app.R;

public class GridLayoutUserAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private GridLayoutUserAdapter.MyViewHolder target;

  public GridLayoutUserAdapter$MyViewHolder_ViewBinding(GridLayoutUserAdapter.MyViewHolder target,
      View source) {
    this.target = target;
    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    target.thumbnail1 = Utils.findRequiredViewAsType(source, R.id.thumbnail1, "field 'thumbnail1'", ImageView.class);
  }

  @Override
  public void unbind() {
    GridLayoutUserAdapter.MyViewHolder target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;
    target.thumbnail = null;
    target.thumbnail1 = null;
  }
}
