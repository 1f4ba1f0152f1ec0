/*
 * Two callbacks for a filter panel's host: keep the panel's changes or drop them.
 */
package com.rd.veuisdk;

/**
 * The host of a filter panel: the panel's sure and cancel buttons.
 */
public interface FilterActivityListener {
    void onSure();

    void onCancel();
}
