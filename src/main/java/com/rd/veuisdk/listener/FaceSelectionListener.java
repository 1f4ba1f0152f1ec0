/*
 * Callback carrying a chosen face sticker's path and the index selected before it.
 */
package com.rd.veuisdk.listener;

/**
 * Told when a face sticker is picked: the sticker's file and the index chosen before.
 */
public interface FaceSelectionListener {
    void onFaceSelected(String path, int previousIndex);
}
