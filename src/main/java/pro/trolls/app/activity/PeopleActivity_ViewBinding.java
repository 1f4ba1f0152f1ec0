/*
 * Butter Knife binding for PeopleActivity: after the base binding runs, it looks up five view
 * fields by id in the source view and assigns them to the target. Each lookup is required, so a
 * missing id or a view of the wrong type fails binding with the quoted field name.
 */
package pro.trolls.app.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import pro.trolls.app.R;

public class PeopleActivity_ViewBinding extends BaseDrawerSearchActivity_ViewBinding {
    private PeopleActivity target;

    public PeopleActivity_ViewBinding(PeopleActivity target, View source) {
        super(target, source);
        this.target = target;
        target.contentRoot = Utils.findRequiredViewAsType(source, R.id.contentRoot, "field 'contentRoot'", LinearLayout.class);
        target.rvComments = Utils.findRequiredViewAsType(source, R.id.rvComments, "field 'rvComments'", RecyclerView.class);
        target.llAddComment = Utils.findRequiredViewAsType(source, R.id.llAddComment, "field 'llAddComment'", LinearLayout.class);
        target.etSearch = Utils.findRequiredViewAsType(source, R.id.etSearch, "field 'etSearch'", EditText.class);
        target.btnSearch = Utils.findRequiredViewAsType(source, R.id.btnSearch, "field 'btnSearch'", ImageView.class);
    }
}
