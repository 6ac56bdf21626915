/*
 * Shows two kinds of dialog from any thread by posting the work to an activity's UI thread. The
 * two-button message dialog is built per instance from an AlertDialog2 builder and kept in mDialog
 * for closeMessageDialog. The loading and message dialogs all go through the static
 * LoadingDialogs, which keeps a single dialog, one dismiss listener and one Handler shared by
 * every instance: each show method replaces that dialog, and the timed variants post a delayed
 * message that later dismisses whatever dialog is stored then and calls the listener.
 */
package com.velritec.fgsdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velritec.fgsdk.R;
import com.velritec.fgsdk.module.AlertDialog2;
import com.velritec.fgsdk.module.DialogDismissListener;

public class FGCustomDialogUtils {
    private Activity activity;
    private AlertDialog2.Builder customMessageDialogBuilder;
    private AlertDialog2 mDialog;

    public FGCustomDialogUtils(Activity act) {
        activity = act;
        // The builder is made on the UI thread; showTwoButtonDialog posts there later, so it runs
        // after this and finds the builder set.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                customMessageDialogBuilder = new AlertDialog2.Builder(FGCustomDialogUtils.this.activity);
            }
        });

    }

    public void showRunMThreadDialog(Activity act, final String message, final int duration) {
        if (act != null) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoadingDialogs.showLoadingWithImage(act, R.drawable.fg_avatar, message);
                    // duration is in milliseconds, e.g. 2000 closes the dialog about two seconds
                    // later. The dismiss listener is left as it was, so one set by an earlier call
                    // still fires at this timeout.
                    LoadingDialogs.showWithTimeout(duration);
                }
            });
        }
    }

    public void showTwoButtonDialog(final String alertText, final String confirmText, final String cancelText, final View.OnClickListener conFirmListener, final View.OnClickListener cancelListener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDialog = customMessageDialogBuilder
                        .setMessage(alertText)
                        .setPositiveButton(confirmText, conFirmListener)
                        .setNegativeButton(cancelText, cancelListener)
                        .createTwoButtonDialog();
                // mDialog only holds the latest two-button dialog, which is the one
                // closeMessageDialog dismisses.
                mDialog.show();

            }
        });
    }

    public void closeMessageDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null) mDialog.dismiss();
            }
        });
    }

    public void showRunMThreadDialog(Activity act, final String message, final int duration, final DialogDismissListener listener) {
        if (act != null) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoadingDialogs.showLoadingWithImage(act, R.drawable.fg_avatar, message);
                    LoadingDialogs.showWithTimeout(duration);
                    // Set after the delayed message is posted; when the Handler is on this UI
                    // looper the message cannot run before this runnable returns, so the listener
                    // is in place when it fires.
                    LoadingDialogs.setDismissListener(listener);
                }
            });
        }
    }

    public void showRunMThreadLoadingDialog(Activity act, final String message, final int duration) {
        if (act != null) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoadingDialogs.showLoading(act, message);
                    LoadingDialogs.showWithTimeout(duration);
                }
            });
        }
    }

    public void showRunMThreadLoadingMessageDialog(Activity act, final String message) {
        if (act != null) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // No timeout is scheduled, so this dialog stays until closeDialog or a pending
                    // timeout from an earlier call dismisses it.
                    LoadingDialogs.showPlainLoading(act, message).show();
                }
            });
        }
    }

    public void showRunMThreadMessageDialog(Activity act, final String message, final DialogDismissListener listener) {
        if (act != null) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shown with no timeout, so the listener set next only runs if a timeout from
                    // another call fires while this dialog is stored.
                    LoadingDialogs.showLoadingWithImage(act, R.drawable.fg_avatar, message).show();
                    LoadingDialogs.setDismissListener(listener);
                }
            });
        }
    }

    public void showRunMThreadMessageDialogIncludeClose(Activity act, final String message) {
        if (act != null) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoadingDialogs.showLoadingWithClose(act, message).show();
                }
            });
        }
    }

    public void closeDialog(Activity act) {
        // getDialog is read here on the caller's thread and again on the UI thread, so the dialog
        // dismissed is whichever is stored when the runnable runs. This path does not call the
        // dismiss listener and does not cancel a pending timeout, which still fires later and
        // calls it.
        if (act != null) if (LoadingDialogs.getDialog() != null) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoadingDialogs.getDialog().dismiss();
                }
            });

        }
    }

    private static class LoadingDialogs {
        private static Dialog dialog;
        private final static int DISMISS_WHAT = 1000;
        private final static int LOADING_WHAT = 1001;
        private static DialogDismissListener dismissListener;

        /**
         * The no-argument Handler binds to the looper of the thread that first loads this class;
         * in the show methods that is the UI thread.
         */
        private static Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case DISMISS_WHAT:
                        // Reads dialog when the message arrives, so a timeout from
                        // showRunMThreadDialog(act, msg, 3000) followed a second later by another
                        // show closes the newer dialog at three seconds.
                        if (dialog != null) {
                            dialog.dismiss();
                            if (dismissListener != null) dismissListener.onDismiss();
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        public static Dialog getDialog() {
            return dialog;
        }

        public static void setDismissListener(DialogDismissListener listener) {
            dismissListener = listener;
        }


        //创建 加载中对话框
        public static Dialog showLoading(Context context, String msg) {
            // Image id 0 makes createLoadingDialog play the loading animation, and close id 0 is
            // ignored because this layout gets no close handler.
            return dialog = createLoadingDialog(context,
                    R.layout.fg_loading_message,
                    R.id.fg_loading_message_view,
                    R.id.fg_loading_message_img,
                    R.id.fg_loading_message_text,
                    msg,
                    0,
                    0);
        }

        //创建 加载中对话框
        public static Dialog showPlainLoading(Context context, String msg) {
            // Same arguments as showLoading.
            return dialog = createLoadingDialog(context,
                    R.layout.fg_loading_message,
                    R.id.fg_loading_message_view,
                    R.id.fg_loading_message_img,
                    R.id.fg_loading_message_text,
                    msg,
                    0,
                    0);
        }

        public static Dialog showLoadingWithImage(Context context, int imageDrawableID, String msg) {
            // A nonzero imageDrawableID is set as a still picture instead of the animation.
            return dialog = createLoadingDialog(context,
                    R.layout.fg_loading_message,
                    R.id.fg_loading_message_view,
                    R.id.fg_loading_message_img,
                    R.id.fg_loading_message_text,
                    msg,
                    imageDrawableID,
                    0);
        }

        public static Dialog showLoadingWithClose(Context context, String msg) {
            // Uses the layout with a close button, whose id createLoadingDialog wires to dismiss.
            return dialog = createLoadingDialog(context,
                    R.layout.fg_loading_message_inclue_close,
                    R.id.fg_loading_message_view,
                    R.id.fg_loading_message_img,
                    R.id.fg_loading_message_text,
                    msg,
                    0,
                    R.id.fg_close_image_btn);
        }


        //显示 加载中对话框
        public static void showWithTimeout(int duration) {
            // dialog must already hold one of the factory results; each call posts another message
            // without removing earlier ones.
            dialog.show();
            handler.sendEmptyMessageDelayed(DISMISS_WHAT, duration);
        }

        //不设置 加载中对话框显示时间
        public static void ignoreTimeout(int duration) {
        }


        private static void dismissDialog(int duration) {
            if (dialog != null) dialog.dismiss();
        }

        private static Dialog createLoadingDialog(
                Context context,
                int layoutID,
                int viewID,
                int imageID,
                int textID,
                String content,
                int imageDrawableID,
                int closeID) {

            View v = LayoutInflater.from(context).inflate(layoutID, null);// 得到加载view
            LinearLayout layout = (LinearLayout) v.findViewById(viewID);// 加载布局
            final ImageView loadingImage = (ImageView) v.findViewById(imageID);

            final TextView tipTextView = (TextView) v.findViewById(textID);// 提示文字
            // The close handler is attached only for this exact layout, so closeID is ignored for
            // any other layoutID.
            if (layoutID == R.layout.fg_loading_message_inclue_close) {
                final ImageView closeImage = (ImageView) v.findViewById(closeID);
                closeImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tipTextView.post(new Runnable() {
                            @Override
                            public void run() {
                                // Dismisses the dialog stored at click time, which may be a newer
                                // one than the dialog this button belongs to.
                                getDialog().dismiss();
                            }
                        });


                    }
                });
            }
//                begin loading animation
            if (imageDrawableID == 0) {
                // 0 means no picture was given, so the spinner animation plays instead.
                Animation loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.fg_load_animation);
                loadingImage.startAnimation(loadingAnimation);
            } else {
                loadingImage.setImageResource(imageDrawableID);
            }

            tipTextView.setText(content);// 设置加载信息

            Dialog loadingDialog = new Dialog(context, R.style.fg_loading_dialog);// 创建自定义样式dialog
            loadingDialog.setCancelable(false);// 不可以用"返回键"取消
            loadingDialog
                    .setContentView(layout, new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.FILL_PARENT));// 设置布局
            return loadingDialog;

        }

    }

}
