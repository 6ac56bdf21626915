/*
 * Shows a phone-number entry dialog that asks the server for a login verification code and, when
 * the server accepts, passes control to the code-entry dialog. createDialog inflates the layout
 * and wires a clear icon, whose visibility follows the text watcher, plus a back button to the
 * main login dialog and a close button. The send button checks the number with PhoneUtils before
 * sendVerifyCode builds a signed JSON request and posts it asynchronously. On errno 1001 the
 * callback opens VerifyCodeDialog with the number and dismisses this dialog; any other outcome
 * shows the same retry message.
 */
package com.velritec.fgsdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velritec.fgsdk.FGResourceIds;
import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.http.HttpRequest;
import com.velritec.fgsdk.module.user.UserManager;
import com.velritec.fgsdk.module.user.bean.RetRecord;
import com.velritec.fgsdk.module.user.impl.UserListener;
import com.velritec.fgsdk.utils.MessageUtils;
import com.velritec.fgsdk.utils.PhoneUtils;
import com.velritec.fgsdk.utils.ResponseUtils;
import com.velritec.fgsdk.utils.SignUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneLoginDialog extends UserDialog {
	private static final int layoutId = FGResourceIds.LayoutRes.fg_other_login_dialog;
	/**
	 * Set to this in createDialog so the back listener and the HTTP callback can hide or dismiss
	 * this dialog from inside anonymous classes.
	 */
	private PhoneLoginDialog self;
	/**
	 * Filled by setupAreaCodes with three dialing prefixes in display order.
	 */
	private List<String> areaCodes;
	private EditText phoneEdit;
	/**
	 * Shown while the phone field has text and made invisible when it is empty, both by the text
	 * watcher and by its own click handler.
	 */
	private ImageView clearImage;
	/**
	 * Fetched in both createDialog and onReuse; the back button also uses it to close the keyboard
	 * before switching dialogs.
	 */
	private InputMethodManager inputMethodManager;

	public PhoneLoginDialog (Activity act, UserListener userListener) {
		super(act, userListener);
	}

	/**
	 * Refetches the input method manager from the activity now passed in and forces the keyboard
	 * up for phoneEdit, repeating the keyboard steps of createDialog.
	 */
	@Override
	public void onReuse(Activity activity) {
		inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE); 
		inputMethodManager.showSoftInput(phoneEdit, InputMethodManager.SHOW_FORCED);
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	@Override
	protected Dialog createDialog(final Activity activity) {
		WindowManager mWindowManager = (WindowManager) activity.getApplication().getSystemService(Context.WINDOW_SERVICE);
		// The dialog is 80% of the display width, truncated to int; for example, a 1080 px wide
		// display gives 864 px, which is used as the layout width in setContentView.
		int dialogWidth = (int) (mWindowManager.getDefaultDisplay().getWidth() * 0.8);
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(layoutId, null);
		self = this;

		phoneEdit = (EditText) view.findViewById(FGResourceIds.IdRes.fg_other_dialog_phone_edit);
		phoneEdit.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// INVISIBLE rather than GONE keeps the icon's space, so the field does not shift
				// as text appears or disappears.
				if(s.length() == 0){
					clearImage.setVisibility(View.INVISIBLE);
				}else{
					clearImage.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE); 
		// showSoftInput only acts on a view that is attached and focused, which phoneEdit is not
		// yet at this point, so toggleSoftInput is also called to force the keyboard up.
		inputMethodManager.showSoftInput(phoneEdit, InputMethodManager.SHOW_FORCED);
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

		Button sendCode_btn = (Button) view.findViewById(FGResourceIds.IdRes.fg_other_dialog_send_code_btn);
		sendCode_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The trimmed value is both validated and sent, so spaces around the number
				// neither fail the check nor reach the server.
				String phoneNo = phoneEdit.getText().toString().trim();
				if(PhoneUtils.isPhoneNumber(phoneNo)){
					sendVerifyCode(activity, phoneNo);
				}else{
					MessageUtils.showMessageDialog(activity, "请输入正确格式的手机号");
				}
			}
		});

		ImageView back_main_tv = (ImageView) view.findViewById(FGResourceIds.IdRes.fg_other_back_main_text);
		back_main_tv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The keyboard was forced open, so it is closed here first; otherwise it would
				// stay up over the main login dialog.
				inputMethodManager.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
				self.hide();
				MainLoginDialog mlDialog = new MainLoginDialog(activity, getUserListener());
				mlDialog.show();
			}
		});

		ImageView close_image = (ImageView) view.findViewById(FGResourceIds.IdRes.fg_other_close_image);
		close_image.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		clearImage = (ImageView) view.findViewById(FGResourceIds.IdRes.fg_phone_no_edit_clear_img);
		clearImage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// setText("") also fires onTextChanged, which hides the icon anyway; the explicit
				// call below has the same effect.
				phoneEdit.setText("");
				clearImage.setVisibility(View.INVISIBLE);
			}
		});

		Dialog loadingDialog = new Dialog(activity, FGResourceIds.StyleRes.fg_loading_dialog);		
		// Not cancelable, so the system back key and outside touches do not close it; only the
		// close and back controls do.
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(view, new LinearLayout.LayoutParams(dialogWidth, LinearLayout.LayoutParams.FILL_PARENT));

		return loadingDialog;
	}

	/**
	 * Builds the prefix list and an ArrayAdapter over it, and looks up the area code view.
	 */
	private void setupAreaCodes(Activity act, View view){
		areaCodes = new ArrayList<String>();
		areaCodes.add("+86");
		areaCodes.add("+1");
		areaCodes.add("+44");
		TextView areaCodeView = (TextView)(view.findViewById(FGResourceIds.IdRes.fg_other_dialog_phone_spinner));
		new ArrayAdapter<String>(act, FGResourceIds.LayoutRes.fg_simple_spinner_item, areaCodes);
	}
	
	public void sendVerifyCode(final Activity activity, final String phoneNo) {
		JSONObject params_json = new JSONObject();
		try {
			// The current time in milliseconds is part of the signed input, so two requests for
			// the same phone carry different signatures.
			params_json.put("regtime", System.currentTimeMillis());
			params_json.put("sdkappid", FGSDKApi.getConfig("SDK_APP_ID"));
			params_json.put("channel_id", FGSDKApi.getConfig("CHANNEL_ID"));
			params_json.put("phone", phoneNo);
			params_json.put("username", UserManager.getUsername());
			params_json.put("token", UserManager.getApiToken());

			// The signature is the MD5 hex of SignUtils.buildSignString over the fields so far,
			// followed by "&key=" and FG_APP_KEY; it is put only after it is computed, so "sign"
			// is never part of its own input.
			String sign_str = SignUtils.md5Hex(SignUtils.buildSignString(params_json) + "&key=" + FGSDKApi.getConfig("FG_APP_KEY"));
			params_json.put("sign", sign_str);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		HttpRequest httpRequest = new HttpRequest();
		httpRequest.setUrl(FGSDKApi.getConfig("API_URL") + "/api/appsdk/logincode")
		.setParams(params_json)
		.postAsync(new HttpRequest.ResponseCallback() {
			@Override
			public void onResponse(JSONObject data) {
				// Null data, an unparseable record and any errno other than 1001 all lead to the
				// same retry message.
				if (data != null) {
					RetRecord record = ResponseUtils.parseRetRecord(data);
					if (record != null) {
						if (record.getErrno() == 1001) {// 发送成功
							// 跳转到验证码输入界面
							VerifyCodeDialog verifyDialog = new VerifyCodeDialog(activity, getUserListener());
							verifyDialog.setPhoneNo(phoneNo);
							// This dialog is dismissed before the code dialog is shown, so only
							// one of them is on screen.
							self.dismiss();
							verifyDialog.show();
						} else {// 发送失败，提示重试
							MessageUtils.showMessageDialog(activity, "验证码发送失败，请稍后再试");
						}
					} else {
						MessageUtils.showMessageDialog(activity, "验证码发送失败，请稍后再试");
					}
				} else {
					MessageUtils.showMessageDialog(activity, "验证码发送失败，请稍后再试");
				}
			}
		});
	}
}
