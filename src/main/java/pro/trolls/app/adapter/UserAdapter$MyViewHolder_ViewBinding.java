/*
 * Connects a row holder of the user post list to its layout: the image, name, detail and close
 * views are looked up by id under the row's root and assigned to the holder. unbind nulls them
 * again. A missing or wrongly typed view throws at construction.
 */
package pro.trolls.app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pro.trolls.app.R;

public class UserAdapter$MyViewHolder_ViewBinding implements Unbinder {
    private UserAdapter.MyViewHolder target;

    public UserAdapter$MyViewHolder_ViewBinding(UserAdapter.MyViewHolder myViewHolder, View view) {
        this.target = myViewHolder;
        myViewHolder.image = (ImageView) Utils.findRequiredViewAsType(view, R.id.image, "field 'image'", ImageView.class);
        myViewHolder.name = (TextView) Utils.findRequiredViewAsType(view, R.id.name, "field 'name'", TextView.class);
        myViewHolder.detail = (TextView) Utils.findRequiredViewAsType(view, R.id.detail, "field 'detail'", TextView.class);
        myViewHolder.close = (ImageView) Utils.findRequiredViewAsType(view, R.id.close, "field 'close'", ImageView.class);
    }

    @Override
    public void unbind() {
        UserAdapter.MyViewHolder target = this.target;
        // Target is cleared after this check, so calling unbind a second time always ends here
        // with IllegalStateException.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.image = null;
        target.name = null;
        target.detail = null;
        target.close = null;
    }
}
