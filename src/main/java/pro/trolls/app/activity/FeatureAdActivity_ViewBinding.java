/*
 * Binds the feature-ad activity's CoordinatorLayout field from the content id after the drawer
 * parent binding runs; a missing id or another view type makes the lookup throw.
 */
package pro.trolls.app.activity;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.internal.Utils;

import pro.trolls.app.R;

public class FeatureAdActivity_ViewBinding extends BaseDrawerActivity_ViewBinding {
    private FeatureAdActivity target5;

    public FeatureAdActivity_ViewBinding(FeatureAdActivity target, View source) {
        super(target, source);
        this.target5 = target;
        target.clContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'clContent'", CoordinatorLayout.class);
    }
}
