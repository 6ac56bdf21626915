/*
 * Collects a four-digit verification code in four text fields and logs in by phone once the code
 * is complete. Each field's watcher records its text in codeMap, keyed by field id in insertion
 * order, and moves focus on input or deletion. After each change, submitIfComplete joins the map
 * values and calls UserManager.loginWithPhone when the result is exactly codeLength characters
 * long. setPhoneNo must be called before the code is complete, because the stored number is sent
 * with it. Back clears the fields, hides this dialog and reopens OtherLoginDialog; on reuse, the
 * first instance's watchers are pointed at the new instance.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velritec.fgsdk.FGResourceIds;
import com.velritec.fgsdk.module.enums.eLogin;
import com.velritec.fgsdk.module.user.UserManager;
import com.velritec.fgsdk.module.user.impl.UserListener;
import com.velritec.fgsdk.ui.dialog.StaticDialogManager;
import com.velritec.fgsdk.ui.dialog.UserDialog;
import com.velritec.fgsdk.utils.LibSysUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Description:
 * 验证码对话框
 */
public class VerifyCodeDialog extends UserDialog {

	/**
	 * Login is attempted only when the joined code has exactly this many characters, e.g.
	 * "1","2","3","" joins to "123" and waits.
	 */
	private static final int codeLength = 4;
	private static final int layoutId = FGResourceIds.LayoutRes.fg_verify_code_dialog;
	/**
	 * LinkedHashMap keeps insertion order, so joinCode concatenates the fields in order one to
	 * four; createDialog seeds each entry with an empty string.
	 */
	private Map<Integer, String> codeMap;
	private EditText codeOne;
	private EditText codeTwo;
	private EditText codeThree;
	private EditText codeFour;
	
	/**
	 * Set by OtherLoginDialog through setPhoneNo; submitIfComplete reads it through selfDialog, so
	 * after reuse the number comes from the current instance.
	 */
	private String phoneNo;
	
	/**
	 * Points at this, or after onReuse at the newest instance; submission and the back button act
	 * through it.
	 */
	private VerifyCodeDialog selfDialog;
	private InputMethodManager inputMethod;


	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	/**
	 * 验证码拼接
	 * @return
	 */
	private String joinCode() {
		// Iteration follows insertion order, e.g. one="5", two="0", three="", four="7" gives
		// "507".
		Iterator<Entry<Integer, String>>  it = codeMap.entrySet().iterator();
		String retValue = "";
		while(it.hasNext()){  
			Entry<Integer, String> entry = it.next();
			retValue += entry.getValue();
		}
		return  retValue;
	}

	/**
	 * 集齐齐了，提交登陆
	 * @param act
	 * @return
	 */
	private String submitIfComplete(Activity act){
		String code_str = joinCode();
		// Any code that is not exactly codeLength characters returns before login; the method
		// returns null on every path.
		if(code_str == null || LibSysUtils.isEmpty(code_str) || code_str.length() != codeLength)
			return null;
		// The listener and number are taken from selfDialog, not this, so after onReuse they
		// belong to the reused instance.
		UserManager.loginWithPhone(eLogin.PHONE, act, selfDialog.getUserListener(), selfDialog.phoneNo, code_str);
		return null;
	}

	
	public VerifyCodeDialog(Activity act, UserListener userListener) {
		super(act, userListener);
	}

	
	@Override
	public void onReuse(Activity activity) {
		// The reused Dialog's watchers belong to the first instance: they log in with this
		// instance's number and listener, and the old digits are cleared.
		VerifyCodeDialog first = (VerifyCodeDialog) StaticDialogManager.getDialog(getClass().getName());
		first.selfDialog = this;
		first.clearCode();
	}
	
	@Override
	protected Dialog createDialog(final Activity act) {
		
		WindowManager mWindowManager = (WindowManager) act.getApplication().getSystemService(Context.WINDOW_SERVICE);
		int dialogWidth = (int) (mWindowManager.getDefaultDisplay().getWidth() * 0.8);
		LayoutInflater inflater = LayoutInflater.from(act);
		View view = inflater.inflate(layoutId, null);
		// selfDialog and a fresh codeMap are set before any watcher is attached, since the
		// watchers write to the map and submit through selfDialog.
		this.selfDialog = this;
		this.codeMap = new LinkedHashMap<Integer, String>();
	
		this.codeOne = (EditText) view.findViewById(FGResourceIds.IdRes.fg_verify_code_one);
		this.codeTwo = (EditText) view.findViewById(FGResourceIds.IdRes.fg_verify_code_two);
		this.codeThree = (EditText) view.findViewById(FGResourceIds.IdRes.fg_verify_code_three);
		this.codeFour = (EditText) view.findViewById(FGResourceIds.IdRes.fg_verify_code_four);
		
		// Keys are the layout ids of the four fields, inserted in order, which fixes the order in
		// which joinCode joins them.
		this.codeMap.put(FGResourceIds.IdRes.fg_verify_code_one, "");
		this.codeMap.put(FGResourceIds.IdRes.fg_verify_code_two, "");
		this.codeMap.put(FGResourceIds.IdRes.fg_verify_code_three, "");
		this.codeMap.put(FGResourceIds.IdRes.fg_verify_code_four, "");
		
		this.codeOne.setCursorVisible(false);
		//默认弹出键盘
		inputMethod = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethod.showSoftInput(this.codeOne, InputMethodManager.SHOW_FORCED);
		inputMethod.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);


		this.codeOne.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An empty field resets its entry to an empty string (getId is the same layout id
				// the field was found by) and keeps focus here; any text is stored and focus moves
				// to the second field.
				if (LibSysUtils.isEmpty(s.toString())) {
					codeOne.requestFocus();
					codeMap.put(codeOne.getId(), "");
				}
				else {
					codeTwo.requestFocus();
					codeTwo.setCursorVisible(false);
					codeMap.put(FGResourceIds.IdRes.fg_verify_code_one, s.toString());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) { }
			
			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every change, so whichever field completes the code triggers login;
				// on a deletion it is also called, but the short code makes it return early.
				submitIfComplete(act);
			}
		});
		
		this.codeTwo.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) { 
				if (LibSysUtils.isEmpty(s.toString())) {
					// Deleting the second digit stores an empty string and moves focus to the
					// first field.
					codeOne.requestFocus();
					codeMap.put(codeTwo.getId(), "");
				}
				else {
					codeThree.requestFocus();
					codeThree.setCursorVisible(false);
					codeMap.put(FGResourceIds.IdRes.fg_verify_code_two, s.toString());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) { }
			
			@Override
			public void afterTextChanged(Editable s) {
				submitIfComplete(act);
			}
		});
		

		this.codeThree.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) { 
				if (LibSysUtils.isEmpty(s.toString())) {
					codeTwo.requestFocus();
					codeMap.put(codeThree.getId(), "");
				}
				else {
					codeFour.requestFocus();
					codeFour.setCursorVisible(false);
					codeMap.put(FGResourceIds.IdRes.fg_verify_code_three, s.toString());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) { }
			
			@Override
			public void afterTextChanged(Editable s) {
				submitIfComplete(act);
			}
		});
		

		this.codeFour.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) { 
				if (LibSysUtils.isEmpty(s.toString())) {
					codeThree.requestFocus();
					codeMap.put(codeFour.getId(), "");
				}
				else {
					// The last field keeps focus after input; submission happens in
					// afterTextChanged.
					codeMap.put(FGResourceIds.IdRes.fg_verify_code_four, s.toString());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) { }
			
			@Override
			public void afterTextChanged(Editable s) {
				submitIfComplete(act);
			}
		});

		ImageView back_image = (ImageView) view.findViewById(FGResourceIds.IdRes.fg_verify_code_back_image);
		back_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing fires each watcher with empty text, so all four map entries are reset
				// before the dialog is hidden; the nested submit checks return early.
				clearCode();
				selfDialog.hide();
				OtherLoginDialog olDialog = new OtherLoginDialog(act, getUserListener());
				olDialog.show();
			}
		});
		
		Dialog loadingDialog = new Dialog(act, FGResourceIds.StyleRes.fg_loading_dialog);// 创建自定义样式dialog
		loadingDialog.setCancelable(false); // 不可以用“返回键”取消
		loadingDialog.setContentView(view, new LinearLayout.LayoutParams(dialogWidth, LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局
			
		return loadingDialog;
	}
	
	
	/**
	 * 清空验证码输入框
	 */
	private void clearCode(){
		// Each setText passes through that field's watcher, so the matching codeMap entry is reset
		// as well.
		this.codeOne.setText("");
		this.codeTwo.setText("");
		this.codeThree.setText("");
		this.codeFour.setText("");
	}
	
}
