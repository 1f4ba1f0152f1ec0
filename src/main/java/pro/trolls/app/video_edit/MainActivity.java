/*
 * The editor's launch screen: each button opens an SDK screen for a result, opens a settings
 * dialog, or fetches the AE template list. The caption settings live in configData, which is
 * replaced whenever the caption dialog saves and is handed to the recorder. The custom-album
 * choice is written into the SDK's shared UI configuration before the media picker opens. Every
 * editing screen returns under REQUEST_EDIT, and onActivityResult passes the "edit_result" path to
 * publishing only when fromApp was set at start.
 */
package pro.trolls.app.video_edit;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.rd.veuisdk.AEDetailActivity;
import com.rd.veuisdk.SdkEntry;
import com.rd.veuisdk.SelectMediaActivity;
import com.rd.veuisdk.ae.model.AETemplateInfo;
import com.rd.veuisdk.demo.zishuo.ZiShuoActivity;
import com.rd.veuisdk.template.AETemplateLoader;
import com.rd.veuisdk.utils.AppDataLoader;
import com.rd.veuisdk.utils.DialogToastUtils;

import org.json.JSONException;

import java.io.File;
import java.util.List;

import app.device.TaskExecutor;

import pro.trolls.app.R;
import pro.trolls.app.activity.PublishActivity;
import pro.trolls.app.video_edit.dialog.AudioConfigDialog;
import pro.trolls.app.video_edit.dialog.ConfigData;
import pro.trolls.app.video_edit.dialog.ConfigDialogListener;
import pro.trolls.app.video_edit.dialog.OsdConfigDialog;

/**
 * The video editor's home, started by the feed's create button with the extra "fromApp": opens the
 * editor's jobs (pick media and edit, trim, the app's own album, text video, AE templates) and its
 * caption and audio settings. Started from the app, an edited video goes on to be published.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, ConfigDialogListener {
    /**
     * The one request code all editing screens share, so onActivityResult treats their results
     * alike.
     */
    private static final int REQUEST_EDIT = 1;

    /**
     * False unless the starting intent carried "fromApp" as true; when true, a finished edit
     * leaves this screen for publishing.
     */
    private boolean fromApp;
    /**
     * Starts with ConfigData's defaults, so the recorder gets a config even when the dialog was
     * never saved.
     */
    private ConfigData configData = new ConfigData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_activity_main);
        fromApp = getIntent().getBooleanExtra("fromApp", false);
        findViewById(R.id.btnEditMedia).setOnClickListener(this);
        findViewById(R.id.btnTrim).setOnClickListener(this);
        findViewById(R.id.btnCustomAlbum).setOnClickListener(this);
        findViewById(R.id.btnTextVideo).setOnClickListener(this);
        findViewById(R.id.btnOsdConfig).setOnClickListener(this);
        findViewById(R.id.btnAudioConfig).setOnClickListener(this);
        findViewById(R.id.btnAETemplate).setOnClickListener(this);
        findViewById(R.id.btnRecordVideo).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnEditMedia || id == R.id.btnCustomAlbum) {
            // the custom album's edit adds clips from the app's own album (AlbumActivity, opened by the sort screen)
            SdkEntry.getSdkService().getUIConfig().useCustomAlbum = id == R.id.btnCustomAlbum;
            startActivityForResult(new Intent(this, SelectMediaActivity.class), REQUEST_EDIT);
        } else if (id == R.id.btnTrim) {
            // Trim starts without a result, so whatever it produces never reaches publishing here.
            startActivity(new Intent(this, DialogActivity.class));
        } else if (id == R.id.btnTextVideo) {
            startActivityForResult(new Intent(this, ZiShuoActivity.class), REQUEST_EDIT);
        } else if (id == R.id.btnOsdConfig) {
            // The dialog gets the current settings and reports a save back through onConfigSaved.
            new OsdConfigDialog(this, this, configData);
        } else if (id == R.id.btnAudioConfig) {
            new AudioConfigDialog(this, this);
        } else if (id == R.id.btnAETemplate) {
            loadTemplates();
        } else if (id == R.id.btnRecordVideo) {
            // ConfigData travels as a parcelable extra; the recorder reads its caption from
            // "config".
            startActivityForResult(new Intent(this, RecorderActivity.class).putExtra("config", configData), REQUEST_EDIT);
        }
    }

    /**
     * The AE templates of the resource server, listed in a dialog; the picked one opens its
     * detail screen, whose edited video comes back as an edit.
     */
    private void loadTemplates() {
        final String url = SdkEntry.getSdkService().getUIConfig().aeTemplateUrl;
        // The network fetch runs off the main thread, and only showing the list goes back to it.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final String json = AppDataLoader.requestByType(url, "template");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showTemplates(json);
                    }
                });
            }
        });
    }

    private void showTemplates(String json) {
        final List<AETemplateInfo> templates;
        try {
            // A list that fails to parse shows a check-the-network toast and no dialog.
            templates = AETemplateLoader.parseList(json);
        } catch (JSONException | RuntimeException e) {
            DialogToastUtils.showToastById(this, 0, R.string.please_check_network, 0);
            return;
        }
        // names[i] is the name of templates[i], so the dialog's index picks the same template.
        CharSequence[] names = new CharSequence[templates.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = templates.get(i).getName();
        }
        DialogToastUtils.showListDialog(this, getString(R.string.edit_ae_template), names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AEDetailActivity.start(MainActivity.this, templates.get(which), REQUEST_EDIT);
            }
        });
    }

    @Override
    public void onConfigSaved(ConfigData config) {
        // Later dialog openings and recordings use this saved copy.
        configData = config;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_EDIT || resultCode != RESULT_OK || data == null) {
            return;
        }
        String path = data.getStringExtra("edit_result");
        // When started from elsewhere, or given no path, the result is dropped and this screen
        // stays.
        if (fromApp && !TextUtils.isEmpty(path)) {
            Intent publish = new Intent(this, PublishActivity.class);
            publish.putExtra("path_video", path);
            publish.putExtra("uri", Uri.fromFile(new File(path)).toString());
            publish.putExtra("type", "video");
            startActivity(publish);
            // Finishing means Back from publishing skips this screen.
            finish();
        }
    }
}
