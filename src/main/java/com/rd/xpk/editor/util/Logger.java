/*
 * Wraps android.util.Log: debug and info print only while MimeUtil is enabled and otherwise return
 * 0; warnings and errors always print.
 */
package com.rd.xpk.editor.util;

import android.util.Log;

public final class Logger {
    public static int debug (String tag, String msg) {
        return MimeUtil.isEnabled() ? Log.d(tag, msg) : 0;
    }
    
    public static int error (String tag, String msg) {
        return Log.e(tag, msg);
    }
    
    public static int info (String tag, String msg) {
        return MimeUtil.isEnabled() ? Log.i(tag, msg) : 0;
    }
    
    public static int warn (String tag, String msg) {
        return Log.w(tag, msg);
    }
}
