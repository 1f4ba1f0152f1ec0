package com.rd.veuisdk;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the app's own album (UIConfiguration.useCustomAlbum): an activity of the app that answers
 * ACTION_CUSTOM_ALBUM picks the media and hands their paths back through
 * SdkEntry.onCustomizeAlbum.
 */
public class SdkEntryHandler {
    public static final String ACTION_CUSTOM_ALBUM = "com.rd.veuisdk.action.CUSTOM_ALBUM";
    private static final SdkEntryHandler INSTANCE = new SdkEntryHandler();

    public static SdkEntryHandler getInstance() {
        return INSTANCE;
    }

    public void openCustomAlbum(Activity activity) {
        activity.startActivity(new Intent(ACTION_CUSTOM_ALBUM).setPackage(activity.getPackageName()));
    }
}
