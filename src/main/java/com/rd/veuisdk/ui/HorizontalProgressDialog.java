/*
 * A ProgressDialog fixed to the horizontal bar style at construction, so callers only set max and
 * progress.
 */
package com.rd.veuisdk.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The editor's progress dialog with a horizontal bar.
 */
public class HorizontalProgressDialog extends ProgressDialog {

    public HorizontalProgressDialog(Context context) {
        super(context);
        setProgressStyle(STYLE_HORIZONTAL);
    }
}
