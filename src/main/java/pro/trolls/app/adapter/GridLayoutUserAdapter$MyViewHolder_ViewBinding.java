package pro.trolls.app.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pro.trolls.app.R;

/**
 * Assigns each bound view of MyViewHolder from the inflated item layout.
 */
public class GridLayoutUserAdapter$MyViewHolder_ViewBinding implements Unbinder {
  public GridLayoutUserAdapter$MyViewHolder_ViewBinding(GridLayoutUserAdapter.MyViewHolder target,
      View source) {
    // Both thumbnail views are required; binding fails if the layout lacks either id or holds
    // another view type there.
    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    target.thumbnail1 = Utils.findRequiredViewAsType(source, R.id.thumbnail1, "field 'thumbnail1'", ImageView.class);
  }
}
