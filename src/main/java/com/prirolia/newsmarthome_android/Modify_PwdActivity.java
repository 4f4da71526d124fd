/*
 * Lets the user change their account password from three text fields, sends the change to the
 * server, and reacts to its reply. onCreate finds the views, wires the click handlers, and
 * registers viewListerner through setCallbackListerner; viewOperator then handles the server
 * messages passed to it. Each eye icon switches its field between two input types, and three
 * boolean flags remember which one is showing. Save checks the fields locally, compares the old
 * password with the stored one, and sends a CMD14_ModifyUserInfo. A successful CMD15 reply clears
 * the saved login and reopens the brand's login screen.
 */
package com.prirolia.newsmarthome_android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.umeng.analytics.MobclickAgent;
import com.prirolia.global.GlobalData;
import com.prirolia.network.PublicCmdHelper;
import com.prirolia.protocol.cmd.client.CMD14_ModifyUserInfo;
import com.prirolia.protocol.cmd.server.CMD15_ServerModifyUserResult;
import com.prirolia.util.EditTextUtil;
import com.prirolia.util.Util;

public class Modify_PwdActivity extends ParActivity {

    private ImageView img_return, iv_oldPwd, iv_newPwd, iv_confirmPwd;
    private TextView tv_save;
    private EditText et_oldPwd, et_newPwd, et_confirmPwd;

    /**
     * Each flag is true while its field has the input type it started with. A click on the
     * matching icon flips it, so the flag and icon stay in step as long as only these listeners
     * change the field's type.
     */
    private boolean isOldPwd = true;
    private boolean isNewPwd = true;
    private boolean isConfirmPwd = true;

    @Override
    public void onResume() {
        super.onResume();
        // The page name must match the one passed to onPageEnd so the analytics library can pair
        // this screen's start and end.
        MobclickAgent.onPageStart("修改密码");
        MobclickAgent.onResume(context);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("修改密码");
        MobclickAgent.onPause(context);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
        findView();
        initListener();
        // Registered after findView because viewOperator reads the three EditText fields.
        this.setCallbackListerner(viewListerner);// 注册接口
    }

    public void findView() {
        img_return = (ImageView) findViewById(R.id.img_return);
        tv_save = (TextView) findViewById(R.id.tv_save);

        et_oldPwd = (EditText) findViewById(R.id.et_oldpwd_edittext);
        et_newPwd = (EditText) findViewById(R.id.et_newpwd_edittext);
        et_confirmPwd = (EditText) findViewById(R.id.et_confirmpwd_edittext);

        iv_oldPwd = (ImageView) findViewById(R.id.iv_oldpwd);
        iv_newPwd = (ImageView) findViewById(R.id.iv_newpwd);
        iv_confirmPwd = (ImageView) findViewById(R.id.iv_confirmpwd);
    }

    public void initListener() {
        iv_oldPwd.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (isOldPwd) {
                    // Switches the field to the other of the two alternating input types and the
                    // selected icon. The caret is then put after the last character so typing goes
                    // on at the end of the text.
                    et_oldPwd.setInputType(0x00000080);
                    iv_oldPwd.setBackgroundResource(R.drawable.display_pwd_selected);

                    Editable etable = et_oldPwd.getText();
                    Selection.setSelection(etable, etable.length());
                    isOldPwd = false;
                } else {
                    et_oldPwd.setInputType(0x00000081);
                    iv_oldPwd.setBackgroundResource(R.drawable.display_pwd);

                    Editable etable = et_oldPwd.getText();
                    Selection.setSelection(etable, etable.length());
                    isOldPwd = true;
                }
            }
        });

        // Same toggle as the old-password field, driven by its own flag and icon.
        iv_newPwd.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (isNewPwd) {
                    et_newPwd.setInputType(0x00000080);
                    iv_newPwd.setBackgroundResource(R.drawable.display_pwd_selected);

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

        // Same toggle again, for the confirmation field.
        iv_confirmPwd.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (isConfirmPwd) {
                    et_confirmPwd.setInputType(0x00000080);
                    iv_confirmPwd.setBackgroundResource(R.drawable.display_pwd_selected);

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
        img_return.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Leaves the screen first, then hides the keyboard for each field's window.
                onBackPressed();

                // 隐藏输入框
                InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm1.hideSoftInputFromWindow(et_oldPwd.getWindowToken(), 0);
                imm1.hideSoftInputFromWindow(et_newPwd.getWindowToken(), 0);
                imm1.hideSoftInputFromWindow(et_confirmPwd.getWindowToken(), 0);
            }
        });
        tv_save.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm1.hideSoftInputFromWindow(et_oldPwd.getWindowToken(), 0);
                imm1.hideSoftInputFromWindow(et_newPwd.getWindowToken(), 0);
                imm1.hideSoftInputFromWindow(et_confirmPwd.getWindowToken(), 0);

                et_oldPwd.clearFocus();
                et_newPwd.clearFocus();
                et_confirmPwd.clearFocus();

                // The checks run in order and stop at the first failure: empty old password, empty
                // new password, then new not equal to confirm. For example, new "abc" and confirm
                // "abd" shows the twoinputerror toast and sends nothing. Confirm cannot be empty
                // past these checks, because it would have to equal a new password that is already
                // known to be non-empty.
                if (EditTextUtil.isEditEmpt(et_oldPwd)) {
                    Util.showToast(context, getRes(R.string.oldpassnotnull));
                } else if (EditTextUtil.isEditEmpt(et_newPwd)) {
                    Util.showToast(context, getRes(R.string.newpassnotnull));
                } else if ((!et_newPwd.getText().toString().equals(et_confirmPwd.getText().toString()))) {
                    Util.showToast(context, getRes(R.string.twoinputerror));
                } else if ((!et_newPwd.getText().toString().equals(et_confirmPwd.getText().toString()))) {
                    Util.showToast(context, getRes(R.string.twoinputerror));
                } else {
                    // Needs both a live connection and a non-null GlobalData.userInfo. Either one
                    // missing shows the same er0 toast.
                    if (PublicCmdHelper.getInstance().isConnected()) {
                        if (GlobalData.userInfo == null) {
                            Util.showToast(context, context.getResources().getString(R.string.er0));
                            return;
                        } else {

                            // Only the typed text is trimmed, not the stored value. A typed "abc "
                            // therefore matches a stored "abc", but a typed "abc" does not match a
                            // stored "abc ".
                            if (!et_oldPwd.getText().toString().trim().equals(sPreferenceUtil.getPw())) {
                                Util.showToast(context, getRes(R.string.oldpasserror));
                                return;
                            }
                            // The new password is written into the shared GlobalData.userInfo
                            // before sending. The stored old password goes into the command
                            // alongside the updated user info.
                            GlobalData.userInfo.pass = et_confirmPwd.getText().toString();
                            CMD14_ModifyUserInfo cmd14 = new CMD14_ModifyUserInfo(true, sPreferenceUtil.getPw(), GlobalData.userInfo);
                            PublicCmdHelper.getInstance().sendCmd(cmd14);
                        }
                    } else {
                        Util.showToast(context, context.getResources().getString(R.string.er0));
                        return;
                    }
                }
            }
        });
    }

    public void receiveCMDFF(Message msg) {
        // The progress dialog is dismissed before the parent handles the message.
        Util.cancelProgressDialog();
        super.receiveCMDFF(msg);
    }

    public void receiveE1_connectFail() {
        // Here the parent handles the connect failure first, and the dialog is closed afterwards.
        super.receiveE1_connectFail();
        Util.cancelProgressDialog();
    }

    public void onBackPressed() {
        super.onBackPressed();
        // finish is called explicitly after the parent's back handling.
        finish();
    }

    OnHandlerCallbackListerner viewListerner = new OnHandlerCallbackListerner() {

        public void viewOperator(Message msg) {
            // Every incoming message closes all dialogs, including arg1 values that have no case
            // and are otherwise ignored.
            Util.cancelAllDialog();
            switch (msg.arg1) {
                case 21:
                    CMD15_ServerModifyUserResult cmd15 = (CMD15_ServerModifyUserResult) msg.obj;
                    // On success the saved login state, the password and the remember-password
                    // flag are all cleared, so the user has to sign in again with the new
                    // password.
                    if (cmd15.result) {
                        Util.showToast(context, context.getResources().getString(R.string.modify_pwd_success));
                        sPreferenceUtil.setIsLogin(false);
                        sPreferenceUtil.setPw("");
                        sPreferenceUtil.setIsRemember_pw(false);
                        Util.cancelProgressDialog();
                        // 隐藏输入框
                        InputMethodManager imm2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm2.hideSoftInputFromWindow(et_oldPwd.getWindowToken(), 0);
                        imm2.hideSoftInputFromWindow(et_newPwd.getWindowToken(), 0);
                        imm2.hideSoftInputFromWindow(et_confirmPwd.getWindowToken(), 0);
                        // Ends the main screen through its static reference before opening the
                        // login screen. The login class name is built from GlobalData.path_name: a
                        // path_name of "X" gives
                        // com.prirolia.newsmarthome_android.X_LoginActivity. If no such class
                        // exists, the stack trace is printed, no screen opens, and this activity
                        // still finishes.
                        MainActivity.mainActivity.finish();
                        try { // the brand's login screen, as the settings tab's log out opens it
                            startActivity(new Intent(Modify_PwdActivity.this, Class.forName("com.prirolia.newsmarthome_android." + GlobalData.path_name + "_LoginActivity")).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                        finish();
                    } else {
                        // On failure the socket's close tag is set to 0 before the socket is
                        // closed, and the user is shown the failure toast.
                        PublicCmdHelper.getInstance().setCloseSocketTag(0);
                        PublicCmdHelper.getInstance().closeSocket();
                        Util.cancelProgressDialog();
                        Util.showToast(context, context.getResources().getString(R.string.modify_pwd_fali));
                    }
                    break;

            }
        }

    };

}
