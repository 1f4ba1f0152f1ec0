/*
 * Shows a list of strings in a text view, one per line.
 */
package com.rd.veuisdk.demo.zishuo;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.List;

/**
 * 逐行显示一组文字
 */
public class ListTextView extends AppCompatTextView {

    public ListTextView(Context context) {
        super(context);
    }

    public ListTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setStringList(List<String> lines) {
        // A null list clears the text; ["a","b"] becomes "a\nb", with no trailing newline.
        setText(lines == null ? "" : TextUtils.join("\n", lines));
    }
}
