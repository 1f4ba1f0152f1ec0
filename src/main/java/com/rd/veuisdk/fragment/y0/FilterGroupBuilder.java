/*
 * Builds the filter item groups when the object is constructed. In normal mode it makes one
 * built-in group of seven items and, unless the SDK is lite, adds the groups that FilterLoader
 * loads. In special mode it makes a single group of nine items. getGroup reads a group by index,
 * and checkItem marks the selected item across all groups by its value.
 */
package com.rd.veuisdk.fragment.y0;

import android.content.Context;

import com.rd.veuisdk.R;
import com.rd.veuisdk.SdkEntry;
import com.rd.veuisdk.fragment.FilterFragment;
import com.rd.veuisdk.utils.FilterLoader;

import java.util.ArrayList;

public class FilterGroupBuilder {
    private Context context;
    /**
     * Index 0 always holds the built-in group, and any loaded groups follow it.
     */
    private ArrayList<ArrayList<FilterFragment.FilterItem>> groups = new ArrayList<ArrayList<FilterFragment.FilterItem>>();
    private boolean special;

    public FilterGroupBuilder(Context context, boolean special) {
        this.context = context;
        this.special = special;
        // Groups are built right away, using context to resolve the item names.
        buildGroups();
    }

    /**
     * Throws IndexOutOfBoundsException for an index at or past the group count. For example, in
     * special mode only index 0 is valid.
     */
    public ArrayList<FilterFragment.FilterItem> getGroup(int group) {
        return groups.get(group);
    }

    private String getText(int stringId) {
        return context.getString(stringId);
    }

    private void buildGroups() {
        if (!special) {
            ArrayList<FilterFragment.FilterItem> mFilterList = new ArrayList<>();

            // The item value (the last argument) is what checkItem matches. Values here run 0 and
            // then 5 to 10, so 1 to 4 are not used.
            mFilterList.add(new FilterFragment.FilterItem(R.drawable.camera_effect_0, getText(R.string.filter_1_0),
                    0));
            mFilterList.add(new FilterFragment.FilterItem(R.drawable.camera_effect_5, getText(R.string.filter_1_5),
                    5));

            mFilterList.add(new FilterFragment.FilterItem(R.drawable.camera_effect_6, getText(R.string.filter_1_6),
                    6));
            mFilterList.add(new FilterFragment.FilterItem(R.drawable.camera_effect_7, getText(R.string.filter_1_7),
                    7));
            mFilterList.add(new FilterFragment.FilterItem(R.drawable.camera_effect_8, getText(R.string.filter_1_8),
                    8));
            mFilterList.add(new FilterFragment.FilterItem(R.drawable.camera_effect_9, getText(R.string.filter_1_9),
                    9));
            mFilterList.add(new FilterFragment.FilterItem(R.drawable.camera_effect_10, getText(R.string.filter_1_10),
                    10));
            groups.add(mFilterList);

            if (!SdkEntry.isLite(context)) {
                // 11 is one past the last built-in value of 10, and the loaded groups are appended
                // to the same groups list.
                FilterLoader.loadGroups(context, groups, 11);
            }
        } else {
            ArrayList<FilterFragment.FilterItem> mFilterList = new ArrayList<>();
            mFilterList.add(new FilterFragment.FilterItem(R.drawable.sp_filter_01, getText(R.string.sp_filter_1), 0));
            // Special values are 0 and then 40 to 47.
            mFilterList.add(new FilterFragment.FilterItem(R.drawable.sp_filter_02, getText(R.string.sp_filter_2), 40));
            mFilterList.add(new FilterFragment.FilterItem(R.drawable.sp_filter_03, getText(R.string.sp_filter_3), 41));
            mFilterList.add(new FilterFragment.FilterItem(R.drawable.sp_filter_04, getText(R.string.sp_filter_4), 42));
            mFilterList.add(new FilterFragment.FilterItem(R.drawable.sp_filter_05, getText(R.string.sp_filter_5), 43));
            mFilterList.add(new FilterFragment.FilterItem(R.drawable.sp_filter_06, getText(R.string.sp_filter_6), 44));
            mFilterList.add(new FilterFragment.FilterItem(R.drawable.sp_filter_07, getText(R.string.sp_filter_7), 45));
            mFilterList.add(new FilterFragment.FilterItem(R.drawable.sp_filter_08, getText(R.string.sp_filter_8), 46));
            mFilterList.add(new FilterFragment.FilterItem(R.drawable.sp_filter_09, getText(R.string.sp_filter_9), 47));
            groups.add(mFilterList);
        }
    }

    /**
     * Sets selected on every item in every group, so earlier selections are cleared. Example:
     * checkItem(7) leaves only the item with value 7 selected, and a value that matches no item
     * leaves nothing selected.
     */
    public void checkItem(int value) {
        for (ArrayList<FilterFragment.FilterItem> group : groups) {
            for (FilterFragment.FilterItem item : group) {
                item.setSelected(item.getValue() == value);
            }
        }
    }
}
