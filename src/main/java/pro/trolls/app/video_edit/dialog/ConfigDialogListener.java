/*
 * A dismiss listener that is also handed the edited ConfigData when a dialog saves.
 */
package pro.trolls.app.video_edit.dialog;

import android.content.DialogInterface;

public interface ConfigDialogListener extends DialogInterface.OnDismissListener {

    void onConfigSaved(ConfigData config);

}
