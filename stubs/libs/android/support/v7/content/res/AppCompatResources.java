/*
 * Stand-in for the Android Support Library (com.android.support, not served from Maven Central),
 * which com.vanniktech:emoji 0.6.0 is built against: AppCompatResources, on its androidx successor, with only
 * what the emoji keyboard calls.
 */
package android.support.v7.content.res;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class AppCompatResources {
    private AppCompatResources() {
    }

    public static Drawable getDrawable(Context context, int resId) {
        return androidx.appcompat.content.res.AppCompatResources.getDrawable(context, resId);
    }
}
