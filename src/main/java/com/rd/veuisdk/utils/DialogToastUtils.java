/*
 * Shows toasts and several kinds of progress, confirm and list dialogs through static helpers. A
 * toast request goes to a secondary executor, which posts it to the main looper. There a single
 * toast, held behind a soft reference, is reused or recreated, and showCustomToast gives it a
 * custom layout. One circle progress dialog is shared through a static field:
 * showProgressDialogCancellable fills that field and dismissProgressDialog clears it. The
 * WithOptions variants build fresh dialogs that the caller owns, and the ById variants only
 * resolve string resources before delegating.
 */
package com.rd.veuisdk.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.device.TaskExecutor;

import com.rd.veuisdk.R;
import com.rd.veuisdk.ui.CircleProgressDialog;
import com.rd.veuisdk.ui.HorizontalProgressDialog;

import java.lang.ref.SoftReference;

/**
 * 对话框,气泡提示管理器
 *
 */
public class DialogToastUtils {
    /**
     * The one shared progress dialog. It is null when none is showing, so the next request builds
     * a new one.
     */
    private static CircleProgressDialog progressDialog;
    /**
     * Bound to the main looper so that toast views are created and shown on the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Soft, so the collector may reclaim the last toast. get() then returns null and a new toast
     * is made.
     */
    private static SoftReference<Toast> toastRef = null;
    /**
     * Guards the read-modify-show sequence on toastRef inside the posted runnable.
     */
    private static Object lock = new Object();

    public DialogToastUtils() {

    }

    public static void showToast(final Context context, final String title, final String message, final int duration) {
        ((TaskExecutor) null).executeSecondary(new Runnable() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        synchronized (lock) {
                            // Before ICE_CREAM_SANDWICH the old toast is cancelled first. On later
                            // versions it is reused without cancelling, and its view, gravity and
                            // duration are replaced.
                            if (toastRef != null) {
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

                                    if (toastRef.get() != null) {
                                        toastRef.get().cancel();
                                    }
                                }
                                // A toast still reachable is reconfigured in place. A cleared
                                // reference falls through to makeToast, which builds a new one.
                                if (toastRef.get() != null) {
                                    showCustomToast(context, title, message, duration);
                                } else {
                                    makeToast(context, title, message, duration);
                                }
                            } else {
                                makeToast(context, title, message, duration);
                            }
                            // Shows whichever toast the reference now holds, and does nothing if
                            // it has been cleared.
                            if (toastRef.get() != null)
                                toastRef.get().show();
                        }
                    }
                });
            }
        });
    }

    @SuppressLint("ShowToast")
    private static void makeToast(Context context, String title, String message, int duration) {
        try {
            // The plain text toast is only a carrier. showCustomToast replaces its view right
            // after the reference is stored.
            Toast toast = Toast.makeText(context, message, duration);
            // Set before showCustomToast is called, so its toastRef == null branch is not taken
            // and the two methods do not recurse.
            toastRef = new SoftReference<Toast>(toast);
            showCustomToast(context, title, message, duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface Cancelable {
        void cancel();
    }

    public static CircleProgressDialog showProgressDialog(Context context, String message) {
        // The cancel listener clears the shared field, so a dialog the user backs out of is
        // rebuilt on the next call.
        return showProgressDialogCancellable(context, message, true, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dismissProgressDialog();
            }
        });
    }

    public static CircleProgressDialog showProgressDialogWithOptions(Context context, String message, boolean indeterminate,
                                                                     boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // Not stored in progressDialog, so dismissProgressDialog does not close it; the caller
        // must dismiss the returned dialog.
        CircleProgressDialog p = new CircleProgressDialog(context);
        p.setMessage(message);
        p.setIndeterminate(indeterminate);
        p.setCancelable(cancelable);
        p.setOnCancelListener(cancelListener);
        p.show();
        return p;
    }

    /**
     * Synchronized on the class. Any exception from cancel is ignored, and the field is cleared
     * either way.
     */
    public static synchronized void dismissProgressDialog() {
        if (progressDialog != null) {
            try {
                progressDialog.cancel();
            } catch (Exception e) {
            }
            progressDialog = null;
        }
    }

    public static CircleProgressDialog showProgressDialogById(Context context, int messageResId) {
        return showProgressDialog(context, context.getString(messageResId));
    }

    public static CircleProgressDialog showProgressDialogCancellable(Context context, String message, boolean cancelable,
                                                                     DialogInterface.OnCancelListener cancelListener) {

        // A dialog is only built when none is held. If one already exists, the new message,
        // cancelable flag and listener are ignored and the existing dialog is shown again.
        if (progressDialog == null) {
            progressDialog = new CircleProgressDialog(context, R.style.dialogNoDim);
            progressDialog.setMessage(message);
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(cancelable);
            progressDialog.setOnCancelListener(cancelListener);
        }
        try {
            if (progressDialog != null)
                progressDialog.show();
        } catch (Exception e) {
            // A failed show is only logged, and the dialog is still returned.
            e.printStackTrace();
        }
        return progressDialog;
    }

    private static void showCustomToast(final Context context, String title, final String message, final int duration) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.auto_hide_dialog, null);
        TextView t = (TextView) layout.findViewById(R.id.tvMessage);
        t.setText(message);
        TextView tvTitle = (TextView) layout.findViewById(R.id.tvTitle);
        // An empty or null title hides the title view; for example, showToastById with titleid 0
        // passes "" and only the message appears.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        } else
            tvTitle.setVisibility(View.GONE);
        // If no toast exists yet, makeToast creates one, and that call applies the layout itself.
        if (toastRef == null)
            makeToast(context, title, message, duration);
        else {
            toastRef.get().setView(layout);
            // Centres the toast on screen instead of using the default position.
            toastRef.get().setGravity(Gravity.CENTER, 0, 0);
            toastRef.get().setDuration(duration);
        }
    }

    public static CircleProgressDialog showProgressDialogByIdCancellable(Context context, int messageResId,
                                                                         boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        return showProgressDialogCancellable(context, context.getString(messageResId), cancelable, cancelListener);
    }

    public static HorizontalProgressDialog showDialogWithOptions(Context context, String message, boolean indeterminate,
                                                                 boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        HorizontalProgressDialog p = new HorizontalProgressDialog(context);
        p.setMessage(message);
        p.setIndeterminate(indeterminate);
        p.setCancelable(cancelable);
        p.setOnCancelListener(cancelListener);
        p.show();
        return p;
    }

    public static CircleProgressDialog showProgressDialogByIdWithOptions(Context context, int messageResId,
                                                                         boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        return showProgressDialogWithOptions(context, context.getString(messageResId), indeterminate, cancelable, cancelListener);
    }

    public static Dialog showConfirmDialogById(Context context, int titleResId, int messageResId, int btnTextPositive,
                                               DialogInterface.OnClickListener listenerPositive, int btnTextNegative,
                                               DialogInterface.OnClickListener listenerNegative) {
        Resources res = context.getResources();
        return showConfirmDialog(context, getStringOrNull(res, titleResId), getStringOrNull(res, messageResId),
                getStringOrNull(res, btnTextPositive), listenerPositive, getStringOrNull(res, btnTextNegative),
                listenerNegative);
    }

    public static Dialog showConfirmDialog(Context context, String title, String message, String btnTextPositive,
                                           DialogInterface.OnClickListener listenerPositive, String btnTextNegative,
                                           DialogInterface.OnClickListener listenerNegative) {
        // A null or empty title is passed on as "". The confirm dialog is created cancelable and
        // has no cancel listener.
        Dialog dialog = createConfirmDialog(context, (TextUtils.isEmpty(title) ? "" : title), message, btnTextPositive,
                listenerPositive, btnTextNegative, listenerNegative, true, null);
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * An id with no matching resource gives null instead of throwing.
     */
    private static String getStringOrNull(Resources res, int resId) {
        try {
            return res.getString(resId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    public static void showToastById(Context context, int titleid, int messageid, int duration) {

        // An id of 0 is turned into "" without a resource lookup.
        showToast(context, titleid == 0 ? "" : context.getString(titleid), messageid != 0 ? context.getString(messageid) : "", duration);
    }

    public static Dialog createConfirmDialog(Context context, String title, String message, String btnTextPositive,
                                             DialogInterface.OnClickListener listenerPositive, String btnTextNegative,
                                             DialogInterface.OnClickListener listenerNegative, boolean hideCancelButton,
                                             DialogInterface.OnCancelListener cancelListener) {
        ButtonAlertDialog dialog = new ButtonAlertDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton(btnTextPositive, listenerPositive);
        dialog.setNegativeButton(btnTextNegative, listenerNegative);
        // The hideCancelButton flag goes straight to setCancelable, so true lets the dialog be
        // cancelled.
        dialog.setCancelable(hideCancelButton);
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }

    public static Dialog showListDialog(Context context, String title, CharSequence[] items,
                                        DialogInterface.OnClickListener listenerPositive) {
        ListDialog dialog = new ListDialog(context, title, items, listenerPositive);
        // The list dialog closes on back and also on a touch outside it.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return dialog;
    }

}
