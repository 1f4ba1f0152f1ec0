package pro.trolls.app.fragment;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import pro.trolls.app.R;

/**
 * Assigns fabCreate and clContent of GridLayoutFragment from the given view by resource id.
 */
public class GridLayoutFragment_ViewBinding implements Unbinder {
    public GridLayoutFragment_ViewBinding(GridLayoutFragment gridLayoutFragment, View view) {
        // The description string is used to name the field in the binding error message.
        gridLayoutFragment.fabCreate = Utils.c(view, R.id.btnCreate, "field 'fabCreate'", FloatingActionButton.class);
        gridLayoutFragment.clContent = Utils.c(view, R.id.content, "field 'clContent'", CoordinatorLayout.class);
    }
}
