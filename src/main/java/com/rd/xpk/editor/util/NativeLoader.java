/*
 * Loads three native libraries in a fixed order, then runs SurfaceRenderer.initStatic; the flag is
 * set last, so a failed load leaves it false and a later call tries again.
 */
package com.rd.xpk.editor.util;

import com.rd.xpk.editor.SurfaceRenderer;

@SuppressWarnings ("SameParameterValue")
public class NativeLoader {
    private static boolean loaded = false;
    
    public static boolean isLoaded () {
        return loaded;
    }
    
    public static void loadLibraries () {
        if (loaded) return;
        
        System.loadLibrary("RdBase");
        System.loadLibrary("RdVECore");
        System.loadLibrary("RdVECoreImpl");
        SurfaceRenderer.initStatic();
        loaded = true;
    }
}
