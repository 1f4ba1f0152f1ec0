/*
 * When a comment's delete button is tapped, builds and shows a confirmation dialog with the
 * custom_layout_delete view. Yes goes to DeleteConfirmListener and No to DeleteCancelListener, and
 * both reach the adapter and the comment through this listener's fields.
 */
package pro.trolls.app.adapter;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import social.feed.data.model.Comment;

import pro.trolls.app.R;

class DeleteClickListener implements View.OnClickListener {
    final CommentsAdapter adapter;
    final Comment comment;

    DeleteClickListener(CommentsAdapter adapter, Comment comment) {
        this.adapter = adapter;
        this.comment = comment;
    }

    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
        View dialogLayout = LayoutInflater.from(adapter.context).inflate(R.layout.custom_layout_delete,null);
        builder.setPositiveButton("Yes",new DeleteConfirmListener(this));
        builder.setNegativeButton("No",new DeleteCancelListener(this));
        builder.setView(dialogLayout);
        builder.show();

    }
}
