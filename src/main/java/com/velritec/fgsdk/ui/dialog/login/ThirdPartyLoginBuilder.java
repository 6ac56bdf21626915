/*
 * Builds a floating third-party login dialog for a given title and icon, outside the UserDialog
 * hierarchy. createDialog inflates the layout, sets the icon and title, and stores the Dialog in a
 * field so the click handlers can dismiss it. The guest icon dismisses the dialog, shows a startup
 * message through FGCustomDialogUtils and logs in as guest with its own listener. On errno 1001
 * that listener passes the returned api_token to the activity's loadPageWithToken. The third-party
 * icon dismisses the dialog, shows a progress message and calls the caller's doAuth on the UI
 * thread.
 */
package com.velritec.fgsdk.ui.dialog.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velritec.fgsdk.FGResourceIds;
import com.velritec.fgsdk.module.enums.eLogin;
import com.velritec.fgsdk.module.user.UserManager;
import com.velritec.fgsdk.module.user.bean.RetRecord;
import com.velritec.fgsdk.module.user.impl.UserListener;
import com.velritec.fgsdk.ui.FGMainActivity;
import com.velritec.fgsdk.ui.dialog.FGCustomDialogUtils;

import org.json.JSONException;

/**
 *
 * Description:
 *      用户创建悬浮第三方登录对话框构造类
 */
public class ThirdPartyLoginBuilder {
    private static final int layoutId = FGResourceIds.LayoutRes.fg_thirdparty_login_dialog;
    private Activity activity;
    /**
     * Shows the progress and startup messages after the login dialog is dismissed.
     */
    private FGCustomDialogUtils dialogUtils;
    /**
     * Set at the end of createDialog; both click handlers dismiss whatever it points to when they
     * run.
     */
    private Dialog loadingDialog;

    /**
     * The activity must be an FGMainActivity for the guest path to finish, since the guest
     * callback casts it to that type.
     */
    public ThirdPartyLoginBuilder(Activity activity, FGCustomDialogUtils dialogUtils) {
        this.activity = activity;
        this.dialogUtils = dialogUtils;
    }

    /**
     * 创建第三方登录对话框
     *
     * @return 创建的对话框
     */
    public Dialog createDialog(String title, int icon, final UserListener userListener) {
        WindowManager mWindowManager = (WindowManager) activity.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // 80% of the default display width in pixels, e.g. 1080 gives 864, used as the content
        // width below.
        int dialogWidth = (int) (mWindowManager.getDefaultDisplay().getWidth() * 0.8);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(layoutId, null);

        /** 访客登录 */
        ImageView guest_icon = (ImageView) v.findViewById(FGResourceIds.IdRes.fg_main_guest_image);
        guest_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
                dialogUtils.showRunMThreadMessageDialogIncludeClose(activity, "游戏启动中...");
                // This inline listener is used instead of the one passed to createDialog; its
                // beforeAuth and doAuth do nothing and only afterAuth acts.
                UserManager.login(eLogin.GUEST, activity, new UserListener() {
                    @Override
                    public void beforeAuth() {

                    }

                    @Override
                    public void doAuth() {

                    }

                    @Override
                    public void afterAuth(RetRecord retRecord) {
                        // A null record or any errno other than 1001 ends this callback with no
                        // further action.
                        if(retRecord != null && retRecord.getErrno() == 1001) {
                            // The token is read with getString from the record's data; a missing
                            // api_token key throws JSONException, which is only printed.
                            try {
                                ((FGMainActivity) activity).loadPageWithToken(retRecord.getData().getString("api_token"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        });

        /** 第三方图标 */
        ImageView thirdparty_icon = (ImageView) v.findViewById(FGResourceIds.IdRes.fg_thirdpart_icon);
        thirdparty_icon.setImageResource(icon);
        thirdparty_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
                dialogUtils.showRunMThreadMessageDialogIncludeClose(activity, "登陆中...");
                // doAuth is posted to the UI thread with runOnUiThread; on this path the caller's
                // beforeAuth and afterAuth are not called from here.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                            userListener.doAuth();
                    }
                });
            }
        });

        /** 第三方标题 */
        TextView third_party_text = (TextView) v.findViewById(FGResourceIds.IdRes.fg_thirdparty_txt);
        third_party_text.setText(title);

        Dialog loading_dialog = new Dialog(activity, FGResourceIds.StyleRes.fg_loading_dialog);// 创建自定义样式dialog
        loading_dialog.setCancelable(false); // 不可以用“返回键”取消
        loading_dialog.setContentView(v, new LinearLayout.LayoutParams(dialogWidth, ViewGroup.LayoutParams.MATCH_PARENT));// 设置布局

        // Stored so the click handlers dismiss the dialog built by this call; calling createDialog
        // again replaces it.
        this.loadingDialog = loading_dialog;
        return loading_dialog;
    }
}
