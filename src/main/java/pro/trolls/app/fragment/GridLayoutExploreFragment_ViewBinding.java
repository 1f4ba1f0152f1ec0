package pro.trolls.app.fragment;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import pro.trolls.app.R;

public class GridLayoutExploreFragment_ViewBinding implements Unbinder {
    public GridLayoutExploreFragment_ViewBinding(GridLayoutExploreFragment gridLayoutExploreFragment, View view) {
        // The string names the field for the error text reported when the view is missing or of
        // the wrong type.
        gridLayoutExploreFragment.fabCreate = Utils.c(view, R.id.btnCreate, "field 'fabCreate'", FloatingActionButton.class);
        gridLayoutExploreFragment.clContent = Utils.c(view, R.id.content, "field 'clContent'", CoordinatorLayout.class);
    }
}
