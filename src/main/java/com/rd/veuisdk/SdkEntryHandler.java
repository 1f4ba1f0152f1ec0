/*
 * Singleton that starts the app's custom album with an intent limited to the app's own package.
 */
package com.rd.veuisdk;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * Opens the app's own album (UIConfiguration.useCustomAlbum): the app's activity that answers
 * ACTION_CUSTOM_ALBUM picks from the media its data names (the device's videos) and hands their
 * paths back through SdkEntry.onCustomizeAlbum.
 */
public class SdkEntryHandler {
    public static final String ACTION_CUSTOM_ALBUM = "com.rd.veuisdk.action.CUSTOM_ALBUM";
    private static final SdkEntryHandler INSTANCE = new SdkEntryHandler();

    public static SdkEntryHandler getInstance() {
        return INSTANCE;
    }

    /**
     * The intent carries the device's video collection as data; when no activity in the package
     * answers the action, startActivity throws ActivityNotFoundException.
     */
    public void openCustomAlbum(Activity activity) {
        activity.startActivity(new Intent(ACTION_CUSTOM_ALBUM, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
                .setPackage(activity.getPackageName()));
    }
}
