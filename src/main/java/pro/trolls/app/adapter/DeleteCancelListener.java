/*
 * Handles the No button of the delete confirmation dialog by showing a short Abort toast through
 * the adapter's context; nothing is sent and the comment is left as it is.
 */
package pro.trolls.app.adapter;

import android.content.DialogInterface;
import android.widget.Toast;

class DeleteCancelListener implements DialogInterface.OnClickListener{
    final DeleteClickListener deleteClickListener;

    DeleteCancelListener(DeleteClickListener deleteClickListener) {
        this.deleteClickListener = deleteClickListener;
    }

    public void onClick(DialogInterface dialog, int which) {
        Toast.makeText(deleteClickListener.adapter.context,"Abort",Toast.LENGTH_SHORT).show();
    }
}
