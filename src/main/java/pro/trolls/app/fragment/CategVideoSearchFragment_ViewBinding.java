/*
 * Fills four view fields of CategVideoSearchFragment, namely fabCreate, clContent, search and
 * btnSearch, by looking each id up in the given source view and casting it to the field's type.
 * Each lookup is required, so a layout without one of these ids fails here, and the quoted field
 * name only labels that error.
 */
package pro.trolls.app.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import pro.trolls.app.R;

public class CategVideoSearchFragment_ViewBinding implements Unbinder {

    public CategVideoSearchFragment_ViewBinding(CategVideoSearchFragment target, View source) {
        target.fabCreate = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.btnCreate, "field 'fabCreate'", FloatingActionButton.class);
        target.clContent = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.content, "field 'clContent'", CoordinatorLayout.class);
        target.search = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.search, "field 'search'", LinearLayout.class);
        // onCreateView() later sets btnSearch again with findViewById, using the same id.
        target.btnSearch = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.btnSearch, "field 'btnSearch'", ImageView.class);
    }

    @Override
    public void unbind() {
    }
}
