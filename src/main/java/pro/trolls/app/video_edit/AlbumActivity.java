/*
 * Lets the user pick one media item for the editing SDK. onCreate starts a pick activity with
 * request code 1. onActivityResult turns the returned URI into a file path and hands a one-element
 * or empty list to SdkEntry.onCustomizeAlbum.
 */
package pro.trolls.app.video_edit;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.rd.veuisdk.SdkEntry;

import java.util.ArrayList;

public class AlbumActivity extends Activity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the one used in onCreate. Cancelled or unrelated results skip the
        // lookup and go straight to finish.
        if (resultCode == Activity.RESULT_OK && requestCode == 1 && data != null) {
            ArrayList<String> pathList = new ArrayList<>();
            Uri uri = data.getData();
            // A file-scheme URI already holds the path. Any other scheme, such as content, is
            // resolved by querying its DATA column.
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                pathList.add(uri.getPath());
            } else {
                String[] proj = {MediaStore.Video.Media.DATA};
                Cursor actualimagecursor = getContentResolver().query(uri, proj, null, null, null);
                if (actualimagecursor != null) {
                    // Only the first row is read. If the cursor has no rows, the list stays empty
                    // and is still passed to the SDK.
                    if (actualimagecursor.moveToFirst()) {
                        String img_path = actualimagecursor.getString(actualimagecursor.getColumnIndex(proj[0]));
                        pathList.add(img_path);
                    }
                    actualimagecursor.close();
                }
            }
            SdkEntry.onCustomizeAlbum(this, pathList);
        }
        // Called for every result, matched or not, so this activity never stays on screen after
        // the picker returns.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pick intent reuses the data URI this activity was started with as the collection to
        // choose from.
        Intent intent = new Intent(Intent.ACTION_PICK, getIntent().getData());
        startActivityForResult(intent, 1);
    }

}
