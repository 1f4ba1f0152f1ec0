package pro.trolls.app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pro.trolls.app.R;

/**
 * Binds the four views of a user grid cell. Each id must exist in item_useradapter with a matching
 * type, or binding fails with an error naming the field.
 */
public class UserAdapter$MyViewHolder_ViewBinding implements Unbinder {
    public UserAdapter$MyViewHolder_ViewBinding(UserAdapter.MyViewHolder myViewHolder, View view) {
        myViewHolder.image = (ImageView) Utils.c(view, R.id.image, "field 'image'", ImageView.class);
        myViewHolder.name = (TextView) Utils.c(view, R.id.name, "field 'name'", TextView.class);
        myViewHolder.detail = (TextView) Utils.c(view, R.id.detail, "field 'detail'", TextView.class);
        myViewHolder.close = (ImageView) Utils.c(view, R.id.close, "field 'close'", ImageView.class);
    }
}
