/*
 * A dialog that shows a message with up to two buttons, or a tappable item list in place of the
 * buttons. The setters store their values in fields and only touch the views once onCreate has
 * inflated the layout. onCreate then applies every stored value, so configuration may happen
 * before or after the dialog is shown. A button tap runs its listener and then cancels the dialog.
 * An item tap runs the item listener with the position and then dismisses the dialog.
 */
package com.rd.veuisdk.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rd.veuisdk.R;

/**
 * 带确定、取消按钮的提示对话框
 */
class ButtonAlertDialog extends Dialog {
    private String title, message, negativeText, positiveText;
    private View contentView;
    private TextView messageView;
    private OnClickListener positiveListener;
    private OnClickListener negativeListener;
    private ListView listView;
    private CharSequence[] items;
    private OnClickListener itemListener;
    /**
     * Becomes true only at the end of onCreate; until then the button setters just store values,
     * because the button views do not exist yet.
     */
    private boolean initialized = false;

    public ButtonAlertDialog(Context context) {
        super(context, R.style.dialog);
        setCanceledOnTouchOutside(true);
    }

    private void updatePositiveButton(String text) {
        Button positiveButton = (Button) findViewById(R.id.btnPositive);
        // Null or empty text hides the button instead of showing a blank one.
        if (TextUtils.isEmpty(text)) {
            positiveButton.setVisibility(View.GONE);
        } else {
            positiveButton.setText(text);
            positiveButton.setVisibility(View.VISIBLE);
        }
    }

    public void setPositiveButton(String text, OnClickListener listener) {
        positiveListener = listener;
        positiveText = text;
        if (initialized) {
            updatePositiveButton(text);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stored title, message, button texts and items are applied from here on, so the setters
        // may be called before show().
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.rdveuisdk_alert_dialog, null);
        setContentView(contentView);
        messageView = (TextView) contentView.findViewById(R.id.tvMessage);

        Button negativeButton = (Button) contentView.findViewById(R.id.btnNegative);
        updateNegativeButton(negativeText);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(BUTTON_NEGATIVE);
            }
        });
        Button positiveButton = (Button) contentView.findViewById(R.id.btnPositive);
        updatePositiveButton(positiveText);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(BUTTON_POSITIVE);
            }
        });
        setTitle(title);
        // setMessage also hides the message view when the stored text is empty.
        setMessage(message);

        listView = (ListView) contentView.findViewById(R.id.lvItems);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Item taps report the position and then dismiss rather than cancel, unlike the
                // button paths.
                if (itemListener != null) {
                    itemListener.onClick(ButtonAlertDialog.this, position);
                }
                dismiss();
            }
        });
        // Items set before onCreate are attached now; items given with a null listener are not
        // shown.
        if (items != null && itemListener != null) {
            setItems(items, itemListener);
        }

        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.gravity = Gravity.CENTER;
        onWindowAttributesChanged(attributes);
        // Must run after both buttons are updated, because it reads their visibility.
        hideDividerIfNeeded();

        initialized = true;
    }

    public void setItems(CharSequence[] items, OnClickListener itemListener) {
        this.items = items;
        this.itemListener = itemListener;
        // Before onCreate listView is null, so the values are only stored for onCreate to apply;
        // once the list is shown, the whole button row is hidden.
        if (listView != null) {
            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getContext(),
                    R.layout.alert_listview_dialog_item, R.id.tvDialogItem, items);
            listView.setAdapter(adapter);
            listView.setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.llButtons).setVisibility(View.GONE);
        }
    }

    private void updateNegativeButton(String text) {
        Button negativeButton = (Button) findViewById(R.id.btnNegative);
        if (TextUtils.isEmpty(text)) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setText(text);
            negativeButton.setVisibility(View.VISIBLE);
        }
    }

    public void setMessage(String text) {
        message = text;
        if (messageView != null) {
            if (!TextUtils.isEmpty(text)) {
                messageView.setText(text);
                messageView.setVisibility(View.VISIBLE);
            } else {
                messageView.setVisibility(View.GONE);
            }
        }
    }

    public void setNegativeButton(String text, OnClickListener listener) {
        negativeListener = listener;
        negativeText = text;
        if (initialized) {
            updateNegativeButton(text);
        }
    }

    private void hideDividerIfNeeded() {
        Button positiveButton = (Button) findViewById(R.id.btnPositive);
        Button negativeButton = (Button) findViewById(R.id.btnNegative);
        // The divider is hidden whenever either button is hidden; this runs only from onCreate.
        if (positiveButton.getVisibility() == View.GONE) {
            ((ImageView) findViewById(R.id.ivInterval)).setVisibility(View.GONE);
        } else if (negativeButton.getVisibility() == View.GONE) {
            ((ImageView) findViewById(R.id.ivInterval)).setVisibility(View.GONE);
        }
    }

    /**
     * The listener runs before cancel(); any value other than the two button constants does
     * nothing.
     */
    protected void onButtonClick(int which) {
        if (which == BUTTON_POSITIVE) {
            if (positiveListener != null) {
                positiveListener.onClick(this, which);
            }
            this.cancel();
        } else if (which == BUTTON_NEGATIVE) {
            if (negativeListener != null) {
                negativeListener.onClick(this, which);
            }
            this.cancel();
        }
    }
}
