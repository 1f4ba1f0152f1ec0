/*
 * Assigns the eight detail views of the feature-ad detail activity from a source view, after the
 * drawer parent binding has run. Every lookup is required and typed, so the detail layout has to
 * hold each id with the matching view class, or binding throws before the activity uses the
 * fields.
 */
package pro.trolls.app.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import pro.trolls.app.R;

public class FeatureAdInsideActivity_ViewBinding extends BaseDrawerActivity_ViewBinding {
    private FeatureAdInsideActivity target6;

    public FeatureAdInsideActivity_ViewBinding(FeatureAdInsideActivity target, View source) {
        super(target, source);
        this.target6 = target;
        // profilePic only needs to be an ImageView, the type Picasso loads into.
        target.profilePic = Utils.findRequiredViewAsType(source, R.id.profilePic, "field 'profilePic'", ImageView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
        target.name2 = Utils.findRequiredViewAsType(source, R.id.name2, "field 'name2'", TextView.class);
        target.budget = Utils.findRequiredViewAsType(source, R.id.budget, "field 'budget'", TextView.class);
        target.left_days = Utils.findRequiredViewAsType(source, R.id.left_days, "field 'left_days'", TextView.class);
        target.ad_length = Utils.findRequiredViewAsType(source, R.id.ad_length, "field 'ad_length'", TextView.class);
        target.rate = Utils.findRequiredViewAsType(source, R.id.rate, "field 'rate'", TextView.class);
        target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    }
}
