/*
 * Runs the registration screen: it checks a phone number, an email address and a password typed by
 * the user, then opens a fresh server connection and sends a register command. A tap on submit
 * validates the fields and stores their trimmed values in fields, then calls initServerConnect.
 * The overridden receive01_setLoginParam later reads those stored values to build and send the
 * command. The success, server-exception and connect-failure handlers each close the socket and
 * dismiss dialogs. A size-change listener slides the form up or down as the layout resizes.
 */
package com.brasavik.newsmarthome_android;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import com.brasavik.custom_view.ResizeLayout;
import com.brasavik.global.GlobalData;
import com.brasavik.network.PublicCmdHelper;
import com.brasavik.smart.R;
import com.brasavik.util.EditTextUtil;
import com.brasavik.util.Util;
import com.brasavik.util.VerEmail;
import com.brasavik.util.VerPhone;
import com.umeng.analytics.MobclickAgent;
import com.prirolia.protocol.cmd.client.CMD0A_Register;
import com.prirolia.protocol.cmd.server.CMDFF_ServerException;

public class RegisterBrasaVikActivity extends ParActivity implements View.OnClickListener, ResizeLayout.SizeChangeListener {
    private EditText user_name, email;
    /**
     * Filled on every submit tap, even when validation then fails, and read later by
     * receive01_setLoginParam; they must be set before initServerConnect is called.
     */
    private String phone, Email;
    private EditText et_my_edittext;
    private String pwd;
    private TextView toLogin;
    private Button submit_btn;
    private ResizeLayout resizeLayout;
    private View view;
    private ImageView backTologin, iv_display_pwd;
    /**
     * Flips on each tap of the password toggle; starting true means the first tap takes the first
     * branch.
     */
    private boolean isPlayPwd = true;

    /**
     * Handles messages for this screen. It closes the socket with tag 0 and dismisses dialogs
     * before looking at msg.arg1, so every message ends the connection and any progress dialog,
     * even if its code is not handled below.
     */
    ParActivity.OnHandlerCallbackListerner viewListerner = new OnHandlerCallbackListerner() {
        @Override
        public void viewOperator(Message msg) {
            PublicCmdHelper.getInstance().setCloseSocketTag(0);
            PublicCmdHelper.getInstance().closeSocket();
            Util.cancelAllDialog();

            switch (msg.arg1) {
                // registration succeeded
                case 11:
                    Util.showToast(context, context.getResources().getString(R.string.register_success));
                    startActivity(new Intent(context, LoginBrasaVikActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    // Starting the login screen first and then going back closes the socket again
                    // and finishes this activity, so the user lands on the login screen.
                    onBackPressed();
                    break;
            }
        }
    };
    /**
     * Runs on every edit, so the field shows the error background while empty and goes back to the
     * normal selector once it holds text.
     */
    TextWatcher userNameWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (EditTextUtil.isEditEmpt(user_name))
                user_name.setBackgroundResource(R.drawable.edit_box_error);
            else
                user_name.setBackgroundResource(R.drawable.selector_edit_box);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    TextWatcher emailWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (EditTextUtil.isEditEmpt(email))
                email.setBackgroundResource(R.drawable.edit_box_error);
            else
                email.setBackgroundResource(R.drawable.selector_edit_box);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("注册"); //统计页面
        MobclickAgent.onResume(context);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("注册");
        MobclickAgent.onPause(context);
    }

    /**
     * function :查找控件
     */
    private void findView() {
        view = findViewById(R.id.view_black);
        submit_btn = (Button) findViewById(R.id.submit);
        toLogin = (TextView) findViewById(R.id.toLogin);
        resizeLayout = (ResizeLayout) findViewById(R.id.resizeLayout);
        backTologin = (ImageView) findViewById(R.id.backTologin);
        iv_display_pwd = (ImageView) findViewById(R.id.iv_display_pwd);
        et_my_edittext = (EditText) findViewById(R.id.et_my_edittext);
        user_name = (EditText) findViewById(R.id.user_name);
        email = (EditText) findViewById(R.id.email);
        user_name.addTextChangedListener(userNameWatcher);
        email.addTextChangedListener(emailWatcher);

        //隐藏密码显示切换按钮
        iv_display_pwd.setVisibility(View.GONE);
    }

    /**
     * function :绑定监听事件
     */
    private void setListener() {
        resizeLayout.setSizeChangeListener(this);
        submit_btn.setOnClickListener(this);
        toLogin.setOnClickListener(this);
        backTologin.setOnClickListener(this);

        // 监听密码可视
        iv_display_pwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // After either input-type change the caret is moved to the end of the existing
                // text, so the user keeps typing after what is already there.
                if (isPlayPwd) {
                    et_my_edittext.setInputType(0x80);
                    iv_display_pwd.setBackgroundResource(R.drawable.display_pwd_selected);

                    Editable etable = et_my_edittext.getText();
                    Selection.setSelection(etable, etable.length());
                    isPlayPwd = false;
                } else {
                    et_my_edittext.setInputType(0x81);
                    iv_display_pwd.setBackgroundResource(R.drawable.display_pwd);

                    Editable etable = et_my_edittext.getText();
                    Selection.setSelection(etable, etable.length());
                    isPlayPwd = true;
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_brasavik);
        context = this;
        findView();
        setListener();
        // Registers the handler after the views and listeners are set up, so message handling can
        // use the looked-up fields.
        setCallbackListerner(viewListerner);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard and captures the trimmed values before any check; the
                    // captured values are what the register command will send.
                    imm.hideSoftInputFromWindow(user_name.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(email.getWindowToken(), 0);
                    phone = user_name.getText().toString().trim();
                    Email = email.getText().toString().trim();
                    pwd = et_my_edittext.getText().toString().trim();
                }
                // Empty checks run in order: phone, then email, then password. Only the first
                // failing field gets a toast and a red background, so one tap reports at most one
                // problem.
                if (EditTextUtil.isEditEmpt(user_name)) {
                    Util.showToast(context, getRes(R.string.phonenotnull));
                    user_name.setBackgroundResource(R.drawable.edit_box_error);
                } else if (EditTextUtil.isEditEmpt(email)) {
                    Util.showToast(context, getRes(R.string.inputemail));
                    email.setBackgroundResource(R.drawable.edit_box_error);
                } else if (EditTextUtil.isEditEmpt(et_my_edittext)) {
                    Util.showToast(context, getRes(R.string.passnotnull));
                    et_my_edittext.setBackgroundResource(R.drawable.edit_box_error);
                } else {
                    // The format checks run only when all three fields are filled. The phone check
                    // gets the untrimmed text, while the email check gets trimmed text.
                    if (!VerPhone.verPhone(user_name.getText().toString())) {
                        Util.showToast(context, getRes(R.string.inputcorrectphone));
                        user_name.setBackgroundResource(R.drawable.edit_box_error);
                    } else if (!VerEmail.verEmail(email.getText().toString().trim())) {
                        Util.showToast(context, getRes(R.string.inputcorrectemail));
                        email.setBackgroundResource(R.drawable.edit_box_error);
                    } else {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(user_name.getWindowToken(), 0);
                        imm.hideSoftInputFromWindow(email.getWindowToken(), 0);
                        imm.hideSoftInputFromWindow(et_my_edittext.getWindowToken(), 0);
                        Util.showProgressDialog(context, context.getResources().getString(R.string.registering));
                        // Sets close tag 1 before dropping any existing socket, then starts a new
                        // connection. The command itself is sent from receive01_setLoginParam, not
                        // here.
                        PublicCmdHelper.getInstance().setCloseSocketTag(1);
                        PublicCmdHelper.getInstance().closeSocket();
                        initServerConnect();
                    }
                }
                break;
            case R.id.backTologin:
                startActivity(new Intent(this, LoginBrasaVikActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                break;
            case R.id.toLogin:
                startActivity(new Intent(this, LoginBrasaVikActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Besides the normal back action, this closes the socket with tag 0 and cancels dialogs,
        // so leaving mid-request does not leave a progress dialog or connection open.
        super.onBackPressed();
        PublicCmdHelper.getInstance().setCloseSocketTag(0);
        PublicCmdHelper.getInstance().closeSocket();
        Util.cancelAllDialog();
        finish();
    }

    // 接收服务器异常消息
    @Override
    public void receiveCMDFF(Message msg) {
        PublicCmdHelper.getInstance().setCloseSocketTag(0);
        PublicCmdHelper.getInstance().closeSocket();
        Util.cancelAllDialog();

        // The cast happens before the null check; the base handler runs only when a non-null
        // exception object arrived.
        CMDFF_ServerException ff = (CMDFF_ServerException) msg.obj;
        if (ff != null && ff instanceof CMDFF_ServerException) {
            // For code 613, the phone field is also marked with the error background before the
            // shared handling.
            if (ff.code == 613) {
                user_name.setBackgroundResource(R.drawable.edit_box_error);
            }
            super.receiveCMDFF(msg);
        }
    }

    @Override
    public void receiveE1_connectFail() {
        // Resets the close tag to 0 before the base failure handling, then dismisses the
        // registering dialog.
        PublicCmdHelper.getInstance().setCloseSocketTag(0);
        super.receiveE1_connectFail();
        Util.cancelAllDialog();
    }

    @Override
    public void receive01_setLoginParam() {

        // Builds the command from the values captured at submit. The first argument is the phone
        // number with "%20000" appended, and the phone is also passed on its own along with the
        // password, email and app environment.
        CMD0A_Register cmd0a = new CMD0A_Register(phone + "%20000", pwd, phone, Email, GlobalData.appEnv);
        PublicCmdHelper.getInstance().sendCmd(cmd0a);
    }

    // -----------------绑定键盘弹出事件------------------
    @Override
    public void sizeChanged() {
        // Acts only when the overlay view's alpha is exactly 1 or exactly 0. A resize that arrives
        // while the 1000 ms animation is partway leaves alpha in between, so it is ignored.
        // Starting at alpha 1, the form slides 300 pixels up as the view fades out. The next
        // resize at alpha 0 slides it back down to 0 and fades the view in.
        if (view.getAlpha() == 1.0f) {
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(resizeLayout, "translationY", 0, -300);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
            AnimatorSet set = new AnimatorSet();
            set.play(animator1).with(animator2);
            set.setDuration(1000).start();

        } else if (view.getAlpha() == 0.0f) {
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(resizeLayout, "translationY", -300, 0);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
            AnimatorSet set = new AnimatorSet();
            set.play(animator1).with(animator2);
            set.setDuration(1000).start();
        }
    }

}
