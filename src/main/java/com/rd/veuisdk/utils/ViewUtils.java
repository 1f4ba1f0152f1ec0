package com.rd.veuisdk.utils;

import android.view.View;

/**
 * View look-ups for the editor's panels and dialogs.
 */
public class ViewUtils {

    /**
     * The view with the id inside root; null when root holds none.
     */
    public static View findViewById(View root, int id) {
        return root.findViewById(id);
    }
}
