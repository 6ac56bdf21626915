/*
 * Delivers SDK results to game-supplied listeners on the UI thread of the Activity given at
 * construction. Each dispatch method skips a null listener silently. Otherwise it wraps the single
 * callback in a Runnable passed to runOnUiThread, which runs it immediately when already on that
 * thread and posts it otherwise. Each listener receives the same record object the caller passed.
 */
package com.velritec.fgsdk.module.dialog;

import android.app.Activity;
import android.os.Handler;

import com.velritec.fgsdk.module.pay.impl.PayListener;
import com.velritec.fgsdk.module.realName.impl.RealNameListener;
import com.velritec.fgsdk.module.share.impl.ShareListener;
import com.velritec.fgsdk.module.user.bean.RetRecord;
import com.velritec.fgsdk.module.user.impl.QueryUserListener;
import com.velritec.fgsdk.module.user.impl.UserListener;

/**
 * Callback 管理器: 在主线程中执行回调
 */
public class ListenerDispatcher extends Handler{
    /**
     * Every dispatch goes through this Activity, so it must be non-null whenever a non-null
     * listener is dispatched.
     */
    private Activity activity;

    public ListenerDispatcher(Activity context) {
        this.activity = context;
    }

    /**
     * Dispatch the auth result callback
     *
     * @param record 请求执行时的返回结果!
     * @param listener Game层的监听Callback
     */
    public void dispatchAuth(final RetRecord record, final UserListener listener) {
        // A null listener drops the record without error.
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.afterAuth(record);
                }
            });
        }
    }

    public void dispatchPay(final RetRecord record, final PayListener listener) {
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onPay(record);
                }
            });
        }
    }

    public void dispatchUserInfo(final RetRecord record, final QueryUserListener listener) {
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onUserInfo(record);
                }
            });
        }
    }

    public void dispatchVerify(final RetRecord record, final RealNameListener listener) {
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onVerify(record);
                }
            });
        }
    }

    public void dispatchShare(final RetRecord record, final ShareListener listener) {
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onShare(record);
                }
            });
        }
    }
}
