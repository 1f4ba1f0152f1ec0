package com.l4digital.fastscroll;

/**
 * Callback that receives a {@link FastScroller}.
 */
public interface a_2 {
    /**
     * Receives the scroller; no order relative to b is set here.
     */
    void a(FastScroller scroller);

    void b(FastScroller scroller);
}
