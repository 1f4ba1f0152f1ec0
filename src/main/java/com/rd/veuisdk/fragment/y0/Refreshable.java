/*
 * Contract for objects that can be told to refresh.
 */
package com.rd.veuisdk.fragment.y0;

public interface Refreshable {
    void refresh();
}
