/*
 * Tests the face sticker adapter in a GridView: a sticker whose file is not yet on the device is
 * downloaded from the resource server when its download area is tapped. The listener must then be
 * called with the sticker's local path, and the file must exist there.
 */
package com.rd.veuisdk.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;

import com.rd.veuisdk.R;
import com.rd.veuisdk.manager.FaceInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.common.image.ImageLoader;
import backend.ResourceServer;
import pro.trolls.app.AppHost;

/** The face sticker list: a sticker not on the device is downloaded to its path and picked. */
@RunWith(RobolectricTestRunner.class)
public class FaceFilterAdapterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void tappingDownloadFetchesTheStickerAndPicksIt() throws Exception {
        ResourceServer server = AppHost.resources();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File path = new File(folder.getRoot(), "face.png");
        // The sticker is served as an ordinary file from the test server's root.
        String url = server.root() + "/files/filter/Warm.png";
        FaceFilterAdapter adapter = new FaceFilterAdapter(activity, new ImageLoader(),
                new ArrayList<>(Collections.singletonList(new FaceInfo(url, path.getPath(), path.getPath()))), 0, 4);
        GridView grid = new GridView(activity);
        grid.setAdapter(adapter);
        // The adapter is given the grid as well as set as its adapter, since it uses the grid
        // directly.
        adapter.setGridView(grid);
        List<String> picked = new ArrayList<>();
        adapter.setListener((stickerPath, previousIndex) -> picked.add(stickerPath));

        // The row is built straight from the adapter, with no view to reuse, and its download area
        // is tapped.
        adapter.getView(0, null, grid).findViewById(R.id.down_item_layout).performClick();
        // The download runs in the background, so the test waits for the listener to hear the
        // path.
        AppHost.waitFor(() -> !picked.isEmpty());
        assertEquals(path.getPath(), picked.get(0));
        assertTrue(path.isFile());
    }
}
