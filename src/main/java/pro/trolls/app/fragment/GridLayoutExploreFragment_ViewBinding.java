/*
 * Assigns the fragment's fabCreate and clContent fields from the views with ids btnCreate and
 * content inside a given root view, and clears them again on unbind.
 */
package pro.trolls.app.fragment;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import pro.trolls.app.R;

public class GridLayoutExploreFragment_ViewBinding implements Unbinder {
    private GridLayoutExploreFragment target;

    public GridLayoutExploreFragment_ViewBinding(GridLayoutExploreFragment gridLayoutExploreFragment, View view) {
        this.target = gridLayoutExploreFragment;
        // Both views are required; the lookup fails when either id is missing from the view or has
        // a different type.
        gridLayoutExploreFragment.fabCreate = Utils.findRequiredViewAsType(view, R.id.btnCreate, "field 'fabCreate'", FloatingActionButton.class);
        gridLayoutExploreFragment.clContent = Utils.findRequiredViewAsType(view, R.id.content, "field 'clContent'", CoordinatorLayout.class);
    }

    @Override
    public void unbind() {
        GridLayoutExploreFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared before the fields, so a second unbind throws instead of silently
        // running again.
        this.target = null;
        target.fabCreate = null;
        target.clContent = null;
    }
}
