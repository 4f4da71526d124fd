/*
 * Drives a password-reset screen: the user enters a phone number, asks for an SMS verification
 * code, then submits a new password twice. Asking for a code sends a check command whose reply
 * stores a token, and submitting sends a modify-password command carrying that token, the phone,
 * the code and the new password. When the shared command connection is down, the socket is closed
 * and reconnected, and receive01_setLoginParam later sends whichever command the token state calls
 * for. Server replies reach viewListerner, which closes the socket and dismisses dialogs before
 * acting, while a 60-second countdown locks the code button.
 */
package com.prirolia.newsmarthome_android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brasavik.smart.R;
import com.umeng.analytics.MobclickAgent;
import com.prirolia.network.PublicCmdHelper;
import com.prirolia.protocol.cmd.client.CMD4C_CheckEmailOrPhone;
import com.prirolia.protocol.cmd.client.CMD50_ModifyPassByCode;
import com.prirolia.protocol.cmd.server.CMD4D_ServerCheckEmaiOrPhone;
import com.prirolia.protocol.cmd.server.CMDFF_ServerException;
import com.prirolia.util.EditTextUtil;
import com.prirolia.util.TimerTaskHelper;
import com.prirolia.util.Util;
import com.prirolia.util.Utils;
import com.prirolia.util.VerPhone;

import java.util.TimerTask;

public class JiaChang_ForgetpwActivity extends ParActivity implements OnClickListener {
	View view;
	Button submit_btn;
	TextView toLogin;

	ImageView backTologin;
	EditText user_name, et_newPwd, et_confirmPwd;
	EditText edit_verification_code;
	/**
	 * token stays null until a code-request reply arrives, and each new code request resets it to
	 * null; tel keeps the number the code was requested for, and submit rejects any other number.
	 */
	String user_phone, user_code, token, tel;

	ImageView iv_newPwd, iv_confirmPwd;
	Context context = this;
	TimeCount timecount;
	/**
	 * Each flag picks which of two input types and icons the next tap on its eye icon applies,
	 * flipping after every tap; both start true.
	 */
	boolean isNewPwd = true, isConfirmPwd = true;
	TextView txt_verification_code;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("忘记密码");
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("忘记密码");
		MobclickAgent.onPause(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pw_jiachang);
		context = this;
		findView();
		setListener();
		// 60000 ms in total with a tick every 1000 ms; a tick with 45000 ms left shows 45 followed
		// by the seconds string.
		timecount = new TimeCount(60000, 1000);
		// Registered after the views are bound, because the listener's cases read the password
		// field.
		setCallbackListerner(viewListerner);
	}

	private void findView() {
		view = findViewById(R.id.view);
		submit_btn = (Button) findViewById(R.id.submit);
		toLogin = (TextView) findViewById(R.id.toLogin);
		backTologin = (ImageView) findViewById(R.id.backTologin);
		user_name = (EditText) findViewById(R.id.user_name);
		edit_verification_code = (EditText) findViewById(R.id.edit_verification_code);
		et_newPwd = (EditText) findViewById(R.id.et_newpwd_edittext);
		et_confirmPwd = (EditText) findViewById(R.id.et_confirmpwd_edittext);
		iv_newPwd = (ImageView) findViewById(R.id.iv_newpwd);
		iv_confirmPwd = (ImageView) findViewById(R.id.iv_confirmpwd);
		txt_verification_code = (TextView) findViewById(R.id.txt_verification_code);

		// The header view is stretched to full width and one sixth of the screen height, so a 1920
		// px tall screen gives it 320 px.
		LayoutParams params = view.getLayoutParams();
		params.width = LayoutParams.FILL_PARENT;
		params.height = Utils.getScreenHeight((Activity) context) / 6;
		view.setLayoutParams(params);
		et_newPwd.setBackgroundResource(R.drawable.selector_edit_box);
		et_confirmPwd.setBackgroundResource(R.drawable.selector_edit_box);
		et_newPwd.setHint(context.getResources().getString(R.string.password));
		et_confirmPwd.setHint(context.getResources().getString(R.string.confirmPwd));
		// The watchers only recolour the field backgrounds; the click wiring for buttons and eye
		// icons is done in setListener.
		user_name.addTextChangedListener(userNameWatcher);
		et_newPwd.addTextChangedListener(NewpwdWatcher);
		et_confirmPwd.addTextChangedListener(ConfirmPwdWatcher);
		txt_verification_code.setOnClickListener(this);
	}

	private void setListener() {
		submit_btn.setOnClickListener(this);
		toLogin.setOnClickListener(this);
		backTologin.setOnClickListener(this);
		iv_newPwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isNewPwd) {
					et_newPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
					iv_newPwd.setBackgroundResource(R.drawable.display_pwd_selected);
					Editable etable = et_newPwd.getText();
					Selection.setSelection(etable, etable.length());
					isNewPwd = false;
				} else {
					et_newPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
					iv_newPwd.setBackgroundResource(R.drawable.display_pwd);
					Editable etable = et_newPwd.getText();
					Selection.setSelection(etable, etable.length());
					isNewPwd = true;
				}
			}
		});

		iv_confirmPwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isConfirmPwd) {
					et_confirmPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
					iv_confirmPwd.setBackgroundResource(R.drawable.display_pwd_selected);
					Editable etable = et_confirmPwd.getText();
					Selection.setSelection(etable, etable.length());
					isConfirmPwd = false;
				} else {
					et_confirmPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
							| InputType.TYPE_CLASS_TEXT);
					iv_confirmPwd.setBackgroundResource(R.drawable.display_pwd);
					Editable etable = et_confirmPwd.getText();
					Selection.setSelection(etable, etable.length());
					isConfirmPwd = true;
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_verification_code:
			// The code request checks the number with Utils.isMobileNO, while submit checks it
			// with VerPhone.verPhone, so a number has to pass both.
			if (!Utils.isMobileNO(user_name.getText().toString())) {
				Toast.makeText(context, context.getResources().getString(R.string.inputcorrectphone), 1).show();
			} else {
				// Clearing token means an earlier token is never reused, and a reconnect through
				// receive01_setLoginParam sends the check command again.
				tel = user_name.getText().toString();
				token = null;
				if (PublicCmdHelper.getInstance().isConnected()) {
					CMD4C_CheckEmailOrPhone cmd4c = new CMD4C_CheckEmailOrPhone("zh_cn", user_name.getText().toString()
							+ "%20" + "000", "", user_name.getText().toString(), "sms");
					PublicCmdHelper.getInstance().sendCmd(cmd4c);
				} else {
					// Offline, nothing is sent here: close tag 1 is set, the socket is closed and
					// a reconnect starts, leaving the send to receive01_setLoginParam.
					PublicCmdHelper.getInstance().setCloseSocketTag(1);
					PublicCmdHelper.getInstance().closeSocket();
					initServerConnect();
				}
				// The countdown starts whether or not the command went out, and the button stays
				// unclickable until onFinish or a reply resets it through message 2.
				timecount.start();
				txt_verification_code.setClickable(false);
			}
			break;
		case R.id.submit:
			InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm2.hideSoftInputFromWindow(user_name.getWindowToken(), 0);
			// user_phone and user_code are captured before validation because
			// receive01_setLoginParam and reply case 79 reuse them; the phone is saved to
			// preferences even when a later check fails.
			user_phone = user_name.getText().toString();
			user_code = edit_verification_code.getText().toString();
			sPreferenceUtil.setPhone(user_phone);
			if (EditTextUtil.isEditEmpt(user_name)) {
				Util.showToast(context, getRes(R.string.phonenotnull));
			} else if (!VerPhone.verPhone(user_name.getText().toString())) {
				Util.showToast(context, getRes(R.string.inputcorrectphone));
			} else if (user_code.length() < 6) {
				Toast.makeText(context, context.getResources().getString(R.string.set_6_verification_code), 1).show();
			} else if (!user_phone.equals(tel)) {
				Toast.makeText(context, context.getResources().getString(R.string.inputcorrectphone), 1).show();
			} else if (EditTextUtil.isEditEmpt(et_newPwd)) {
				Util.showToast(context, getRes(R.string.newpassnotnull));
			} else if (EditTextUtil.isEditEmpt(et_confirmPwd)) {
				Util.showToast(context, getRes(R.string.newpassnotnull));
			} else if (!et_newPwd.getText().toString().equals(et_confirmPwd.getText().toString())) {
				Util.showToast(context, getRes(R.string.twoinputerror));
			} else {
				// With no token yet, nothing is sent and the user is asked to get a code first. The
				// progress dialog is shown only when the request goes out.
				if (token != null) {
					Util.showProgressDialog(context, context.getResources().getString(R.string.sending));
					if (PublicCmdHelper.getInstance().isConnected()) {
						CMD50_ModifyPassByCode cmd50 = new CMD50_ModifyPassByCode(token, user_phone + "%20" + "000",
								user_code, et_confirmPwd.getText().toString());
						PublicCmdHelper.getInstance().sendCmd(cmd50);
					} else {
						PublicCmdHelper.getInstance().setCloseSocketTag(1);
						PublicCmdHelper.getInstance().closeSocket();
						initServerConnect();
					}
				} else {
					Util.showToast(context, getRes(R.string.get_verification_code));
				}
			}
			break;
		case R.id.backTologin:
			InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm1.hideSoftInputFromWindow(user_name.getWindowToken(), 0);
			// After the keyboard is hidden, the helper's timer opens login with
			// FLAG_ACTIVITY_CLEAR_TOP after a 300 delay, which clears the activities above an
			// existing login screen, this one included.
			TimerTaskHelper.getInstance().startTimer(new TimerTask() {
				@Override
				public void run() {
					startActivity(new Intent(JiaChang_ForgetpwActivity.this, JiaChang_LoginActivity.class)
							.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				}
			}, 300, -1);
			break;
		case R.id.toLogin:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(user_name.getWindowToken(), 0);
			TimerTaskHelper.getInstance().startTimer(new TimerTask() {
				@Override
				public void run() {
					startActivity(new Intent(JiaChang_ForgetpwActivity.this, JiaChang_LoginActivity.class)
							.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				}
			}, 300, -1);
			break;
		default:
			break;
		}
	}

	ParActivity.OnHandlerCallbackListerner viewListerner = new ParActivity.OnHandlerCallbackListerner() {
		@Override
		public void viewOperator(Message msg) {
			CMD4D_ServerCheckEmaiOrPhone cmd4d;
			// Every reply, whatever its arg1, first closes the socket with tag 0 and dismisses
			// open dialogs.
			PublicCmdHelper.getInstance().setCloseSocketTag(0);
			PublicCmdHelper.getInstance().closeSocket();
			Util.cancelAllDialog();
			switch (msg.arg1) {
			case 77:
				cmd4d = (CMD4D_ServerCheckEmaiOrPhone) msg.obj;
				// Storing the token unlocks submit; message 2 cancels the countdown and re-enables
				// the code button at once.
				token = cmd4d.token;
				mHandler.sendEmptyMessage(2);
				break;
			case 79:
				// The resend uses the token together with the phone and code captured at the last
				// submit.
				CMD50_ModifyPassByCode cmd50 = new CMD50_ModifyPassByCode(token, user_phone + "%20" + "000",
						user_code, et_confirmPwd.getText().toString());
				PublicCmdHelper.getInstance().sendCmd(cmd50);
				break;
			case 81:
				PublicCmdHelper.getInstance().setCloseSocketTag(0);
				PublicCmdHelper.getInstance().closeSocket();
				Util.cancelAllDialog();
				Toast.makeText(context, context.getResources().getString(R.string.modeifyPwd_success), 0).show();
				// The app leaves 500 ms after the success toast through onBackPressed, which
				// closes the socket and finishes the activity.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						onBackPressed();
					}
				}, 500);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void receive01_setLoginParam() {
		// With no token yet the pending step is the code request, otherwise it is the password
		// change, so the same reconnect path resumes either flow.
		if (token == null) {
			CMD4C_CheckEmailOrPhone cmd4c = new CMD4C_CheckEmailOrPhone("zh_cn", user_name.getText().toString() + "%20"
					+ "000", "", user_name.getText().toString(), "sms");
			PublicCmdHelper.getInstance().sendCmd(cmd4c);
		} else {
			CMD50_ModifyPassByCode cmd50 = new CMD50_ModifyPassByCode(token, user_phone + "%20" + "000", user_code,
					et_confirmPwd.getText().toString());
			PublicCmdHelper.getInstance().sendCmd(cmd50);
		}
	}

	@Override
	public void onBackPressed() {
		// Closing with tag 0 comes before finish, so that no connection from this screen stays
		// open after it is gone.
		PublicCmdHelper.getInstance().setCloseSocketTag(0);
		PublicCmdHelper.getInstance().closeSocket();
		Util.cancelAllDialog();
		finish();
		super.onBackPressed();
	}

	@Override
	public void receiveCMDFF(Message msg) {
		// Any server exception resets the code button, and code 623 also paints the phone field
		// with the error background.
		mHandler.sendEmptyMessage(2);
		PublicCmdHelper.getInstance().setCloseSocketTag(0);
		PublicCmdHelper.getInstance().closeSocket();
		Util.cancelAllDialog();
		CMDFF_ServerException ff2 = (CMDFF_ServerException) msg.obj;
		if (ff2 != null && ff2 instanceof CMDFF_ServerException) {
			if (ff2.code == 623) {
				user_name.setBackgroundResource(R.drawable.edit_box_error);
			}
			super.receiveCMDFF(msg);
		}
		super.receiveCMDFF(msg);
	};

	@Override
	public void receiveE1_connectFail() {
		// On a failed connection the tag is reset to 0 and the progress dialog from submit is
		// dismissed after the parent handles the failure.
		PublicCmdHelper.getInstance().setCloseSocketTag(0);
		super.receiveE1_connectFail();
		Util.cancelAllDialog();
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Message 0 restores the label and makes the button clickable again.
			mHandler.sendEmptyMessage(0);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			Message msg = new Message();
			// millisUntilFinished is boxed as a Long in obj, and the handler unboxes it.
			msg.obj = millisUntilFinished;
			msg.what = 1;
			mHandler.sendMessage(msg);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				txt_verification_code.setText(context.getResources().getString(R.string.get_verification_code));
				txt_verification_code.setClickable(true);
				break;
			case 1:
				long millisUntilFinished = (Long) msg.obj;
				txt_verification_code.setClickable(false);
				// Integer division drops the remainder, so 59999 ms shows as 59.
				txt_verification_code.setText(millisUntilFinished / 1000 + context.getResources().getString(R.string.second));
				break;
			case 2:
				timecount.cancel();
				mHandler.sendEmptyMessage(0);
				break;
			}
		}
	};

	/**
	 * Gives the phone field the error background whenever it becomes empty and restores the normal
	 * selector when text returns.
	 */
	TextWatcher userNameWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (EditTextUtil.isEditEmpt(user_name)) {
				user_name.setBackgroundResource(R.drawable.edit_box_error);
			} else {
				user_name.setBackgroundResource(R.drawable.selector_edit_box);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Applies the same empty-field background rule to the new-password field on each change.
	 */
	TextWatcher NewpwdWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (EditTextUtil.isEditEmpt(et_newPwd)) {
				et_newPwd.setBackgroundResource(R.drawable.edit_box_error);
			} else {
				et_newPwd.setBackgroundResource(R.drawable.selector_edit_box);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Applies the same empty-field background rule to the confirm field; submit separately checks
	 * that it matches the new password.
	 */
	TextWatcher ConfirmPwdWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (EditTextUtil.isEditEmpt(et_confirmPwd)) {
				et_confirmPwd.setBackgroundResource(R.drawable.edit_box_error);
			} else {
				et_confirmPwd.setBackgroundResource(R.drawable.selector_edit_box);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
}
