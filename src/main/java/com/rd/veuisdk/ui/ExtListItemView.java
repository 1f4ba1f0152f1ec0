/*
 * An ImageView for a scene cover that can render what it currently shows into a fresh bitmap, to
 * be used as the drag picture.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 场景列表项的封面：显示封面位图，拖动时用getBmpCache()取当前画面
 */
public class ExtListItemView extends AppCompatImageView {

    public ExtListItemView(Context context) {
        super(context);
    }

    public ExtListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * What the item shows now, drawn into a new bitmap; null before the item is laid out.
     */
    public Bitmap getBmpCache() {
        // Before layout the size is 0, and createBitmap would throw.
        if (getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        // A new ARGB bitmap on each call, owned by the caller.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }
}
