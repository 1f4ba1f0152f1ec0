/*
 * Fills a caller's list with the four built-in watermark-removal materials, each with an id, an
 * erase mode, an aspect ratio and a starting area.
 */
package com.rd.veuisdk.data.loader;

import android.content.Context;
import android.graphics.RectF;

import com.rd.vecore.models.DewatermarkObject;
import com.rd.veuisdk.model.MaterialData;

import java.util.List;

/**
 * 内置的去水印素材，顺序为：马赛克方形、马赛克矩形、修补方形、修补矩形
 */
public class MaterialLoader {
    /**
     * 矩形素材的宽高比
     */
    private static final float RECT_WIDTH = 144, RECT_HEIGHT = 84;

    public void load(Context context, List<MaterialData> list) {
        // Earlier contents are dropped, so the list always ends with exactly these four entries.
        list.clear();
        // 初始区域在画面中央(相对画面0到1)
        RectF square = new RectF(0.4f, 0.4f, 0.6f, 0.6f);
        // 0.3 wide by 0.2 tall, centred like the square.
        RectF rect = new RectF(0.35f, 0.4f, 0.65f, 0.6f);
        list.add(new MaterialData(1, DewatermarkObject.EraseMode.mosaic, 1, 1, square));
        list.add(new MaterialData(2, DewatermarkObject.EraseMode.mosaic, RECT_WIDTH, RECT_HEIGHT, rect));
        list.add(new MaterialData(3, DewatermarkObject.EraseMode.watermark, 1, 1, square));
        list.add(new MaterialData(4, DewatermarkObject.EraseMode.watermark, RECT_WIDTH, RECT_HEIGHT, rect));
    }
}
