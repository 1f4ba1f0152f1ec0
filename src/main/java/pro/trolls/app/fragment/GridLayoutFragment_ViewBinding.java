/*
 * Binds fabCreate to the view with id btnCreate and clContent to the view with id content for a
 * GridLayoutFragment, and unbind sets both fields back to null.
 */
package pro.trolls.app.fragment;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import pro.trolls.app.R;

public class GridLayoutFragment_ViewBinding implements Unbinder {
    private GridLayoutFragment target;

    public GridLayoutFragment_ViewBinding(GridLayoutFragment gridLayoutFragment, View view) {
        this.target = gridLayoutFragment;
        // Each lookup is required and typed, so it fails if the id is missing from the view or the
        // view has another class.
        gridLayoutFragment.fabCreate = Utils.findRequiredViewAsType(view, R.id.btnCreate, "field 'fabCreate'", FloatingActionButton.class);
        gridLayoutFragment.clContent = Utils.findRequiredViewAsType(view, R.id.content, "field 'clContent'", CoordinatorLayout.class);
    }

    @Override
    public void unbind() {
        GridLayoutFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing the target first makes a repeated unbind throw IllegalStateException rather
        // than run twice.
        this.target = null;
        target.fabCreate = null;
        target.clContent = null;
    }
}
