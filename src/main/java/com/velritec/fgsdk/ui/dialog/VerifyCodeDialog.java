/*
 * Collects a four-character verification code in four boxes and logs in by phone once the joined
 * code is complete. createDialog records each box's text in codeInputs, moves focus forward on
 * input and back on deletion, and every text change ends in tryLogin, which joins the boxes in
 * order and calls UserManager.loginWithPhone only when the result is exactly CODE_LENGTH
 * characters long. The number comes from setPhoneNo, which the phone entry dialog calls before
 * showing this one. The self field names the instance whose number and listener tryLogin uses, and
 * onReuse points the first instance's self at the newest one. The back button clears the boxes,
 * hides this dialog and opens a new phone login dialog.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velritec.fgsdk.FGResourceIds;
import com.velritec.fgsdk.module.enums.eLogin;
import com.velritec.fgsdk.module.user.UserManager;
import com.velritec.fgsdk.module.user.impl.UserListener;
import com.velritec.fgsdk.utils.LibSysUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class VerifyCodeDialog extends UserDialog {
	private VerifyCodeDialog self;
	private EditText codeOne;
	private EditText codeTwo;
	private EditText codeThree;
	private EditText codeFour;

	/**
	 * Maps each box's view id to that box's current text; it starts with four empty strings.
	 */
	private Map<Integer, String> codeInputs;
	private static final int layoutId = FGResourceIds.LayoutRes.fg_verify_code_dialog;
	private InputMethodManager inputMethodManager;

	private String phoneNo;
	/**
	 * The joined code must have exactly this length. For example, "1","2","3","" joins to "123",
	 * length 3, so there is no login; typing "4" in the last box gives "1234" and the login fires.
	 */
	private static final int CODE_LENGTH = 4;

	/**
	 * Set this before the boxes are filled; tryLogin passes the newest instance's phoneNo to the
	 * login as is.
	 */
	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	// 按输入框顺序拼接各位验证码
	private String joinCode() {
		// Empty boxes add nothing, so a gap shortens the result instead of leaving a hole:
		// "1","","3","4" gives "134", which fails the length check.
		Iterator<Map.Entry<Integer, String>> it = this.codeInputs.entrySet().iterator();
		String retValue = "";
		while(it.hasNext()) {
			Map.Entry<Integer, String> entry = it.next();
			retValue += entry.getValue();
		}

		return retValue;
	}

	private String tryLogin(Activity act) {
		String code_str = joinCode();
		if(code_str != null && !LibSysUtils.isEmpty(code_str) && code_str.length() == CODE_LENGTH){
			// Reads the number and listener through self, so after onReuse the newest instance's
			// values are used.
			UserManager.loginWithPhone(eLogin.PHONE, act, self.getUserListener(), self.phoneNo, code_str);
		}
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
		first.self = this;
		first.clearCode();
	}

	@Override
	protected Dialog createDialog(final Activity act) {
		WindowManager mWindowManager = (WindowManager) act.getApplication().getSystemService(Context.WINDOW_SERVICE);
		int dialogWidth = (int) (mWindowManager.getDefaultDisplay().getWidth() * 0.8);
		LayoutInflater inflater = LayoutInflater.from(act);
		View view = inflater.inflate(layoutId, null);

		self = this;
		// LinkedHashMap keeps insertion order, so joinCode joins the values in box order one
		// to four. Keys are the box view ids.
		codeInputs = new LinkedHashMap<Integer, String>();
		codeOne = (EditText) view.findViewById(FGResourceIds.IdRes.fg_verify_code_one);
		codeTwo = (EditText) view.findViewById(FGResourceIds.IdRes.fg_verify_code_two);
		codeThree = (EditText)view.findViewById(FGResourceIds.IdRes.fg_verify_code_three);
		codeFour = (EditText) view.findViewById(FGResourceIds.IdRes.fg_verify_code_four);

		codeInputs.put(FGResourceIds.IdRes.fg_verify_code_one, "");
		codeInputs.put(FGResourceIds.IdRes.fg_verify_code_two, "");
		codeInputs.put(FGResourceIds.IdRes.fg_verify_code_three, "");
		codeInputs.put(FGResourceIds.IdRes.fg_verify_code_four, "");

		// Each forward move also hides the next box's cursor, so no box shows a cursor while focus
		// advances.
		codeOne.setCursorVisible(false);

		//开启软键盘
		inputMethodManager = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE); 
		// As in the phone dialog, showSoftInput alone does not act on a view that is not yet
		// attached, so the toggle forces the keyboard up.
		inputMethodManager.showSoftInput(codeOne, InputMethodManager.SHOW_FORCED);
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);



		codeOne.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// codeOne.getId() is the same value as the fg_verify_code_one key, because the
				// view was found by that id.
				if(LibSysUtils.isEmpty(s.toString())) {
					codeOne.requestFocus();
					codeInputs.put(codeOne.getId(), "");
				} else {
					// A character in box one moves focus to box two and records the text under box
					// one's key.
					codeTwo.requestFocus();
					codeTwo.setCursorVisible(false);
					codeInputs.put(FGResourceIds.IdRes.fg_verify_code_one, s.toString());
				}
			}
			@Override
			public void afterTextChanged(Editable s) {
				// afterTextChanged runs after onTextChanged has updated codeInputs, so tryLogin
				// sees the new character.
				tryLogin(act);
			}
		});
		codeTwo.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(LibSysUtils.isEmpty(s.toString())) {
					// Deleting from box two returns focus to box one, so backspacing walks back
					// through the boxes.
					codeOne.requestFocus();
					codeInputs.put(codeTwo.getId(), "");
				} else {
					codeThree.requestFocus();
					codeThree.setCursorVisible(false);
					codeInputs.put(FGResourceIds.IdRes.fg_verify_code_two, s.toString());
				}
			}
			@Override
			public void afterTextChanged(Editable s) {
				tryLogin(act);
			}
		});
		codeThree.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(LibSysUtils.isEmpty(s.toString())) {
					codeTwo.requestFocus();
					codeInputs.put(codeThree.getId(), "");
				} else {
					codeFour.requestFocus();
					codeFour.setCursorVisible(false);
					codeInputs.put(FGResourceIds.IdRes.fg_verify_code_three, s.toString());
				}
			}
			@Override
			public void afterTextChanged(Editable s) {
				tryLogin(act);
			}
		});
		codeFour.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(LibSysUtils.isEmpty(s.toString())) {
					codeThree.requestFocus();
					codeInputs.put(codeFour.getId(), "");
				} else {
					// The last box has no next box, so focus stays here; its text completes the
					// code for the tryLogin call that follows.
					codeInputs.put(FGResourceIds.IdRes.fg_verify_code_four, s.toString());
				}
			}
			@Override
			public void afterTextChanged(Editable s) {
				tryLogin(act);
			}
		});

		ImageView back_image = (ImageView) view.findViewById(FGResourceIds.IdRes.fg_verify_code_back_image);
		back_image.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Clearing first runs each watcher, which empties its codeInputs entry; the joined
				// code is then too short, so no login fires.
				clearCode();
				self.hide();
				PhoneLoginDialog olDialog = new PhoneLoginDialog(act, getUserListener());
				olDialog.show();
			}
		});

		Dialog loadingDialog = new Dialog(act, FGResourceIds.StyleRes.fg_loading_dialog);		
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(view, new LinearLayout.LayoutParams(dialogWidth, LinearLayout.LayoutParams.FILL_PARENT));
		return loadingDialog;
	}

	/**
	 * Each setText runs that box's watcher, which blanks its codeInputs entry, so the map and the
	 * boxes stay in step.
	 */
	private void clearCode() {
		codeOne.setText("");
		codeTwo.setText("");
		codeThree.setText("");
		codeFour.setText("");
	}
}
