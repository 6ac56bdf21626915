/*
 * Builds a dialog that offers guest login and one third-party login, whose icon and caption the
 * caller passes in. createDialog inflates the layout, stores the built Dialog in the dialog field
 * so the click handlers can dismiss it, and returns it for the caller to show. The guest icon
 * shows a progress message and calls UserManager.login with eLogin.GUEST; on errno 1001 it passes
 * the returned api_token to FGMainActivity.loadPageWithToken. The third-party icon shows a
 * progress message and runs the caller's listener.doAuth.
 */
package com.velritec.fgsdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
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

import org.json.JSONException;

public class ThirdPartyLoginDialog {
	/**
	 * Assigned at the end of createDialog; both click handlers dismiss through it, and they can
	 * only fire once that dialog is on screen.
	 */
	private Dialog dialog;
	private Activity activity;
	private static final int layoutId = FGResourceIds.LayoutRes.fg_thirdparty_login_dialog;
	/**
	 * Shared helper that shows the progress messages after this dialog is dismissed.
	 */
	private FGCustomDialogUtils dialogUtils;

	public ThirdPartyLoginDialog(Activity act, FGCustomDialogUtils dialogUtils) {
		this.activity = act;
		this.dialogUtils = dialogUtils;
	}

	public Dialog createDialog(String text, int icon_ID, final UserListener listener) {
		WindowManager mWindowManager = (WindowManager) activity.getApplication().getSystemService(Context.WINDOW_SERVICE);
		int dialogWidth = (int) (mWindowManager.getDefaultDisplay().getWidth() * 0.8);
		LayoutInflater inflater = LayoutInflater.from(activity);
		View v = inflater.inflate(layoutId, null);		

		ImageView guest_icon = (ImageView) v.findViewById(FGResourceIds.IdRes.fg_main_guest_image);
		guest_icon.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialogUtils.showRunMThreadMessageDialogIncludeClose(activity, "游戏启动中...");
				UserManager.login(eLogin.GUEST, activity, new UserListener(){
					@Override
					public void beforeAuth() {
					}

					@Override
					public void doAuth() {
					}

					@Override
					public void afterAuth(RetRecord record) {
						// A null record or any errno other than 1001 does nothing here, so the
						// progress message is left as is.
						if(record != null && record.getErrno() == 1001) {
							// The cast requires the activity given to the constructor to be an
							// FGMainActivity; otherwise a ClassCastException is thrown.
							try {
								((FGMainActivity)activity).loadPageWithToken(record.getData().getString("api_token"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
		});

		ImageView thirdparty_icon = (ImageView) v.findViewById(FGResourceIds.IdRes.fg_thirdpart_icon);
		thirdparty_icon.setImageResource(icon_ID);
		thirdparty_icon.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialogUtils.showRunMThreadMessageDialogIncludeClose(activity, "登陆中...");
				// Click handlers already run on the UI thread, so runOnUiThread runs doAuth at
				// once rather than queueing it.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.doAuth();
					}
				});
			}
		});

		TextView third_party_text = (TextView) v.findViewById(FGResourceIds.IdRes.fg_thirdparty_txt);
		third_party_text.setText(text);
		Dialog loadingDialog = new Dialog(activity, FGResourceIds.StyleRes.fg_loading_dialog);		
		// Not cancelable: the dialog closes only through one of the two icons.
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(v, new LinearLayout.LayoutParams(dialogWidth, LinearLayout.LayoutParams.FILL_PARENT));

		dialog = loadingDialog;
		return loadingDialog;		
	}
}
