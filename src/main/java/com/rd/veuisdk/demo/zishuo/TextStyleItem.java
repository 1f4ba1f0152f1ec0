/*
 * Read-only pair of a text string and a StyleOption; TextStyleFragment's item clicks read its
 * style.
 */
package com.rd.veuisdk.demo.zishuo;

import com.rd.veuisdk.demo.zishuo.style.StyleOption;

public class TextStyleItem {
    private String text;
    private StyleOption style;

    public String getText() {
        return text;
    }

    public StyleOption getStyle() {
        return style;
    }
}
