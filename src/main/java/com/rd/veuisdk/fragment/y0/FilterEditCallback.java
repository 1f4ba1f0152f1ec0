/*
 * Callback through which filter screens apply a chosen filter, change a filter parameter and read
 * the current filter id.
 */
package com.rd.veuisdk.fragment.y0;

import com.rd.vecore.models.VisualFilterConfig;
import com.rd.veuisdk.BaseView;

/**
 * Filter editing callback
 */
public interface FilterEditCallback extends BaseView {
    void applyFilter(VisualFilterConfig filterConfig, int cameraFilterId);

    void updateFilterParam(int type, int value);

    int getCurrentFilterId();
}
