/*
 * Builds the main login dialog: it inflates the layout into a non-cancelable styled Dialog 80% of
 * the screen wide and wires each login icon to UserManager.login with this dialog's listener. On a
 * first login (SDK option not SWITCHACCOUNT and no stored API token), the guest icon is active and
 * the switch title is hidden. Otherwise a close button that dismisses all managed dialogs replaces
 * the guest panel. The "other" link hides this dialog and opens OtherLoginDialog with the same
 * listener, so one UserListener is carried across the login dialogs.
 */
package com.velritec.fgsdk.ui.dialog.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velritec.fgsdk.FGResourceIds;
import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.enums.eLogin;
import com.velritec.fgsdk.module.enums.eOption;
import com.velritec.fgsdk.module.user.UserManager;
import com.velritec.fgsdk.module.user.impl.UserListener;
import com.velritec.fgsdk.ui.dialog.StaticDialogManager;
import com.velritec.fgsdk.ui.dialog.UserDialog;

/**
 * Description:
 * 登录主对话框
 */
public class MainLoginDialog extends UserDialog {

	/**
	 * Set to this in createDialog so the anonymous click handlers can hide the dialog through a
	 * named field.
	 */
	private MainLoginDialog selfDialog;
	private static final int layoutId = FGResourceIds.LayoutRes.fg_main_login_dialog;
	
	public MainLoginDialog(Activity act, UserListener userListener) {
		super(act, userListener);
	}

	
	/**
	 * Left empty, so nothing in this dialog is reset when it is reused.
	 */
	@Override
	public void onReuse(Activity activity) {
		// TODO 可以重用时实现的方法
	}
	
	@Override
	protected Dialog createDialog(final Activity act) {
		
		WindowManager mWindowManager = (WindowManager) act.getApplication().getSystemService(Context.WINDOW_SERVICE);
		// Width is 80% of the default display width in pixels, e.g. a 1080-pixel screen gives 864;
		// the same value is passed to setContentView below.
		int dialogWidth = (int) (mWindowManager.getDefaultDisplay().getWidth() * 0.8);
		
		selfDialog = this;
		LayoutInflater inflater = LayoutInflater.from(act);
		View v = inflater.inflate(layoutId, null);
		
		// Both conditions must hold for the guest branch; either the SWITCHACCOUNT option or a
		// stored API token leads to the switch-account branch instead.
		if (FGSDKApi.option != eOption.SWITCHACCOUNT && UserManager.getApiToken() == null) {
			ImageView guestImg = (ImageView) v.findViewById(FGResourceIds.IdRes.fg_main_guest_image);
			v.findViewById(FGResourceIds.IdRes.fg_three_party_switch_title).setVisibility(View.GONE);
			guestImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Guest login reports to the listener held by this dialog, so the result
					// reaches whoever created it.
					UserManager.login(eLogin.GUEST, act, getUserListener());
				}
			});
		} 
		else {
			// 切换账号，显示关闭按钮
			v.findViewById(FGResourceIds.IdRes.fg_three_party_switch_title).setVisibility(View.VISIBLE);
			ImageView close_img = (ImageView) v.findViewById(FGResourceIds.IdRes.fg_switch_close_image_btn);
			close_img.setVisibility(View.VISIBLE);
			close_img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 关闭所有对话框
					StaticDialogManager.dismissAll();
				}
			});
			
			// 隐藏游客图标
			v.findViewById(FGResourceIds.IdRes.fg_three_party_title).setVisibility(View.GONE);
			// The whole guest panel is hidden, and in this branch no click handler is set on the
			// guest icon at all.
			v.findViewById(FGResourceIds.IdRes.fg_main_guest_panel).setVisibility(View.GONE);
		} 
		
		TextView more_txt = (TextView) v.findViewById(FGResourceIds.IdRes.fg_main_other_text);
		more_txt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The new OtherLoginDialog gets this dialog's listener, so a login finished there
				// reports to the same caller.
				selfDialog.hide();
				OtherLoginDialog olDialog = new OtherLoginDialog(act, getUserListener());
				olDialog.show();
			}
		});
		
		
		// QQ登录
		ImageView qqImg = (ImageView) v.findViewById(FGResourceIds.IdRes.fg_main_qq_image);
		qqImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UserManager.login(eLogin.QQ, act, getUserListener());
			}
		});
		
		// 微信登录
		ImageView wxImg = (ImageView) v.findViewById(FGResourceIds.IdRes.fg_main_wx_image);
		wxImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UserManager.login(eLogin.WX, act, getUserListener());
			}
		});

		
		Dialog loadingDialog = new Dialog(act, FGResourceIds.StyleRes.fg_loading_dialog);// 创建自定义样式dialog
		loadingDialog.setCancelable(false); // 不可以用“返回键”取消
		loadingDialog.setContentView(v, new LinearLayout.LayoutParams(dialogWidth, LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局
		
		// The Dialog is only built and returned here; nothing in this method shows it.
		return loadingDialog;
	}
		
}
