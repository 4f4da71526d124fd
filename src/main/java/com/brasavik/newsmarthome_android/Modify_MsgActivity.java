/*
 * Shows the account name and lets the user change the account email. onCreate registers the reply
 * callback, then sends a user-info query. The query reply fills the name and email fields, and the
 * modify reply either closes the screen or shows a failure toast. Save validates the email, copies
 * it into the shared GlobalData.userInfo and sends a modify command with the stored password.
 */
package com.brasavik.newsmarthome_android;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasavik.global.GlobalData;
import com.brasavik.network.PublicCmdHelper;
import com.brasavik.smart.R;
import com.brasavik.util.EditTextUtil;
import com.brasavik.util.Util;
import com.brasavik.util.VerEmail;
import com.umeng.analytics.MobclickAgent;
import com.prirolia.protocol.cmd.client.CMD14_ModifyUserInfo;
import com.prirolia.protocol.cmd.client.CMD16_QueryUserInfo;
import com.prirolia.protocol.cmd.server.CMD15_ServerModifyUserResult;
import com.prirolia.protocol.cmd.server.CMD17_ServerQueryUserResult;

public class Modify_MsgActivity extends ParActivity {
	private ImageView img_return;
	private TextView tv_save;
	private EditText et_email;
	private TextView tv_username;
	/**
	 * Each incoming message first cancels all open dialogs, then is handled by arg1. Code 23 is
	 * the query reply and 21 is the modify reply.
	 */
	OnHandlerCallbackListerner viewListerner = new OnHandlerCallbackListerner() {

		@Override
		public void viewOperator(Message msg) {
			Util.cancelAllDialog();
			switch (msg.arg1) {
			case 23:
				CMD17_ServerQueryUserResult cmd17 = (CMD17_ServerQueryUserResult) msg.obj;
				// The name is shown only up to the first "%". If the name has no "%", the whole
				// name is shown.
				int i= cmd17.userInfo.name.indexOf("%");
				tv_username.setText(i < 0 ? cmd17.userInfo.name : cmd17.userInfo.name.substring(0, i));
				et_email.setText(cmd17.userInfo.email);
				break;
			case 21:
				CMD15_ServerModifyUserResult cmd15 = (CMD15_ServerModifyUserResult) msg.obj;
				// On success this clears the stored login flag, stores the name from
				// GlobalData.userInfo, hides the keyboard and closes the screen. On failure the
				// screen stays open for another try.
				if (cmd15.result) {
					Util.showToast(
							context,
							context.getResources().getString(
									R.string.modify_info_success));
					sPreferenceUtil.setIsLogin(false);
					sPreferenceUtil.setName(GlobalData.userInfo.name);
					Util.cancelProgressDialog();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_email.getWindowToken(), 0);
					finish();
				} else {
					Util.showToast(context, context.getResources().getString(
							R.string.modify_info_fail));
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Analytics page tracking under a fixed page label, paired with onPageEnd in onPause.
		MobclickAgent.onPageStart("修改信息");
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("修改信息");
		MobclickAgent.onPause(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_msg);
		findView();
		initListener();
		// The callback is registered before the query is sent, so the reply is handled when it
		// arrives.
		setCallbackListerner(viewListerner);
		CMD16_QueryUserInfo cmd16 = new CMD16_QueryUserInfo();
		PublicCmdHelper.getInstance().sendCmd(cmd16);
	}

	public void findView() {
		img_return = (ImageView) findViewById(R.id.img_return);
		tv_save = (TextView) findViewById(R.id.tv_save);
		et_email = (EditText) findViewById(R.id.et_email);
		tv_username= (TextView) findViewById(R.id.tv_username);
	}

	public void initListener() {
		img_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_email.getWindowToken(), 0);
				finish();
			}
		});
		tv_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_email.getWindowToken(), 0);
				et_email.clearFocus();
				// Checks run in order: empty field, email format, connection, then a null
				// GlobalData.userInfo. Each failure shows a toast and sends no command.
				if (EditTextUtil.isEditEmpt(et_email)) {
					Util.showToast(context,
							getRes(R.string.inputemail));
				} else if (!VerEmail.verEmail(et_email.getText().toString())) {
					Util.showToast(context,
							getRes(R.string.inputcorrectemail));
				} else {
					if (PublicCmdHelper.getInstance().isConnected()) {
						if(GlobalData.userInfo==null){
							Util.showToast(context, context.getResources()
									.getString(R.string.er0));
						}else{
							// The email is written into the shared user info before sending, so it
							// stays changed in memory even if the server rejects it.
							GlobalData.userInfo.email=et_email.getText().toString();
							CMD14_ModifyUserInfo cmd14 = new CMD14_ModifyUserInfo(
									false, sPreferenceUtil.getPw(),
									GlobalData.userInfo);
							
							PublicCmdHelper.getInstance().sendCmd(cmd14);
						}
					} else {
						Util.showToast(context, 
								context.getResources().getString(R.string.er0));
					}
				}
			}
		});
	}
}
