/*
 * Holds per-frame preview state in public fields with no logic, so every array here is shared by
 * reference with whoever set it.
 */
package com.rd.recorder;

/**
 * Plain holder; the outline arrays are read together with their matching indices.
 */
class PreviewData {
    public float[] matrixValues;
    public GL2Renderer renderer;
    public int width;
    public int height;
    public double score;
    public int outlineX[];
    public int outlineY[];
    // what the renderer drew this frame with, handed on to the encoder and the snapshot
    public int[] filterIds;
    public int[] lookupIds;
    public double intensity;
    public float[] textureMatrix;
    public int filterTexture;
    public int flags;
}
