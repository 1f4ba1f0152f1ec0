/*
 * Builds one filter group for each entry of the filter_types array after the first, three items
 * per group, and appends them to the caller's list. Item values continue from firstValue.
 */
package com.rd.veuisdk.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.rd.veuisdk.R;
import com.rd.veuisdk.fragment.FilterFragment;

import java.util.ArrayList;

/**
 * 滤镜类型(个性、乐膜、冷调、薄膜、夜色、怀旧)各自的滤镜组，排在自带组之后
 */
public class FilterLoader {
    /**
     * Items in each group, named with the type name and a number from 1 to this count.
     */
    private static final int ITEMS_PER_TYPE = 3;

    /**
     * Appends one group for each filter type; the items' values count up from firstValue, so they
     * follow the values of the groups already there.
     */
    public static void loadGroups(Context context, ArrayList<ArrayList<FilterFragment.FilterItem>> groups, int firstValue) {
        Resources res = context.getResources();
        String[] types = res.getStringArray(R.array.filter_types);
        TypedArray icons = res.obtainTypedArray(R.array.filter_type_icons);
        int value = firstValue;
        // Index 0 of the types array is skipped; the icon array is read at the same index, so the
        // two arrays must line up. With 7 types and firstValue 10, this appends 6 groups with
        // values 10 to 27.
        for (int type = 1; type < types.length; type++) {
            ArrayList<FilterFragment.FilterItem> group = new ArrayList<>();
            for (int i = 1; i <= ITEMS_PER_TYPE; i++) {
                // Post-increment gives the first item firstValue itself.
                group.add(new FilterFragment.FilterItem(icons.getResourceId(type, 0), types[type] + " " + i, value++));
            }
            groups.add(group);
        }
        // A TypedArray has to be recycled after use so its storage can be reused.
        icons.recycle();
    }
}
