/*
 * Runs a JUnit class from main so that Robolectric builds its sandbox, then uses the single test
 * to start the app the way a user would. Before the start, the backend and resource replacements
 * run and a device id is set. The launcher Activity is looked up through the package manager and
 * built up to resumed. Once the main looper has had time to take in network answers, the test
 * prints the view tree and saves a PNG of the decor view. Surefire ignores the class because of
 * its name, so it runs only through main.
 */
package pro.trolls.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;
import pro.trolls.app.utils.SessionManager;

/**
 * Starts the backend replacement, points the app's stored server address at it, then starts the
 * app's launcher Activity inside Robolectric's sandbox (not a test run):
 * <pre>mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=pro.trolls.app.AppLauncher</pre>
 * Prints the view tree and writes target/screenshot.png. Not picked up by Surefire (name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    public static void main(String[] args) {
        // Only supplies a default; a value given with -D on the command line is kept.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        // JUnitCore runs the class with its RobolectricTestRunner, so launch() executes inside the
        // sandbox with the @Config screen and native graphics.
        Result result = new JUnitCore().run(AppLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Failure traces go to stderr first; the LAUNCH OK or LAUNCH FAILED line shows the
        // outcome, and the exit code matches it.
        System.out.println(result.wasSuccessful() ? "LAUNCH OK" : "LAUNCH FAILED");
        System.out.flush();
        // Robolectric leaves non-daemon threads behind; exit explicitly (exec:java would wait otherwise)
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String server = BackendServer.start().url();
        // The address must be stored before the Activity starts, so that its first requests reach
        // this backend.
        new SessionManager(app).setServerIp(server);
        // a device has an id of its own (the app reports new installs with it)
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        System.out.println("backend: " + server);
        System.out.println("editor resources: " + AppHost.resources().url());
        // The intent comes from the package's MAIN/LAUNCHER entry; null means the manifest has
        // none.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            throw new IllegalStateException("no MAIN/LAUNCHER activity for " + app.getPackageName());
        }
        System.out.println("launcher activity: " + intent.getComponent().flattenToShortString());
        // The class the intent names must be an Activity, or asSubclass throws ClassCastException.
        Class<? extends Activity> activityClass =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);

        // The controller is closed when this block ends, after the screenshot has been written.
        try (ActivityController<? extends Activity> controller =
                     Robolectric.buildActivity(activityClass, intent).setup()) {
            // the feed arrives from the backend on Volley's threads; let the answers reach the screen
            for (int i = 0; i < 30; i++) {
                // 30 rounds of 100 ms give about 3 s of real time, and each round runs whatever
                // has been posted to the main looper.
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Activity activity = controller.get();
            View root = activity.getWindow().getDecorView();
            dump(root, 0);

            // The bitmap takes the decor view's laid-out size. If the decor view fills the 360×640
            // dp xhdpi screen from @Config, that is 720×1280 px.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The launcher.screenshot system property overrides the path. Parent folders are
            // created first so the file stream can open.
            File out = new File(System.getProperty("launcher.screenshot", "target/screenshot.png"));
            out.getAbsoluteFile().getParentFile().mkdirs();
            try (OutputStream os = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("screenshot " + bitmap.getWidth() + "x" + bitmap.getHeight() + " -> " + out.getAbsolutePath());
        }
    }

    private static void dump(View v, int depth) {
        StringBuilder sb = new StringBuilder();
        // Indents two spaces per depth level.
        for (int i = 0; i < depth; i++) sb.append("  ");
        sb.append(v.getClass().getName());
        if (v.getId() != View.NO_ID) {
            try {
                // getResourceEntryName throws for an id with no resource entry; such ids are
                // printed in hex instead.
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException e) {
                sb.append(" #0x").append(Integer.toHexString(v.getId()));
            }
        }
        // Prints the position relative to the parent, then the size, as [left,top widthxheight].
        sb.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ')
          .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        if (v.getVisibility() != View.VISIBLE) sb.append(" (not visible)");
        // The instanceof test also covers subclasses of TextView, such as Button, so their text is
        // printed too.
        if (v instanceof TextView) sb.append(" \"").append(((TextView) v).getText()).append('"');
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Recurses depth first, so each child's subtree is printed before its next sibling.
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
        }
    }
}
