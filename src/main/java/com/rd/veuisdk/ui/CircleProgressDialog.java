/*
 * A ProgressDialog subclass whose constructors pass the context and theme straight through.
 */
package com.rd.veuisdk.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The editor's waiting dialog: a turning circle with a message, or a percentage once a maximum
 * and progress are set.
 */
public class CircleProgressDialog extends ProgressDialog {

    public CircleProgressDialog(Context context) {
        super(context);
    }

    public CircleProgressDialog(Context context, int theme) {
        super(context, theme);
    }
}
