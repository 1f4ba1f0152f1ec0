/*
 * Application subclass that sets up the video editing SDK once per process. onCreate runs initSdk,
 * which turns on debug logging, resolves an "rdve" storage directory, initializes the SDK with
 * that path and a built config, and then installs the crash handler and ServiceInitializer. After
 * that, the language helper is initialized. attachBaseContext wraps the base context in the stored
 * app language.
 */
package pro.trolls.app.video_edit;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.rd.veuisdk.MyCrashHandler;
import com.rd.veuisdk.SdkEntry;
import com.rd.veuisdk.manager.ChangeLanguageHelper;

import java.io.File;

public class AppImpl extends Application {
    /**
     * Absolute path of the storage directory passed to SdkEntry.initialize.
     */
    private String sdkPath;

    public void initSdk() {
        SdkEntry.enableDebugLog(true);
        File file = getStorageDir(this, "rdve");
        sdkPath = file.getAbsolutePath();
        SdkEntry.initialize(this, sdkPath, "YOUR_APP_KEY", "YOUR_APP_SECRET", new SdkConfigBuilder().build());

        MyCrashHandler.getInstance().init(this);

        ServiceInitializer.initialize(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The wrapping happens before any component loads resources, so the chosen language
        // applies app-wide.
        super.attachBaseContext(ChangeLanguageHelper.attachBaseContext(base, ChangeLanguageHelper.getAppLanguage(base)));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The SDK is initialized before ChangeLanguageHelper.init runs.
        initSdk();
        ChangeLanguageHelper.init(this);
    }


    /**
     * The fallback paths return a File built with new File, which does not create the directory.
     */
    private File getStorageDir(Context context, String path) {
        if (Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState())) {
            // 先尝试返回外部私有空间
            File file = context.getExternalFilesDir(path);
            if (file == null || !file.isDirectory()) {
                // 如果没有则返回外部存储根目录下的目录
                file = new File(Environment.getExternalStorageDirectory(), path);
            }
            return file;
        }
        // 返回外部存储根目录下的目录
        return new File(Environment.getExternalStorageDirectory(), path);
    }
}
