package com.rd.recorder;

/**
 * Plain holder; the outline arrays are read together with their matching indices.
 */
class FaceResult {
    public float[] matrixValues;
    public GL2Renderer renderer;
    public int width;
    public int height;
    public double score;
    public int outlineX[];
    public int outlineY[];
}
