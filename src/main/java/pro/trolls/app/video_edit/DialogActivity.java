/*
 * Shows a dialog layout with two trim buttons. onClick starts the SDK video trim with mode 0 or
 * mode 1 depending on the button's id, then closes the dialog.
 */
package pro.trolls.app.video_edit;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.rd.veuisdk.SdkEntry;

import pro.trolls.app.R;

public class DialogActivity extends Activity {

    public void onClick(View v) {
        int id = v.getId();
        // Clicks from views with any other id are ignored and leave the dialog open.
        if (id == R.id.btnTrimVideo) {
            SdkEntry.videoTrim(this, 0);
            finish();
        } else if (id == R.id.btnTrimVideoTime) {
            SdkEntry.videoTrim(this, 1);
            finish();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_activity_dialog);
    }
}
