/*
 * Runs a password-reset screen that collects a phone number and an email address. Each field gets
 * live empty-field styling as the user types, and a full check when Submit is pressed. When every
 * check passes, a progress dialog is shown and a server connection is opened. The base class then
 * calls receive01_setLoginParam, which sends the CMD46_ForgetPass request. The reply comes back
 * through viewOperator, receiveCMDFF or receiveE1_connectFail, and each of these resets the shared
 * PublicCmdHelper close-socket tag to 0 and dismisses dialogs. The back arrow and the login link
 * hide the keyboard and open the login screen from a delayed timer task.
 */
package com.brasavik.newsmarthome_android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brasavik.network.PublicCmdHelper;
import com.brasavik.smart.R;
import com.brasavik.util.EditTextUtil;
import com.brasavik.util.TimerTaskHelper;
import com.brasavik.util.Util;
import com.brasavik.util.VerEmail;
import com.brasavik.util.VerPhone;
import com.umeng.analytics.MobclickAgent;
import com.prirolia.protocol.cmd.client.CMD46_ForgetPass;
import com.prirolia.protocol.cmd.server.CMDFF_ServerException;

import java.util.TimerTask;

public class Forgetpw1Activity extends ParActivity implements View.OnClickListener {
    
    private Button submit_btn;
    
    private TextView toLogin;
    
    private EditText user_name, email;
    
    private int flag;
    
    private ImageView backTologin;
    
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("忘记密码"); // 统计页面
        MobclickAgent.onResume(context); // 统计时长
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // The page name must match the one given to onPageStart in onResume, so the analytics SDK
        // pairs the start and end of this page.
        MobclickAgent.onPageEnd("忘记密码");
        MobclickAgent.onPause(context);
    }
    
    /**
     * Binds the views from activity_forget_pw1, so it must run after setContentView; before that,
     * findViewById finds nothing and the listener calls below would fail.
     */
    private void findView() {
        
        submit_btn = (Button)findViewById(R.id.submit);
        toLogin = (TextView)findViewById(R.id.toLogin);
        backTologin = (ImageView)findViewById(R.id.backTologin);
        user_name = ((EditText)findViewById(R.id.user_name));
        email = ((EditText)findViewById(R.id.email));
        
        // Both watchers are field initializers, so they already exist when findView runs and can
        // be attached here.
        user_name.addTextChangedListener(userNameWatcher);
        email.addTextChangedListener(emailWatcher);
    }
    
    /**
     * On every edit, the phone field turns to the error drawable when EditTextUtil reports it
     * empty and back to the normal selector otherwise, so deleting the last character flags it at
     * once.
     */
    TextWatcher userNameWatcher = new TextWatcher() {
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (EditTextUtil.isEditEmpt(user_name)) {
                user_name.setBackgroundResource(R.drawable.edit_box_error);
            } else {
                user_name.setBackgroundResource(R.drawable.selector_edit_box);
            }
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        
        @Override
        public void afterTextChanged(Editable s) {
        }
        
    };
    
    /**
     * Works like userNameWatcher but for the email field; only emptiness is checked while typing,
     * and the format check waits for submit.
     */
    TextWatcher emailWatcher = new TextWatcher() {
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (EditTextUtil.isEditEmpt(email)) {
                email.setBackgroundResource(R.drawable.edit_box_error);
            } else {
                email.setBackgroundResource(R.drawable.selector_edit_box);
            }
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        
        @Override
        public void afterTextChanged(Editable s) {
        }
        
    };
    
    /**
     * All three clickable views share this activity as listener, and onClick tells them apart by
     * view id.
     */
    private void setListener() {
        submit_btn.setOnClickListener(this);
        toLogin.setOnClickListener(this);
        backTologin.setOnClickListener(this);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pw1);
        // The inherited context field is used by toasts, dialogs and analytics, so it must be set
        // before any of them can run.
        context = this;
        findView();
        setListener();
        // Lets the base class forward server results to viewOperator.
        setCallbackListerner(viewListerner);
    }
    
    @Override
    public void onClick(View v) {
        InputMethodManager m;
        switch (v.getId()) {
        
            case R.id.submit:
                // The keyboard is hidden for both fields because either one may hold focus.
                m = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                m.hideSoftInputFromWindow(user_name.getWindowToken(), 0);
                m.hideSoftInputFromWindow(email.getWindowToken(), 0);
                submit();
                break;
            case R.id.backTologin:
                m = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                m.hideSoftInputFromWindow(user_name.getWindowToken(), 0);
                m.hideSoftInputFromWindow(email.getWindowToken(), 0);
                // FLAG_ACTIVITY_CLEAR_TOP reuses a login activity already in the task and drops
                // the activities above it, instead of stacking a new copy.
                TimerTaskHelper.getInstance().startTimer(new TimerTask() {
                    
                    @Override
                    public void run() {
                        startActivity(new Intent(Forgetpw1Activity.this, LoginBrasaVikActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                }, 300, -1);
                break;
            case R.id.toLogin:
                m = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                m.hideSoftInputFromWindow(user_name.getWindowToken(), 0);
                m.hideSoftInputFromWindow(email.getWindowToken(), 0);
                TimerTaskHelper.getInstance().startTimer(new TimerTask() {
                    
                    @Override
                    public void run() {
                        startActivity(new Intent(Forgetpw1Activity.this, LoginBrasaVikActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                }, 300, -1);
                break;
            default:
                break;
        }
    }
    
    /**
     * The checks run in a fixed order and stop at the first failure: phone empty, email empty,
     * phone format, email format. Each failure shows its own toast and marks only that field. For
     * example, an empty phone and a malformed email produce only the phone-empty toast.
     */
    private void submit() {
        if (EditTextUtil.isEditEmpt(user_name)) {
            Util.showToast(context, getRes(R.string.phonenotnull));
            user_name.setBackgroundResource(R.drawable.edit_box_error);
        } else if (EditTextUtil.isEditEmpt(email)) {
            Util.showToast(context, getRes(R.string.inputemail));
            email.setBackgroundResource(R.drawable.edit_box_error);
        } else if (!VerPhone.verPhone(user_name.getText().toString())) {
            Util.showToast(context, getRes(R.string.inputcorrectphone));
            user_name.setBackgroundResource(R.drawable.edit_box_error);
        } else if (!VerEmail.verEmail(email.getText().toString())) {
            Util.showToast(context, getRes(R.string.inputcorrectemail));
            email.setBackgroundResource(R.drawable.edit_box_error);
        } else {
            
            Util.showProgressDialog(context, context.getResources().getString(R.string.sending));
            // The tag is set to 1 only while a request is in flight; every end path below sets it
            // back to 0.
            PublicCmdHelper.getInstance().setCloseSocketTag(1);
            // Nothing is sent here; once the connection is ready, the base class calls
            // receive01_setLoginParam to send the request.
            initServerConnect();
        }
    }
    
    @Override
    public void receive01_setLoginParam() {
        // The field text is read at send time, so any edit made while connecting is what gets
        // stored and sent.
        String user_phone = user_name.getText().toString();
        sPreferenceUtil.setPhone(user_phone);
        // The phone text gets the fixed suffix "%20000" appended, so "12345" is sent as
        // "12345%20000", along with the email as typed and the locale string "zh_cn".
        CMD46_ForgetPass cmd46_ForgetPass = new CMD46_ForgetPass(user_phone + "%20000",
                email.getText().toString(), "zh_cn");
        PublicCmdHelper.getInstance().sendCmd(cmd46_ForgetPass);
    }
    
    @Override
    public void onBackPressed() {
        // Viewed from viewOperator after a success as well, so there this teardown runs right
        // after the one it already did.
        PublicCmdHelper.getInstance().setCloseSocketTag(0);
        PublicCmdHelper.getInstance().closeSocket();
        Util.cancelAllDialog();
        finish();
        super.onBackPressed();
    }
    
    @Override
    public void receiveCMDFF(Message msg) {
        // The connection and dialogs are torn down before the error is handed to the base class.
        // Only code 623 also marks the phone field; other codes get base handling alone.
        PublicCmdHelper.getInstance().setCloseSocketTag(0);
        PublicCmdHelper.getInstance().closeSocket();
        Util.cancelAllDialog();
        CMDFF_ServerException cmdFF_ServerException = (CMDFF_ServerException)msg.obj;
        if (cmdFF_ServerException != null
                && cmdFF_ServerException instanceof CMDFF_ServerException) {
            if (cmdFF_ServerException.code == 623) {
                user_name.setBackgroundResource(R.drawable.edit_box_error);
            }
            super.receiveCMDFF(msg);
        }
        super.receiveCMDFF(msg);
    };
    
    // ***************handler回调***************//
    OnHandlerCallbackListerner viewListerner = new OnHandlerCallbackListerner() {
        
        @Override
        public void viewOperator(Message msg) {
            // Any result ends the request and closes dialogs. Only arg1 71 is acted on: it shows
            // the mail-sent toast and leaves through onBackPressed. Any other value keeps the user
            // on the form.
            PublicCmdHelper.getInstance().setCloseSocketTag(0);
            PublicCmdHelper.getInstance().closeSocket();
            Util.cancelAllDialog();
            switch (msg.arg1) {
                case 71:
                    Toast.makeText(
                            context,
                            context.getResources().getString(R.string.mail_success),
                            Toast.LENGTH_SHORT).show();
                    onBackPressed();
                    break;
                
                default:
                    break;
            }
        }
    };
    
    // ***************handler回调***************//
    
    @Override
    public void receiveE1_connectFail() {
        // The tag is reset before base handling and the progress dialog is closed afterwards,
        // leaving the typed input in place for a retry.
        PublicCmdHelper.getInstance().setCloseSocketTag(0);
        super.receiveE1_connectFail();
        Util.cancelAllDialog();
    };
    
}
