/*
 * Remembers one popup through a weak reference, so a panel can close it later without keeping it
 * alive.
 */
package com.rd.veuisdk.ui;

import android.widget.PopupWindow;

import java.lang.ref.WeakReference;

/**
 * Keeps the editor's open popup, so a panel that goes away can close it.
 */
public class PopupHelper {
    private static WeakReference<PopupWindow> popupRef;

    public static void setPopup(PopupWindow popup) {
        // Replaces any earlier popup; only the last one is tracked.
        popupRef = new WeakReference<>(popup);
    }

    /**
     * Closes the popup if it is still showing.
     */
    public static void dismiss() {
        PopupWindow popup = popupRef != null ? popupRef.get() : null;
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        // Cleared after closing, so a second call does nothing.
        popupRef = null;
    }
}
