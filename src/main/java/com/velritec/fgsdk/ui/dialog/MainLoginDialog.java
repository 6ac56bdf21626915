/*
 * Builds the main login dialog: a view of login entries sized to 80% of the screen width, placed
 * in a non-cancelable styled Dialog. Guest, QQ and WX images start UserManager.login with the
 * matching eLogin value and this dialog's listener, while the phone image and the other-login text
 * hide this dialog and open a PhoneLoginDialog. When the option is SWITCHACCOUNT or an API token
 * exists, the guest panel is swapped for a switch title and a close button.
 */
package com.velritec.fgsdk.ui.dialog;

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

import com.velritec.fgsdk.R;
import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.enums.eLogin;
import com.velritec.fgsdk.module.enums.eOption;
import com.velritec.fgsdk.module.user.UserManager;
import com.velritec.fgsdk.module.user.impl.UserListener;

public class MainLoginDialog extends UserDialog {
    private static final int LAYOUT_ID = R.layout.fg_main_login_dialog;
    /**
     * Assigned inside createDialog, which can run while the super constructor is still executing;
     * the field has no initializer, so that value is not overwritten afterwards.
     */
    private MainLoginDialog selfDialog;

    public MainLoginDialog(Activity act, UserListener listener) {
        super(act, listener);

    }

    /**
     * Nothing is restored on reuse; the shared Dialog keeps the view and listeners built the first
     * time.
     */
    @Override
    public void onReuse(Activity activity) {
    }

    @Override
    protected Dialog createDialog(final Activity act) {
        WindowManager mWindowManager = (WindowManager) act.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // For example a 1080-pixel-wide display gives 864.
        final int dialogWidth = (int) (mWindowManager.getDefaultDisplay().getWidth() * 0.8);
        selfDialog = this;

        LayoutInflater inflater = LayoutInflater.from(act);
        View v = inflater.inflate(LAYOUT_ID, null);

        if (FGSDKApi.option == eOption.SWITCHACCOUNT || UserManager.getApiToken() != null) {

            v.findViewById(R.id.fg_three_party_switch_title).setVisibility(View.VISIBLE);
            ImageView close_img = (ImageView) v.findViewById(R.id.fg_switch_close_image_btn);
            close_img.setVisibility(View.VISIBLE);
            close_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses every registered UserDialog, including this one, and empties the
                    // registry so the next one is built fresh.
                    StaticDialogManager.dismissAll();
                }
            });

            v.findViewById(R.id.fg_three_party_title).setVisibility(View.GONE);
            v.findViewById(R.id.fg_main_guest_panel).setVisibility(View.GONE);
        } else {
            ImageView guestImg = (ImageView) v.findViewById(R.id.fg_main_guest_image);
            v.findViewById(R.id.fg_three_party_switch_title).setVisibility(View.GONE);
            guestImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserManager.login(eLogin.GUEST,
                            act, getUserListener());
                }
            });
        }

        TextView more_txt = (TextView) v.findViewById(R.id.fg_main_other_text);
        more_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide rather than dismiss keeps this window for a later show; the new
                // PhoneLoginDialog reuses a registered Dialog if one of its class already exists.
                selfDialog.hide();
                PhoneLoginDialog olDialog = new PhoneLoginDialog(act, getUserListener());
                olDialog.show();
            }
        });

        ImageView qqImg = (ImageView) v.findViewById(R.id.fg_main_qq_image);
        qqImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserManager.login(eLogin.QQ,
                        act, getUserListener());
            }
        });

        ImageView wxImg = (ImageView) v.findViewById(R.id.fg_main_wx_image);
        wxImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserManager.login(eLogin.WX,
                        act, getUserListener());
            }
        });
        ImageView phoneImg = (ImageView) v.findViewById(R.id.fg_main_phone_image);
        phoneImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selfDialog.hide();
                PhoneLoginDialog olDialog = new PhoneLoginDialog(act, getUserListener());
                olDialog.show();
            }
        });

        // Width is the computed dialogWidth; height fills the parent.
        Dialog loadingDialog = new Dialog(act, R.style.fg_loading_dialog);// 创建自定义样式dialog
        loadingDialog.setCancelable(false);// 不可以用"返回键"取消
        loadingDialog
                .setContentView(v, new LinearLayout.LayoutParams(
                        dialogWidth,
                        ViewGroup.LayoutParams.FILL_PARENT));// 设置布局
        return loadingDialog;
    }
}
