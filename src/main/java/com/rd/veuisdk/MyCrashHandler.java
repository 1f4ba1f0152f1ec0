/*
 * Installs itself as the process's default uncaught exception handler. On a crash it writes the
 * thread name and stack trace to a file, replacing the last one, then chains to the handler it
 * replaced.
 */
package com.rd.veuisdk;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Keeps the last uncaught exception's stack trace in the app's files ("crash.log"), then hands the
 * exception on to the handler that was there before.
 */
public class MyCrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "MyCrashHandler";
    private static final MyCrashHandler instance = new MyCrashHandler();
    private Thread.UncaughtExceptionHandler previous;
    private File logFile;

    public static MyCrashHandler getInstance() {
        return instance;
    }

    /**
     * Can run more than once: the check keeps the handler from storing itself as previous, which
     * would make uncaughtException call itself.
     */
    public void init(Context context) {
        logFile = new File(context.getFilesDir(), "crash.log");
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // FileWriter without append truncates, so the file only holds the latest crash.
        try (PrintWriter writer = new PrintWriter(new FileWriter(logFile))) {
            writer.println(thread.getName());
            throwable.printStackTrace(writer);
        } catch (IOException e) {
            Log.e(TAG, "crash log not written", e);
        }
        // With no earlier handler the exception goes no further than here.
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
