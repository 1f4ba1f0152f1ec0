/*
 * Edits the OSD text of a ConfigData in a dialog shown on construction, working on a private copy
 * so the caller's object stays untouched. Saving copies the field text into the copy and passes it
 * to onConfigSaved, after which the dialog dismisses and the same listener gets onDismiss.
 */
package pro.trolls.app.video_edit.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import pro.trolls.app.R;

/**
 * OSD配置弹窗
 */
public class OsdConfigDialog {

    private AlertDialog dialog;
    private ConfigData config = new ConfigData();
    private EditText contentEdit;

    public OsdConfigDialog(Activity activity, ConfigDialogListener listener, ConfigData configData) {
        // Copied first so that bindViews shows the incoming values and pressing back discards any
        // edits.
        config.copyFrom(configData);
        LayoutInflater inflater = activity.getLayoutInflater();
        View contentView = inflater.inflate(R.layout.edit_osd_dialog, null);
        dialog = new AlertDialog.Builder(activity).setView(contentView).setPositiveButton("返回",null)
                .setNegativeButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveContent();
                        // The listener receives this dialog's own copy, not configData.
                        listener.onConfigSaved(config);
                    }
                }).show();
        dialog.setOnDismissListener(listener);

        bindViews(contentView);
    }

    private void bindViews(View contentView) {
        contentEdit = (EditText) contentView.findViewById(R.id.etOsdContent);
        if (!TextUtils.isEmpty(config.osdContent)) {
            contentEdit.setText(config.osdContent);
        }
    }

    private void saveContent() {
        // An empty field stores an empty string.
        config.osdContent = contentEdit.getText().toString();
    }

}
