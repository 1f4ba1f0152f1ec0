/*
 * Stand-in for the Android Support Library (com.android.support, not served from Maven Central),
 * which com.vanniktech:emoji 0.6.0 is built against: ContextCompat, on its androidx successor, with only
 * what the emoji keyboard calls.
 */
package android.support.v4.content;

import android.content.Context;

public final class ContextCompat {
    private ContextCompat() {
    }

    public static int getColor(Context context, int id) {
        return androidx.core.content.ContextCompat.getColor(context, id);
    }
}
