/*
 * Shows an optional title and a list of text items in a dialog; tapping an item cancels the dialog
 * and then passes the tapped position to the listener. Compact mode picks another dialog style,
 * hides the cancel button, pads the title and centres the window vertically; otherwise the window
 * sits at the bottom. All layout is done once in onCreate, including a list height computed from
 * the item count and a window width of 90% of the screen.
 */
package com.rd.veuisdk.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rd.veuisdk.R;

import app.device.DensityUtils;

/**
 * 对话框，显示按钮列表
 */
class ListDialog extends Dialog {

    private OnClickListener itemListener;
    private CharSequence[] items;
    private String title;
    private boolean compact;
    /**
     * If set, called after cancel() when the cancel button is pressed.
     */
    private DialogToastUtils.Cancelable cancelCallback;

    public ListDialog(Context context, String title, CharSequence[] items, OnClickListener listener) {
        this(context, title, items, listener, false);
    }

    /**
     * 构建列表对话框
     *
     * @param itemListener 列表条目被点击后的回调
     * @param compact      是否小型对话框，不显示取消按钮
     */
    public ListDialog(Context context, String title, CharSequence[] items, OnClickListener itemListener, boolean compact) {
        super(context, compact ? R.style.selectDialog : R.style.listviewDialog);
        setCanceledOnTouchOutside(true);
        this.itemListener = itemListener;
        this.items = items;
        this.title = title;
        this.compact = compact;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.alert_listview_dialog, null);
        // Requests a minimum width far beyond any screen, so the content fills the window width
        // set below.
        view.setMinimumWidth(10000);
        TextView tvTitle = (TextView) ViewUtils.findViewById(view, R.id.tvTitle);
        // The title view is only made visible here; with an empty title it keeps its layout
        // default.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }
        ListView listView = (ListView) ViewUtils.findViewById(view, R.id.lvContent);
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getContext(),
                R.layout.alert_listview_dialog_item, items);
        listView.setAdapter(adapter);
        // Without a listener, item taps do nothing.
        if (itemListener != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The dialog is cancelled first, then the listener receives the position.
                    cancel();
                    itemListener.onClick(ListDialog.this, position);
                }
            });
        }
        listView.setFooterDividersEnabled(false);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) listView.getLayoutParams();
        int divide = DensityUtils.dpToPx(getContext(), 1);
        // Sizes the list to fit every item exactly: n item heights plus the n - 1 dividers of 1 dp
        // between them, so 48 px items, a 3 px divider and 4 items give 51 * 4 - 3 = 201 px.
        lp.height = (getContext().getResources().getDimensionPixelSize(R.dimen.alert_listview_dialog_item_height)
                + divide) * listView.getCount()
                - divide;
        Button btnCancel = (Button) ViewUtils.findViewById(view, R.id.btnAlertCancel);
        if (compact) {
            btnCancel.setVisibility(View.GONE);
        }
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
                if (cancelCallback != null) {
                    cancelCallback.cancel();
                }
            }
        });
        if (compact) {
            // Padding values are in pixels.
            ViewUtils.findViewById(view, R.id.tvTitle).setPadding(10, 10, 10, 10);
        }
        setContentView(view);

        Window window = getWindow();
        DisplayMetrics dm = DensityUtils.getDisplayMetrics();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // 90% of the screen width in pixels, truncated to an int.
        attributes.width = (int) (dm.widthPixels * 0.9);
        attributes.gravity = Gravity.CENTER_VERTICAL;
        attributes.gravity = compact ? Gravity.CENTER_VERTICAL : Gravity.BOTTOM;
        window.setAttributes(attributes);
    }
}
