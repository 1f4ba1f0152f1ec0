/*
 * Lets the user edit a list of `TextNode` rows, each shown as a `StrokeEditView` beside a choose
 * button, where a node holds text plus a left and right bound. Shared state ties the callbacks
 * together. `selectedPositions` holds the chosen rows. `editingPosition` names the row whose text
 * the single shared `textWatcher` writes back. Adapter-wide style fields are applied to every row
 * on bind and copied into each node by `saveNodes` before the list goes to `InscriptionManager`.
 * Enter splits a node at the cursor and delete at the start merges it into the previous one; both
 * change `nodes` and then refresh all rows. Smaller changes rebind one row with payload codes 1 to
 * 3.
 */
package com.rd.veuisdk.demo.zishuo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import app.device.SoftKeyboard;

import com.rd.veuisdk.R;
import com.rd.veuisdk.adapter.BaseRecyclerAdapter;
import com.rd.veuisdk.demo.zishuo.InscriptionManager;
import com.rd.veuisdk.demo.zishuo.StrokeEditView;
import com.rd.veuisdk.demo.zishuo.TextNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class TextListAdapter extends BaseRecyclerAdapter<TextListAdapter.TextHolder> {
    /**
     * Holds row indices into `nodes`; the choose button adds only rows that have text, but
     * `selectAll` adds every index.
     */
    private HashSet<Integer> selectedPositions = new HashSet<>();//已选中的数据
    private ArrayList<TextNode> nodes = null;                    //显示的textNode列表
    private String fontPath = null;                             //字体路径

    private float strokeWidth = 0;                              //描边宽度
    private String strokeColor = "#000000";
    private float shadowRadius = 0;
    private Context context = null;
    /**
     * -1 means no row is being edited; the text watcher writes nothing back while it is -1.
     */
    private int editingPosition = -1;
    /**
     * 0 allows editing; any other value makes a touch on a row clear `editingPosition` and send
     * action 0 to `listener`.
     */
    public int mode = 0;

    /**
     * One watcher instance serves every row: it is added on each bind and removed on recycle, and
     * it writes into the node at `editingPosition`, whichever row's text changed.
     */
    TextWatcher textWatcher = new TextWatcher() {
        boolean wasEmpty = true;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Records emptiness before the change so `afterTextChanged` can tell when a row
            // crosses between empty and non-empty.
            wasEmpty = TextUtils.isEmpty(s.toString());
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (editingPosition != -1) {
                nodes.get(editingPosition).setText(s.toString());
                // Only those two crossings trigger a rebind. Payload 1 (now empty) shows the plus
                // icon and payload 2 (now has text) shows the unselected icon. Ordinary typing
                // causes no rebind, so focus and the keyboard stay put.
                if (TextUtils.isEmpty(s) && !wasEmpty) {
                    notifyItemChanged(editingPosition, 1);
                } else if (!TextUtils.isEmpty(s) && wasEmpty) {
                    notifyItemChanged(editingPosition, 2);
                }
            }
        }
    };

    public TextListAdapter(Context context, ArrayList<TextNode> nodes) {
        this.context = context;
        this.nodes = nodes;
    }

    /**
     * Selects indices 0 to size-1, including rows whose text is empty.
     */
    public void selectAll() {
        selectedPositions.clear();
        for (int i = 0; i < nodes.size(); i++) {
            selectedPositions.add(i);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own set, so a caller that changes it changes the selection directly.
     */
    public HashSet<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    /**
     * Stamps the current font, stroke and shadow settings onto every node, then hands the whole
     * list to `InscriptionManager`.
     */
    public void saveNodes() {
        for (int i = 0; i < nodes.size(); i++) {
            TextNode node = nodes.get(i);
            node.setFontPath(fontPath);
            node.setStrokeWidth(strokeWidth);
            node.setShadowRadius(shadowRadius);
            node.setStrokeColor(strokeColor);
        }
        InscriptionManager.getInstance().saveNodes(nodes);
    }

    /**
     * The string is later passed to `Color.parseColor` for the shadow, so it must parse, e.g.
     * "#000000".
     */
    public void setStrokeColor(String color) {
        strokeColor = color;
        notifyDataSetChanged();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void clearSelection() {
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(TextHolder h, final int position) {
        final TextNode current = nodes.get(position);
        // An empty row always shows the plus icon and no background, even if its index is in
        // `selectedPositions`.
        if (TextUtils.isEmpty(current.getText())) {
            h.chooseButton.setBackground(context.getResources().getDrawable(R.drawable.zishuo_plus));
            h.editText.setBackground(null);
            h.editText.setText("");
        } else {
            h.editText.setText(current.getText());
            if (selectedPositions.contains(position)) {
                h.chooseButton.setBackground(context.getResources().getDrawable(R.drawable.zishuo_choose_p));
                h.editText.setBackground(context.getResources().getDrawable(R.drawable.item_text_bg));
            } else {
                h.chooseButton.setBackground(context.getResources().getDrawable(R.drawable.zishuo_choose_n));
                h.editText.setBackground(null);
            }
        }
            h.chooseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The text is checked at click time, so a row emptied after binding ignores
                    // the tap.
                    if (TextUtils.isEmpty(current.getText())) {
                        return;
                    }
                    // While anything is selected, a tap toggles this row and rebinds only it with
                    // payload 3. The first selection also ends editing, hides the keyboard and
                    // refreshes every row.
                    if (selectedPositions.size() > 0) {
                        if (selectedPositions.contains(position)) {
                            // `position` is autoboxed here, so this removes the value from the
                            // set, not an element at an index.
                            selectedPositions.remove(position);
                        } else {
                            selectedPositions.add(position);
                        }
                        notifyItemChanged(position, 3);
                    } else {
                        selectedPositions.add(position);
                        editingPosition = -1;
                        SoftKeyboard.hide(h.editText);
                        notifyDataSetChanged();
                    }
                    if (itemClickListener != null) {
                        // Reports the row index with 0 as the second argument, after the selection
                        // has already been updated.
                        itemClickListener.onItemClick(position, 0);
                    }
                }
            });

        // The node's color string must be parseable by `Color.parseColor`, which throws
        // `IllegalArgumentException` otherwise.
        h.editText.setTextColor(Color.parseColor(current.getTextColor()));
        if (TextUtils.isEmpty(fontPath)) {
            h.editText.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        } else {
            h.editText.setTypeface(Typeface.createFromFile(fontPath));
        }
        h.editText.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Blur is five times `shadowRadius`: with the default 0 no shadow is drawn, and after
        // `setShadowRadius(0.5f)` the blur is 2.5 with a fixed 2,2 offset in the stroke color.
        h.editText.setShadowLayer(5 * shadowRadius, 2, 2, Color.parseColor(strokeColor));
        h.editText.setStrokeColor(strokeColor);
        h.editText.setStrokeWidth(strokeWidth);

        // Every full refresh (split, merge, style change) rebinds the editing row, so this
        // restores its focus and puts the cursor at the end.
        if (editingPosition == position) {
            h.editText.requestFocus();
            h.editText.setSelection(h.editText.getText().length());
        }

        h.editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Acts on finger-up only; returning false lets the `EditText` still take focus and
                // place the cursor.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (mode != 0) {
                        editingPosition = -1;
                        if (listener != null) {
                            listener.onItemAction(0);
                        }
                    } else {
                        editingPosition = position;
                    }
                }
                return false;
            }
        });

        h.editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                int cursorPosition = h.editText.getSelectionStart();
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    // split the node at the cursor, sharing its width proportionally
                    if (cursorPosition > 0 && cursorPosition < h.editText.getText().toString().length()) {
                        TextNode nextNode = new TextNode();
                        TextNode currentNode = nodes.get(position);
                        float charWidth = (current.getRight() - current.getLeft()) / current.getText().length();
                        nextNode.setText(current.getText().substring(cursorPosition));
                        currentNode.setText(current.getText().substring(0, cursorPosition));
                        nextNode.setRight(current.getRight());
                        currentNode.setRight(current.getLeft() + charWidth * cursorPosition);
                        nextNode.setLeft(currentNode.getRight());
                        nodes.add(position + 1, nextNode);
                        notifyDataSetChanged();
                    } else {
                        // With the cursor at 0 or inside the text, on the last row, or when the
                        // next row is empty, nothing is inserted. Only a cursor at the end of a
                        // row followed by a non-empty row inserts an empty node there.
                        if (cursorPosition == 0 || cursorPosition < h.editText.getText().length() || position >= getItemCount() - 1 || TextUtils.isEmpty(nodes.get(position + 1).getText())) {

                        } else {
                            TextNode nextNode = new TextNode();
                            TextNode currentNode = nodes.get(position);
                            nextNode.setRight(currentNode.getRight());
                            // Here the value is the node's full width: a node spanning 0 to 100
                            // shrinks to 0 to 90, and the new empty node spans 90 to 100.
                            float charWidth = current.getRight() - current.getLeft();
                            currentNode.setRight(currentNode.getLeft() + charWidth * 0.9f);
                            nextNode.setLeft(currentNode.getRight());
                            nodes.add(position + 1, nextNode);
                            notifyDataSetChanged();
                        }
                    }
                    // Runs after any insertion, so the count already includes the new row; editing
                    // moves one row down unless it is already the last row.
                    if (editingPosition < getItemCount() - 1) {
                        editingPosition++;
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DEL && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    // delete at the start of a node merges it into the previous one
                    if (cursorPosition == 0) {
                        if (position > 0) {
                            // The merge is skipped when both rows have text and their lengths add
                            // up to 9 or more; for example, 5+4 stays split while 5+3 merges.
                            if (!TextUtils.isEmpty(nodes.get(position).getText())
                                    && !TextUtils.isEmpty(nodes.get(position - 1).getText())
                                    && (nodes.get(position - 1).getText().length() + nodes.get(position).getText().length() >= 9)) {

                            } else {
                                TextNode currentNode = nodes.get(position);
                                TextNode lastNode = nodes.get(position - 1);
                                // The previous node takes over this node's right edge so it spans
                                // both. This node's text is appended only if it has any, and then
                                // this row is removed.
                                lastNode.setRight(currentNode.getRight());
                                if (!TextUtils.isEmpty(currentNode.getText())) {
                                    if (TextUtils.isEmpty(lastNode.getText())) {
                                        lastNode.setText(currentNode.getText());
                                    } else {
                                        lastNode.setText(lastNode.getText() + currentNode.getText());
                                    }
                                }
                                nodes.remove(position);
                                // Editing moves to the previous row, which now holds the merged
                                // text.
                                editingPosition--;
                                notifyDataSetChanged();
                            }
                        }
                    }
                }
                // Returning false lets the `EditText` also handle the key itself.
                return false;
            }
        });

        h.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Focus gained while a row is editing calls SoftKeyboard.show and puts the cursor at the end.
                // Any focus change while nothing is editing calls SoftKeyboard.hide.
                if (b && editingPosition != -1) {
                    SoftKeyboard.show(view);
                    h.editText.setSelection(h.editText.getText().length());
                } else if (editingPosition == -1) {
                    SoftKeyboard.hide(view);
                }
            }
        });
        // Pairs with the removal in `onViewRecycled`.
        h.editText.addTextChangedListener(textWatcher);
    }

    @Override
    public TextHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TextHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_text, parent, false));
    }

    @Override
    public int getItemCount() {
        return nodes.size();
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
        notifyDataSetChanged();
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        notifyDataSetChanged();
    }

    // payload 1: text cleared, 2: text entered, 3: selection toggled
    @Override
    public void onBindViewHolder(TextHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full bind; otherwise only the backgrounds are changed, so
        // text, focus and cursor are left alone.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Reads only the first payload and expects an `Integer` code from 1 to 3.
            int flag = (int) payloads.get(0);
            if (flag == 1) {
                holder.chooseButton.setBackground(context.getResources().getDrawable(R.drawable.zishuo_plus));
            } else if (flag == 2) {
                holder.chooseButton.setBackground(context.getResources().getDrawable(R.drawable.zishuo_choose_n));
            } else if (flag == 3) {
                if (selectedPositions.contains(position)) {
                    holder.chooseButton.setBackground(context.getResources().getDrawable(R.drawable.zishuo_choose_p));
                    holder.editText.setBackground(context.getResources().getDrawable(R.drawable.item_text_bg));
                } else {
                    holder.chooseButton.setBackground(context.getResources().getDrawable(R.drawable.zishuo_choose_n));
                    holder.editText.setBackground(null);
                }
            }
        }
    }

    @Override
    public void onViewRecycled(TextHolder holder) {
        super.onViewRecycled(holder);
        // Detaches the shared watcher so a recycled row's later text changes do not reach it.
        holder.editText.removeTextChangedListener(textWatcher);
    }

    /**
     * Sets the given string as the text color of each selected node, then refreshes every row.
     */
    public void setTextForSelected(String text) {
        for (Integer position : selectedPositions) {
            nodes.get(position).setTextColor(text);
        }
        notifyDataSetChanged();
    }

    public void setShadowRadius(float radius) {
        // Values of 1 or more turn the shadow off (0). Values of 0 or less become 0.001, a blur of
        // 0.005 at bind. Anything between is kept, e.g. 0.4 gives a blur of 2.0.
        if (radius >= 1) {
            shadowRadius = 0;
        } else if (radius <= 0) {
            shadowRadius = 0.001f;
        } else {
            shadowRadius = radius;
        }
        notifyDataSetChanged();
    }

    public interface OnTextSelectListener {
        void onItemAction(int action);
    }

    /**
     * Receives action 0 when a row is touched while `mode` is not 0.
     */
    public OnTextSelectListener listener;

    public void setListener(OnTextSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Caches the choose button and the stroke edit view for one row.
     */
    class TextHolder extends RecyclerView.ViewHolder {
        Button chooseButton;
        StrokeEditView editText;

        public TextHolder(View itemView) {
            super(itemView);
            chooseButton = itemView.findViewById(R.id.cb_choose);
            editText = itemView.findViewById(R.id.et_input);
        }
    }
}
