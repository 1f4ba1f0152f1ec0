/*
 * Binds the six view fields of a featured-ad card holder to views found by id in the card layout,
 * and clears all of them on unbind.
 */
package pro.trolls.app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;

import pro.trolls.app.R;

public class FeatureAdAdapter$CellFeedViewHolder_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind; null marks the bindings as already cleared.
   */
  private FeatureAdAdapter.CellFeedViewHolder target;

  public FeatureAdAdapter$CellFeedViewHolder_ViewBinding(FeatureAdAdapter.CellFeedViewHolder target,
      View source) {
    this.target = target;
    // Each lookup fails with an exception naming the quoted field if the id is not in source, so
    // the card layout must contain all six views.
    target.profilePic = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.profilePic, "field 'profilePic'", ImageView.class);
    target.name = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.budget = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.budget, "field 'budget'", TextView.class);
    target.applied_count = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.applied_count, "field 'applied_count'", TextView.class);
    target.description = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    // The layout id is card_view while the field is named cardView.
    target.cardView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.card_view, "field 'cardView'", CardView.class);
  }

  @Override
  public void unbind() {
    FeatureAdAdapter.CellFeedViewHolder target = this.target;
    // A second unbind throws here instead of clearing the fields twice.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;
    target.profilePic = null;
    target.name = null;
    target.budget = null;
    target.applied_count = null;
    target.description = null;
    target.cardView = null;
  }
}
