/*
 * Drives a phone-number sign-up screen in two round trips: asking for an SMS code, then submitting
 * the code together with a password. The code request sends CMD48_RegisterWithMethod with the
 * phone number, that number with "%20000" appended as the name, and method "sms". A 0x49 reply
 * stores a token and stops the countdown. Submit checks the fields, then sends
 * CMD4A_RegisterWithCode with the code, a UserInfo and that token. A 0x4B reply closes the socket
 * and leaves the screen. If the socket is down, either step reconnects, and
 * receive01_setLoginParam uses the shared token field to choose which command to resend.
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

public class JiaChang_RegisterActivity extends ParActivity implements
		View.OnClickListener {
	Context context = this;
	View view;
	Button submit_btn;
	TextView toLogin;
	ImageView backTologin;
	EditText user_name;
	EditText edit_verification_code;
	TextView txt_verification_code;
	EditText et_newPwd, et_confirmPwd;
	ImageView iv_newPwd, iv_confirmPwd;
	/**
	 * Stays null until a 0x49 reply arrives, and is set back to null when a code request has to
	 * reconnect. receive01_setLoginParam sends CMD48 while it is null and CMD4A otherwise.
	 */
	String token;
	/**
	 * Toggle state for the two visibility icons; true selects the first branch of each icon's
	 * click handler on the next click.
	 */
	boolean isNewPwd = true;
	boolean isConfirmPwd = true;
	String phone;
	String pwd;
	/**
	 * The phone number as it was when a code was last requested. Submit refuses any number that
	 * does not equal it, so the code always belongs to the number being registered.
	 */
	String tel;
	String Email;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("注册"); // 统计页面
		MobclickAgent.onResume(context); // 友盟统计
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("注册");
		MobclickAgent.onPause(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_jiachang);
		context = this;
		findView();
		setListener();
		// A 60 s countdown ticking once per second. It must exist before the code label can be
		// clicked, because that click starts it.
		timecount = new TimeCount(60 * 1000, 1000);
		// Registers viewListerner, whose viewOperator handles the server replies 0x49 and 0x4B by
		// their arg1 value.
		setCallbackListerner(viewListerner);
	}

	private void findView() {
		view = findViewById(R.id.view);
		submit_btn = (Button) findViewById(R.id.submit);
		toLogin = (TextView) findViewById(R.id.toLogin);
		backTologin = (ImageView) findViewById(R.id.backTologin);
		user_name = (EditText) findViewById(R.id.user_name);
		edit_verification_code = (EditText) findViewById(R.id.edit_verification_code);
		txt_verification_code = (TextView) findViewById(R.id.txt_verification_code);
		et_newPwd = (EditText) findViewById(R.id.et_newpwd_edittext);
		et_confirmPwd = (EditText) findViewById(R.id.et_confirmpwd_edittext);
		iv_newPwd = (ImageView) findViewById(R.id.iv_newpwd);
		iv_confirmPwd = (ImageView) findViewById(R.id.iv_confirmpwd);

		// Sizes the header view to one sixth of the screen height, e.g. a 1920 px screen gives 320
		// px.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = Utils.getScreenHeight((Activity) context) / 6;
		view.setLayoutParams(params);

		txt_verification_code.setOnClickListener(this);
		et_newPwd.setBackgroundResource(R.drawable.selector_edit_box);
		et_confirmPwd.setBackgroundResource(R.drawable.selector_edit_box);
		et_newPwd.setHint(context.getResources().getString(R.string.password));
		et_confirmPwd.setHint(context.getResources().getString(
				R.string.confirmPwd));
		et_newPwd.addTextChangedListener(NewpwdWatcher);
		et_confirmPwd.addTextChangedListener(ConfirmPwdWatcher);
		user_name.addTextChangedListener(userNameWatcher);
	}

	private void setListener() {
		submit_btn.setOnClickListener(this);
		toLogin.setOnClickListener(this);
		backTologin.setOnClickListener(this);
		// Each click swaps the input type and icon, then moves the cursor to the end of the
		// current text.
		iv_newPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isNewPwd) {
					et_newPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
					iv_newPwd
							.setBackgroundResource(R.drawable.display_pwd_selected);
					Editable etable = et_newPwd.getText();
					Selection.setSelection(etable, etable.length());
					isNewPwd = false;
				} else {
					et_newPwd
							.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					iv_newPwd.setBackgroundResource(R.drawable.display_pwd);
					Editable etable = et_newPwd.getText();
					Selection.setSelection(etable, etable.length());
					isNewPwd = true;
				}
			}
		});
		iv_confirmPwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isConfirmPwd) {
					et_confirmPwd
							.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
					iv_confirmPwd
							.setBackgroundResource(R.drawable.display_pwd_selected);
					Editable etable = et_confirmPwd.getText();
					Selection.setSelection(etable, etable.length());
					isConfirmPwd = false;
				} else {
					et_confirmPwd
							.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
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
			// An invalid number only shows a toast; the timer is not started and tel is left
			// unchanged.
			if (Utils.isMobileNO(user_name.getText().toString()) == false) {
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.inputcorrectphone), Toast.LENGTH_LONG)
						.show();
				break;
			}
			tel = user_name.getText().toString();
			// When connected, the request goes out at once. Otherwise the token is cleared and the
			// socket is closed with tag 1 and reopened, and receive01_setLoginParam sends CMD48
			// once the connection is back, because token is null.
			if (PublicCmdHelper.getInstance().isConnected()) {
				CMD48_RegisterWithMethod cmd48 = new CMD48_RegisterWithMethod(
						"zh_cn", user_name.getText().toString() + "%20000", "",
						user_name.getText().toString(), "sms", "");
				PublicCmdHelper.getInstance().sendCmd(cmd48);
			} else {
				token = null;
				PublicCmdHelper.getInstance().setCloseSocketTag(1);
				PublicCmdHelper.getInstance().closeSocket();
				initServerConnect();
			}
			// Starts in both branches, so the label is locked for up to 60 s unless a 0x49 reply
			// or a server error cancels the countdown through message 2.
			timecount.start();
			// 发送验证码按钮不可点击，显示秒数
			txt_verification_code.setClickable(false);

			break;
		case R.id.submit:
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(user_name.getWindowToken(), 0);

			// Checks run in order: phone empty, phone format, code shorter than 6 characters,
			// phone different from tel, either password empty, passwords unequal. The first
			// failure shows a message and breaks out without sending anything.
			phone = user_name.getText().toString().trim();
			String user_code = edit_verification_code.getText().toString();
			if (EditTextUtil.isEditEmpt(user_name)) {
				Util.showToast(context, getRes(R.string.phonenotnull));
				user_name.setBackgroundResource(R.drawable.edit_box_error);
				break;
			} else if (!VerPhone.verPhone(user_name.getText().toString())) {
				Util.showToast(context, getRes(R.string.inputcorrectphone));
				user_name.setBackgroundResource(R.drawable.edit_box_error);
				break;
			} else if (user_code.length() < 6) {
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.set_6_verification_code),
						Toast.LENGTH_LONG).show();
				break;
			} else if (!phone.equals(tel)) {
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.inputcorrectphone), Toast.LENGTH_LONG)
						.show();
				break;
			} else if (EditTextUtil.isEditEmpt(et_newPwd)) {
				Util.showToast(context, getRes(R.string.newpassnotnull));
				break;
			} else if (EditTextUtil.isEditEmpt(et_confirmPwd)) {
				Util.showToast(context, getRes(R.string.newpassnotnull));
				break;
			} else if (!et_newPwd.getText().toString()
					.equals(et_confirmPwd.getText().toString())) {
				Util.showToast(context, getRes(R.string.twoinputerror));
				break;
			}

			Util.showProgressDialog(
					context,
					context.getResources().getString(R.string.registering));
			// Uses the same name form as the CMD48 request, the phone with "%20000" appended. The
			// confirmed password has already been checked equal to the new one.
			UserInfo info3 = new UserInfo();
			info3.name = phone + "%20000";
			info3.phone = phone;
			info3.pass = et_confirmPwd.getText().toString();

			// When disconnected, the token is kept, so receive01_setLoginParam sends CMD4A after
			// reconnecting. If no 0x49 reply ever arrived, it sends CMD48 instead.
			if (PublicCmdHelper.getInstance().isConnected()) {
				CMD4A_RegisterWithCode cmd4a = new CMD4A_RegisterWithCode(
						user_code, info3, token);
				PublicCmdHelper.getInstance().sendCmd(cmd4a);
			} else {
				PublicCmdHelper.getInstance().setCloseSocketTag(1);
				PublicCmdHelper.getInstance().closeSocket();
				initServerConnect();
			}
			break;
		case R.id.backTologin:
			// The back arrow also finishes this screen, while the toLogin link leaves it on the
			// stack.
			startActivity(new Intent(this, JiaChang_LoginActivity.class)
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			finish();
			break;
		case R.id.toLogin:
			startActivity(new Intent(this, JiaChang_LoginActivity.class)
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Closes the socket with tag 0, unlike the tag 1 used for reconnects, and dismisses any
		// progress dialog left from a submit.
		super.onBackPressed();
		PublicCmdHelper.getInstance().setCloseSocketTag(0);
		PublicCmdHelper.getInstance().closeSocket();
		Util.cancelAllDialog();
		finish();
	}

	@Override
	public void receiveCMDFF(Message msg) {
		// Message 2 stops the countdown and re-enables the code label, so an error never leaves it
		// locked.
		mHandler.sendEmptyMessage(2);
		PublicCmdHelper.getInstance().setCloseSocketTag(0);
		PublicCmdHelper.getInstance().closeSocket();
		Util.cancelAllDialog();
		CMDFF_ServerException exception = (CMDFF_ServerException) msg.obj;
		if (exception == null)
			return;
		if (exception instanceof CMDFF_ServerException) {
			// Server code 613 marks the phone field with the error background before the base
			// class handles the exception.
			if (exception.code == 613) {
				user_name.setBackgroundResource(R.drawable.edit_box_error);
			}
			super.receiveCMDFF(msg);
		}

	}

	ParActivity.OnHandlerCallbackListerner viewListerner = new ParActivity.OnHandlerCallbackListerner() {

		@Override
		public void viewOperator(Message msg) {

			switch (msg.arg1) {

			// Saving the token also ends the countdown at once, so the code label becomes
			// clickable again as soon as the server answers.
			case 0x49:
				CMD49_ServerRegisterWithMethodResult cmd49 = (CMD49_ServerRegisterWithMethodResult) msg.obj;
				// 获取服务器返回的token值
				token = cmd49.token.toString();
				mHandler.sendEmptyMessage(2);
				break;

			// Registration succeeded. After 500 ms onBackPressed runs, which closes the socket
			// again, cancels dialogs and finishes the activity.
			case 0x4B:
				PublicCmdHelper.getInstance().setCloseSocketTag(0);
				PublicCmdHelper.getInstance().closeSocket();
				Util.cancelAllDialog();
				Util.showToast(context,
						context.getResources().getString(R.string.register_success));
				new android.os.Handler().postDelayed(new Runnable() {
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

	/**
	 * 定时器
	 */
	TimeCount timecount;

	/* 计时器倒计时Timer方法 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,间隔时间(ms)
		}

		@Override
		// 倒计时结束后执行
		public void onFinish() {
			// Message 0 restores the label text and makes it clickable.
			mHandler.sendEmptyMessage(0);
		}

		@Override
		// 每个间隔执行一次
		public void onTick(long millisUntilFinished) {
			// Passes the remaining milliseconds in msg.obj. The handler shows whole seconds by
			// integer division, e.g. 59400 ms shows as 59.
			Message msg = new Message();
			msg.obj = millisUntilFinished;
			msg.what = 1;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 使用了uiHandler进行异步线程处理
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				txt_verification_code.setText(context.getResources().getString(R.string.get_verification_code));
				txt_verification_code.setClickable(true);// 设置可点击
				break;
			case 1:
				long leftTime = (Long) msg.obj;
				txt_verification_code.setClickable(false);// 设置不能点击
				txt_verification_code.setText(leftTime / 1000
						+ context.getResources().getString(R.string.second));// 设置显示倒计时时间
				break;
			// Cancels the timer before restoring the label, so no later tick can disable it again.
			case 2:
				timecount.cancel();
				mHandler.sendEmptyMessage(0);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * On every edit, shows the error background while the field is empty and the normal one
	 * otherwise. The two password watchers below do the same for their fields.
	 */
	TextWatcher userNameWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (EditTextUtil.isEditEmpt(user_name)) {
				user_name.setBackgroundResource(R.drawable.edit_box_error);
			} else
				user_name.setBackgroundResource(R.drawable.selector_edit_box);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	};

	TextWatcher NewpwdWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (EditTextUtil.isEditEmpt(et_newPwd)) {
				et_newPwd.setBackgroundResource(R.drawable.edit_box_error);
			} else
				et_newPwd.setBackgroundResource(R.drawable.selector_edit_box);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	};

	TextWatcher ConfirmPwdWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (EditTextUtil.isEditEmpt(et_confirmPwd)) {
				et_confirmPwd.setBackgroundResource(R.drawable.edit_box_error);
			} else
				et_confirmPwd
						.setBackgroundResource(R.drawable.selector_edit_box);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	};

	@Override
	public void receiveE1_connectFail() {
		// Sets tag 0 before the base class handles the failure, then dismisses any progress dialog
		// still showing.
		PublicCmdHelper.getInstance().setCloseSocketTag(0);
		super.receiveE1_connectFail();
		Util.cancelAllDialog();
	}

	@Override
	public void receive01_setLoginParam() {
		// After a reconnect, resends whichever step was pending. The CMD4A branch rebuilds the
		// request from the current code and password fields and from phone as last set by submit.
		if (token == null) {
			CMD48_RegisterWithMethod cmd48 = new CMD48_RegisterWithMethod("zh_cn", user_name.getText().toString() + "%20000", "", user_name.getText().toString(), "sms", "");
			PublicCmdHelper.getInstance().sendCmd(cmd48);
		} else {
			String user_code = edit_verification_code.getText().toString();
			UserInfo info3 = new UserInfo();
			info3.name = phone + "%20000";
			info3.phone = phone;
			info3.pass = et_confirmPwd.getText().toString();
			CMD4A_RegisterWithCode cmd4a = new CMD4A_RegisterWithCode(user_code, info3, token);
			PublicCmdHelper.getInstance().sendCmd(cmd4a);
		}
	}
}
