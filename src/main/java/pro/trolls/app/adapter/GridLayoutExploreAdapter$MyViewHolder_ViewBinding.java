/*
 * Binds the two thumbnail image views of a grid cell holder by id and clears them on unbind.
 * unbind may run only once, because it nulls the stored target and a second call throws.
 */
package pro.trolls.app.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import pro.trolls.app.R;

public class GridLayoutExploreAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private GridLayoutExploreAdapter.MyViewHolder target;

  public GridLayoutExploreAdapter$MyViewHolder_ViewBinding(GridLayoutExploreAdapter.MyViewHolder target,
      View source) {
    this.target = target;
    // Both ids must exist in the gallery cell layout, or construction fails with an exception
    // naming the field.
    target.thumbnail = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    target.thumbnail1 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.thumbnail1, "field 'thumbnail1'", ImageView.class);
  }

  @Override
  public void unbind() {
    GridLayoutExploreAdapter.MyViewHolder target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;
    target.thumbnail = null;
    target.thumbnail1 = null;
  }
}
