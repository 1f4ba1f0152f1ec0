/*
 * Parses one overlay entry from JSON into its size, id, mode and anchor, and holds a bitmap that
 * this class can recycle but never sets.
 */
package com.rd.recorder;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class OverlayItem {
    Bitmap bitmap;
    String itemId;
    int pointIndex;
    double[] position;
    int type;//1:position mode,2:point mode
    int width;
    int height;

    /**
     * type defaults to 1; type 2 reads a point index, type 1 reads a two-number position, and
     * other types read neither. A JSONException is swallowed, keeping the fields read before it.
     */
    OverlayItem(JSONObject on) {
        try {
            width = on.getInt("width");
            height = on.getInt("height");
            itemId = on.getString("id");
            type = on.optInt("type", 1);
            if (type == 2) {
                pointIndex = on.getInt("pPoint");
            } else if (type == 1) {
                position = new double[2];
                JSONArray jsonArray = on.getJSONArray("position");
                position[0] = (double) jsonArray.getDouble(0);
                position[1] = (double) jsonArray.getDouble(1);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * A second call does nothing, because the field is already null.
     */
    void recycleBitmap() {
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
        }
    }
}
