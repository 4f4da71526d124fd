/*
 * Runs the phone registration screen in two steps. A code request sends CMD48, and the reply (arg1
 * 73) stores a token. Submit checks the form and sends CMD4A with the code, a UserInfo and that
 * token, and success (arg1 75) closes the socket and leaves the screen. Either step, when the
 * socket is down, reconnects instead, and receive01_setLoginParam later resends the step picked by
 * registerPending. A 60-second TimeCount drives the code button's label through mHandler messages
 * 0, 1 and 2, and tel, phone and token carry state between the steps.
 */
package com.prirolia.newsmarthome_android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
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

public class YunHai_RegisterActivity extends ParActivity implements
		android.view.View.OnClickListener {
	Button submit_btn;
	TextView toLogin;
	ImageView backTologin;
	EditText user_name, edit_verification_code;
	String Email, phone;
	EditText et_newPwd, et_confirmPwd;
	String pwd;
	ImageView iv_newPwd, iv_confirmPwd;
	/**
	 * 获取验证码按钮
	 */
	TextView txt_verification_code;
	Context context = this;
	/**
	 * Tracks the show/hide state of the new-password field. It starts true and is flipped by each
	 * click on iv_newPwd; isConfirmPwd does the same for the confirm field.
	 */
	boolean isNewPwd = true;
	boolean isConfirmPwd = true;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("注册"); // 统计页面
		MobclickAgent.onResume(context); // 统计时长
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
		setContentView(R.layout.activity_register);
		findView();
		setListener();
		// 60000 ms total with 1000 ms ticks gives about one label update per second until onFinish
		// resets the button.
		timecount = new TimeCount(60000, 1000);
		// Registers viewListerner so that server results handed to the base class reach
		// viewOperator below.
		setCallbackListerner(viewListerner);
	}

	private void findView() {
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
		txt_verification_code.setOnClickListener(this);

		iv_newPwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first click sets the variation flag alone and the second sets class text
				// plus password. Each branch then moves the cursor back to the end of the text,
				// since changing the input type can reset the selection.
				if (isNewPwd) {
					et_newPwd
							.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
					iv_newPwd
							.setBackgroundResource(R.drawable.display_pwd_selected);
					Editable etable = et_newPwd.getText();
					Selection.setSelection(etable, etable.length());
					isNewPwd = false;
				} else {
					et_newPwd.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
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
				// Same toggle as for the new-password field, kept separate through isConfirmPwd.
				if (isConfirmPwd) {
					et_confirmPwd
							.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
					iv_confirmPwd
							.setBackgroundResource(R.drawable.display_pwd_selected);
					Editable etable = et_confirmPwd.getText();
					Selection.setSelection(etable, etable.length());
					isConfirmPwd = false;
				} else {
					et_confirmPwd.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					iv_confirmPwd.setBackgroundResource(R.drawable.display_pwd);
					Editable etable = et_confirmPwd.getText();
					Selection.setSelection(etable, etable.length());
					isConfirmPwd = true;
				}
			}
		});
	}

	/**
	 * Phone number captured when a code was requested. Submit refuses any other number, and while
	 * no code has been requested it is null, so phone.equals(tel) is false and submit stops with a
	 * toast.
	 */
	String tel;
	/**
	 * False after a code request and true once submit passes validation. receive01_setLoginParam
	 * reads it after a reconnect to choose between resending CMD48 and CMD4A.
	 */
	boolean registerPending;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_verification_code:
			if (!Utils.isMobileNO(user_name.getText().toString())) {
				Toast.makeText(context,
						context.getResources()
								.getString(R.string.inputcorrectphone),
						Toast.LENGTH_LONG).show();
			} else {
				tel = user_name.getText().toString();
				registerPending = false;
				if (PublicCmdHelper.getInstance().isConnected()) {
					// The name argument is the phone plus the "%20000" suffix. The submit path and
					// receive01_setLoginParam build UserInfo.name the same way, so the three must
					// stay in step.
					CMD48_RegisterWithMethod cmd48 = new CMD48_RegisterWithMethod("zh_cn", user_name
							.getText().toString() + "%20000", "", user_name
							.getText().toString(), "sms", "");
					PublicCmdHelper.getInstance().sendCmd(cmd48);
				} else {
					// When disconnected, nothing is sent here. The socket is closed with tag 1
					// (the exit paths use 0) and reconnected, and receive01_setLoginParam sends
					// CMD48 once the connection is back.
					PublicCmdHelper.getInstance().setCloseSocketTag(1);
					PublicCmdHelper.getInstance().closeSocket();
					initServerConnect();
				}
				// The countdown starts whether the command went out now or waits for the
				// reconnect. The button stays unclickable until onFinish or message 2 resets it.
				timecount.start();
				txt_verification_code.setClickable(false);
			}
			break;
		case R.id.submit:
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(user_name.getWindowToken(), 0);
			// The progress dialog opens only once validation passes. Failed checks show only a
			// toast; the dialog is closed later, in onBackPressed, receiveCMDFF or on success.
			phone = user_name.getText().toString().trim();
			String user_code = edit_verification_code.getText().toString();
			if (EditTextUtil.isEditEmpt(user_name)) {
				Util.showToast(context, getRes(R.string.phonenotnull));
				user_name.setBackgroundResource(R.drawable.edit_box_error);
			} else if (!VerPhone.verPhone(user_name.getText().toString())) {
				Util.showToast(context, getRes(R.string.inputcorrectphone));
				user_name.setBackgroundResource(R.drawable.edit_box_error);
			} else if (user_code.length() < 6) {
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.set_6_verification_code),
						Toast.LENGTH_LONG).show();
			} else if (!phone.equals(tel)) {
				Toast.makeText(context,
						context.getResources()
								.getString(R.string.inputcorrectphone),
						Toast.LENGTH_LONG).show();
			} else if (EditTextUtil.isEditEmpt(et_newPwd)) {
				Util.showToast(context, getRes(R.string.newpassnotnull));
			} else if (EditTextUtil.isEditEmpt(et_confirmPwd)) {
				Util.showToast(context, getRes(R.string.newpassnotnull));
			} else if (!et_newPwd.getText().toString()
					.equals(et_confirmPwd.getText().toString())) {
				Util.showToast(context, getRes(R.string.twoinputerror));
			} else {
				Util.showProgressDialog(context,
						context.getResources().getString(R.string.registering));
				// Set before sending, so a reconnect resends CMD4A rather than CMD48.
				registerPending = true;
				UserInfo info = new UserInfo();
				info.name = phone + "%20000";
				info.phone = phone;
				// The password comes from the confirm field, which the check above has made equal
				// to the new-password field.
				info.pass = et_confirmPwd.getText().toString();
				if (PublicCmdHelper.getInstance().isConnected()) {
					// token is whatever the last arg1 73 reply stored, or null if none has arrived
					// yet.
					CMD4A_RegisterWithCode cmd4a = new CMD4A_RegisterWithCode(user_code, info, token);
					PublicCmdHelper.getInstance().sendCmd(cmd4a);
				} else {
					PublicCmdHelper.getInstance().setCloseSocketTag(1);
					PublicCmdHelper.getInstance().closeSocket();
					initServerConnect();
				}
			}
			break;
		case R.id.backTologin:
			onBackPressed();
			break;
		case R.id.toLogin:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Used by the back key, both return views and the success path. It closes the socket with
		// tag 0 and dismisses any open dialog before finishing.
		PublicCmdHelper.getInstance().setCloseSocketTag(0);
		PublicCmdHelper.getInstance().closeSocket();
		Util.cancelAllDialog();
		finish();
	}

	@Override
	public void receiveCMDFF(Message msg) {
		// Message 2 stops the countdown and makes the code button usable again, so the user can
		// retry after a server error.
		mHandler.sendEmptyMessage(2);
		PublicCmdHelper.getInstance().setCloseSocketTag(0);
		PublicCmdHelper.getInstance().closeSocket();
		Util.cancelAllDialog();
		CMDFF_ServerException ff2 = (CMDFF_ServerException) msg.obj;
		if (ff2 != null && ff2 instanceof CMDFF_ServerException) {

			// Error code 613 also marks the phone field with the error background.
			if (ff2.code == 613) {
				user_name.setBackgroundResource(R.drawable.edit_box_error);
			}
			super.receiveCMDFF(msg);
		}
	}

	@Override
	public void receiveE1_connectFail() {
		// Tag 0 is set before the base class handles the failure, and the progress dialog is
		// dismissed afterwards.
		PublicCmdHelper.getInstance().setCloseSocketTag(0);
		super.receiveE1_connectFail();
		Util.cancelAllDialog();
	}

	String token;
	ParActivity.OnHandlerCallbackListerner viewListerner = new ParActivity.OnHandlerCallbackListerner() {

		@Override
		public void viewOperator(Message msg) {

			switch (msg.arg1) {
			// Besides storing the token, this ends the countdown early through message 2, so the
			// code button becomes clickable as soon as the reply arrives.
			case 73:
				CMD49_ServerRegisterWithMethodResult cmd49 = (CMD49_ServerRegisterWithMethodResult) msg.obj;
				token = cmd49.token.toString();
				mHandler.sendEmptyMessage(2);
				break;
			case 75:
				PublicCmdHelper.getInstance().setCloseSocketTag(0);
				PublicCmdHelper.getInstance().closeSocket();
				Util.cancelAllDialog();
				Util.showToast(context,
						context.getResources().getString(R.string.register_success));
				// The 500 ms delay leaves the success toast on screen briefly before onBackPressed
				// closes the screen.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						onBackPressed();
					}
				}, 500);
				break;
			}
		}

	};

	/**
	 * Runs on the main thread and owns all changes to the code button: what 1 shows the remaining
	 * seconds, 0 restores the label and clickability, and 2 cancels the timer and then posts 0.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// Integer division drops the fraction. For example, 59500 ms left shows as "59"
				// followed by the seconds string.
				final long seconds = (Long) msg.obj;
				txt_verification_code.setClickable(false);
				txt_verification_code.setText(seconds / 1000
						+ context.getResources().getString(R.string.second));

				break;
			case 0:
				txt_verification_code.setText(context
						.getResources()
						.getString(R.string.get_verification_code));
				txt_verification_code.setClickable(true);
				break;
			case 2:
				// The timer is cancelled before 0 is posted, so later ticks do not overwrite the
				// restored label.
				timecount.cancel();
				mHandler.sendEmptyMessage(0);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Runs after the connection is set up again. If the last action was a code request, it is
	 * repeated; otherwise the CMD4A registration is repeated from the current field values.
	 */
	@Override
	public void receive01_setLoginParam() {
		// registerPending tells whether the last action was a submit or a code request.
		if (!registerPending) {
			// The number is read from the field again rather than from tel, so an edit made after
			// the original request is what gets sent.
			CMD48_RegisterWithMethod cmd48 = new CMD48_RegisterWithMethod("zh_cn", user_name.getText()
					.toString() + "%20000", "", user_name.getText().toString(),
					"sms", "");
			PublicCmdHelper.getInstance().sendCmd(cmd48);
		} else {
			// The code and password are read from the fields again, while phone keeps the value
			// captured at submit.
			String user_code = edit_verification_code.getText().toString();
			UserInfo info = new UserInfo();
			info.name = phone + "%20000";
			info.phone = phone;
			info.pass = et_confirmPwd.getText().toString();
			CMD4A_RegisterWithCode cmd4a = new CMD4A_RegisterWithCode(user_code, info, token);
			PublicCmdHelper.getInstance().sendCmd(cmd4a);
		}
	}

	// 定义一个倒计时的内部类
	TimeCount timecount;

	/**
	 * TimeCount never touches views directly. Each tick and the finish are posted to mHandler as
	 * messages 1 and 0.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			mHandler.sendEmptyMessage(0);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// millisUntilFinished is boxed into msg.obj as a Long, which handleMessage unboxes for
			// case 1.
			Message msg = new Message();
			msg.obj = millisUntilFinished;
			msg.what = 1;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * The three watchers only switch a field's background between error and normal as its text
	 * becomes empty or non-empty. Submit still runs its own checks.
	 */
	TextWatcher userNameWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The check runs on every text change, so clearing the field turns it red at once.
			if (EditTextUtil.isEditEmpt(user_name)) {
				user_name.setBackgroundResource(R.drawable.edit_box_error);
			} else {
				user_name
						.setBackgroundResource(R.drawable.selector_edit_box);
			}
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
			// Same empty check as for the phone field, applied to the new-password field.
			if (EditTextUtil.isEditEmpt(et_newPwd)) {
				et_newPwd.setBackgroundResource(R.drawable.edit_box_error);
			} else {
				et_newPwd
						.setBackgroundResource(R.drawable.selector_edit_box);
			}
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
			// Same empty check, applied to the confirm field.
			if (EditTextUtil.isEditEmpt(et_confirmPwd)) {
				et_confirmPwd.setBackgroundResource(R.drawable.edit_box_error);
			} else {
				et_confirmPwd
						.setBackgroundResource(R.drawable.selector_edit_box);
			}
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
