package com.rd.veuisdk.manager;

/**
 * What the app sets for the editor's exports.
 */
public class ExportConfiguration {
    /**
     * Length of the trailer appended to an export, in seconds; 0 adds none.
     */
    public float trailerDuration = 0;
}
