/*
 * Binding class for CommentsActivity: it first lets BaseActivity_ViewBinding bind the inherited
 * views, then assigns the seven comment-screen views from the root view. Every lookup here is
 * required, so findRequiredViewAsType throws with the quoted field name if the id is missing or
 * the view has another type. The layout must therefore provide all seven ids.
 */
package pro.trolls.app.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import pro.trolls.app.R;
import pro.trolls.app.view.SendCommentButton;

public class CommentsActivity_ViewBinding extends BaseActivity_ViewBinding {
    private CommentsActivity target;

    public CommentsActivity_ViewBinding(CommentsActivity target, View source) {
        // The superclass runs first, so inherited fields such as the toolbar are set before the
        // screen-specific views.
        super(target, source);

        // A separate reference to the target is kept here, beside the one held by the superclass.
        this.target = target;

        target.contentRoot = Utils.findRequiredViewAsType(source, R.id.contentRoot, "field 'contentRoot'", LinearLayout.class);
        target.rvComments = Utils.findRequiredViewAsType(source, R.id.rvComments, "field 'rvComments'", RecyclerView.class);
        target.llAddComment = Utils.findRequiredViewAsType(source, R.id.llAddComment, "field 'llAddComment'", LinearLayout.class);
        target.etComment = Utils.findRequiredViewAsType(source, R.id.etComment, "field 'etComment'", EditText.class);
        target.btnSendComment = Utils.findRequiredViewAsType(source, R.id.btnSendComment, "field 'btnSendComment'", SendCommentButton.class);
        target.commentsClose = Utils.findRequiredViewAsType(source, R.id.commentsClose, "field 'commentsClose'", ImageButton.class);
        target.empty_comment = Utils.findRequiredViewAsType(source, R.id.empty_comment, "field 'empty_comment'", TextView.class);
    }
}
