/*
 * Binding class for ContactsActivity: BaseDrawerActivity_ViewBinding first binds the inherited
 * views, then the six contacts-screen views are assigned from the root view. Each lookup is
 * required, so a missing id or wrong view type throws with the quoted field name, and the layout
 * must provide all six.
 */
package pro.trolls.app.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import pro.trolls.app.R;

public class ContactsActivity_ViewBinding extends BaseDrawerActivity_ViewBinding {
    private ContactsActivity target;

    public ContactsActivity_ViewBinding(ContactsActivity target, View source) {
        // The superclass runs first, so inherited fields are set before the screen-specific views.
        super(target, source);

        this.target = target;

        target.contentRoot = Utils.findRequiredViewAsType(source, R.id.contentRoot, "field 'contentRoot'", LinearLayout.class);
        target.rvComments = Utils.findRequiredViewAsType(source, R.id.rvComments, "field 'rvComments'", RecyclerView.class);
        target.llAddComment = Utils.findRequiredViewAsType(source, R.id.llAddComment, "field 'llAddComment'", LinearLayout.class);
        target.etSearch = Utils.findRequiredViewAsType(source, R.id.etSearch, "field 'etSearch'", EditText.class);
        target.btnSearch = Utils.findRequiredViewAsType(source, R.id.btnSearch, "field 'btnSearch'", ImageView.class);
        target.empty = Utils.findRequiredViewAsType(source, R.id.empty, "field 'empty'", LinearLayout.class);
    }
}
