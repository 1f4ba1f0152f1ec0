/*
 * Filter state as a mode, an index and a VisualFilterConfig, each read and written separately;
 * EditConfig extends it.
 */
package com.rd.veuisdk.utils;

import com.rd.vecore.models.VisualFilterConfig;

public interface VisualFilterSettings {
    int getFilterMode();

    void setFilterIndex(int filterIndex);

    void setFilterConfig(VisualFilterConfig filterConfig);

    void setFilterMode(int filterMode);

    int getFilterIndex();

    VisualFilterConfig getFilterConfig();
}
