package com.rd.xpk.editor.modal;

public interface AspectProvider {
    /*
     * return (width/height) format
     */
    float getAspectRatio(float aspectRatio);
}
