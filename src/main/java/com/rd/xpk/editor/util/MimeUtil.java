package com.rd.xpk.editor.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

@SuppressWarnings ({ "ConstantConditions", "deprecation" })
public class MimeUtil {
    private static boolean enabled;
    private static Supplier provider;
    
    // Size in bytes of the installed APK file as a decimal string; any failure, such as an unknown
    // package, gives "0".
    public static String getApkSize (Context context) {
        try {
            return (new File(context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).publicSourceDir).length()) + "";
        } catch (Exception e) {
            return "0";
        }
    }
    
    
    // Null for a null or missing file, a directory, or a name ending with a dot; otherwise the
    // lower-cased text after the last dot, e.g. "Clip.MP4" gives "mp4".
    private static String getExtension (File file) {
        String extension = null;
        if (file != null && file.exists() && !file.isDirectory()) {
            String fileName = file.getName();
            if (!fileName.equals("") && !fileName.endsWith(".")) {
                int i = fileName.lastIndexOf(".");
                if (i != -1)
                    extension = fileName.substring(i + 1).toLowerCase(Locale.US);
            }
        }
        return extension;
    }
    
    private static String getExtension (String fileName) {
        String extension = null;
        int i = fileName.lastIndexOf(".");
        if (i != -1)
            extension = fileName.substring(i + 1).toLowerCase(Locale.US);
        return extension;
    }
    
    
    // Overwrites any earlier settings; the context argument is not read.
    public static void init (Context context, boolean isEnabled, Supplier supplier) {
        provider = supplier;
        
        MimeUtil.enabled = isEnabled;
    }
    
    static boolean isEnabled () {
        return enabled;
    }
    
    public static String getMimeType (String file) {
        String extension;
        // Asset paths are judged by name only; any other path must be an existing regular file to
        // yield an extension.
        if (file.startsWith("asset://")) {
            extension = getExtension(file);
        } else {
            extension = getExtension(new File(file));
        }
        if (extension == null) {
            return "file/*";
        }
        String mineType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (!TextUtils.isEmpty(mineType)) {
            return mineType;
        }
        return "file/*";
    }
    
    public static boolean isActive () {
        return enabled;
    }
    
    public static String getProvidedValue () {
        // Null until init supplies a Supplier.
        return provider != null ? provider.get() : null;
    }
    
    public static boolean isAtLeastApi18 () {
        return Build.VERSION.SDK_INT >= 18;
    }
    
    public static boolean isAtLeastApi19 () {
        return Build.VERSION.SDK_INT >= 19;
    }
    
    
    public static boolean isAtLeastApi23 () {
        return Build.VERSION.SDK_INT >= 23;
    }
    
    
    public interface Supplier {
        String get ();
    }
}
