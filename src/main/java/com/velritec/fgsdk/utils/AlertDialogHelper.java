/*
 * Shows one AlertDialog2 at a time for an activity. Each show method posts its work to the UI
 * thread, dismisses the dialog it holds, builds a new one from the single shared builder and shows
 * it, so a newer call replaces what an older one put on screen. The constructor also creates that
 * builder through runOnUiThread; from a background thread it is posted to the main queue, and
 * later show calls queue behind it, so the builder exists by the time they run. getDialog() reads
 * the held dialog directly from the caller's thread.
 */
package com.velritec.fgsdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.velritec.bean.AlertInfo;
import com.velritec.fgsdk.module.AlertDialog2;

public class AlertDialogHelper {
    /**
     * The dialog shown last by this helper; it stays set after dismissDialog(), so each show call
     * dismisses it again before replacing it.
     */
    private AlertDialog2 dialog;
    private Activity activity;
    /**
     * Made once and reused for every dialog this helper builds.
     */
    private AlertDialog2.Builder dialogBuilder;

    public AlertDialogHelper(Activity act) {
        activity = act;
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Runs on the UI thread, which the show methods assume has already happened before
                // their own posted tasks run.
                dialogBuilder = new AlertDialog2.Builder(activity);
            }

        });
    }

    public void showAlert(final String alertText, final String confirmText, final String cancelText, final View.OnClickListener conFirmListener, final View.OnClickListener cancelListener) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                //关闭之前的
                if (dialog != null) {
                    // Dismissing first keeps only one dialog from this helper on screen.
                    dialog.dismiss();
                    dialog = null;
                }

                dialog = dialogBuilder
                        .setMessage(alertText)
                        .setPositiveButton(confirmText, conFirmListener)
                        .setNegativeButton(cancelText, cancelListener)
                        .createTwoButtonDialog();
                // Not cancelable, so the back key does not close it and the user must pick one of
                // the two buttons.
                dialog.setCancelable(false);
                dialog.show();
            }

        });
    }

    public void showConfirmAlert(final String alertText, final String confirmText, final View.OnClickListener conFirmListener) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                //关闭之前的
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }

                dialog = dialogBuilder
                        .setMessage(alertText)
                        .setSingleButton(confirmText, conFirmListener)
                        .createSingleButtonDialog();

                // Left at the default cancelability, unlike the two-button showAlert.
                dialog.show();
            }

        });
    }

    public void showBeanDialog(final AlertInfo bean) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                //关闭之前的
                if (dialog != null) {
                    // Dismissed here and then overwritten by the assignment below.
                    dialog.dismiss();
                }

                dialog = dialogBuilder
                        .setMessage(bean.getMessage())
                        .setPositiveButton(bean.getConfirmText(), bean.getConfirmListener())
                        .setNegativeButton(bean.getCancelText(), bean.getCancelListener())
                        .createTwoButtonDialog();
                dialog.show();

            }

        });
    }

    public void showNonCancelableBeanDialog(final AlertInfo bean) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                //关闭之前的
                if (dialog != null) {
                    dialog.dismiss();
                }

                // Also sets the bean's content view, then builds a two-button dialog like
                // showBeanDialog.
                dialog = dialogBuilder
                        .setContentView(bean.getContentView())
                        .setMessage(bean.getMessage())
                        .setPositiveButton(bean.getConfirmText(), bean.getConfirmListener())
                        .setNegativeButton(bean.getCancelText(), bean.getCancelListener())
                        .createTwoButtonDialog();

                // Neither a touch outside nor the back key closes this dialog.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);

                dialog.show();

            }

        });
    }

    public void showMessageDialog(final AlertInfo bean) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                //关闭之前的
                if (dialog != null) {
                    dialog.dismiss();
                }

                // Built with build() and no buttons, so it shows only the content view and
                // message.
                dialog = dialogBuilder
                        .setContentView(bean.getContentView())
                        .setMessage(bean.getMessage())
                        .build();
                dialog.show();

            }

        });
    }


    public void dismissDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    // Dismisses without clearing the field, so getDialog() still returns this
                    // dialog afterwards.
                    dialog.dismiss();
                }
            }
        });

    }

    /**
     * Not run on the UI thread: if a show call is still queued, this returns the previous dialog,
     * or null before the first show has run.
     */
    public Dialog getDialog() {
        return this.dialog;
    }

}
