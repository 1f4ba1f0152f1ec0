/*
 * Adds two trailing action cells, add and sort, after the scene cells of the draggable row, and
 * turns the base class's move notice into an onSorted callback. The cells are appended through the
 * onItemsBuilt hook after every rebuild. One scene cell can be activated to show a chosen insert
 * point. That mark is reapplied after each rebuild, because buildItems recreates every child. The
 * action cells copy the first cell's layout params so their size matches the scene cells.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.rd.vecore.models.Scene;
import com.rd.veuisdk.R;

import java.util.ArrayList;

/**
 * 片段管理的场景列表：场景格之后是"添加"与"排序"两格；长按拖动场景可直接排序
 */
public class DraggableAddGridView extends DraggableGridView {

    public interface AddItemListener {
        /**
         * @param i 1 添加, 2 排序
         */
        void onAddItemClick(int i);

        /**
         * The insert point after the scene at position was picked.
         */
        void onAddItemSelected(int position);

        void onSorted(ArrayList<Scene> scenes, int i);
    }

    private AddItemListener addItemListener;
    /**
     * The action cells appear only while this is true; changing it rebuilds the row at once.
     */
    private boolean addItemEnabled;
    /**
     * Takes effect only on the next rebuild, since this setter does not relayout.
     */
    private boolean hideAddItemWithoutSort;
    /**
     * -1 means no insert point is marked.
     */
    private int addItemSelect = -1;

    public DraggableAddGridView(Context context) {
        super(context);
    }

    public DraggableAddGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAddItemListener(AddItemListener listener) {
        addItemListener = listener;
    }

    public void setAddItemEnabled(boolean enabled) {
        addItemEnabled = enabled;
        relayout();
    }

    /**
     * Hides the sort cell while there is nothing to sort (fewer than two scenes).
     */
    public void setHideAddItemWithoutSort(boolean hide) {
        hideAddItemWithoutSort = hide;
    }

    /**
     * Marks the insert point after the scene at position.
     */
    public void setAddItemSelect(int position) {
        addItemSelect = position;
        markAddItemSelect();
    }

    public void resetAddItemSelect() {
        addItemSelect = -1;
        markAddItemSelect();
    }

    private void markAddItemSelect() {
        int movable = getMovableCount();
        // Only scene cells are marked. The child count bounds the loop too, since the adapter may
        // hold more items than the children built so far.
        for (int i = 0; i < movable && i < getChildCount(); i++) {
            getChildAt(i).setActivated(i == addItemSelect);
        }
    }

    @Override
    protected void onItemMoved(int from, int to) {
        if (addItemListener != null) {
            // Passes sceneList, already reordered by relayout, with the destination index; the
            // list is null if setAddItemInfo was never called.
            addItemListener.onSorted(sceneList, to);
        }
    }

    @Override
    protected void onItemsBuilt() {
        if (!addItemEnabled) {
            return;
        }
        addActionCell(R.id.btnPartAdd, R.string.part_edit_add, 1);
        // The sort cell shows unless hiding is on and fewer than two scenes exist; with hiding on
        // and one scene, only the add cell appears.
        if (!hideAddItemWithoutSort || getMovableCount() > 1) {
            addActionCell(R.id.btnPartSort, R.string.part_edit_sort, 2);
        }
        // The rebuild created fresh children, so the activated mark has to be set again.
        markAddItemSelect();
    }

    private void addActionCell(int id, int textRes, final int action) {
        TextView cell = new TextView(getContext());
        cell.setId(id);
        cell.setGravity(Gravity.CENTER);
        cell.setText(textRes);
        cell.setBackgroundResource(R.drawable.scene_add);
        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addItemListener != null) {
                    // action is 1 for the add cell and 2 for the sort cell, as passed by
                    // onItemsBuilt.
                    addItemListener.onAddItemClick(action);
                }
            }
        });
        // Copies the first child's params so the width and height match the scene cells; with no
        // children it falls back to wrap content.
        View first = getChildAt(0);
        LayoutParams lp = first != null ? new LayoutParams(first.getLayoutParams())
                : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(cell, lp);
    }
}
