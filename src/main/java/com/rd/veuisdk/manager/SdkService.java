/*
 * Holds the UI and export configurations given at construction; the getters return those same
 * objects, so changes to them are seen by every reader.
 */
package com.rd.veuisdk.manager;

/**
 * The configuration the app hands to SdkEntry.initialize, read back by the editor's screens.
 */
public class SdkService {
    private final UIConfiguration uiConfig;
    private final ExportConfiguration exportConfig;

    public SdkService(UIConfiguration uiConfig, ExportConfiguration exportConfig) {
        this.uiConfig = uiConfig;
        this.exportConfig = exportConfig;
    }

    public UIConfiguration getUIConfig() {
        return uiConfig;
    }

    public ExportConfiguration getExportConfig() {
        return exportConfig;
    }
}
