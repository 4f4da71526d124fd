/*
 * Lets the user view and change the account email. onCreate installs the reply handler, then sends
 * a CMD16 query. The reply (arg1 23) fills the user name and email fields. Save checks the email
 * and the connection, writes the email into GlobalData.userInfo and sends CMD14. A successful
 * reply (arg1 21) updates the stored preferences and closes the screen. MobclickAgent records page
 * time between onResume and onPause.
 */
package com.prirolia.newsmarthome_android;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.umeng.analytics.MobclickAgent;
import com.prirolia.global.GlobalData;
import com.prirolia.network.PublicCmdHelper;
import com.prirolia.protocol.cmd.client.CMD14_ModifyUserInfo;
import com.prirolia.protocol.cmd.client.CMD16_QueryUserInfo;
import com.prirolia.protocol.cmd.server.CMD15_ServerModifyUserResult;
import com.prirolia.protocol.cmd.server.CMD17_ServerQueryUserResult;
import com.prirolia.util.EditTextUtil;
import com.prirolia.util.Util;
import com.prirolia.util.VerEmail;

/**
 * 修改资料Activity
 */
public class Modify_MsgActivity extends ParActivity {

	private TextView tv_save;
	private EditText et_email;
	private ImageView img_return;
	private TextView tv_username;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("修改信息"); // 统计页面
		MobclickAgent.onResume(context); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("修改信息"); // 保证 onPageEnd 在onPause 之前调用,因为
												// onPause 中会保存信息
		MobclickAgent.onPause(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_msg);
		findView();
		initListener();
		// The handler is installed before CMD16 is sent, so the query reply is not missed.
		setCallbackListerner(viewListerner);
		CMD16_QueryUserInfo cmd16 = new CMD16_QueryUserInfo();
		PublicCmdHelper.getInstance().sendCmd(cmd16);
	}

	public void findView() {
		img_return = (ImageView) findViewById(R.id.img_return);
		tv_save = (TextView) findViewById(R.id.tv_save);
		et_email = (EditText) findViewById(R.id.et_email);
		tv_username = (TextView) findViewById(R.id.tv_username);
	}

	public void initListener() {
		img_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_email.getWindowToken(), 0); // 强制隐藏键盘
				finish();
			}
		});
		tv_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_email.getWindowToken(), 0); // 强制隐藏键盘
				et_email.clearFocus();
				// Checks run in order: empty input, email format, connection, then loaded user
				// info. Each failure shows its own toast and sends nothing.
				if (EditTextUtil.isEditEmpt(et_email)) {
					Util.showToast(context, getRes(R.string.inputemail));
				} else if (!VerEmail.verEmail(et_email.getText().toString())) {
					Util.showToast(context, getRes(R.string.inputcorrectemail));
				} else if (PublicCmdHelper.getInstance().isConnected()) {
					if (GlobalData.userInfo == null) {
						Util.showToast(context, context.getResources()
								.getString(R.string.er0));
					} else {
						// The shared GlobalData.userInfo is changed before sending, so it holds
						// the new email even if the server reports failure.
						GlobalData.userInfo.email = et_email.getText().toString();
						// The request carries the stored password and the whole user info object,
						// not only the email.
						CMD14_ModifyUserInfo cmd14 = new CMD14_ModifyUserInfo(false,
								sPreferenceUtil.getPw(), GlobalData.userInfo);
						PublicCmdHelper.getInstance().sendCmd(cmd14);
					}
				} else {
					Util.showToast(context,context.getResources().getString(R.string.er0));
				}
			}
		});
	}

	ParActivity.OnHandlerCallbackListerner viewListerner = new ParActivity.OnHandlerCallbackListerner() {
		@Override
		public void viewOperator(Message msg) {
			// Dialogs are cancelled for every message, including codes this screen ignores.
			Util.cancelAllDialog();
			switch (msg.arg1) {
			case 21:
				CMD15_ServerModifyUserResult cmd15 = (CMD15_ServerModifyUserResult) msg.obj;
				// On success the login flag is cleared, the name from GlobalData.userInfo is
				// stored, and the activity finishes. On failure the screen stays open for another
				// try.
				if (cmd15.result) {
					Util.showToast(
							context,
							context.getResources().getString(
									R.string.modify_info_success));
					sPreferenceUtil.setIsLogin(false);
					sPreferenceUtil.setName(GlobalData.userInfo.name);
					Util.cancelProgressDialog();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_email.getWindowToken(), 0); // 强制隐藏键盘
					finish();
				} else {
					Util.showToast(context,
							context.getResources().getString(R.string.modify_info_fail));
				}
				break;
			case 23:
				CMD17_ServerQueryUserResult cmd17 = (CMD17_ServerQueryUserResult) msg.obj;
				// Only the part of the name before the first '%' is shown. If the name has no '%',
				// the whole name is shown.
				int index = cmd17.userInfo.name.indexOf("%");
				// Example: a name of "abc%x" gives index 3, and "abc" is shown.
				tv_username.setText(index < 0 ? cmd17.userInfo.name : cmd17.userInfo.name.substring(0,index));
				et_email.setText(cmd17.userInfo.email);
				break;
			default:
				break;
			}
		}
	};
}
