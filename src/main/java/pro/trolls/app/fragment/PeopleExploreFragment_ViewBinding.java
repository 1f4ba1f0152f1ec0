/*
 * Wires a PeopleExploreFragment's fabCreate and clContent fields to the views with ids btnCreate
 * and content under a root view, and nulls them again on unbind.
 */
package pro.trolls.app.fragment;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import pro.trolls.app.R;

public class PeopleExploreFragment_ViewBinding implements Unbinder {
    private PeopleExploreFragment target;

    public PeopleExploreFragment_ViewBinding(PeopleExploreFragment peopleExploreFragment, View view) {
        this.target = peopleExploreFragment;
        // Both lookups are required and typed, so binding fails when either id is absent or its
        // view is of a different class.
        peopleExploreFragment.fabCreate = Utils.findRequiredViewAsType(view, R.id.btnCreate, "field 'fabCreate'", FloatingActionButton.class);
        peopleExploreFragment.clContent = Utils.findRequiredViewAsType(view, R.id.content, "field 'clContent'", CoordinatorLayout.class);
    }

    @Override
    public void unbind() {
        PeopleExploreFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target reference is dropped first, so calling unbind again throws
        // IllegalStateException.
        this.target = null;
        target.fabCreate = null;
        target.clContent = null;
    }
}
