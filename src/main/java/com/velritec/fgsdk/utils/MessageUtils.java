/*
 * Shows toasts and short-lived message dialogs. Long and short toasts share one helper that either
 * shows the toast at once or posts it to the main looper, depending on a flag the caller passes.
 * Message dialogs are always built and shown inside runOnUiThread, with either a given duration or
 * a default.
 */
package com.velritec.fgsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.velritec.fgsdk.module.dialog.MessageDialog;

public class MessageUtils {
    public static void showToast(Context context, String msg, boolean isOnUiThread) {
        showToastWithLength(context, msg, Toast.LENGTH_LONG, isOnUiThread);
    }

    private static void showToastWithLength(final Context context, final String msg, final int length, final boolean isOnUiThread) {
        // The caller decides the thread: true makes the toast straight away, so it must then
        // really be called from the main thread, while false posts it to a Handler on the main
        // looper.
        if (isOnUiThread) {

            Toast.makeText(context, msg, length).show();
        }
        else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, length).show();
                }
            });
        }
    }

    public static void showShortToast(final Context context, final String msg, final boolean isOnUiThread) {

        showToastWithLength(context, msg, Toast.LENGTH_SHORT, isOnUiThread);
    }

    public static void showMessageDialogWithDuration(final Activity context, final String alertText, final int duration) {
        showDialogOnUiThread(context, alertText, duration);
    }

    public static void showMessageDialog(final Activity context, final String alertText) {
        // Uses the fixed value 2000 as the duration passed to dismissAfter.
        showDialogOnUiThread(context, alertText, 2000);
    }

    private static void showDialogOnUiThread(final Activity context, final String alertText, final int duration) {
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A new builder and dialog are made on each call, and no earlier dialog is
                // dismissed, so several can be open at once.
                MessageDialog.Builder customMessageDialogBuilder = new MessageDialog.Builder(context);
                MessageDialog mDialog = customMessageDialogBuilder
                        .setMessage(alertText)
                        .dismissAfter(duration)
                        .build();
                mDialog.show();
            }
        });
    }
}
