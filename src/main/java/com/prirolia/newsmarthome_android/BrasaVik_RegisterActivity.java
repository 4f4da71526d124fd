/*
 * Registers a new account by phone number in two server steps. A tap on the code label sends CMD48
 * with the typed number and starts a 60-second countdown, and a reply carrying CMD49 stores its
 * token. Submit then validates the form and sends CMD4A with the code, a UserInfo and that token.
 * When the shared PublicCmdHelper socket is down, either step closes it with tag 1 and calls
 * initServerConnect; receive01_setLoginParam then resends CMD48 or CMD4A depending on whether
 * token is still null. The countdown, the token reply and server exceptions all update the code
 * label through mHandler messages 0, 1 and 2.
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
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brasavik.smart.R;
import com.umeng.analytics.MobclickAgent;
import com.prirolia.network.PublicCmdHelper;
import com.prirolia.protocol.cmd.client.CMD48_RegisterWithMethod;
import com.prirolia.protocol.cmd.client.CMD4A_RegisterWithCode;
import com.prirolia.protocol.cmd.server.CMD49_ServerRegisterWithMethodResult;
import com.prirolia.protocol.cmd.server.CMDFF_ServerException;
import com.prirolia.protocol.object.UserInfo;
import com.prirolia.util.EditTextUtil;
import com.prirolia.util.Util;
import com.prirolia.util.Utils;
import com.prirolia.util.VerPhone;

public class BrasaVik_RegisterActivity extends ParActivity implements View.OnClickListener {

	Context context = this;
	View view;
	EditText user_name, edit_verification_code, et_newPwd, et_confirmPwd;
	TextView txt_verification_code;
	ImageView backTologin, iv_newPwd, iv_confirmPwd;
	Button submit_btn;
	TextView toLogin;
	TimeCount timecount;
	/**
	 * token stays null until a CMD49 reply arrives, and it decides which command
	 * receive01_setLoginParam sends. tel holds the number typed when the code was requested, and
	 * submit refuses any phone that differs from it.
	 */
	String token, tel, phone,pwd,Email;
	/**
	 * Each flag is true while its field still has input type 129, the state it starts in; each tap
	 * on the matching eye icon flips it.
	 */
	boolean isNewPwd = true;
	boolean isConfirmPwd = true;
	/**
	 * Page and session tracking are paired: onPageStart and onResume here, onPageEnd and onPause
	 * in onPause.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("注册");
		MobclickAgent.onResume(context);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("注册");
		MobclickAgent.onPause(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_brasavik);
		context = this;
		findView();
		setListener();
		// 计时工具
		timecount = new TimeCount(60000, 1000);
		// Registers viewListerner with the parent; its viewOperator switches on msg.arg1.
		setCallbackListerner(viewListerner);
	}

	private void findView() {
		view = findViewById(R.id.view);
		submit_btn = (Button) findViewById(R.id.submit);
		toLogin = (TextView) findViewById(R.id.toLogin);
		backTologin = (ImageView) findViewById(R.id.backTologin);
		user_name = (EditText) findViewById(R.id.user_name);
		edit_verification_code = (EditText) findViewById(R.id.edit_verification_code);
		// 验证码
		txt_verification_code = (TextView) findViewById(R.id.txt_verification_code);
		// 新密码
		et_newPwd = (EditText) findViewById(R.id.et_newpwd_edittext);
		// 确认密码
		et_confirmPwd = (EditText) findViewById(R.id.et_confirmpwd_edittext);
		iv_newPwd = (ImageView) findViewById(R.id.iv_newpwd);
		iv_confirmPwd = (ImageView) findViewById(R.id.iv_confirmpwd);
		// The top view takes the full width and a sixth of the screen height, e.g. a 1920 px
		// screen gives 320 px.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = Utils.getScreenHeight((Activity) context) / 6;
		view.setLayoutParams(params);
		txt_verification_code.setOnClickListener(this);
		et_newPwd.setBackgroundResource(R.drawable.selector_edit_box);
		et_confirmPwd.setBackgroundResource(R.drawable.selector_edit_box);
		et_newPwd.setHint(context.getResources().getString(R.string.password));
		et_confirmPwd.setHint(context.getResources().getString(R.string.confirmPwd));
		et_newPwd.addTextChangedListener(NewpwdWatcher);
		et_confirmPwd.addTextChangedListener(ConfirmPwdWatcher);
		user_name.addTextChangedListener(userNameWatcher);
	}

	private void setListener() {
		submit_btn.setOnClickListener(this);
		toLogin.setOnClickListener(this);
		backTologin.setOnClickListener(this);
		/* 新密码事件 */
		iv_newPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap swaps the input type and the icon, then puts the cursor back at the end
				// of the current text.
				if (isNewPwd) {
					et_newPwd.setInputType(128);
					iv_newPwd
							.setBackgroundResource(R.drawable.display_pwd_selected);
					Editable etable = et_newPwd.getText();
					Selection.setSelection(etable, etable.length());
					isNewPwd = false;
				} else {
					et_newPwd.setInputType(129);
					iv_newPwd.setBackgroundResource(R.drawable.display_pwd);
					Editable etable = et_newPwd.getText();
					Selection.setSelection(etable, etable.length());
					isNewPwd = true;
				}
			}
		});

		/* 密码确认事件 */
		iv_confirmPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isConfirmPwd) {
					et_confirmPwd.setInputType(128);
					iv_confirmPwd
							.setBackgroundResource(R.drawable.display_pwd_selected);
					Editable etable = et_confirmPwd.getText();
					Selection.setSelection(etable, etable.length());
					isConfirmPwd = false;
				} else {
					et_confirmPwd.setInputType(129);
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
		// 获取验证码
		case R.id.txt_verification_code:
			// Utils.isMobileNO gates the code request, while submit checks the number with
			// VerPhone.verPhone instead.
			if (!Utils.isMobileNO(user_name.getText().toString())) {
				Toast.makeText(context,	
						context.getResources().getString(R.string.inputcorrectphone),
						Toast.LENGTH_LONG).show();
			} else {
				// The number is recorded before sending, so submit can later check that it was not
				// edited.
				tel = user_name.getText().toString();
				if (PublicCmdHelper.getInstance().isConnected()) {
					// The name argument is the number followed by the fixed "%20000" suffix, the
					// same form submit puts in UserInfo.name.
					CMD48_RegisterWithMethod cmd48 = new CMD48_RegisterWithMethod(
							"zh_cn", user_name.getText().toString() + "%20000",
							"", user_name.getText().toString(), "sms", "");
					PublicCmdHelper.getInstance().sendCmd(cmd48);
				} else {
					// Clearing token makes receive01_setLoginParam choose CMD48 rather than CMD4A.
					token = null;
					PublicCmdHelper.getInstance().setCloseSocketTag(1);
					PublicCmdHelper.getInstance().closeSocket();
					initServerConnect();
				}
				// The countdown starts whether or not the command went out at once; a token reply
				// or a server exception cancels it early through message 2.
				timecount.start();
				txt_verification_code.setClickable(false);
			}
			break;
		// 注册操作
		case R.id.submit:
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(user_name.getWindowToken(), 0);
			phone = user_name.getText().toString().trim();
			String user_code = edit_verification_code.getText().toString();
			// The checks run in order and stop at the first failure, so only one toast shows per
			// tap.
			if (EditTextUtil.isEditEmpt(user_name)) {
				Util.showToast(context, getRes(R.string.phonenotnull));
				user_name.setBackgroundResource(R.drawable.edit_box_error);
			}else if (!VerPhone.verPhone(user_name.getText().toString())){
				Util.showToast(context, getRes(R.string.inputcorrectphone));
				user_name.setBackgroundResource(R.drawable.edit_box_error);
				
			}else if (user_code.length() < 6) {
				Toast.makeText(context, context.getResources().getString(R.string.set_6_verification_code), Toast.LENGTH_LONG).show();
			}else if (!phone.equals(tel)) {
				Toast.makeText(context,
						context.getResources().getString(R.string.inputcorrectphone),
						Toast.LENGTH_LONG).show();
			} 
			else if (EditTextUtil.isEditEmpt(et_newPwd)) {
				Util.showToast(context, getRes(R.string.newpassnotnull));
			} else if (EditTextUtil.isEditEmpt(et_confirmPwd)) {
				Util.showToast(context, getRes(R.string.newpassnotnull));
			} else if (!et_newPwd.getText().toString().equals(et_confirmPwd.getText().toString())) {
				Util.showToast(context, getRes(R.string.twoinputerror));
			}else {
				
				UserInfo info = new UserInfo();
				info.name = phone + "%20000";
				info.phone = phone;
				// Both password fields are known to be equal here, so the confirm field is the one
				// sent.
				info.pass = et_confirmPwd.getText().toString();
				//上方提示框
				Util.showProgressDialog(context, context.getResources().getString(R.string.registering));
				if (PublicCmdHelper.getInstance().isConnected()) {
					CMD4A_RegisterWithCode cmd4a = new CMD4A_RegisterWithCode(
							user_code, info, token);
					PublicCmdHelper.getInstance().sendCmd(cmd4a);
				} else {
					PublicCmdHelper.getInstance().setCloseSocketTag(1);
					PublicCmdHelper.getInstance().closeSocket();
					initServerConnect();
				}
			}
			break;
		case R.id.backTologin:
			Intent intent = new Intent(this, BrasaVik_LoginActivity.class)
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		case R.id.toLogin:
			// Unlike backTologin, this branch does not call finish() itself.
			Intent i = new Intent(this, BrasaVik_LoginActivity.class)
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Tag 0 is used here, unlike the tag 1 set before a reconnect. Dialogs are dismissed and
		// the activity finishes after the default back handling.
		PublicCmdHelper.getInstance().setCloseSocketTag(0);
		PublicCmdHelper.getInstance().closeSocket();
		Util.cancelAllDialog();
		finish();
	}

	@Override
	public void receiveCMDFF(Message msg) {
		// Message 2 cancels the countdown and restores the code label, so the user can request a
		// code again.
		mHandler.sendEmptyMessage(2);
		PublicCmdHelper.getInstance().setCloseSocketTag(0);
		PublicCmdHelper.getInstance().closeSocket();
		Util.cancelAllDialog();
		CMDFF_ServerException serverException = (CMDFF_ServerException) msg.obj;
		// super.receiveCMDFF runs only for a non-null exception; code 613 also marks the phone
		// field with the error background.
		if (serverException != null) {
			if (serverException instanceof CMDFF_ServerException) {
				if (serverException.code == 613) {
					user_name.setBackgroundResource(R.drawable.edit_box_error);
				}
			}
			super.receiveCMDFF(msg);
		}
	}

	@Override
	public void receiveE1_connectFail() {
		// The tag is reset to 0 before the parent's connect-fail handling runs.
		PublicCmdHelper.getInstance().setCloseSocketTag(0);
		super.receiveE1_connectFail();
		Util.cancelAllDialog();
	}

	@Override
	public void receive01_setLoginParam() {
		// This makes the same choice as the two send paths in onClick. With no token yet it
		// requests the SMS code; otherwise it submits the registration with the code and password
		// read again from the form.
		if (token == null) {
			CMD48_RegisterWithMethod cmd48 = new CMD48_RegisterWithMethod(
					"zh_cn", user_name.getText().toString() + "%20000", "",
					user_name.getText().toString(), "sms", "");
			PublicCmdHelper.getInstance().sendCmd(cmd48);
		} else {
			String user_code = edit_verification_code.getText().toString();
			UserInfo info = new UserInfo();
			info.name = phone + "%20000";
			info.phone = phone;
			info.pass = et_confirmPwd.getText().toString();
			CMD4A_RegisterWithCode cmd4a = new CMD4A_RegisterWithCode(
					user_code, info, token);
			PublicCmdHelper.getInstance().sendCmd(cmd4a);
		}
	}

	OnHandlerCallbackListerner viewListerner = new OnHandlerCallbackListerner() {

		@Override
		public void viewOperator(Message msg) {
			switch (msg.arg1) {
			// 注册
			// 返回的token
			case 73:
				// The token is stored for CMD4A, and message 2 ends the countdown early.
				CMD49_ServerRegisterWithMethodResult cmd49 = (CMD49_ServerRegisterWithMethodResult) msg.obj;
				token = cmd49.token.toString();
				mHandler.sendEmptyMessage(2);
				break;
			// 注册成功
			case 75:
				// The socket is closed and the progress dialog dismissed before the toast. After
				// 500 ms, onBackPressed closes the socket again and finishes.
				PublicCmdHelper.getInstance().setCloseSocketTag(0);
				PublicCmdHelper.getInstance().closeSocket();
				Util.cancelAllDialog();
				Util.showToast(
						context,
						context.getResources().getString(R.string.register_success));
				new Handler().postDelayed(new Runnable() {
					public void run() {
						BrasaVik_RegisterActivity.this.onBackPressed();
					}
				}, 500);
				break;
			}
		}
	};

	/**
	 * Ticks and the finish are forwarded to mHandler rather than touching views directly.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			mHandler.sendEmptyMessage(0);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			Message msg = new Message();
			// The remaining milliseconds travel as a Long in obj, with what set to 1.
			msg.obj = millisUntilFinished;
			msg.what = 1;
			mHandler.sendMessage(msg);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// For example, 42350 ms left shows 42 followed by the seconds string, because
				// integer division drops the remainder.
				long l = (Long) msg.obj;
				txt_verification_code.setClickable(false);
				txt_verification_code.setText((l / 1000) + context.getResources().getString(R.string.second));
				break;
			case 0:
				txt_verification_code.setText(context.getResources().getString(R.string.get_verification_code));
				txt_verification_code.setClickable(true);
				break;
			case 2:
				// This cancels the timer, so onFinish never fires, then reuses case 0 to restore
				// the label and clickability.
				timecount.cancel();
				mHandler.sendEmptyMessage(0);
				break;
			}

		};
	};

	// 监听用户名正确性
	TextWatcher userNameWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			// On every edit, an empty field gets the error background and a non-empty one the
			// normal selector.
			if (EditTextUtil.isEditEmpt(user_name)) {
				user_name.setBackgroundResource(R.drawable.edit_box_error);
			} else {
				user_name.setBackgroundResource(R.drawable.selector_edit_box);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	// 监听新密码正确性
	TextWatcher NewpwdWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			// Same rule as the user name watcher, applied to the new password field.
			if (EditTextUtil.isEditEmpt(et_newPwd)) {
				et_newPwd.setBackgroundResource(R.drawable.edit_box_error);
			} else {
				et_newPwd.setBackgroundResource(R.drawable.selector_edit_box);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	// 监听确认密码正确性
	TextWatcher ConfirmPwdWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			// Same rule, applied to the confirm password field.
			if (EditTextUtil.isEditEmpt(et_confirmPwd)) {
				et_confirmPwd.setBackgroundResource(R.drawable.edit_box_error);
			} else {
				et_confirmPwd.setBackgroundResource(R.drawable.selector_edit_box);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
}
