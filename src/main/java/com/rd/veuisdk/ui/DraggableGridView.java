/*
 * Shows one child view per SceneAdapter item and lets a long press on a scene cell drag it to a
 * new index. The long press records dragPosition. The offset is then built up from this view's own
 * touch moves when there is no long-press listener, or from scrollWithDrag calls otherwise.
 * Without a listener, lifting the finger calls relayout. relayout maps the dragged cell's centre
 * plus the offset to a cell index through findDropPosition, then moves the scene in sceneList and
 * the adapter before calling onItemMoved. With a listener, lifting only clears the drag and calls
 * onLongPressEnd.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.rd.vecore.models.Scene;
import com.rd.veuisdk.adapter.SceneAdapter;

import java.util.ArrayList;

/**
 * 可拖动排序的场景列表：一格一个场景(由SceneAdapter生成)，长按开始拖动，松开时把场景移到落点
 * 所在的格。拖动的画面可由外部的DraggedView画出(经scrollWithDrag告知位移)，没有长按监听时由本
 * 视图自己跟随手指。
 */
public class DraggableGridView extends LinearLayout {

    public interface OnLongPressListener {
        void onLongPress(int position, View view);

        void onLongPressEnd();
    }

    protected SceneAdapter adapter;
    /**
     * The caller's scene list, reordered together with the adapter.
     */
    protected ArrayList<Scene> sceneList;
    private AdapterView.OnItemClickListener itemClickListener;
    private OnLongPressListener longListener;
    private int itemWidth = LayoutParams.WRAP_CONTENT;
    private int itemHeight = LayoutParams.WRAP_CONTENT;
    /**
     * The adapter's last item is the add cell, which is never moved.
     */
    private boolean addItem;
    /**
     * -1 when no drag is in progress; otherwise the index of the cell being dragged.
     */
    private int dragPosition = -1;
    /**
     * How far the drop point has moved from the dragged cell's centre.
     */
    private int dragOffsetX, dragOffsetY;
    /**
     * Where the last touch went down, in this view's coordinates; this view's own drag offsets are
     * measured from here.
     */
    private float downX, downY;

    /**
     * Any adapter data change rebuilds every cell, replacing the children and their listeners.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            buildItems();
        }
    };

    public DraggableGridView(Context context) {
        super(context);
    }

    public DraggableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(SceneAdapter adapter) {
        // The old adapter is unregistered so its changes no longer rebuild this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        relayout();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setLongLisenter(OnLongPressListener listener) {
        longListener = listener;
    }

    /**
     * Item width and height, as dimension resources.
     */
    public void setItemSize(int widthRes, int heightRes) {
        itemWidth = getResources().getDimensionPixelSize(widthRes);
        itemHeight = getResources().getDimensionPixelSize(heightRes);
        relayout();
    }

    public void setAddItem(boolean addItem) {
        this.addItem = addItem;
    }

    public void setAddItemInfo(ArrayList<Scene> scenes) {
        sceneList = scenes;
    }

    /**
     * The dragged picture moved by (distX, distY): the drop point follows it.
     */
    public void scrollWithDrag(int distX, int distY) {
        dragOffsetX += distX;
        dragOffsetY += distY;
    }

    /**
     * Ends a drag (moving the dragged scene to the cell under the drop point) and lays the cells
     * out again from the adapter.
     */
    public void relayout() {
        // Only a pending drag is resolved here. dragPosition is cleared before the move, so a
        // later call does not resolve the same drag again.
        if (dragPosition >= 0) {
            int from = dragPosition;
            int to = findDropPosition();
            dragPosition = -1;
            // A drop on the same cell, or with no dragged child (to is -1), falls through to a
            // plain rebuild.
            if (to >= 0 && to != from) {
                // sceneList is moved only when both indices are inside it; moving 0 to 2 in
                // [A,B,C] removes A, leaving [B,C], then inserts it at 2, giving [B,C,A].
                if (sceneList != null && from < sceneList.size() && to < sceneList.size()) {
                    sceneList.add(to, sceneList.remove(from));
                }
                adapter.moveScene(from, to);
                adapter.setSelected(to);
                onItemMoved(from, to);
                // No buildItems here; the cells change only if the adapter calls above notify its
                // observers.
                return;
            }
        }
        buildItems();
    }

    /**
     * A scene was dragged from one cell to another.
     */
    protected void onItemMoved(int from, int to) {
    }

    protected int getMovableCount() {
        if (adapter == null) {
            return 0;
        }
        // With addItem set, the adapter's last item is the add cell, which can be neither dragged
        // nor dropped on.
        return addItem ? adapter.getCount() - 1 : adapter.getCount();
    }

    protected void buildItems() {
        // Every rebuild starts from empty, and each new cell comes from getView with no view to
        // reuse.
        removeAllViews();
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            final View child = adapter.getView(i, null, this);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // There is no AdapterView here, so the parent argument is null and the id
                        // equals the position.
                        itemClickListener.onItemClick(null, v, position, position);
                    }
                }
            });
            child.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false lets a press on the add cell go on as a plain click instead
                    // of a drag.
                    if (position >= getMovableCount()) {
                        return false;
                    }
                    dragPosition = position;
                    // Each drag starts from a zero offset.
                    dragOffsetX = dragOffsetY = 0;
                    if (longListener != null) {
                        longListener.onLongPress(position, v);
                    }
                    return true;
                }
            });
            addView(child, new LayoutParams(itemWidth, itemHeight));
        }
        onItemsBuilt();
    }

    /**
     * The cells were laid out again.
     */
    protected void onItemsBuilt() {
    }

    private int findDropPosition() {
        View dragged = getChildAt(dragPosition);
        if (dragged == null) {
            return -1;
        }
        // The drop point is the dragged cell's centre plus the offset; a cell spanning x 100..200
        // dragged by +130 gives x=280.
        int x = (dragged.getLeft() + dragged.getRight()) / 2 + dragOffsetX;
        int y = (dragged.getTop() + dragged.getBottom()) / 2 + dragOffsetY;
        int movable = getMovableCount();
        Rect rect = new Rect();
        for (int i = 0; i < movable; i++) {
            View child = getChildAt(i);
            rect.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
            boolean vertical = getOrientation() == VERTICAL;
            // The first cell whose far edge, along the layout's orientation, lies past the point
            // wins. With 100 px cells at 0..100, 100..200 and 200..300, x=280 gives 2 and x=-20
            // gives 0.
            if (vertical ? y < rect.bottom : x < rect.right) {
                return i;
            }
        }
        // A point past every scene cell lands on the last movable index.
        return movable - 1;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Recorded on every down, so a drag begun by a later long press measures from this
                // same point.
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // With a long-press listener, the offset comes from scrollWithDrag instead.
                if (dragPosition >= 0 && longListener == null) {
                    dragOffsetX = (int) (ev.getX() - downX);
                    dragOffsetY = (int) (ev.getY() - downY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragPosition >= 0) {
                    if (longListener != null) {
                        // The drag state is cleared before the listener hears of it, so no move
                        // happens on this path.
                        dragPosition = -1;
                        longListener.onLongPressEnd();
                    } else {
                        relayout();
                    }
                }
                break;
            default:
                break;
        }
        // Events still reach the children so their clicks and long presses are detected.
        return super.dispatchTouchEvent(ev);
    }
}
