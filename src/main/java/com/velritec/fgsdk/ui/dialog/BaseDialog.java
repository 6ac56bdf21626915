/*
 * Wraps an Android Dialog that a subclass builds in createDialog, and routes every show, hide and
 * dismiss through the activity's UI thread. The constructor posts the build step, so the dialog,
 * the created flag and the Handler are set together on the UI thread, and later calls posted after
 * it find them ready. showFor pairs show with a delayed message that dismisses the dialog when it
 * fires, while show cancels any such pending message.
 */
package com.velritec.fgsdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;

import com.velritec.fgsdk.module.user.impl.UserListener;

public abstract class BaseDialog {
    protected BaseDialog() {
    }

    /**
     * If called on the UI thread the runnable runs at once, inside this constructor and before
     * subclass field initializers; from another thread it is queued, and isCreated stays false
     * until it runs.
     */
    public BaseDialog(Activity act) {
        activity = act;
        //初始化
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = createDialog(activity);
                created = true;
                ready = true;
                ensureHandler();
            }
        });
    }

    public boolean isCreated() {
        return created;
    }

    private static final int DISMISS_WHAT = 0;
    private UserListener userListener;
    private Handler handler;
    private Dialog dialog;
    private boolean showing = false;
    private boolean created = false;
    private boolean ready = false;
    private Activity activity;

    private void ensureHandler() {
        if (handler == null) {
            // Created inside the UI-thread runnable, so the no-argument Handler binds to the main
            // looper and its delayed messages are delivered there.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case DISMISS_WHAT:
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showing = false;
                                    dialog.dismiss();

                                }
                            });
                            break;
                        default:
                            break;
                    }
                }
            };
        }
    }


    protected abstract Dialog createDialog(Activity activity);

    public void show() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    showing = true;
                    // Cancels a timed dismiss left by showFor, so a plain show stays up until
                    // hidden or dismissed.
                    handler.removeMessages(DISMISS_WHAT);
                    dialog.show();
                }
            }
        });
    }

    public void showFor(final int duration) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    showing = true;
                    dialog.show();
                    // Restarts the timer: showFor(3000) followed a second later by showFor(3000)
                    // dismisses three seconds after the second call, four after the first.
                    handler.removeMessages(DISMISS_WHAT);
                    handler.sendEmptyMessageDelayed(DISMISS_WHAT, duration);
                }
            }
        });
    }

    public void hide() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    showing = false;
                    dialog.hide();
                }
            }
        });
    }

    private boolean tryBeginShow() {
        if (!showing) {
            showing = true;
            return true;
        }
        return false;
    }

    public void dismiss() {
        // Checked on the UI thread, after a pending createDialog has run.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    showing = false;
                    dialog.dismiss();
                }
            }
        });
    }


    private Dialog getDialog() {
        return dialog;
    }
}
