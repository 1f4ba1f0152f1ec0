/*
 * Fills the fabCreate and clContent fields of CategVideoFragment by looking R.id.btnCreate and
 * R.id.content up in the given source view and casting each to its field's type; each lookup is
 * required, so a missing id fails here.
 */
package pro.trolls.app.fragment;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import pro.trolls.app.R;

public class CategVideoFragment_ViewBinding implements Unbinder {

    public CategVideoFragment_ViewBinding(CategVideoFragment target, View source) {
        // The quoted field name only labels the error raised when the id is not found in source.
        target.fabCreate = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.btnCreate, "field 'fabCreate'", FloatingActionButton.class);
        target.clContent = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.content, "field 'clContent'", CoordinatorLayout.class);
    }

    @Override
    public void unbind() {
    }
}
