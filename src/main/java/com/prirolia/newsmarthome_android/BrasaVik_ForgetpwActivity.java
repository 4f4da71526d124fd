/*
 * Runs the forgot-password screen: the user requests an SMS verification code for a phone number,
 * then submits the code with a new password. Requesting a code sends a check command, and the
 * token in its reply is stored in token. Submitting only sends the modify command once that token
 * is present. The command helper delivers replies to viewOperator by arg1, server errors to
 * receiveCMDFF, and failed connections to receiveE1_connectFail. When the socket is down, a
 * reconnect is started and receive01_setLoginParam resends whichever command fits the current
 * token state. A 60-second countdown on the code button stops users from asking again too soon,
 * and it is driven through mHandler.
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

public class BrasaVik_ForgetpwActivity extends ParActivity implements View.OnClickListener{
	
	Context context = this;
	
	View view;
	EditText user_name;
	
	EditText edit_verification_code;
	Button submit_btn;
	TextView toLogin;
	TextView txt_verification_code;
	ImageView backTologin;
	
	String user_phone;
	String user_code;
	String tel;
	
	EditText et_newPwd,et_confirmPwd;
	ImageView iv_newPwd,iv_confirmPwd;
	/**
	 * When true, the next tap on the new-password eye icon applies the plain variation and the
	 * selected icon. Each tap flips the flag, so the two states alternate. isConfirmPwd does the
	 * same for the confirm field.
	 */
	boolean isNewPwd = true;
	boolean isConfirmPwd = true;
	
	/**
	 * Stays null until a CMD4D check reply arrives. It is reset to null on every new code request,
	 * so a token from an earlier number is not reused.
	 */
	String token;
	
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("忘记密码"); 
		MobclickAgent.onResume(context); 
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("忘记密码"); 
		MobclickAgent.onPause(context);
	}

	TimeCount timecount;
    /**
     * Countdown for the code button. Each tick posts what 1 with the remaining milliseconds, and
     * finishing posts what 0, so the UI is only changed on the handler's thread.
     */
    class TimeCount extends CountDownTimer {            
		public TimeCount(long millisInFuture,long countDownInterval) {
				super(millisInFuture, countDownInterval);
			}
			@Override
			public void onFinish() {
				mHandler.sendEmptyMessage(0);
			}
			@Override
			public void onTick(long millisUntilFinished) {
				Message msg = new Message();
				msg.obj = millisUntilFinished;
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		}
    
    /**
     * what 0 restores the button text and makes it clickable. what 1 shows the whole seconds left,
     * for example 42999 ms gives 42 followed by the seconds string. what 2 cancels the countdown
     * early and then reuses case 0 to restore the button.
     */
    @SuppressLint("HandlerLeak") private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				txt_verification_code.setText(context.getResources().getString(R.string.get_verification_code));
				txt_verification_code.setClickable(true);
				break;
			case 1:
				long t = (Long) msg.obj;
				txt_verification_code.setClickable(false);
				txt_verification_code.setText(t/1000 + context.getResources().getString(R.string.second));
				break;
			case 2:
				timecount.cancel();
				mHandler.sendEmptyMessage(0);
				break;
			}
		}
	};
	
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pw_brasavik);
		context = this;
		findView();
		setListener();
		// Lasts 60000 ms with a tick every 1000 ms, so the button counts down from about 59
		// seconds. The timer is created once here and restarted on each code request.
		timecount = new TimeCount(60000, 1000);
		// Routes command replies from the parent activity to viewOperator below.
		setCallbackListerner(viewListerner);
	}
    
    private void findView(){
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

		
		// The top spacer view takes the full width and one sixth of the screen height, for example
		// 1920 px gives 320 px.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = Utils.getScreenHeight((Activity)context)/6;
		view.setLayoutParams(params);
		
		et_newPwd.setBackgroundResource(R.drawable.selector_edit_box);
		et_confirmPwd.setBackgroundResource(R.drawable.selector_edit_box);
		
		et_newPwd.setHint(context.getResources().getString(R.string.password));
		et_confirmPwd.setHint( context.getResources().getString(R.string.confirmPwd));
		
		user_name.addTextChangedListener(userNameWatcher);
		et_newPwd.addTextChangedListener(NewpwdWatcher);
		et_confirmPwd.addTextChangedListener(ConfirmPwdWatcher);
		txt_verification_code.setOnClickListener(this);
	}
    
    private void setListener(){
    	submit_btn.setOnClickListener(this);
		toLogin.setOnClickListener(this);
		backTologin.setOnClickListener(this);
		
		iv_newPwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(isNewPwd){
					et_newPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
					iv_newPwd.setBackgroundResource(R.drawable.display_pwd_selected);
					Editable etable = et_newPwd.getText();
					// Moves the cursor back to the end of the text after the input type is
					// changed.
					Selection.setSelection(etable, etable.length());
					isNewPwd = false;
				}else{
					// Combines the text class with the password variation to return the field to
					// its other state. isNewPwd is then set to true so the next tap switches back
					// again.
					et_newPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					iv_newPwd.setBackgroundResource(R.drawable.display_pwd);
					Editable etable = et_newPwd.getText();
					Selection.setSelection(etable, etable.length());
					isNewPwd = true;
				}
				
			}
		});
		
		iv_confirmPwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(isConfirmPwd){
					et_confirmPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
					iv_confirmPwd.setBackgroundResource(R.drawable.display_pwd_selected);
					Editable etable = et_confirmPwd.getText();
					Selection.setSelection(etable, etable.length());
					isConfirmPwd = false;
				}else{
					et_confirmPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					iv_confirmPwd.setBackgroundResource(R.drawable.display_pwd);
					Editable etable = et_confirmPwd.getText();
					Selection.setSelection(etable, etable.length());
					isConfirmPwd = true;
				}
				
			}
		});
    }
    
    //用户输入文字时，文本的样式发生改变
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

  	@Override
  	public void onClick(View v) {
  		switch (v.getId()) {
  		case R.id.txt_verification_code:
  			// The number is validated before anything is sent or the countdown starts, so an
  			// invalid number leaves the button usable.
  			if(!Utils.isMobileNO(user_name.getText().toString())) {
				Toast.makeText(context, context.getResources().getString(R.string.inputcorrectphone),Toast.LENGTH_LONG).show();
				return;
			}
  			// Remembers the number the code was requested for. Submit compares against it, so the
  			// code cannot be used with a different number.
  			tel=user_name.getText().toString();
  			token = null;
  			if (PublicCmdHelper.getInstance().isConnected()) {
				// The phone number is sent with the suffix shown here appended, and the same
				// suffixed form is used for the modify command.
				CMD4C_CheckEmailOrPhone cmd = new CMD4C_CheckEmailOrPhone("zh_cn", user_name.getText().toString() + "%20000","", user_name.getText().toString(), "sms");
				PublicCmdHelper.getInstance().sendCmd(cmd);
			} else {
				// When not connected, the socket is closed with tag 1 and a reconnect is started.
				// The check command is then sent again from receive01_setLoginParam.
				PublicCmdHelper.getInstance().setCloseSocketTag(1);
				PublicCmdHelper.getInstance().closeSocket();
				initServerConnect();
			}
  			
  			
  			// The countdown starts whether the command went out now or waits for the reconnect.
  			timecount.start();
  			txt_verification_code.setClickable(false);
  			break;
  		case R.id.submit:
  			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
  			imm.hideSoftInputFromWindow(user_name.getWindowToken(), 0);
  			user_phone = user_name.getText().toString();
  			user_code = edit_verification_code.getText().toString();
  			// The phone is saved to preferences before any validation, so an invalid entry is
  			// stored too.
  			sPreferenceUtil.setPhone(user_phone);
  			// Checks run in order and only the first failing one shows a message: empty phone,
  			// phone format, code shorter than 6 characters, phone differing from the requested
  			// one, empty new or confirm password, then passwords that differ.
  			if (EditTextUtil.isEditEmpt(user_name)) {
  				Util.showToast(context, getRes(R.string.phonenotnull));
  			} else if (!VerPhone.verPhone(user_name.getText().toString())) {
  				Util.showToast(context, getRes(R.string.inputcorrectphone));
  			} 
  			else if (user_code.length()<6) {
				Toast.makeText(context, context.getResources().getString(R.string.set_6_verification_code),Toast.LENGTH_LONG).show();;
  			}else if(!user_phone.equals(tel)) {
				Toast.makeText(context, context.getResources().getString(R.string.inputcorrectphone),Toast.LENGTH_LONG).show();
				return;
			}
  			
            else if (EditTextUtil.isEditEmpt(et_newPwd)) {
				Util.showToast(context, getRes(R.string.newpassnotnull));
			} else if (EditTextUtil.isEditEmpt(et_confirmPwd)) {
				Util.showToast(context, getRes(R.string.newpassnotnull));
			} else if (!et_newPwd.getText().toString().equals(et_confirmPwd.getText().toString())) {
				Util.showToast(context, getRes(R.string.twoinputerror));
			} else if (token != null) {
				// The progress dialog is shown only when the request goes out.
				Util.showProgressDialog(context,context.getResources().getString(R.string.sending));
				if (PublicCmdHelper.getInstance().isConnected()) {
					CMD50_ModifyPassByCode cmd = new CMD50_ModifyPassByCode(token, user_phone + "%20000", user_code, et_confirmPwd.getText().toString());
					PublicCmdHelper.getInstance().sendCmd(cmd);
				} else {
					PublicCmdHelper.getInstance().setCloseSocketTag(1);
					PublicCmdHelper.getInstance().closeSocket();	
					initServerConnect();
				}
			}
  			break;
  		case R.id.backTologin:
  			imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
  			imm.hideSoftInputFromWindow(user_name.getWindowToken(), 0);
  			
  			// Opening the login screen is delayed 300 ms through TimerTaskHelper, after the
  			// keyboard is hidden. CLEAR_TOP reuses a login screen already on the stack and removes
  			// the screens above it.
  			TimerTaskHelper.getInstance().startTimer(new TimerTask() {					
				@Override
				public void run() {
					startActivity(new Intent(BrasaVik_ForgetpwActivity.this, BrasaVik_LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				}
			}, 300, -1);
  			break;
  			
  		case R.id.toLogin:
  			imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
  			imm.hideSoftInputFromWindow(user_name.getWindowToken(), 0);
  			
  			TimerTaskHelper.getInstance().startTimer(new TimerTask() {					
				@Override
				public void run() {
					startActivity(new Intent(BrasaVik_ForgetpwActivity.this, BrasaVik_LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				}
			}, 300, -1);
  			break;
  		}

  	}
  	
  	@Override
	public void receive01_setLoginParam() {
  		if (token == null) {
  			CMD4C_CheckEmailOrPhone cmd = new CMD4C_CheckEmailOrPhone("zh_cn", user_name.getText().toString() + "%20000","", user_name.getText().toString(), "sms");
			PublicCmdHelper.getInstance().sendCmd(cmd);
		} else {
			CMD50_ModifyPassByCode cmd = new CMD50_ModifyPassByCode(token, user_phone + "%20000", user_code, et_confirmPwd.getText().toString());
			PublicCmdHelper.getInstance().sendCmd(cmd);
		}
	}
  	
  	@Override
	public void onBackPressed() {
  		// Tag 0 is used when leaving or finishing, while the reconnect paths in onClick use tag 1.
  		PublicCmdHelper.getInstance().setCloseSocketTag(0);
		PublicCmdHelper.getInstance().closeSocket();
		Util.cancelAllDialog();
		
		finish();
		super.onBackPressed();
	}
  	
  	@Override
  	public void receiveCMDFF(Message msg) {
  		// Any server exception stops the countdown and re-enables the code button, closes the
  		// socket and removes open dialogs before the parent handles the message.
  		mHandler.sendEmptyMessage(2);
  		PublicCmdHelper.getInstance().setCloseSocketTag(0);
		PublicCmdHelper.getInstance().closeSocket();
		Util.cancelAllDialog();
  		CMDFF_ServerException cmd = (CMDFF_ServerException) msg.obj;
		if (cmd != null && cmd instanceof CMDFF_ServerException) {
			// For code 623 the phone field is marked with the error background.
			if (cmd.code == 623) {
				user_name.setBackgroundResource(R.drawable.edit_box_error);
			}
			super.receiveCMDFF(msg);
		}
		super.receiveCMDFF(msg);
  	}
  	
  	@Override
	public void receiveE1_connectFail() {
  		// Resets the close tag to 0 before the parent handles the failure, then removes any
  		// progress dialog.
  		PublicCmdHelper.getInstance().setCloseSocketTag(0);
  		super.receiveE1_connectFail();
		Util.cancelAllDialog();
	}
    
    OnHandlerCallbackListerner viewListerner = new OnHandlerCallbackListerner() {

		@Override
		public void viewOperator(Message msg) {
			PublicCmdHelper.getInstance().setCloseSocketTag(0);
			PublicCmdHelper.getInstance().closeSocket();
			Util.cancelAllDialog();
			switch (msg.arg1) {
			case 77:
				CMD4D_ServerCheckEmaiOrPhone cmd4d = (CMD4D_ServerCheckEmaiOrPhone)msg.obj;
				// The check reply supplies the token that allows submit to send. It also ends the
				// countdown through what 2, so a new code can be requested right away.
				token = cmd4d.token;
				mHandler.sendEmptyMessage(2);
				break;
			case 79:
				// Sends the modify command with the stored phone, code and confirm password, using
				// the token from the check reply.
				CMD50_ModifyPassByCode cmd50 = new CMD50_ModifyPassByCode(token, user_phone + "%20000", user_code, et_confirmPwd.getText().toString());
				PublicCmdHelper.getInstance().sendCmd(cmd50);
				break;
			case 81:
				PublicCmdHelper.getInstance().setCloseSocketTag(0);
				PublicCmdHelper.getInstance().closeSocket();
				Util.cancelAllDialog();
				Toast.makeText(context, context.getResources().getString(R.string.modeifyPwd_success), Toast.LENGTH_SHORT).show();
				// The success toast is shown first. Leaving is delayed 500 ms, and onBackPressed
				// then closes the socket and finishes the screen.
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
}
