/*
 * Stand-in for the Android Support Library (com.android.support, not served from Maven Central),
 * which com.vanniktech:emoji 0.6.0 is built against: PagerAdapter, on its androidx successor, with only
 * what the emoji keyboard calls.
 */
package android.support.v4.view;

public abstract class PagerAdapter extends androidx.viewpager.widget.PagerAdapter {
}
