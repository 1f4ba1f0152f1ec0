/*
 * Fills both thumbnail fields of the holder with views found by id in source, failing if either id
 * is missing. unbind does nothing, so the fields keep their views.
 */
package pro.trolls.app.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import pro.trolls.app.R;

public class ExploreAdapter$MyViewHolder_ViewBinding implements Unbinder {
  public ExploreAdapter$MyViewHolder_ViewBinding(ExploreAdapter$MyViewHolder target,
      View source) {
    target.thumbnail = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    target.thumbnail1 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.thumbnail1, "field 'thumbnail1'", ImageView.class);
  }

  @Override
  public void unbind() {
  }
}
