/*
 * Assigns the toolbar and ivLogo fields of a BaseSearchActivity from a root view and clears them
 * again on unbind. Both lookups are optional, so a layout missing either id leaves that field null
 * instead of failing.
 */
package pro.trolls.app.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pro.trolls.app.R;

public class BaseSearchActivity_ViewBinding implements Unbinder {
    private BaseSearchActivity target;

    public BaseSearchActivity_ViewBinding(BaseSearchActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findOptionalViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.ivLogo = Utils.findOptionalViewAsType(source, R.id.ivLogo, "field 'ivLogo'", ImageView.class);
    }

    @Override
    public void unbind() {
        BaseSearchActivity target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The reference is dropped before the fields are cleared, so any later unbind call hits
        // the exception above.
        this.target = null;
        target.toolbar = null;
        target.ivLogo = null;
    }
}
