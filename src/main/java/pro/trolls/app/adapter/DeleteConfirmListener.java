/*
 * Handles the Yes button of the delete dialog: it shows a short Delete toast, then asks the
 * CommentsAdapter to send the delete request for the comment held by the DeleteClickListener that
 * opened the dialog.
 */
package pro.trolls.app.adapter;

import android.content.DialogInterface;
import android.widget.Toast;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final DeleteClickListener deleteClickListener;

    DeleteConfirmListener(DeleteClickListener deleteClickListener) {
        this.deleteClickListener = deleteClickListener;
    }

    public void onClick(DialogInterface dialog, int which) {
        Toast.makeText(deleteClickListener.adapter.context,"Delete",Toast.LENGTH_SHORT).show();
        deleteClickListener.adapter.deleteComment(deleteClickListener.comment.getId());
    }
}
