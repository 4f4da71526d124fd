/*
 * Lets a signed-in user change their password using three text fields: old, new and confirmation.
 * findView binds the widgets, initListener wires the visibility toggles and the back and save
 * buttons, and onCreate registers viewListerner as the handler callback. On save, the input is
 * checked locally and the old password is compared with the one kept in sPreferenceUtil. A
 * CMD14_ModifyUserInfo is then sent through the shared PublicCmdHelper connection. The reply comes
 * back through viewListerner, which on success clears the saved login state and returns to the
 * login screen, and on failure closes the socket.
 */
package com.brasavik.newsmarthome_android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasavik.global.GlobalData;
import com.brasavik.network.PublicCmdHelper;
import com.brasavik.smart.R;
import com.brasavik.util.EditTextUtil;
import com.brasavik.util.Util;
import com.umeng.analytics.MobclickAgent;
import com.prirolia.protocol.cmd.client.CMD14_ModifyUserInfo;
import com.prirolia.protocol.cmd.server.CMD15_ServerModifyUserResult;

/**
 * 修改密码页面
 */
public class Modify_PwdActivity extends ParActivity {

    private ImageView img_return;
    private TextView tv_save;
    private EditText et_oldPwd, et_newPwd, et_confirmPwd;
    private ImageView iv_oldPwd, iv_newPwd, iv_confirmPwd;
    /**
     * Per-field toggle state for the three eye icons. Each flag starts true, so the first tap
     * takes the branch that drops TYPE_CLASS_TEXT and shows the selected icon; each later tap
     * flips it.
     */
    private boolean isOldPwd = true;
    private boolean isNewPwd = true;
    private boolean isConfirmPwd = true;

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are paired with onPause under the same label, so the analytics page
        // timing covers only the time this screen is in the foreground.
        MobclickAgent.onPageStart("修改密码");
        MobclickAgent.onResume(context);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("修改密码");
        MobclickAgent.onPause(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);

        // Views must be bound by findView before initListener attaches handlers to them, otherwise
        // the listeners would be set on null references.
        findView();
        initListener();
        // Server replies for this screen are delivered to viewListerner, so this registration is
        // what lets a sent CMD14 produce any visible result.
        setCallbackListerner(viewListerner);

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
        iv_oldPwd.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                // A true flag selects the input type without TYPE_CLASS_TEXT; a false flag
                // restores TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD, so two taps return the
                // field to its starting type.
                if(isOldPwd){
                    et_oldPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    iv_oldPwd.setBackgroundResource(R.drawable.display_pwd_selected);
                    // Changing the input type can move the caret, so the selection is put back at
                    // the end of the current text after each switch; the other two fields repeat
                    // this pattern.
                    Editable etable = et_oldPwd.getText();  
                    Selection.setSelection(etable, etable.length());
                    isOldPwd = false;
                }else{
                    et_oldPwd.setInputType(InputType.TYPE_CLASS_TEXT | 
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    iv_oldPwd.setBackgroundResource(R.drawable.display_pwd);
                    Editable etable = et_oldPwd.getText();  
                    Selection.setSelection(etable, etable.length());
                    isOldPwd = true;
                }
            }
            
        });
        iv_newPwd.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                if(isNewPwd){
                    et_newPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    iv_newPwd.setBackgroundResource(R.drawable.display_pwd_selected);
                    Editable etable = et_newPwd.getText();  
                    Selection.setSelection(etable, etable.length());
                    isNewPwd = false;
                }else{
                    et_newPwd.setInputType(InputType.TYPE_CLASS_TEXT | 
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    iv_newPwd.setBackgroundResource(R.drawable.display_pwd);
                    Editable etable = et_newPwd.getText();  
                    Selection.setSelection(etable, etable.length());
                    isNewPwd = true;
                }
            }
            
        });
        iv_confirmPwd.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                if(isConfirmPwd){
                    et_confirmPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    iv_confirmPwd.setBackgroundResource(R.drawable.display_pwd_selected);
                    Editable etable = et_confirmPwd.getText();  
                    Selection.setSelection(etable, etable.length());
                    isConfirmPwd = false;
                }else{
                    et_confirmPwd.setInputType(InputType.TYPE_CLASS_TEXT | 
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    iv_confirmPwd.setBackgroundResource(R.drawable.display_pwd);
                    Editable etable = et_confirmPwd.getText();  
                    Selection.setSelection(etable, etable.length());
                    isConfirmPwd = true;
                }
            }
            
        });
        img_return.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // onBackPressed runs first and finishes the activity; the keyboard is then hidden
                // through each field's window token, which the input manager uses to find the
                // owning window.
                Modify_PwdActivity.this.onBackPressed();
                InputMethodManager imm1 = (InputMethodManager) Modify_PwdActivity.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                 
                imm1.hideSoftInputFromWindow(et_oldPwd.getWindowToken(),0);
                imm1.hideSoftInputFromWindow(et_newPwd.getWindowToken(),0);
                imm1.hideSoftInputFromWindow(et_confirmPwd.getWindowToken(),0);
            }
            
        });
        tv_save.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	InputMethodManager imm1 = (InputMethodManager) Modify_PwdActivity.this
                      .getSystemService(Context.INPUT_METHOD_SERVICE);
        
				// The keyboard is closed and focus cleared before any check, so this happens even
				// when validation stops the save with a toast.
				imm1.hideSoftInputFromWindow(et_oldPwd.getWindowToken(),0);
				imm1.hideSoftInputFromWindow(et_newPwd.getWindowToken(),0);
				imm1.hideSoftInputFromWindow(et_confirmPwd.getWindowToken(),0);
				
				et_oldPwd.clearFocus();
				et_newPwd.clearFocus();
				et_confirmPwd.clearFocus();
                // Checks run in order and the first failure returns with a toast: empty old
                // password, empty new password, then new and confirmation must match exactly with
                // no trimming, e.g. "abc" against "abc " is rejected.
                if (EditTextUtil.isEditEmpt(et_oldPwd)) {
                    Util.showToast(context,
                            getRes(R.string.oldpassnotnull));
                    return;
                }else if(EditTextUtil.isEditEmpt(et_newPwd)){
                    Util.showToast(context,
                            getRes(R.string.newpassnotnull));
                    return;
                }else if(!et_newPwd.getText().toString().equals(et_confirmPwd.getText().toString())){
                    Util.showToast(context,
                            getRes(R.string.twoinputerror));
                    return;
                }else if (!et_newPwd.getText().toString()
                        .equals(et_confirmPwd.getText().toString())) {
                        Util.showToast(context,
                                getRes(R.string.twoinputerror));
                        return;
                }  
                // Without a live connection, or with no cached GlobalData.userInfo, the same er0
                // message is shown and nothing is sent.
                if (PublicCmdHelper.getInstance().isConnected()) {
                    if (GlobalData.userInfo == null) {
                        Util.showToast(context, context
                                .getResources().getString(R.string.er0));
                        return;
                    }
                    // The old password is trimmed before comparing with the stored one, so " abc"
                    // matches a stored "abc"; the new password is not trimmed.
                    if (!et_oldPwd.getText().toString().trim().equals(sPreferenceUtil.getPw())) {
                        Util.showToast(context, getRes(R.string.oldpasserror));
                    }else{
                        // The new password is written into the shared userInfo object, which is
                        // sent whole in CMD14 together with the stored current password.
                        GlobalData.userInfo.pass = et_confirmPwd.getText().toString();
                        CMD14_ModifyUserInfo cmd14 = new CMD14_ModifyUserInfo(true,sPreferenceUtil.getPw(), GlobalData.userInfo);
                        PublicCmdHelper.getInstance().sendCmd(cmd14);
                    }

                } else {
                    Util.showToast(context, context
                            .getResources().getString(R.string.er0));
                }
            }
        });
    }

    ParActivity.OnHandlerCallbackListerner viewListerner = new ParActivity.OnHandlerCallbackListerner() {

        @Override
        public void viewOperator(Message msg) {
            // All dialogs are dismissed for every message, whatever its arg1, before dispatching
            // on the command id.
            Util.cancelAllDialog();
            switch (msg.arg1) {
                // Only arg1 0x15 is acted on, with msg.obj cast to the
                // CMD15_ServerModifyUserResult reply; any other id is ignored.
                case 0x15:
                    CMD15_ServerModifyUserResult cmd15 = (CMD15_ServerModifyUserResult) msg.obj;
                    if (cmd15.result) {
                        Util.showToast(context, context
                                .getResources().getString(R.string.modify_pwd_success));
                        // After a successful change the cached password and the login and remember
                        // flags are cleared, so the user must log in again with the new password.
                        sPreferenceUtil.setIsLogin(false);
                        sPreferenceUtil.setPw("");
                        sPreferenceUtil.setIsRemember_pw(false);
                        Util.cancelProgressDialog();
                        InputMethodManager imm1 = (InputMethodManager) Modify_PwdActivity.this
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                         
                        imm1.hideSoftInputFromWindow(et_oldPwd.getWindowToken(),0);
                        imm1.hideSoftInputFromWindow(et_newPwd.getWindowToken(),0);
                        imm1.hideSoftInputFromWindow(et_confirmPwd.getWindowToken(),0);
                        // The main screen is finished through its static reference and login is
                        // started with FLAG_ACTIVITY_CLEAR_TOP; this activity then finishes
                        // itself.
                        MainActivity.mainActivity.finish();
                        startActivity(new Intent(Modify_PwdActivity.this,
                                LoginBrasaVikActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                    } else {
                        // A rejected change resets the close tag to 0 and closes the shared socket
                        // before reporting the failure.
                        PublicCmdHelper.getInstance().setCloseSocketTag(0);
                        PublicCmdHelper.getInstance().closeSocket();
                        Util.cancelProgressDialog();
                        Util.showToast(context, context
                                .getResources().getString(R.string.modify_pwd_fali));
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void receiveCMDFF(Message msg) {
        // Server exception replies end the progress dialog here before the base class handles
        // them.
        Util.cancelProgressDialog();
        super.receiveCMDFF(msg);
    }

    @Override
    public void receiveE1_connectFail() {
        // On connection failure the base handling runs first, then the progress dialog is closed.
        super.receiveE1_connectFail();
        Util.cancelProgressDialog();
    }

    @Override
    public void onBackPressed() {
        // Finishes explicitly after the default back handling; the return icon reaches this method
        // too.
        super.onBackPressed();
        finish();
    }

}
