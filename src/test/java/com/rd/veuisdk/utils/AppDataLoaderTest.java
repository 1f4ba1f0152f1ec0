/*
 * Fetches the filter list from the resource server replacement and checks the parsed FilterInfo;
 * AppHost.resources() points the editor's configuration at that server. It then stops the server
 * and removes the active network. The same call must now return the same item, which can only come
 * from a cached copy.
 */
package com.rd.veuisdk.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.robolectric.RuntimeEnvironment;

import com.rd.veuisdk.model.FilterInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.ResourceServer;
import pro.trolls.app.AppHost;

/**
 * Resource lists from the server: parsed into the editor's items, and read from the cache while
 * there is no network.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDataLoaderTest {

    @Test
    public void filtersComeFromTheServerAndThenFromTheCache() {
        Context context = RuntimeEnvironment.getApplication();
        ResourceServer server = AppHost.resources();
        List<?> online = AppDataLoader.loadAppDataList(context, server.url(), "filter");
        assertEquals(1, online.size());
        assertEquals("Warm", ((FilterInfo) online.get(0)).getName());
        // The expected cover is built from server.root() plus the file path, so the parsed item
        // must carry a full address, not a relative one.
        String cover = server.root() + "/files/filter/Warm.png";
        assertEquals(cover, ((FilterInfo) online.get(0)).getCover());

        server.stop();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device report no connection. Together with the stopped
        // server, this leaves the loader nothing to fetch from.
        shadowOf(cm).setActiveNetworkInfo(null);
        List<?> offline = AppDataLoader.loadAppDataList(context, server.url(), "filter");
        assertEquals(1, offline.size());
        assertEquals(cover, ((FilterInfo) offline.get(0)).getCover());
    }
}
