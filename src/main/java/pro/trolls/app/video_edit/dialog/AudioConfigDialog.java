/*
 * Shows an audio settings dialog as soon as it is constructed, fills three number fields from
 * static values and writes them back when save is pressed. The static fields are shared by every
 * instance, so values saved in one dialog reappear in the next. A value of 0 stands for "not set"
 * and shows as an empty field. The listener only hears about dismissal; no ConfigData is passed to
 * it.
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

public class AudioConfigDialog {

    private AlertDialog dialog;
    private EditText channelsEdit;
    private EditText sampleRateEdit;
    private EditText bitRateEdit;

    /**
     * Zero means unset: populateFields leaves the field empty for it, and saveFields stores it
     * when a field is empty.
     */
    public static int audioChannels, audioSampleRate, audioBitRate;

    public AudioConfigDialog(Activity context, final ConfigDialogListener listener) {
        LayoutInflater inflater = context.getLayoutInflater();
        View contentView = inflater.inflate(R.layout.edit_audio_config_dialog, null);
        // The positive button, labelled back, has no click handler and only dismisses; saving is
        // on the negative button.
        dialog = new AlertDialog.Builder(context).setView(contentView).setPositiveButton(context.getString(R.string.back),null)
                .setNegativeButton(context.getString(R.string.save), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveFields();
                    }
                }).show();
        dialog.setOnDismissListener(listener);
        // Runs after show(), but the views come from the already inflated contentView, so the
        // fields are bound before any button can be clicked.
        populateFields(contentView);
    }

    private void populateFields(View view) {
        channelsEdit = view.findViewById(R.id.etNumChannels);
        if (audioChannels != 0) {
            channelsEdit.setText("" + audioChannels);
        }
        sampleRateEdit = view.findViewById(R.id.etSampleRate);
        if (audioSampleRate != 0) {
            sampleRateEdit.setText("" + audioSampleRate);
        }
        bitRateEdit = view.findViewById(R.id.etAudioBitRate);
        if (audioBitRate != 0) {
            bitRateEdit.setText("" + audioBitRate);
        }
    }

    private void saveFields() {
        if (channelsEdit != null) {
            if (!TextUtils.isEmpty(channelsEdit.getText())) {
                // Integer.valueOf throws NumberFormatException for text that is not a whole int,
                // e.g. "44.1" or a number beyond int range.
                audioChannels = Integer.valueOf(channelsEdit.getText().toString());
            }else {
                audioChannels = 0;
            }
        }
        if (sampleRateEdit != null) {
            if (!TextUtils.isEmpty(sampleRateEdit.getText())) {
                audioSampleRate = Integer.valueOf(sampleRateEdit.getText().toString());
            }else {
                audioSampleRate = 0;
            }
        }
        if (bitRateEdit != null) {
            if (!TextUtils.isEmpty(bitRateEdit.getText())) {
                audioBitRate = Integer.valueOf(bitRateEdit.getText().toString());
            }else {
                audioBitRate = 0;
            }
        }
    }

}
