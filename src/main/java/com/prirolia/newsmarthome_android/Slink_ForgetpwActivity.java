/*
 * Runs a password reset by phone. Tapping the code text checks the number, remembers it in tel,
 * clears token and sends a CMD4C check request. If the socket is down, it reconnects first, and
 * receive01_setLoginParam sends the request once the connection is back. A reply with id 77 stores
 * the token. Submit checks every field and sends CMD50 only when a token is held, and reply 81
 * reports success and leaves the screen. mHandler and TimeCount share the code label: they count
 * down 60 seconds and then make the label clickable again.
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

public class Slink_ForgetpwActivity extends ParActivity implements
		OnClickListener {

	Button submit_btn;
	TextView toLogin;
	ImageView backTologin;
	EditText edit_verification_code;
	TextView txt_verification_code;
	EditText user_name;
	EditText et_newPwd;
	EditText et_confirmPwd;
	ImageView iv_newPwd;
	ImageView iv_confirmPwd;
	String user_phone;
	String user_code;
	View view;
	Context context = this;
	/**
	 * true while the new password is masked. Each tap on the eye icon flips it.
	 */
	boolean isNewPwd = true;
	boolean isConfirmPwd = true;
	TimeCount timecount;
	/**
	 * Number captured when a code was last requested. Submit rejects any other number.
	 */
	String tel;
	/**
	 * Null until a check reply arrives. Its value decides whether a reconnect resends the check
	 * request or the password change.
	 */
	String token;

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
		setContentView(R.layout.activity_forget_pw_slink);
		context = this;
		findView();
		setListener();
		// A 60000 ms total with 1000 ms ticks gives the label about 60 one-second steps.
		timecount = new TimeCount(60000, 1000);
		// Registers viewListerner, whose viewOperator dispatches on the reply ids handled below.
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
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		// The header view takes one sixth of the screen height. For example, a 1920 px screen
		// gives 320 px.
		params.height = Utils.getScreenHeight((Activity) context) / 6;
		view.setLayoutParams(params);

		et_newPwd.setBackgroundResource(R.drawable.selector_edit_box);
		et_confirmPwd.setBackgroundResource(R.drawable.selector_edit_box);
		et_newPwd.setHint(context.getResources().getString(R.string.password));
		et_confirmPwd.setHint(context.getResources().getString(
				R.string.confirmPwd));
		// These watchers turn a field's border red whenever it becomes empty.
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
				// Each tap switches the input type, swaps the eye icon and puts the cursor back at
				// the end of the existing text.
				if (isNewPwd) {
					// without the text class the field is no longer treated as a password, so the text shows
					et_newPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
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
		iv_confirmPwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isConfirmPwd) {
					et_confirmPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_verification_code:
			// An invalid number only shows a toast. The countdown is not started and the label
			// stays clickable.
			if (!Utils.isMobileNO(user_name.getText().toString())){
				Toast.makeText(context,
						context.getResources().getString(R.string.inputcorrectphone),
						Toast.LENGTH_LONG).show();
				break;
			}
			tel = user_name.getText().toString();
			// The token is cleared so a token issued for an earlier number can't be used with this
			// request.
			token = null;
			if (PublicCmdHelper.getInstance().isConnected()) {
				CMD4C_CheckEmailOrPhone cmd4c = new CMD4C_CheckEmailOrPhone(
						"zh_cn", user_name.getText().toString() + "%20000", "",
						user_name.getText().toString(), "sms");
				PublicCmdHelper.getInstance().sendCmd(cmd4c);
			} else {
				PublicCmdHelper.getInstance().setCloseSocketTag(1);
				PublicCmdHelper.getInstance().closeSocket();
				initServerConnect();
			}
			// The countdown starts whether or not the request went out at once, and the label
			// stays disabled until mHandler gets message 0.
			timecount.start();
			txt_verification_code.setClickable(false);
			break;

		case R.id.submit:
			InputMethodManager imm2 = (InputMethodManager) getSystemService(Slink_ForgetpwActivity.INPUT_METHOD_SERVICE);
			imm2.hideSoftInputFromWindow(user_name.getWindowToken(), 0);
			user_phone = user_name.getText().toString();
			user_code = edit_verification_code.getText().toString();
			// The phone is saved to preferences before any of the checks below run.
			sPreferenceUtil.setPhone(user_phone);
			if (EditTextUtil.isEditEmpt(user_name)) {
				Util.showToast(context, getRes(R.string.phonenotnull));
				break;
			}
			if (!VerPhone.verPhone(user_name.getText().toString())) {
				Util.showToast(context, getRes(R.string.inputcorrectphone));
				break;
			}
			// Only a minimum of 6 characters is enforced. Longer codes pass.
			if (user_code.length() < 6) {
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.set_6_verification_code),
						Toast.LENGTH_LONG).show();
				break;
			}
			// If no code was ever requested, tel is null, equals returns false and this toast is
			// shown.
			if(!user_phone.equals(tel)){
				Toast.makeText(context, context.getResources().getString(R.string.inputcorrectphone)	, Toast.LENGTH_LONG).show();
				break;
			}
			if (EditTextUtil.isEditEmpt(et_newPwd)) {
				Util.showToast(context, getRes(R.string.newpassnotnull));
				break;
			}
			if (EditTextUtil.isEditEmpt(et_confirmPwd)) {
				Util.showToast(context, getRes(R.string.newpassnotnull));
				break;
			}
			if (!et_newPwd.getText().toString()
					.equals(et_confirmPwd.getText().toString())) {
				Util.showToast(context, getRes(R.string.twoinputerror));
				break;
			}
			// Without a token, nothing is sent and no message appears.
			if (token != null) {
				Util.showProgressDialog(context,
						context.getResources().getString(R.string.sending));
				if (PublicCmdHelper.getInstance().isConnected()) {
					CMD50_ModifyPassByCode cmd50 = new CMD50_ModifyPassByCode(
							token, user_phone + "%20000", user_code,
							et_confirmPwd.getText().toString());
					PublicCmdHelper.getInstance().sendCmd(cmd50);
				} else {
					PublicCmdHelper.getInstance().setCloseSocketTag(1);
					PublicCmdHelper.getInstance().closeSocket();
					initServerConnect();
				}

			}
			break;

		case R.id.backTologin:
			InputMethodManager imm1 = (InputMethodManager) getSystemService(Slink_ForgetpwActivity.INPUT_METHOD_SERVICE);
			imm1.hideSoftInputFromWindow(user_name.getWindowToken(), 0);
			// Hides the keyboard and opens login after 300 ms with CLEAR_TOP. Both login links run
			// the same code.
			TimerTaskHelper.getInstance().startTimer(new TimerTask() {
				@Override
				public void run() {
					startActivity(new Intent(Slink_ForgetpwActivity.this,
							Slink_LoginActivity.class).setFlags(
							Intent.FLAG_ACTIVITY_CLEAR_TOP));
				}
			}, 300, -1L);
			break;

		case R.id.toLogin:
			InputMethodManager imm = (InputMethodManager) getSystemService(Slink_ForgetpwActivity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(user_name.getWindowToken(), 0);
			TimerTaskHelper.getInstance().startTimer(new TimerTask() {
				@Override
				public void run() {
					startActivity(new Intent(Slink_ForgetpwActivity.this,
							Slink_LoginActivity.class).setFlags(
							Intent.FLAG_ACTIVITY_CLEAR_TOP));
				}
			}, 300, -1L);
			break;
		default:
			break;
		}
	}

	@Override
	public void receive01_setLoginParam() {
		// Called after a reconnect. The token state picks which of the two pending requests to
		// resend.
		if (token == null) {
			CMD4C_CheckEmailOrPhone cmd4c = new CMD4C_CheckEmailOrPhone(
					"zh_cn", user_name.getText().toString() + "%20000", "",
					user_name.getText().toString(), "sms");
			PublicCmdHelper.getInstance().sendCmd(cmd4c);
		} else {
			CMD50_ModifyPassByCode cmd50 = new CMD50_ModifyPassByCode(token,
					user_phone + "%20000", user_code,
					et_confirmPwd.getText().toString());
			PublicCmdHelper.getInstance().sendCmd(cmd50);
		}

	}

	@Override
	public void onBackPressed() {
		// Back closes with tag 0, unlike the tag 1 used before reconnecting, then dismisses
		// dialogs and finishes.
		PublicCmdHelper.getInstance().setCloseSocketTag(0);
		PublicCmdHelper.getInstance().closeSocket();
		Util.cancelAllDialog();
		finish();
		super.onBackPressed();
	}

	@Override
	public void receiveCMDFF(Message msg) {
		// Message 2 cancels the countdown and restores the code label so the user can try again
		// after a server error.
		mHandler.sendEmptyMessage(2);
		PublicCmdHelper.getInstance().setCloseSocketTag(0);
		PublicCmdHelper.getInstance().closeSocket();
		Util.cancelAllDialog();
		CMDFF_ServerException ff2 = (CMDFF_ServerException) msg.obj;
		if (ff2 != null) {
			if (ff2 instanceof CMDFF_ServerException) {
				// Code 623 marks the phone field with the error border.
				if (ff2.code == 623)
					user_name.setBackgroundResource(R.drawable.edit_box_error);
				super.receiveCMDFF(msg);
			}
		}
		super.receiveCMDFF(msg);
	}

	@Override
	public void receiveE1_connectFail() {
		// A failed connection resets the close tag to 0 and removes any progress dialog.
		PublicCmdHelper.getInstance().setCloseSocketTag(0);
		super.receiveE1_connectFail();
		Util.cancelAllDialog();
	}

	ParActivity.OnHandlerCallbackListerner viewListerner = new OnHandlerCallbackListerner() {

		@Override
		public void viewOperator(Message msg) {

			// Every reply closes the socket and clears dialogs before the branch runs, so a later
			// request has to reconnect.
			PublicCmdHelper.getInstance().setCloseSocketTag(0);
			PublicCmdHelper.getInstance().closeSocket();
			Util.cancelAllDialog();

			// arg1 carries the id of the received server command
			switch (msg.arg1) {
			case 77:
				// Stores the token from the check reply and stops the countdown early, which
				// re-enables the code label.
				CMD4D_ServerCheckEmaiOrPhone cmd4d = (CMD4D_ServerCheckEmaiOrPhone) msg.obj;
				token = cmd4d.token;
				mHandler.sendEmptyMessage(2);
				break;
			case 79:
				// Sends the change request using the current token, phone, code and confirmed
				// password.
				CMD50_ModifyPassByCode cmd50 = new CMD50_ModifyPassByCode(
						token, user_phone + "%20000", user_code,
						et_confirmPwd.getText().toString());
				PublicCmdHelper.getInstance().sendCmd(cmd50);
				break;
			case 81:
				PublicCmdHelper.getInstance().setCloseSocketTag(0);
				PublicCmdHelper.getInstance().closeSocket();
				Util.cancelAllDialog();
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.modeifyPwd_success), Toast.LENGTH_SHORT)
						.show();
				// Waits 500 ms so the success toast is visible, then goes back, which closes the
				// socket again and finishes.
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

	/**
	 * Only onTextChanged does work. An empty field gets the error border and anything else the
	 * normal selector.
	 */
	TextWatcher userNameWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (EditTextUtil.isEditEmpt(user_name)) {
				user_name.setBackgroundResource(R.drawable.edit_box_error);
			} else {
				user_name.setBackgroundResource(R.drawable.selector_edit_box);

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
			if (EditTextUtil.isEditEmpt(et_newPwd)) {
				et_newPwd.setBackgroundResource(R.drawable.edit_box_error);
			} else {
				et_newPwd.setBackgroundResource(R.drawable.selector_edit_box);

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

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				txt_verification_code.setText(context.getResources().getString(
						R.string.get_verification_code));
				txt_verification_code.setClickable(true);
				break;
			case 1:
				// The remaining time arrives in ms and integer division drops the fraction. For
				// example, 45800 shows as 45 plus the seconds suffix.
				long time = (Long) msg.obj;
				txt_verification_code.setClickable(false);
				txt_verification_code.setText(String.valueOf(time / 1000)
						+ context.getResources().getString(R.string.second));
				break;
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
	 * Each tick posts message 1 with the milliseconds left, and finishing posts message 0, so the
	 * label is only changed through mHandler.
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
			Message msg = new Message();
			msg.obj = millisUntilFinished;
			msg.what = 1;
			mHandler.sendMessage(msg);
		}
	}
}
