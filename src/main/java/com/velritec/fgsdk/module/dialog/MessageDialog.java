/*
 * Builds a styled dialog that shows a text message from a fixed layout, with optional timed
 * dismissal. A Builder creates one dialog and inflates one layout, and its setters record values.
 * build zeroes the message view's padding when a status was set, writes the message, makes the
 * dialog cancelable, and returns it. The Handler dismisses the owner on message 0 if the dialog is
 * still showing; dismissAfter sets the owner before queuing that message.
 */
package com.velritec.fgsdk.module.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velritec.fgsdk.FGResourceIds;

public class MessageDialog extends Dialog {
    private final int mode = 0;
    private final int style = 1;
    private MessageDialog owner;
    /**
     * Bound to the Looper of the constructing thread. Message 0 closes owner only while this
     * dialog is showing, so a timer that ends after the dialog closed does nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (MessageDialog.this.isShowing()) {
                        owner.dismiss();
                    }
            }
        }
    };

    public MessageDialog(Context context) {
        super(context);
    }

    public MessageDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * set the dialog that the timer dismisses
     * @param dialog instance
     */
    public void setOwner(MessageDialog dialog) {
        owner = dialog;
    }

    public static class Builder {
        private boolean hasStatus = false;
        private String message;
        private View contentView;
        private String positiveText;
        private String negativeText;
        private String singleText;
        private View.OnClickListener positiveListener;
        private View.OnClickListener negativeListener;
        private View.OnClickListener singleListener;
        private boolean success;
        private View layout;
        private MessageDialog dialog;

        public Builder(Context context) {
            // One dialog per Builder, so build returns the same instance each time.
            dialog = new MessageDialog(context, FGResourceIds.StyleRes.fg_Dialog);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            /** create layout **/
            layout = inflater.inflate(FGResourceIds.LayoutRes.fg_dialog_message, null);
            // Attaching the layout here lets applyPadding find the message view through
            // dialog.findViewById before applyMessage calls setContentView.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        /**
         * set the alert-dialog message
         * @param text message
         */
        public Builder setMessage(String text) {
            message = text;
            return this;
        }

        /**
         * set automatic dismiss
         * @param duration millisecond
         */
        public Builder dismissAfter(int duration) {
            // Owner is set before queuing so the handler has a target. The delay runs from this
            // call: dismissAfter(2000) with show 500 ms later closes the dialog about 1500 ms
            // after it appears.
            dialog.setOwner(dialog);
            dialog.handler.sendEmptyMessageDelayed(0, duration);
            return this;
        }

        public Builder setContentView(View v) {
            contentView = v;
            return this;
        }

        /**
         * Setting a status makes build remove the message view's padding.
         */
        public Builder setSuccess(boolean flag) {
            success = flag;
            hasStatus = true;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, View.OnClickListener listener) {
            positiveText = positiveButtonText;
            positiveListener = listener;

            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, View.OnClickListener listener) {
            negativeText = negativeButtonText;
            negativeListener = listener;

            return this;
        }

        public Builder setSingleButton(String singleButtonText, View.OnClickListener listener) {
            singleText = singleButtonText;
            singleListener = listener;

            return this;
        }

        /**
         * Padding is applied first, while the views are reachable through the layout attached in
         * the constructor.
         */
        public MessageDialog build() {
            /** set padding **/
            applyPadding();

            /** set message **/
            applyMessage();

            return dialog;
        }

        private void applyMessage() {
            // With no message, the layout's own text stays.
            if (message != null) {
                ((TextView) layout.findViewById(FGResourceIds.IdRes.fg_message_text)).setText(message);
            }

            // The back key closes the dialog; touches outside it do not.
            dialog.setContentView(layout);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
        }

        private void applyTwoButtons() {
            applyPadding();
        }

        private void applySingleButton() {
            applyPadding();
        }

        /**
         * set layout padding
         */
        private void applyPadding() {
            // Without a status, the message view keeps its layout padding.
            if (hasStatus) {
                /** set layout padding **/
                View contentLayout = dialog.findViewById(FGResourceIds.IdRes.fg_message_text);
                contentLayout.setPadding(0, 0, 0, 0);
            }
        }

        /**
         * Only resets the flag for later builds; padding already removed from the message view
         * stays at zero.
         */
        public void clearSuccess() {
            hasStatus = false;
        }
    }
}
