/*
 * Builds snapshot file names from the current time and, through createPath, full paths under the
 * shared DCIM folder.
 */
package com.rd.recorder;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names for snapshots taken by the recorder: the time of day down to milliseconds.
 */
class FileNamer {

    static String createName(String extension) {
        // Names are unique only to the millisecond, so two calls in the same millisecond give the
        // same name; Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + "." + extension;
    }

    /**
     * A new name in the camera folder, which is created when missing.
     */
    static String createPath(String extension) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        return new File(dir, createName(extension)).getAbsolutePath();
    }
}
