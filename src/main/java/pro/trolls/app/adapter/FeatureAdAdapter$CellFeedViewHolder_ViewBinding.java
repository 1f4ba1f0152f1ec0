package pro.trolls.app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;

import pro.trolls.app.R;

/**
 * Assigns the picture, texts and card view of a feature ad row by id, matching the names in
 * item_feature_ad.
 */
public class FeatureAdAdapter$CellFeedViewHolder_ViewBinding implements Unbinder {
  public FeatureAdAdapter$CellFeedViewHolder_ViewBinding(FeatureAdAdapter.CellFeedViewHolder target,
      View source) {
    // The quoted string names the field for the error raised when the id is missing.
    target.profilePic = butterknife.internal.Utils.c(source, R.id.profilePic, "field 'profilePic'", ImageView.class);
    target.name = butterknife.internal.Utils.c(source, R.id.name, "field 'name'", TextView.class);
    target.budget = butterknife.internal.Utils.c(source, R.id.budget, "field 'budget'", TextView.class);
    target.applied_count = butterknife.internal.Utils.c(source, R.id.applied_count, "field 'applied_count'", TextView.class);
    target.description = butterknife.internal.Utils.c(source, R.id.description, "field 'description'", TextView.class);
    target.cardView = butterknife.internal.Utils.c(source, R.id.card_view, "field 'cardView'", CardView.class);
  }
}
