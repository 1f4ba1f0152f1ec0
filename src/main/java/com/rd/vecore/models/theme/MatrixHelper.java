/*
 * Shares one Matrix through a single static instance, so every user sees and changes the same
 * object.
 */
package com.rd.vecore.models.theme;

import android.graphics.Matrix;

/**
 * 解析主题关键帧时共用的矩阵(仅在解析线程使用)
 */
class MatrixHelper {
    private static final MatrixHelper instance = new MatrixHelper();
    final Matrix matrix = new Matrix();

    static MatrixHelper getInstance() {
        return instance;
    }
}
