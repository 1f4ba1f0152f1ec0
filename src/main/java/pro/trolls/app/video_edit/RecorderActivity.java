/*
 * Holds one camera recording session. Once the three permissions are checked, openCamera applies
 * the audio settings, attaches the preview with this screen's listener and puts the caption
 * overlay on it. The record button is a two-state toggle keyed on whether path is set. The
 * listener's progress and finish calls decide what goes back to the caller. A finish with a
 * positive code returns the path under RESULT_OK; any other end leaves the result unset, and the
 * caller ignores it.
 */
package pro.trolls.app.video_edit;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rd.recorder.OsdOverlay;
import com.rd.recorder.api.RecordConfig;
import com.rd.recorder.api.RecorderFacade;
import com.rd.recorder.api.RecorderListener;
import com.rd.recorder.param.AudioParams;

import java.io.File;

import pro.trolls.app.R;
import pro.trolls.app.video_edit.dialog.AudioConfigDialog;
import pro.trolls.app.video_edit.dialog.ConfigData;

/**
 * The hub's camera recorder: the camera preview with the hub's caption (the extra "config") over
 * it and the hub's audio settings; one button records to a file and stops again. A recording goes
 * back as an edit ("edit_result"); one stopped before anything was recorded goes back as nothing.
 * The recorder's entry names say other things than they do (see the README).
 */
public class RecorderActivity extends Activity implements View.OnClickListener {
    /** What the recorder checks before it makes its preview. */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    /**
     * Its label turns to "complete" once a recording has a file.
     */
    private Button recordButton;
    /**
     * Null until the first tap; once set, it marks that the next tap ends the recording.
     */
    private String path;
    /**
     * The latest value from onProgress; if it is still 0 at the second tap, nothing was recorded.
     */
    private int recordedMs;

    private final RecorderListener listener = new RecorderListener() {
        @Override
        public void onProgress(int recorded, int direction, int delay) {
            recordedMs = recorded;
        }

        @Override
        public void onStart(int code, String msg) {
        }

        @Override
        public void onStop(int code, String msg) {
        }

        @Override
        public void onPause(int code, String msg) {
        }

        @Override
        public void onResume(int code, String msg) {
        }

        @Override
        public void onFinish(int code, String msg) {
            // A zero or negative code gives no result, so the caller sees a cancel.
            if (code > 0) {
                setResult(RESULT_OK, new Intent().putExtra("edit_result", path));
            }
            // Ends the screen on every finish, with or without a result.
            finish();
        }

        @Override
        public void onInfo(int code, String msg) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_activity_recorder);
        recordButton = findViewById(R.id.btnRecord);
        recordButton.setOnClickListener(this);
        for (String permission : PERMISSIONS) {
            // One missing permission is enough to ask for all three at once and put off the
            // preview until the answer.
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(PERMISSIONS, 1);
                return;
            }
        }
        openCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // what is still refused, the recorder itself reports (onPause -101)
        openCamera();
    }

    /**
     * The hub's audio settings (0 is "not set": the recorder's default stays), the preview in the
     * layout and the caption over it.
     */
    private void openCamera() {
        RecordConfig config = new RecordConfig();
        AudioParams audio = config.getAudioParams();
        // Example: audioChannels 2 and audioSampleRate 0 give 2 channels and the recorder's own
        // sample rate.
        config.setAudioFormat(orDefault(AudioConfigDialog.audioChannels, audio.getChannels()),
                orDefault(AudioConfigDialog.audioSampleRate, audio.getSampleRate()),
                orDefault(AudioConfigDialog.audioBitRate, audio.getBitrate()));
        RecorderFacade.setConfig(config);
        RecorderFacade.attachPreview((RelativeLayout) findViewById(R.id.rlPreview), listener);
        // The caption is read once here; the overlay's text view shows it, and refresh changes
        // nothing.
        final String caption = ((ConfigData) getIntent().getParcelableExtra("config")).osdContent;
        RecorderFacade.setOverlay(new OsdOverlay(this) {
            @Override
            protected View createView(Context context) {
                TextView text = new TextView(context);
                text.setText(caption);
                return text;
            }

            @Override
            protected void refresh() {
            }

            @Override
            protected void onViewAdded(View overlayView) {
            }
        });
    }

    /**
     * Zero stands for an unset setting and falls back; any other value, negative included, is used
     * as given.
     */
    private static int orDefault(int value, int unset) {
        return value != 0 ? value : unset;
    }

    @Override
    public void onClick(View v) {
        if (path == null) {
            // The milliseconds in the name give each recording its own file under the app's
            // external files folder.
            path = new File(getExternalFilesDir(null), "record_" + System.currentTimeMillis() + ".mp4").getPath();
            RecorderFacade.addAudioFile(path); // record to the file
            recordButton.setText(R.string.complete);
        } else {
            RecorderFacade.startPreview(); // stop recording: the listener hears onFinish
            // With a recording under way, the screen waits for onFinish to close it.
            if (recordedMs == 0) {
                finish(); // nothing recorded: nothing to hand on
            }
        }
    }

    @Override
    protected void onDestroy() {
        RecorderFacade.pauseRecording(); // release everything
        super.onDestroy();
    }
}
