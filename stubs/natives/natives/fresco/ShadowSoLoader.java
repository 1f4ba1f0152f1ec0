/*
 * Stand-in for SoLoader's start-up, the loader of Fresco's native libraries: a Robolectric shadow
 * for the host, which has no native library directory to scan. Starting it finds nothing to load.
 */
package natives.fresco;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = SoLoader.class, isInAndroidSdk = false)
public class ShadowSoLoader {

    @Implementation
    protected static void init(Context context, int flags) {
    }
}
