/*
 * Runs the forgot-password screen. The user enters a phone number, asks for an SMS code, then
 * submits the code with a new password typed twice. Each request goes out through the
 * PublicCmdHelper singleton. When the socket is down, the screen reconnects, and
 * receive01_setLoginParam sends the pending request, chosen by whether token is null. Server
 * replies reach viewListerner, keyed by msg.arg1. TimeCount drives a 60-second countdown on the
 * code button through mHandler, and a code reply or a server error stops it early.
 */
package com.prirolia.newsmarthome_android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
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

public class YunHai_ForgetpwActivity extends ParActivity implements View.OnClickListener {

	EditText user_name,et_newPwd, et_confirmPwd;
	Button submit_btn;
	TextView toLogin;
	ImageView backTologin;
	/**
	 * Null until the code reply arrives, and reset to null on every new code request. It decides
	 * which request receive01_setLoginParam sends and whether submit sends anything at all.
	 */
	String token;
	/**
	 * Holds the number the last code was asked for. Submit refuses any other number, so editing
	 * the phone field after requesting a code blocks submission.
	 */
	String tel;
	/**
	 * user_phone and user_code are captured on submit and reused whenever the password request is
	 * rebuilt outside onClick.
	 */
	String user_phone;
	String user_code;
	/**
	 * Both flags are true while their field shows the first of its two states; each tap on the
	 * icon flips them.
	 */
	boolean isNewPwd = true;
	boolean isConfirmPwd = true;
	TimeCount timecount;
	ImageView iv_newPwd, iv_confirmPwd;//密码显示
	TextView txt_verification_code;
	EditText edit_verification_code;

	@Override
	public void onResume() {
		super.onResume();
		// The page name opened here is closed by onPageEnd in onPause, so the two calls must stay
		// paired.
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

		setContentView(R.layout.activity_forget_pw1);
		// Must be set before findView, which reads hint strings through context.
		context = this;
		findView();
		setListener();
		// Sets a 60000 ms total with 1000 ms ticks, so the button counts down from about 60 to 0
		// seconds before onFinish restores it.
		timecount = new TimeCount(60000, 1000);
		// Registers viewListerner so that replies routed by the base class reach this screen.
		setCallbackListerner(viewListerner);

	}

	private void findView() {
		submit_btn = (Button) findViewById(R.id.submit);
		toLogin = (TextView) findViewById(R.id.toLogin);
		txt_verification_code = (TextView) this.findViewById(R.id.txt_verification_code);
		backTologin = (ImageView) findViewById(R.id.backTologin);
		user_name = (EditText) findViewById(R.id.user_name);

		edit_verification_code = (EditText) findViewById(R.id.edit_verification_code);

		et_newPwd = (EditText) findViewById(R.id.et_newpwd_edittext);
		et_confirmPwd = (EditText) findViewById(R.id.et_confirmpwd_edittext);
		iv_newPwd = (ImageView) findViewById(R.id.iv_newpwd);
		iv_confirmPwd = (ImageView) findViewById(R.id.iv_confirmpwd);

		et_newPwd.setBackgroundResource(R.drawable.selector_edit_box);
		et_confirmPwd.setBackgroundResource(R.drawable.selector_edit_box);

		et_newPwd.setHint(context.getResources().getString(R.string.password));
		et_confirmPwd.setHint(context.getResources().getString(R.string.confirmPwd));
		// Each watcher turns its field's border to the error drawable whenever the field becomes
		// empty.
		user_name.addTextChangedListener(userNameWatcher);
		et_newPwd.addTextChangedListener(NewpwdWatcher);
		et_confirmPwd.addTextChangedListener(ConfirmPwdWatcher);
		txt_verification_code.setOnClickListener(this);

	}

	private void setListener() {
		submit_btn.setOnClickListener(this);
		toLogin.setOnClickListener(this);
		backTologin.setOnClickListener(this);
		iv_newPwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Alternates the field between the two input-type values and swaps the icon. The
				// cursor is then placed at the end of the existing text, so typing continues after
				// it.
				if (isNewPwd) {
					et_newPwd.setInputType(0x00000080);
					iv_newPwd
							.setBackgroundResource(R.drawable.display_pwd_selected);
					Editable etable = et_newPwd.getText();
					Selection.setSelection(etable, etable.length());
					isNewPwd = false;

				} else {
					et_newPwd.setInputType(0x00000081);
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
					et_confirmPwd.setInputType(0x00000080);
					iv_confirmPwd
							.setBackgroundResource(R.drawable.display_pwd_selected);
					Editable etable = et_confirmPwd.getText();
					Selection.setSelection(etable, etable.length());
					isConfirmPwd = false;

				} else {
					et_confirmPwd.setInputType(0x00000081);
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
			// Accepts the number only if Utils.isMobileNO does. Submit checks it with
			// VerPhone.verPhone instead, a separate test.
			if (Utils.isMobileNO(user_name.getText().toString())) {

				tel = user_name.getText().toString();
				// Clearing the token marks the code request as pending. Until the reply arrives, a
				// submit does nothing, and a reconnect rebuilds the code request.
				token = null;

				if (PublicCmdHelper.getInstance().isConnected()) {
					CMD4C_CheckEmailOrPhone cmd4c = new CMD4C_CheckEmailOrPhone("zh_cn", user_name.getText().toString()+"%20000", "", user_name.getText().toString(), "sms");
					PublicCmdHelper.getInstance().sendCmd(cmd4c);
				} else {
					// When not connected, this only reconnects with close tag 1. The request
					// itself is rebuilt in receive01_setLoginParam.
					PublicCmdHelper.getInstance().setCloseSocketTag(1);
					PublicCmdHelper.getInstance().closeSocket();
					initServerConnect();

				}
				// The countdown starts whether the request was sent now or left for the reconnect.
				// The button stays disabled until mHandler case 0 re-enables it.
				timecount.start();
				txt_verification_code.setClickable(false);
			} else {
				Toast.makeText(context, context.getResources().getString(R.string.inputcorrectphone), Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.submit:

			InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm2.hideSoftInputFromWindow(user_name.getWindowToken(), 0);
			user_phone= user_name.getText().toString();
			user_code = edit_verification_code.getText().toString();

			// The phone is stored before any check runs, so even a rejected submit saves it.
			sPreferenceUtil.setPhone(user_phone);
			if(EditTextUtil.isEditEmpt(user_name)){
				Util.showToast(context, getRes(R.string.phonenotnull));
				break;
			}else {
				if(!VerPhone.verPhone(user_name.getText().toString())){
					Util.showToast(context, getRes(R.string.inputcorrectphone));
					break;
				} else {
					// Only a minimum length is enforced: 5 characters are rejected, while 6 or
					// more pass.
					if (user_code.length() < 6) {
						Toast.makeText(context, context.getResources().getString(R.string.set_6_verification_code), Toast.LENGTH_LONG).show();
						break;
					}else {
						// If no code was ever requested, tel is null, equals returns false, and
						// submit is refused with the wrong-phone message.
						if(!user_phone.equals(tel)){
							Toast.makeText(context, context.getResources().getString(R.string.inputcorrectphone), Toast.LENGTH_LONG).show();
							break;
						} else {
							if(EditTextUtil.isEditEmpt(et_newPwd)){
								Util.showToast(context, getRes(R.string.newpassnotnull));
								break;
							}else if(EditTextUtil.isEditEmpt(et_confirmPwd)){
								Util.showToast(context, getRes(R.string.newpassnotnull));
								break;
							}else {
								// Compares the two passwords as exact strings. The confirm field's
								// text is what the request sends.
								if(!et_newPwd.getText().toString().equals(et_confirmPwd.getText().toString())){
									Util.showToast(context, getRes(R.string.twoinputerror));
									break;
								}
								// With no token yet nothing is sent; the progress dialog is shown
								// only when the request goes out.
								if(token!=null){
									Util.showProgressDialog(context, context.getResources().getString(R.string.sending));
									if (PublicCmdHelper.getInstance().isConnected()) {
										CMD50_ModifyPassByCode cmd50= new CMD50_ModifyPassByCode(token,user_phone+"%20000",user_code,et_confirmPwd.getText().toString());
										PublicCmdHelper.getInstance().sendCmd(cmd50);
									} else {
										PublicCmdHelper.getInstance().setCloseSocketTag(1);
										PublicCmdHelper.getInstance().closeSocket();
										initServerConnect();

									}
								}

							}

						}
					}
				}
			}


			break;
		case R.id.backTologin:
			InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm1.hideSoftInputFromWindow(user_name.getWindowToken(), 0);
			// Leaving goes through onBackPressed 300 ms later, so its socket close and dialog
			// cancel also apply here.
			TimerTaskHelper.getInstance().startTimer(new TimerTask(){
				@Override
				public void run() {
					onBackPressed();
				}},300,-1);
			break;
		case R.id.toLogin:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(user_name.getWindowToken(), 0);
			TimerTaskHelper.getInstance().startTimer(new TimerTask(){
				@Override
				public void run() {
					onBackPressed();
				}},300,-1);
			break;

		default:
			break;
		}
	}

	/**
	 * Rebuilds whichever request is pending. It sends the code request while token is null;
	 * otherwise it sends the password change with the values captured at submit.
	 */
	@Override
	public void receive01_setLoginParam() {
		if(token==null){
			CMD4C_CheckEmailOrPhone cmd4c = new CMD4C_CheckEmailOrPhone("zh_cn", user_name.getText().toString()+"%20000", "", user_name.getText().toString(), "sms");
			PublicCmdHelper.getInstance().sendCmd(cmd4c);
		}else {
			CMD50_ModifyPassByCode cmd50= new CMD50_ModifyPassByCode(token,user_phone+"%20000",user_code,et_confirmPwd.getText().toString());
			PublicCmdHelper.getInstance().sendCmd(cmd50);
		}

	}

	@Override
	public void onBackPressed() {
		// Tag 0 is set before closing, unlike the reconnect paths, which set 1. The tag is always
		// set before each closeSocket call.
		PublicCmdHelper.getInstance().setCloseSocketTag(0);
		PublicCmdHelper.getInstance().closeSocket();
		Util.cancelAllDialog();
		finish();
	}
    ParActivity.OnHandlerCallbackListerner viewListerner = new ParActivity.OnHandlerCallbackListerner() {
        @Override
        public void viewOperator(Message msg) {
            // Dispatches on msg.arg1, not msg.what, because mHandler uses what for its own
            // countdown states.
            switch (msg.arg1) {
                case 77:  //通过邮箱或者手机获取验证码
                    CMD4D_ServerCheckEmaiOrPhone cmd4d = (CMD4D_ServerCheckEmaiOrPhone) msg.obj;
                    // Stores the token for the password request. Message 2 then stops the
                    // countdown and re-enables the button, so the user can ask again at once.
                    token = cmd4d.token;
                    mHandler.sendEmptyMessage(2);
                    break;
                case 79:  //根据验证码校验手机号修改密码
                	// Sends the password change again with the saved token, phone, code and
                	// confirm password.
                	CMD50_ModifyPassByCode cmd50= new CMD50_ModifyPassByCode(token,user_phone+"%20000",user_code,et_confirmPwd.getText().toString());
					PublicCmdHelper.getInstance().sendCmd(cmd50);
                    break;
				case 81:   // 修改密码成功返回
					// Closes the socket and dismisses the sending dialog, shows the success toast,
					// and then leaves 500 ms later through onBackPressed, which closes the socket
					// once more.
					PublicCmdHelper.getInstance().setCloseSocketTag(0);
					PublicCmdHelper.getInstance().closeSocket();
					Util.cancelAllDialog();
					Toast.makeText(context, context.getResources().getString(R.string.modeifyPwd_success), Toast.LENGTH_SHORT).show();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							YunHai_ForgetpwActivity.this.onBackPressed();

						}
					}, 500);
					break;

                default:
                    break;
            }
        }
    };

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// State 0 restores the button, 1 shows the seconds left, and 2 cancels the timer and
			// then posts 0.
			switch (msg.what) {
				case 0:
					txt_verification_code.setText(context.getResources().getString(R.string.get_verification_code));
					txt_verification_code.setClickable(true);
					break;

				case 1:
					// For example, obj 42500 gives 42500 / 1000 = 42, shown as 42 followed by the
					// seconds string.
					long millisUntilFinished = (Long) msg.obj;
					txt_verification_code.setClickable(false);
					txt_verification_code.setText(millisUntilFinished / 1000 + context.getResources().getString(R.string.second));
					break;
				case 2:
					// Cancelling first stops further ticks, so no late case-1 message overwrites
					// the restored text.
					timecount.cancel();
					mHandler.sendEmptyMessage(0);
			}
			;
		}
	};

	TextWatcher userNameWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			if (EditTextUtil.isEditEmpt(user_name)){
				user_name.setBackgroundResource(R.drawable.edit_box_error);
			}else {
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
			if (EditTextUtil.isEditEmpt(et_newPwd)){
				et_newPwd.setBackgroundResource(R.drawable.edit_box_error);
			}else {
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
			if (EditTextUtil.isEditEmpt(et_confirmPwd)){
				et_confirmPwd.setBackgroundResource(R.drawable.edit_box_error);
			}else {
				et_confirmPwd.setBackgroundResource(R.drawable.selector_edit_box);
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




	/**
	 * CountDownTimer callbacks post to mHandler rather than touching views directly, so every
	 * change to the button text goes through one place.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			// Posting 0 at the end restores the label and makes the button clickable again.
			mHandler.sendEmptyMessage(0);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Sends the remaining milliseconds as a boxed Long, which case 1 unboxes.
			Message msg = new Message();
			msg.obj = millisUntilFinished;
			msg.what = 1;
			mHandler.sendMessage(msg);

		}
	}

	@Override
	public void receiveCMDFF(Message msg) {
		// A server error first stops the countdown, then closes the socket and dismisses any
		// dialog before the base class handles the message.
		mHandler.sendEmptyMessage(2);
		PublicCmdHelper.getInstance().setCloseSocketTag(0);
		PublicCmdHelper.getInstance().closeSocket();
		Util.cancelAllDialog();
		CMDFF_ServerException ff = (CMDFF_ServerException)msg.obj;
		if (ff != null && ff instanceof CMDFF_ServerException){
			// Code 623 marks the phone field with the error border.
			if(ff.code == 623){
				user_name.setBackgroundResource(R.drawable.edit_box_error);
			}
			super.receiveCMDFF(msg);
		}
		super.receiveCMDFF(msg);
	}

	@Override
	public void receiveE1_connectFail() {
		// Resets the close tag to 0 before the base class handles the failure, then dismisses any
		// open dialog.
		PublicCmdHelper.getInstance().setCloseSocketTag(0);
		super.receiveE1_connectFail();
		Util.cancelAllDialog();
	}

}
