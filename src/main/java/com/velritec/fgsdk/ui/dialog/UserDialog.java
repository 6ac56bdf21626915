/*
 * Base for login-flow dialogs that share one Android Dialog per concrete subclass. On construction
 * it looks up the subclass name in StaticDialogManager: the first instance builds the Dialog with
 * createDialog and registers itself, later instances take the registered instance's Dialog and
 * call onReuse instead. All show, hide and dismiss calls are posted to the activity's UI thread
 * after that lookup, and showFor adds a timed dismiss through a Handler made in the same step.
 */
package com.velritec.fgsdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;

import com.velritec.fgsdk.module.user.impl.UserListener;

import java.util.LinkedList;

public abstract class UserDialog {

    private Dialog dialog;

    public UserDialog(Activity act, UserListener userListener) {
        activity = act;
        this.userListener = userListener;
        //初始化
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Key is the runtime class name, e.g.
                // com.velritec.fgsdk.ui.dialog.MainLoginDialog, so each subclass has its own
                // entry. On reuse the view and its click listeners were built by the first
                // instance's createDialog, so they still use that instance's fields and
                // UserListener.
                if (StaticDialogManager.getDialog(UserDialog.this.getClass().getName()) != null) {
                    dialog = StaticDialogManager.getDialog(UserDialog.this.getClass().getName()).getDialog();
                    onReuse(activity);
                    // isCreated therefore reports false for every instance after the first of its
                    // class, until dismissAll clears the registry.
                    created = false;
                } else {
                    dialog = createDialog(activity);
                    StaticDialogManager.register(UserDialog.this.getClass().getName(), UserDialog.this);
                    created = true;
                }
                initialized = true;
                ensureHandler();
            }
        });
    }

    public boolean isCreated() {
        return created;
    }

    private static final int DISMISS_WHAT = 0;
    private Handler handler;
    private boolean showing = false;
    private boolean created = false;
    private boolean initialized = false;
    LinkedList queue = new LinkedList();
    private Activity activity;
    private UserListener userListener;

    private void ensureHandler() {
        if (handler == null) {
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


    /*再次启动对话框.此方法在对话框第二次出现时被调用,可进行数据、界面恢复*/
    public abstract void onReuse(Activity activity);

    //创建对话框界面
    protected abstract Dialog createDialog(Activity activity);

    public UserListener getUserListener() {
        return userListener;
    }

    public void show() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    showing = true;
                    // Cancels a timed dismiss pending from showFor, so this show is not closed by
                    // it.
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
                    handler.removeMessages(DISMISS_WHAT);
                    // duration is in milliseconds; calling again replaces the earlier timer, e.g.
                    // two showFor(2000) calls one second apart close the dialog three seconds
                    // after the first.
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
                    // hide keeps the window, so the shared Dialog can be shown again by this or a
                    // later instance.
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


    private interface BooleanCallback {
        void onResult(boolean val);
    }

}
