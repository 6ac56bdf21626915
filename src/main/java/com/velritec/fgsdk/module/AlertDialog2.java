/*
 * Builds a styled dialog from a fixed inflated layout, with an optional title, a message or custom
 * content view, a success or error icon, and zero, one or two buttons. A Builder owns one dialog
 * and one inflated layout. Its setters only record values; one of build, createSingleButtonDialog
 * or createTwoButtonDialog then writes them into the views and returns that same dialog. The
 * dialog's Handler gives timed dismissal: dismissAfter sets the owner and queues message 0, and
 * when that message arrives the owner is dismissed only if the dialog is still showing.
 */
package com.velritec.fgsdk.module;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velritec.fgsdk.FGResourceIds;

public class AlertDialog2 extends Dialog {
    private final int mode = 0;
    private final int style = 1;
    private AlertDialog2 owner;
    /**
     * Uses the no-argument Handler constructor, so it is bound to the Looper of the thread that
     * constructs the dialog. In the shown code, message 0 is queued only by dismissAfter, which
     * sets owner first.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Checks this dialog, not owner. If the dialog was closed or never shown when
                    // the delay ends, the message does nothing.
                    if (AlertDialog2.this.isShowing()) {
                        owner.dismiss();
                    }
            }
        }
    };

    public AlertDialog2(Context context) {
        super(context);
    }

    public AlertDialog2(Context context, int theme) {
        super(context, theme);
    }

    /**
     * set the dialog that the timer dismisses
     * @param dialog instance
     */
    public void setOwner(AlertDialog2 dialog) {
        owner = dialog;
    }

    public static class Builder {
        private String title;
        private View contentView;
        private String message;
        private String positiveText;
        private String negativeText;
        private String singleText;
        private View.OnClickListener positiveListener;
        private View.OnClickListener negativeListener;
        private View.OnClickListener singleListener;
        private boolean hasStatus = false;
        private boolean success;
        private View layout;
        private AlertDialog2 dialog;

        public Builder(Context context) {
            // Each Builder makes exactly one dialog, so calling several create methods on it
            // reconfigures and returns the same instance.
            dialog = new AlertDialog2(context, FGResourceIds.StyleRes.fg_custom_dialog); // 全局样式
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // create layout
            layout = inflater.inflate(FGResourceIds.LayoutRes.fg_dialog_layout, null);
            // Attaching the layout now lets dialog.findViewById reach its views before
            // applyContent calls setContentView. applyStatusIcon relies on this, because build
            // runs it before applyContent.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        /**
         * set the alert-dialog title
         *
         * @param text title
         */
        public Builder setTitle(String text) {
            title = text;
            return this;
        }

        /**
         * set the alert-dialog message
         * @param text message
         */
        public Builder setMessage(String text) {
            this.message = text;

            return this;
        }

        /**
         * set automatic dismiss
         * @param duration millisecond
         */
        public Builder dismissAfter(int duration) {
            // Owner is set before the message is queued so the handler has a dialog to dismiss.
            // The delay counts from this call, not from show: dismissAfter(3000) followed by show
            // one second later closes the dialog about two seconds after it appears.
            dialog.setOwner(dialog);
            dialog.handler.sendEmptyMessageDelayed(0, duration);
            return this;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Recording a status makes applyStatusIcon show one of the two icons and zero the content
         * padding. Without this call neither icon is touched.
         */
        public Builder setSuccess(boolean flag) {
            this.success = flag;
            hasStatus = true;

            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, View.OnClickListener listener) {
            this.positiveText = positiveButtonText;
            this.positiveListener = listener;

            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, View.OnClickListener listener) {
            this.negativeText = negativeButtonText;
            this.negativeListener = listener;

            return this;
        }

        public Builder setSingleButton(String singleButtonText, View.OnClickListener listener) {
            this.singleText = singleButtonText;
            this.singleListener = listener;

            return this;
        }

        /**
         * Hides the whole button area, giving a dialog without buttons, then applies the icon and
         * the content in that order.
         */
        public AlertDialog2 build() {
            hideButtonLayout();
            applyStatusIcon();
            applyContent();

            return dialog;
        }

        public AlertDialog2 createSingleButtonDialog() {
            showSingleButton();
            layout.findViewById(FGResourceIds.IdRes.singleButton).setOnClickListener(singleListener);
            // Only null falls back to the built-in label here, so an empty string gives a blank
            // button. createTwoButtonDialog also treats empty text as missing.
            if (singleText != null) {
                ((Button) layout.findViewById(FGResourceIds.IdRes.singleButton)).setText(singleText);
            } else {
                ((Button) layout.findViewById(FGResourceIds.IdRes.singleButton)).setText("返回");
            }

            applyContent();
            return dialog;
        }

        public AlertDialog2 createTwoButtonDialog() {
            showTwoButtons();
            // A null listener is passed straight through, so that button gets no click handler.
            layout.findViewById(FGResourceIds.IdRes.positiveButton).setOnClickListener(positiveListener);
            layout.findViewById(FGResourceIds.IdRes.negativeButton).setOnClickListener(negativeListener);
            if (!TextUtils.isEmpty(positiveText)) {
                ((Button) layout.findViewById(FGResourceIds.IdRes.positiveButton)).setText(positiveText);
            } else {
                ((Button) layout.findViewById(FGResourceIds.IdRes.positiveButton)).setText("是");
            }

            if (!TextUtils.isEmpty(negativeText)) {
                ((Button) layout.findViewById(FGResourceIds.IdRes.negativeButton)).setText(negativeText);
            } else {
                ((Button) layout.findViewById(FGResourceIds.IdRes.negativeButton)).setText("否");
            }
            applyContent();

            return dialog;
        }

        private void applyContent() {
            // A message takes precedence: when both message and contentView are set, the custom
            // view is never added. removeAllViews keeps repeated calls from stacking copies.
            if (this.message != null) {
                ((TextView) layout.findViewById(FGResourceIds.IdRes.message)).setText(
                        this.message);
            } else if (this.contentView != null) {
                ((LinearLayout) layout.findViewById(FGResourceIds.IdRes.content)).removeAllViews();
                ((LinearLayout) layout.findViewById(FGResourceIds.IdRes.content)).addView(this.contentView,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
            }

            // The title bar is hidden only for a null title, so an empty string still shows an
            // empty bar.
            TextView top_tv = (TextView) layout.findViewById(FGResourceIds.IdRes.top_tv);
            if (title != null) {
                top_tv.setVisibility(View.VISIBLE);
                top_tv.setText(title);
            } else {
                top_tv.setVisibility(View.GONE);
            }


            // Replaces the content attached in the constructor with the same layout. The back key
            // can then close the dialog, while taps outside it cannot.
            dialog.setContentView(layout);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
        }

        /**
         * Both button modes run applyStatusIcon themselves, then make exactly one of the
         * single-button and two-button containers visible.
         */
        private void showTwoButtons() {
            applyStatusIcon();
            layout.findViewById(FGResourceIds.IdRes.singleButtonLayout).setVisibility(View.GONE);
            layout.findViewById(FGResourceIds.IdRes.twoButtonLayout).setVisibility(View.VISIBLE);
        }

        private void showSingleButton() {
            applyStatusIcon();
            layout.findViewById(FGResourceIds.IdRes.singleButtonLayout).setVisibility(View.VISIBLE);
            layout.findViewById(FGResourceIds.IdRes.twoButtonLayout).setVisibility(View.GONE);
        }

        /**
         * set status icon
         * (success_image|errror_image)
         *
         */
        private void applyStatusIcon() {
            // Nothing changes unless setSuccess was called. true shows success_image and hides
            // error_image, false does the reverse, and either way the content container loses its
            // padding.
            if (hasStatus) {
                if (success) {
                    dialog.findViewById(FGResourceIds.IdRes.success_image).setVisibility(View.VISIBLE);
                    dialog.findViewById(FGResourceIds.IdRes.error_image).setVisibility(View.GONE);
                } else {
                    dialog.findViewById(FGResourceIds.IdRes.error_image).setVisibility(View.VISIBLE);
                    dialog.findViewById(FGResourceIds.IdRes.success_image).setVisibility(View.GONE);
                }

                /** set layout padding **/
                LinearLayout contentLayout = (LinearLayout) dialog.findViewById(FGResourceIds.IdRes.content);
                contentLayout.setPadding(0, 0, 0, 0);
            }
        }

        public void resetStatus() {
            // Clears the flag and hides both icons at once; the padding zeroed earlier by
            // applyStatusIcon stays at zero.
            hasStatus = false;
            dialog.findViewById(FGResourceIds.IdRes.success_image).setVisibility(View.GONE);
            dialog.findViewById(FGResourceIds.IdRes.error_image).setVisibility(View.GONE);
        }

        private void hideButtonLayout() {
            layout.findViewById(FGResourceIds.IdRes.buttonLayout).setVisibility(View.GONE);
        }
    }
}
