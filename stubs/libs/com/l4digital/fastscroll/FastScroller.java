/*
 * A plain LinearLayout with only a Context constructor and no handle, bubble or scrolling, unlike
 * the library's FastScroller, which draws both and scrolls its RecyclerView.
 */
package com.l4digital.fastscroll;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Working replacement for the FastScroll library's scroller view (com.l4digital.fastscroll is
 * not served from Maven Central). The project's code only names the type, in its listener
 * interface a_2, so the replacement is the plain view that listener receives.
 */
public class FastScroller extends LinearLayout {

    public FastScroller(Context context) {
        super(context);
    }
}
