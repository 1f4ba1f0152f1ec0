/*
 * Initializes Fresco once per process with the editor's downloader; later calls find it
 * initialized and do nothing.
 */
package pro.trolls.app.video_edit;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.rd.veuisdk.utils.HttpClientFactory;

/**
 * Starts the services the editor's screens rely on: Fresco's image pipeline, fetching over the
 * editor's OkHttp client.
 */
public class ServiceInitializer {

    public static void initialize(Context context) {
        if (!Fresco.hasBeenInitialized()) {
            // The downloader wraps the editor's own HTTP client, so images load through it.
            Fresco.initialize(context, HttpClientFactory.createDownloader(context, HttpClientFactory.createHttpClient()).build());
        }
    }
}
