/*
 * An ArrayList of arbitrary objects with one added method that takes a HorizontalListViewEx.
 */
package com.rd.veuisdk.adapter;

import com.rd.veuisdk.ui.HorizontalListViewEx;

import java.util.ArrayList;

public class HorizontalItemList extends ArrayList<Object> {

    public void bindView(HorizontalListViewEx horizontalListViewEx) {
        throw null;
    }
}
