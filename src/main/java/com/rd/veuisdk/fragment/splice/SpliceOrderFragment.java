/*
 * Lets the user choose how the session's items play and, in the one-after-another mode, reorder
 * them by dragging. A horizontal RecyclerView shows the session's item list through OrderAdapter.
 * An ItemTouchHelper, started by a long press on a cover, swaps entries in the list returned by
 * getItems as the drag moves. A MultipleBitmapFrameView shows every item's bitmap for the other
 * mode. Two radio buttons switch between the views and call setPlayInOrder. editCallback is set in
 * onAttach and is needed by onCreateView, by the drag callback and, through its list, by the
 * adapter.
 */
package com.rd.veuisdk.fragment.splice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.rd.lib.ui.PreviewFrameLayout;
import com.rd.vecore.models.MaskType;
import com.rd.vecore.models.MediaObject;
import com.rd.veuisdk.R;
import com.rd.veuisdk.adapter.BaseRecyclerAdapter;
import com.rd.veuisdk.fragment.BaseFragment;
import com.rd.veuisdk.model.MediaItem2;
import com.rd.veuisdk.model.VideoOb;
import com.rd.veuisdk.ui.FrescoUtils;
import com.rd.veuisdk.ui.MultipleBitmapFrameView;
import com.rd.veuisdk.utils.MediaEditSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @description 片段排序
 */
public class SpliceOrderFragment extends BaseFragment {

    private MultipleBitmapFrameView frameView;
    private RecyclerView recyclerView;

    private RadioButton orderRadio1;
    private RadioButton orderRadio2;

    private MediaEditSession editCallback;

    private OrderAdapter orderAdapter;

    /**
     * Drags are started only by hand from the long-press listener in onBindViewHolder, because
     * long-press drag is turned off below. Swiping is disabled by returning zero swipe flags.
     */
    private ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {//拖动标志
            // Both branches allow drag in all four directions and no swipe, so the layout manager
            // type does not change the result.
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                final int swipeFlags = 0;
                return makeMovementFlags(dragFlags, swipeFlags);
            } else {
                final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                final int swipeFlags = 0;
                return makeMovementFlags(dragFlags, swipeFlags);
            }
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder srcVh, RecyclerView.ViewHolder targetVh) {//原地移动

            int srcPos = srcVh.getAdapterPosition();

            int targetPos = targetVh.getAdapterPosition();

            // Moves the dragged item one step at a time with adjacent swaps, which keeps the other
            // items in their relative order. For example, dragging from 1 to 3 swaps 1↔2 and then
            // 2↔3, turning [A, B, C, D] into [A, C, D, B]. Dragging back from 3 to 1 swaps 3↔2 and
            // then 2↔1, which restores the order.
            List<MediaItem2> list = editCallback.getItems();
            //更换数据源中的数据Item的位置
            if (srcPos < targetPos) {
                for (int i = srcPos; i < targetPos; i++) {
                    Collections.swap(list, i, i + 1);
                }
            } else {
                for (int i = srcPos; i > targetPos; i--) {
                    Collections.swap(list, i, i - 1);
                }
            }
            // Only the moved row is animated here. Position labels and click positions are
            // refreshed once the drag ends, in clearView.
            orderAdapter.notifyItemMoved(srcPos, targetPos);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Returning false means a drag begins only through startDrag, from the cover's long
            // press.
            return false;
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
            // Rebinds every row after the drop, so each number label (position + 1) and each
            // stored click position match the new order.
            orderAdapter.notifyDataSetChanged();
        }
    });


    public static SpliceOrderFragment newInstance() {
        Bundle args = new Bundle();
        SpliceOrderFragment fragment = new SpliceOrderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * orderMode holds the reorder list. The two show methods keep exactly one of orderMode and
     * frameView visible.
     */
    private void showOrderMode() {
        findViewById(R.id.orderMode).setVisibility(View.VISIBLE);
        frameView.setVisibility(View.GONE);
    }

    private void showFrameMode() {
        frameView.setVisibility(View.VISIBLE);
        findViewById(R.id.orderMode).setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (frameView != null) {
            frameView.recycle();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        editCallback = (MediaEditSession) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_splice_order_layout, container, false);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        frameView = (MultipleBitmapFrameView) findViewById(R.id.mMultipleBmpFrameView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Collects one bitmap per item, in the current item order, for the frame view.
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        List<MediaItem2> items = editCallback.getItems();
        for (int i = 0, size = items.size(); i < size; i++) {
            bitmaps.add(items.get(i).getBitmap());
        }
        frameView.setList(bitmaps);
        // The adapter gets the same list object that the bitmaps were read from. NO_POSITION
        // starts with no row selected, so the first click on any row counts as a new selection.
        orderAdapter = new OrderAdapter(items, RecyclerView.NO_POSITION, touchHelper);
        recyclerView.setAdapter(orderAdapter);

        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        orderRadio1 = (RadioButton) findViewById(R.id.rbSpliceOrder1);
        orderRadio2 = (RadioButton) findViewById(R.id.rbSpliceOrder2);
        // canBeLooper stays true only when no item is a video, and items whose MediaObject is null
        // do not count. For example, three images keep it true and the one-after-another option is
        // hidden, while a single video among them keeps that option shown.
        boolean canBeLooper = true;
        for (int i = 0, size = editCallback.getItems().size(); i < size; i++) {
            MediaObject object = editCallback.getItems().get(i).getMediaObject();
            if (object != null && object.getMediaType() == MaskType.MEDIA_VIDEO_TYPE) {
                canBeLooper = false;
                break;
            }
        }
        if (canBeLooper)
            findViewById(R.id.rbSpliceOrder2).setVisibility(View.GONE);
        RadioGroup rgSpliceOrder = (RadioGroup) findViewById(R.id.rgSpliceOrder);
        // The initial mode follows isPlayInOrder. True checks rbSpliceOrder2 and shows the order list;
        // false checks rbSpliceOrder1 and shows the frame view.
        if (editCallback.isPlayInOrder()) {
            rgSpliceOrder.check(R.id.rbSpliceOrder2);
            showOrderMode();
        } else {
            rgSpliceOrder.check(R.id.rbSpliceOrder1);
            showFrameMode();
        }
        // rbSpliceOrder1 plays the items together and shows the frame view. rbSpliceOrder2 plays
        // them one after another and shows the order list.
        orderRadio1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editCallback.setPlayInOrder(false);
                showFrameMode();
            }
        });
        orderRadio2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editCallback.setPlayInOrder(true);
                showOrderMode();
            }
        });
        // startDrag calls from the long-press listener act on this RecyclerView only once the
        // helper is attached here.
        touchHelper.attachToRecyclerView(recyclerView);
    }


    /**
     * Binds the item list into numbered covers with a type icon, and keeps one selected position
     * through BaseRecyclerAdapter.
     */
    class OrderAdapter extends BaseRecyclerAdapter<OrderAdapter.ViewHolder> {

        private LayoutInflater inflater;
        private List<MediaItem2> items;
        private ItemTouchHelper touchHelper;

        /**
         * Stores the given list reference as is, not a copy. position becomes the initially
         * selected index.
         */
        public OrderAdapter(List<MediaItem2> items, int position, ItemTouchHelper touchHelper) {
            this.items = items;
            this.selectedPosition = position;
            this.touchHelper = touchHelper;
        }

        private MediaItem2 getItem(int position) {
            return items.get(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The inflater is created once, from the first parent's context, and reused for later
            // rows.
            if (inflater == null) {
                inflater = LayoutInflater.from(parent.getContext());
            }
            View v = inflater.inflate(R.layout.item_media_checked_layout, parent, false);
            // Each row view gets one click listener, kept in its tag. onBindViewHolder then only
            // updates the listener's position instead of creating a new listener on every bind.
            ItemClickListener listener = new ItemClickListener();
            v.setOnClickListener(listener);
            v.setTag(listener);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            ItemClickListener l = (ItemClickListener) holder.itemView.getTag();
            l.setPosition(position);
            MediaItem2 item = getItem(position);

            FrescoUtils.loadUrl(holder.coverView, item.getPath());

            // A new long-press listener is set on every bind so that it captures this holder.
            // Holding the cover starts the drag of this row.
            holder.previewFrame.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    touchHelper.startDrag(holder);
                    return true;
                }
            });
            holder.previewFrame.setAspectRatio(1d);
            // Labels are one-based, so position 0 shows 1.
            holder.numberText.setText(Integer.toString(position + 1));

            MediaObject object = item.getMediaObject();
            holder.bottomLayout.setVisibility(View.VISIBLE);
            holder.durationText.setVisibility(View.GONE);
            holder.typeIcon.setVisibility(View.VISIBLE);
            // Videos get the video icon. For other types, user data that is a VideoOb with type 1
            // gets the text icon, and anything else gets the image icon. The early return only
            // skips the final image-icon line.
            if (object.getMediaType() == MaskType.MEDIA_VIDEO_TYPE) {
                holder.typeIcon.setImageResource(R.drawable.edit_item_video);
            } else {
                Object data = object.getUserData();
                if (null != data && data instanceof VideoOb) {
                    VideoOb mVideoOb = (VideoOb) data;
                    if (null != mVideoOb && mVideoOb.type == 1) {
                        holder.typeIcon.setImageResource(R.drawable.edit_item_text);
                        return;
                    }
                }
                holder.typeIcon.setImageResource(R.drawable.edit_item_image);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            SimpleDraweeView coverView;
            TextView durationText;
            View bottomLayout;
            View deleteButton;
            PreviewFrameLayout previewFrame;
            ImageView typeIcon;
            TextView numberText;

            ViewHolder(View v) {
                super(v);
                bottomLayout = v.findViewById(R.id.buttomLayout);
                typeIcon = (ImageView) v.findViewById(R.id.ivItemType);
                previewFrame = (PreviewFrameLayout) v.findViewById(R.id.previewFrame);
                deleteButton = v.findViewById(R.id.part_delete);
                deleteButton.setVisibility(View.GONE);
                durationText = (TextView) v.findViewById(R.id.item_duration);
                numberText = (TextView) v.findViewById(R.id.tv_media_num);
                coverView = (SimpleDraweeView) v.findViewById(R.id.cover);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        class ItemClickListener extends BaseItemClickListener {
            @Override
            public void onClick(View v) {
                // Clicking the row that is already selected does nothing. A new selection rebinds
                // all rows and then informs itemClickListener, if one is set.
                if (selectedPosition != position) {
                    selectedPosition = position;
                    notifyDataSetChanged();
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position, getItem(position));
                    }
                }
            }
        }
    }


}
