package pro.trolls.app.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import pro.trolls.app.R;

/**
 * Assigns the two thumbnail views of a grid cell by id, matching gallery_thumbnail.
 */
public class GridLayoutExploreAdapter$MyViewHolder_ViewBinding implements Unbinder {
  public GridLayoutExploreAdapter$MyViewHolder_ViewBinding(GridLayoutExploreAdapter.MyViewHolder target,
      View source) {
    target.thumbnail = butterknife.internal.Utils.c(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    target.thumbnail1 = butterknife.internal.Utils.c(source, R.id.thumbnail1, "field 'thumbnail1'", ImageView.class);
  }
}
