/*
 * Registers a new account by phone number in two server round trips: tapping the code link sends
 * CMD48 to request an SMS code, whose CMD49 reply supplies a token, and submitting sends CMD4A
 * with the typed code, a UserInfo and that token. When the socket is down, either action closes it
 * and calls initServerConnect, and receive01_setLoginParam then sends CMD48 or CMD4A depending on
 * whether token is still null. A 60-second TimeCount locks the code link and reports through
 * mHandler; a CMD49 reply or any CMDFF error stops it early. A reply with arg1 75 closes the
 * socket, shows success and leaves the screen after 500 ms.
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

public class Slink_RegisterActivity extends ParActivity implements
		View.OnClickListener {
	Button submit_btn;
	View view;
	/**
	 * Reassigned to this in onCreate; findView also casts it to Activity to read the screen
	 * height.
	 */
	Context context = this;
	TextView toLogin;
	ImageView backTologin;
	EditText user_name;
	EditText edit_verification_code;
	EditText et_newPwd;
	EditText et_confirmPwd;
	ImageView iv_newPwd;
	ImageView iv_confirmPwd;
	/**
	 * True while the next tap on iv_newPwd will apply input type 0x80 and the selected eye icon;
	 * each tap flips it. isConfirmPwd does the same for the confirm field.
	 */
	boolean isNewPwd = true;
	boolean isConfirmPwd = true;

	String phone;
	String pwd;
	String Email;

	/**
	 * 统计页面处理逻辑
	 */
	@Override
	public void onResume() {

		super.onResume();
		// Paired with onPageEnd under the same page name in onPause, so the analytics time for
		// this screen is closed on every pause.
		MobclickAgent.onPageStart("注册");
		MobclickAgent.onResume(context);

	}

	@Override
	public void onPause() {

		super.onPause();
		MobclickAgent.onPageEnd("注册");
		MobclickAgent.onPause(context);

	}

	/**
	 * Null until a CMD49 reply arrives, and set back to null when a code is requested while
	 * offline; receive01_setLoginParam uses it to choose between requesting a code and submitting
	 * the registration.
	 */
	String token;
	TextView txt_verification_code;
	/**
	 * Phone number the latest code request was made for; submit rejects a phone field that no
	 * longer equals it.
	 */
	String tel;
	TimeCount timecount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_slink);
		context = this;
		findView();
		setListener();
		// 60000 ms in 1000 ms steps, so the code link counts down about 60 ticks before onFinish
		// re-enables it.
		timecount = new TimeCount(60000, 1000);
		setCallbackListerner(viewListerner);
	}

	/**
	 * UI组件
	 */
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

		// Sizes the top spacer to full width and a sixth of the screen height, e.g. a 1920 px
		// screen gives 320 px.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = ViewGroup.LayoutParams.FILL_PARENT;
		params.height = Utils.getScreenHeight((Activity) context) / 6;
		view.setLayoutParams(params);

		txt_verification_code.setOnClickListener(this);

		et_newPwd.setBackgroundResource(R.drawable.selector_edit_box);
		et_confirmPwd.setBackgroundResource(R.drawable.selector_edit_box);
		et_newPwd.setHint(context.getResources()
				.getString(R.string.password));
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

		iv_newPwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isNewPwd) {
					// Each tap swaps the field between input types 0x80 and 0x81 and flips the
					// icon, then puts the cursor back at the end of the text so typing continues
					// after the last character.
					et_newPwd.setInputType(0x80);
					iv_newPwd
							.setBackgroundResource(R.drawable.display_pwd_selected);

					Editable etable = et_newPwd.getText();
					Selection.setSelection(etable, etable.length());

					isNewPwd = false;
				} else {
					et_newPwd.setInputType(0x81);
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
					et_confirmPwd.setInputType(0x80);
					iv_confirmPwd
							.setBackgroundResource(R.drawable.display_pwd_selected);

					Editable etable = et_confirmPwd.getText();
					Selection.setSelection(etable, etable.length());

					isConfirmPwd = false;
				} else {
					et_confirmPwd.setInputType(0x81);
					iv_confirmPwd.setBackgroundResource(R.drawable.display_pwd);

					Editable etable = et_confirmPwd.getText();
					Selection.setSelection(etable, etable.length());

					isConfirmPwd = true;

				}

			}
		});

	}

	/**
	 * 事件监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_verification_code:
			// The phone is checked with Utils.isMobileNO here but with VerPhone.verPhone on
			// submit.
			if (!Utils.isMobileNO(user_name.getText().toString())) {
				Toast.makeText(context,
						context.getResources().getString(R.string.inputcorrectphone),
						Toast.LENGTH_LONG).show();
				return;
			}
			tel = user_name.getText().toString();

			if (PublicCmdHelper.getInstance().isConnected()) {
				CMD48_RegisterWithMethod cmd48 = new CMD48_RegisterWithMethod(
						"zh_cn", user_name.getText().toString() + "%20000", "",
						user_name.getText().toString(), "sms", "");
				PublicCmdHelper.getInstance().sendCmd(cmd48);
			} else {
				// Offline: clearing token makes receive01_setLoginParam send CMD48 rather than
				// CMD4A once the reconnect succeeds.
				token = null;
				PublicCmdHelper.getInstance().setCloseSocketTag(1);
				PublicCmdHelper.getInstance().closeSocket();
				initServerConnect();
			}
			// The countdown starts whether or not the request went out now; mHandler message 2
			// stops it early.
			timecount.start();
			txt_verification_code.setClickable(false);
			break;
		case R.id.submit:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(user_name.getWindowToken(), 0);
			phone = user_name.getText().toString().trim();
			String user_code = edit_verification_code.getText().toString();

			// Checks stop at the first failure, in this order: empty phone, malformed phone, code
			// shorter than 6 characters, phone not equal to tel (also when no code was ever
			// requested, since tel is then null), an empty password field, and passwords that
			// differ.
			if (EditTextUtil.isEditEmpt(user_name)) {
				Util.showToast(context, getRes(R.string.phonenotnull));
				user_name.setBackgroundResource(R.drawable.edit_box_error);
				return;
			}
			if (!VerPhone.verPhone(user_name.getText().toString())) {
				Util.showToast(context, getRes(R.string.inputcorrectphone));
				user_name.setBackgroundResource(R.drawable.edit_box_error);
				return;
			}
			if (user_code.length() < 6) {
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.set_6_verification_code),
						Toast.LENGTH_LONG).show();
				return;
			}
			if (!phone.equals(tel)) {
				Toast.makeText(context,
						context.getResources().getString(R.string.inputcorrectphone),
						Toast.LENGTH_LONG).show();
				return;
			}
			if (EditTextUtil.isEditEmpt(et_newPwd)) {
				Util.showToast(context, getRes(R.string.newpassnotnull));
				return;
			}
			if (EditTextUtil.isEditEmpt(et_confirmPwd)) {
				Util.showToast(context, getRes(R.string.newpassnotnull));
				return;
			}
			if (!(et_newPwd.getText().toString()
					.equals(et_confirmPwd.getText().toString()))) {
				Util.showToast(context, getRes(R.string.twoinputerror));
				return;
			}

			// The dialog stays up until Util.cancelAllDialog runs in the success, CMDFF or
			// connect-failure path.
			Util.showProgressDialog(
					context,
					context.getResources().getString(
							R.string.registering));
			UserInfo info = new UserInfo();
			info.name = phone + "%20000";
			info.phone = phone;
			// Both password fields are equal at this point, so the confirm field is sent.
			info.pass = et_confirmPwd.getText().toString();
			if (PublicCmdHelper.getInstance().isConnected()) {
				CMD4A_RegisterWithCode cmd4a = new CMD4A_RegisterWithCode(
						user_code, info, token);
				PublicCmdHelper.getInstance().sendCmd(cmd4a);
			} else {
				PublicCmdHelper.getInstance().setCloseSocketTag(1);
				PublicCmdHelper.getInstance().closeSocket();
				initServerConnect();
			}
			break;
		case R.id.backTologin:
			// FLAG_ACTIVITY_CLEAR_TOP reuses a login screen already in the task and clears the
			// screens above it; this button also finishes this screen, while toLogin does not call
			// finish.
			startActivity(new Intent(this, Slink_LoginActivity.class)
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			finish();
			break;
		case R.id.toLogin:
			startActivity(new Intent(this, Slink_LoginActivity.class)
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Leaving always closes the socket with close tag 0 and drops any open dialog.
		PublicCmdHelper.getInstance().setCloseSocketTag(0);
		PublicCmdHelper.getInstance().closeSocket();
		Util.cancelAllDialog();
		finish();
	}

	/**
	 * 服务器回调
	 */
	ParActivity.OnHandlerCallbackListerner viewListerner = new ParActivity.OnHandlerCallbackListerner() {
		@Override
		public void viewOperator(Message msg) {
			switch (msg.arg1) {
			case 73:
				CMD49_ServerRegisterWithMethodResult cmd49 = (CMD49_ServerRegisterWithMethodResult) msg.obj;
				// Storing the token lets submit and receive01_setLoginParam send CMD4A; message 2
				// then stops the countdown so the link can be tapped again.
				token = cmd49.token.toString();
				mHandler.sendEmptyMessage(2);
				break;
			case 75:
				PublicCmdHelper.getInstance().setCloseSocketTag(0);
				PublicCmdHelper.getInstance().closeSocket();
				Util.cancelAllDialog();
				Util.showToast(context,
						context.getResources().getString(R.string.register_success));
				// The 500 ms delay keeps the success toast visible before onBackPressed closes the
				// socket again and finishes.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						onBackPressed();
					}
				}, 500);
				break;
			}
		}
	};

	/**
	 * CMDFF错误指令处理逻辑
	 */
	@Override
	public void receiveCMDFF(Message msg) {
		// Stops the countdown, closes the socket and clears dialogs before the payload is read, so
		// even a null payload leaves the screen reset.
		mHandler.sendEmptyMessage(2);
		PublicCmdHelper.getInstance().setCloseSocketTag(0);
		PublicCmdHelper.getInstance().closeSocket();
		Util.cancelAllDialog();
		CMDFF_ServerException ff = (CMDFF_ServerException) msg.obj;
		if (ff == null) {
			return;
		}
		if (!(ff instanceof CMDFF_ServerException)) {
			return;
		}
		// Error code 613 also marks the phone field red; every non-null error is then passed on to
		// ParActivity.receiveCMDFF.
		if (ff.code == 613) {
			user_name.setBackgroundResource(R.drawable.edit_box_error);
		}
		super.receiveCMDFF(msg);
	}

	/**
	 * 倒计时类
	 * 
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
			// Carries the remaining milliseconds; mHandler case 1 shows whole seconds, e.g. 42700
			// ms is shown as 42 followed by the second string.
			msg.obj = millisUntilFinished;
			msg.what = 1;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 服务器连接失败处理
	 */
	@Override
	public void receiveE1_connectFail() {
		// Sets close tag 0 before the base handler runs, then dismisses the registering dialog.
		PublicCmdHelper.getInstance().setCloseSocketTag(0);
		super.receiveE1_connectFail();
		Util.cancelAllDialog();
	}

	/**
	 * 服务器连接成功回调
	 */
	@Override
	public void receive01_setLoginParam() {
		// Runs once a connection is up: with no token the code request is sent; otherwise the
		// registration is sent, using the phone saved by submit.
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

	/**
	 * Message what values: 0 restores the code link text and makes it clickable, 1 shows a
	 * countdown tick, and 2 cancels the timer and then posts 0.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				txt_verification_code
						.setText(context.getResources().getString(R.string.get_verification_code));
				txt_verification_code.setClickable(true);
				break;
			case 1:
				long millisUntilFinished = (Long) msg.obj;
				txt_verification_code.setClickable(false);
				txt_verification_code.setText(millisUntilFinished / 1000
						+ context.getResources().getString(R.string.second) );
				break;
			case 2:
				timecount.cancel();
				mHandler.sendEmptyMessage(0);
				break;
			}

		}
	};

	/**
	 * All three watchers apply one rule on every text change: the field gets the error background
	 * when empty and the normal selector otherwise.
	 */
	TextWatcher userNameWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (EditTextUtil.isEditEmpt(user_name))
				user_name.setBackgroundResource(R.drawable.edit_box_error);
			else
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
			if (EditTextUtil.isEditEmpt(et_newPwd))
				et_newPwd.setBackgroundResource(R.drawable.edit_box_error);
			else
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
			if (EditTextUtil.isEditEmpt(et_confirmPwd))
				et_confirmPwd.setBackgroundResource(R.drawable.edit_box_error);
			else
				et_confirmPwd.setBackgroundResource(R.drawable.selector_edit_box);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
}
