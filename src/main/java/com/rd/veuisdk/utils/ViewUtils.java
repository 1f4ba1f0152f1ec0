/*
 * Wraps View.findViewById and hands out random ids from one shared Random.
 */
package com.rd.veuisdk.utils;

import android.view.View;

import java.util.Random;

/**
 * View look-ups for the editor's panels and dialogs.
 */
public class ViewUtils {
    private static final Random RANDOM = new Random();

    /**
     * The view with the id inside root; null when root holds none.
     */
    public static View findViewById(View root, int id) {
        return root.findViewById(id);
    }

    /**
     * A random positive id for a new timeline item.
     */
    public static int getRandomId() {
        // nextInt(Integer.MAX_VALUE) returns a value from 0 up to Integer.MAX_VALUE - 1.
        return RANDOM.nextInt(Integer.MAX_VALUE);
    }
}
