/*
 * Collects a phone number for code login and requests a verification code for it. createDialog
 * inflates the layout, raises the soft keyboard on the phone field, and wires the send, back,
 * close and clear buttons. The field's text watcher keeps the clear icon visible only while the
 * field holds text. Send validates the number with PhoneUtils, then sendVerifyCode posts a signed
 * JSON request asynchronously. An errno of 1001 replaces this dialog with VerifyCodeDialog
 * carrying the number, and any other reply shows a failure message; back hides this dialog and
 * opens MainLoginDialog with the same listener.
 */
package com.velritec.fgsdk.ui.dialog.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.velritec.fgsdk.ui.dialog.UserDialog;
import com.velritec.fgsdk.utils.MessageUtils;
import com.velritec.fgsdk.utils.PhoneUtils;
import com.velritec.fgsdk.utils.ResponseUtils;
import com.velritec.fgsdk.utils.SignUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:
 * 其他方式登录对话框
 */
public class OtherLoginDialog extends UserDialog {

	private static final int layoutId = FGResourceIds.LayoutRes.fg_other_login_dialog;
	/**
	 * Filled only by initAreaCodeSpinner, with three fixed entries.
	 */
	private List<String> areaCodes;
	private InputMethodManager inputMethod;	// 软键盘管理器
	/**
	 * Phone field shared by the send, back and clear handlers and by onReuse; it is assigned in
	 * createDialog.
	 */
	private EditText phoneEdit;
	/**
	 * Clear icon toggled by the phone field's watcher: invisible when the field is empty, visible
	 * otherwise.
	 */
	private ImageView clearButton;
	
	
	private OtherLoginDialog selfDialog;
	public OtherLoginDialog(Activity act, UserListener userListener) {
		super(act, userListener);
	}


	/**
	 * On reuse the keyboard is requested again for the phone field, repeating the step
	 * createDialog does on first build; it relies on phoneEdit from that build.
	 */
	@Override
	public void onReuse(Activity activity) {
		inputMethod = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethod.showSoftInput(phoneEdit, InputMethodManager.SHOW_FORCED);
		inputMethod.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}
	
	@Override
	protected Dialog createDialog(final Activity activity) {
		
		WindowManager mWindowManager = (WindowManager) activity.getApplication().getSystemService(Context.WINDOW_SERVICE);
		// 80% of the default display width in pixels, e.g. 720 gives 576, used as the content
		// width below.
		int dialogWidth = (int) (mWindowManager.getDefaultDisplay().getWidth() * 0.8);
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(layoutId, null);
		selfDialog = this;
		
		phoneEdit = ((EditText)view.findViewById(FGResourceIds.IdRes.fg_other_dialog_phone_edit));
		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				 // TODO 添加事件
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				  // TODO 添加事件
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Example: deleting the last character gives length 0 and hides the clear icon;
				// typing one character shows it again.
				if (s.length() == 0)
					clearButton.setVisibility(View.INVISIBLE);
				else 
					clearButton.setVisibility(View.VISIBLE);
			}
		});
		
		// 默认弹出键盘
		inputMethod = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethod.showSoftInput(phoneEdit, InputMethodManager.SHOW_FORCED);
		inputMethod.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				
		// 绑定发送验证码的接口
		Button sendCode_btn = (Button) view.findViewById(FGResourceIds.IdRes.fg_other_dialog_send_code_btn);
		sendCode_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Spaces around the input are trimmed before PhoneUtils checks it; input that
				// fails the check shows a message and sends no request.
				String phoneNo = phoneEdit.getText().toString().trim();
				if (PhoneUtils.isPhoneNumber(phoneNo))
					sendVerifyCode(activity, phoneNo);
				else 
					MessageUtils.showMessageDialog(activity, "请输入正确格式的手机号");
			}
		});	
		
		// 返回登录主对话框
		ImageView back_main_tv = (ImageView) view.findViewById(FGResourceIds.IdRes.fg_other_back_main_text);
		back_main_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 隐藏键盘
				inputMethod.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
				// The keyboard is hidden before this dialog is hidden, then a fresh
				// MainLoginDialog is built with the same listener.
				selfDialog.hide();
				MainLoginDialog mlDialog = new MainLoginDialog(activity, getUserListener());
				mlDialog.show();
			}
		});
		
		// 关闭按钮
		ImageView close_image = (ImageView) view.findViewById(FGResourceIds.IdRes.fg_other_close_image);
		close_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only this dialog is dismissed, unlike the main dialog's close button, which
				// dismisses all managed dialogs.
				dismiss();
			}
		});
		
		// 绑定清空输入按钮
		clearButton = (ImageView) view.findViewById(FGResourceIds.IdRes.fg_phone_no_edit_clear_img);
		clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// setText("") also fires the watcher with length 0, which already hides the icon;
				// the call below repeats that.
				phoneEdit.setText("");
				clearButton.setVisibility(View.INVISIBLE);
			}
		});
		
		Dialog loadingDialog = new Dialog(activity, FGResourceIds.StyleRes.fg_loading_dialog);// 创建自定义样式dialog
		loadingDialog.setCancelable(false); // 不可以用“返回键”取消
		loadingDialog.setContentView(view, new LinearLayout.LayoutParams(dialogWidth, LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局
			
		return loadingDialog;
	}
	
	
	/**
	 * 初始化区号下列列表
	 * @param act 当前activity
	 * @param view 根view
	 */
	private void initAreaCodeSpinner(Activity act, View view)
	{
		// Fixed list of three area codes, in display order.
		areaCodes = new ArrayList<String>();
		areaCodes.add("+86");
		areaCodes.add("+1");
		areaCodes.add("+44");
		
		TextView areaCodeView = ((TextView)view.findViewById(FGResourceIds.IdRes.fg_other_dialog_phone_spinner));
		
		ArrayAdapter<?> adapter = new ArrayAdapter<String>(act, FGResourceIds.LayoutRes.fg_simple_spinner_item, areaCodes);
	}
	
	
	/**
	 * 发送获取验证码请求
	 * @param activity
	 * @param phoneNo
	 */
	public void sendVerifyCode(final Activity activity, final String phoneNo) {
		JSONObject params_json = new JSONObject();
		try {
			// Every field put before the signature is computed becomes part of the signed string,
			// including this millisecond timestamp.
			params_json.put("regtime", System.currentTimeMillis());
			params_json.put("sdkappid", FGSDKApi.getConfig("SDK_APP_ID"));
			params_json.put("channel_id", FGSDKApi.getConfig("CHANNEL_ID"));
			params_json.put("phone", phoneNo);
			// If UserManager holds a null username or token, org.json's put drops that key, so it
			// is absent from both the request and the signature.
			params_json.put("username", UserManager.getUsername());
			params_json.put("token", UserManager.getApiToken());
			// The signature is md5Hex over the buildSignString of the fields so far, plus "&key="
			// and the FG_APP_KEY config value; sign itself is added afterwards, so it is not part
			// of its own input.
			String sign_str = SignUtils.md5Hex(SignUtils.buildSignString(params_json)
					+ "&key=" + FGSDKApi.getConfig("FG_APP_KEY"));
			params_json.put("sign", sign_str);
			
			// 发送请求
			HttpRequest httpRequest = new HttpRequest();
			// URL is the API_URL config value followed by the logincode path; the reply arrives
			// later in onResponse, not when this call returns.
			httpRequest.setUrl(FGSDKApi.getConfig("API_URL") + "/api/appsdk/logincode")
				.setParams(params_json)
				.postAsync(new HttpRequest.ResponseCallback() {
					@Override
					public void onResponse(JSONObject data) {
						// errno is checked on the raw JSON and again on the parsed RetRecord; only
						// 1001 in both opens the verify dialog, and a null reply, a failed parse
						// or any other errno shows the same message.
						if (data != null && data.optInt("errno") == 1001) {
							RetRecord record = ResponseUtils.parseRetRecord(data);
							if (record != null) {
								if (record.getErrno() == 1001) {	// 发送成功
									// The phone number is handed over before show, because the
									// verify dialog sends it along with the code; this dialog is
									// dismissed rather than hidden.
									VerifyCodeDialog verifyDialog = new VerifyCodeDialog(activity, getUserListener());
									verifyDialog.setPhoneNo(phoneNo);
									selfDialog.dismiss();
									verifyDialog.show();
								}
								else {
									MessageUtils.showMessageDialog(activity, "验证码发送失败，请稍后再试");
								}
							}
							else {
								MessageUtils.showMessageDialog(activity, "验证码发送失败，请稍后再试");
							}
						}
						else {
							MessageUtils.showMessageDialog(activity, "验证码发送失败，请稍后再试");
						}
					}
				});
		} catch (JSONException e) {
			// A JSONException from put stops the method before any request is built; it is only
			// printed, and the user sees no message.
			e.printStackTrace();
		}
	}
}
