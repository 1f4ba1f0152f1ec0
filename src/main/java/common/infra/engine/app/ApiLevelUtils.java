/*
 * Static comparisons of Build.VERSION.SDK_INT with API 18 and API 21; each returns true on that
 * level and above.
 */
package common.infra.engine.app;

import android.os.Build;

/**
 * Checks of the running API level.
 */
public class ApiLevelUtils {

    public static boolean hasJellyBeanMr2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
